/*
 * Keeps the reader's settings in a private SharedPreferences file named "BookSettings". The file
 * is opened on the first getInstance from AppContext's context, so AppContext must be attached
 * before then. Plain keys fall back to the book's Settings, while "key.name" pairs have no
 * fallback. clear drops only the instance, so the stored values stay for the next one.
 */
package com.alleno.touchooplayer.util.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.alleno.touchooplayer.MainEngine.EventManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The reader's settings, kept in SharedPreferences so that they last across launches. A setting
 * never changed takes the book's value from its Settings.
 */
public final class BookSettings {

	private static BookSettings instance = null;

	public static BookSettings getInstance() {
		if (instance == null) {
			instance = new BookSettings();
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	private final SharedPreferences preferences;

	private BookSettings() {
		preferences = AppContext.getInstance().getContext().getSharedPreferences("BookSettings", Context.MODE_PRIVATE);
	}

	public final String getValue(String key) {
		Object bookValue = AppContext.getInstance().getSetting(key);
		// Only a String book value serves as the default; a NumericValue or Boolean in Settings
		// gives null until the reader stores a value.
		return preferences.getString(key, bookValue instanceof String ? (String) bookValue : null);
	}

	public final String getValue(String key, String name) {
		// Stored under the joined key, e.g. ("Volume", "Music") under "Volume.Music".
		return preferences.getString(key + "." + name, null);
	}

	public final void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public final void setValue(String key, String name, String value) {
		preferences.edit().putString(key + "." + name, value).commit();
	}

	/**
	 * Stores every entry, then posts TCSettingChanged.
	 */
	public final void applyChanges(HashMap changes) {
		for (Iterator iterator = changes.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			setValue((String) entry.getKey(), entry.getValue().toString());
		}
		EventManager.getInstance().postNotification("TCSettingChanged", null);
	}
}
