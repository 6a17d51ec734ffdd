package com.alleno.touchooplayer.MainEngine;

import android.view.View;

/**
 * this class implements the Next Page click sensing listener for the control panel object
 */
final class NextPageClickListener implements View.OnClickListener
{
	/**
	 * initialize the click listener
	 * @param controlPanel
	 */
	NextPageClickListener(ControlPanel controlPanel)
	{
		m_controlPanel = controlPanel;
	}
	
	/**
	 * the owner control panel
	 */
	private final ControlPanel m_controlPanel;
	
	/**
	 * the actual click response implementation
	 */
	@Override
	public final void onClick(View view) 
	{
		// NOTE:
		// make sure a double click doesnt spawn more than a single next trigger
		// to achieve that we disable the click functionality for a while after we get a click
		
		// disable the button for a while
		m_controlPanel.backButton.setClickable(false);
		// Both buttons are locked, not just next, so a back tap cannot fire while the page turn is
		// pending. EnableButtonsRunnable makes them clickable again.
		m_controlPanel.nextButton.setClickable(false);
		
		// send the next page navigation trigger to the page flow routine
		EventManager.getInstance().postNotification("TCNextPageTrigger", null);
	}
}
