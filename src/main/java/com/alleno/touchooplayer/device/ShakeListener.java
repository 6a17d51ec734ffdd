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
	public final void onAccuracyChanged(Sensor sensor, int n) {
	}

	@Override
	public final void onSensorChanged(SensorEvent sensorEvent) {
		float f = sensorEvent.values[0];
		float f2 = sensorEvent.values[1];
		float f3 = sensorEvent.values[2];
		this.detector.previousAcceleration = this.detector.currentAcceleration;
		// The vector length stays near gravity at rest, whatever the device orientation.
		this.detector.currentAcceleration = (float)Math.sqrt(f * f + f2 * f2 + f3 * f3);
		float f4 = this.detector.currentAcceleration - this.detector.previousAcceleration;
		ShakeDetector shakeDetector = this.detector;
		// low-pass filtered change of the acceleration magnitude
		shakeDetector.smoothedDelta = f4 + shakeDetector.smoothedDelta * 0.9f;
		// With factor 0.9 a single jump of 3 decays to 2.7, 2.43 and 2.187, staying above the 2.0
		// threshold for four readings.
		long l = System.currentTimeMillis();
		// a shake needs two strong movements within one second, then waits a second before the next one
		if (Math.abs(this.detector.smoothedDelta) > 2.0f && this.detector.lastShakeTime + 1000L < l) {
			// A strong reading more than 1000 ms after the window began opens a new window instead
			// of posting.
			if (this.detector.windowStart + 1000L < l) {
				this.detector.windowStart = l;
			} else {
				EventManager.getInstance().postNotification("TCShake", null);
				this.detector.lastShakeTime = l;
			}
		}
	}
}
