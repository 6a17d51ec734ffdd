package com.alleno.touchooplayer.MainEngine;

import android.view.View;

/**
 * This class implements the previous page click listener of the control pane
 */
final class PrevPageClickListener implements View.OnClickListener
{
	/**
	 * init the click listener
	 * @param controlPanel
	 */
	PrevPageClickListener(ControlPanel controlPanel)
	{
		m_controlPanel = controlPanel;
	}
	
	/**
	 * the owner control panel
	 */
	private final ControlPanel m_controlPanel;
	
	/**
	 * the actual click reaction. disables the button click for a while and sends trigger notification to the event manager
	 * 
	 */
	@Override
	public final void onClick(View view) 
	{
		// NOTE:
		// make sure a double click doesnt spawn more than a single previ trigger
		// to achieve that we disable the click functionality for a while after we get a click
		
		// disable the button for a while
		m_controlPanel.backButton.setClickable(false);
		// Both buttons are locked, not just back, so a next tap cannot fire while the page turn is
		// pending. EnableButtonsRunnable makes them clickable again.
		m_controlPanel.nextButton.setClickable(false);
		
		// send the previous page navigation trigger to the page flow routine
		EventManager.getInstance().postNotification("TCPrevPageTrigger", null);

	}
}
