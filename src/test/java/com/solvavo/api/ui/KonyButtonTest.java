/*
 * Robolectric tests for KonyButton, run with native graphics so that drawn pixels and decoded
 * images are real. Each test gets a button on an AppCompat light theme and drives it through the
 * widget API: layout, skins, padding, images, visibility, menus, accessibility, ripple, badge,
 * blur, measurement, cleanup and posting. Static globals that tests switch on are reset after each
 * test, so later tests start from defaults. Small helpers build skins, encode PNGs, and lay out
 * and draw the button so that pixels can be read back.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import internal.AccessibilityState;
import internal.BitmapSkinDrawable;
import internal.ContentDimensions;
import internal.ContextMenuItem;
import internal.PaddedDrawable;
import internal.RippleEffect;
import internal.WidgetSkin;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KonyButtonTest {
	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
			androidx.appcompat.R.style.Theme_AppCompat_Light);
	/**
	 * JUnit creates a new instance of the class for each test method, so every test starts with a
	 * fresh button.
	 */
	private final KonyButton button = new KonyButton(context);

	/**
	 * Statics in AccessibilityState and KonyMain outlive a single test; resetting them keeps one
	 * test's switches from leaking into the next, whatever the run order.
	 */
	@After
	public void resetGlobals() {
		AccessibilityState.accessibilityEnabled = false;
		KonyMain.DEBUG = false;
		KonyMain.enableBox2FlexConversion = false;
	}

	/**
	 * A non-null colour passed to setBackground makes getDrawable return a PaddedDrawable of that
	 * colour, and the text colour is kept apart from it.
	 */
	private static WidgetSkin skin(int background, int text) {
		WidgetSkin skin = new WidgetSkin();
		skin.setBackground(background);
		skin.setColor(text);
		return skin;
	}

	/**
	 * Encodes a solid green image as PNG bytes so that image tests can check decoded sizes; the
	 * PNG encoder is lossless and ignores the quality value.
	 */
	private static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Lays the view out at 60x30 and draws it into a throwaway bitmap; tests use it where they
	 * expect drawing alone to bring in a newly set image.
	 */
	private static void draw(View view) {
		view.layout(0, 0, 60, 30);
		view.draw(new Canvas(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Exact width with unbounded height; a 200x100 image at width 300 should give 150, keeping the
	 * image's 2:1 ratio.
	 */
	private int measuredHeightAtWidth(int width) {
		button.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return button.getMeasuredHeight();
	}

	/**
	 * Lays the button out at 200x100 and returns the rendered pixels; (100, 50) is the centre and
	 * (192, 8) sits near the top-right corner.
	 */
	private Bitmap drawn() {
		button.layout(0, 0, 200, 100);
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A negated attribute matches no positive entry in the colour list, so it acts as that state
	 * being off.
	 */
	private int textColorIn(int... state) {
		return button.getTextColors().getColorForState(state, 0);
	}

	@Test
	public void layoutPlacesTheButtonInItsContainer() {
		button.setMargins(new int[] { 1, 2, 3, 4 });
		button.setHExpand(true);
		button.setVExpand(true);
		button.setWeight(2);
		// 17 is Gravity.CENTER.
		button.setAlign(17);
		button.applyLayout();
		// Applied twice to check that the container still holds only one child afterwards.
		button.applyLayout();
		LinearLayout container = (LinearLayout) button.getViewObject();
		assertEquals(1, container.getChildCount());
		assertSame(button, button.getView());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
		assertEquals(2, params.topMargin);
		assertEquals(4, params.bottomMargin);
		// Horizontal expansion gives width 0, so the container takes its share of the space by
		// weight 2.
		assertEquals(0, params.width);
		assertEquals(2f, params.weight, 0);
		assertEquals(17, params.gravity);
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, button.getLayoutParams().width);
		button.adjustHeight(100);
		// 100 minus the top margin of 2 and the bottom margin of 4 gives 94, as
		// LayoutUtils.calculateHeight computes.
		assertEquals(94, container.getMinimumHeight());

		KonyButton fixed = new KonyButton(context);
		fixed.applyLayout();
		// Without vertical expansion, adjustHeight leaves the minimum height at 0.
		fixed.adjustHeight(100);
		assertEquals(0, ((LinearLayout) fixed.getViewObject()).getMinimumHeight());
	}

	@Test
	public void skinsBuildBackgroundsAndTextColours() {
		button.applySkin();
		// With no skins set, the text is black when enabled and gray when disabled.
		assertEquals(Color.BLACK, textColorIn(android.R.attr.state_enabled));
		assertEquals(Color.GRAY, textColorIn(-android.R.attr.state_enabled));

		button.setOffFocusSkin(skin(Color.BLUE, Color.RED));
		button.applySkin();
		// With only an off-focus skin, the background is that skin's plain PaddedDrawable and its
		// red text holds in every state.
		assertTrue(button.getBackground() instanceof PaddedDrawable);
		assertEquals(Color.RED, textColorIn(android.R.attr.state_focused));
		assertEquals(Color.RED, textColorIn(android.R.attr.state_pressed, android.R.attr.state_enabled));

		button.setOnFocusSkin(skin(Color.YELLOW, Color.WHITE));
		button.applySkin();
		// Adding a focus skin turns the background into a state list; focused and pressed states
		// take its white, while other enabled states keep red.
		assertTrue(button.getBackground() instanceof StateListDrawable);
		assertEquals(Color.WHITE, textColorIn(android.R.attr.state_focused));
		assertEquals(Color.WHITE, textColorIn(android.R.attr.state_pressed, android.R.attr.state_enabled));
		assertEquals(Color.RED, textColorIn(android.R.attr.state_enabled));

		KonyButton platform = new KonyButton(context);
		Drawable defaultBackground = platform.getBackground();
		WidgetSkin plain = new WidgetSkin();
		plain.setBackground(null);
		platform.setOffFocusSkin(plain);
		platform.setOnFocusSkin(plain);
		platform.setOnPressedSkin(plain);
		platform.applySkin();
		// Skins that ask for the platform default with a null colour keep the very background
		// object the button was created with.
		assertSame(defaultBackground, platform.getBackground());
	}

	@Test
	public void pressedAndDisabledSkinsGiveStateLists() {
		button.setOnPressedSkin(skin(Color.CYAN, Color.MAGENTA));
		button.applySkin();
		// A pressed skin alone is enough to need a state list.
		assertTrue(button.getBackground() instanceof StateListDrawable);
		assertEquals(Color.MAGENTA, textColorIn(android.R.attr.state_pressed, android.R.attr.state_enabled));

		KonyButton disabled = new KonyButton(context);
		disabled.setOnDisabledSkin(skin(Color.LTGRAY, Color.DKGRAY));
		disabled.applySkin();
		assertTrue(disabled.getBackground() instanceof StateListDrawable);
		// An empty state set is the disabled case, so it gets the disabled skin's text colour.
		assertEquals(Color.DKGRAY, disabled.getTextColors().getColorForState(new int[0], 0));
	}

	@Test
	public void tintAndTextColourSkinSurviveStateChanges() {
		WidgetSkin tinted = skin(Color.BLUE, Color.RED);
		tinted.setTint(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		button.setOffFocusSkin(tinted);
		button.applySkin();
		// The off-focus skin's tint becomes the background tint list and tint mode.
		assertEquals(Color.GREEN, button.getBackgroundTintList().getColorForState(
				new int[] { android.R.attr.state_enabled }, 0));
		assertEquals(PorterDuff.Mode.MULTIPLY, button.getBackgroundTintMode());

		WidgetSkin pressed = skin(Color.BLUE, Color.RED);
		pressed.setFontStyle(Typeface.BOLD);
		pressed.setTextSize(20);
		button.setOnPressedSkin(pressed);
		button.setTextColorSkin(skin(Color.BLACK, Color.YELLOW));
		// Pressing brings in the pressed skin's bold 20sp font, but the text-colour skin's yellow
		// wins over the pressed skin's red.
		button.setPressed(true);
		assertEquals(Color.YELLOW, button.getCurrentTextColor());
		assertTrue(button.getTypeface().isBold());
		// Compares 20sp with 20dp in pixels, which match at the default font scale of 1; the
		// half-pixel tolerance covers rounding.
		assertEquals(WidgetSkin.dpToPx(20), button.getTextSize(), 0.5f);
	}

	@Test
	public void orientationChangeFetchesTheSkinsAgain() {
		WidgetSkin offFocus = skin(Color.BLUE, Color.RED);
		button.setOffFocusSkin(offFocus);
		button.applySkin();
		// The skin is changed after it was applied; only the orientation change makes the button
		// read it again, so the centre pixel turns green.
		offFocus.setBackground(Color.GREEN);
		button.handleOrientationChange();
		assertEquals(Color.GREEN, drawn().getPixel(100, 50));
	}

	@Test
	public void paddingIsScaledByPercent() {
		button.setPadding(new int[] { 20, 40, 60, 80 });
		// 75 percent of 20, 40, 60 and 80 gives 15, 30, 45 and 60.
		button.determinePadding(75);
		assertEquals(15, button.getPaddingLeft());
		assertEquals(30, button.getPaddingTop());
		assertEquals(45, button.getPaddingRight());
		assertEquals(60, button.getPaddingBottom());

		KonyButton plain = new KonyButton(RuntimeEnvironment.getApplication());
		// With no padding set, determinePadding gives 12dp on the left and bottom and 8dp on top.
		plain.determinePadding();
		assertEquals(WidgetSkin.dpToPx(12), plain.getPaddingLeft());
		assertEquals(WidgetSkin.dpToPx(8), plain.getPaddingTop());
		assertEquals(WidgetSkin.dpToPx(12), plain.getPaddingBottom());
	}

	@Test
	public void underlineFollowsTheFocusSkin() {
		WidgetSkin underlined = skin(Color.BLUE, Color.RED);
		underlined.setUnderlined(true);
		button.setOnFocusSkin(underlined);
		button.setOffFocusSkin(skin(Color.BLUE, Color.RED));
		button.setText("plain");
		// While unfocused, the off-focus skin has no underline, so the text stays a plain,
		// unspanned string.
		assertFalse(button.getText() instanceof Spanned);

		// requestFocus succeeds in touch mode only once the view is focusable in touch mode; text
		// set after that takes one UnderlineSpan from the focus skin.
		button.setFocusableInTouchMode(true);
		assertTrue(button.requestFocus());
		button.setText("focused");
		Spanned text = (Spanned) button.getText();
		assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
	}

	@Test
	public void imagesFromBytesBitmapAndFileBecomeTheBackground() throws Exception {
		button.setImageBytes(png(200, 100));
		button.applySkin();
		// The decoded image sits inside the background, so getCurrent unwraps it to reach the
		// BitmapSkinDrawable.
		assertTrue(button.getBackground().getCurrent() instanceof BitmapSkinDrawable);
		assertEquals(150, measuredHeightAtWidth(300));
		button.setImageBytes(png(100, 50));
		// No applySkin call follows, so the test expects drawing alone to bring in the 100x50
		// image.
		draw(button);
		assertEquals(100, button.getBackground().getIntrinsicWidth());

		KonyButton fromBitmap = new KonyButton(context);
		Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		fromBitmap.setImageBitmap(source);
		fromBitmap.applySkin();
		assertEquals(100, fromBitmap.getBackground().getIntrinsicWidth());
		assertFalse(source.isRecycled());

		// One temp PNG of 40x20 is loaded once by Uri and once by path.
		File file = File.createTempFile("image", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(40, 20));
		}
		KonyButton fromUri = new KonyButton(context);
		fromUri.setNormalImage(Uri.fromFile(file));
		fromUri.applySkin();
		assertEquals(40, fromUri.getBackground().getIntrinsicWidth());

		KonyButton fromPath = new KonyButton(context);
		fromPath.setNormalImage(file.getPath());
		fromPath.applySkin();
		assertEquals(20, fromPath.getBackground().getIntrinsicHeight());
	}

	@Test
	public void undecodableImagesChangeNothing() {
		button.setImageBytes(png(200, 100));
		button.applySkin();
		// Garbage bytes and a missing file both fail to decode; the 200x100 image must stay
		// through both drawing and applying the skin.
		button.setImageBytes(new byte[] { 1, 2, 3 });
		button.setNormalImage(Uri.fromFile(new File("/nonexistent.png")));
		draw(button);
		button.applySkin();
		assertEquals(200, button.getBackground().getIntrinsicWidth());
	}

	@Test
	public void imageFromStreamIsDecodedInTheBackground() throws Exception {
		button.setImageBytes(png(20, 10));
		button.applySkin();
		// A stream whose close throws; the test expects the error to be logged under
		// KonyButton.TAG instead of escaping.
		button.setImageFromStream(new ByteArrayInputStream(png(60, 30)) {
			@Override
			public void close() throws IOException {
				throw new IOException("closed twice");
			}
		});
		draw(button);
		// Polls up to 500 times, 10 ms apart (about five seconds at most), idling the main looper
		// so that work posted back to the main thread can run.
		for (int i = 0; i < 500 && button.getBackground().getIntrinsicWidth() != 60; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(60, button.getBackground().getIntrinsicWidth());
		assertEquals("closed twice", ShadowLog.getLogsForTag(KonyButton.TAG).get(0).msg);
	}

	@Test
	public void visibilityAndEnabling() {
		button.setVisible(View.GONE);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.GONE, button.getViewObject().getVisibility());
		// 0 maps to VISIBLE.
		button.setVisible(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		// With -1 first, the button itself goes GONE while the container takes the second value;
		// with 0 first, the button takes that value too.
		button.setWidgetVisibility(-1, View.INVISIBLE);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.INVISIBLE, button.getViewObject().getVisibility());
		button.setWidgetVisibility(0, View.INVISIBLE);
		assertEquals(View.INVISIBLE, button.getVisibility());

		// Disabling also clears clickable and focusable.
		button.setViewEnabled(false);
		assertFalse(button.isEnabled());
		assertFalse(button.isClickable());
		assertFalse(button.isFocusable());
	}

	@Test
	public void contextMenuShowsVisibleItemsAndReportsClicks() {
		Vector<ContextMenuItem> items = new Vector<>();
		items.add(new ContextMenuItem("copy", "Copy", true));
		items.add(new ContextMenuItem("hidden", "Hidden", false));
		// Of the two items, only the visible one reaches the menu.
		button.setContextMenuItems(items);
		List<ContextMenuItem> clicked = new ArrayList<>();
		button.setContextMenuListener(clicked::add);
		ContextMenuBuilder menu = new ContextMenuBuilder(context);
		button.createContextMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("Copy", menu.getItem(0).getTitle());

		// Menu item ids are the key's String.hashCode, so this clicks the copy item and hands the
		// same item object to the listener.
		assertTrue(menu.performIdentifierAction("copy".hashCode(), 0));
		assertEquals(1, clicked.size());
		assertSame(items.get(0), clicked.get(0));
		// An id that matches no item's key gives false.
		assertFalse(button.onMenuItemClick(menu.add(0, 7, 0, "other")));
	}

	@Test
	public void accessibilityHintAndActions() {
		button.setAccessibilityHint("Send");
		assertEquals("Send", button.getContentDescription());
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, button.getImportantForAccessibility());
		// A null hint makes the button not important for accessibility.
		button.setAccessibilityHint(null);
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, button.getImportantForAccessibility());

		List<View> clicks = new ArrayList<>();
		button.setOnClickListener(clicks::add);
		AccessibilityState.accessibilityEnabled = true;
		// With accessibility on, a click action is refused until the button is a child of a model
		// container; after that it runs the click listener once.
		assertFalse(button.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
		button.setChildOfModelContainer(true);
		assertTrue(button.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
		assertEquals(1, clicks.size());

		AccessibilityState.accessibilityEnabled = false;
		// Even with accessibility off, populating an event records the button as the current
		// widget.
		button.onPopulateAccessibilityEvent(android.view.accessibility.AccessibilityEvent.obtain());
		assertSame(button, AccessibilityState.currentWidget);
	}

	@Test
	public void rippleReplacesTheBackgroundAndKeepsPadding() {
		button.setRippleBackground(new RippleEffect(Color.RED, null));
		// Padding is set after the ripple and must survive the ripple replacing the skin's
		// background.
		button.setPadding(new int[] { 5, 6, 7, 8 });
		button.applySkin();
		assertTrue(button.getBackground() instanceof RippleDrawable);
		assertEquals(5, button.getPaddingLeft());
		assertEquals(8, button.getPaddingBottom());
	}

	@Test
	public void badgeIsDrawnAtTheTopRightUntilBlank() {
		button.setOffFocusSkin(skin(Color.WHITE, Color.BLACK));
		button.applySkin();
		button.setBadge("3", skin(Color.BLUE, Color.BLUE));
		// A blue-on-blue badge skin makes the pixel blue whether or not it falls on the glyph.
		assertEquals(Color.BLUE, drawn().getPixel(192, 8));
		// Whitespace-only text hides the badge, so the white background shows there again.
		button.setBadge(" ", null);
		assertEquals(Color.WHITE, drawn().getPixel(192, 8));
	}

	@Test
	public void blurOverlayHoldsTheBackgroundUntilRemoved() {
		button.setOffFocusSkin(skin(Color.BLUE, Color.BLACK));
		button.applySkin();
		// Radius 4 with intensity 100 gives a fully opaque overlay.
		button.setBlurOnWidget(4, 100);
		// Drawing builds the snapshot of the blue background.
		drawn();
		button.setOffFocusSkin(skin(Color.RED, Color.BLACK));
		button.applySkin();
		// The snapshot still shows blue after the skin turns red, until the blur is removed.
		assertEquals(Color.BLUE, drawn().getPixel(100, 50));
		button.removeBlurOnWidget();
		assertEquals(Color.RED, drawn().getPixel(100, 50));

		button.setBlurOnWidget(4, 100);
		drawn();
		button.cleanup();
		// cleanup removes the blur along with the background, so nothing is drawn at the centre.
		assertEquals(Color.TRANSPARENT, drawn().getPixel(100, 50));
	}

	@Test
	public void contentSizeIsReportedForFlexConversion() {
		// Both flags are switched on so that the button reports its content size while measuring.
		KonyMain.DEBUG = true;
		KonyMain.enableBox2FlexConversion = true;
		ContentDimensions dimensions = new ContentDimensions();
		button.setKonyWidgetContentDimensions(dimensions);
		button.setText("Hi");
		button.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(500, button.getMeasuredWidth());
		// The reported width is the text's own width, below the exact 500; the reported height is
		// expected to exceed the measured height.
		assertTrue(dimensions.getWidth() > 0 && dimensions.getWidth() < 500);
		assertTrue(dimensions.getHeight() > button.getMeasuredHeight());
	}

	@Test
	public void cleanupRecyclesImagesAndDropsTheBackground() {
		button.setImageBytes(png(20, 10));
		button.applySkin();
		// Kept to check its bitmap after cleanup.
		BitmapSkinDrawable image = (BitmapSkinDrawable) button.getBackground().getCurrent();
		button.cleanup();
		assertNull(button.getBackground());
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		// Drawing a recycled bitmap throws, which shows that cleanup recycled the image's bitmap.
		assertThrows(RuntimeException.class, () -> image.draw(new Canvas(bitmap)));
	}

	@Test
	public void postFromADetachedViewRunsOnTheLooper() throws Exception {
		List<String> ran = new ArrayList<>();
		// The button is not attached to any window, yet post still returns true and the runnable
		// runs on the main looper.
		assertTrue(button.post(() -> ran.add("ran")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ran.size());

		List<Boolean> posted = new ArrayList<>();
		// Posting from a worker thread must also queue onto the main looper, so the runnable
		// records the main thread's name.
		Thread worker = new Thread(() -> posted.add(button.post(
				() -> ran.add(Thread.currentThread().getName()))));
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true), posted);
		assertEquals(Looper.getMainLooper().getThread().getName(), ran.get(1));
	}
}
