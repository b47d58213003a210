package internal;

import android.widget.LinearLayout;

public class LayoutUtils {
	/**
	 * Sets the left, top, right and bottom margins, in pixels, and gives the params to the container.
	 */
	public static void applyMargins(int[] margins, LinearLayout container, LinearLayout.LayoutParams params) {
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		container.setLayoutParams(params);
	}

	/**
	 * Height left after the top and bottom margins, e.g. 100 with margins {1, 2, 3, 4} gives 94.
	 * The array needs at least four entries.
	 */
	public static int calculateHeight(int total, int[] margins) {
		return total - margins[1] - margins[3];
	}
}
