package com.alleno.touchooplayer.Components.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alleno.touchooplayer.Components.BackgroundComponent;
import com.alleno.touchooplayer.util.core.BookStore;

import java.util.HashMap;

/**
 * A still picture from the book: "Image" names the file without extension and "imageType" gives
 * the extension (png when absent). The bitmap fills the component's frame, placed as
 * BackgroundComponent places it.
 */
public class ImageComponent extends BackgroundComponent {

    protected final ImageView imageView;
    protected final String imageType;

    public ImageComponent(Context context, HashMap properties) {
        super(context, properties);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Sized to the frame, so the picture keeps its size when a drag gives the component
        // WRAP_CONTENT.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        this.addView(imageView);

        String type = (String) getProperties().get("imageType");
        imageType = type != null ? type : "png";
        showImage((String) getProperties().get("Image"));
    }

    /**
     * Shows the book's picture of that name; a missing name or picture leaves the view as it is.
     */
    protected final void showImage(String name) {
        Bitmap bitmap = name == null ? null : BookStore.getInstance().getBitmap(name, imageType);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
