/*
 * Robolectric tests that run with native graphics and the AppTestRunner class loader. Each renders
 * into a small bitmap and counts pixels of one exact colour to show that something was drawn.
 */
package c2ma.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import javax.microedition.lcdui.Graphics;

import c2ma.android.jojofashion2.installer.Ads.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** What the runtime offers that the game does not call: FontExt's system-typeface text and the installer's loading view. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RuntimeViewsTest {
	/**
	 * Only pixels exactly equal to the ARGB value count, so antialiased edges in other shades are
	 * skipped, and the thresholds below stay low.
	 */
	static int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				n += b.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void fontExtDrawsACharacterInASystemTypeface() {
		Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		// A 60x40 app on a 120x80 bitmap gives this Graphics a scale of 2 on each axis.
		Graphics g = new Graphics(new Canvas(b), 60, 40);
		FontExt f = new FontExt();
		f.setFallBackFace("sans-serif", Typeface.BOLD);
		f.setFallBackSize(20);
		f.setfbColor(0xFFFF0000);
		// drawFB must return a positive value, and more than 20 fully opaque red pixels must
		// appear in the bitmap.
		assertTrue(f.drawFB(g, 'W', 5, 0) > 0);
		assertTrue(count(b, 0xFFFF0000) > 20);
	}

	@Test
	public void theInstallerViewDrawsItsLoadingText() {
		Bitmap b = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		AppInstallerCanvasView v = new AppInstallerCanvasView(RuntimeEnvironment.getApplication(), false, false);
		v.draw(new Canvas(b));
		// The loading text must leave more than 5 pure white pixels in the 120x40 bitmap. A
		// repaint call is then expected to set hasRepainted.
		assertTrue(count(b, 0xFFFFFFFF) > 5);
		v.repaint();
		assertTrue(v.hasRepainted());
	}
}
