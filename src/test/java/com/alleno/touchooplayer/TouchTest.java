package com.alleno.touchooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alleno.touchooplayer.Components.BaseComponent;
import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.MainEngine.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** On a 512x384 screen the book's 1024x768 page is shown at scale 0.5. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w512dp-h384dp-land")
public class TouchTest {

	private AllenoEngine engine;
	private final CoreTest.Recorder recorder = new CoreTest.Recorder();
	private long downTime;

	private void launch(int firstPage, String... recorded) {
		engine = EngineHost.launch(book -> book.put("FirstPageToLoad", firstPage));
		for (String name : recorded) {
			EventManager.getInstance().addObserver(recorder, "heard", name);
		}
	}

	/** The page's component showing this image, or of this type. */
	private BaseComponent component(String name) {
		ViewGroup page = engine.getPageView();
		for (int i = 0; i < page.getChildCount(); i++) {
			BaseComponent component = (BaseComponent) page.getChildAt(i);
			if (name.equals(component.properties.get("Image")) || name.equals(component.properties.get("type"))) {
				return component;
			}
		}
		throw new AssertionError(name);
	}

	/** A finger on the window; the window fills the screen, so raw and window coordinates agree. */
	private void finger(int action, int x, int y) {
		long time = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = time;
		}
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		engine.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
		EngineHost.idle();
	}

	private void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		finger(MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		finger(MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** The apple's place; dragged or not, it keeps its size, the book's 100x100 at scale 0.5. */
	private static void assertAt(int left, int top, View apple) {
		assertEquals(left + "," + top + " 50x50", apple.getLeft() + "," + apple.getTop() + " " + apple.getWidth() + "x" + apple.getHeight());
	}

	private static void post(String name) {
		EventManager.getInstance().postNotification(name, null);
	}

	@Test
	public void touchingTheSunPostsBeganAndEndedAndBringsItToFront() {
		launch(0, "TCSunTouched", "TCSunReleased");
		BaseComponent sun = component("sun");
		ViewGroup page = engine.getPageView();
		assertTrue(page.indexOfChild(sun) < page.getChildCount() - 1);
		finger(MotionEvent.ACTION_DOWN, 256, 175);
		assertEquals(Arrays.asList("TCSunTouched"), recorder.names);
		assertEquals(page.getChildCount() - 1, page.indexOfChild(sun));
		finger(MotionEvent.ACTION_UP, 256, 175);
		assertEquals(Arrays.asList("TCSunTouched", "TCSunReleased"), recorder.names);
	}

	@Test
	public void appleDragsWithinItsLimitsOutsideTheRestrictedAreaAndSnapsInTheBasket() {
		launch(1, "TCAppleDragged", "TCAppleInBasket", "TCAppleLanded", "TCAppleReturned");
		BaseComponent apple = component("apple");
		assertAt(50, 225, apple);
		// Grabbed at its middle, 25,25 inside it.
		finger(MotionEvent.ACTION_DOWN, 75, 250);
		finger(MotionEvent.ACTION_MOVE, 150, 200);
		assertAt(125, 175, apple);
		// Past the left limit (5) only y moves, past the right limit (505) too.
		finger(MotionEvent.ACTION_MOVE, 27, 150);
		assertAt(125, 125, apple);
		finger(MotionEvent.ACTION_MOVE, 500, 190);
		assertAt(125, 165, apple);
		// Past the upper limit (100) only x moves, past the lower limit (380) too.
		finger(MotionEvent.ACTION_MOVE, 200, 120);
		assertAt(175, 165, apple);
		finger(MotionEvent.ACTION_MOVE, 150, 360);
		assertAt(125, 165, apple);
		finger(MotionEvent.ACTION_MOVE, 150, 350);
		assertAt(125, 325, apple);
		// The finger in the restricted area moves nothing.
		finger(MotionEvent.ACTION_MOVE, 250, 325);
		assertAt(125, 325, apple);
		assertEquals(Arrays.asList("TCAppleDragged"), recorder.names);
		finger(MotionEvent.ACTION_MOVE, 425, 300);
		assertAt(400, 275, apple);
		finger(MotionEvent.ACTION_UP, 425, 300);
		assertAt(400, 250, apple);
		assertEquals(Arrays.asList("TCAppleDragged", "TCAppleInBasket", "TCAppleLanded"), recorder.names);
	}

	/** On a 1280x720 screen the page, at scale 0.9375, is centred 160 px from the left. */
	@Test
	@Config(qualifiers = "w1280dp-h720dp-land")
	public void restrictedAreaIsWhereTheCentredPageShowsIt() {
		launch(1);
		BaseComponent apple = component("apple");
		int left = apple.getLeft();
		finger(MotionEvent.ACTION_DOWN, 300, 468);
		// The area's 375 to 562 of the page shows from 535 to 722 on the screen.
		finger(MotionEvent.ACTION_MOVE, 600, 650);
		assertEquals(left, apple.getLeft());
		finger(MotionEvent.ACTION_MOVE, 520, 650);
		assertEquals(left + 220, apple.getLeft());
	}

	@Test
	public void appleDroppedOutsideTheBasketReturnsHomeAndObeysDragTriggers() {
		launch(1, "TCAppleDragged", "TCAppleLanded", "TCAppleReturned");
		BaseComponent apple = component("apple");
		finger(MotionEvent.ACTION_DOWN, 75, 250);
		finger(MotionEvent.ACTION_MOVE, 150, 200);
		finger(MotionEvent.ACTION_UP, 150, 200);
		assertAt(50, 225, apple);
		assertEquals(Arrays.asList("TCAppleDragged", "TCAppleReturned"), recorder.names);
		post("TCDisableApple");
		finger(MotionEvent.ACTION_DOWN, 75, 250);
		finger(MotionEvent.ACTION_MOVE, 150, 200);
		finger(MotionEvent.ACTION_UP, 150, 200);
		assertAt(50, 225, apple);
		post("TCEnableApple");
		finger(MotionEvent.ACTION_DOWN, 75, 250);
		finger(MotionEvent.ACTION_MOVE, 150, 200);
		assertAt(125, 175, apple);
		assertEquals(Arrays.asList("TCAppleDragged", "TCAppleReturned", "TCAppleDragged"), recorder.names);
	}

	@Test
	public void orConditionForwardsUnlessDisabled() {
		launch(0);
		BaseComponent sun = component("sun");
		BaseComponent star = component("star");
		assertEquals(View.GONE, star.getVisibility());
		tap(sun);
		assertEquals(View.VISIBLE, star.getVisibility());
		post("TCHideStar");
		post("TCDisableConditions");
		tap(sun);
		assertEquals(View.GONE, star.getVisibility());
		post("TCEnableConditions");
		tap(sun);
		assertEquals(View.VISIBLE, star.getVisibility());
	}

	@Test
	public void andConditionWaitsForEveryIncomingAndStartsAgainOnReset() {
		launch(1, "TCShowBadge");
		BaseComponent box = component("CheckBox");
		// Checked, unchecked, checked: one incoming name twice is still one.
		tap(box);
		tap(box);
		tap(box);
		assertEquals(View.GONE, component("star").getVisibility());
		tap(component("ImageSequence"));
		// The badge shows the star picture.
		assertEquals(View.VISIBLE, component("star").getVisibility());
		assertEquals(1, recorder.names.size());
		post("TCResetBadge");
		tap(component("ImageSequence"));
		assertEquals(1, recorder.names.size());
		tap(box);
		tap(box);
		assertEquals(2, recorder.names.size());
	}
}
