/*
 * Handles the app's share requests. The constructor registers this object with EventManager under
 * four notifications, each paired with the name of one of its public methods. The Facebook and
 * Twitter handlers share one plain-text chooser, and mail builds its own text chooser. The
 * screenshot path posts TCPreScreenCapture and then runs ScreenCaptureTask, which calls
 * saveAndShare to write, scan and share a JPEG.
 */
package com.alleno.touchooplayer.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public final class ShareManager {
    /**
     * Holds the latest scan connection; each save replaces it, and MediaScanClient disconnects it
     * when its scan completes.
     */
    MediaScannerConnection scanner;
    private File folder;
    /**
     * Serves as the Context for intents, scanner connections and media players, and supplies the
     * page view.
     */
    AllenoEngine engine;

    public ShareManager(AllenoEngine paramAllenoEngine) {
        this.engine = paramAllenoEngine;
        // Each second argument matches a public method below that takes a HashMap.
        EventManager.getInstance().addObserver(this, "shareMail", "TCShareMail");
        EventManager.getInstance().addObserver(this, "shareFB", "TCShareFB");
        EventManager.getInstance().addObserver(this, "shareTwit", "TCShareTwit");
        EventManager.getInstance().addObserver(this, "shareScreenshotToMail", "TCShareScreenshotMail");
    }

    /**
     * Reads MailTitle and MailText from the SharingSettingsAndroid map; if that setting is null,
     * the get calls throw.
     */
    private void shareText() {
        Analytics.logEvent("Sharing", null);

        HashMap localHashMap = (HashMap) AppContext.getInstance().getSetting("SharingSettingsAndroid");
        String subject = (String) localHashMap.get("MailTitle");
        String text = (String) localHashMap.get("MailText");
        Intent localIntent = new Intent(Intent.ACTION_SEND);
        localIntent.setType("text/plain");
        localIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        localIntent.putExtra(Intent.EXTRA_TEXT, text);
        this.engine.startActivity(Intent.createChooser(localIntent, "Sharing options"));
    }

    /**
     * Any exception while writing, scanning or opening the chooser is printed and swallowed, so no
     * chooser appears on failure.
     */
    public final void saveAndShare(Bitmap paramBitmap) {
        this.folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Alleno");
        this.folder.mkdirs();
        Calendar localCalendar = Calendar.getInstance();
        // Month (zero-based), day, year, 24-hour hour, minute and second are joined, each but the
        // year padded to two digits, so two different times never give the same name. For example, month
        // index 10 followed by day 3 reads "1003".
        String name = String.format(Locale.US, "Drawing-%02d%02d%d%02d%02d%02d", localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH), localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.HOUR_OF_DAY),
        localCalendar.get(Calendar.MINUTE), localCalendar.get(Calendar.SECOND));
        File localFile = new File(this.folder, name + ".jpg");
        try {
            FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
            paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localFileOutputStream);
            localFileOutputStream.flush();
            // The stream is closed before the file is scanned or shared, so both see the complete
            // file.
            localFileOutputStream.close();
            Intent localIntent = new Intent(Intent.ACTION_SEND);
            Uri localUri = Uri.fromFile(localFile);
            // register the saved image with the media library
            this.scanner = new MediaScanClient(this, localFile).connection;
            // Connecting is asynchronous, so the chooser below may open before the scan finishes.
            this.scanner.connect();
            localIntent.setType("image/jpeg");
            localIntent.putExtra(Intent.EXTRA_STREAM, localUri);
            this.engine.startActivity(Intent.createChooser(localIntent, "Share image using"));
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * The map argument is ignored here, as it is in shareTwit.
     */
    public final void shareFB(HashMap paramHashMap) {
        shareText();
    }

    /**
     * Uses the same subject and text as shareText, but logs a different analytics event and shows
     * its own chooser title.
     */
    public final void shareMail(HashMap paramHashMap) {
        Intent localIntent = new Intent(Intent.ACTION_SEND);
        Analytics.logEvent("Sharing mail", null);

        localIntent.setType("text/plain");
        HashMap localHashMap = (HashMap) AppContext.getInstance().getSetting("SharingSettingsAndroid");
        String subject = (String) localHashMap.get("MailTitle");
        String text = (String) localHashMap.get("MailText");
        localIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        localIntent.putExtra(Intent.EXTRA_TEXT, text);
        this.engine.startActivity(Intent.createChooser(localIntent, "Select email application."));
    }

    public final void shareScreenshotToMail(HashMap paramHashMap) {
        EventManager.getInstance().postNotification("TCPreScreenCapture", null);
        // capture after a short delay so listeners can prepare the view
        Runnable capture = new ScreenCaptureTask(this);
        Handler localHandler = new Handler();
        // A Handler built with no arguments uses the calling thread's Looper, so this method must
        // run on a thread that has one, such as the main thread.
        localHandler.postDelayed(capture, 200L);
    }

    public final void shareTwit(HashMap paramHashMap) {
        shareText();
    }
}
