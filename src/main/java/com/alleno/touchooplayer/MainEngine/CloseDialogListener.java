package com.alleno.touchooplayer.MainEngine;

import android.content.DialogInterface;

/**
 * implements the close dialog clickker for the control panel copyrights popup
 */
final class CloseDialogListener implements DialogInterface.OnClickListener
{
	/**
	 * the class ctor
	 * @param copyRightsClickListener
	 */
	CloseDialogListener(CopyrightsClickListener copyRightsClickListener)
	{
		m_copyRightsClickListener = copyRightsClickListener;
	}
	
	/**
	 * the owner object
	 */
	private final CopyrightsClickListener m_copyRightsClickListener;
	
	/**
	 * Nothing to do here: a positive button click dismisses the AlertDialog by itself.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
	}
}
