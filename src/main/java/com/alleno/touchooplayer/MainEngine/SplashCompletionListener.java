package com.alleno.touchooplayer.MainEngine;

import android.media.MediaPlayer;

/**
 * This class implements the completion listener for the splash video playing after the initial activity
 */
final class SplashCompletionListener implements MediaPlayer.OnCompletionListener
{
	/**
	 * the class ctor
	 * @param allenoEngine
	 */
	SplashCompletionListener(AllenoEngine allenoEngine)
	{
		
		m_allenoEngine = allenoEngine;		
	}
	
	/**
	 * the alleno engine for engine functionality
	 */
	private final AllenoEngine m_allenoEngine;
	
	/**
	 * the listener callback implementation
	 */
	public final void onCompletion(MediaPlayer mp) 
	{
		// we onyl finished showing the video - wait until the plist data is loaded and start preloading afterwards
		// wait until the plist is loaded
		while(m_allenoEngine.engineState == EngineState.SHOWING)
		{
			// Polls every 200 ms until the loading task moves the state off SHOWING. An interrupt
			// is swallowed, so the loop keeps waiting.
			try
			{
				// wait for the plist loading task to finish
				Thread.sleep(200);
			}
			catch(InterruptedException ie)
			{
				// ignore exception - nothing to do with it
			}
		}
			
		// check if we are in loading state
		if(m_allenoEngine.engineState == EngineState.FINISHED_LOADING)
		{
			// activate the init book callback
			AllenoEngine.setUpBook(m_allenoEngine);
			// The loader is done: Back no longer cancels it.
			AllenoEngine.clearSplashLoader(m_allenoEngine);
			// Only FINISHED_LOADING leads to setUpBook(). After CANCELLED or any other state,
			// preloading still starts but without it.
			m_allenoEngine.engineState = EngineState.FINISHED_SHOWING;
		}
		
		// start preloading after we finished showing the splash video
		m_allenoEngine.startPreloading();		
	}
}
