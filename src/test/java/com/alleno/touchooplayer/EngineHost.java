package com.alleno.touchooplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.MainEngine.ControlPanel;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.util.core.Analytics;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.alleno.touchooplayer.util.core.BookStore;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.dd.plist.XMLPropertyListWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Does the host's part for AllenoEngine: launches it as the launcher does, tells MediaPlayer the
 * media durations and completes the splash video.
 */
public final class EngineHost {

	public static ActivityController<AllenoEngine> controller;

	public static AllenoEngine launch() {
		return launch(null);
	}

	/**
	 * Launches on the bundled book as changed by bookChange (when not null).
	 */
	public static AllenoEngine launch(Consumer<NSDictionary> bookChange) {
		freshProcess();
		ShadowMediaPlayer.setMediaInfoProvider(EngineHost::mediaInfo);
		// The book loads at once, so the splash's end finds it loaded.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(AllenoEngine.class, new Intent(Intent.ACTION_MAIN)).setup();
		if (bookChange != null) {
			try {
				NSDictionary book = (NSDictionary) PropertyListParser.parse(new File("src/main/assets/book.plist"));
				bookChange.accept(book);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				XMLPropertyListWriter.write(book, out);
				AppContext.getInstance().loadBookData(new ByteArrayInputStream(out.toByteArray()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		completeSplash(controller.get());
		return controller.get();
	}

	/**
	 * Closes an engine this test left open and drops the singletons left behind, as a new process
	 * starts without them.
	 */
	public static void freshProcess() {
		if (controller != null && !controller.get().isDestroyed()
				&& controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
			controller.pause().stop().destroy();
		}
		EventManager.reset();
		Analytics.release();
		BookSettings.clear();
		AppContext.release();
		BookStore.release();
		ControlPanel.reset();
	}

	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		return new ShadowMediaPlayer.MediaInfo(2000, 0);
	}

	/**
	 * Completes the splash video on screen, as its end would.
	 */
	public static void completeSplash(AllenoEngine engine) {
		VideoView splash = find(engine.getWindow().getDecorView(), VideoView.class);
		shadowOf(splash).getOnCompletionListener().onCompletion(null);
		idle();
	}

	/**
	 * Posts a notification with these key and value pairs as the book would, then runs the main
	 * looper.
	 */
	public static void post(String name, Object... keyValues) {
		HashMap params = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		EventManager.getInstance().postNotification(name, params);
		idle();
	}

	/** Presses and releases Back, as the device does. */
	public static void pressBack(AllenoEngine engine) {
		engine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		engine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static void showPage(int number) {
		post("TCShowSpecificPage", "PageNumber", new NumericValue(true, Integer.toString(number)));
	}

	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
