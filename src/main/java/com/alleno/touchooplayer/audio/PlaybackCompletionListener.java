package com.alleno.touchooplayer.audio;

import android.media.MediaPlayer;

import com.alleno.touchooplayer.MainEngine.EventManager;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioFX owner;
	private final MediaPlayer player;
	int remainingPlays;
	private final String channelName,channelKey;
	
	PlaybackCompletionListener(AudioFX theOwner ,
							   int playCount,
							   String thechannelName,
							   String thechannelKey,
							   MediaPlayer mediaPlayer){
		super();
		owner = theOwner;
		channelName = thechannelName;
		channelKey = thechannelKey;
		player = mediaPlayer;
		remainingPlays = playCount;
	}

	@Override
	public final void onCompletion(MediaPlayer theSender) {
		final EventManager eventManager = EventManager.getInstance();
		// Post-decrement: a value of 2 restarts twice and finishes on the third completion.
		// Looping players (negative count) report no completion.
		if(remainingPlays-- <= 0) {
			final String msg = "TCAudioFX:playing finished for "+channelName+" on channel "+owner.channel;
			if(owner.isNarration) 
				eventManager.postNotification("TCNarrationFinishedPlaying", null);
			theSender.stop();
			theSender.release();
			// channelKey is the channel name; channelName holds the file path passed by playFX.
			owner.players.remove(channelKey);
			// Executed finished-playing-notifications.
			eventManager.postNotifications(owner.finishedNotifications);
		}else player.start();
	}
	
}
