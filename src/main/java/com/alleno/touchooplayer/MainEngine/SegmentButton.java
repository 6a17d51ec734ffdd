/*
 * A recorder media button that draws its own image: it shows the SelectedImage bitmap while
 * selected and the Image bitmap otherwise, loading each from BookStore once and caching it. Each
 * draw also resizes the button to the image through applyButtonLayout, so
 * NarrationRecorder.selectButton only has to toggle the selected state.
 */
package com.alleno.touchooplayer.MainEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;

import com.alleno.touchooplayer.util.core.BookStore;

import java.util.HashMap;

final class SegmentButton extends Button
{
    private final HashMap config;
    final NarrationRecorder owner;
    Bitmap normalBitmap=null;
    Bitmap selectedBitmap=null;

    SegmentButton(NarrationRecorder owner, Context context, HashMap hashmap)
    {
        super(context);
        this.owner = owner;
        config = hashmap;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        boolean selected = isSelected();
        Bitmap bimage=null;
        if(selected) {
            // Loaded on the first selected draw and kept, so later redraws do not fetch it again.
            if(selectedBitmap==null){
                selectedBitmap =
                        BookStore.getInstance().getBitmap((String)
                                config.get("SelectedImage"), "png");
            }
            bimage=selectedBitmap;
        }
        else{
            if(normalBitmap==null){
                normalBitmap =
                        BookStore.getInstance().getBitmap((String)
                                config.get("Image"), "png");
            }
            bimage=normalBitmap;
        }
        setBackgroundDrawable(new BitmapDrawable(bimage));
        NarrationRecorder.applyButtonLayout(this, config, bimage);
    }
}
