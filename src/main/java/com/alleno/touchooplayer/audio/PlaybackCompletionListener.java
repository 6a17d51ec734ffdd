/*
 * Handles the end of one MediaPlayer run. While repeats remain it restarts the same player; on the
 * last run it releases the player, clears the owner's channel entry and posts the finished
 * notifications.
 */
package com.alleno.touchooplayer.audio;

import android.media.MediaPlayer;

import com.alleno.touchooplayer.MainEngine.EventManager;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioFX owner;
	private final MediaPlayer player;
	int remainingPlays;
	private final String filePath,channel;
	
	PlaybackCompletionListener(AudioFX theOwner ,
							   int playCount,
							   String thePath,
							   String theChannel,
							   MediaPlayer mediaPlayer){
		super();
		owner = theOwner;
		filePath = thePath;
		channel = theChannel;
		player = mediaPlayer;
		remainingPlays = playCount;
	}

	@Override
	public final void onCompletion(MediaPlayer theSender) {
		final EventManager eventManager = EventManager.getInstance();
		// The count is checked before it is decremented. With playCount 2 the first two
		// completions restart the player and the third ends playback, so the file plays three
		// times.
		if(remainingPlays-- <= 0) {
			if(owner.isNarration) 
				eventManager.postNotification("TCNarrationFinishedPlaying", null);
			theSender.stop();
			theSender.release();
			// channel is the channel name; filePath holds the file path passed by playFX.
			owner.players.remove(channel);
			// Executed finished-playing-notifications.
			eventManager.postNotifications(owner.finishedNotifications);
		}else player.start();
	}
	
}
