/*
 * Keeps a blurred snapshot of a view's background in the view's overlay. applyBlur and layout only
 * mark it stale; drawBlur rebuilds it when it is stale and non-empty, and release removes and
 * recycles it. Later background changes stay hidden until the next rebuild.
 */
package internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Lays a blurred copy of a view's background over the view: the background is scaled down by the
 * radius and back up with filtering, and shown at the intensity, in percent, as opacity.
 */
public class BlurHelper {
	private View view;
	private float radius;
	private int intensity;
	private int width;
	private int height;
	private boolean outOfDate = false;
	private Bitmap blurred = null;
	private BitmapDrawable overlay = null;

	public void applyBlur(View view, float radius, int intensity) {
		this.view = view;
		this.radius = radius;
		this.intensity = intensity;
		outOfDate = true;
	}

	public void layout(int l, int t, int r, int b) {
		if (r - l != width || b - t != height) {
			width = r - l;
			height = b - t;
			outOfDate = true;
		}
	}

	public void drawBlur() {
		if (!outOfDate || width == 0 || height == 0) {
			return;
		}
		outOfDate = false;
		release();
		Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Drawable background = view.getBackground();
		if (background != null) {
			background.draw(new Canvas(full));
		}
		// Radius 4 on a 200x100 view gives a 50x25 copy that is scaled back up; a radius below 0.5
		// rounds to 0, so max keeps the scale at 1.
		int scale = Math.max(1, Math.round(radius));
		Bitmap small = Bitmap.createScaledBitmap(full, Math.max(1, width / scale),
				Math.max(1, height / scale), true);
		blurred = Bitmap.createScaledBitmap(small, width, height, true);
		full.recycle();
		// When the sizes already match, the second scaling returns small itself, and small is then
		// the bitmap being shown.
		if (small != blurred) {
			small.recycle();
		}
		overlay = new BitmapDrawable(view.getResources(), blurred);
		overlay.setBounds(0, 0, width, height);
		// Intensity is a percent: 100 gives alpha 255, and 50 gives 127.
		overlay.setAlpha(intensity * 255 / 100);
		view.getOverlay().add(overlay);
	}

	public void release() {
		if (overlay != null) {
			view.getOverlay().remove(overlay);
			overlay = null;
		}
		if (blurred != null) {
			blurred.recycle();
			blurred = null;
		}
	}
}
