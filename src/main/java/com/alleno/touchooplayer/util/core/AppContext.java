package com.alleno.touchooplayer.util.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The book being played: its plist data, the current page, and the scaling from the book's page
 * size to the screen. The page keeps its aspect ratio and is centred horizontally.
 */
public final class AppContext {

	private static AppContext instance = null;

	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/**
	 * Drops the instance, so the next launch starts with no book.
	 */
	public static void release() {
		instance = null;
	}

	/**
	 * True while the activity is paused.
	 */
	public boolean paused = false;

	private Activity activity;
	private HashMap book = new HashMap();
	private ArrayList pages = new ArrayList();
	private int currentPage = -1;
	private int screenWidth;
	private int screenHeight;
	private float scale = 1f;

	public final void attach(Activity activity) {
		this.activity = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		updateScale();
	}

	public final Context getContext() {
		return activity;
	}

	/**
	 * Reads the book's plist into HashMap, ArrayList, String, NumericValue and Boolean values.
	 */
	public final void loadBookData(InputStream source) throws Exception {
		book = (HashMap) convert(PropertyListParser.parse(source));
		pages = (ArrayList) book.get("Pages");
		if (pages == null) {
			pages = new ArrayList();
		}
		updateScale();
	}

	private static Object convert(NSObject object) {
		if (object instanceof NSDictionary) {
			HashMap map = new HashMap();
			for (Iterator iterator = ((NSDictionary) object).entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				map.put(entry.getKey(), convert((NSObject) entry.getValue()));
			}
			return map;
		}
		if (object instanceof NSArray) {
			ArrayList list = new ArrayList();
			NSObject[] items = ((NSArray) object).getArray();
			for (int i = 0; i < items.length; i++) {
				list.add(convert(items[i]));
			}
			return list;
		}
		if (object instanceof NSNumber) {
			NSNumber number = (NSNumber) object;
			if (number.isBoolean()) {
				return Boolean.valueOf(number.boolValue());
			}
			if (number.isInteger()) {
				return new NumericValue(true, Long.toString(number.longValue()));
			}
			return new NumericValue(false, Double.toString(number.doubleValue()));
		}
		if (object instanceof NSString) {
			return ((NSString) object).getContent();
		}
		return object == null ? null : object.toString();
	}

	/**
	 * The page is scaled by the smaller of the two screen/page ratios.
	 */
	private void updateScale() {
		if (screenWidth > 0 && screenHeight > 0) {
			scale = Math.min(screenWidth / (float) getBookWidth(), screenHeight / (float) getBookHeight());
		}
	}

	private int getBookWidth() {
		NumericValue value = (NumericValue) book.get("PageWidth");
		return value == null ? 1024 : value.asInteger();
	}

	private int getBookHeight() {
		NumericValue value = (NumericValue) book.get("PageHeight");
		return value == null ? 768 : value.asInteger();
	}

	public final int getPageCount() {
		return pages.size();
	}

	public final HashMap getPage(int pageNumber) {
		return (HashMap) pages.get(pageNumber);
	}

	public final Object getValue(String key) {
		return book.get(key);
	}

	public final HashMap getSettingsMap() {
		return (HashMap) book.get("Settings");
	}

	public final Object getSetting(String key) {
		HashMap settings = getSettingsMap();
		return settings == null ? null : settings.get(key);
	}

	public final HashMap getStyle(String name) {
		HashMap styles = (HashMap) book.get("Styles");
		return (styles == null || name == null) ? null : (HashMap) styles.get(name);
	}

	public final ArrayList getEffectConfigs() {
		return (ArrayList) book.get("Effects");
	}

	public final HashMap getRecorderConfig() {
		return (HashMap) book.get("NarrationRecorder");
	}

	public final String getNarrationChannelName() {
		return (String) book.get("NarrationChannel");
	}

	/**
	 * Volume of the other channels while narration plays; 1 when the book gives none.
	 */
	public final float getNarrationVolumeLimit() {
		NumericValue value = (NumericValue) book.get("NarrationVolumeLimit");
		return value == null ? 1f : value.asFloat();
	}

	public final Direction getDirection() {
		return "RTL".equals(book.get("Direction")) ? Direction.RTL : Direction.LTR;
	}

	public final boolean isRightToLeft() {
		return getDirection() == Direction.RTL;
	}

	public static boolean isControlPanelHidden() {
		return Boolean.TRUE.equals(getInstance().book.get("HideControlPanel"));
	}

	/**
	 * Shown unless the book sets ShowExitButton to false.
	 */
	public final boolean hasExitButton() {
		return !Boolean.FALSE.equals(book.get("ShowExitButton"));
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	public final void setCurrentPage(int pageNumber) {
		currentPage = pageNumber;
	}

	public final void onPageShown() {
	}

	public final int getScreenWidth() {
		return screenWidth;
	}

	public final int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * The page's width on the screen, in pixels.
	 */
	public final int getPageWidth() {
		return Math.round(getBookWidth() * scale);
	}

	public final int getPageHeight() {
		return Math.round(getBookHeight() * scale);
	}

	/**
	 * The margin left of the centred page.
	 */
	public final int getLeftMargin() {
		return (screenWidth - getPageWidth()) / 2;
	}

	public final int getOffsetX() {
		return getLeftMargin();
	}

	public final int scaleX(float x) {
		return (int) (x * scale);
	}

	public final int scaleY(float y) {
		return (int) (y * scale);
	}

	public final float scaleWidth(float width) {
		return width * scale;
	}

	public final float scaleHeight(float height) {
		return height * scale;
	}

	public final float scaleTextSize(float size) {
		return size * scale;
	}

	/**
	 * "r,g,b,a" with r, g and b from 0 to 255 and a from 0 to 1.
	 */
	public static int parseColor(String rgba) {
		String[] parts = rgba.split(",");
		float alpha = parts.length > 3 ? Float.parseFloat(parts[3].trim()) : 1f;
		return Color.argb(Math.round(alpha * 255), Integer.parseInt(parts[0].trim()),
				Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
	}

	/**
	 * "x,y,w,h" as a Rect from (x,y) to (x+w,y+h).
	 */
	public static Rect parseRect(String frame) {
		String[] parts = frame.split(",");
		int x = (int) Float.parseFloat(parts[0].trim());
		int y = (int) Float.parseFloat(parts[1].trim());
		return new Rect(x, y, x + (int) Float.parseFloat(parts[2].trim()), y + (int) Float.parseFloat(parts[3].trim()));
	}

	/**
	 * A text that is absent shows as empty.
	 */
	public static String resolveText(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Turns the book's "\n" escapes into line breaks.
	 */
	public static String formatText(String text) {
		return text == null ? "" : text.replace("\\n", "\n");
	}

	public static void prepareTextDisplay() {
	}

	public static CharSequence toDisplayText(String text) {
		return text;
	}

	public final void updateLocale() {
	}
}
