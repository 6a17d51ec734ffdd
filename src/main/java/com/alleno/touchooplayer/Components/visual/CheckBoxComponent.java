package com.alleno.touchooplayer.Components.visual;

import android.content.Context;
import android.view.MotionEvent;

import com.alleno.touchooplayer.MainEngine.EventManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two-state picture. "CheckedImage" and "UncheckedImage" name the pictures (without extension,
 * "imageType" extension, png when absent) and "Checked" the starting state (false when absent).
 * Each tap toggles it and posts "CheckedNotifications" or "UncheckedNotifications" for the new
 * state.
 */
public class CheckBoxComponent extends ImageComponent {

    private boolean checked;

    public CheckBoxComponent(Context context, HashMap properties) {
        super(context, properties);

        Boolean initial = (Boolean) getProperties().get("Checked");
        checked = initial != null && initial;
        showState();
    }

    private void showState() {
        showImage((String) getProperties().get(checked ? "CheckedImage" : "UncheckedImage"));
    }

    /**
     * BaseComponent consumes DOWN and UP itself, so the toggle hangs on the touch-down hook rather
     * than a click listener.
     */
    @Override
    protected void onTouchBegan(MotionEvent event) {
        super.onTouchBegan(event);
        toggle();
    }

    private void toggle() {
        checked = !checked;
        showState();
        EventManager.getInstance().postNotifications((ArrayList) getProperties().get(
                checked ? "CheckedNotifications" : "UncheckedNotifications"));
    }
}
