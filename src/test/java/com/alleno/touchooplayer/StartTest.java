/*
 * Robolectric tests of launch: the bundled book opening with or without its control panel, Back or
 * pause during the splash, an unreadable book, an intent with no action, and the exit button.
 * launchHoldingLoads replaces the AsyncTask executor so that book loads are queued in a list and
 * run only when a test calls them, letting the test act between launch and load.
 */
package com.alleno.touchooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookStore;
import com.dd.plist.NSNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void bundledBookOpensOnItsFirstPageWithItsControlPanel() {
		AllenoEngine engine = EngineHost.launch();
		assertNotNull(engine.getPageView());
		assertEquals(0, AppContext.getInstance().getCurrentPage());
		// A SeekBar in the window stands for the control panel.
		assertNotNull(EngineHost.find(engine.getWindow().getDecorView(), SeekBar.class));
	}

	@Test
	public void withoutFirstPageToLoadTheBookOpensOnPageOneAndAHiddenPanelIsLeftOut() {
		AllenoEngine engine = EngineHost.launch(book -> {
			book.remove("FirstPageToLoad");
			// With HideControlPanel true, no SeekBar is added.
			book.put("HideControlPanel", new NSNumber(true));
		});
		assertEquals(1, AppContext.getInstance().getCurrentPage());
		assertNotNull(engine.getPageView());
		assertNull(EngineHost.find(engine.getWindow().getDecorView(), SeekBar.class));
	}

	@Test
	public void backDuringTheSplashCancelsTheLoad() {
		List<Runnable> loads = new ArrayList<>();
		AllenoEngine engine = launchHoldingLoads(loads);
		EngineHost.pressBack(engine);
		// The held load runs after Back is pressed, and no pages are set up.
		loads.get(0).run();
		assertEquals(0, AppContext.getInstance().getPageCount());
	}

	@Test
	public void pausedDuringTheSplashTheBookLoadsOnceMoreOnResume() {
		List<Runnable> loads = new ArrayList<>();
		launchHoldingLoads(loads);
		EngineHost.controller.pause();
		EngineHost.idle();
		EngineHost.controller.resume();
		// Resuming after a pause queues a second load, and only that one is run.
		assertEquals(2, loads.size());
		loads.get(1).run();
		EngineHost.completeSplash(EngineHost.controller.get());
		assertNotNull(EngineHost.controller.get().getPageView());
	}

	@Test
	public void aBookThatCannotBeReadIsNotSetUp() {
		List<Runnable> loads = new ArrayList<>();
		AllenoEngine engine = launchHoldingLoads(loads);
		// An activity with no assets behind it: the book cannot be opened.
		BookStore.getInstance().attach(new Activity());
		loads.get(0).run();
		EngineHost.completeSplash(engine);
		// The load ran against an activity with no assets, so no page view exists after the
		// splash.
		assertNull(engine.getPageView());
	}

	@Test
	public void anIntentWithoutAnActionOpensTheBookToo() {
		EngineHost.freshProcess();
		// Loads run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		EngineHost.controller = Robolectric.buildActivity(AllenoEngine.class).setup();
		EngineHost.completeSplash(EngineHost.controller.get());
		assertNotNull(EngineHost.controller.get().getPageView());
	}

	@Test
	public void exitButtonFinishes() {
		AllenoEngine engine = EngineHost.launch();
		// The first ImageButton found in the window is taken as the exit button.
		EngineHost.find(engine.getWindow().getDecorView(), ImageButton.class).performClick();
		assertTrue(engine.isFinishing());
	}

	/** Launches as the launcher does, with the book loads held in loads for the test to run. */
	private static AllenoEngine launchHoldingLoads(List<Runnable> loads) {
		EngineHost.freshProcess();
		// The executor is swapped before the activity is built, so the activity's load lands in
		// loads instead of running.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		EngineHost.controller = Robolectric.buildActivity(AllenoEngine.class, new Intent(Intent.ACTION_MAIN)).setup();
		return EngineHost.controller.get();
	}
}
