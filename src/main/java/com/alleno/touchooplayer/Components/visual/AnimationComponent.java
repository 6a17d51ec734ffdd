package com.alleno.touchooplayer.Components.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alleno.touchooplayer.MainEngine.BitmapPreloader;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Frame animation. "Frames" lists the file names without extension, "imageType" their extension
 * (png when absent), "FrameRate" the frames per second (10 when absent) and "RepeatCount" how many
 * times the whole sequence plays (1 when absent, 0 or less loops forever).
 *
 * Showing starts it from the first frame; each frame stays up for 1000 / FrameRate ms. After the
 * last play it stays on the last frame and posts "AnimationFinishedNotifications". Hiding stops it.
 */
public class AnimationComponent extends ImageComponent {

    private final ArrayList frames;
    private final long frameDelayMs;
    private final int repeatCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            nextFrame();
        }
    };

    private int currentFrame = -1;
    private int playsDone;
    private boolean playing;

    public AnimationComponent(Context context, HashMap properties) {
        super(context, properties);

        ArrayList frameList = (ArrayList) getProperties().get("Frames");
        frames = frameList != null ? frameList : new ArrayList();

        float rate = 10f;
        NumericValue rateValue = (NumericValue) getProperties().get("FrameRate");
        if (rateValue != null && rateValue.asFloat() > 0f) {
            rate = rateValue.asFloat();
        }
        frameDelayMs = Math.max(1L, Math.round(1000f / rate));

        NumericValue repeatValue = (NumericValue) getProperties().get("RepeatCount");
        repeatCount = repeatValue != null ? repeatValue.asInteger() : 1;
    }

    @Override
    public void showComponent(HashMap parameters) {
        super.showComponent(parameters);
        stopAnimation();
        if (frames.isEmpty()) {
            return;
        }
        playsDone = 0;
        playing = true;
        displayFrame(0);
        handler.postDelayed(frameTick, frameDelayMs);
    }

    @Override
    public void hideComponent(HashMap parameters) {
        stopAnimation();
        super.hideComponent(parameters);
    }

    /**
     * Page.unload calls this; the pending frame is dropped as well.
     */
    @Override
    public void unregisterComponent() {
        stopAnimation();
        super.unregisterComponent();
    }

    private void stopAnimation() {
        handler.removeCallbacks(frameTick);
        playing = false;
    }

    private void nextFrame() {
        if (!playing) {
            return;
        }
        int next = currentFrame + 1;
        if (next >= frames.size()) {
            playsDone++;
            if (repeatCount > 0 && playsDone >= repeatCount) {
                // Done: the last frame stays on screen.
                playing = false;
                EventManager.getInstance().postNotifications(
                        (ArrayList) getProperties().get("AnimationFinishedNotifications"));
                return;
            }
            next = 0;
        }
        displayFrame(next);
        handler.postDelayed(frameTick, frameDelayMs);
    }

    private void displayFrame(int index) {
        currentFrame = index;
        String name = String.valueOf(frames.get(index));
        Bitmap bitmap = BitmapPreloader.getInstance().getBitmap(name + "." + imageType);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            showImage(name);
        }
    }

}
