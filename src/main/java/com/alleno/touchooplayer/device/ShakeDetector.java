/*
 * Watches the accelerometer while the TCShakeEnabled setting is true, and through its
 * ShakeListener posts TCShake notifications. updateState runs at construction, on each page load
 * and on resume, and registers or unregisters the listener to match the setting. The registered
 * flag prevents registering twice. Pause unregisters the listener until the next update. The
 * package-private fields hold the filter state and timings that the listener reads and writes on
 * every sensor event.
 */
package com.alleno.touchooplayer.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.util.core.AppContext;

import java.util.HashMap;

public final class ShakeDetector {

	long windowStart;
	long lastShakeTime;
	float smoothedDelta;
	float previousAcceleration;
	float currentAcceleration;
	final long shakeWindow;
	final long shakeCooldown;
	private boolean registered;
	private SensorEventListener listener;
	private SensorManager sensorManager;

	public ShakeDetector() {
		this.registered = false;
		// Both durations are in milliseconds, matching the System.currentTimeMillis values they
		// are compared against.
		this.shakeWindow = 1000L;
		this.shakeCooldown = 1000L;
		this.windowStart = 0L;
		this.lastShakeTime = 0L;
		EventManager.getInstance().addObserver(this, "resume", "TCAppliactionResumed");
		EventManager.getInstance().addObserver(this, "pause", "TCAppliactionPaused");
		EventManager.getInstance().addObserver(this, "updateState", "TCPageLoaded");
		this.sensorManager = (SensorManager)AppContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
		this.smoothedDelta = 0.0f;
		// Starting both magnitudes at standard gravity, about 9.81 m/s², makes the first reading
		// of a device at rest give a near-zero change instead of a jump from zero.
		this.currentAcceleration = SensorManager.STANDARD_GRAVITY;
		this.previousAcceleration = SensorManager.STANDARD_GRAVITY;
		this.listener = new ShakeListener(this);
		this.updateState(null);
	}

	public final void pause(HashMap params) {
		if (this.registered) {
			this.sensorManager.unregisterListener(this.listener);
			this.registered = false;
		}
	}

	public final void resume(HashMap params) {
		this.updateState(params);
	}

	public final void updateState(HashMap params) {
		HashMap hashMap = AppContext.getInstance().getSettingsMap();
		// A null settings map leaves the registration unchanged, while a missing or false flag
		// unregisters the listener.
		if (hashMap != null) {
			Object object = hashMap.get("TCShakeEnabled");
			if (object != null && ((Boolean)object).booleanValue()) {
				if (!this.registered) {
					this.sensorManager.registerListener(this.listener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
					this.registered = true;
				}
			} else if (this.registered) {
				this.sensorManager.unregisterListener(this.listener);
				this.registered = false;
			}
		}
	}
}
