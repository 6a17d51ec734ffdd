/*
 * Builds a positioned box from the page's property map: posX, posY, width and height become
 * PageLayoutParams, with only the size scaled through AppContext. The box can also get a
 * half-transparent gray tint.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.MainEngine.PageLayoutParams;
import com.alleno.touchooplayer.util.core.AppContext;

import java.util.HashMap;

public class BackgroundComponent extends BaseComponent {

    protected int width;
    protected int height;
    /**
     * Static switch shared by every instance; when true, every instance gets the gray tint even
     * without a backgroundColor property.
     */
    private static boolean showBackground = false;

    public BackgroundComponent(Context context, HashMap properties) {
        super(context, properties);

        Boolean backgroundColor=(Boolean) getProperties().get("backgroundColor");
        // Reads as (property is true) || showBackground, so a missing or false property leaves the
        // view untinted unless the switch is on.
        if (backgroundColor!=null&&backgroundColor==true || showBackground)
            this.setBackgroundColor(Color.argb(127,  50,50,50));


        int posx =          ((NumericValue) getProperties().get("posX")).asInteger();
        int posy =          ((NumericValue) getProperties().get("posY")).asInteger();
        width=          ((NumericValue) getProperties().get("width")).asInteger();
        width = (int) AppContext.getInstance().scaleWidth(width);
        height=          ((NumericValue) getProperties().get("height")).asInteger();
        height = (int) AppContext.getInstance().scaleHeight(height);
        ViewGroup.LayoutParams params;
        params = new PageLayoutParams(width, height, posx, posy);
        this.setLayoutParams(params);

    }

}
