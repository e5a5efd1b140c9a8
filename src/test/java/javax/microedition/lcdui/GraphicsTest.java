/*
 * Tests draw with the port's Graphics onto Android bitmaps, using Robolectric's native graphics so
 * the pixels are real, and read pixels back. They check scaling, clipping, anchors, region copies,
 * opaque colour, arc direction and PNG decoding. bitmap() gives a black ARGB_8888 target, and
 * image() gives a mutable Image filled with one colour to draw from.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import c2ma.android.jojofashion2.installer.Ads.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The port's Graphics and Image on real pixels. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * These are the fully opaque ARGB values that getPixel returns.
	 */
	static final int RED = 0xFFFF0000;
	static final int BLACK = 0xFF000000;

	static Bitmap bitmap(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLACK);
		return b;
	}

	static Image image(int w, int h, int color) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		return img;
	}

	@Test
	public void theScreenScalesAppUnitsToTheCanvas() {
		Bitmap b = bitmap(960, 640);
		// A 960x640 canvas for an app size of 480x320 gives a scale of 2; getXScale is static, so
		// it reflects this latest construction.
		Graphics g = new Graphics(new android.graphics.Canvas(b), 480, 320);
		assertEquals(2f, Graphics.getXScale(), 0f);
		g.setColor(0xFF0000);
		// App units 10 to 19 scale to pixels 20 to 39, so pixels 19 and 40 stay black.
		g.fillRect(10, 10, 10, 10);
		assertEquals(BLACK, b.getPixel(19, 19));
		assertEquals(RED, b.getPixel(20, 20));
		assertEquals(RED, b.getPixel(39, 39));
		assertEquals(BLACK, b.getPixel(40, 40));
	}

	@Test
	public void setClipReplacesTheClipAndResetClipFreesIt() {
		Bitmap b = bitmap(40, 40);
		Graphics g = new Graphics(b);
		g.setColor(0xFF0000);
		g.setClip(0, 0, 10, 10);
		// The second clip replaces the first. Intersecting the two would leave an empty clip, and
		// (25,25) would stay black.
		g.setClip(20, 20, 10, 10);
		assertEquals(20, g.getClipX());
		assertEquals(10, g.getClipHeight());
		g.fillRect(0, 0, 40, 40);
		assertEquals(BLACK, b.getPixel(5, 5));
		assertEquals(RED, b.getPixel(25, 25));
		assertEquals(BLACK, b.getPixel(35, 35));
		// After the reset the clip spans the whole 40x40 bitmap, as the clip width shows.
		g._resetClip();
		g.fillRect(0, 0, 40, 40);
		assertEquals(RED, b.getPixel(5, 5));
		assertEquals(40, g.getClipWidth());
	}

	@Test
	public void anchorsPlaceTheImageWhereMidpSays() {
		Image img = image(10, 10, 0xFF0000);
		// Each row is an anchor, then the expected top-left pixel for a 10x10 image drawn at
		// (50,50). Centering subtracts 5, giving 45, and bottom-right subtracts 10, giving 40.
		int[][] cases = {
				{0, 50, 50}, // 0 = TOP|LEFT
				{Graphics.TOP | Graphics.LEFT, 50, 50},
				{Graphics.HCENTER | Graphics.VCENTER, 45, 45},
				{Graphics.BOTTOM | Graphics.RIGHT, 40, 40}};
		for (int[] c : cases) {
			Bitmap b = bitmap(100, 100);
			new Graphics(b).drawImage(img, 50, 50, c[0]);
			assertEquals("anchor " + c[0], RED, b.getPixel(c[1], c[2]));
			// Both corners of the image are red and the pixels one step beyond them are black,
			// which pins the image to exactly 10x10 at the expected place.
			assertEquals("anchor " + c[0], RED, b.getPixel(c[1] + 9, c[2] + 9));
			assertEquals("anchor " + c[0], BLACK, b.getPixel(c[1] - 1, c[2] - 1));
			assertEquals("anchor " + c[0], BLACK, b.getPixel(c[1] + 10, c[2] + 10));
		}
	}

	@Test
	public void drawRegionCopiesTheRegion() {
		Image img = image(20, 10, 0x0000FF);
		Graphics ig = img.getGraphics();
		ig.setColor(0x00FF00);
		ig.fillRect(10, 0, 10, 10);
		Bitmap b = bitmap(40, 40);
		// Transform 0 copies the right, green half of the image (x 10 to 19) untransformed to
		// (5,5), so pixels 5 to 14 are green and pixel 15 is black.
		new Graphics(b).drawRegion(img, 10, 0, 10, 10, 0, 5, 5, Graphics.TOP | Graphics.LEFT);
		assertEquals(0xFF00FF00, b.getPixel(5, 5));
		assertEquals(0xFF00FF00, b.getPixel(14, 14));
		assertEquals(BLACK, b.getPixel(15, 5));
	}

	@Test
	public void coloursAreDrawnOpaque() {
		Bitmap b = bitmap(10, 10);
		Graphics g = new Graphics(b);
		// The colour has no alpha byte, yet it is drawn as 0xFF123456.
		g.setColor(0x123456);
		g.fillRect(0, 0, 10, 10);
		assertEquals(0xFF123456, b.getPixel(5, 5));
	}

	@Test
	public void fillArcTurnsCounterClockwiseFromThreeOClock() {
		Bitmap b = bitmap(100, 100);
		Graphics g = new Graphics(b);
		g.setColor(0xFF0000);
		// Starting at 0 degrees and turning 90 degrees counter-clockwise from three o'clock fills
		// the upper-right quarter, so (70,30) is red and (70,70) is black.
		g.fillArc(0, 0, 100, 100, 0, 90);
		assertEquals(RED, b.getPixel(70, 30));
		assertEquals(BLACK, b.getPixel(70, 70));
	}

	@Test
	public void createImageReadsPngBytes() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap src = bitmap(7, 3);
		// The bitmap is encoded to PNG in memory, and createImage decodes it back, giving 7x3.
		src.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		Image img = Image.createImage(bytes, 0, bytes.length);
		assertEquals(7, img.getWidth());
		assertEquals(3, img.getHeight());
	}
}
