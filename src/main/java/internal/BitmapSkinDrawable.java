/*
 * Skin background that scales its bitmap to its bounds and reports the bitmap's size as its
 * intrinsic size.
 */
package internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A padded drawable that draws its bitmap scaled to its bounds.
 */
public class BitmapSkinDrawable extends PaddedDrawable {
	/**
	 * Package-private so that WidgetSkin.detach can recycle it.
	 */
	final Bitmap bitmap;

	public BitmapSkinDrawable(Bitmap bitmap) {
		super(Color.BLACK);
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Copies share this bitmap, so recycling it affects every copy.
	 */
	@Override
	protected PaddedDrawable copy() {
		return new BitmapSkinDrawable(bitmap);
	}
}
