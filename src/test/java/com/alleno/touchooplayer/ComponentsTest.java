/*
 * Exercises each kind of book component inside a running engine, using Robolectric with native
 * graphics. Each test launches the engine through EngineHost, usually shows a page by number, and
 * finds the component in the page view's tree. It then drives the component with synthetic touches
 * or posted notifications. Results are checked through the view's visibility, drawn bitmap,
 * colours or pixels, and through the notifications a CoreTest.Recorder heard. The main looper only
 * runs when a test calls EngineHost.idle or idleFor, so timed behaviour is checked at exact
 * moments of looper time.
 */
package com.alleno.touchooplayer;

import static com.alleno.touchooplayer.EngineHost.post;
import static com.alleno.touchooplayer.EngineHost.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alleno.touchooplayer.Components.BackgroundComponent;
import com.alleno.touchooplayer.Components.BaseComponent;
import com.alleno.touchooplayer.Components.EditTextComponent;
import com.alleno.touchooplayer.Components.PenComponent;
import com.alleno.touchooplayer.Components.WebComponent;
import com.alleno.touchooplayer.Components.visual.AnimationComponent;
import com.alleno.touchooplayer.Components.visual.CheckBoxComponent;
import com.alleno.touchooplayer.Components.visual.ImageSequenceComponent;
import com.alleno.touchooplayer.Components.visual.VideoComponent;
import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.MainEngine.BitmapPreloader;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.MainEngine.Page;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookStore;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * NATIVE graphics mode gives real bitmap drawing, which pixel reads and assertSame checks on drawn
 * bitmaps depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {

	/**
	 * Set by each test's launch; component() and the page lookups read the page view from it.
	 */
	private AllenoEngine engine;

	/**
	 * EngineHost.launch resets the EventManager singleton, so this must be called after launch, or
	 * the observers are dropped. The recorder is registered under the method name heard, once per
	 * notification name.
	 */
	private static CoreTest.Recorder record(String... names) {
		CoreTest.Recorder recorder = new CoreTest.Recorder();
		for (String name : names) {
			EventManager.getInstance().addObserver(recorder, "heard", name);
		}
		return recorder;
	}

	/** The component of the page on screen whose property key has that value. */
	private BaseComponent component(String key, Object value) {
		// Every child is cast to BaseComponent, so a page child of any other view type would throw
		// ClassCastException. Returns null when no child's property under key equals value; value
		// must not be null.
		Page page = engine.getPageView();
		for (int i = 0; i < page.getChildCount(); i++) {
			BaseComponent child = (BaseComponent) page.getChildAt(i);
			if (value.equals(child.getProperties().get(key))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Down time and event time are both taken from the same uptime reading, and the meta state is
	 * 0; coordinates are in the view's own space.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Touches down and up at (5,5) inside the view, then idles so that handlers posted to the main
	 * looper run before the test asserts.
	 */
	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_UP, 5, 5);
		EngineHost.idle();
	}

	/**
	 * Takes the view itself when it is an ImageView, otherwise the first ImageView found
	 * depth-first under it; the drawable must be a BitmapDrawable or the cast throws.
	 */
	private static Bitmap shown(View view) {
		ImageView image = view instanceof ImageView ? (ImageView) view : EngineHost.find(view, ImageView.class);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs every task due within that time.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Children must appear in ascending zOrder, and the page's background must be a ColorDrawable.
	 */
	@Test
	public void pageOrdersComponentsByZOrderWithItsBackgroundColour() {
		engine = EngineHost.launch();
		showPage(1);
		Page page = engine.getPageView();
		int[] zOrders = new int[page.getChildCount()];
		for (int i = 0; i < zOrders.length; i++) {
			zOrders[i] = ((BaseComponent) page.getChildAt(i)).getZOrder();
		}
		assertEquals("[1, 5, 6, 7, 8, 9]", Arrays.toString(zOrders));
		assertEquals(Color.rgb(200, 230, 250), ((ColorDrawable) page.getBackground()).getColor());
	}

	/**
	 * No page is shown explicitly, so this checks the page on screen right after the splash;
	 * assertSame shows the component uses the exact Bitmap instance BookStore returns.
	 */
	@Test
	public void imageShowsItsPicture() {
		engine = EngineHost.launch();
		BaseComponent sun = component("Image", "sun");
		assertEquals(View.VISIBLE, sun.getVisibility());
		Bitmap picture = shown(sun);
		assertNotNull(picture);
		assertSame(BookStore.getInstance().getBitmap("sun", "png"), picture);
	}

	@Test
	public void animationPlaysItsPreloadedFramesInOrderAsManyTimesAsItSays() throws Exception {
		// The cache is cleared so that the frames checked come from this launch's preloading, not
		// from an earlier test's.
		BitmapPreloader.getInstance().clearCache();
		engine = EngineHost.launch();
		// Preloading runs outside the main looper, so this waits in real time, at most 200 polls
		// of 10 ms, about 2 s, for bird3.png to be present.
		for (int i = 0; i < 200 && BitmapPreloader.getInstance().getBitmap("bird3.png") == null; i++) {
			Thread.sleep(10);
		}
		Bitmap[] frames = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			frames[i] = BitmapPreloader.getInstance().getBitmap("bird" + (i + 1) + ".png");
			assertNotNull(frames[i]);
		}
		CoreTest.Recorder recorder = record("TCBirdLanded");
		showPage(1);
		AnimationComponent bird = EngineHost.find(engine.getPageView(), AnimationComponent.class);
		// Two passes over three frames at 100 ms each; the landing notification must not arrive
		// before the sixth step.
		int[] expected = {0, 1, 2, 0, 1, 2};
		for (int frame : expected) {
			assertSame(frames[frame], shown(bird));
			assertTrue(recorder.names.isEmpty());
			idleFor(100);
		}
		// After 6 × 100 ms the last frame stays up, and TCBirdLanded has been posted exactly once.
		// The further 1000 ms shows the animation neither restarts nor posts again.
		assertSame(frames[2], shown(bird));
		assertEquals(1, recorder.names.size());
		idleFor(1000);
		assertSame(frames[2], shown(bird));
		assertEquals(1, recorder.names.size());
	}

	@Test
	public void imageSequenceStepsToTheNextImageOnATap() {
		engine = EngineHost.launch();
		showPage(1);
		ImageSequenceComponent moon = EngineHost.find(engine.getPageView(), ImageSequenceComponent.class);
		CoreTest.Recorder recorder = record("TCMoonChanged");
		// Three taps starting from moon1 lead back to moon1, so the sequence wraps to its first
		// image; the notification is checked after the first tap only.
		assertSame(BookStore.getInstance().getBitmap("moon1", "png"), shown(moon));
		tap(moon);
		assertSame(BookStore.getInstance().getBitmap("moon2", "png"), shown(moon));
		assertEquals(1, recorder.names.size());
		tap(moon);
		tap(moon);
		assertSame(BookStore.getInstance().getBitmap("moon1", "png"), shown(moon));
	}

	@Test
	public void webViewIsShownOnceItsPageFinished() throws Exception {
		engine = EngineHost.launch();
		showPage(2);
		WebComponent web = EngineHost.find(engine.getPageView(), WebComponent.class);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(0, web.getChildCount());
		// The WebView is detached until its page finishes, as the host holds it.
		Field field = WebComponent.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView webView = (WebView) field.get(web);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("file:///android_asset/about.html", url);
		// onPageFinished is delivered twice to show that a repeated finish still leaves the
		// component with a single child.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		assertSame(web, webView.getParent());
		assertEquals(1, web.getChildCount());
		// Shown again, a new WebView takes the old one's place once its page finishes.
		post("TCPageTransitionFinished");
		WebView second = (WebView) field.get(web);
		shadowOf(second).getWebViewClient().onPageFinished(second, url);
		assertSame(web, second.getParent());
		assertNull(webView.getParent());
		assertEquals(1, web.getChildCount());
	}

	@Test
	public void textIsStyledAndAnEditableOneSavesTheTypedText() {
		engine = EngineHost.launch();
		showPage(2);
		EditTextComponent name = EngineHost.find(engine.getPageView(), EditTextComponent.class);
		TextView text = EngineHost.find(name, TextView.class);
		assertEquals("Type your name", text.getText().toString());
		assertEquals(Color.BLACK, text.getCurrentTextColor());
		assertEquals(Color.rgb(255, 255, 230), ((ColorDrawable) text.getBackground()).getColor());
		// The expected size applies the book's text scaling to 24 first and then converts sp to
		// pixels, compared with a tolerance of 0.01.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, AppContext.getInstance().scaleTextSize(24),
				engine.getResources().getDisplayMetrics());
		assertEquals(size, text.getTextSize(), 0.01f);
		assertEquals(Typeface.createFromAsset(engine.getAssets(), "fonts/DejaVuSerif.ttf"), text.getTypeface());

		// A tap opens an EditText somewhere in the window's decor view, not inside the component.
		// IME_ACTION_DONE must remove it and copy its text to the component's TextView.
		tap(name);
		View root = engine.getWindow().getDecorView();
		EditText editor = EngineHost.find(root, EditText.class);
		assertNotNull(editor);
		editor.setText("Ann");
		editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
		EngineHost.idle();
		assertNull(EngineHost.find(root, EditText.class));
		assertEquals("Ann", text.getText().toString());

		// Leaving page 2 and coming back rebuilds the component, so finding "Ann" again shows the
		// typed text outlives the component.
		showPage(1);
		showPage(2);
		name = EngineHost.find(engine.getPageView(), EditTextComponent.class);
		assertEquals("Ann", EngineHost.find(name, TextView.class).getText().toString());
	}

	@Test
	public void checkBoxTogglesItsImageAndPostsItsNotifications() {
		engine = EngineHost.launch();
		showPage(1);
		CheckBoxComponent box = EngineHost.find(engine.getPageView(), CheckBoxComponent.class);
		CoreTest.Recorder recorder = record("TCBoxChecked", "TCBoxUnchecked");
		assertSame(BookStore.getInstance().getBitmap("box-unchecked", "png"), shown(box));
		tap(box);
		assertSame(BookStore.getInstance().getBitmap("box-checked", "png"), shown(box));
		tap(box);
		assertSame(BookStore.getInstance().getBitmap("box-unchecked", "png"), shown(box));
		// The two taps must post the checked notification and then the unchecked one, in that
		// order and once each.
		assertEquals("[TCBoxChecked, TCBoxUnchecked]", recorder.names.toString());
	}

	@Test
	public void backgroundShowsItsTranslucentFillOverThePage() {
		engine = EngineHost.launch();
		BackgroundComponent background = EngineHost.find(engine.getPageView(), BackgroundComponent.class);
		assertEquals(View.VISIBLE, background.getVisibility());
		assertEquals(Color.argb(127, 50, 50, 50), ((ColorDrawable) background.getBackground()).getColor());
		// Width and height are compared with a 1 px tolerance against the scaled page size.
		assertEquals(AppContext.getInstance().getPageWidth(), background.getWidth(), 1);
		assertEquals(AppContext.getInstance().getPageHeight(), background.getHeight(), 1);
	}

	@Test
	public void videoPlaysItsFileWhenShownAndPostsWhenItEnds() {
		engine = EngineHost.launch();
		showPage(3);
		VideoComponent video = EngineHost.find(engine.getPageView(), VideoComponent.class);
		VideoView videoView = EngineHost.find(video, VideoView.class);
		CoreTest.Recorder recorder = record("TCClipDone");
		assertEquals("file:///android_asset/clip.mp4", shadowOf(videoView).getVideoURIString());
		// START shows playback began as soon as page 3 was shown. Calling onCompletion(null)
		// stands in for the clip ending.
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertEquals("[TCClipDone]", recorder.names.toString());
	}

	@Test
	public void componentsHideDisableAndEnableOnTheirTriggers() {
		// The book change adds disable and enable triggers to the star component of the first
		// page, at Pages[0].Components.star.
		engine = EngineHost.launch(book -> {
			NSDictionary star = (NSDictionary) ((NSDictionary) ((NSDictionary) ((NSArray) book.get("Pages"))
					.objectAtIndex(0)).get("Components")).get("star");
			star.put("ComponentDisableTriggers", new NSArray(new NSString("TCStarOff")));
			star.put("ComponentEnableTriggers", new NSArray(new NSString("TCStarOn")));
		});
		BaseComponent star = component("Image", "star");
		assertEquals(View.GONE, star.getVisibility());
		post("TCShowStar");
		assertEquals(View.VISIBLE, star.getVisibility());
		post("TCHideStar");
		assertEquals(View.GONE, star.getVisibility());
		// While the star is disabled, its show trigger has no effect; after TCStarOn the same
		// trigger shows it again.
		post("TCStarOff");
		assertFalse(star.isEnabled());
		post("TCShowStar");
		assertEquals(View.GONE, star.getVisibility());
		post("TCStarOn");
		assertTrue(star.isEnabled());
		post("TCShowStar");
		assertEquals(View.VISIBLE, star.getVisibility());
	}

	@Test
	public void paintCanvasDrawsWithTheFingerInThePenItsTriggersChoose() {
		engine = EngineHost.launch();
		showPage(2);
		PenComponent canvas = EngineHost.find(engine.getPageView(), PenComponent.class);
		// The first stroke uses the pen the book starts with, so its colour is read at (40,24)
		// within the band from y 20 to 28.
		stroke(canvas, 20);
		assertEquals(Color.rgb(20, 20, 160), pixel(canvas, 40, 24));
		post("TCPenRed", "Color", "255,0,0,1");
		stroke(canvas, 60);
		assertEquals(Color.RED, pixel(canvas, 40, 64));
		// y = 64 + 14 = 78 lies 10 px below the zigzag's lowest point at 68. It stays transparent
		// with the current pen but is covered once PenSize is 40.
		assertEquals(0, Color.alpha(pixel(canvas, 40, 64 + 14)));
		post("TCPenBig", "PenSize", new NumericValue(true, "40"));
		stroke(canvas, 60);
		assertEquals(Color.RED, pixel(canvas, 40, 64 + 14));
		// The Clear colour draws transparent pixels, erasing where the first stroke had painted at
		// (40,24).
		post("TCPenClear", "Color", "Clear");
		stroke(canvas, 20);
		assertEquals(0, Color.alpha(pixel(canvas, 40, 24)));
		post("TCPenColorful", "Color", "Colorful");
		// With Colorful, two points 120 px apart on the same stroke must get different colours.
		stroke(canvas, 100);
		assertNotEquals(pixel(canvas, 30, 104), pixel(canvas, 150, 104));
	}

	/** A finger zigzagging rightwards between y = top and top + 8, in steps of 10. */
	private static void stroke(View view, int top) {
		touch(view, MotionEvent.ACTION_DOWN, 0, top);
		for (int i = 1; i <= 20; i++) {
			touch(view, MotionEvent.ACTION_MOVE, 10 * i, top + (i % 2) * 8);
		}
		touch(view, MotionEvent.ACTION_UP, 200, top);
		EngineHost.idle();
	}

	private static int pixel(View view, int x, int y) {
		// Draws the whole view into a new ARGB_8888 bitmap on every call, so an unpainted spot
		// reads as alpha 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}
}
