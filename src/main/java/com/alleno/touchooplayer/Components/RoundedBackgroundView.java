/*
 * Draws a white rounded box with a shadow and a 2-pixel black outline, centered horizontally in
 * its canvas and shifted down by topOffset; setSize sets the box size for the next draw.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class RoundedBackgroundView extends View {
    protected Float width = 300f;

    protected Float height = 100f;

    protected Float horizontalPadding = 20f;
	
    public static int topOffset = 15;
	
	public static Float cornerRadius = 10f;
	
    public RoundedBackgroundView(Context context) {

        super(context);

    }
    //this defines the sizes of the rectangle;
    public final void setSize(Float theWidth, Float theHeight) {

        width = theWidth + horizontalPadding;
        height = theHeight + topOffset;
    }
    
    
	
    @Override protected final void onDraw(Canvas canvas)

    {

        super.onDraw(canvas);

        Paint backgroundPaint = new Paint();

        backgroundPaint.setColor(Color.WHITE); //Edit this color to change overlay

        backgroundPaint.setStyle(Paint.Style.FILL);

    	backgroundPaint.setTextAlign(Paint.Align.CENTER);

    	backgroundPaint.setAntiAlias(true);
    	
    	backgroundPaint.setShadowLayer(5f, 0, 4, Color.BLACK);
    	
    	RectF rectf = new RectF();
		// With a 1000-pixel canvas and width 240 the fill spans 382 to 618; with height 103 it
		// runs from 17 to 116, as topOffset counts both in height and here.
		rectf.set(
                canvas.getWidth() / 2 - width / 2 + 2,
                topOffset+2,
                canvas.getWidth() / 2 - width / 2 + width - 2, height - 2 + topOffset);
		canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, backgroundPaint);


        backgroundPaint.setColor(Color.BLACK); // Edit this color to change outline color

        backgroundPaint.setStyle(Paint.Style.STROKE);


        backgroundPaint.setStrokeWidth(2);


        // Clearing the shadow keeps it on the fill only; the outline is inset by 1, so its 2-pixel
        // stroke covers the band just outside the fill.
        backgroundPaint.setShadowLayer(0f, 0, 0, 0);

        rectf.set(
                canvas.getWidth() / 2 - width / 2 + 1,
                topOffset+1,
                canvas.getWidth() / 2 - width / 2 + width - 1, height - 1 + topOffset);

       
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, backgroundPaint);
       
    }
                                      
}
