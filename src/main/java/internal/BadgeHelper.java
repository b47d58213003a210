/*
 * Paints a badge at a view's visible top-right corner, white text on red until setSkin takes a
 * skin's colours; draw sizes the shape from the current text on each call.
 */
package internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a badge at the view's top-right corner: a circle, or a pill when the text is wider, with
 * the text centred.
 */
public class BadgeHelper {
	private final View view;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public BadgeHelper(View view) {
		this.view = view;
		fillPaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(WidgetSkin.dpToPx(10));
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSkin(WidgetSkin skin) {
		fillPaint.setColor(skin.getBackgroundColor());
		textPaint.setColor(skin.getColor());
	}

	public void draw(Canvas canvas) {
		float height = textPaint.getTextSize() * 1.6f;
		// Height is 1.6 times the text size, so 10px text gives 16; text up to 8px wide keeps the
		// width at 16, a circle.
		float width = Math.max(height, textPaint.measureText(text) + height / 2);
		float right = view.getScrollX() + view.getWidth();
		float top = view.getScrollY();
		RectF bounds = new RectF(right - width, top, right, top + height);
		canvas.drawRoundRect(bounds, height / 2, height / 2, fillPaint);
		// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on the
		// middle.
		canvas.drawText(text, bounds.centerX(),
				bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
