/*
 * SurfaceView that paints a placeholder "Loading..." text onto its surface on demand. repaint
 * locks the holder's canvas, draws, and posts it. The repaint flag blocks nested or overlapping
 * repaints until onDraw clears it.
 */
package c2ma.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.lcdui.Graphics;

public class AppInstallerCanvasView extends SurfaceView implements SurfaceHolder.Callback
{
	public SurfaceHolder holder = getHolder();
	/**
	 * True while a repaint is in progress. onDraw resets it, and hasRepainted reports its
	 * negation.
	 */
	private boolean repaint;
	private boolean backBuffer;
	private boolean filter;
	private Bitmap buffer;
	private Graphics graph;
				
	public AppInstallerCanvasView(Context context, boolean backBuffer, boolean filter)
	{
		super(context);
		holder.addCallback(this);	
		this.backBuffer = backBuffer;
		this.filter = filter;
	}
	
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    }
		
	public void draw(Canvas canvas)
	{
		onDraw(canvas);
	}

	public boolean hasRepainted()
	{
		return !repaint;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// lockCanvas can return null, for instance before the surface exists. The flag is still
		// cleared so later repaints are not blocked.
		if(canvas==null)
		{
			repaint = false;
			return;
		}

		try
		{
				{
					Paint paint = new Paint(0);
					paint.setColor(0xffffffff);
					// White text at (10, 10).
					canvas.drawText("Loading...", 10, 10, paint);
				}
		}
		finally
		{
				repaint = false;
		}
 	}

	public void repaint()
	{
		if(!repaint)
		{
			Canvas canvas = null;
			repaint = true;
			try {
				synchronized (holder) {
					canvas = holder.lockCanvas();
					draw(canvas);
				}
			} finally {
				try {
					// Posting happens even after a failed draw. Errors are swallowed, including
					// the one thrown when lockCanvas returned null.
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
				}
			}
		}
	}

	public void resize(int appWidth, int appHeight)
	{
		buffer = null;
		graph = null;
	}

	public void stop()
	{
	}

}
