/*
 * Singleton that queues the animation image names of each page and fills a byte-bounded LRU cache
 * of bitmaps on a minimum-priority thread running PreloadRunnable, which is given this instance.
 * Other code reads bitmaps through getBitmap, and putBitmap adds them. Assets must be queued
 * before start. start replaces a terminated thread, and stop clears running and interrupts the
 * thread.
 */
package com.alleno.touchooplayer.MainEngine;

import android.graphics.Bitmap;

import com.alleno.touchooplayer.util.LruCache;
import com.alleno.touchooplayer.util.core.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class BitmapPreloader {
	
	private static BitmapPreloader instance = null;
	
	private Thread preloadThread;
	private boolean running = false; 
	int pageCount , currentPage = -1;
	/**
	 * The index is the page number, and each element is a list of that page's asset names; 20 is
	 * only the initial capacity.
	 */
	ArrayList pagesToPreload = new ArrayList(20) ;
	
	/**
	 * BitmapSizer measures entries in bytes, so the cache limit bounds memory.
	 */
	private LruCache  bitmapCache =  new BitmapSizer(this) ;
	
	private Runnable preloadTask = new PreloadRunnable(this);
	
	private BitmapPreloader() {
		createThread();
	}
	
	public static BitmapPreloader getInstance() {
		if (instance == null) {
			instance = new BitmapPreloader();
		}
		
		return instance;
	}
	
	private void createThread() {
		preloadThread = new Thread(preloadTask);
		preloadThread.setName("Preloader");
		preloadThread.setPriority(Thread.MIN_PRIORITY);
	}
		
    public final Bitmap getBitmap(String key) {
    	return  (Bitmap) bitmapCache.get(key);
    }
	/**
	 * Pads with empty lists up to pageNumber, then appends the asset to that page's list. For
	 * example, an empty queue and page 2 gives two empty lists plus a new list at index 2. Queuing
	 * stops once running is true.
	 */
	public final void addAnimations(int pageNumber, HashSet setOfAnimations) {
		if (setOfAnimations == null) return;
		ArrayList pageResources;
		for (Iterator animationImage = setOfAnimations.iterator(); animationImage.hasNext();) {
			String asset = (String) animationImage.next();
			if (running) break ;
			pageResources = null	;
			while (pagesToPreload.size() < pageNumber) {
				pagesToPreload.add(new ArrayList());
			}
			if (pagesToPreload.size() > pageNumber)
				pageResources = (ArrayList)pagesToPreload.get(pageNumber);
			if (pageResources==null) {
				pageResources = new ArrayList();
			}
			pageResources.add(asset);
			if (pagesToPreload.size() > pageNumber)
				pagesToPreload.set(pageNumber, pageResources);
			else pagesToPreload.add(pageResources);
		}
	}
	public final void putBitmap(String assetName , Bitmap bitmap) {
		bitmapCache.put(assetName, bitmap);
	}
	
	public final void start() {
		// A Java thread can be started only once, so a terminated one is replaced before starting.
		if (preloadThread.getState() == Thread.State.TERMINATED) {
			createThread();
		}
		if (!running && (!preloadThread.isAlive() && preloadThread.getState() == Thread.State.RUNNABLE) || (preloadThread.getState() == Thread.State.NEW)) {
			running = true;
			pageCount = AppContext.getInstance().getPageCount();
			preloadThread.start();
		}
	}
	
	public final void stop() {
		running = false;
		preloadThread.interrupt();
	}
	
	public final void clearCache() {
		bitmapCache.evictAll();
	}
	/**
	 * Evicts everything, exactly like clearCache.
	 */
	public final void trimCache() {
		bitmapCache.evictAll();
	}
}
