/*
 * Runs the player once under Robolectric as a JUnit test, with native graphics on a 1280 × 768
 * landscape screen. It reports the shown page and renders the whole window to a PNG.
 */
package com.alleno.touchooplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alleno.touchooplayer.MainEngine.AllenoEngine;
import com.alleno.touchooplayer.util.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the player: `mvn -q test -Dtest=Launcher`. It launches AllenoEngine as Android's
 * launcher does, plays the host's part, prints the page shown and writes target/touchooplayer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h768dp-land")
public class Launcher {

	@Test
	public void start() throws Exception {
		AllenoEngine engine = EngineHost.launch();
		AppContext book = AppContext.getInstance();
		// Pages are numbered from 0, so the last index printed is one less than the page count.
		System.out.println("Showing page " + book.getCurrentPage() + " of pages 0 to " + (book.getPageCount() - 1));
		View window = engine.getWindow().getDecorView();
		// The decor view's size covers the whole window, so the image includes the panel and the
		// page alike.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/touchooplayer.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The window is in target/touchooplayer.png");
	}
}
