package com.alleno.touchooplayer.MainEngine;

import android.app.AlertDialog;
import android.view.View;

import com.alleno.touchooplayer.util.core.AppContext;

/**
 * This class implements the copy rights click response listener of the control panel
 */
final class CopyrightsClickListener implements View.OnClickListener
{
	/**
	 * init the click listener
	 * @param contolPanel
	 */
	CopyrightsClickListener(ControlPanel contolPanel)
	{
		m_contolPanel = contolPanel;
	}
	
	/**
	 * the owner conrtol panel
	 */
	private final ControlPanel m_contolPanel;

	/**
	 * the actual click reaction implementation - shows a copyrights windows
	 */
	public final void onClick(View view) 
	{
		String message = (String) m_contolPanel.controls.get("CopyrightsMessage");
		
			// The dialog is built on the context held by AppContext, not on the clicked view's
			// context.
			AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getInstance().getContext());
			builder.setMessage(message)
		       .setCancelable(true)
		       .setPositiveButton("Close", new CloseDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();

	}
}
