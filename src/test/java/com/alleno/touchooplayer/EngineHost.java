package com.alleno.touchooplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.alleno.touchooplayer.MainEngine.AllenoEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part for AllenoEngine: launches it as the launcher does, tells MediaPlayer the
 * media durations and completes the splash video.
 */
public final class EngineHost {

	public static ActivityController<AllenoEngine> controller;

	public static AllenoEngine launch() {
		ShadowMediaPlayer.setMediaInfoProvider(EngineHost::mediaInfo);
		controller = Robolectric.buildActivity(AllenoEngine.class, new Intent(Intent.ACTION_MAIN)).setup();
		completeSplash(controller.get());
		return controller.get();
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
