package com.alleno.touchooplayer.Components.visual;

import android.content.Context;
import android.view.MotionEvent;

import com.alleno.touchooplayer.MainEngine.EventManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one picture of "Images" (names without extension, "imageType" extension, png when absent)
 * at a time, starting with the first. A tap, or any of "NextImageTriggers", steps to the next one,
 * wrapping round after the last, and posts "ImageChangedNotifications".
 */
public class ImageSequenceComponent extends ImageComponent {

    private final ArrayList images;
    private int currentIndex;

    public ImageSequenceComponent(Context context, HashMap properties) {
        super(context, properties);

        ArrayList list = (ArrayList) getProperties().get("Images");
        images = list != null ? list : new ArrayList();

        currentIndex = 0;
        displayImage();
    }

    /**
     * Runs during BaseComponent's constructor, so it touches no field of this class.
     */
    @Override
    public void enableNotifications(HashMap parameters) {
        super.enableNotifications(parameters);
        EventManager.getInstance().addObservers(this, "showNextImage",
                (ArrayList) properties.get("NextImageTriggers"));
    }

    @Override
    protected void onTouchBegan(MotionEvent event) {
        super.onTouchBegan(event);
        showNextImage(null);
    }

    public void showNextImage(HashMap parameters) {
        if (images.isEmpty()) {
            return;
        }
        currentIndex = (currentIndex + 1) % images.size();
        displayImage();
        EventManager.getInstance().postNotifications(
                (ArrayList) getProperties().get("ImageChangedNotifications"));
    }

    private void displayImage() {
        if (images.isEmpty()) {
            return;
        }
        showImage(String.valueOf(images.get(currentIndex)));
    }
}
