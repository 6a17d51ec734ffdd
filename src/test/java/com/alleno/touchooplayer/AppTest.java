/*
 * Robolectric tests that launch the whole player through EngineHost, move its clock with advance,
 * change pages with showPage and use CoreTest.Recorder to catch posted notifications. Some
 * launches edit the plist dictionaries before the book loads. The checks cover shaking, autopilot
 * page turns, sharing intents, screenshots, analytics logging, persistent settings and the
 * activity lifecycle.
 */
package com.alleno.touchooplayer;

import static com.alleno.touchooplayer.EngineHost.showPage;
import static com.alleno.touchooplayer.EngineHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alleno.touchooplayer.Components.BaseComponent;
import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.MainEngine.BitmapPreloader;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.Page;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;

/**
 * The screen is 1024dp by 768dp in landscape, the same numbers AppContext takes as the page size
 * when the book gives none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class AppTest {

	/** Touches the page's component that shows this image, as a finger would. */
	static void tap(AllenoEngine engine, String image) {
		Page page = engine.getPageView();
		// Children are scanned in order, and the first whose "Image" property equals the name is
		// touched; every child must be a BaseComponent or the cast fails.
		for (int i = 0; i < page.getChildCount(); i++) {
			BaseComponent component = (BaseComponent) page.getChildAt(i);
			if (image.equals(component.getProperties().get("Image"))) {
				long now = SystemClock.uptimeMillis();
				// A DOWN and then an UP at (5,5) in the component's own coordinates, sharing one
				// timestamp; idle then runs the work the tap posted, so the asserts can see it.
				component.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
				component.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
				EngineHost.idle();
				return;
			}
		}
		throw new AssertionError("no component shows " + image);
	}

	@Test
	public void shakeOfAnEnabledBookPostsTCShakeAndPausesWithTheApp() {
		EngineHost.launch();
		CoreTest.Recorder recorder = new CoreTest.Recorder();
		EventManager.getInstance().addObserver(recorder, "heard", "TCShake");
		SensorManager sensors = (SensorManager) AppContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		advance(2000);
		for (int i = 0; i < 2; i++) {
			// Two strong readings along x must yield exactly one TCShake.
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {30f, 0f, 0f}).build());
		}
		assertEquals(1, recorder.names.size());
		// Pausing must remove every sensor listener, and resuming must add one back.
		EngineHost.controller.pause();
		assertTrue(shadow.getListeners().isEmpty());
		EngineHost.controller.resume();
		assertFalse(shadow.getListeners().isEmpty());
	}

	@Test
	public void autopilotTurnsThePageAfterNarrationEndsAndAfterTheWaitOfAPage() {
		// AutoPilot goes in as the string "1"; BookSettings.getValue falls back only to String
		// values of the book's Settings.
		EngineHost.launch(book -> ((NSDictionary) book.get("Settings")).put("AutoPilot", "1"));
		// page 0's narration lasts 2 s; the page turns 5 s after it ends
		advance(6000);
		// So the turn comes at 7000 ms: page 0 is still showing at 6000, and page 1 is showing by
		// 8000.
		assertEquals(0, AppContext.getInstance().getCurrentPage());
		advance(2000);
		assertEquals(1, AppContext.getInstance().getCurrentPage());
		// Page 2 must be reached within 25 s of page 1's turn, 33 s after launch.
		advance(25000);
		assertEquals(2, AppContext.getInstance().getCurrentPage());
	}

	@Test
	public void autopilotLeavesAPageThatForbidsIt() {
		EngineHost.launch(book -> {
			((NSDictionary) book.get("Settings")).put("AutoPilot", "1");
			NSDictionary page = (NSDictionary) ((NSArray) book.get("Pages")).objectAtIndex(1);
			((NSDictionary) page.get("PageParams")).put("AutoPilot", new NSNumber(false));
		});
		showPage(1);
		// Page 1's PageParams set AutoPilot to false, so 28 s on it must turn nothing.
		advance(28000);
		assertEquals(1, AppContext.getInstance().getCurrentPage());
	}

	@Test
	public void mailAndTextSharingOpenAChooserWithTheBooksText() {
		AllenoEngine engine = EngineHost.launch();
		showPage(3);
		tap(engine, "mail");
		// The started activity is the chooser; the mail intent itself sits in its EXTRA_INTENT.
		Intent mail = shadowOf(engine).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent sent = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("The Little Bird", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		tap(engine, "share");
		sent = shadowOf(engine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I am reading The Little Bird.", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void screenshotIsSavedAsJpegSharedAndFlashed() {
		AllenoEngine engine = EngineHost.launch();
		showPage(3);
		advance(100);
		tap(engine, "camera");
		// Counted right after the tap; 300 ms later the page must hold one more child, and exactly
		// one non-empty JPEG must sit in Pictures/Alleno.
		int children = engine.getPageView().getChildCount();
		advance(300);
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Alleno").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		Intent share = shadowOf(engine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertEquals(children + 1, engine.getPageView().getChildCount());
	}

	@Test
	public void theBooksKeyStartsTheSessionAndPagesAndAnExternalUrlReachTheAgent() {
		AllenoEngine engine = EngineHost.launch(book -> book.put("AndroidAnalyticsKey", "BOOK-KEY"));
		showPage(3);
		tap(engine, "link");
		Intent view = shadowOf(engine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/books", view.getDataString());
		// Log lines under the "Analytics" tag, joined into one string for the contains checks.
		String log = ShadowLog.getLogsForTag("Analytics").toString();
		assertTrue(log.contains("session started with key BOOK-KEY"));
		assertTrue(log.contains("screen 3"));
		assertTrue(log.contains("event Opening external URL {URL=https://example.org/books}"));
	}

	@Test
	public void changedBookSettingLastsAcrossLaunches() {
		AllenoEngine engine = EngineHost.launch();
		showPage(3);
		tap(engine, "mute");
		assertEquals("0", BookSettings.getInstance().getValue("BackgroundMusic"));
		// A full teardown and relaunch; the value must come back from the stored preferences.
		EngineHost.controller.pause().stop().destroy();
		EngineHost.launch();
		assertEquals("0", BookSettings.getInstance().getValue("BackgroundMusic"));
	}

	@Test
	public void lifecycleNotifiesPausesTrimsAndDestroyStartsFresh() {
		AllenoEngine engine = EngineHost.launch();
		CoreTest.Recorder recorder = new CoreTest.Recorder();
		EventManager.getInstance().addObserver(recorder, "heard", "TCAppliactionPaused");
		EventManager.getInstance().addObserver(recorder, "heard", "TCAppliactionResumed");
		EngineHost.controller.pause().resume();
		assertEquals("[TCAppliactionPaused, TCAppliactionResumed]", recorder.names.toString());
		// The preloader fills its cache on its own thread, so this polls up to 100 times at 50 ms,
		// 5 s at most, for bird3.png.
		for (int wait = 0; wait < 100 && BitmapPreloader.getInstance().getBitmap("bird3.png") == null; wait++) {
			SystemClock.sleep(50);
		}
		assertNotNull(BitmapPreloader.getInstance().getBitmap("bird3.png"));
		// onLowMemory must empty the preloader's cache.
		engine.onLowMemory();
		assertNull(BitmapPreloader.getInstance().getBitmap("bird3.png"));
		showPage(2);
		EngineHost.controller.pause().stop().destroy();
		// Destroy resets the current page to -1, and a fresh launch opens page 0 with a visible
		// page view.
		assertEquals(-1, AppContext.getInstance().getCurrentPage());
		EngineHost.launch();
		assertEquals(0, AppContext.getInstance().getCurrentPage());
		assertEquals(View.VISIBLE, EngineHost.controller.get().getPageView().getVisibility());
	}
}
