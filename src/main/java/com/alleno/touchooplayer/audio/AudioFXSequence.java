/*
 * Plays numbered files one at a time. The %d in ResourceName is replaced by a 1-based index, and
 * each next-file trigger plays the current file, then advances the index, wrapping back after the
 * last one.
 */
package com.alleno.touchooplayer.audio;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.util.core.BookStore;

import java.util.ArrayList;
import java.util.HashMap;

public final class AudioFXSequence  extends AudioFX{
	/**
	 * With NumberOfAudioFiles set to 3 the index runs 1, 2, 3, 1, because (3 % 3) + 1 is 1.
	 */
	protected int currentIndex = 1;
	protected int fileCount;

	public AudioFXSequence(HashMap theData, HashMap thePlayers) {
		super(theData, thePlayers);
		fileCount = ((NumericValue)theData.get("NumberOfAudioFiles")).asInteger();
		resourceName = (String)theData.get("ResourceName");
		
		ArrayList playNext  = (ArrayList)theData.get("NextAudioNotificationsTriggers");
		EventManager.getInstance().addObservers(this,"playNextAudioFile",playNext);
		
	}

	
	@Override
	protected final String resolvePath(String resourceName) {
		String fileName = this.resourceName.replace("%d", 
				Integer.toString(this.currentIndex));
		return BookStore.getInstance().getAudioPath(fileName);
	}
	
	/**
	 * TCAudioFXSequence.playFX
	 */
	@Override
	public final void playFX(HashMap options){
		super.playFX(options);
	}

	/**
	 * TCAudioFXSequence.playNextAudioFile
	 */
	public final void playNextAudioFile(HashMap options){
		playFX(options);
		this.currentIndex = (this.currentIndex % this.fileCount) + 1;
	}

}
