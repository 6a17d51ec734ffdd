/*
 * Freehand drawing surface on top of BackgroundComponent. A down seeds a four-point history. Each
 * move shifts that history and draws a smoothed cubic Bézier from the third-newest to the
 * second-newest point into an offscreen ARGB bitmap, which onDraw copies to the screen within the
 * clip. changePenType, registered for ChangePenTypeTriggers, switches between a solid colour, hue
 * cycling and an eraser, and sets the stroke width. Both touch hooks are overridden without
 * calling the base ones, so a down posts no TouchBeganNotification and the view never moves.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.MotionEvent;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.util.core.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

public final class PenComponent extends BackgroundComponent {
	private Paint penPaint;
	/**
	 * Drawing the transparent colour with SRC_OUT leaves zero alpha under the stroke, so this
	 * paint erases from the buffer.
	 */
	private Paint clearPaint;
	private Paint activePaint;
	private boolean clearMode = false;
	private boolean colorfulMode = false;
	/**
	 * Hue in degrees for colorful mode, kept between 0 and 360.
	 */
	private float hue = 0;
	
	private int penColor;
	private float penSize = 16;
	
	/**
	 * The pen paint's default transfer mode, saved for switching back to normal drawing.
	 */
	private Xfermode normalXfermode;
	
	/**
	 * Sized from the inherited width and height at construction; strokes accumulate here between
	 * frames.
	 */
	private Bitmap drawBuffer;
	private Canvas bufferCanvas;
	
	private Rect clipRect = new Rect();
	
	/**
	 * History from oldest to newest is pointTwoBack, pointBack, pointPrev, pointLast; -1
	 * coordinates mark slots not yet filled.
	 */
	private PointF pointBack;
	private PointF pointTwoBack;
	private PointF pointPrev;
	private PointF pointLast;
	
	public PenComponent(Context context, HashMap properties) {
	    super(context, properties);
	    
	    if(properties.get("DefaultColor") != null) {
	    	penColor = AppContext.parseColor((String)properties.get("DefaultColor"));
	    } else {
	        // Opaque black: 0xFF << 24 is 0xFF000000.
	        penColor = 0xFF << 24;
	    }
	    
	    if(properties.get("DefaultPenSize") != null) {
	        penSize = ((NumericValue)properties.get("DefaultPenSize")).asFloat().floatValue();
	    } else {
	        penSize = 15;
	        
	    }
	    
	    penPaint = new Paint();
	    penPaint.setStrokeWidth(penSize);
	    penPaint.setDither(true);
	    penPaint.setAntiAlias(true);
	    penPaint.setColor(penColor);
	    penPaint.setStyle(Paint.Style.STROKE);
	    penPaint.setStrokeCap(Paint.Cap.ROUND);
	    normalXfermode = penPaint.getXfermode();

	    // Starts as a copy of penPaint, so it shares the stroke style, width, cap and
	    // antialiasing.
	    clearPaint = new Paint(penPaint);
	    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
	    clearPaint.setColor(Color.TRANSPARENT);
	    
	    activePaint = penPaint;
	    
	    drawBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    bufferCanvas = new Canvas();
	    bufferCanvas.setBitmap(drawBuffer);
		        
	}
	
	@Override
	protected final void onTouchBegan(MotionEvent event) {
		// Resetting the history keeps a new stroke from joining the previous one.
		pointTwoBack = new PointF(-1, -1);
		pointBack = new PointF(-1, -1);
		pointPrev = new PointF(-1, -1);
		pointLast = new PointF(event.getX(), event.getY());
	}

	@Override
	protected final void onDragMove(MotionEvent event) {
		final float newx = event.getX();
		final float newy = event.getY();
		
		// Skips moves that stay on the same point.
		if(!(pointLast.x == newx && pointLast.y == newy)) {
			// Shifts the history by one slot.
			pointTwoBack = pointBack;
			pointBack = pointPrev;
			pointPrev = pointLast;
			pointLast = new PointF(newx, newy);
			
			// A segment needs pointBack filled, so drawing lags one point behind. Example: a down
			// at P0 and a first move to P1 draw nothing, and a second move to P2 draws P0 to P1.
			if (!(pointBack.x < 0)) {
				if(!clearMode && colorfulMode) {
					hue += 1.8f;
					// 1.8 degrees per segment gives about 200 segments per colour cycle.
					if (hue > 360) hue = 0;
					float[] hsv = {hue, 0.7f, 1f};
					activePaint.setColor(Color.HSVToColor(hsv));
				}
				
				// With no point before pointBack the first length is 0, so k1 is 0. Consecutive
				// history points always differ, so l2 is never 0 and neither ratio divides by
				// zero.
				double x0 = pointTwoBack.x > -1 ? pointTwoBack.x : pointBack.x;
				double y0 = pointTwoBack.y > -1 ? pointTwoBack.y : pointBack.y;
				double x1 = pointBack.x;
				double y1 = pointBack.y;
				double x2 = pointPrev.x;
				double y2 = pointPrev.y;
				double x3 = pointLast.x;
				double y3 = pointLast.y;
				
				double xa = (x0 + x1) / 2;
				double ya = (y0 + y1) / 2;
				double xb = (x1 + x2) / 2;
				double yb = (y1 + y2) / 2;
				double xc = (x2 + x3) / 2;
				double yc = (y2 + y3) / 2;
				
				double l1 = Math.sqrt(( (x1-x0) * (x1-x0) ) + ( (y1-y0) * (y1-y0) )); // linelength first-next-spline
				double l2 = Math.sqrt(( (x2-x1) * (x2-x1) ) + ( (y2-y1) * (y2-y1) )); // linelength next-prev-spline
				double l3 = Math.sqrt(( (x3-x2) * (x3-x2) ) + ( (y3-y2) * (y3-y2) )); // linelength prev-last-spline

				// These ratios split each midpoint line by the lengths of the neighbouring
				// segments.
				double k1 = l1 / (l1+l2);
				double k2 = l2 / (l2+l3);

				double xm1 = xa + (xb - xa) * k1;
				double ym1 = ya + (yb - ya) * k1;
				double xm2 = xb + (xc - xb) * k2;
				double ym2 = yb + (yc - yb) * k2;
				
				int spline = 1;
				// Smoothing factor; at 0 the control points would equal the anchors and the
				// segments would be straight.
				double k = spline * 0.8d;
				 
				// Example on a straight line at x 0, 10, 20, 30: midpoints 5, 15, 25, all lengths
				// 10, xm1 10 and xm2 20, so c1X is 14, c2X is 16 and the curve stays straight.
				int c1X = (int)(xm1 + (xb - xm1) * k + x1 - xm1);
				int c1Y = (int)(ym1 + (yb - ym1) * k + y1 - ym1);
				int c2X = (int)(xm2 + (xb - xm2) * k + x2 - xm2);
				int c2Y = (int)(ym2 + (yb - ym2) * k + y2 - ym2);
				
				// Calculate bezier path points
				Path bezier = new Path();
				bezier.moveTo(pointBack.x, pointBack.y);
				bezier.cubicTo(c1X, c1Y, c2X, c2Y, pointPrev.x, pointPrev.y);
				
				bufferCanvas.drawPath(bezier, activePaint);
				
				// Redraws the whole view, not only the stroke bounds.
				invalidate(new Rect(0,0, getWidth(), getHeight()));
			}
		}
	}
	
	public final void changePenType(HashMap parameters) {
		// "Clear" selects the eraser, "Colorful" hue cycling, and any other string is parsed as a
		// colour; a missing Color keeps the current mode.
		final String color = (String) parameters.get("Color");
		final NumericValue size = (NumericValue)parameters.get("PenSize");
		if(color != null) {
			if(color.equals("Clear")) {
				// colorfulMode is left as it is, but hue only advances while clearMode is false.
				clearMode = true;
				activePaint = clearPaint;
			} else
			if(color.equals("Colorful")) {
				colorfulMode = true;
				clearMode = false;
				penPaint.setXfermode(normalXfermode);
				activePaint = penPaint;
			} else
			{
				clearMode = false;
				colorfulMode = false;
				penColor = AppContext.parseColor(color);
				penPaint.setXfermode(normalXfermode);
				penPaint.setColor(penColor);
				activePaint = penPaint;
			}
		}
		if(size != null) {
			penSize = size.asFloat();
		}
		// Applies the stored penSize to whichever paint is active, so a size set while erasing
		// reaches the pen at the next call.
		activePaint.setStrokeWidth(penSize);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final void enableNotifications (HashMap parameters) {
		// Also runs from the BaseComponent constructor through enableNotifications(null).
		super.enableNotifications(parameters);
		EventManager.getInstance().addObservers(this, "changePenType", (ArrayList<String>)properties.get("ChangePenTypeTriggers"));
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		if(drawBuffer != null) {
		    // Identical source and destination rectangles map the buffer 1:1 onto view coordinates
		    // and copy only the clipped area.
		    canvas.getClipBounds(clipRect);

	        canvas.drawBitmap(drawBuffer, clipRect, clipRect, null);
	    }
	}

}
