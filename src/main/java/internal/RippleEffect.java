package internal;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.android.KonyMain;

/**
 * A ripple of one colour over an optional content drawable.
 */
public class RippleEffect {
	private final int rippleColor;
	private final Drawable content;

	public RippleEffect(int rippleColor, Drawable content) {
		this.rippleColor = rippleColor;
		this.content = content;
	}

	/**
	 * A new RippleDrawable; without content, a mask keeps the ripple inside the view. Null below API 21.
	 */
	public Drawable createDrawable() {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}
		// With content, the ripple is bounded by the content. Without it, the white mask gives
		// only the shape; the mask's colour is never drawn.
		Drawable mask = content == null ? new ColorDrawable(Color.WHITE) : null;
		return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
	}
}
