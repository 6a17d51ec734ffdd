/*
 * TextView that fits its text during layout. It lowers the paint's text size in 2-pixel steps from
 * a base size toward minTextSize, then cuts the text with "..." if it is still too tall at the
 * minimum. onSizeChanged and onTextChanged set needsResize, and onLayout measures with
 * StaticLayout and applies the result to the paint. The setTextSize overrides record the base size
 * in pixels, and each text change restores it, so every new text is fitted from the base again.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
    // Attributes
    private static final Canvas scratchCanvas;
    private boolean             needsResize;
    /**
     * 0 means no cap; after a text change it equals the base size.
     */
    private float               maxTextSize;
    /**
     * Floor for shrinking, in pixels, the same unit as the paint size it is compared with.
     */
    private float               minTextSize;
    private float               spacingMultiplier;
    private float               spacingAdd;
    private boolean             ellipsizeEnabled;
    /**
     * Base size in pixels from the last setTextSize; fitting starts here.
     */
    private float               originalTextSize;
    private ResizeListener      resizeListener;
    
    // Constructors
    public FontFitTextView(final Context context) {
        this(context, null);
    }
    public FontFitTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FontFitTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        needsResize = false;
        maxTextSize = 0;
        minTextSize = 6;
        spacingMultiplier = 1.0f;
        spacingAdd = 0.0f;

        ellipsizeEnabled = true;

        originalTextSize = getTextSize();
    }
    
    /**
     * Sets the view's own paint to textSize as a side effect, lays source out wrapped at width and
     * returns the total height.
     */
    private int measureHeight(final CharSequence source, final TextPaint paint, final int width, final float textSize) {
        paint.setTextSize(textSize);
        final StaticLayout layout = new StaticLayout(source, paint, width, Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);
        layout.draw(scratchCanvas);
        return layout.getHeight();
    }
    /**
     * Lays source out, but returns the single-line bounds width of the view's current text at
     * textSize, which is its width before any wrapping.
     */
    private int measureWidth(CharSequence source, TextPaint paint, int width, float textSize) {
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(source, paint, width, Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);
        layout.draw(scratchCanvas);
        Rect bounds = new Rect();
        paint.getTextBounds(getText().toString(), 0, getText().length(), bounds); 
        return bounds.width();
    }
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Fitting runs only when the bounds changed or a size or text change set needsResize.
        if(changed || needsResize) {        	
            // Compound padding includes any compound drawables, so the limits are the space left
            // for the text itself.
            final int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            final int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            final CharSequence text = getText();

            // Empty text, no room or a zero base size leaves the paint untouched.
            if(text != null && (text.length() != 0) && heightLimit > 0 && widthLimit > 0 && originalTextSize != 0) {
                final TextPaint paint = getPaint();
                float targetTextSize = (maxTextSize > 0) ? Math.min(originalTextSize, maxTextSize) : originalTextSize;
                int textHeight = measureHeight(text, paint, widthLimit, targetTextSize);
                int textWidth = measureWidth(text, paint, widthLimit, targetTextSize);
                // The loop continues only while the text is both taller than heightLimit and wider
                // than widthLimit. Example: base 20 and floor 7 try 18, 16, 14, 12, 10, 8 and then
                // 7.
                while (textHeight > heightLimit && textWidth > widthLimit && targetTextSize > minTextSize) {
                    // Clamping makes the last step land exactly on minTextSize, which the equality
                    // test below relies on.
                    targetTextSize = Math.max(targetTextSize - 2, minTextSize);
                    textHeight = measureHeight(text, paint, widthLimit, targetTextSize);
                    textWidth = measureWidth(text, paint, widthLimit, targetTextSize);
                }
                if (ellipsizeEnabled && targetTextSize == minTextSize && textHeight > heightLimit) {
                    final StaticLayout layout = new StaticLayout(text, paint, widthLimit, Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
                    layout.draw(scratchCanvas);
                    // The line just above the one at heightLimit is the last fully visible line,
                    // where the ellipsis goes.
                    final int lastLine = layout.getLineForVertical(heightLimit) -1;
                    final int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipsisWidth = paint.measureText("...");
                    // Drops one character at a time until that line plus "..." fits the width.
                    while(widthLimit < lineWidth + ellipsisWidth) {
                        --end;
                        lineWidth = paint.measureText(text.subSequence(start, end).toString());
                    }
                    // setText runs onTextChanged, which restores the base size and marks another
                    // resize.
                    setText(text.subSequence(0, end) + "...");
                }
                // Set on the paint rather than through setTextSize, so originalTextSize stays the
                // base size.
                paint.setTextSize(targetTextSize);
                setLineSpacing(spacingAdd, spacingMultiplier);
                needsResize = false;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real size change marks a resize.
        if (w != oldw || h != oldh) {
        	needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    	needsResize = true;
        // Restores the base size so each new text is fitted from the start, capped at that size.
        // TextView's constructor sets its text before the base size is read; that size stays.
        if (originalTextSize != 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
        // Makes onLayout run again with needsResize set.
        requestLayout();
        invalidate();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        // Keeps the spacing used for measuring equal to the spacing TextView renders with.
        super.setLineSpacing(add, mult);
        spacingMultiplier = mult;
        spacingAdd = add;
    }

    @Override
    public void setTextSize(float size) {
    	// The one-argument form takes scaled pixels; getTextSize returns pixels, so the base is
    	// stored in pixels.
    	super.setTextSize(size);
    	originalTextSize = getTextSize();
    }
    
    @Override
    public void setTextSize(int unit, float size) {
    	super.setTextSize(unit, size);
    	originalTextSize = getTextSize();
    }
    
    static {
        // One canvas shared by every instance, used only as a draw target while measuring.
        scratchCanvas = new Canvas();
    }
}
