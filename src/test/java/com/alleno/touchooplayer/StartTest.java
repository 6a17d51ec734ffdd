package com.alleno.touchooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.SeekBar;

import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.util.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void bundledBookOpensOnItsFirstPageWithItsControlPanel() {
		AllenoEngine engine = EngineHost.launch();
		assertNotNull(engine.getPageView());
		assertEquals(0, AppContext.getInstance().getCurrentPage());
		assertNotNull(EngineHost.find(engine.getWindow().getDecorView(), SeekBar.class));
	}
}
