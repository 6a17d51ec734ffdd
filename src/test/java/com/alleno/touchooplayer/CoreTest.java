/*
 * Checks the book model without the engine activity: plist loading, page scaling and parsing,
 * settings, narration paths and data files. Before each test the singletons are reset and
 * AppContext and BookStore are attached to a plain Activity. The small inline book is then loaded.
 * The fixed landscape screen qualifier is what the scaling test's numbers depend on. Recorder is
 * also used by ComponentsTest to capture notification names.
 */
package com.alleno.touchooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.alleno.touchooplayer.util.core.BookStore;
import com.alleno.touchooplayer.util.core.EventKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land")
public class CoreTest {

	/**
	 * A 512 × 384 book of two pages; only the first has a Components dictionary, which is empty.
	 */
	static final String BOOK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>PageWidth</key><integer>512</integer><key>PageHeight</key><integer>384</integer>"
			+ "<key>Volume</key><real>0.5</real><key>Loop</key><true/>"
			+ "<key>Settings</key><dict><key>Narration</key><string>Book</string></dict>"
			+ "<key>Pages</key><array><dict><key>Components</key><dict/></dict><dict/></array>"
			+ "</dict></plist>";

	/**
	 * heard is found by name when the observer is registered. It appends the value under key name
	 * of each notification's params, in arrival order.
	 */
	public static class Recorder {
		public final ArrayList<String> names = new ArrayList<>();

		public void heard(HashMap params) {
			names.add((String) params.get("name"));
		}
	}

	@Before
	public void loadBook() throws Exception {
		// The reset must come first so that attaching and loading act on new singletons, not on
		// those a previous test left behind.
		EngineHost.freshProcess();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.getInstance().attach(activity);
		BookStore.getInstance().attach(activity);
		AppContext.getInstance().loadBookData(new ByteArrayInputStream(BOOK.getBytes("UTF-8")));
	}

	@Test
	public void bookPlistLoadsIntoTheTypesTheCodeCastsTo() {
		AppContext book = AppContext.getInstance();
		assertEquals(2, book.getPageCount());
		assertTrue(book.getPage(0).get("Components") instanceof HashMap);
		assertEquals(384, ((NumericValue) book.getValue("PageHeight")).asInteger().intValue());
		assertEquals(0.5f, ((NumericValue) book.getValue("Volume")).asFloat(), 0f);
		assertEquals(Boolean.TRUE, book.getValue("Loop"));
		assertEquals("Book", book.getSetting("Narration"));
	}

	@Test
	public void pageScalesToTheScreenKeepingItsShapeAndIsCentred() {
		AppContext book = AppContext.getInstance();
		// 1280x768 screen, 512x384 page: scale 2, page 1024 wide, 128 on each side.
		assertEquals(1024, book.getPageWidth());
		assertEquals(128, book.getLeftMargin());
		// With scale 2, 10.5 becomes 21 and a height of 15 becomes 30. An alpha of 1 maps to 255
		// and 0.5 to 128.
		assertEquals(21, book.scaleX(10.5f));
		assertEquals(30f, book.scaleHeight(15f), 0f);
		assertEquals(Color.argb(255, 207, 60, 58), AppContext.parseColor("207,60,58,1"));
		assertEquals(Color.argb(128, 0, 0, 255), AppContext.parseColor("0,0,255,0.5"));
		// The four numbers are read as x, y, width and height, so 10,20,30,40 gives the Rect from
		// (10,20) to (40,60).
		assertEquals(new Rect(10, 20, 40, 60), AppContext.parseRect("10,20,30,40"));
	}

	@Test
	public void settingStartsFromTheBookLastsAndApplyingNotifies() {
		Recorder recorder = new Recorder();
		EventManager.getInstance().addObserver(recorder, "heard", "TCSettingChanged");
		assertEquals("Book", BookSettings.getInstance().getValue("Narration"));
		HashMap changes = new HashMap();
		changes.put("Narration", "None");
		BookSettings.getInstance().applyChanges(changes);
		BookSettings.getInstance().setValue("savedText", "reader", "Ann");
		// Values read back after clear() show that applied and set values outlive the singleton,
		// not just the instance that stored them.
		BookSettings.clear();
		assertEquals("None", BookSettings.getInstance().getValue("Narration"));
		assertEquals("Ann", BookSettings.getInstance().getValue("savedText", "reader"));
		assertTrue(recorder.names.contains("TCSettingChanged"));
	}

	@Test
	public void vocalPathTakesARecordingOnlyWhenItExistsAndTheSettingAsksForIt() throws Exception {
		File recording = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ EventKeys.getRecordingsPath() + "TC-XX_narration1.3gp");
		BookSettings.getInstance().setValue("Narration", "TCRecordedNarration");
		assertEquals("narration1", BookStore.getInstance().getVocalPath("narration1"));
		recording.getParentFile().mkdirs();
		recording.createNewFile();
		assertEquals(recording.getAbsolutePath(), BookStore.getInstance().getVocalPath("narration1"));
		BookSettings.getInstance().setValue("Narration", "Book");
		assertEquals("narration1", BookStore.getInstance().getVocalPath("narration1"));
	}

	@Test
	public void dataFileGivesTheTimings() throws Exception {
		// narration1.txt must yield three entries. The second has Time 500 as a Float and its
		// Comment text kept whole.
		ArrayList timings = BookStore.getInstance().readDataFile("narration1.txt");
		assertEquals(3, timings.size());
		HashMap second = (HashMap) timings.get(1);
		assertEquals(500f, (Float) second.get("Time"), 0f);
		assertEquals("little (310,100,180,60)", second.get("Comment"));
	}
}
