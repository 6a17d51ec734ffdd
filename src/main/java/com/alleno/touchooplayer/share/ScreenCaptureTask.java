/*
 * Screenshots the engine's current page and hands the bitmap to ShareManager.saveAndShare. It then
 * plays the screenshot sound, lays a fading white view over the page and posts
 * TCPostScreenCapture. ShareManager runs it through a delayed Handler after posting
 * TCPreScreenCapture, so the capture always follows that notification.
 */
package com.alleno.touchooplayer.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.alleno.RawResources;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.Page;

final class ScreenCaptureTask
        implements Runnable {
    final ShareManager owner;

    ScreenCaptureTask(ShareManager paramShareManager) {
        this.owner = paramShareManager;
    }
    @Override
    public final void run() {
        MediaPlayer localMediaPlayer = null;
        Page localPage = this.owner.engine.getPageView();
        // The bitmap matches the page's current size at four bytes per pixel, so a 1080 by 1920
        // page needs 8,294,400 bytes, about 8.3 MB.
        Bitmap localBitmap = Bitmap.createBitmap(localPage.getWidth(), localPage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap);
        // The page is drawn before the flash view is added below, so the white overlay never
        // appears in the saved image.
        localPage.draw(localCanvas);
        // Saving and opening the share chooser finish on this thread before the sound starts.
        this.owner.saveAndShare(localBitmap);
        localMediaPlayer = MediaPlayer.create(this.owner.engine, RawResources.screenshotSound);
        localMediaPlayer.setVolume(2.0F, 2.0F);
        // The sound's player is released once it has played.
        localMediaPlayer.setOnCompletionListener(MediaPlayer::release);
        localMediaPlayer.start();
        // white flash over the page that fades out
        View localView = new View(this.owner.engine);
        // Fills the parent, centred, on an opaque white background.
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        localView.setLayoutParams(localLayoutParams);
        localView.setBackgroundColor(Color.WHITE);
        localPage.addView(localView);
        // Alpha runs from opaque to transparent over 200 ms. Fill-after holds the end value, so
        // the view stays in the page but invisible.
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        localAlphaAnimation.setDuration(200L);
        localAlphaAnimation.setFillEnabled(true);
        localAlphaAnimation.setFillAfter(true);
        localView.setAnimation(localAlphaAnimation);
        EventManager.getInstance().postNotification("TCPostScreenCapture", null);
    }
}
