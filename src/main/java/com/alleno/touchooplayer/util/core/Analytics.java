package com.alleno.touchooplayer.util.core;

import android.content.Context;

import com.flurry.android.e;

import java.util.HashMap;

/**
 * The app's analytics: sessions, a screen per page and events, each handed on to the analytics
 * agent.
 */
public final class Analytics {

	private static Analytics instance = null;

	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public static void release() {
		instance = null;
	}

	private e agent;

	public final void init() {
		agent = new e();
	}

	public final void startSession(Context context, String key) {
		agent.startSession(context, key);
	}

	public final void stopSession() {
		agent.stopSession();
	}

	public final void logScreen(String name) {
		agent.logScreen(name);
	}

	public static void logEvent(String name, HashMap params) {
		getInstance().agent.logEvent(name, params);
	}
}
