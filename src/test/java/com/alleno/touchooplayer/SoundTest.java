/*
 * Robolectric tests of the book's audio channels: narration with word timing, effects, sequences,
 * loops and background music. Setup records every MediaPlayer the app creates and maps asset file
 * descriptors to "asset@" plus their offset, so asset() can build the same data source for an
 * expected file. Tests may edit the parsed book before launch, then post notifications, advance
 * the clock through EngineHost.advance, and check each player's state, volume, looping and data
 * source. Heard keeps the parameters of the timing notifications for these checks, and player
 * indices follow creation order.
 */
package com.alleno.touchooplayer;

import static com.alleno.touchooplayer.EngineHost.post;
import static com.alleno.touchooplayer.EngineHost.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.util.core.AppContext;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/** Every MediaPlayer the app creates, in order. */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Parameters of the notifications registered in launchHearing, in the order they arrive.
	 */
	private final Heard heard = new Heard();

	/**
	 * Handed to EventManager together with the method name "on", so both the class and that method
	 * are public.
	 */
	public static class Heard {
		final List<HashMap> all = new ArrayList<>();

		public void on(HashMap params) {
			// A copy is stored so each entry keeps the values it had when it was posted.
			all.add(new HashMap(params));
		}

		/**
		 * Entries with no "name" never match, since name.equals(null) is false.
		 */
		List<HashMap> named(String name) {
			List<HashMap> found = new ArrayList<>();
			for (HashMap params : all) {
				if (name.equals(params.get("name"))) {
					found.add(params);
				}
			}
			return found;
		}
	}

	@Before
	public void trackPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Assets share one package file, so their offset names them.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	/** Launches with the notifications heard from before the first page opens. */
	private void launchHearing() {
		// Same as the overload below, with the book left unchanged.
		launchHearing(book -> { });
	}

	private void launchHearing(Consumer<NSDictionary> change) {
		EngineHost.launch(book -> {
			// The caller's edits come first, and the observers are added in the same callback
			// before the first page opens, so TCNarrationStarted from page 0 is heard.
			change.accept(book);
			for (String name : new String[] {"TCNarrationStarted", "TCWordSpoken", "TCNarrationDone"}) {
				EventManager.getInstance().addObserver(heard, "on", name);
			}
		});
	}

	@Test
	public void narrationPlaysWithItsTimingAndLowersOtherChannelsUntilItEnds() {
		// A timing data file the book lacks gives no notifications.
		launchHearing(book -> {
			NSArray timing = (NSArray) audio(book, 0).get("TimingNotification");
			NSDictionary missing = new NSDictionary();
			missing.put("DataFile", "missing.txt");
			missing.put("NotificationName", "TCWordSpoken");
			// The timing list keeps only its first entry, followed by the entry whose data file
			// does not exist.
			audio(book, 0).put("TimingNotification", new NSArray(timing.objectAtIndex(0), missing));
		});
		// Narration is the first player, made when page 0 opens.
		MediaPlayer narration = players.get(0);
		assertEquals(asset("narration1.mp3"), shadowOf(narration).getDataSource());
		assertEquals(State.STARTED, shadowOf(narration).getState());
		assertEquals(1, heard.named("TCNarrationStarted").size());
		// After 400 ms the first timed word has been announced.
		advance(400);
		assertEquals(1, heard.named("TCWordSpoken").size());
		post("TCSunTouched");
		MediaPlayer pop = players.get(1);
		assertEquals(asset("pop.mp3"), shadowOf(pop).getDataSource());
		// The pop effect starts at 0.3 because narration is playing, and it returns to 0.8 once
		// the narration ends.
		assertEquals(0.3f, shadowOf(pop).getLeftVolume(), 0.001f);
		advance(200);
		HashMap little = heard.named("TCWordSpoken").get(1);
		// The second word, at 500 ms, carries its time as a float and its box as the integers X,
		// Y, Width and Height.
		assertEquals(500f, little.get("Time"));
		assertEquals(Arrays.asList(310, 100, 180, 60), Arrays.asList(little.get("X"), little.get("Y"), little.get("Width"), little.get("Height")));
		advance(1500);
		assertEquals(3, heard.named("TCWordSpoken").size());
		assertEquals(1, heard.named("TCNarrationDone").size());
		assertEquals(State.END, shadowOf(narration).getState());
		assertEquals(0.8f, shadowOf(pop).getLeftVolume(), 0.001f);
		// Played again, its timing starts over.
		post("TCPageTransitionFinished_0");
		// After 400 ms the restarted timing has announced its first word again, making four in
		// all.
		advance(400);
		assertEquals(4, heard.named("TCWordSpoken").size());
	}

	@Test
	public void aChannelPlayingWhenNarrationStartsIsLoweredThenRestored() {
		// Narration is also triggered by TCSunReleased, so it can restart while the pop effect,
		// started at 2100 ms after the first narration has ended, is still playing.
		EngineHost.launch(book -> audio(book, 0).put("PlayNotificationsTriggers",
				new String[] {"TCPageTransitionFinished_0", "TCSunReleased"}));
		advance(2100);
		post("TCSunTouched");
		MediaPlayer pop = players.get(1);
		assertEquals(0.8f, shadowOf(pop).getLeftVolume(), 0.001f);
		advance(1000);
		post("TCSunReleased");
		// Restarting narration lowers the effect that is already playing to 0.3.
		assertEquals(0.3f, shadowOf(pop).getLeftVolume(), 0.001f);
		advance(2050);
		assertEquals(State.STARTED, shadowOf(pop).getState());
		// After the narration ends, the effect is still playing and is back at 0.8.
		assertEquals(0.8f, shadowOf(pop).getLeftVolume(), 0.001f);
	}

	@Test
	public void playCountRepeatsThenReleasesZeroLoopsAndNoneGivesOnePlay() {
		// A Loop channel playing pop with PlayCount 0 is added on the same trigger as the pop
		// effect.
		EngineHost.launch(book -> addAudio(book, Map.of("Channel", "Loop", "ResourceName", "pop", "PlayCount", 0,
				"PlayNotificationsTriggers", new String[] {"TCSunTouched"})));
		post("TCSunTouched");
		// Both players come from one post, and the test does not rely on their order, so it tells
		// them apart with isLooping.
		MediaPlayer pop = players.get(1).isLooping() ? players.get(2) : players.get(1);
		MediaPlayer loop = players.get(1).isLooping() ? players.get(1) : players.get(2);
		assertTrue(loop.isLooping());
		assertFalse(pop.isLooping());
		advance(2050);
		// The pop effect is still playing at 2050 ms and has ended by 4050 ms, while the
		// zero-count loop keeps playing.
		assertEquals(State.STARTED, shadowOf(pop).getState());
		advance(2000);
		assertEquals(State.END, shadowOf(pop).getState());
		assertEquals(State.STARTED, shadowOf(loop).getState());
		post("TCSunReleased");
		// The tone ends within 2050 ms and no further player is made, so it plays once.
		MediaPlayer tone = players.get(3);
		advance(2050);
		assertEquals(State.END, shadowOf(tone).getState());
		assertEquals(4, players.size());
	}

	@Test
	public void eachChannelHoldsOnePlayerStopsOnItsTriggerAndIsMutedWhileDisabled() {
		EngineHost.launch();
		MediaPlayer narration = players.get(0);
		post("TCSunTouched");
		// A second touch ends the first pop player and makes a new one, so a channel holds one
		// player at a time.
		post("TCSunTouched");
		assertEquals(State.END, shadowOf(players.get(1)).getState());
		MediaPlayer pop = players.get(2);
		assertEquals(State.STARTED, shadowOf(pop).getState());
		// Stopping the effects leaves narration playing.
		post("TCStopEffects");
		assertEquals(State.END, shadowOf(pop).getState());
		assertEquals(State.STARTED, shadowOf(narration).getState());
		post("TCMuteEffects");
		post("TCSunTouched");
		// While effects are muted, the trigger makes no player.
		assertEquals(3, players.size());
		post("TCUnmuteEffects");
		post("TCSunTouched");
		assertEquals(State.STARTED, shadowOf(players.get(3)).getState());
	}

	@Test
	public void audioSequencePlaysItsFilesInTurnAndWrapsAround() {
		EngineHost.launch();
		// Three posts of the sequence's trigger play tone1, tone2 and then tone1 again, and each
		// new play ends the one before it.
		post("TCSunReleased");
		post("TCSunReleased");
		post("TCSunReleased");
		assertEquals(asset("tone1.mp3"), shadowOf(players.get(1)).getDataSource());
		assertEquals(asset("tone2.mp3"), shadowOf(players.get(2)).getDataSource());
		assertEquals(asset("tone1.mp3"), shadowOf(players.get(3)).getDataSource());
		assertEquals(State.END, shadowOf(players.get(2)).getState());
		assertEquals(State.STARTED, shadowOf(players.get(3)).getState());
	}

	@Test
	public void pauseHoldsEveryPlayingChannelAndItsTimingUntilResume() {
		launchHearing();
		MediaPlayer narration = players.get(0);
		post("TCSunTouched");
		advance(300);
		// Paused at 300 ms, before the second word at 500 ms.
		EngineHost.controller.pause();
		assertEquals(State.PAUSED, shadowOf(narration).getState());
		assertEquals(State.PAUSED, shadowOf(players.get(1)).getState());
		// Three seconds of paused time announce no more words and do not finish the narration.
		advance(3000);
		assertEquals(1, heard.named("TCWordSpoken").size());
		assertEquals(0, heard.named("TCNarrationDone").size());
		EngineHost.controller.resume();
		assertEquals(State.STARTED, shadowOf(narration).getState());
		assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
		// After resume the remaining timing runs on, and the narration finishes within 1800 ms.
		advance(1800);
		assertEquals(1, heard.named("TCNarrationDone").size());
	}

	@Test
	public void narrationEffectsAndMusicSettingsLeaveTheirChannelsOut() {
		// A looping music entry on page 0 is added while narration and sound effects are switched
		// off.
		EngineHost.launch(book -> {
			addAudio(book, Map.of("Channel", "Music", "ResourceName", "music", "IsBackgroundMusic", true,
					"PlayNotificationsTriggers", new String[] {"TCPageTransitionFinished_0"}));
			NSDictionary settings = (NSDictionary) book.get("Settings");
			settings.put("Narration", "None");
			settings.put("SoundEffects", "0");
		});
		post("TCSunTouched");
		post("TCSunReleased");
		// Only the music player exists, since narration and both effect triggers made none.
		assertEquals(1, players.size());
		assertEquals(asset("music.mp3"), shadowOf(players.get(0)).getDataSource());
		// With music switched off, reopening page 0 and turning to the next page make no new
		// player.
		post("TCChangeBookSetting", "changedBookSettings", new HashMap(Map.of("BackgroundMusic", "0")));
		post("TCShowSpecificPage", "PageNumber", "0");
		post("TCNextPageTrigger");
		assertEquals(1, players.size());
	}

	@Test
	public void musicPlaysOverItsPageRangeFromTheFirstPageAndFollowsTheSetting() {
		EngineHost.launch(book -> book.put("FirstPageToLoad", 1));
		// Opening on page 1 starts the book's background music, which is the last player made.
		MediaPlayer music = players.get(players.size() - 1);
		assertEquals(asset("music.mp3"), shadowOf(music).getDataSource());
		assertTrue(music.isLooping());
		assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0.001f);
		int created = players.size();
		post("TCNextPageTrigger");
		assertEquals(2, AppContext.getInstance().getCurrentPage());
		// Moving to page 2 keeps the same music player playing.
		assertEquals(created, players.size());
		assertEquals(State.STARTED, shadowOf(music).getState());
		post("TCChangeBookSetting", "changedBookSettings", new HashMap(Map.of("BackgroundMusic", "0")));
		// Turning music off ends that player, and turning it on again makes a new one.
		assertEquals(State.END, shadowOf(music).getState());
		post("TCChangeBookSetting", "changedBookSettings", new HashMap(Map.of("BackgroundMusic", "1")));
		music = players.get(players.size() - 1);
		assertEquals(State.STARTED, shadowOf(music).getState());
		// The next page ends the music, since it lies outside the music's page range.
		post("TCNextPageTrigger");
		assertEquals(State.END, shadowOf(music).getState());
	}

	@Test
	public void musicThatCannotBeOpenedLeavesItsPagesQuiet() {
		// Opening nomusic.mp3 will throw an IOException in the shadow player.
		ShadowMediaPlayer.addException(DataSource.toDataSource("nomusic.mp3"), new IOException("no such file"));
		// The first entry of the book's Effects list is pointed at that file.
		EngineHost.launch(book -> ((NSDictionary) ((NSArray) book.get("Effects")).objectAtIndex(0)).put("resourceName", "nomusic"));
		post("TCNextPageTrigger");
		assertEquals(State.END, shadowOf(last()).getState());
	}

	@Test
	public void musicStopsForSettingsRecorderAndPauseThenComesBack() {
		EngineHost.launch();
		// Page 1 starts the music, and each of settings, recorder and pause stops it, while each
		// return starts the same file again.
		post("TCNextPageTrigger");
		post("TCShowSettingsPage");
		assertEquals(State.END, shadowOf(last()).getState());
		post("TCSettingsPageDone");
		assertEquals(State.STARTED, shadowOf(last()).getState());
		post("TCShowRecorderPage");
		assertEquals(State.END, shadowOf(last()).getState());
		post("TCRecorderPageDone");
		assertEquals(State.STARTED, shadowOf(last()).getState());
		assertEquals(asset("music.mp3"), shadowOf(last()).getDataSource());
		EngineHost.controller.pause();
		assertEquals(State.END, shadowOf(last()).getState());
		EngineHost.controller.resume();
		assertEquals(State.STARTED, shadowOf(last()).getState());
		assertEquals(asset("music.mp3"), shadowOf(last()).getDataSource());
	}

	private MediaPlayer last() {
		return players.get(players.size() - 1);
	}

	private static DataSource asset(String name) {
		// The descriptor's start offset builds the same string as the transform set in setup, so
		// the expected source matches the player's, and try-with-resources closes the descriptor.
		try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(name)) {
			return DataSource.toDataSource("asset@" + fd.getStartOffset());
		} catch (Exception e) {
			// Checked failures are rethrown unchecked so that asset() fits inside assertions.
			throw new RuntimeException(e);
		}
	}

	private static NSDictionary audio(NSDictionary book, int index) {
		// Always reads page 0 of the Pages array.
		NSDictionary page = (NSDictionary) ((NSArray) book.get("Pages")).objectAtIndex(0);
		return (NSDictionary) ((NSArray) page.get("Audio")).objectAtIndex(index);
	}

	private static void addAudio(NSDictionary book, Map<String, Object> fx) {
		NSDictionary page = (NSDictionary) ((NSArray) book.get("Pages")).objectAtIndex(0);
		NSObject[] audio = ((NSArray) page.get("Audio")).getArray();
		// The NSArray is rebuilt one entry longer, with the new entry converted by fromJavaObject,
		// and then put back on the page.
		NSObject[] more = Arrays.copyOf(audio, audio.length + 1);
		more[audio.length] = NSObject.fromJavaObject(fx);
		page.put("Audio", new NSArray(more));
	}
}
