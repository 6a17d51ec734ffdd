package com.alleno.touchooplayer.MainEngine;

import android.view.ViewGroup;

/**
 * Per-child layout information associated with PageLayout.
 */
public final class PageLayoutParams extends ViewGroup.LayoutParams 
{

	/**
	 * the left margin point the view must begin its rendering
	 */
	public int leftMargin;
	
	/**
	 * the top margin point the view must begin its rendering
	 */
	public int topMargin;
	
	/**
	 * indicates wherther the given asset must be position on page or allowed relaxed postitioning
	 */
    private boolean positioned = false;
    
    /**
     * indicates if this asset must be positioned (gets true when ctor alled with positioning)
     * @return
     */
    public final boolean isPositioned()
    {
    	return positioned;
    }	
    /**
     * relaxed positioning ctor
     * 
     * @param left the left position of the view
     * @param top the top position of the view
     */
    public PageLayoutParams(int left, int top) 
    {
        // Relaxed params are always WRAP_CONTENT, and positioned stays false, so PageLayout
        // applies no scaling to these margins.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftMargin = left;
        topMargin = top;
    }
    
    /**
     * ctor which supports poitoning of the assets
     * @param width
     * @param height
     * @param left
     * @param top
     */
    public PageLayoutParams(int width, int height, int left, int top) 
    {
    	// copy the sizes to super
        super(width, height);
        
        // mark for future postitions requests
        positioned = true;
        
        // set the view position
        leftMargin = left;
        // Because positioned is true, PageLayout scales these margins to device pixels in
        // onLayout.
        topMargin = top;
    }
    
    /**
     * ctor from another layout parameters objectg
     * @param source
     */
    public PageLayoutParams(ViewGroup.LayoutParams source) 
    {
        // Only width and height are copied. Margins start at 0 and positioned stays false.
        super(source);
    }
}
