package internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One look of a widget, built by the app. The background is none until the app asks for the
 * platform's default or gives a colour.
 */
public class WidgetSkin {
	/**
	 * hasBackground with a null colour means the platform's default background. Without
	 * hasBackground, the skin asks for no background.
	 */
	private boolean hasBackground = false;
	private Integer backgroundColor = null;
	private PaddedDrawable drawable = null;
	private int color = Color.BLACK;
	private boolean underlined = false;
	private boolean tinted = false;
	private int tintColor = 0;
	/**
	 * Used only after setTint has set tinted.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
	private int fontStyle = Typeface.NORMAL;
	private float textSize = 0;

	/**
	 * Asks for a background: this colour, or the platform's default when null.
	 */
	public void setBackground(Integer backgroundColor) {
		hasBackground = true;
		this.backgroundColor = backgroundColor;
		// Drops the cached drawable so that getDrawable builds one in the new colour.
		drawable = null;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public void setTint(int tintColor, PorterDuff.Mode tintMode) {
		tinted = true;
		this.tintColor = tintColor;
		this.tintMode = tintMode;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * Text size in sp; 0 keeps the widget's size.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * The background colour as a padded drawable: a new one when newInstance is true, else the one
	 * this skin keeps; null when the skin has no colour of its own.
	 */
	public Drawable getDrawable(boolean newInstance) {
		if (backgroundColor == null) {
			return null;
		}
		if (newInstance) {
			// A fresh drawable lets callers set padding or bounds on it without changing the one
			// this skin keeps.
			return new PaddedDrawable(backgroundColor);
		}
		if (drawable == null) {
			drawable = new PaddedDrawable(backgroundColor);
		}
		return drawable;
	}

	public boolean hasDrawable() {
		return hasBackground;
	}

	public int getBackgroundColor() {
		// A skin without its own colour gives a transparent fill, e.g. under a badge's text.
		return backgroundColor == null ? Color.TRANSPARENT : backgroundColor;
	}

	public int getColor() {
		return color;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public boolean hasTint() {
		return tinted;
	}

	public int getTintColor() {
		return tintColor;
	}

	public PorterDuff.Mode getTintMode() {
		return tintMode;
	}

	public void applyTo(TextView view) {
		// Always sets the typeface, so a normal-style skin clears bold left by an earlier skin.
		view.setTypeface(Typeface.defaultFromStyle(fontStyle));
		// Negative sizes are ignored, the same as 0.
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}

	public static void applyDefault(TextView view, boolean bold) {
		view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	public static int dpToPx(int dp) {
		// Uses the system display density, e.g. 10 dp at density 2 gives 20 px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static BitmapSkinDrawable load(String path) {
		// Null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapSkinDrawable(bitmap);
	}

	/**
	 * Recycles the bitmap of a BitmapSkinDrawable, which is always the widget's own copy.
	 */
	public static void detach(Drawable drawable) {
		// Other drawables are left untouched. The recycled bitmap can no longer be drawn, even by
		// copies that share it.
		if (drawable instanceof BitmapSkinDrawable) {
			((BitmapSkinDrawable) drawable).bitmap.recycle();
		}
	}
}
