/*
 * Robolectric tests that drive the narration recorder inside the running engine. Setup opens page
 * 3, posts the notification that shows the recorder, and finds the recorder view in the window.
 * Each test then clicks the recorder's children by index and checks the shadowed MediaRecorder and
 * MediaPlayer, which buttons are selected or visible, and that leaving the recorder brings page 3
 * back. The players list is filled by a create listener registered before launch, so a test can
 * pick the player the app made last.
 */
package com.alleno.touchooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NarrationRecorder;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	// The recorder's children: thumbnail, text, Done, Record, Play, Stop, Next, Previous.
	private static final int DONE = 2, RECORD = 3, PLAY = 4, STOP = 5, NEXT = 6, PREVIOUS = 7;

	/**
	 * Every MediaPlayer created since setup, in creation order, so the last element is the one
	 * made by the most recent Play or page opening.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private AllenoEngine engine;
	private NarrationRecorder recorder;

	@Before
	public void openRecorderFromLastPage() {
		// Registered before launch so that players made while the book opens are counted too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		engine = EngineHost.launch();
		// The parameters go in a mutable HashMap copy of Map.of, the type postNotification takes,
		// and the page number is passed as the string "3".
		post("TCShowSpecificPage", new HashMap(Map.of("PageNumber", "3")));
		post("TCShowRecorderPage", null);
		recorder = EngineHost.find(engine.getWindow().getDecorView(), NarrationRecorder.class);
	}

	@Test
	public void recordPlayAndStopEachSegmentThenDoneReturnsToThePage() throws Exception {
		// While the recorder is shown the engine has no page view, and Done or Back must give it
		// one again.
		assertNull(engine.getPageView());
		assertEquals("The little bird woke up.", text());
		click(RECORD);
		ShadowMediaRecorder recording = shadowOf(mediaRecorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
		// The first text segment records to narration1, and the second, reached with Next, records
		// to narration2.
		assertEquals(file("narration1").getPath(), recording.getOutputPath());
		assertTrue(child(RECORD).isSelected());
		click(STOP);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
		assertTrue(child(STOP).isSelected());
		// The file is created by hand so Play has a file to open, and assertTrue also checks that
		// nothing was there before.
		assertTrue(file("narration1").createNewFile());
		click(PLAY);
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(file("narration1").getPath()), shadowOf(player).getDataSource());
		assertTrue(child(PLAY).isSelected());
		// 2100 ms of main-looper time carries playback to its end, after which Stop is selected
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(State.END, shadowOf(player).getState());
		assertTrue(child(STOP).isSelected());
		// On the first segment Previous is hidden, and on the second and last segment Next is
		// hidden.
		assertEquals(View.GONE, child(PREVIOUS).getVisibility());
		click(NEXT);
		assertEquals("It flew to the moon.", text());
		assertEquals(View.GONE, child(NEXT).getVisibility());
		assertEquals(View.VISIBLE, child(PREVIOUS).getVisibility());
		click(RECORD);
		recording = shadowOf(mediaRecorder());
		assertEquals(file("narration2").getPath(), recording.getOutputPath());
		// Moving to another segment while recording releases the recorder before the text changes.
		click(PREVIOUS);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
		assertEquals("The little bird woke up.", text());
		click(DONE);
		assertNull(EngineHost.find(engine.getWindow().getDecorView(), NarrationRecorder.class));
		assertEquals(3, AppContext.getInstance().getCurrentPage());
		assertNotNull(engine.getPageView());
	}

	@Test
	public void maxDurationAndPauseEndTheRecordingAndBackReturnsToThePage() throws Exception {
		click(RECORD);
		MediaRecorder media = mediaRecorder();
		// The recorder's own info listener is called directly, as if the maximum duration had been
		// reached.
		shadowOf(media).getInfoListener().onInfo(media, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(media).getState());
		assertTrue(child(STOP).isSelected());
		click(RECORD);
		media = mediaRecorder();
		// Pausing the activity releases a running recording, and the activity is resumed before
		// the next Record click.
		EngineHost.controller.pause();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(media).getState());
		EngineHost.controller.resume();
		click(RECORD);
		media = mediaRecorder();
		EngineHost.pressBack(engine);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(media).getState());
		assertNull(EngineHost.find(engine.getWindow().getDecorView(), NarrationRecorder.class));
		assertEquals(3, AppContext.getInstance().getCurrentPage());
		assertNotNull(engine.getPageView());
	}

	@Test
	public void recordedNarrationPlaysInPlaceOfTheBooksOnlyWhileSelected() throws Exception {
		// The bundled book starts with the recorded narration selected.
		assertEquals("TCRecordedNarration", BookSettings.getInstance().getValue("Narration"));
		click(RECORD);
		click(STOP);
		assertTrue(file("narration1").createNewFile());
		click(DONE);
		DataSource recorded = DataSource.toDataSource(file("narration1").getPath());
		// Reopening page 0 is expected to play the file recorded for the first segment.
		post("TCShowSpecificPage", new HashMap(Map.of("PageNumber", "0")));
		assertEquals(recorded, shadowOf(players.get(players.size() - 1)).getDataSource());
		post("TCChangeBookSetting", new HashMap(Map.of("changedBookSettings", new HashMap(Map.of("Narration", "Book")))));
		// Counting players before reopening the page shows that exactly one new player is made,
		// and that it does not play the recorded file.
		int created = players.size();
		post("TCShowSpecificPage", new HashMap(Map.of("PageNumber", "0")));
		assertEquals(created + 1, players.size());
		assertNotEquals(recorded, shadowOf(players.get(created)).getDataSource());
	}

	private View child(int index) {
		return recorder.getChildAt(index);
	}

	private String text() {
		// Child 1 is the segment's text view.
		return ((TextView) child(1)).getText().toString();
	}

	private void click(int index) {
		child(index).performClick();
		// Idling runs whatever the click posted before the test checks the result.
		EngineHost.idle();
	}

	private MediaRecorder mediaRecorder() throws Exception {
		// The private field is read afresh after each Record click, so the checks apply to the
		// current recording and not to one already released.
		java.lang.reflect.Field field = NarrationRecorder.class.getDeclaredField("recorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(recorder);
	}

	private static File file(String audio) {
		// For example, file("narration2") names TC-XX_narration2.3gp in Alleno/Recordings under
		// external storage.
		return new File(Environment.getExternalStorageDirectory(), "Alleno/Recordings/TC-XX_" + audio + ".3gp");
	}

	private static void post(String name, HashMap params) {
		EventManager.getInstance().postNotification(name, params);
		EngineHost.idle();
	}
}
