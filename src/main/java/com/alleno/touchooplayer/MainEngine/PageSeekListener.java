package com.alleno.touchooplayer.MainEngine;

import android.widget.SeekBar;

import com.alleno.touchooplayer.util.core.AppContext;

import java.util.HashMap;

/**
 * This class implements the seek reaction listener for page changes via the slider
 */
final class PageSeekListener implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * init the seek listener
	 * @param controlPanel
	 * @param pageNumberOffset
	 */
	PageSeekListener(ControlPanel controlPanel, int pageNumberOffset)
	{
		m_controlPanel = controlPanel;
		m_PageNumberOffset = pageNumberOffset;
		
		m_touchMoveCount = 0;
	}
	
	/**
	 * the owner control panel object
	 */
	private final ControlPanel m_controlPanel;
	
	/**
	 * the ploted book page number off set for 1 based calculations
	 */
	private final int m_PageNumberOffset;
	
	/**
	 * number of changes
	 */
	private int m_touchMoveCount;
	
	/**
	 * the progress bar class members implementations
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// count the number of touches changes
		if (fromUser){ m_touchMoveCount++; }
		
		// if the changes were done manually then first change occurs on the first downs click - 
		// on this change we reset the slider to point to its previous location.
		if (m_touchMoveCount < 2 && fromUser)
		{
			// The first user change of a drag is the touch-down jump, so it is undone by restoring
			// the saved progress. This setProgress call reenters onProgressChanged with fromUser
			// false, so the counter is not bumped again.
			seekBar.setProgress(m_controlPanel.sliderProgress);
		}
				
		m_controlPanel.reset();

	}

	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
		// reset the touch changes count
		m_touchMoveCount = 0;
		
		m_controlPanel.reset();
	}

	public final void onStopTrackingTouch(SeekBar seekBar) 
	{
		final int stop = seekBar.getProgress();
		final int diff = Math.abs(stop - m_controlPanel.sliderProgress);
		
		// A move is accepted after more than two user changes, or when it ends exactly one step
		// from the saved position. Otherwise the slider snaps back.
		if (m_touchMoveCount > 2 || diff == 1)
		{		
			// zero the changes counter
			m_touchMoveCount = 0;
			
			// save thhe slider progress
			m_controlPanel.sliderProgress = seekBar.getProgress();
		
		// the slider maximum
		int baseValue = seekBar.getMax();
		
		// natural order
		int pageNumber = 0;
		// In RTL the slider is reversed. With max 10 and offset 1, progress 0 gives page 11 and
		// progress 10 gives page 1.
		if (m_controlPanel.isLtr)
		{
			pageNumber = seekBar.getProgress() + m_PageNumberOffset;
		}
		else
		{
			// in RTL rendering mode reverse the value of the progress bar. as in - value n means the first page.
			
			pageNumber = (baseValue - seekBar.getProgress()) + m_PageNumberOffset;
		}
		
		// check if we are already on this page
		if (pageNumber == AppContext.getInstance().getCurrentPage())
		{
			// dont send the event - not needed
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// The page travels as a NumericValue under PageNumber, since the page flow routine reads
		// its parameters from the map.
		params.put("PageNumber", new NumericValue(true,Integer.toString(pageNumber)));
		
		// send the trigger to the page flow routine that page number x should be lanched right now
		EventManager.getInstance().postNotification("TCShowSpecificPage", params);
		}
		else
		{
			// too few moves - go back to the previous slider location
			seekBar.setProgress(m_controlPanel.sliderProgress);
		}
		
		m_controlPanel.reset();

	}
}
