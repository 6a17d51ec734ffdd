/*
 * The Runnable that DelayedTask posts; it runs the task's action, then marks the task FINISHED.
 */
package com.alleno.touchooplayer.util;

final class DelayedTaskRunner implements Runnable {

	final DelayedTask task;

	DelayedTaskRunner(DelayedTask delayedTask) {
		this.task = delayedTask;
	}

	@Override
	public final void run() {
		this.task.action.run();
		this.task.state = TaskState.FINISHED;
	}
}
