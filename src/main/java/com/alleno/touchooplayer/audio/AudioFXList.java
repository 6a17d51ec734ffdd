package com.alleno.touchooplayer.audio;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class AudioFXList {
	ArrayList fxList = null;
	/** HashMap(String,MediaPlayer) */
	HashMap playersByChannel = null;
	ArrayList extraList = null;
		
	
	/**
	 * TCAudioFXList
	 * The object represents a list of audio file to be handled by rhe MediaPlayer framework
	 * Internally we associate the MediaPlayer framework with a HashMap specific for this list. 
	 * Multiple AudioFX objects may use the same Player
	 * 
	 * the playersByChannel holds at most one player per channel name
	 * no more than one file per  channel can be played at the given moment
	 **/
	public AudioFXList(ArrayList audioFXSpecs){
		// A null list leaves fxList null, and stopAll then does nothing.
		if( null==audioFXSpecs) return;
		fxList = new ArrayList();
		playersByChannel = new HashMap();
				
		//---------------------------------------------------------------------------------------
		final String narration       = BookSettings.getInstance().getValue("Narration") ;
		// A missing setting counts as on. Narration is off only for the exact value "None";
		// effects and music are off only for "0".
		final boolean narrationOff   = (null==narration)      ? false : narration.equals("None") ;
		final String soundEffects    = BookSettings.getInstance().getValue("SoundEffects") ;
		final boolean soundEffectsOff = (null==soundEffects)   ? false : soundEffects.equals("0") ;
		final String backgroundMusic = BookSettings.getInstance().getValue("BackgroundMusic") ;
		final boolean musicOff       = (null==backgroundMusic) ? false : backgroundMusic.equals("0") ;
		//---------------------------------------------------------------------------------------
		final Iterator audioFXsIterator = audioFXSpecs.iterator();
		while (audioFXsIterator.hasNext()) {
			HashMap audioFXspec = (HashMap)audioFXsIterator.next();
			final String channelName = (String) audioFXspec.get("Channel") ;
			final String narrationChannel = AppContext.getInstance().getNarrationChannelName();
			// Every spec must carry a Channel, because a missing one fails here.
			final boolean isNarration = channelName.equals(narrationChannel);
				
			final Boolean backgroundMusicValue = (Boolean) audioFXspec.get("IsBackgroundMusic");
			final boolean isBackground = (null == backgroundMusicValue ) ? false : backgroundMusicValue.booleanValue(); 
			//-----------------------------------------------------------------------------------
			// before we create any audio channel, we verify if we have to create it
			// the decision id based on book settings and channel type
			// 1.If Narration is OFF, any channel narration will not be created
			// 2.If Music is OFF, any backgound music channel will not be created
			// 3.If Sound effects is off channels that  are not narration nor music channel will not be created
			//-----------------------------------------------------------------------------------
			if ( (!narrationOff && isNarration)      ||           // narration allowed   
					(!musicOff && isBackground)      ||           // music allowed      
					(!soundEffectsOff && !isNarration && !isBackground) // sound effects allowed   
			) 
			{
					AudioFX fx;
					String type = (String) audioFXspec.get("Type");

					// A missing or unknown Type builds a plain AudioFX.
					if( type != null  && type.equals("audioSequence") )
						fx =  new AudioFXSequence(audioFXspec,playersByChannel);
					else 
						fx =  new AudioFX(audioFXspec,playersByChannel);
					// Each effect registers its own triggers in its constructor, so specs skipped
					// above never react to any event.
					fxList.add(fx);
					
			}
		}
	}

	/**
	 * TCAudioFXList.stopAll
	 **/
	public final void stopAll(){
		if( null == fxList) return;

		final Iterator<AudioFX>  iterator = fxList.iterator();
		while (iterator.hasNext()) {
			final AudioFX fx = iterator.next();
			fx.stopFX(null);
			// Detach the effect from the event manager so that later triggers no longer reach it.
			EventManager.getInstance().removeObserver(fx);
		}
	}

}
