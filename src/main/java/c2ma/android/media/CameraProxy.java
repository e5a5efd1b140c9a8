/*
 * Exposes the device camera as a J2ME Player with a VideoControl. The base class's state machine
 * calls _realise to open the camera and cache its parameters, _start and _stop to run the preview,
 * and _deallocate or _close to release it. Display queries answer with the preview size and source
 * queries with the picture size, both read from the parameters cached when the camera was opened.
 * The preview is attached to the canvas view's surface only through initDisplayMode with a Canvas.
 */
package c2ma.android.media;

import android.hardware.Camera;

import c2ma.android.J2MEProxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class CameraProxy extends MediaPlayer implements VideoControl {

	private Camera cam;
	private Camera.Parameters param;

	@Override
	protected void _close() {
		if (this.cam != null) {
			this.cam.release();
		}
		this.cam = null;
	}

	@Override
	protected void _deallocate() {
		this.cam.release();
		this.cam = null;
	}

	@Override
	protected void _prefetch() {
	}

	@Override
	protected void _realise() {
		this.cam = Camera.open();
		this.param = this.cam.getParameters();
	}

	@Override
	protected void _start() {
		// Reopens the camera after a deallocate released it, e.g. PREFETCHED to REALIZED via
		// deallocate, then start, which runs _prefetch and _start with cam null.
		if (this.cam == null) {
			this.cam = Camera.open();
			this.param = this.cam.getParameters();
		}
		this.cam.startPreview();
	}

	@Override
	protected void _stop() {
		this.cam.stopPreview();
	}

	@Override
	public Control getControl(String controlType) {
		// Only the exact short name matches; any other string, including a fully qualified name,
		// goes to the base class, which returns null.
		if (controlType.equals("VideoControl")) {
			return this;
		} else {
			return super.getControl(controlType);
		}
	}

	@Override
	public int getDisplayHeight() {
		return this.param.getPreviewSize().height;
	}

	@Override
	public int getDisplayWidth() {
		return this.param.getPreviewSize().width;
	}

	@Override
	public int getDisplayX() {
		return 0;
	}

	@Override
	public int getDisplayY() {
		return 0;
	}

	@Override
	public byte[] getSnapshot(String imageType) throws MediaException {
		class CallBack implements Camera.PictureCallback {

			private volatile byte[] data;

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				this.data = data;
			}
		}
		CallBack back = new CallBack();
		// imageType is ignored; the bytes arrive through the third (JPEG) callback, and the
		// calling thread yields until onPictureTaken stores them in the volatile field.
		this.cam.takePicture(null, null, back);
		// wait until the camera delivers the picture
		while (back.data == null) {
			Thread.yield();
		}
		return back.data;
	}

	@Override
	public int getSourceHeight() {
		return this.param.getPictureSize().height;
	}

	@Override
	public int getSourceWidth() {
		return this.param.getPictureSize().width;
	}

	@Override
	public Object initDisplayMode(int mode, Object container) {
		// Other container types, and any exception while setting the preview surface, leave the
		// display unchanged; the result is always null.
		if (container instanceof Canvas) {
			try {
				this.cam.setPreviewDisplay(J2MEProxy.canvasView.holder);
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	public void setDisplayFullScreen(boolean fullScreenMode)
			throws MediaException {
	}

	@Override
	public void setDisplayLocation(int x, int y) {
	}

	@Override
	public void setDisplaySize(int width, int height) throws MediaException {
	}

	@Override
	public void setVisible(boolean visible) {
	}

}
