package com.alleno.touchooplayer.MainEngine;

/**
 * This class implements a runnable that re-enable the previous and next buttons 
 */
final class EnableButtonsRunnable implements Runnable
{
	/**
	 * the class ctor
	 * @param controlPanel
	 */
	EnableButtonsRunnable(ControlPanel controlPanel)
	{
		m_controlPanel = controlPanel;
	}
	
	/**
	 * the owner control panel
	 */
	private final ControlPanel m_controlPanel;
	
	/**
	 * enable the buttons
	 */
	public final void run() 
	{
		// enable buttons
		m_controlPanel.backButton.setClickable(true);
		// This undoes the lock set by the next and previous click listeners; both buttons are
		// restored together.
		m_controlPanel.nextButton.setClickable(true);
	}
}
