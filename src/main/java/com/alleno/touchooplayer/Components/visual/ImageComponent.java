package com.alleno.touchooplayer.Components.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alleno.touchooplayer.Components.BaseComponent;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.MainEngine.PageLayoutParams;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookStore;

import java.util.HashMap;

/**
 * A still picture from the book: "Image" names the file without extension and "imageType" gives
 * the extension (png when absent). The bitmap fills the component's frame.
 */
public class ImageComponent extends BaseComponent {

    private final ImageView imageView;

    public ImageComponent(Context context, HashMap properties) {
        super(context, properties);

        // Same placement as BackgroundComponent: position unscaled, size scaled.
        int posx =   ((NumericValue) getProperties().get("posX")).asInteger();
        int posy =   ((NumericValue) getProperties().get("posY")).asInteger();
        int width =  ((NumericValue) getProperties().get("width")).asInteger();
        width = (int) AppContext.getInstance().scaleWidth(width);
        int height = ((NumericValue) getProperties().get("height")).asInteger();
        height = (int) AppContext.getInstance().scaleHeight(height);
        this.setLayoutParams(new PageLayoutParams(width, height, posx, posy));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        this.addView(imageView);

        String name = (String) getProperties().get("Image");
        if (name != null) {
            String type = (String) getProperties().get("imageType");
            if (type == null) {
                type = "png";
            }
            Bitmap bitmap = BookStore.getInstance().getBitmap(name, type);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The child view that shows the picture.
     */
    public final ImageView getImageView() {
        return imageView;
    }
}
