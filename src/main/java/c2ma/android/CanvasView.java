/*
 * SurfaceView that renders the J2ME display canvas obtained from J2MEProxy.instance, which must
 * already be set. When backBuffer is on, the J2ME canvas paints into a bitmap at app resolution
 * that is scaled to the view. Otherwise it paints straight onto the surface canvas through a
 * Graphics wrapper. The first layout pass triggers midlet creation, and later layouts update the
 * screen size. repaint locks the surface, calls onDraw and posts the result, and the repaint flag
 * prevents overlapping repaints.
 */
package c2ma.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.lcdui.Graphics;

public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {
	public SurfaceHolder holder = getHolder();
	private boolean repaint;
	private boolean backBuffer;
	private boolean filter;
	private Bitmap buffer;
	private Graphics graph;
	/**
	 * Size at which graph was built in the direct-draw path. -1 forces a rebuild on the first
	 * draw.
	 */
	private int graphWidth = -1;
	private int graphHeight = -1;

	public CanvasView(Context context, boolean backBuffer, boolean filter) {
		super(context);
		holder.addCallback(this);
		this.backBuffer = backBuffer;
		this.filter = filter;
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void draw(Canvas canvas) {
		onDraw(canvas);
	}

	public boolean hasRepainted() {
		return !repaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null canvas from lockCanvas still clears the flag, so future repaints are not blocked.
		if (canvas == null) {
			repaint = false;
			return;
		}

		try {
			javax.microedition.lcdui.Canvas canvas2 = J2MEProxy.instance.getDisplayCanvas();
			if (canvas2 != null) {

				if (backBuffer) {
					// The bitmap is created once at app resolution and reused. resize sets it to
					// null so it is rebuilt at the new size.
					if (buffer == null) {
						int width = J2MEProxy.instance.appWidth();
						int height = J2MEProxy.instance.appHeight();
						
						Log.w("onDraw", "creating backbuffer: " + width + ", " + height);

						buffer = Bitmap.createBitmap(width, height,
								Bitmap.Config.RGB_565);
					}

					synchronized (buffer) {
						if (graph == null) {
							graph = new Graphics(buffer);
						}
						graph._resetClip();
						canvas2._paint(graph);
						Rect srcRect = new Rect(0, 0, buffer.getWidth(), buffer
								.getHeight());
						// Scales the whole app-sized bitmap to the view. For example, 240x320
						// drawn into a 480x640 view is doubled in each direction, and filter
						// smooths that scaling.
						Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
						Paint paint = new Paint(filter ? Paint.FILTER_BITMAP_FLAG
								: 0);
						canvas.drawBitmap(buffer, srcRect, dstRect, paint);
					}
				} else {
					// The Graphics wraps this frame's canvas and is kept until the app size
					// changes.
					if (graph == null
							|| graphWidth != J2MEProxy.instance.appWidth()
							|| graphHeight != J2MEProxy.instance.appHeight()) {
						graph = new Graphics(canvas, J2MEProxy.instance
								.appWidth(), J2MEProxy.instance.appHeight());
						graphWidth = J2MEProxy.instance.appWidth();
						graphHeight = J2MEProxy.instance.appHeight();
					}

					graph._resetClip();
					canvas2._paint(graph);
				}
			} else {
				Paint paint = new Paint(0);
				paint.setColor(0xffffffff);
				canvas.drawText("Loading...", 10, 10, paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			repaint = false;
		}

		// These overlays are drawn after the app frame, even if painting it threw.
		J2MEProxy.instance.drawDebugInfo(canvas);
		J2MEProxy.instance.drawAds(canvas);
		J2MEProxy.instance.drawUI(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		Log.i("CanvasView", "onLayout changed " + changed + " left " + left
				+ " top " + top + " right " + right + " bottom " + bottom);

		// The first layout creates the midlet, so it starts only once the view has real bounds.
		// Later layouts only update the screen size.
		if (!J2MEProxy.instance.bOnLayoutDone) {
			J2MEProxy.instance.bOnLayoutDone = true;
			J2MEProxy.instance.createMidlet();
		} else {
			// update renderer
			J2MEProxy.instance.updateScreenSize();
		}
	}

	public void repaint() {
		// Skips the call while another repaint has not yet reached onDraw.
		if (!repaint) {
			Canvas canvas = null;
			repaint = true;
			try {
				synchronized (holder) {
					canvas = holder.lockCanvas();
					draw(canvas);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Dropping buffer and graph makes the next onDraw rebuild them at the new size.
	 */
	public void resize(int appWidth, int appHeight) {
		buffer = null;
		graph = null;

		javax.microedition.lcdui.Canvas canvas = J2MEProxy.instance.getDisplayCanvas();
		if (canvas != null) {
		}
	}

	/**
	 * Forwards stop to the J2ME canvas, if one exists.
	 */
	public void stop() {
		javax.microedition.lcdui.Canvas canvas = J2MEProxy.instance.getDisplayCanvas();
		if (canvas != null) {
			canvas.stop();
		}
	}
}
