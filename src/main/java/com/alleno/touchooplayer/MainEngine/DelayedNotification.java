package com.alleno.touchooplayer.MainEngine;

import java.util.HashMap;

/**
 * 
 * This class implements a runnable object that can hold and delayed notification sending request
 *
 */
final class DelayedNotification implements Runnable
{
	/**
	 * Name and params are captured when posting and delivered unchanged when the delay expires.
	 */
	private final String name;
	private final HashMap params;
	
	/**
	 * 
	 * @param eventManager the event manager instance to send event request to
	 * @param name the notification name
	 * @param params the notification parameters
	 */
	DelayedNotification(EventManager eventManager, String name, HashMap params)
	{		
		// prepare the object
		owner = eventManager;
		this.name = name;
		// The map is held by reference, so changes made to it before delivery are seen.
		// postNotification also adds the name key to it.
		this.params = params;
	}
	
	/**
	 * the owner event manager instance
	 */
	private final EventManager owner;
	
	/**
	 * the main runnable function
	 */
	@Override
	public final void run() 
	{
		// delegate sending the notification to the event manager
		owner.postNotification(name, params);
	}
}
