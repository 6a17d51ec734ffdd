/*
 * Stand-in for the analytics agent, whose service can't be reached from here. It keeps sessions,
 * screens and events as the app hands them on, writes them to the Android log under the tag
 * "Analytics" and sends nothing anywhere. The agent's own u (session start) and s (report) run in it.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public final class e {

	static final String TAG = "Analytics";

	/**
	 * Milliseconds between two reports of a running session.
	 */
	static long i = 10000L;

	/**
	 * Whether each report also writes its entries to the log.
	 */
	static boolean n_2 = true;

	final Handler p = new Handler(Looper.getMainLooper());

	/**
	 * Set once the agent has been set up by its first session.
	 */
	boolean s = false;

	/**
	 * The session's repeating report, made when the agent is set up.
	 */
	ae W;

	private String key;
	private Context context;
	private final ArrayList recorded = new ArrayList();
	private final ArrayList report = new ArrayList();

	public final void startSession(Context context, String key) {
		this.key = key;
		p.post(new u(this, context, true));
	}

	public final void stopSession() {
		p.removeCallbacksAndMessages(null);
		if (s) {
			p.post(new s(this, true, context));
		}
	}

	public final synchronized void logScreen(String name) {
		record("screen " + name);
	}

	public final synchronized void logEvent(String name, Map params) {
		record("event " + name + (params == null ? "" : " " + params));
	}

	private void record(String entry) {
		recorded.add(entry);
		Log.i(TAG, entry);
	}

	/**
	 * Sets the agent up for its first session.
	 */
	static void access$200(e agent) {
		agent.s = true;
		agent.W = new ae(new s(agent, false, null));
	}

	/**
	 * Starts a session; with report set, the repeating report starts too.
	 */
	static void access$000(e agent, Context context, boolean report) {
		agent.context = context;
		Log.i(TAG, "session started with key " + agent.key);
		if (report) {
			agent.p.postDelayed(agent.W, i);
		}
	}

	/**
	 * Moves what was recorded since the last report into the report.
	 */
	static void access$600(e agent) {
		synchronized (agent) {
			agent.report.addAll(agent.recorded);
			agent.recorded.clear();
		}
	}

	/**
	 * Closes the report.
	 */
	final synchronized void g() {
		Log.i(TAG, "report of " + report.size() + " entries, kept here");
	}

	/**
	 * Writes the report's entries to the log and empties it.
	 */
	final synchronized void flush() {
		for (int n = 0; n < report.size(); n++) {
			Log.i(TAG, "reported " + report.get(n));
		}
		report.clear();
	}
}
