/*
 * Registers one saved JPEG with the media scanner. The constructor builds a connection that uses
 * the owner's engine as its context, and the caller connects it. Once connected, the file's
 * absolute path is scanned as image/jpeg.
 */
package com.alleno.touchooplayer.share;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one saved file through its own connection, then disconnects it.
 */
final class MediaScanClient
        implements MediaScannerConnection.MediaScannerConnectionClient {
    private final File file;
    final ShareManager owner;
    final MediaScannerConnection connection;

    MediaScanClient(ShareManager paramShareManager, File paramFile) {
        this.owner = paramShareManager;
        this.file = paramFile;
        this.connection = new MediaScannerConnection(paramShareManager.engine, this);
    }

    @Override
    public final void onMediaScannerConnected() {
        this.connection.scanFile(this.file.getAbsolutePath(), "image/jpeg");
    }

    @Override
    public final void onScanCompleted(String paramString, Uri paramUri) {
        // Only a callback for this file's own path disconnects; callbacks for other paths leave
        // the connection open.
        if (paramString.equals(this.file.getAbsolutePath()))
            this.connection.disconnect();
    }
}
