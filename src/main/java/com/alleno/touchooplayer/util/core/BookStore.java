package com.alleno.touchooplayer.util.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The book's files, kept in the app's assets: the plist, images, audio and data files.
 */
public final class BookStore {

	private static BookStore instance = null;

	/**
	 * The book's plist in the assets.
	 */
	private static final String BOOK_FILE = "book.plist";

	public static BookStore getInstance() {
		if (instance == null) {
			instance = new BookStore();
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			instance.reset();
		}
		instance = null;
	}

	private Activity activity;
	private InputStream bookSource;
	/**
	 * Images loaded so far, by file name; reset() drops them.
	 */
	private final HashMap bitmaps = new HashMap();

	public final void attach(Activity activity) {
		this.activity = activity;
	}

	public final InputStream getBookSource() throws IOException {
		bookSource = activity.getAssets().open(BOOK_FILE);
		return bookSource;
	}

	/**
	 * Closes the plist opened by getBookSource.
	 */
	public final void finishLoading() {
		try {
			if (bookSource != null) {
				bookSource.close();
			}
		} catch (IOException e) {
			// nothing left to read
		}
		bookSource = null;
	}

	public final synchronized void reset() {
		bitmaps.clear();
	}

	/**
	 * The image "name.type", or null when the book has none.
	 */
	public final synchronized Bitmap getBitmap(String name, String type) {
		String fileName = name + "." + type;
		Bitmap bitmap = (Bitmap) bitmaps.get(fileName);
		if (bitmap == null) {
			try {
				InputStream in = activity.getAssets().open(fileName);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				return null;
			}
			if (bitmap != null) {
				bitmaps.put(fileName, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * An ImageView showing the image, its layout size that of the image, scaled to the screen when
	 * scaled is set.
	 */
	public final ImageView loadButton(String name, String type, boolean scaled) {
		Bitmap bitmap = getBitmap(name, type);
		if (bitmap == null) {
			return null;
		}
		ImageView button = new ImageView(activity);
		button.setImageBitmap(bitmap);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (scaled) {
			width = (int) AppContext.getInstance().scaleWidth(width);
			height = (int) AppContext.getInstance().scaleHeight(height);
		}
		button.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		return button;
	}

	public final ImageView loadButton(String name, String type) {
		return loadButton(name, type, false);
	}

	/**
	 * The audio name without its ".mp3" extension.
	 */
	public final String getAudioName(String name) {
		return (name != null && name.endsWith(".mp3")) ? name.substring(0, name.length() - 4) : name;
	}

	/**
	 * The path of a media file of the book; it lives among the assets.
	 */
	public final String getAudioPath(String name) {
		return name;
	}

	/**
	 * The recording NarrationRecorder made for this name, when the Narration setting asks for
	 * recordings and one exists; else the book's own audio.
	 */
	public final String getVocalPath(String name) {
		if ("TCRecordedNarration".equals(BookSettings.getInstance().getValue("Narration"))) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ EventKeys.getRecordingsPath() + "TC-XX_" + name + ".3gp";
			if (new File(path).exists()) {
				return path;
			}
		}
		return getAudioPath(name);
	}

	public final boolean isAsset(String path) {
		try {
			activity.getAssets().open(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A data file of the book: one entry a line, the time in ms, then the comment. Each entry is a
	 * map of Time (Float) and Comment (String).
	 */
	public final ArrayList readDataFile(String fileName) throws IOException {
		ArrayList entries = new ArrayList();
		BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(fileName), "UTF-8"));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				String[] parts = line.split("\\s+", 2);
				HashMap entry = new HashMap();
				entry.put("Time", Float.valueOf(parts[0]));
				entry.put("Comment", parts.length > 1 ? parts[1] : "");
				entries.add(entry);
			}
		} finally {
			reader.close();
		}
		return entries;
	}
}
