package internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with one colour and reports the padding that the widget gives it.
 */
public class PaddedDrawable extends Drawable {
	/**
	 * FILTER_BITMAP_FLAG smooths bitmaps that subclasses scale. Plain colour fills are unaffected
	 * by it.
	 */
	protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect padding = new Rect();

	public PaddedDrawable(int color) {
		paint.setColor(color);
	}

	public void applyPadding(Rect padding) {
		this.padding.set(padding);
	}

	@Override
	public boolean getPadding(Rect padding) {
		padding.set(this.padding);
		// OR-ing the four sides is zero only when all are zero, so this is true when any side is
		// set.
		return (padding.left | padding.top | padding.right | padding.bottom) != 0;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Always translucent, because the colour or the alpha set later may let content show
		// through.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * A state list keeps its constant size only when each of its drawables has a constant state.
	 */
	@Override
	public ConstantState getConstantState() {
		return new ConstantState() {
			@Override
			public Drawable newDrawable() {
				PaddedDrawable drawable = copy();
				// copy() does not carry padding, so the padding is applied to each new drawable
				// here.
				drawable.applyPadding(padding);
				return drawable;
			}

			@Override
			public int getChangingConfigurations() {
				return 0;
			}
		};
	}

	/**
	 * Subclasses override this so that copies keep their own content and not just a colour.
	 */
	protected PaddedDrawable copy() {
		return new PaddedDrawable(paint.getColor());
	}
}
