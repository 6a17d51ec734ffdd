/*
 * Stand-in part of the analytics agent (see e): runs a report again, and writes the agent's
 * report to the log. Sends nothing.
 */
package com.flurry.android;

final class ae implements Runnable {

	private final s report;

	ae(s report) {
		this.report = report;
	}

	@Override
	public final void run() {
		report.run();
	}

	final void b() {
		report.b.flush();
	}
}
