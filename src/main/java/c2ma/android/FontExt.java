/*
 * Draws single characters and measures their widths with an Android Paint and a Typeface chosen by
 * setFallBackFace, applying optional outline, drop-shadow, vertical-fade and anti-alias effects
 * selected by bit flags. Callers pass coordinates in logical units: drawing multiplies them by the
 * Graphics scale factors, and measuring divides the width back by the X scale. Size, offset and
 * factor setters only change fields that take effect on the next draw or measure, while setfbColor
 * also updates the Paint at once. Drawing does nothing until a typeface has been set.
 */
package c2ma.android;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import javax.microedition.lcdui.Graphics;

public class FontExt {
        private String fontFace;
	private int fontSize = 3;
	/**
	 * Bit set of the constants below; the outline and fade colour setters switch their flags on,
	 * and resetFallBackFlags clears every flag.
	 */
	private int fontFlags = 0;
	private int color = 0xFFFFFFFF;
	private int colorVertFade = 0xFFFFFFFF;
	private int colorOutline = 0xFFFFFFFF;
	/**
	 * Multipliers set by setSizeFactors from percentages, so 100 gives 1.0.
	 */
	private float heightFactor = 1.f;
	private float widthFactor = 1.f;
	/**
	 * Offsets in units of the text size, set by setOffsets; the defaults of 1.0 shift by a full
	 * text size in each direction.
	 */
	private float xOffset = 1.f;
	private float yOffset = 1.f;
	private Paint paint;
	private Typeface typeFace = null;
	private LinearGradient gradient = null;

	public static final int ANTIALIAS = 1;
	public static final int VERTFADE = 2;
	public static final int OUTLINE = 4;
	public static final int OUTLINE_HARD = 8;
	public static final int OUTLINE_DROPSHADOWLOWRIGHT = 16;
	public static final int OUTLINE_DROPSHADOWLOWLEFT = 32;

	public FontExt() {
		paint = new Paint();
	}

	public void addFallBackFlags(int flag) {
		fontFlags |= flag;
	}

	public int drawFB(Graphics g, char ch, int x, int y) {
		tmpChr[0] = ch;
		// Draws through the shared one-character buffer and returns the advance in logical units.
		drawFB(g, tmpChr, x, y);
		return getFBWidth(ch);
	}

	/**
	 * Only chrs[0] is drawn, because every drawText call passes a count of 1.
	 */
	public void drawFB(Graphics g, char[] chrs, int x, int y) {
		Canvas canvas = g.getCanvas();

		if (typeFace != null) {
			// Example: fontSize 20, Y scale 1.5 and heightFactor 1.0 give a text size of 30 device
			// pixels.
			paint.setTextSize(fontSize * Graphics.getYScale() * heightFactor);
			int xr = (int) (x * Graphics.getXScale());
			int yr = (int) (y * Graphics.getYScale());
			paint.setTextAlign(Paint.Align.LEFT);
			// drawText takes the baseline, so one text size is added to move below y; with yOffset
			// 0 and the size above, y = 10 puts the baseline at 15 + 30 = 45.
			yr += paint.getTextSize() * (yOffset + 1);
			xr += paint.getTextSize() * xOffset;
			boolean skipDrawing = false;
			if ((fontFlags & OUTLINE) != 0) {
				// A hard outline is four copies in the outline colour, offset diagonally by a
				// tenth of the unscaled fontSize and drawn before the real glyph; the fill colour
				// is then restored.
				if ((fontFlags & OUTLINE_HARD) != 0) {
					paint.setColor(colorOutline);
					canvas.drawText(chrs, 0, 1, xr + fontSize * 0.1f,
							yr + fontSize * 0.1f, paint);
					canvas.drawText(chrs, 0, 1, xr + fontSize * 0.1f,
							yr - fontSize * 0.1f, paint);
					canvas.drawText(chrs, 0, 1, xr - fontSize * 0.1f,
							yr + fontSize * 0.1f, paint);
					canvas.drawText(chrs, 0, 1, xr - fontSize * 0.1f,
							yr - fontSize * 0.1f, paint);
					paint.setColor(color);
					skipDrawing = true;
				}
				if ((fontFlags & OUTLINE_DROPSHADOWLOWLEFT) != 0) {
					paint.setShadowLayer(fontSize * 0.15f, fontSize * 0.15f, fontSize * 0.15f,
							colorOutline);
					skipDrawing = true;
				}
				if ((fontFlags & OUTLINE_DROPSHADOWLOWRIGHT) != 0) {
					paint.setShadowLayer(fontSize * 0.15f, fontSize * 0.15f, fontSize * 0.15f,
							colorOutline);
					skipDrawing = true;
				}
				// With OUTLINE alone, a shadow layer with no offset draws a soft halo in the
				// outline colour.
				if (!skipDrawing) {
					paint.setShadowLayer(fontSize * 0.15f, 0.f, 0.f, colorOutline);
				}
			}
			if ((fontFlags & VERTFADE) != 0) {
				// The fade runs upward from just above the baseline to near the glyph top, going
				// from color to colorVertFade; CLAMP holds the end colours beyond that range.
				gradient = new LinearGradient(xr, yr - fontSize * 0.1f, xr, yr
						- fontSize * 0.9f, color, colorVertFade,
						Shader.TileMode.CLAMP);
				paint.setShader(gradient);
			}
			if ((fontFlags & ANTIALIAS) != 0) {
				paint.setAntiAlias(true);
			}
			canvas.drawText(chrs, 0, 1, xr, yr, paint);
			// Clearing the shader keeps this gradient from applying to the next draw.
			paint.setShader(null);
		}
	}

	char[] tmpChr = new char[1];
	float[] tmpWidth = new float[1];

	public int getFBWidth(char ch) {
		paint.setTextSize(fontSize * Graphics.getYScale() * heightFactor);

		tmpChr[0] = ch;
		// Measured at the same scaled size used for drawing.
		paint.getTextWidths(tmpChr, 0, 1, tmpWidth);
		float xScale = Graphics.getXScale();
		if (xScale == 0.0f) {
			xScale = 1.0f;
		}
		// The scaled width is converted back to logical units and rounded: 25 device pixels with
		// widthFactor 1.0 and X scale 2 give 12.5 + 0.5, so 13.
		return (int) ((tmpWidth[0] * widthFactor) / xScale + 0.5f);
	}

	public void resetFallBackFlags() {
		fontFlags = 0;
	}

	public void setFallBackFace(String facestring, int style) {
		this.fontFace = facestring;
		typeFace = Typeface.create(facestring, style);
		paint.setTypeface(typeFace);
	}

	public void setFallBackSize(int size) {
		this.fontSize = size;
	}

	public void setOffsets(int xoff, int yoff) {
		// Percentages of the text size: setOffsets(0, 0) places the baseline one text size below y
		// with no horizontal shift.
		yOffset = yoff * 0.01f;
		xOffset = xoff * 0.01f;
	}

	public void setSizeFactors(int factorx, int factory) {
		heightFactor = factory * 0.01f;
		widthFactor = factorx * 0.01f;
	}

	public void setfbColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public void setfbColorOutline(int colorOutline) {
		this.colorOutline = colorOutline;
		fontFlags |= OUTLINE;
	}

	public void setfbColorVertFade(int colorVertFade) {
		this.colorVertFade = colorVertFade;
		fontFlags |= VERTFADE;
	}

}
