/*
 * Process-wide static state: the accessibility switch and the current widget view.
 */
package internal;

import android.view.View;

public class AccessibilityState {
	public static boolean accessibilityEnabled = false;
	public static View currentWidget = null;
}
