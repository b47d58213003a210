/*
 * A button widget that sits inside its own wrapping LinearLayout and builds its background,
 * padding, text colours and tint from up to four WidgetSkin objects (off-focus, focus, pressed,
 * disabled) plus optional images. Skin and image setters mostly store drawables, and applySkin
 * turns them into a StateListDrawable, a text ColorStateList and an optional tint list;
 * refreshSkinState then applies the skin matching the current pressed or focused state on every
 * drawable state change. Layout setters change the container's or the button's LayoutParams, and
 * applyLayout or refreshLayout pushes them to the container. Images can come from a Uri, bytes, a
 * Bitmap or an InputStream decoded on a background task, and each replacement recycles the
 * previously held bitmap.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import internal.ContentDimensions;
import internal.PaddedDrawable;
import internal.BitmapSkinDrawable;
import internal.LayoutUtils;
import internal.RippleEffect;
import internal.ContextMenuListener;
import internal.WidgetSkin;
import internal.ContextMenuItem;
import internal.KonyWidgetHost;
import internal.BlurHelper;
import internal.AccessibilityState;
import internal.BadgeHelper;
import internal.BitmapLoader;

public class KonyButton extends AppCompatButton implements
		MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, KonyWidgetHost {

	public static final String TAG = "KonyButton";
	private Context context;
	/**
	 * Image drawable that, once applySkin runs, replaces the off-focus background; the bitmap
	 * setters also copy it into focusImage.
	 */
	private Drawable normalImageDrawable = null;
	private Drawable focusImage = null;
	private WidgetSkin onFocusSkin = null;
	private WidgetSkin offFocusSkin = null;
	private WidgetSkin onPressedSkin = null;
	private WidgetSkin onDisabledSkin = null;
	/**
	 * Left, top, right and bottom margins, applied to the container rather than the button.
	 */
	private int[] margins = { 0, 0, 0, 0 };
	/**
	 * Unscaled padding from setPadding(int[]); scaledPadding holds the copy that determinePadding
	 * scales and applySkin actually uses.
	 */
	private Rect padding = null;
	private Rect scaledPadding = null;
	private Bitmap imageBitmap = null;
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams buttonParams = null;
	private LinearLayout containerLayout = null;
	private float scaleFactor = 0;
	private boolean hasNormalImage;
	private int imageWidth;
	private int imageHeight;
	private Drawable onFocusDrawable = null;
	private Drawable offFocusDrawable = null;
	private Drawable disabledDrawable = null;
	private Drawable pressedDrawable = null;
	/**
	 * Background the theme gave the button at construction, used as the fallback whenever a skin
	 * reports a drawable it could not produce.
	 */
	private Drawable defaultBackground;
	private StateListDrawable stateDrawable;
	private ColorStateList textColorStates;
	private Handler postHandler;
	private BlurHelper blurHelper = null;
	private ContentDimensions contentDimensions = null;
	private boolean needsRemeasure = false;
	/**
	 * The negated attribute matches any state that is not enabled, so this entry catches every
	 * disabled state.
	 */
	private static final int[] disabledStateSet = new int[] { -android.R.attr.state_enabled };
	public boolean layoutApplied = false;
	/**
	 * -1 means no override; any other value is reapplied after every skin refresh so it wins over
	 * skin colours.
	 */
	private int textColorOverride = -1;
	private boolean vExpand;
	// Context Menu
	private Vector<ContextMenuItem> contextMenuItems = null;
	private ContextMenuListener contextMenuListener = null;
	private boolean hasBadge = false;
	private BadgeHelper badgeHelper = null;
	private boolean paddingInPixels = false;
	private int currentPaddingPercent;
	private RippleEffect rippleEffect = null;
	public boolean isChildOfModelContainer = false;

	public KonyButton(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public KonyButton(Context context, int defStyle) {
		super(context, null, defStyle);
		this.context = context;
		initialize();
	}

	/**
	 * Runs before any skin setter, so defaultBackground and offFocusDrawable both start as the
	 * theme background. The button itself is added to containerLayout only later, in applyLayout.
	 */
	private void initialize() {
		offFocusDrawable = defaultBackground = getBackground();
		containerLayout = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setOnCreateContextMenuListener(this);
		if (KonyMain.mSDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setDrawingCacheEnabled(true);
		}
	}

	/**
	 * A skin whose drawable cannot be built but which claims to have one falls back to the theme
	 * background; a null skin removes the focused drawable so focused states reuse others in
	 * applySkin.
	 */
	public void setOnFocusSkin(WidgetSkin skin) {
		onFocusSkin = skin;
		if (skin != null) {
			onFocusDrawable = skin.getDrawable(true);
			if (onFocusDrawable == null && skin.hasDrawable()) {
				onFocusDrawable = defaultBackground;
			}
		} else {
			onFocusDrawable = null;
		}
	}

	/**
	 * Unlike the other skin setters, a null skin restores the theme background here instead of
	 * clearing the drawable, so the enabled state always has a background candidate.
	 */
	public void setOffFocusSkin(WidgetSkin skin) {
		offFocusSkin = skin;
		if (skin != null) {
			offFocusDrawable = skin.getDrawable(true);
			if (offFocusDrawable == null && skin.hasDrawable()) {
				offFocusDrawable = defaultBackground;
			}
		} else {
			offFocusDrawable = defaultBackground;
		}
	}

	public void setOnPressedSkin(WidgetSkin skin) {
		onPressedSkin = skin;
		if (skin != null) {
			pressedDrawable = skin.getDrawable(true);
			if (pressedDrawable == null && skin.hasDrawable()) {
				pressedDrawable = defaultBackground;
			}
		} else {
			pressedDrawable = null;
		}
	}

	/**
	 * No theme-background fallback here: a missing disabled drawable makes applySkin reuse the
	 * off-focus drawable for the disabled state.
	 */
	public void setOnDisabledSkin(WidgetSkin skin) {
		onDisabledSkin = skin;
		if (skin != null) {
			disabledDrawable = skin.getDrawable(true);
		} else {
			disabledDrawable = null;
		}
	}

	public void setOffFocusBackgroundDrawable(Drawable drawable) {
		offFocusDrawable = drawable;
	}

	/**
	 * Copies exactly four values, so the array needs at least four entries; the margins go to the
	 * container's LayoutParams, not the button's.
	 */
	public void setMargins(int margins[]) {
		for (int i = 0; i < 4; i++) {
			this.margins[i] = margins[i];
		}
		LayoutUtils.applyMargins(this.margins, containerLayout, containerParams);
	}

	/**
	 * Order is left, top, right, bottom. Both rects start equal; determinePadding later rescales
	 * scaledPadding from the untouched originals. This overload does not touch the view's own
	 * padding until applySkin runs.
	 */
	public void setPadding(int[] padding) {
		this.padding = new Rect();
		this.padding.left = padding[0];
		this.padding.top = padding[1];
		this.padding.right = padding[2];
		this.padding.bottom = padding[3];
		this.scaledPadding = new Rect();
		this.scaledPadding.left = padding[0];
		this.scaledPadding.top = padding[1];
		this.scaledPadding.right = padding[2];
		this.scaledPadding.bottom = padding[3];
	}

	public WidgetSkin getOnFocusSkin() {
		return onFocusSkin;
	}

	public WidgetSkin getOffFocusSkin() {
		return offFocusSkin;
	}

	/**
	 * The skin follows focus: the focus skin while focused, off-focus while not. Only its
	 * underline flag is used.
	 */
	public void setText(String text) {
		// This takes a String, so it is an overload of TextView.setText and only calls whose
		// argument is statically a String come here.
		if (hasFocus()) {
			setUnderlinedText(text, onFocusSkin);
		} else {
			setUnderlinedText(text, offFocusSkin);
		}
	}

	/**
	 * The underline span covers the whole string, from 0 to its length.
	 */
	public void setUnderlinedText(String aText, WidgetSkin skin) {
		if (skin != null && skin.isUnderlined()) {
			SpannableString spannedString = new SpannableString(aText);
			spannedString.setSpan(new UnderlineSpan(), 0,
					spannedString.length(), 0);
			super.setText(spannedString);
		} else {
			super.setText(aText);
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		refreshSkinState();
	}

	/**
	 * Builds the background, padding, text colours and tint from the current skins and images. It
	 * must be re-run after any skin or padding change, setNormalImage(String) or setFocusImage,
	 * because those setters only store drawables; the bitmap image setters run it themselves.
	 */
	public void applySkin() {
		// Padding priority: scaledPadding from setPadding(int[]) first, then the theme
		// background's own padding, then fixed 12, 8, 12 and 12 dp for left, top, right and
		// bottom.
		Rect skinPadding = new Rect();
		Drawable rippleDrawable = null;
		if (scaledPadding == null) {
			if (defaultBackground != null) {
				defaultBackground.getPadding(skinPadding);
			} else {
				skinPadding.left = WidgetSkin.dpToPx(12);
				skinPadding.top = WidgetSkin.dpToPx(8);
				skinPadding.right = WidgetSkin.dpToPx(12);
				skinPadding.bottom = WidgetSkin.dpToPx(12);
			}
		} else {
			skinPadding.left = scaledPadding.left;
			skinPadding.right = scaledPadding.right;
			skinPadding.top = scaledPadding.top;
			skinPadding.bottom = scaledPadding.bottom;
		}
		if (rippleEffect != null) {
			rippleDrawable = rippleEffect.createDrawable();
		}
		// A ripple drawable replaces all state drawables and returns early, so text colours, tint
		// and refreshSkinState are not updated on this path.
		if (rippleDrawable != null) {
			setBackgroundDrawable(rippleDrawable);
			setPadding(skinPadding.left, skinPadding.top, skinPadding.right,
					skinPadding.bottom);
			return;
		}

		// Images take precedence over skin drawables for the focused and normal states.
		if (focusImage != null) {
			onFocusDrawable = focusImage;
		}
		if (normalImageDrawable != null) {
			offFocusDrawable = normalImageDrawable;
		}

		if (skinPadding != null && offFocusDrawable instanceof PaddedDrawable) {
			((PaddedDrawable) offFocusDrawable).applyPadding(skinPadding);
		}

		// When off-focus, focus and pressed all resolve to the theme background, clearing focus
		// and pressed makes the next branch set that background directly instead of wrapping
		// identical entries in a state list.
		if (offFocusDrawable == defaultBackground
				&& onFocusDrawable == defaultBackground
				&& pressedDrawable == defaultBackground) {
			onFocusDrawable = null;
			pressedDrawable = null;
		}
		// Clearing pressed here makes the pressed entries below fall back to the focus drawable,
		// which is the same theme background.
		if (onFocusDrawable == defaultBackground
				&& pressedDrawable == defaultBackground) {
			pressedDrawable = null;
		}
		// With no focus, pressed or disabled drawable, no state list is needed; setting null first
		// forces the view to drop the previous background before the new one is set. For a
		// PaddedDrawable the padding it reports is read back into skinPadding.
		if (onFocusDrawable == null && pressedDrawable == null
				&& disabledDrawable == null) {
			setBackgroundDrawable(null);
			setBackgroundDrawable(offFocusDrawable);
			if (skinPadding != null) {
				if (offFocusDrawable instanceof PaddedDrawable) {
					((PaddedDrawable) offFocusDrawable).getPadding(skinPadding);
				}
				setPadding(skinPadding.left, skinPadding.top, skinPadding.right,
						skinPadding.bottom);
			}
		} else {
			if (skinPadding != null) {
				if (onFocusDrawable instanceof PaddedDrawable) {
					((PaddedDrawable) onFocusDrawable).applyPadding(skinPadding);
				}
				if (pressedDrawable instanceof PaddedDrawable) {
					((PaddedDrawable) pressedDrawable).applyPadding(skinPadding);
				}
				if (disabledDrawable instanceof PaddedDrawable) {
					((PaddedDrawable) disabledDrawable).applyPadding(skinPadding);
				}
			}

			// StateListDrawable uses the first entry whose state set matches, so the most specific
			// pressed-and-focused entry must come before focused, and both pressed entries before
			// the plain enabled one. Pressed falls back to the focus drawable.
			stateDrawable = new StateListDrawable();
			stateDrawable
					.addState(
							PRESSED_ENABLED_FOCUSED_STATE_SET,
							pressedDrawable != null ? pressedDrawable
									: onFocusDrawable);
			stateDrawable.addState(FOCUSED_STATE_SET, onFocusDrawable);

			stateDrawable
					.addState(PRESSED_ENABLED_STATE_SET,
							pressedDrawable != null ? pressedDrawable
									: onFocusDrawable);
			stateDrawable.addState(ENABLED_STATE_SET, offFocusDrawable);
			stateDrawable.addState(disabledStateSet, disabledDrawable != null ? disabledDrawable
					: offFocusDrawable);
			// Constant size makes the state list report one size for every state, so the button
			// does not resize when it is pressed or focused.
			setBackgroundDrawable(stateDrawable);
			((DrawableContainer.DrawableContainerState) stateDrawable.getConstantState())
					.setConstantSize(true);
			// Padding is set on the view directly only when no state drawable is a PaddedDrawable,
			// since those carry the padding themselves.
			if (skinPadding != null && !(offFocusDrawable instanceof PaddedDrawable) && !(onFocusDrawable instanceof PaddedDrawable) && !(pressedDrawable instanceof PaddedDrawable) && !(disabledDrawable instanceof PaddedDrawable)) {
				setPadding(skinPadding.left, skinPadding.top, skinPadding.right,
						skinPadding.bottom);
			}
		}

		// Same first-match order as the state list, with disabled placed before the plain enabled
		// entry.
		int[][] states = { PRESSED_ENABLED_FOCUSED_STATE_SET, FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, disabledStateSet,
				ENABLED_STATE_SET };

		// Colour fallbacks chain: off-focus defaults to black, focus to off-focus, pressed to
		// focus, disabled to gray. With only a red off-focus skin, every state is red except
		// disabled, which is gray.
		int offFocusClr = (offFocusSkin != null ? offFocusSkin.getColor()
				: Color.BLACK);
		int onFocusClr = (onFocusSkin != null ? onFocusSkin.getColor()
				: offFocusClr);
		int pressedClr = ((onPressedSkin != null) ? onPressedSkin.getColor()
				: onFocusClr);
		int disabledClr = ((onDisabledSkin != null) ? onDisabledSkin.getColor()
				: Color.GRAY);

		int[] clrSet = { pressedClr, onFocusClr, pressedClr, disabledClr, offFocusClr };
		textColorStates = new ColorStateList(states, clrSet);
		setTextColor(textColorStates);

		// apply the tint
		if (offFocusSkin != null && offFocusSkin.hasTint() && offFocusSkin.getTintColor() != 0 || (onFocusSkin != null && onFocusSkin.hasTint() && onFocusSkin.getTintColor() != 0) ||
				onPressedSkin != null && onPressedSkin.hasTint() && onPressedSkin.getTintColor() != 0 || onDisabledSkin != null && onDisabledSkin.hasTint() && onDisabledSkin.getTintColor() != 0) {
			// Tint applies when any skin has a non-zero tint colour; a missing skin contributes 0
			// for its states. textColorStates is reassigned to the tint list, which does not
			// change the colour list already passed to setTextColor.
			int offFocusColor = (offFocusSkin != null ? offFocusSkin.getTintColor() : 0);
			int onFocusColor = (onFocusSkin != null ? onFocusSkin.getTintColor() : 0);
			int pressedColor = ((onPressedSkin != null) ? onPressedSkin.getTintColor() : 0);
			int disabledColor = ((onDisabledSkin != null) ? onDisabledSkin.getTintColor() : 0);
			int[] colors = { pressedColor, onFocusColor, pressedColor, disabledColor, offFocusColor };
			textColorStates = new ColorStateList(states, colors);
			ViewCompat.setBackgroundTintList(this, textColorStates);
			// The tint mode comes only from the off-focus skin, defaulting to SRC_OVER.
			ViewCompat.setBackgroundTintMode(this, (offFocusSkin != null ? offFocusSkin.getTintMode() : PorterDuff.Mode.SRC_OVER));
		}
		
		refreshSkinState();
	}

	/**
	 * Pressed uses the pressed skin, or the focus skin if there is none; focused uses the focus
	 * skin; otherwise the off-focus skin or the default styling.
	 */
	private void refreshSkinState() {
		if (isPressed()) {
			if (onPressedSkin != null) {
				onPressedSkin.applyTo(this);
			} else if (onFocusSkin != null) {
				onFocusSkin.applyTo(this);
			}
		} else if (isFocused()) {
			if (onFocusSkin != null) {
				onFocusSkin.applyTo(this);
			}
		} else if (offFocusSkin != null) {
			offFocusSkin.applyTo(this);
		} else {
			WidgetSkin.applyDefault(this, false);
		}
		if (textColorOverride != -1) {
			this.setTextColor(textColorOverride);
		}
	}

	/**
	 * A failed load returns early and keeps the current image. imageWidth always ends as the
	 * larger side: a 100x300 image stores width 300 and height 100.
	 */
	public void setNormalImage(Uri imageUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapLoader.loadBitmap(imageUri, options);
		if (null == bitmap) {
			return;
		} else {
			recycleImage();
			imageBitmap = bitmap;
		}
		normalImageDrawable = new BitmapSkinDrawable(bitmap);
		focusImage = normalImageDrawable;
		if (options.outWidth > options.outHeight) {
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
		} else {
			imageWidth = options.outHeight;
			imageHeight = options.outWidth;
		}
		if (imageWidth > 0) {
			hasNormalImage = true;
		}
		// This setter applies the skin itself, so callers need not call applySkin after it.
		applySkin();
	}

	/**
	 * When a normal image is set, height is scaled from the measured width by the stored image
	 * ratio; imageWidth is always the larger side, so a 200x100 image at width 300 gives height
	 * 150.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width, height;
		if (hasNormalImage) {
			width = getMeasuredWidth();
			// hasNormalImage is only set when imageWidth is above 0, so this division never
			// divides by zero.
			height = (imageHeight * width / imageWidth);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
		// Debug-only pass that measures the text unconstrained to report its natural content size
		// to contentDimensions, then restores the real measurement.
		if (KonyMain.DEBUG && KonyMain.enableBox2FlexConversion) {
			int calMeasuredWidth = getMeasuredWidth();
			int calMeasuredHeight = getMeasuredHeight();
			int lineCount = getLineCount();
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
				// An exact width means the measurement below must be redone with the original
				// specs at the end, because the unconstrained pass changes the view's layout
				// state.
				needsRemeasure = true;
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.UNSPECIFIED));
			int singleLineHeight = getMeasuredHeight();
			int maxMeasuredWidth = getMeasuredWidth();
			if (calMeasuredWidth != 0) {
				if (lineCount > 1
						&& MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
					// Stacks lines from the one-line measurement. With an unconstrained height of
					// 60 and a line height of 40 (20 padding), 3 lines give 3 * 60 - 2 * (60 - 40)
					// = 140, that is 3 * 40 + 20.
					singleLineHeight = (lineCount * getMeasuredHeight())
							- ((lineCount - 1) * (singleLineHeight - getLineHeight()));
					maxMeasuredWidth = calMeasuredWidth;
				}
			}
			// Vertical padding is added only when no explicit padding was set: the theme
			// background's top plus bottom, or 24 without a background.
			int extraPadding = 0;
			if (contentDimensions != null) {
				if (scaledPadding == null) {
					if (defaultBackground != null) {
						Rect padding = new Rect();
						defaultBackground.getPadding(padding);
						extraPadding = padding.top + padding.bottom;
					} else {
						extraPadding = 24;
					}
				}
				contentDimensions
						.setDimensions(maxMeasuredWidth, singleLineHeight
								+ extraPadding);
			}

			/*
			 * Restore previous measured dimension
			 */
			setMeasuredDimension(calMeasuredWidth, calMeasuredHeight);
			if (needsRemeasure) {
				/*
				 * This is 2nd measure with the original measure spec. If this is called here,
				 * it return the original width and height decided by the framework.
				 */
				needsRemeasure = false;
				// This re-measure with the original specs replaces the dimensions just restored,
				// including any image-derived height from above.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * Only stores the drawable; hasNormalImage is cleared so height is no longer scaled to an
	 * image ratio.
	 */
	public void setNormalImage(String imagePath) {
		if (imagePath != null) {
			normalImageDrawable = WidgetSkin.load(imagePath);
		} else {
			normalImageDrawable = null;
		}
		hasNormalImage = false;
	}

	/**
	 * Recycles only the bitmap this button holds in imageBitmap; drawables loaded from paths are
	 * not affected.
	 */
	private void recycleImage() {
		if (imageBitmap != null) {
			imageBitmap.recycle();
			imageBitmap = null;
		}
	}

	/**
	 * Decodes a stream off the UI thread; options is filled by the decode so onPostExecute can
	 * read the image size.
	 */
	public class ImageLoadTask extends
			AsyncTask<InputStream, Integer, Bitmap> {
		public BitmapFactory.Options options;

		public ImageLoadTask() {
			options = new BitmapFactory.Options();
		}

		@Override
		public Bitmap doInBackground(InputStream... imageStreams) {
			Bitmap bitmap = null;
			// A null first stream gives a null result, which onPostExecute ignores.
			if (imageStreams[0] == null) {
				return null;
			}
			InputStream inputStream = imageStreams[0];
			if (inputStream != null) {
				bitmap = BitmapFactory.decodeStream(inputStream, null,
						options);
				// The stream is closed here after decoding; a close failure is only logged and the
				// decoded bitmap is still returned.
				try {
					inputStream.close();
				} catch (IOException e) {
					KonyApplication
							.getKonyLoggerInstance()
							.log(0, TAG,
									e.getMessage() + "");
				}
			}
			return bitmap;
		}

		@Override
		public void onPostExecute(Bitmap result) {
			// The previous bitmap is recycled only on the UI thread, after decoding, and only when
			// decoding succeeded, just before the new image replaces it in the background.
			if (result == null) {
				return;
			}
			recycleImage();
			setImageWidthandHeight(options, result);
			imageBitmap = result;
			applySkin();
		}

	}

	public static void recycleImageOf(KonyButton button) {
		button.recycleImage();
	}

	/**
	 * Returns at once; the image appears only when the background decode finishes and
	 * onPostExecute applies the skin.
	 */
	public void setImageFromStream(InputStream imageStream) {
		if (imageStream == null) {
			return;
		}
		new ImageLoadTask().execute(imageStream);
	}

	/**
	 * imageBytes must not be null. Undecodable bytes leave the current image in place.
	 */
	public void setImageBytes(byte[] imageBytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
				imageBytes.length, options);
		if (null == bitmap) {
			return;
		}
		recycleImage();
		setImageWidthandHeight(options, bitmap);
		imageBitmap = bitmap;
		applySkin();
	}

	/**
	 * The bitmap is compressed to JPEG at quality 100 and decoded back, giving a separate bitmap
	 * plus the outWidth and outHeight values that setImageWidthandHeight needs. The bitmap passed
	 * in is not recycled here.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		final byte[] jpegBytes = stream.toByteArray();
		if (jpegBytes == null || jpegBytes.length <= 0) {
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);

		if (null == bitmap) {
			return;
		}
		recycleImage();
		setImageWidthandHeight(options, bitmap);
		imageBitmap = bitmap;
		applySkin();
	}

	/**
	 * Shared by the bitmap setters: the same drawable becomes the normal and focus image, and the
	 * larger side is stored as imageWidth for the height ratio in onMeasure.
	 */
	public void setImageWidthandHeight(BitmapFactory.Options options,
			Bitmap bitmap) {
		normalImageDrawable = new BitmapSkinDrawable(bitmap);
		focusImage = normalImageDrawable;
		if (options.outWidth > options.outHeight) {
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
		} else {
			imageWidth = options.outHeight;
			imageHeight = options.outWidth;
		}
		if (imageWidth > 0) {
			hasNormalImage = true;
		}
	}

	/**
	 * Like setNormalImage(String), only stores the drawable until applySkin runs.
	 */
	public void setFocusImage(String imagePath) {
		if (imagePath != null) {
			focusImage = WidgetSkin.load(imagePath);
		} else {
			focusImage = null;
		}
	}

	/**
	 * The button maps 0 to VISIBLE and any other value to GONE, while the container receives the
	 * raw value.
	 */
	public void setVisible(int aVisibilityValue) {
		setVisibility(aVisibilityValue == 0 ? VISIBLE : GONE);
		containerLayout.setVisibility(aVisibilityValue);
	}

	public void setWidgetVisibility(int parentVisibilityVal,
			int childVisibilityVal) {
		// A parent value of -1 means the child value is mapped as in setVisible; otherwise it is
		// used as a view visibility constant directly.
		if (parentVisibilityVal == -1) {
			setVisibility(childVisibilityVal == 0 ? VISIBLE : GONE);
		} else {
			setVisibility(childVisibilityVal);
		}
		containerLayout.setVisibility(childVisibilityVal);
	}

	public void setWeight(float aWeight) {
		// Width 0 lets LinearLayout share space by weight; takes effect on the next applyLayout or
		// refreshLayout.
		containerParams.width = 0;
		containerParams.weight = aWeight;
	}

	public void setHExpand(boolean aValue) {
		// Horizontal expansion affects both the button and its container.
		buttonParams.width = (aValue ? LinearLayout.LayoutParams.MATCH_PARENT
				: LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams.width = buttonParams.width;
	}

	/**
	 * Only the button's height changes; vExpand also enables adjustHeight.
	 */
	public void setVExpand(boolean expand) {
		buttonParams.height = (expand ? LinearLayout.LayoutParams.MATCH_PARENT
				: LinearLayout.LayoutParams.WRAP_CONTENT);
		vExpand = expand;
	}

	public void setAlign(int aValue) {
		containerParams.gravity = aValue;
		containerLayout.setGravity(aValue);
		// The container is tagged with this button so code holding the container can find the
		// widget.
		containerLayout.setTag(this);
	}

	public void setContentAlign(int aValue) {
		setGravity(aValue);
	}

	public void refreshLayout() {
		containerLayout.setLayoutParams(containerParams);
		applySkin();
	}

	/**
	 * Runs once: later calls return early so the button is never added to the container twice. The
	 * container, not the button, is what getViewObject hands to the parent.
	 */
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		containerLayout.addView(this, buttonParams);
		containerLayout.setLayoutParams(containerParams);
		applySkin();
		layoutApplied = true;
	}

	public View getViewObject() {
		return containerLayout;
	}

	public View getView() {
		return this;
	}

	/**
	 * The colour is remembered so refreshSkinState keeps reapplying it after skin changes.
	 */
	public void setTextColorSkin(WidgetSkin skin) {
		textColorOverride = skin.getColor();
		this.setTextColor(skin.getColor());
	}

	/**
	 * Clears callbacks on the stored drawables so they no longer refer to this view, detaches them
	 * through WidgetSkin, and removes the background, listeners and blur. The context menu
	 * listener is restored only by setContextMenuItems.
	 */
	public void cleanup() {
		if (stateDrawable != null) {
			stateDrawable.setCallback(null);
		}
		stateDrawable = null;

		if (offFocusDrawable != null) {
			offFocusDrawable.setCallback(null);
		}
		WidgetSkin.detach(offFocusDrawable);
		if (normalImageDrawable != null) {
			normalImageDrawable.setCallback(null);
		}
		WidgetSkin.detach(normalImageDrawable);
		if (onFocusDrawable != null) {
			onFocusDrawable.setCallback(null);
		}
		WidgetSkin.detach(onFocusDrawable);
		if (focusImage != null) {
			focusImage.setCallback(null);
		}
		WidgetSkin.detach(focusImage);
		if (disabledDrawable != null) {
			disabledDrawable.setCallback(null);
		}
		WidgetSkin.detach(disabledDrawable);
		if (defaultBackground != null) {
			defaultBackground.setCallback(null);
		}
		WidgetSkin.detach(defaultBackground);
		setBackgroundDrawable(null);
		setOnCreateContextMenuListener(null);
		setOnClickListener(null);
		removeBlurOnWidget();
	}

	/**
	 * On API 24 and up, a post from a detached view goes straight to the main looper instead of
	 * waiting until the view is attached.
	 */
	@Override
	public boolean post(Runnable action) {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && !isAttachedToWindow()
				&& action != null) {
			// A new main-looper Handler is created on each such call.
			postHandler = new Handler(Looper.getMainLooper());
			return postHandler.post(action);
		}
		return super.post(action);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// badgeHelper exists whenever hasBadge is true, because setBadge creates it before setting
		// the flag.
		if (hasBadge) {
			badgeHelper.draw(canvas);
		}
	}

	/**
	 * Clickable, focusable and enabled always change together.
	 */
	public void setViewEnabled(boolean enabledState) {
		setClickable(enabledState);
		setFocusable(enabledState);
		setEnabled(enabledState);
	}

	/**
	 * Only for vertically expanding buttons; the margins are taken into account by
	 * LayoutUtils.calculateHeight, and nothing is done when the measured height already matches.
	 */
	public void adjustHeight(int totalHeight) {
		if (!vExpand) {
			return;
		} else {
			totalHeight = LayoutUtils.calculateHeight(totalHeight, margins);
			if (getMeasuredHeight() == totalHeight) {
				return;
			}
			containerLayout.setMinimumHeight(totalHeight);
			containerLayout.requestLayout();
		}
	}

	/**
	 * Rebuilds the menu each time from the visible items; each item id is the hash code of its
	 * key, which onMenuItemClick matches back.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		if (contextMenuItems != null) {
			Iterator<ContextMenuItem> i = contextMenuItems.iterator();
			while (i.hasNext()) {
				ContextMenuItem item = i.next();
				if (!item.isVisible()) {
					continue;
				}
				menu.add(0, item.getKey().hashCode(), 0, item.getTitle())
						.setOnMenuItemClickListener(this);
			}
		}
	}

	/**
	 * Re-registers the menu listener, which cleanup removes.
	 */
	public void setContextMenuItems(Vector<ContextMenuItem> items) {
		contextMenuItems = items;
		setOnCreateContextMenuListener(this);
	}

	/**
	 * Returns false without a listener or items. When two keys share a hash code, the first item
	 * in the vector wins.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (contextMenuListener == null || contextMenuItems == null) {
			return false;
		}
		Iterator<ContextMenuItem> i = contextMenuItems.iterator();
		while (i.hasNext()) {
			ContextMenuItem selectedItem = i.next();
			if (item.getItemId() == selectedItem.getKey().hashCode()) {
				contextMenuListener.onItemClick(selectedItem);
				return true;
			}
		}
		return false;
	}

	public void setContextMenuListener(ContextMenuListener contextMenuListener) {
		this.contextMenuListener = contextMenuListener;
	}

	/**
	 * Re-runs the off-focus, focus and pressed setters so their drawables are fetched from the
	 * skins again before the skin is reapplied.
	 */
	public void handleOrientationChange() {
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);
		setOnPressedSkin(onPressedSkin);
		applySkin();
	}

	public void setBadge(String aText, WidgetSkin aSkin) {
		// Null, empty or whitespace-only text hides the badge. postInvalidate can be called from a
		// non-UI thread and leads to onDraw drawing or skipping the badge.
		if (aText == null || aText.trim().length() <= 0) {
			if (badgeHelper != null) {
				badgeHelper.setText("");
			}
			hasBadge = false;
		} else {
			if (badgeHelper == null) {
				badgeHelper = new BadgeHelper(this);
			}
			badgeHelper.setText(aText);
			if (aSkin != null) {
				badgeHelper.setSkin(aSkin);
			}
			hasBadge = true;
		}
		this.postInvalidate();
	}

	public void setAccessibilityHint(String accessibilityHint) {
		// A null hint marks the view unimportant for accessibility from Jelly Bean on; on older
		// versions it clears the description instead.
		if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
			if (accessibilityHint != null) {
				setContentDescription(accessibilityHint);
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}

			} else {
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}

	/**
	 * Only the container height changes; the button keeps its own LayoutParams.
	 */
	public void setHeight(int height) {
		containerParams.height = height;
	}

	@Override
	public void setWidth(int pixels) {
		// Sets the width both on the container's params and as the TextView's own fixed width.
		containerParams.width = pixels;
		super.setWidth(pixels);

	}

	public void setIsPaddingInPixels(boolean paddingInPixels) {
		this.paddingInPixels = paddingInPixels;
	}

	@Override
	public boolean isPaddingInPixels() {
		return paddingInPixels;
	}

	/**
	 * Scales the original padding by a percentage with integer division, so 15 at 33 percent gives
	 * 495 / 100 = 4. Has no effect on padding unless setPadding(int[]) ran first, but always
	 * reapplies the skin.
	 */
	public void determinePadding(int containerWeight) {
		currentPaddingPercent = containerWeight;
		if (padding != null && scaledPadding != null) {
			scaledPadding.left = padding.left * containerWeight / 100;
			scaledPadding.top = padding.top * containerWeight / 100;
			scaledPadding.right = padding.right * containerWeight / 100;
			scaledPadding.bottom = padding.bottom * containerWeight / 100;
		}
		applySkin();
	}

	/**
	 * Reuses the last percentage; before any call with an argument it is 0, which scales all
	 * padding to 0.
	 */
	public void determinePadding() {
		determinePadding(currentPaddingPercent);
	}

	public void setRippleBackground(RippleEffect rippleEffect) {
		this.rippleEffect = rippleEffect;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The blur follows the button's bounds each layout pass.
		if (blurHelper != null) {
			blurHelper.layout(l, t, r, b);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (blurHelper != null) {
			blurHelper.drawBlur();
		}
	}

	/**
	 * The helper is created once and reused; intensity is truncated to an int.
	 */
	public void setBlurOnWidget(float blurRadius, float blurIntensity) {
		if (blurHelper == null) {
			blurHelper = new BlurHelper();
		}
		blurHelper.applyBlur(this, blurRadius, (int) blurIntensity);
	}

	public void removeBlurOnWidget() {
		if (blurHelper != null) {
			blurHelper.release();
			blurHelper = null;
		}
	}

	public String getKonyWidgetType() {
		return TAG;
	}

	public void setKonyWidgetContentDimensions(ContentDimensions contentDimensions) {
		this.contentDimensions = contentDimensions;
	}

	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
		if (!AccessibilityState.accessibilityEnabled) {
			AccessibilityState.currentWidget = this;
		}
	}

	@Override
	public boolean performAccessibilityAction(int action,
											  Bundle arguments) {
		// With accessibility on, only buttons inside a model container handle actions; all others
		// report the action as not performed.
		if (!AccessibilityState.accessibilityEnabled)
			return super.performAccessibilityAction(action, arguments);
		else {
			if (isChildOfModelContainer) {
				return super.performAccessibilityAction(action, arguments);
			} else {
				return false;
			}
		}
	}

	public void setChildOfModelContainer(boolean isChildOfModelContainer) {
		this.isChildOfModelContainer = isChildOfModelContainer;
	}

}
