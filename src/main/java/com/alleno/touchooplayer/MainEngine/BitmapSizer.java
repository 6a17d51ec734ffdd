/*
 * Counts each cached bitmap as row bytes times height, so the LRU limit is in bytes, not entries.
 */
package com.alleno.touchooplayer.MainEngine;

import android.graphics.Bitmap;

import com.alleno.touchooplayer.util.LruCache;

final class BitmapSizer extends LruCache {
	final BitmapPreloader owner;

	BitmapSizer(BitmapPreloader preloader) {
		this.owner = preloader;
	}

	@Override
	protected final int sizeOf(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
