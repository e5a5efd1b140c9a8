/*
 * Draws MIDP rectangles, arcs and image regions. Each draw sets the paint style, then calls begin,
 * which saves the canvas, scales it and clips to the stored clip rectangle. The draw then renders
 * and restores once, so the canvas matrix and clip between calls stay as the caller left them. The
 * clip is only four stored ints until begin applies it. drawImage goes through drawRegion, which
 * anchors the destination box and then applies a transform matrix.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * MIDP's Graphics on an Android Canvas. The screen's Graphics maps the app's
 * coordinates onto the canvas' size; an image's Graphics draws unscaled. The
 * canvas itself is left untransformed, so callers may draw on getCanvas() in
 * device pixels with getXScale()/getYScale().
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/**
	 * Hold the scales of the screen Graphics built most recently. The Bitmap constructor never
	 * writes them, so an image Graphics made later does not change what getXScale and getYScale
	 * report.
	 */
	private static float screenXScale = 1f;
	private static float screenYScale = 1f;

	private final Canvas canvas;
	private final float xScale;
	private final float yScale;
	private final int width;
	private final int height;
	private final Paint paint = new Paint();
	private int clipX, clipY, clipW, clipH;

	public Graphics(Canvas c, int appWidth, int appHeight) {
		canvas = c;
		width = appWidth;
		height = appHeight;
		// Float division, so a 720-pixel-wide canvas for a 480-wide app gives 1.5 rather than the
		// truncated 1 of integer division.
		xScale = c.getWidth() / (float) appWidth;
		yScale = c.getHeight() / (float) appHeight;
		screenXScale = xScale;
		screenYScale = yScale;
		_resetClip();
	}

	public Graphics(Bitmap b) {
		canvas = new Canvas(b);
		width = b.getWidth();
		height = b.getHeight();
		xScale = 1f;
		yScale = 1f;
		_resetClip();
	}

	public static float getXScale() {
		return screenXScale;
	}

	public static float getYScale() {
		return screenYScale;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void _resetClip() {
		setClip(0, 0, width, height);
	}

	public void setColor(int rgb) {
		// ORing in 0xFF000000 makes every colour opaque, so 0x00FF00 draws solid green, and any
		// alpha byte passed in is overwritten.
		paint.setColor(0xFF000000 | rgb);
	}

	/**
	 * This replaces the clip rectangle without intersecting it with the old one. The rectangle
	 * takes effect only inside begin, in app units.
	 */
	public void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		begin();
		canvas.drawRect(x, y, x + w, y + h, paint);
		canvas.restore();
	}

	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		begin();
		// The half-pixel shift puts a one-pixel stroke on pixel centres, so at scale 1 the outline
		// covers w+1 by h+1 pixels.
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
		canvas.restore();
	}

	/** MIDP angles run counter-clockwise from 3 o'clock, Android's clockwise. */
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		begin();
		// Both angles are negated because the two platforms turn in opposite directions. MIDP
		// start 90 becomes Android -90, and both point at 12 o'clock.
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, paint);
		canvas.restore();
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest, int anchor) {
		// Transforms 4 to 7 swap the axes, so a 30x10 region needs a 10x30 box, and the anchor is
		// computed against that box.
		int dw = transform >= 4 ? h : w;
		int dh = transform >= 4 ? w : h;
		int x = anchorX(xDest, dw, anchor);
		int y = anchorY(yDest, dh, anchor);
		begin();
		canvas.translate(x, y);
		// The matrix moves the untransformed w x h rectangle at the origin onto the dw x dh box,
		// so after the translate it fills the anchored box.
		canvas.concat(transformMatrix(transform, w, h));
		// The source rectangle is copied one to one onto (0,0,w,h). Translate and matrix then
		// place it, and the scale from begin sizes it.
		canvas.drawBitmap(src.bitmap, new Rect(xSrc, ySrc, xSrc + w, ySrc + h), new Rect(0, 0, w, h), null);
		canvas.restore();
	}

	/** Maps a w x h region onto its transformed place at the origin. */
	private static Matrix transformMatrix(int transform, int w, int h) {
		Matrix m = new Matrix();
		switch (transform) {
		// Case 1 keeps x and sets y to h - y, so row 0 lands at h and the region flips top to
		// bottom.
		case 1: m.setValues(new float[] {1, 0, 0, 0, -1, h, 0, 0, 1}); break;
		case 2: m.setValues(new float[] {-1, 0, w, 0, 1, 0, 0, 0, 1}); break;
		case 3: m.setValues(new float[] {-1, 0, w, 0, -1, h, 0, 0, 1}); break;
		// Case 4 swaps x and y, which is why dw and dh are swapped in drawRegion.
		case 4: m.setValues(new float[] {0, 1, 0, 1, 0, 0, 0, 0, 1}); break;
		// Case 5 sets x' to h - y and y' to x, so the corner (0,0) lands at (h,0) inside the h x w
		// box.
		case 5: m.setValues(new float[] {0, -1, h, 1, 0, 0, 0, 0, 1}); break;
		case 6: m.setValues(new float[] {0, 1, 0, -1, 0, w, 0, 0, 1}); break;
		case 7: m.setValues(new float[] {0, -1, h, -1, 0, w, 0, 0, 1}); break;
		// Any other value, 0 included, keeps the identity matrix and draws the region as it is.
		default: break;
		}
		return m;
	}

	/**
	 * HCENTER takes precedence over RIGHT, and LEFT or no flag keeps x. For example x 100 and w 31
	 * with HCENTER give 100 - 15 = 85, because the integer halving drops the remainder.
	 */
	static int anchorX(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - w / 2;
		}
		return (anchor & RIGHT) != 0 ? x - w : x;
	}

	/**
	 * Same rule on y. VCENTER takes precedence over BOTTOM, and TOP, BASELINE or no flag leave y
	 * unchanged.
	 */
	static int anchorY(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - h / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - h : y;
	}

	/** Scales to app units and clips; each draw ends with canvas.restore(). */
	private void begin() {
		// The save pairs with exactly one restore in each draw method. A missing restore would
		// leave this scale and clip stacked onto every later draw.
		canvas.save();
		canvas.scale(xScale, yScale);
		// The clip is applied after the scale, so it is read in app units.
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}
}
