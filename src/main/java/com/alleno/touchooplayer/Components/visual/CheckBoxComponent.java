package com.alleno.touchooplayer.Components.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alleno.touchooplayer.Components.BaseComponent;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.MainEngine.PageLayoutParams;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two-state picture. "CheckedImage" and "UncheckedImage" name the pictures (without extension,
 * "imageType" extension, png when absent) and "Checked" the starting state (false when absent).
 * Each tap toggles it and posts "CheckedNotifications" or "UncheckedNotifications" for the new
 * state.
 */
public class CheckBoxComponent extends BaseComponent {

    private final ImageView imageView;
    private final Bitmap checkedBitmap;
    private final Bitmap uncheckedBitmap;
    private boolean checked;

    public CheckBoxComponent(Context context, HashMap properties) {
        super(context, properties);

        int posx =   ((NumericValue) getProperties().get("posX")).asInteger();
        int posy =   ((NumericValue) getProperties().get("posY")).asInteger();
        int width =  ((NumericValue) getProperties().get("width")).asInteger();
        width = (int) AppContext.getInstance().scaleWidth(width);
        int height = ((NumericValue) getProperties().get("height")).asInteger();
        height = (int) AppContext.getInstance().scaleHeight(height);
        this.setLayoutParams(new PageLayoutParams(width, height, posx, posy));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(imageView);

        String type = (String) getProperties().get("imageType");
        if (type == null) {
            type = "png";
        }
        checkedBitmap = loadBitmap((String) getProperties().get("CheckedImage"), type);
        uncheckedBitmap = loadBitmap((String) getProperties().get("UncheckedImage"), type);

        Boolean initial = (Boolean) getProperties().get("Checked");
        checked = initial != null && initial;
        imageView.setImageBitmap(checked ? checkedBitmap : uncheckedBitmap);
    }

    private static Bitmap loadBitmap(String name, String type) {
        return name == null ? null : BookStore.getInstance().getBitmap(name, type);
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
        imageView.setImageBitmap(checked ? checkedBitmap : uncheckedBitmap);
        EventManager.getInstance().postNotifications((ArrayList) getProperties().get(
                checked ? "CheckedNotifications" : "UncheckedNotifications"));
    }

    public final boolean isChecked() {
        return checked;
    }

    public final ImageView getImageView() {
        return imageView;
    }
}
