package com.alleno.touchooplayer.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.alleno.touchooplayer.MainEngine.EventManager;

/**
 * Turns accelerometer readings into TCShake notifications, using the state kept in ShakeDetector.
 */
final class ShakeListener implements SensorEventListener {

	final ShakeDetector detector;

	ShakeListener(ShakeDetector shakeDetector) {
		this.detector = shakeDetector;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent sensorEvent) {
		float x = sensorEvent.values[0];
		float y = sensorEvent.values[1];
		float z = sensorEvent.values[2];
		this.detector.previousAcceleration = this.detector.currentAcceleration;
		// The vector length stays near gravity at rest, whatever the device orientation.
		this.detector.currentAcceleration = (float)Math.sqrt(x * x + y * y + z * z);
		float delta = this.detector.currentAcceleration - this.detector.previousAcceleration;
		// low-pass filtered change of the acceleration magnitude
		this.detector.smoothedDelta = delta + this.detector.smoothedDelta * 0.9f;
		// With factor 0.9 a single jump of 3 decays to 2.7, 2.43 and 2.187, staying above the 2.0
		// threshold for four readings.
		long now = System.currentTimeMillis();
		// a shake needs two strong movements within one second, then waits a second before the next one
		if (Math.abs(this.detector.smoothedDelta) > 2.0f && this.detector.lastShakeTime + this.detector.shakeCooldown < now) {
			// A strong reading more than shakeWindow ms after the window began opens a new window instead
			// of posting.
			if (this.detector.windowStart + this.detector.shakeWindow < now) {
				this.detector.windowStart = now;
			} else {
				EventManager.getInstance().postNotification("TCShake", null);
				this.detector.lastShakeTime = now;
			}
		}
	}
}
