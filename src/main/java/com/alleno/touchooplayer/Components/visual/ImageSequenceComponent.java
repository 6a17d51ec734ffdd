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
 * Shows one picture of "Images" (names without extension, "imageType" extension, png when absent)
 * at a time, starting with the first. A tap, or any of "NextImageTriggers", steps to the next one,
 * wrapping round after the last, and posts "ImageChangedNotifications".
 */
public class ImageSequenceComponent extends BaseComponent {

    private final ImageView imageView;
    private final ArrayList images;
    private final String imageType;
    private int currentIndex;

    public ImageSequenceComponent(Context context, HashMap properties) {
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

        ArrayList list = (ArrayList) getProperties().get("Images");
        images = list != null ? list : new ArrayList();
        String type = (String) getProperties().get("imageType");
        imageType = type != null ? type : "png";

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
        Bitmap bitmap = BookStore.getInstance().getBitmap(String.valueOf(images.get(currentIndex)), imageType);
        imageView.setImageBitmap(bitmap);
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final ImageView getImageView() {
        return imageView;
    }
}
