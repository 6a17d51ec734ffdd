/*
 * Runs an action once after a fixed delay, posting it on a Handler bound to the thread that
 * constructed the task. It tracks a TaskState that DelayedTaskRunner sets to FINISHED after the
 * action runs.
 */
package com.alleno.touchooplayer.util;

import android.os.Handler;

public final class DelayedTask {

	private long delayMs;
	private Runnable runner;
	private Handler handler;
	TaskState state;
	final Runnable action;

	public DelayedTask(Runnable action, long delayMs) {
		this.handler = new Handler();
		this.state = TaskState.UNINITIALIZED;
		this.action = action;
		this.runner = new DelayedTaskRunner(this);
		this.delayMs = delayMs;
	}

	public final void reschedule() {
		// Cancelling first keeps at most one pending post of the runner. A finished or cancelled
		// task is simply posted again.
		if (this.state == TaskState.SCHECHULED) {
			this.cancel();
		}
		this.schedule();
	}

	public final void schedule() {
		this.handler.postDelayed(this.runner, this.delayMs);
		this.state = TaskState.SCHECHULED;
	}

	public final void cancel() {
		this.handler.removeCallbacks(this.runner);
		this.state = TaskState.CANCELLED;
	}
}
