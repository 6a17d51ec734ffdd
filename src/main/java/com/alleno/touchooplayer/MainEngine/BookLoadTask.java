package com.alleno.touchooplayer.MainEngine;

import android.os.AsyncTask;

import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookStore;

/**
 * the book data loading is done asyncronously in order to prevent hanging of the UI thread.
 */
public final class BookLoadTask extends AsyncTask 
{
	/**
	 * the class ctor
	 * @param allenoEngine
	 */
	public BookLoadTask(AllenoEngine allenoEngine)
	{
		super();
		
		// init the engine instance
		m_allenoEngine = allenoEngine;
	}
	
	/**
	 * the main engine
	 */
	private final AllenoEngine m_allenoEngine;
	
	/**
	 * load plist data in the background
	 * @return null ==> no errors 
	 */
	private Object loadBookData()
	{
		// Any exception is caught, so finishLoading() and the state change below are always
		// reached. A book that fails to load ends as CANCELLED, so setUpBook() is not called.
		EngineState loadedState = EngineState.FINISHED_LOADING;
		try
		{			
			// load the book data
			AppContext.getInstance().loadBookData(BookStore.getInstance().getBookSource());
		}
		catch(Exception e)
		{
			loadedState = EngineState.CANCELLED;
		}
		
		// we are done loading the plist - see how it goes.
		BookStore.getInstance().finishLoading();
		// This state change, written from the background thread, ends the polling loop in
		// SplashCompletionListener.
		m_allenoEngine.engineState = loadedState;
		
		// the return value has no specific data
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) 
	{
		return loadBookData();
	}
	
	@Override
	protected final void onCancelled ()
	{
		super.onCancelled();
		// CANCELLED also ends the splash polling loop, but then setUpBook() is not called there.
		m_allenoEngine.engineState = EngineState.CANCELLED;
	}
	
	@Override
	protected final void onPostExecute(Object i_result)
	{
		// setUpBook() is driven from SplashCompletionListener, not from this callback.
	}
}
