/*
 * Wraps an Android Bitmap as a MIDP Image: images made by size are blank ARGB bitmaps that
 * getGraphics can draw into, and every decoded image is immutable.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import c2ma.android.J2MEProxy;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Starts opaque white, as MIDP expects of a new mutable image.
		b.eraseColor(0xFFFFFFFF);
		return new Image(b, true);
	}

	public static Image createImage(String name) throws IOException {
		InputStream in = J2MEProxy.getStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		// The resource stream is closed whether decoding succeeds or throws.
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public static Image createImage(InputStream stream) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(stream);
		if (b == null) {
			throw new IOException("not an image");
		}
		return new Image(b, false);
	}

	/**
	 * Unlike the stream form, undecodable bytes raise an unchecked IllegalArgumentException rather
	 * than IOException.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap b = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (b == null) {
			throw new IllegalArgumentException("not an image");
		}
		return new Image(b, false);
	}

	public Graphics getGraphics() {
		// Only images from createImage(width, height) take a Graphics; decoded ones throw here.
		if (!mutable) {
			throw new IllegalStateException("immutable image");
		}
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
