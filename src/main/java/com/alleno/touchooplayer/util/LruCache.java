/*
 * A synchronized least-recently-used map bounded by a total size. Put adds the entry's size and
 * then evicts from the least recently used end until the total fits within maxSize. Get refreshes
 * an entry's recency and counts hits and misses, which toString reports. Each entry counts as 1
 * unless a subclass overrides sizeOf.
 */
package com.alleno.touchooplayer.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache {

	private final LinkedHashMap map;
	private int size;
	private int maxSize;
	private int putCount;
	private int evictionCount;
	private int hitCount;
	private int missCount;

	public LruCache() {
		// With the default sizeOf of 1 this is an entry count. A subclass that measures bytes
		// makes it 80 MiB, since 83886080 = 80 × 1024 × 1024.
		this.maxSize = 83886080;
		// The true flag selects access order, so get moves an entry to the end and the iterator's
		// first entry is always the eviction candidate.
		this.map = new LinkedHashMap(0, 0.75f, true);
	}

	private void trimToSize(int n) {
		while (true) {
			synchronized (this) {
				// A negative total, or a nonzero total with no entries left, means sizeOf gave
				// different values for the same value at put time and at eviction time.
				if (this.size < 0 || this.map.isEmpty() && this.size != 0) {
					throw new IllegalStateException(this.getClass().getName() + ".sizeOf() is reporting inconsistent results!");
				}
				if (this.size <= n || this.map.isEmpty()) {
					return;
				}
				// evict the least recently used entry
				Map.Entry entry = (Map.Entry)this.map.entrySet().iterator().next();
				Object object = entry.getKey();
				Object v = entry.getValue();
				this.map.remove(object);
				this.size -= this.sizeOfEntry(object, v);
				++this.evictionCount;
			}
		}
	}

	private int sizeOfEntry(Object k, Object v) {
		int n = this.sizeOf(v);
		if (n < 0) {
			throw new IllegalStateException("Negative size: " + k + "=" + v);
		}
		return n;
	}

	protected int sizeOf(Object object) {
		return 1;
	}

	public final Object put(Object key, Object object) {
		if (key == null || object == null) {
			throw new NullPointerException("key == null || value == null");
		}
		Object object2;
		synchronized (this) {
			++this.putCount;
			// The new value is added before the replaced one is subtracted, so overwriting a key
			// changes the total only by the difference.
			this.size += this.sizeOfEntry(key, object);
			object2 = this.map.put(key, object);
			if (object2 != null) {
				this.size -= this.sizeOfEntry(key, object2);
			}
		}
		// Trimming runs outside the lock, and trimToSize takes the lock again for each eviction.
		this.trimToSize(this.maxSize);
		return object2;
	}

	public final void evictAll() {
		// A limit of -1 is below any valid total, so the loop removes every entry.
		this.trimToSize(-1);
	}

	public final Object get(Object key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		synchronized (this) {
			Object v = this.map.get(key);
			if (v != null) {
				++this.hitCount;
				return v;
			}
			++this.missCount;
			return null;
		}
	}

	@Override
	public final synchronized String toString() {
		int n = this.hitCount + this.missCount;
		// The percentage is truncated by integer division: 2 hits and 1 miss give 66.
		int n2 = n != 0 ? 100 * this.hitCount / n : 0;
		return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", new Object[]{
				Integer.valueOf(this.maxSize), Integer.valueOf(this.hitCount), Integer.valueOf(this.missCount), Integer.valueOf(n2)
		});
	}
}
