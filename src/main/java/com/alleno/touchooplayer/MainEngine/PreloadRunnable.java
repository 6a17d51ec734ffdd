package com.alleno.touchooplayer.MainEngine;

import android.graphics.Bitmap;

import com.alleno.touchooplayer.util.core.BookStore;

import java.util.ArrayList;

/**
 * Body of the preloader thread: loads every listed file of every page, in page order, into the
 * owner's cache. Files already cached are skipped. It stops early when its thread is interrupted.
 */
public final class PreloadRunnable implements Runnable {

    private final BitmapPreloader owner;

    public PreloadRunnable(BitmapPreloader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final ArrayList pages = owner.pagesToPreload;
        for (int page = 0; page < pages.size(); page++) {
            final ArrayList files = (ArrayList) pages.get(page);
            if (files == null) {
                continue;
            }
            for (int i = 0; i < files.size(); i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                final String name = (String) files.get(i);
                if (name == null || owner.getBitmap(name) != null) {
                    continue;
                }
                // "bird1.png" is loaded as name "bird1", type "png".
                final int dot = name.lastIndexOf('.');
                final String base = dot < 0 ? name : name.substring(0, dot);
                final String ext = dot < 0 ? "png" : name.substring(dot + 1);
                final Bitmap bitmap = BookStore.getInstance().getBitmap(base, ext);
                if (bitmap != null) {
                    owner.putBitmap(name, bitmap);
                }
            }
        }
    }
}
