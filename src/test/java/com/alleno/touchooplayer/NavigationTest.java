package com.alleno.touchooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class NavigationTest {

	/**
	 * Set again by every test's launch, since each launch builds a new activity and panel.
	 */
	private AllenoEngine engine;
	private SeekBar slider;
	private ViewGroup panel;

	private void launch(Consumer<NSDictionary> change) {
		engine = EngineHost.launch(change);
		slider = EngineHost.find(engine.getWindow().getDecorView(), SeekBar.class);
		// createPanel adds the next button, the slider, the back button and the copyrights button.
		panel = (ViewGroup) slider.getParent();
	}

	private View next() {
		return panel.getChildAt(0);
	}

	private View back() {
		return panel.getChildAt(2);
	}

	private static int page() {
		return AppContext.getInstance().getCurrentPage();
	}

	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger on the window at x,y of the view: down, moves through xs, up at the last. */
	private void touch(View view, int y, int... xs) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = engine.getWindow().getDecorView();
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i <= xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(time, time + 20 * i, action, at[0] + xs[Math.min(i, xs.length - 1)], at[1] + y, 0);
			window.dispatchTouchEvent(event);
			event.recycle();
		}
		EngineHost.idle();
	}

	private void tap(View view) {
		touch(view, view.getHeight() / 2, view.getWidth() / 2);
	}

	/** The slider's x for a progress: the thumb's track lies between the paddings. */
	private int sliderX(int progress) {
		// Integer arithmetic. For example, width 500, paddings 20 each and max 3 give a track of
		// 460; progress 2 lands at 20 + 920 / 3 = 326.
		int track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
		return slider.getPaddingLeft() + track * progress / slider.getMax();
	}

	private void slide(int... progresses) {
		int[] xs = new int[progresses.length];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = sliderX(progresses[i]);
		}
		touch(slider, slider.getHeight() / 2, xs);
	}

	@Test
	public void nextAndBackButtonsTurnPagesAndLockBothFor500Ms() {
		launch(null);
		// The lock set when the panel first showed has passed.
		wait(500);
		assertEquals(0, page());
		assertEquals(View.INVISIBLE, back().getVisibility());
		assertEquals(View.INVISIBLE, slider.getVisibility());
		tap(next());
		assertEquals(1, page());
		assertEquals(View.VISIBLE, back().getVisibility());
		assertEquals(View.VISIBLE, slider.getVisibility());
		// Both taps come straight after the turn to page 1 and are ignored. After 499 ms back is
		// still locked, and at 500 ms next is accepted, reaching page 2.
		tap(next());
		tap(back());
		wait(499);
		tap(back());
		assertEquals(1, page());
		wait(1);
		tap(next());
		assertEquals(2, page());
		wait(500);
		// Back is accepted after the wait, and the next right after it falls inside the new lock,
		// so the page stays 1.
		tap(back());
		tap(next());
		assertEquals(1, page());
	}

	@Test
	public void sliderDragJumpsToItsPageAndATapFurtherThanOneStepSnapsBack() {
		launch(null);
		tap(next());
		// The slider's progress follows the page: page 1 is progress 1.
		assertEquals(1, slider.getProgress());
		// A tap far away: the touch-down jump is undone and too few changes follow.
		slide(3, 3);
		assertEquals(1, page());
		assertEquals(1, slider.getProgress());
		// A drag: the finger's moves change the progress more than twice.
		slide(1, 2, 2, 3, 3);
		assertEquals(3, page());
		assertEquals(3, slider.getProgress());
		// A tap one step away is taken.
		slide(2, 2);
		assertEquals(2, page());
		assertEquals(2, slider.getProgress());
	}

	@Test
	public void rightToLeftBookReversesButtonsAndSlider() {
		// With RTL the slider runs backwards, so page 0 of a four-page book sits at progress 3.
		// The back button turns forward and next turns backward.
		launch(book -> book.put("Direction", "RTL"));
		assertEquals(0, page());
		assertEquals(3, slider.getProgress());
		assertEquals(View.INVISIBLE, next().getVisibility());
		tap(back());
		assertEquals(1, page());
		assertEquals(2, slider.getProgress());
		slide(2, 1, 1, 0, 0);
		assertEquals(3, page());
		wait(500);
		tap(next());
		assertEquals(2, page());
		assertEquals(1, slider.getProgress());
	}

	@Test
	public void lastPageShowsTheCopyrightsDialogInPlaceOfNext() {
		launch(null);
		View copyrights = panel.getChildAt(3);
		assertEquals(View.GONE, copyrights.getVisibility());
		tap(next());
		slide(1, 2, 2, 3, 3);
		assertEquals(3, page());
		assertEquals(View.INVISIBLE, next().getVisibility());
		assertEquals(View.VISIBLE, copyrights.getVisibility());
		tap(copyrights);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The Little Bird. Text and pictures are placeholders.", shadowOf(dialog).getMessage().toString());
		// The positive button must dismiss the dialog; idling lets the dismissal complete.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EngineHost.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void panelAndSliderShowOnlyInTheirPageRange() {
		// The panel covers pages 1 to 2 only, and the slider shows from page 2.
		launch(book -> {
			NSDictionary controls = (NSDictionary) book.get("Controls");
			controls.put("FirstPage", 1);
			controls.put("LastPage", 2);
			controls.put("FirstPageToShowSlider", 2);
		});
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// Posted without idling, so the panel's change must happen during the post itself.
		EventManager.getInstance().postNotification("TCNextPageTrigger", null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, back().getVisibility());
		assertEquals(View.INVISIBLE, slider.getVisibility());
		wait(500);
		tap(next());
		assertEquals(2, page());
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertEquals(View.INVISIBLE, next().getVisibility());
		EventManager.getInstance().postNotification("TCNextPageTrigger", null);
		assertEquals(3, page());
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// Past the book's last page nothing changes.
		EventManager.getInstance().postNotification("TCNextPageTrigger", null);
		assertEquals(3, page());
		assertNotNull(engine.getPageView());
	}

	@Test
	public void backGoesToPageZeroThenOut() {
		launch(null);
		tap(next());
		slide(2, 2);
		assertEquals(2, page());
		EngineHost.pressBack(engine);
		assertEquals(0, page());
		assertFalse(engine.isFinishing());
		EngineHost.pressBack(engine);
		assertTrue(engine.isFinishing());
	}

	@Test
	public void backGoesToTheBooksMainPageThenOut() {
		// MainPageForBackButton makes the first Back, pressed on page 0, go to page 2.
		launch(book -> book.put("MainPageForBackButton", 2));
		EngineHost.pressBack(engine);
		assertEquals(2, page());
		assertFalse(engine.isFinishing());
		EngineHost.pressBack(engine);
		assertTrue(engine.isFinishing());
	}

	/** Adds to a page an image that posts a notification with a context when touched. */
	private static void addButton(NSDictionary book, int page, String notification, Object... context) {
		// The button sits at (900,650), 96 × 64, with zOrder 50, and loads on
		// TCPageTransitionFinished. Touching it posts notification with the context pairs as its
		// Context dictionary.
		NSDictionary pageDict = (NSDictionary) ((NSArray) book.get("Pages")).objectAtIndex(page);
		NSDictionary item = new NSDictionary();
		item.put("NotificationName", notification);
		NSDictionary params = new NSDictionary();
		for (int i = 0; i < context.length; i += 2) {
			params.put((String) context[i], context[i + 1]);
		}
		item.put("Context", params);
		NSDictionary button = new NSDictionary();
		button.put("type", "Image");
		button.put("Image", "next");
		button.put("posX", 900);
		button.put("posY", 650);
		button.put("width", 96);
		button.put("height", 64);
		button.put("zOrder", 50);
		button.put("ComponentLoadTriggers", new String[] {"TCPageTransitionFinished"});
		button.put("TouchBeganNotification", new NSDictionary[] {item});
		((NSDictionary) pageDict.get("Components")).put("goButton", button);
	}

	@Test
	public void booksPageTriggersTurnPagesAndApplyTheirSettings() {
		NSDictionary quiet = new NSDictionary();
		quiet.put("SoundEffects", "0");
		NSDictionary narration = new NSDictionary();
		narration.put("Narration", "None");
		launch(book -> {
			addButton(book, 0, "TCShowSpecificPage", "PageNumber", 3, "changedBookSettings", quiet);
			addButton(book, 3, "TCPrevPageTrigger", "changedBookSettings", narration);
			addButton(book, 2, "TCNextPageTrigger");
		});
		tapButton();
		assertEquals(3, page());
		assertEquals("0", BookSettings.getInstance().getValue("SoundEffects"));
		tapButton();
		assertEquals(2, page());
		assertEquals("None", BookSettings.getInstance().getValue("Narration"));
		tapButton();
		assertEquals(3, page());
	}

	/** The added button is on top of its page. */
	private void tapButton() {
		// The last child is taken because the page orders children by zOrder, and the added
		// button's 50 is the highest.
		ViewGroup page = engine.getPageView();
		tap(page.getChildAt(page.getChildCount() - 1));
	}
}
