package com.alleno.touchooplayer.MainEngine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alleno.touchooplayer.util.core.AppContext;

/** 
 * this class implements the entire page render view as an overlay of diffrent asset types
 */
public class PageLayout extends ViewGroup 
{

	/**
	 * the page layout class ctor
	 * @param context
	 */
	public PageLayout(Context context)
	{
		super(context);
	}
	
	/**
	 * Rejecting other types makes addView convert them through generateLayoutParams(LayoutParams).
	 * The result has zero margins and is not positioned.
	 */
	@Override 
	/**
	 * override the layout parameters check of the parent
	 */
	protected boolean checkLayoutParams(LayoutParams p) 
	{
	    // only our own layout parameters type is accepted
	    return (p instanceof PageLayoutParams);
	}

	/**
	 * The four-argument constructor is used, so a child added without params counts as positioned
	 * at 0,0.
	 */
	@Override
	/**
	 * generate defaulr layood params method. overriden to allow wrapping 
	 */
	protected LayoutParams generateDefaultLayoutParams() 
	{
		// mark wrap content and a gxy location marker
		return new PageLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}
	
	@Override
	/**
	 * the layout params ctor override for using layout params in the class
	 */
	protected LayoutParams generateLayoutParams(LayoutParams p) 
	{
	    return new PageLayoutParams(p);
	}

	@Override
	/**
	 * positions all the views on the page according to the dimensions we got in the on measure method.  
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		// the main onLayout loop based on children child count
		final int count = getChildCount();

		// go over the children and place them on the view according to their previously reckoned measures.
		for (int i = 0; i < count; i++) 
		{
		    final View child = getChildAt(i);
		    // GONE children are neither placed nor counted in onMeasure.
		    if (child.getVisibility() != GONE) 
		    {
		    	// get the child's layout params
		        final PageLayoutParams params = (PageLayoutParams)child.getLayoutParams();
		        
		        // set y and x as top left starting x and y, taken from layout params.
		        int x = params.leftMargin;
		        int y = params.topMargin;
		        

		        // translate possible X, Y positioning from our loosy x*y resolution to the phone resolution (may be better or lower in resolution)
		        if (params.isPositioned())
		        {
		        	// Only positioned margins are converted through AppContext scaling. Relaxed
		        	// margins are used as pixels directly.
		        	x = AppContext.getInstance().scaleX(x);
		        	y = AppContext.getInstance().scaleY(y);
		        }
		        
		        // set the view to its place in ppx
		        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		    }
		}
	}

	@Override
	/**
	 * overrid ethe on mesaure method. porpose is to reckon dimensions of a view and set each one to the next one's starting bound
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	    int count = getChildCount();
	    
	    // measureChildren skips GONE children and measures the rest against this group's specs.
	    measureChildren(widthMeasureSpec, heightMeasureSpec);
	    
	    int maxWidth = 0;
	    int maxHeight = 0;
	    
	    // Find the maximum dimensions for the view group. Do not account
	    // for the padding of any individual child.
	    for (int i = 0; i < count; i++) 
	    {
	        View child = getChildAt(i);
	        
	        if (child.getVisibility() != GONE) 
	        {
	            PageLayoutParams lp =
	                (PageLayoutParams) child.getLayoutParams();
	            // The extent uses the margins as onLayout places them: positioned children's are
	            // scaled.
	            int childRight = (lp.isPositioned() ? AppContext.getInstance().scaleX(lp.leftMargin) : lp.leftMargin) + child.getMeasuredWidth();
	            int childBottom = (lp.isPositioned() ? AppContext.getInstance().scaleY(lp.topMargin) : lp.topMargin) + child.getMeasuredHeight();

	            maxWidth = Math.max(maxWidth, childRight);
	            maxHeight = Math.max(maxHeight, childBottom);
	        }
	    }

	    // Check against our minimum height and width
	    maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
	    maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

	    // resolveSize keeps the content size under UNSPECIFIED, caps it under AT_MOST, and takes
	    // the spec size under EXACTLY. For example, content 500 under AT_MOST 400 gives 400.
	    setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
	            resolveSize(maxHeight, heightMeasureSpec));
	}
}
