/*
 * Plays one audio effect, described by a spec map, through an Android MediaPlayer, and is driven
 * by EventManager notifications. The constructor reads the spec, loads the timing data files and
 * registers the play, stop and disable triggers; disabling swaps those for the enable triggers.
 * Players live in a map keyed by channel name that other effects share, so playFX first stops and
 * releases whatever is already on its channel. During playback, a DelayedTask running
 * TimingRunnable calls updateTiming, PlaybackCompletionListener handles repeats and the end, and
 * non-narration channels are lowered to the narration volume limit while narration plays.
 */
package com.alleno.touchooplayer.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.util.DelayedTask;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookStore;
import com.alleno.touchooplayer.util.core.EventKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AudioFX{
	/**
	 * The effect's spec map, which resolvePath and the notification methods read again after
	 * construction.
	 */
	protected final HashMap data;
	protected String resourceName;
	/**
	 * Key into players: every MediaPlayer this effect starts, pauses or stops is looked up under
	 * this channel name.
	 */
	final String channel;
	private Boolean backgroundMusic;
	final boolean isNarration; //true if current channel is the narration channel
	final ArrayList finishedNotifications;
	/**
	 * Channel-name-to-MediaPlayer map shared with other effects. It holds at most one player per
	 * channel, and a missing entry means nothing is playing on that channel.
	 */
	final HashMap players;
	private final ArrayList startNotifications;
	private final float volume;
	/**
	 * Repeats left after the first play, equal to the spec's PlayCount minus one. PlayCount 3
	 * gives 2, a missing PlayCount gives 0, and PlayCount 0 gives -1, which playFX turns into
	 * endless looping.
	 */
	private int playCount;
	/**
	 * Null when the spec has no TimingNotification. Otherwise the constructor gives each entry a
	 * TimingData list and a NextTimingPosition cursor.
	 */
	private ArrayList timingNotifications;
	/**
	 * Set only by playFX, and only when timing notifications exist; otherwise it stays null, which
	 * is why stopFX checks it.
	 */
	private DelayedTask positionTimer;
	
	/**
	 * The fields must all be set before enableNotifications and registerListeners hand this object
	 * to EventManager, so registration comes last.
	 */
	public AudioFX(HashMap theData,HashMap thePlayers){
		super();
		data = theData;
		resourceName = (String)data.get("ResourceName");
		backgroundMusic = (Boolean)data.get("IsBackgroundMusic");
		if( backgroundMusic == null) backgroundMusic = false ;
		channel = (String) data.get("Channel");
		
		String narrationChannel = AppContext.getInstance().getNarrationChannelName();
		// When no narration channel is configured, no effect counts as narration; otherwise the
		// spec must carry a Channel.
		if( narrationChannel == null) isNarration =false ;
		else isNarration = channel.equals(narrationChannel);
		NumericValue numericValue = (NumericValue)data.get("PlayCount");
		playCount = (numericValue != null)? numericValue.asInteger().intValue() -1 : 0 ;
		numericValue = (NumericValue)data.get("Volume");
		// Volume defaults to full, 1.0, when the spec has none.
		volume = ( null ==  numericValue) ? 1f: numericValue.asFloat().floatValue();
		// compose the timing notifications list with
		// contents of time notification data files
		// See if there are any timing notifications.
		Object timingNotificationObject = data.get("TimingNotification");
		if(null != timingNotificationObject ){
			this.timingNotifications = (ArrayList) data.get("TimingNotification") ;
			final BookStore bookStore = BookStore.getInstance();
			
			final Iterator<HashMap> it = this.timingNotifications.iterator();
			while (it.hasNext()) {
				HashMap timingNotification = it.next();
				try{
					String fileName = (String) timingNotification.get("DataFile");	
					
					ArrayList timings = bookStore.readDataFile(fileName);
					Iterator<HashMap> timingIterator = timings.iterator();
					while (timingIterator.hasNext()) {
						HashMap timing = timingIterator.next();
						// The comment carries the area as "(x,y,width,height)".
						String comment = (String) timing.get("Comment");
						// Takes the text between the first "(" and the first ")", e.g.
						// "(10,20,100,50)" gives X 10, Y 20, Width 100, Height 50. A missing
						// file, Comment or bad number throws, which leaves that notification with
						// no entries.
						comment = comment.substring(comment.indexOf("(")+1, comment.indexOf(")"));
						String[] coords = comment.split(",");
						
						timing.put("X", Integer.parseInt(coords[0]));
						timing.put("Y", Integer.parseInt(coords[1]));
						timing.put("Width", Integer.parseInt(coords[2]));
						timing.put("Height", Integer.parseInt(coords[3]));
						
					}
					
					
					// The cursor starts at the first row; playFX also resets it to 0 on every
					// play.
					timingNotification.put("TimingData", timings);	
					timingNotification.put("NextTimingPosition", 0);	
					
				} catch (Exception e) {
					// A failed file still gets empty TimingData and a cursor, so updateTiming can
					// read both keys for every notification.
					e.printStackTrace();
					timingNotification.put("TimingData", new ArrayList());
					timingNotification.put("NextTimingPosition", 0);
				}
			}
		}
		
		
		startNotifications = (ArrayList)data.get("StartNotification");
		finishedNotifications = (ArrayList) data.get("FinishedPlayingNotifications");
		players = thePlayers;
		// Effects start enabled: the play, stop and disable triggers and the pause and resume
		// listeners are all registered during construction.
		enableNotifications(null);
		registerListeners();
	}
	
	
	/**
	 * Ties the application pause and resume notifications to pauseFX and resumeFX, whose method
	 * names are passed as strings.
	 */
	private void registerListeners() {
		final EventManager eventManager = EventManager.getInstance();
		eventManager.addObserver(this, "pauseFX","TCAppliactionPaused");
		eventManager.addObserver(this, "resumeFX","TCAppliactionResumed");

	}


	/**
	 * updateTiming
	 */
	final void updateTiming(){
		// Execute appropriate timing notifications.
		final Iterator<HashMap> it = this.timingNotifications.iterator();
		// Each notification fires its next due row, and the recursive call then rechecks all of
		// them. Example: rows at 0, 500 and 1200 with the player at 600 fire rows 0 and 1, and
		// stop at 1200.
		while (it.hasNext()) {
			HashMap timingNotification = it.next();
			int nextPosition = ((Integer) timingNotification.get("NextTimingPosition")).intValue();
			ArrayList timingData = (ArrayList) timingNotification.get("TimingData");
			if (nextPosition < timingData.size()) {
				HashMap timingNote = (HashMap) timingData.get(nextPosition); 
				// Time must be stored as a Float. It is compared with getCurrentPosition, which
				// MediaPlayer reports in milliseconds.
				float time = ((Float)timingNote.get("Time")).floatValue();
				MediaPlayer player = (MediaPlayer) players.get(channel);

				if ((null != player)	&& (time <= player.getCurrentPosition())) {
					String notificationName = (String) timingNotification.get("NotificationName");
					EventManager.getInstance().postNotification(notificationName, timingNote);
					timingNotification.put("NextTimingPosition", Integer.valueOf(nextPosition + 1));

					// There could be even further timing notifications for 
					// the current time.
					this.updateTiming();
				}
				// The poll is rescheduled only while some notification still has rows left, so it
				// stops once every cursor reaches the end of its data.
				positionTimer.reschedule();
			}
		}
	} 
	

	/**
	 * resolvePath
	 * @param resourceName
	 * @return
	 */
	protected String resolvePath(String resourceName) {
		// When CanBeRecorded is true the vocal path is used; any other value uses the audio path.
		final Boolean canBeRecorded = (Boolean)data.get("CanBeRecorded");
		String path;
		final BookStore  bookStore = BookStore.getInstance();
		if ((null != canBeRecorded) && (canBeRecorded.booleanValue())) {
			path = bookStore.getVocalPath(resourceName);
		}		else {
			path = bookStore.getAudioPath(resourceName);
		}
		return path;
	}
	
	/**
	 * disableNotifications: we unregister the "disable triggers"
	 *
	 */
	public void disableNotifications(HashMap options){
		// After this object is removed as an observer, only the enable triggers and the pause and
		// resume listeners are added back. Play and stop triggers then no longer reach it until
		// enableNotifications runs.
		EventManager eventManager = EventManager.getInstance() ;
		
		eventManager.removeObserver(this);
		eventManager.addObservers(this,
				"enableNotifications", 
				(ArrayList)data.get("ComponentEnableTriggers"));
		registerListeners();

		
	}
	
	/**
	 * enableNotifications: we register the "play and stop triggers"
	 *
	 */
	public void enableNotifications(HashMap options){
		// Each trigger list is taken directly from the spec under its key.
		EventManager eventManager = EventManager.getInstance() ;
		eventManager.addObservers(this,
				"playFX", 
				(ArrayList)data.get("PlayNotificationsTriggers"));
		eventManager.addObservers(this,
				"stopFX", 
				(ArrayList)data.get("StopNotificationsTriggers"));
		eventManager.addObservers(this,
				"disableNotifications", 
				(ArrayList)data.get("ComponentDisableTriggers"));
		
	}

	/**
	 * hideComponent
	 */
	public void hideComponent(HashMap options){
		// Hiding an audio effect means stopping and releasing its player.
		stopFX(options);
		
	}
	
	/**
	 * pauseFX
	 */
	public void pauseFX(HashMap options){
		// Pauses without releasing the player, so resumeFX can continue from the same position.
		final MediaPlayer mediaPlayer = (MediaPlayer) players.get(channel) ;
		if (null !=mediaPlayer)
			mediaPlayer.pause();
		
	}
	
	/**
	 * playFX
	 */
	public void playFX(HashMap options){
		// Any player already on the channel, whether it came from this effect or another, is
		// stopped, released and dropped before a new one is made.
		MediaPlayer player = (MediaPlayer)players.get(channel) ;
		if( player != null ) {
			player.stop();
			player.release();
			players.remove(channel);
		}
		
		MediaPlayer mediaPlayer = null;
		// A null path releases the new player and returns, leaving the channel empty.
		String path = resolvePath(resourceName);
		
		try {
			mediaPlayer = new MediaPlayer();

			// Prefix that marks recording paths: the external storage root, then the recordings
			// folder, then TC-XX_.
			String fullPattern = Environment.getExternalStorageDirectory().getAbsolutePath()+
					    EventKeys.getRecordingsPath()+
						"TC-XX_";
			AssetFileDescriptor afd;
			if (null!=path){
				// Paths outside the TC-XX_ pattern get the .mp3 extension.
				String filePostfix = ".mp3";
						if(!path.startsWith(fullPattern))
							path += filePostfix;
				BookStore bookStore = BookStore.getInstance();
				// Asset paths are opened through the AssetManager as a file-descriptor slice;
				// every other path is passed to setDataSource as it is.
				if(bookStore.isAsset(path)){
						final AssetManager am = AppContext.getInstance().getContext().getAssets();
						afd = am.openFd(path);
						mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
				}
				else
					mediaPlayer.setDataSource(path);
					// prepare runs for both asset and plain-path sources, because the else only
					// covers the setDataSource line above it.
					mediaPlayer.prepare(); 
			}
			else {
				mediaPlayer.release();
				return;
			}
	
			
			
		} catch (IllegalArgumentException e) {
			// On any of these failures the player is released, nothing is played and the channel
			// stays empty.
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IllegalStateException e) {
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IOException e) {
			mediaPlayer.release();
			mediaPlayer = null;
		}// try catch
		
		if( mediaPlayer !=null) {
			// Listen to playback.
			mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this,playCount,path,channel,mediaPlayer));			
			// A negative play count loops forever.
			mediaPlayer.setLooping(playCount < 0);
			// The player is stored before start, so stop, pause and volume calls on this channel
			// reach it.
			players.put(channel, mediaPlayer);
			float volumeToSet = volume;
			// The narration channel's background music keeps its volume. Example for any other
			// effect: with volume 1.0 and a limit of 0.3 it plays at 0.3, while volume 0.2 stays
			// at 0.2.
			if( !(isNarration && backgroundMusic)){
				// While narration is playing, keep this channel at the narration volume limit.
				AppContext ac = AppContext.getInstance();
				final String narrationChannelName = ac.getNarrationChannelName();
				MediaPlayer narrationPlayer = (MediaPlayer) players.get(narrationChannelName);
				final float narrationMaximum = AppContext.getInstance().getNarrationVolumeLimit();
				if( (narrationPlayer != null ) && narrationPlayer.isPlaying() && (narrationMaximum<volume))
					volumeToSet = narrationMaximum; 
			}
			mediaPlayer.setVolume(volumeToSet, volumeToSet);
			if(timingNotifications != null ) {
				// The timing poll is set up only when the effect has timing notifications. Each play
				// starts the cursors over.
				for (Object timingNotification : timingNotifications)
					((HashMap) timingNotification).put("NextTimingPosition", 0);
				// The timer runs TimingRunnable, which calls updateTiming.
				positionTimer = new DelayedTask(new TimingRunnable(this), 100L);
				positionTimer.schedule();
			}
			mediaPlayer.start();
			EventManager eventManager = EventManager.getInstance();
			// Narration announces itself so that other playing channels lower their volume. Every
			// other effect subscribes to the start and finish announcements so it can lower and
			// then restore itself.
			if(isNarration) 
				eventManager.postNotification("TCNarrationIsPlaying", null);
			else {		
				
				eventManager.addObserver(this, "setVolumeToNarrationVolumeLimit","TCNarrationIsPlaying");
				eventManager.addObserver(this, "setNormalVolume","TCNarrationFinishedPlaying");

			}	
			// The StartNotification list from the spec is posted only after playback has begun.
			EventManager.getInstance().postNotifications(startNotifications);

		}//mediaPlayer != null 
		
	}// void playFX

	
	/**
	 * resumeFX 
	 * 
	 * @param options
	 */
	public void resumeFX(HashMap options){
		final MediaPlayer mediaPlayer = (MediaPlayer) players.get(channel);
		// Resumes only a player that was paused partway; a player at position 0 is not started
		// here.
		if ((null != mediaPlayer) && (!mediaPlayer.isPlaying())  && (mediaPlayer.getCurrentPosition() > 0)) {
			mediaPlayer.start();
		}
	
	} // void resumeFX
	
	/**
	 * setNormalVolume
	 * 
	 * @param options
	 */
	public void setNormalVolume(HashMap options){
		MediaPlayer mediaPlayer = (MediaPlayer)players.get(channel);
		// Only a playing player is changed: it is paused, set back to the spec volume and started
		// again.
		if (( null != mediaPlayer) && (mediaPlayer.isPlaying()) ) {
		    mediaPlayer.pause();
		    mediaPlayer.setVolume(volume, volume);
		    mediaPlayer.start();
		}
	} // void setNormalVolume
	
	/**
	 * setVolumeToNarrationVolumeLimit
	 * 
	 * @param options
	 */
	public void setVolumeToNarrationVolumeLimit(HashMap options){
				// Lower a playing channel to the narration volume limit.
				final MediaPlayer mediaPlayer = 	(MediaPlayer)players.get(channel);
				if (( null != mediaPlayer) && (mediaPlayer.isPlaying()) ) {
					// Unlike playFX, this applies the limit even when the effect's own volume is
					// lower than it.
					final float vol = AppContext.getInstance().getNarrationVolumeLimit();
					
				    mediaPlayer.pause();
				    mediaPlayer.setVolume(vol, vol);
				    mediaPlayer.start();
					
				}
	} // void setVolumeToNarrationVolumeLimit
		
	
	
	/**
	 * stopFX
	 */
	public void stopFX(HashMap options){
		final MediaPlayer mediaPlayer = (MediaPlayer) players.get(channel);
		final EventManager eventManager = EventManager.getInstance();
		
		// A stopped player is released and leaves the map, so pause and resume pass it by.
		if (null !=mediaPlayer) {
			// The timing poll is stopped together with playback.
			if(positionTimer != null) {
				positionTimer.cancel();
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			players.remove(channel);
			// Announcing that narration has stopped makes other effects return to their spec
			// volume through setNormalVolume.
			if(isNarration) 
				eventManager.postNotification("TCNarrationFinishedPlaying", null);
		}

		
	}// void stopFX
	

    
}
