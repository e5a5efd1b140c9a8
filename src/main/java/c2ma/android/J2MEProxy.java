/*
 * Hosts a MIDP application inside an Android Activity. It loads the MIDlet class named in string
 * resources, shows a CanvasView, and turns touch, key and trackball input into calls on the
 * current lcdui Canvas, scaling touch points to the app's logical size. Static fields (instance,
 * canvasView, midlet, packageName, prefix) let static helpers such as getStream, getString and
 * getProperty serve the MIDlet's resource and property lookups, so they need a live activity that
 * has passed onCreate and onStart. Lifecycle callbacks forward pause and start to the MIDlet.
 * Video playback goes through mHandler messages that swap the content view to a VideoView and back
 * again.
 */
package c2ma.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class J2MEProxy extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Action of the broadcast that onStart sends, carrying a package: URI for this app.
	 */
	private static final String APPLICATION_LAUNCHED = "com.sonyericsson.android.intent.action.APPLICATION_LAUNCHED";
	/**
	 * Minimum number of milliseconds between forwarded pointer drags; any move that arrives sooner
	 * is dropped.
	 */
	private static final long DRAG_LIMIT = 50;
	static public final int MSG_PLAY_VIDEO = 1;
	static public final int MSG_END_VIDEO = 2;
	static public final int MSG_STOP_VIDEO = 3;
	/**
	 * A trackball movement whose magnitude on one axis is below this value is treated as zero on
	 * that axis.
	 */
	private static final float TRACK_MOVE_THRESHOLD = 0.01f;
	/**
	 * In sticky trackball mode, the same direction must be counted more than this many times
	 * before one press and release pair is sent.
	 */
	private static final int TRACK_THRESHOLD = 3;
	/**
	 * Logical MIDlet screen size, read from resources in updateScreenSize, or the device size when
	 * resources give non-positive values; dispatchTouchEvent scales touches to it.
	 */
	private static int appHeight;
	private static int appWidth;
	/**
	 * Set in onCreate and onStart, and cleared in onDestroy when noSystemExit is true; the static
	 * helpers dereference it without checking.
	 */
	static public J2MEProxy instance = null;
	/**
	 * Target package and class stored by setBMGActivity; mBMGResult is filled by onActivityResult
	 * or by IncomingHandler.
	 */
	static public String mBMGPackage = null;
	static public String mBMGClass = null;
	static public String mBMGResult = null;
	/**
	 * Shared across activity instances. createMidlet() only builds one while this is null, and
	 * onStart drops it when clear is set.
	 */
	private static MIDlet midlet = null;
	static public String packageName = null;
	public static CanvasView canvasView = null;
	/**
	 * Read from the app.noSystemExit resource; when it is true, onDestroy destroys the MIDlet and
	 * resets the statics.
	 */
	static public boolean noSystemExit = true;
	static public boolean exiting=false;
	/**
	 * While true, the touch, key and trackball handlers ignore input.
	 */
	public static boolean isDestroying=false;
	/**
	 * Set by onDestroy so that the next onStart discards the old MIDlet; the MIDlet start thread
	 * resets it to false.
	 */
	static public boolean clear=false;
	/**
	 * The last view passed through setContentView, kept so that resetCurrentView can show it
	 * again.
	 */
	public static View currentView;
	static public boolean appLandscape = false;
	/**
	 * Monitor notified when a result arrives in onActivityResult or IncomingHandler.
	 */
	public static Object mBMGObject = new Object();

	/**
	 * Package name of the runtime activity class plus a dot, put in front of the app.* resource
	 * keys.
	 */
	public static String prefix="";
	public static boolean bAltPressed = false;
	
	private String className;
	public Configuration config;
	/**
	 * Key currently held. onKeyDown ignores further downs of the same code until onKeyUp resets
	 * this to 0.
	 */
	private int currentKey;
	
	//***** to play video *****//
	VideoData videoData;
	VideoView videoView;
	
	//Width and height of the actual phone
	public int height;
	public int width;
	public int orentation;
	//******* for scrolling *****//
	private long touchMoveTimer;
	/**
	 * Time of the last non-sticky trackball press; TrackBallThread releases the key after 150 ms
	 * with no new press.
	 */
	long trackActionTime;
	
	private int trackTick;
	/**
	 * Cached on-screen bounds of canvasView used to scale touches; null forces a new measurement
	 * on the next touch.
	 */
	private Rect visibleRect;

	boolean mBound;
	/**
	 * Stays null when no PowerManager is available; backLight swallows the resulting exception.
	 */
	protected PowerManager.WakeLock mWakeLock;
	// Android key codes mapped to MIDP key codes
	private int[][] KEYMAP = { { 19, javax.microedition.lcdui.Canvas.UP }, { 20, javax.microedition.lcdui.Canvas.DOWN },
			{ 21, javax.microedition.lcdui.Canvas.LEFT }, { 22, javax.microedition.lcdui.Canvas.RIGHT },
			{ 23, javax.microedition.lcdui.Canvas.FIRE }, { 7, javax.microedition.lcdui.Canvas.KEY_NUM0 },
			{ 8, javax.microedition.lcdui.Canvas.KEY_NUM1 }, { 9, javax.microedition.lcdui.Canvas.KEY_NUM2 },
			{ 10, javax.microedition.lcdui.Canvas.KEY_NUM3 }, { 11, javax.microedition.lcdui.Canvas.KEY_NUM4 },
			{ 12, javax.microedition.lcdui.Canvas.KEY_NUM5 }, { 13, javax.microedition.lcdui.Canvas.KEY_NUM6 },
			{ 14, javax.microedition.lcdui.Canvas.KEY_NUM7 }, { 15, javax.microedition.lcdui.Canvas.KEY_NUM8 },
			{ 16, javax.microedition.lcdui.Canvas.KEY_NUM9 }, { 18, javax.microedition.lcdui.Canvas.KEY_POUND },
			{ 17, javax.microedition.lcdui.Canvas.KEY_STAR }, { 82, -6 },
			{ 4, -11 }, { 1, -6 },
			{ 2, -7 }
	};
	/**
	 * onPause and onWindowFocusChanged skip pausing the MIDlet during the 1000 ms after this
	 * timestamp.
	 */
	public long exitTime = 0;
	long dragTime = 0;
	/**
	 * Last forwarded drag point, or -1 when no drag is in progress.
	 */
	int oldDragX = -1;
	int oldDragY = -1;
	int oldDownX = -1;
	int oldDownY = -1;
	/**
	 * onResume and focus changes only restart the MIDlet once this is true.
	 */
	public boolean bOnLayoutDone = false;
	public boolean mBannerAds = false;
	/**
	 * Created in onCreate; before that, post and postDelay do nothing.
	 */
	private Handler m_PostHandler = null;

	// CRC-32 of the resource path, used to name the packed resource files
	public static int calcCrc(byte[] buf)
	{
		// Bitwise reflected CRC. The register starts as all ones, each byte is folded in over
		// eight shift steps, and the result is inverted at the end.
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < buf.length; i++)
		{
			// Masking with 0xff stops the sign extension of negative bytes from leaking into the
			// table index.
			int cur = (buf[i] ^ crc) & 0xff;
			for (int j = 0; j < 8; j++)
			{
				if ((cur & 1) == 1)
					cur = (cur >>> 1) ^ 0xEDB88320;
				else
					cur >>>= 1;
			}
			crc = (crc >>> 8) ^ cur;
		}
		// The result may be negative. Integer.toHexString prints it as unsigned, with leading
		// zeros dropped.
		return ~crc;
	}

	/**
	 * Reflective construction needs a public no-argument constructor. On failure midlet keeps its
	 * previous value and the exception, plus its cause, is printed.
	 */
	private void createMidlet(String className)
	{
		try
		{
			midlet = (MIDlet) Class.forName(className).newInstance(); 
		} catch (Exception e)
		{
			e.printStackTrace();
			if (e.getCause() != null)
				e.getCause().printStackTrace();
		}
	}

	static public void gc()
	{
		// nothing to do here
	}


	/**
	 * Lookup order: the locale and platform keys are fixed values, then the string resource
	 * "property.<key>" is tried, then System.getProperty. A default locale of en_US gives "en-US".
	 * A null key throws at equals.
	 */
	static public String getProperty(String key)
	{
		String result = null;
		if (key.equals("microedition.locale"))
		{
			Locale l = Locale.getDefault();
			result = l.getLanguage() + "-" + l.getCountry();
		}
		if (key.equals("microedition.platform"))
		{			
			result="Android";
		}
		if (result == null)
			result = getString("property." + key);
		if (result == null)
			result = System.getProperty(key);
		Log.v("System.getProperty()", key + ": " + result);
		return result;
	}

	/**
	 * Maps a resource path to a raw resource named "f" plus the hex CRC of the path with its
	 * leading slash, so "img.png" and "/img.png" find the same file. If no such raw resource
	 * exists, it tries <external storage>/<app.serverPath>/<name>.dat. It returns null when
	 * neither is found and otherwise a stream with a 32 KB buffer.
	 */
	static public InputStream getStream(String Resource)
	{
		if (Resource == null)
			return null;
		if (!Resource.startsWith("/"))
			Resource = "/" + Resource;
		Resources res = instance.getResources();

		int lastSlash = Resource.lastIndexOf("/");
		int lastDot = Resource.lastIndexOf(".");
		if (lastDot < 0)
			lastDot = Resource.length();
		@SuppressWarnings("unused")
		String nameOnly = Resource.substring(lastSlash + 1, lastDot);
		String fileName = "f" + Integer.toHexString(calcCrc(Resource.getBytes()));
		int id = res.getIdentifier(fileName, "raw", packageName);
		LocalStream Result = null;
		// getIdentifier returns 0 when the resource does not exist.
		if (id == 0)
		{
			Log.w("Class.getResourceAsStream()", "[" + Resource + "] does not exist!");
			// The external-storage fallback is only tried when the app.serverPath string resource
			// exists; an open failure is printed and Result stays null.
			String serverPath = getString(prefix+"app.serverPath");
			if (serverPath != null)
			{
				try
				{
					String filelocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+serverPath+"/" + fileName + ".dat";
					System.out.println("get from sd "+filelocation);
					FileInputStream in = new FileInputStream(filelocation);
					Result = new LocalStream(in,32768);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} else
		{
			Log.v("Class.getResourceAsStream()", "[" + Resource + "] " + fileName);
			Result = new LocalStream(res.openRawResource(id),32768);
		}
		return Result;
	}

	/**
	 * Resource names cannot contain '-', so it is replaced by '_' first. Returns null for a null
	 * name or a missing resource.
	 */
	static public String getString(String name)
	{
		String result = null;
		if (name != null)
		{
			name = name.replace('-', '_');
			Resources res = instance.getResources();
			int id = res.getIdentifier(name, "string", packageName);
			if (id != 0)
			{
				result = res.getString(id);
			}
		}
		return result;
	}

	static public boolean hasRepainted()
	{
		return canvasView.hasRepainted();
	}

	/**
	 * The key handlers return this value, so keys not in KEYMAP report as unhandled and Android's
	 * default handling sees them.
	 */
	private boolean isKeyDecode(int key)
	{
		boolean result = false;
		for (int i = 0; i < KEYMAP.length; i++)
		{
			if (KEYMAP[i][0] == key)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Example: 19 maps to Canvas.UP, while an unlisted code such as 24 is returned unchanged.
	 */
	private int keyDecode(int key)
	{

		int result = key;
		for (int i = 0; i < KEYMAP.length; i++)
		{
			if (KEYMAP[i][0] == key)
			{
				result = KEYMAP[i][1];
				break;
			}
		}
		return result;
	}

	
	static public void repaint()
	{
		if (canvasView != null)
			canvasView.repaint();
	}

	static public void setBMGActivity(String target, String cls)
	{
		mBMGPackage = target;
		mBMGClass = cls;

	}

	/**
	 * Reads the stream to its end and always closes it. Any exception, including a null stream,
	 * yields null. A non-positive bufferSize becomes 4096, and a bufferSize of 1 reads byte by
	 * byte. The bufferSize variable is reused as the read count.
	 */
	static public byte[] toByteArray(InputStream is, int bufferSize)
	{
		byte[] Result = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (bufferSize <= 0)
				bufferSize = 4096;
			if (bufferSize != 1)
			{
				byte[] buffer = new byte[bufferSize];
				while (true)
				{
					bufferSize = is.read(buffer, 0, buffer.length);
					if (bufferSize <= 0)
						break;
					bos.write(buffer, 0, bufferSize);
				}
			} else
			{
				bufferSize = is.read();
				while (bufferSize != -1)
				{
					bos.write(bufferSize);
					bufferSize = is.read();
				}
			}
			Result = bos.toByteArray();
			bos.close();
		} catch (Exception e)
		{

		} finally
		{
			try
			{
				is.close();
			} catch (Exception e)
			{
			}
		}
		return Result;
	}

	/**
	 * Returns null when the resource is missing, because getStream then returns null and the
	 * NullPointerException is caught.
	 */
	static public byte[] toByteArray(String name)
	{
		return toByteArray(J2MEProxy.getStream(name), 0);
	}

	public int appHeight()
	{
		return appHeight;
	}

	public int appWidth()
	{
		return appWidth;
	}

	/**
	 * Runs at most once per 5000 ms. Acquiring and at once releasing a SCREEN_DIM lock with
	 * ON_AFTER_RELEASE pokes the user-activity timer, so the screen stays lit a little longer.
	 */
	void backLight()
	{
		if ( lastBackLight+5000<System.currentTimeMillis())
		{
			lastBackLight=System.currentTimeMillis();
			try
			{			
				mWakeLock.acquire();
				mWakeLock.release();
			}
			catch(Exception e)
			{}
		}
	}
	long lastBackLight=0;
	int oldKey = 0;
	boolean oldTrackball = false;

	/**
	 * Does nothing while a MIDlet exists. Otherwise it starts the trackball watcher, reads the
	 * class name and sizes, and then builds the MIDlet and calls _startApp on a new thread so the
	 * activity callback is not blocked. updateScreenSize dereferences canvasView, so onStart must
	 * have run first.
	 */
	protected void createMidlet()
	{
		if (midlet == null)
		{
			Thread ttb=new Thread(new TrackBallThread());
			ttb.setName("Trackball");
			ttb.start();
			className = getString(prefix+"app.class");
			updateScreenSize();
			
			Log.i("J2MEProxy", "Starting MIDlet: " + className);
			Log.i("J2MEProxy", "Display size is: " + width + "x" + height);
			Log.i("J2MEProxy", "App size is    : " + appWidth + "x" + appHeight);
			new Thread(new Runnable()
			{

				public void run()
				{
					createMidlet(className);
					clear=false;
					try
					{
						if (midlet != null)
						{
							midlet._startApp();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();

		}
	}

	/**
	 * runOnUiThread runs the inflate at once on the UI thread, or posts it from other threads, and
	 * this method spins until done is set. It returns the view, or null if inflation failed. The
	 * volatile fields make the result visible across threads.
	 */
	public View createView(final int id)
	{
		class ViewThread implements Runnable
		{
			volatile View v;
			volatile boolean done;

			public void run()
			{
				try
				{
					v = getLayoutInflater().inflate(id, null);
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					done = true;
				}
			};
		};
		ViewThread vt = new ViewThread();
		runOnUiThread(vt);
		while (!vt.done)
			Thread.yield();
		return vt.v;
	}

	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (!isDestroying)
		{
		backLight();

		// Measures once and caches the bounds. If no Canvas is current yet, the event is consumed
		// without being forwarded.
		if (visibleRect == null)
		{
			if(getDisplayCanvas()==null){
				return true;
			}
			visibleRect = new Rect();
			canvasView.getGlobalVisibleRect(visibleRect);
		}
		int act = event.getAction();
		// Offsets into the canvas, clamps at 0, then scales. Example: a visible width of 480, an
		// appWidth of 240 and a touch at x=300 give 240*(300/480)=150.
		float newx = event.getX() - visibleRect.left;
		float newy = event.getY() - visibleRect.top;
		if (newx<0)
			newx=0;
		if (newy<0)
			newy=0;
		newx = appWidth * (newx / (visibleRect.right - visibleRect.left));
		newy = appHeight * (newy / (visibleRect.bottom - visibleRect.top));
		javax.microedition.lcdui.Canvas dc = getDisplayCanvas();
		switch (act)
		{
		case MotionEvent.ACTION_DOWN:
			// A visible UIManager overlay gets the press first; the Canvas only sees it when the
			// overlay is absent, hidden, or its touch returns false.
			if (UIManager.get() == null || !UIManager.get().isVisible() || !UIManager.get().touch((int) newx, (int) newy))
			{
				if (dc != null)
					dc._pointerPressed((int) newx, (int) newy);
			}
			touchMoveTimer=0;
			oldDragX=-1;
			oldDragY=-1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are throttled to one every DRAG_LIMIT ms; the ones in between are dropped
			// rather than queued.
			if (touchMoveTimer+DRAG_LIMIT<System.currentTimeMillis())
			{
				if (dc != null)
					dc._pointerDragged((int) newx, (int) newy);
				oldDragX=(int) newx;
				oldDragY=(int) newy;
				touchMoveTimer=System.currentTimeMillis();
			}
			break;
		case MotionEvent.ACTION_UP:
		// ACTION_OUTSIDE is handled as a release so the MIDlet never sees a press without an end.
		case MotionEvent.ACTION_OUTSIDE:
			oldDragX=-1;
			oldDragY=-1;
			if (dc != null)
				dc._pointerReleased((int) newx, (int) newy);
			touchMoveTimer=0;
			break;
		}
		// Normal view dispatch, which lets on-screen widgets get touches, only happens when there
		// is no AdManager or its isAdWorking() returns false. The method always reports the event
		// as consumed.
		if (AdManager.get() == null || !AdManager.get().isAdWorking() || AdManager.get().isVisible() && !AdManager.get().isAdWorking()){
			super.dispatchTouchEvent(event);
		}
		}
		return true;
	}

	public void drawAds(Canvas canvas)
	{
		if (AdManager.get() != null)
		{
			if (AdManager.get().isVisible())
			{
				AdManager.get().drawAds(canvas);
			}			
		}
	          
	}
	
	public void drawDebugInfo(Canvas g)
	{
		Paint paint = new Paint(0);
		paint.setColor(0xFF00FF); 
		if (config != null)
			g.drawText("Orientation: "+config.orientation, 10, 10, paint);
		else
			g.drawText("Config is null", 10, 10, paint);
    }
	
	public void drawUI(Canvas canvas)
	{
    	if (UIManager.get() == null || !UIManager.get().isVisible())
			return;
		UIManager.get().draw(canvas);
    }

    public void forwardKey(int key) {
    	getDisplayCanvas()._keyPressed(key,0);

    }

	/**
	 * Returns null when no Displayable is current or when it is not a Canvas, such as a Form, so
	 * callers must check the result.
	 */
	public javax.microedition.lcdui.Canvas getDisplayCanvas()
	{
		Display d = Display.getDisplay(midlet);
		Displayable dp = d.getCurrent();
		return (dp != null && dp instanceof javax.microedition.lcdui.Canvas) ? (javax.microedition.lcdui.Canvas) dp : null;
	}

	   /**
	    * Builds the same external-storage .dat path as the fallback in getStream, without checking
	    * that the file exists.
	    */
	   public  String getSDFileName(String Resource)
	    {
	        String filelocation=null;
	        if (Resource==null) return null;
	        if (!Resource.startsWith("/")) Resource = "/" + Resource;

	        int lastSlash = Resource.lastIndexOf("/");
	        int  lastDot = Resource.lastIndexOf(".");
	        if (lastDot < 0) lastDot = Resource.length();
	        @SuppressWarnings("unused")
	        String nameOnly = Resource.substring(lastSlash + 1, lastDot);
	        String fileName = "f" + Integer.toHexString(calcCrc(Resource.getBytes())) ;
	        filelocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+getString(prefix+"app.serverPath")+"/" + fileName + ".dat";
	        return filelocation ;
	    }
	

	/**
	 * Looks for the class in the same Java package as the runtime activity class. If that fails,
	 * it builds an explicit intent from that package name and the class name instead.
	 */
	protected Intent makeIntent(String className)
	{
		Intent Result = null;
		Class c = null;
		try {
			c= Class.forName(this.getClass().getPackage().getName() + "." + className);
		} catch (Exception e) {
			System.out.println("no class");
		}

		if (c != null)
			Result = new Intent(this, c);
		else {
			Result = new Intent(); 
			Result.setClassName(this.getClass().getPackage().getName(),className);
		}
		return Result;
	}

	@Override
	protected void onActivityResult(int c, int result, Intent data)
	{
		synchronized (mBMGObject)
		{
			if (data!=null)	
				System.out.println("onActivityResult requestCode:"+c	+",resultCode="+result+",acton="+data.getAction());
			else
				System.out.println("onActivityResult requestCode:"+c	+",resultCode="+result);
			// Only request code 1 is handled. A result code of 0 (RESULT_CANCELED) leaves
			// mBMGResult unchanged; otherwise the "result" extra is taken when the action starts
			// with "Property". One waiter is woken in both cases, with the monitor held as notify
			// requires.
			if (c == 1)
			{
				if (result == 0)
				{
					System.out.println("Canceled");
				} else
				{
					if (data != null && data.getAction() != null && data.getAction().indexOf("Property") == 0)
					{
						mBMGResult = data.getStringExtra("result");
					}
				}
				try
				{
					mBMGObject.notify();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Also called with null from onError and on stop. It restores the canvas and posts arg1=2
	 * (MSG_END_VIDEO) so the listener is told through mHandler.
	 */
	public void onCompletion(MediaPlayer mp)
	{
		videoView=null;
		this.setContentView(canvasView);
		Message msg = mHandler.obtainMessage();
		msg.arg1 = 2;
		mHandler.sendMessage(msg);
		
	}
    	
	/**
	 * Carries one play request. The volume percentage is mapped to 0..1 on both channels, so 50
	 * becomes 0.5.
	 */
	class VideoData
	{
		String name;
		AndroidTools.VideoListener listener;
		float volumeLeft;
		float volumeRight;
		
		VideoData(String name, AndroidTools.VideoListener listener, int volume)
		{
			this.name = name;
			this.listener = listener;
			setVolume(volume);
		}
		
		void setVolume(int volume)
		{
			volumeLeft = volume / 100.0f;
			volumeRight = volume / 100.0f;
		}
	}

    /**
     * Measures the size again and resizes the canvas. updateScreenSize also clears the cached
     * visibleRect, so touch scaling is recomputed.
     */
    public 	void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        config = newConfig;
        orentation = newConfig.orientation;
        System.out.println("Navigation open or closed? (1-open, 2-closed): " + newConfig.navigationHidden);
        //Tell the canvas the new width and height.
        updateScreenSize();
		Log.i("J2MEProxy", "app configuration changed!");
		Log.i("J2MEProxy", "size is: " + width + ", " + height);
		if (canvasView != null)
		{
			canvasView.resize(width, height);
		}
    }
    
    /**
     * Resets the exit flags and registers the instance, the key prefix and the wake lock;
     * packageName is only set later, in onStart.
     */
    public void onCreate( Bundle savedInstanceState ) {
        isDestroying = false;
        exiting=false;
	     super.onCreate( savedInstanceState );
	     m_PostHandler = new Handler( );
	     instance=this;
	     
	     prefix=this.getClass().getPackage().getName() + "."; 
	     System.out.println("j2meproxy on create ="+prefix);
	     System.out.println("package name ="+getPackageName( ));
	     PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
	     if (powerManager != null)
	    	 mWakeLock=powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
	     System.out.println("j2meproxy on create end");
   }

    /**
     * Tears things down in this order: ads, overlay, service binding. Only when noSystemExit is
     * true is the MIDlet destroyed and the statics cleared, and clear then tells the next onStart
     * to discard the MIDlet.
     */
    protected void onDestroy( ) {
		isDestroying = true;
    	if (AdManager.get() != null)
    	{
    		AdManager.close();
    	}
    	UIManager.close();
    	if (mBound)
    	{
    		unbindService(mConnection);
    		mBound=false;
    	}

    	System.out.println("j2meproxy destroying");
    	if ( noSystemExit )
    	{
    		if (midlet != null)
    			midlet.onDestroy();
        	midlet=null;
        	instance = null;
        	currentView = null;
        	
        	clear=true;
    	}
    	super.onDestroy( );
    	
		System.out.println( "on destroy" );
    }
    
	/**
	 * Any playback error is handled like completion. Returning true marks it as handled, so
	 * MediaPlayer does not also call the completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		System.out.println("onError");
		onCompletion(null);
		return true;
	}
	
	/**
	 * Sends one press per key. Auto-repeat downs of the held key are skipped and return true. The
	 * Alt state is recorded before the press is forwarded.
	 */
	public boolean onKeyDown( int key, KeyEvent event ) {
		boolean Result = true;
		if (!isDestroying)
		{
			if (currentKey!=key)
			{
				currentKey=key;
				if (getDisplayCanvas()!= null){
					if (event != null && event.isAltPressed()){
						bAltPressed = true;
					}else{
						bAltPressed = false;
					}
					getDisplayCanvas()._keyPressed( keyDecode( key ), 0 );
				}
				Result = isKeyDecode( key );
			}
		}
		
		return Result;
	}
	
	/**
	 * Forwards repeated key events as _keyRepeated, using the same mapping as onKeyDown.
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		boolean Result=true;
		if ( isDestroying ) {
			return Result;
		}
		if (getDisplayCanvas()!= null)
			getDisplayCanvas()._keyRepeated( keyDecode( keyCode ) );
		Result = isKeyDecode( keyCode );
    	
    	return Result;
    }

    /**
     * Clearing currentKey lets the next down of this key be forwarded again.
     */
    public boolean onKeyUp( int key, KeyEvent event ) {
		boolean Result=true;
		if ( isDestroying ) {
			return Result;
		}
		currentKey=0;
		backLight();
		if (getDisplayCanvas()!= null)
		getDisplayCanvas()._keyReleased( keyDecode( key ), 0 );
		Result = isKeyDecode( key );
    	
    	return Result;
    }
    
   /**
    * Pauses the MIDlet unless exitTime is less than one second ago, the activity is being
    * destroyed, or no MIDlet exists.
    */
   protected void onPause( ) {
    	super.onPause( );
    	System.out.println( "j2meproxy on pause" );
        if ( System.currentTimeMillis() >= exitTime+1000 && midlet != null && !isDestroying)
        {
			midlet._pauseApp( );
         }
    }
   
/**
 * Applies the requested volume once the player is ready, then reports that the video has started.
 */
@Override
public void onPrepared(MediaPlayer mp)
{
	if (videoData != null)
	{
		mp.setVolume(videoData.volumeLeft , videoData.volumeRight);
		if (videoData.listener != null)
		{
			videoData.listener.onVideoStart();
		}
	}
}
   
    protected void onRestart( ) {
    	super.onRestart( );
    	System.out.println( "j2meproxy on restart" );
  
    }
	
    /**
     * Restarts the MIDlet only after layout is done, and then tells AdManager that its ad has
     * completed.
     */
    protected void onResume() {
        super.onResume();
        System.out.println("j2meproxy on resume");
        try
        {
        	if (midlet != null && bOnLayoutDone)
        	{
        		midlet._startApp( );
        	}
        }
        catch( Exception e ) { e.printStackTrace(); }
        if (AdManager.get() != null){
        	AdManager.get().setAdCompleted();
        }
     }
    
    
    /**
     * A fresh CanvasView is created on every start and replaces the static one. A MIDlet torn down
     * in onDestroy is discarded here through the clear flag.
     */
    protected void onStart()
    {
    	isDestroying = false;
    	 System.out.println("j2meproxy on start ");
    	Uri launchUri = new Uri.Builder().scheme("package").opaquePart(getPackageName()).build();
    	Intent intent = new Intent(APPLICATION_LAUNCHED);
    	intent.setData(launchUri);
    	sendBroadcast(intent);
    	Log.i("BOOM"+launchUri.toString(),APPLICATION_LAUNCHED);
    	super.onStart();
    	exiting=false;
    	System.out.println("j2meproxy on start "+midlet);
    	    	if (clear)
    	    	{
    	    		midlet=null;
    	    	}    	    	
    	    	
    	if (config==null)
    		config=getResources().getConfiguration();
    	System.out.println("CONFIG! : " + config.hardKeyboardHidden);
    	instance=this;
    	packageName = getPackageName( );

    	canvasView=new CanvasView( this,false,false );

    	this.setContentView(canvasView);
    }

    protected void onStop() {
		super.onStop();
    	System.out.println("j2meproxy on stop");
    }
    	
	/******** for trackball ***********/
   
	
	 public boolean onTrackballEvent(MotionEvent event)
	 {
		 // Down and up events press and release FIRE. Move events pick the dominant axis; for
		 // example, mX=0.3 and mY=-0.5 give UP. In non-sticky mode a new direction releases the
		 // old one and presses the new one, and TrackBallThread releases it after 150 ms idle. In
		 // sticky mode the fourth move in the same direction sends a press and release.
		 super.onTrackballEvent(event);
		 boolean b=true;
		 if ( !isDestroying) {
			 int key=0;
	        switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            if (!oldTrackball && oldKey!=0) {
	            	getDisplayCanvas()._keyReleased(oldKey,0);
	            	oldKey=0;
	            }
	            if (getDisplayCanvas()!= null)
	            	getDisplayCanvas()._keyPressed(javax.microedition.lcdui.Canvas.FIRE,0);
	            break;
	        case MotionEvent.ACTION_UP:
	            if (!oldTrackball && oldKey!=0) {
	            	getDisplayCanvas()._keyReleased(oldKey,0);
	            	oldKey=0;
	            }
	            if (getDisplayCanvas()!= null)
	            	getDisplayCanvas()._keyReleased(javax.microedition.lcdui.Canvas.FIRE,0);
	            break;
	        case MotionEvent.ACTION_MOVE:
	            float mX = event.getX();
	            float mY = event.getY();
	            if (Math.abs(mX) < TRACK_MOVE_THRESHOLD) {
	                mX = 0;
	            }
	            if (Math.abs(mY) < TRACK_MOVE_THRESHOLD) {
	                mY = 0;
	            }
	            boolean isX = Math.abs(mX) > Math.abs(mY);
	            if (isX) {
	                if (mX < 0) {
	                	key = javax.microedition.lcdui.Canvas.LEFT;
	                } else if (mX > 0) {
	                	key = javax.microedition.lcdui.Canvas.RIGHT;
	                }
	            } else {
	                if (mY < 0) {
	                	key = javax.microedition.lcdui.Canvas.UP;
	                } else if (mY > 0) {
	                	key = javax.microedition.lcdui.Canvas.DOWN;
	                }
	            }
	            
	            if (oldTrackball) { 
		            if(key!=0) {
		            	// A change of direction resets the count, so only moves that keep going
		            	// the same way reach the threshold.
		            	if (key!=oldKey && oldKey!=0) {
		            		trackTick=0;
		            		oldKey=0;
		            	}
		            	else {
		            		trackTick++;
		            		oldKey=key;
		            	}
		            }
		            if(getDisplayCanvas() != null && trackTick>TRACK_THRESHOLD) {
		        		if(key!=0) {
		        			getDisplayCanvas()._keyPressed(key,0);
		        			getDisplayCanvas()._keyReleased(key,50);
		        		}
		            	trackTick=0;
		            	oldKey=0;
		            }
	            }
	            else {
		            if(key!=0 && getDisplayCanvas() != null) {
		            	trackActionTime = System.currentTimeMillis();
		            	if (oldKey!=key) {
		            		if (oldKey!=0) { 
		            			getDisplayCanvas()._keyReleased(oldKey,0);
		            		}
		            		System.out.println("track press: " + key);
		        			getDisplayCanvas()._keyPressed(key,0);
			        		oldKey=key;
		            	}
		            }
	            }
	            break;
	        }
		 }
		return b;
	 }
	 
	 /*****************************************************/

	 public void onWindowFocusChanged( boolean hasFocus ){
		 // Losing focus pauses the MIDlet and hides the canvas; gaining it starts the MIDlet again
		 // and shows the canvas. The exit-time and layout guards match those in onPause and
		 // onResume.
		 System.out.println( "j2meproxy on windowfocuschanged" );
        super.onWindowFocusChanged(hasFocus );
        if ( System.currentTimeMillis() >= exitTime+1000 && !isDestroying && midlet != null && bOnLayoutDone)
        {
        	if ( !hasFocus ) {
        			midlet._pauseApp( );
        		
        		if (getDisplayCanvas()!= null)
        		getDisplayCanvas()._hideNotify( );
        	}
        	else{
        		try
        		{
        			midlet._startApp( );
        			if (getDisplayCanvas()!= null)
        	        getDisplayCanvas()._showNotify( );
        		}
        		catch(Exception e )
        		{
        			e.printStackTrace();
        		}
        		
        	}
        }
    }

	/**
	 * Can be called from any thread. The request runs on mHandler, which belongs to the thread
	 * that created the activity.
	 */
	public void playVideo(String filename, AndroidTools.VideoListener listener, int volume)
	{
		Message msg = mHandler.obtainMessage();
		msg.arg1 = MSG_PLAY_VIDEO;
		msg.obj = new VideoData(filename, listener, volume);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Does nothing before onCreate has created m_PostHandler.
	 */
	public void post(Runnable r) {
        if ( m_PostHandler != null ) {
        	m_PostHandler.post( r );
        }
	}

	public void postDelay( Runnable r, int delayMillis ) {
        if ( m_PostHandler != null ) {
        	m_PostHandler.postDelayed( r, delayMillis );
        }
	}
	
	/**
	 * Sets the same view again, which also makes AdManager reattach its views.
	 */
	public void resetCurrentView()
	{
		if (currentView != null)
		{
			this.setContentView(currentView);
		}
	}
	

	/**
	 * Every view switch, including to and from video, is recorded and followed by AdManager
	 * reattaching its views.
	 */
	public void setContentView(final View view)
	{
		currentView=view;
		super.setContentView(view);
		if (AdManager.get() != null)
		{
			AdManager.get().attachViews();
		}
		
	}
	/**
	 * Moves the view switch onto the UI thread; any exception is printed there.
	 */
	public void setView(final View view)
	{
		this.runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				try
				{
					setContentView(view);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		});
	}
	
    /**
     * Handles replies from the bound service. A message with what == 1 stores the "result" string
     * and wakes one waiter on mBMGObject.
     */
    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
        	switch (msg.what) {
                case 1:
                	synchronized (mBMGObject)
                	{
                		mBMGResult=msg.getData().getString("result");
                		System.out.println("mBMGResult= "+mBMGResult);
                		mBMGObject.notify();
                	}
                	System.out.println("j2meproxy hellooooooooooo!!!");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    /**
     * Messenger given to the service so it can send replies to IncomingHandler.
     */
    final Messenger mBMGMessenger = new Messenger(new IncomingHandler());
    
    /**
     * Tracks the service Messenger and the mBound flag that onDestroy checks before unbinding.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			System.out.println("start connection");
			mService = new Messenger(service);
			mBound = true;
		}
		
		public void onServiceDisconnected(ComponentName className)
		{
			System.out.println("end connection");
			mService = null;
			mBound = false;
		}
    };
    
    /**
     * Dispatches on arg1 rather than on what, using the MSG_* constants.
     */
    final Handler mHandler = new Handler()
    
    {
		@Override
		public void handleMessage(Message msg)
		{
			System.out.println("handleMessage: " + msg.arg1);
			switch(msg.arg1)
			{
			case MSG_PLAY_VIDEO:
				{
					String videoName;
					// Swaps to a new VideoView and registers this activity for completion, error
					// and prepared events. The path comes from getSDFileName, which names the file
					// by the CRC of the video name.
					videoData = (VideoData)msg.obj;
					videoName = videoData.name;
					videoView = new VideoView(instance);
					setContentView(videoView);
					videoView.setOnCompletionListener(instance);
					videoView.setOnErrorListener(instance);
					videoView.setOnPreparedListener(instance);
					videoView.setVideoPath(getSDFileName(videoName));
					videoView.requestFocus();
					System.out.println("Video starting");
					videoView.start();
				}
				break;
			// Notifies the listener once and clears videoData, so a second end message does
			// nothing.
			case MSG_END_VIDEO:
				if (videoData != null)
				{
					// Notify the listener that the video has ended.
					if (videoData.listener != null)
					{
						videoData.listener.onVideoEnd();						
					}
					// Null the video data.
					videoData = null;
				}
				break;
			// Does nothing when no video is showing; otherwise it stops playback and runs the
			// normal completion path.
			case MSG_STOP_VIDEO:
				if (videoView != null)
				{
					videoView.stopPlayback();
					onCompletion(null);
				}
			default:
			}
		}
	};
	
	public void stopVideo()
	{
		Message msg = mHandler.obtainMessage();
		msg.arg1 = MSG_STOP_VIDEO;
		mHandler.sendMessage(msg);
	}
	
	Messenger mService = null;
	
	/**
	 * BufferedInputStream with synchronized overrides that delegate to the superclass. getStream
	 * wraps raw resources and storage files in it.
	 */
	static private class LocalStream extends BufferedInputStream
	{
		public LocalStream(InputStream is)
		{
			super(is);
		}
		
		public LocalStream(InputStream is, int bufferSize)
		{
			super(is, bufferSize);
		}

		@Override
		public synchronized int available() throws IOException
		{
			return super.available();
		}

		@Override
		public synchronized void close() throws IOException
		{
			super.close();
		}

		@Override
		public synchronized void mark(int readlimit)
		{
			super.mark(readlimit);
		}

		@Override
		public synchronized int read() throws IOException
		{
			return super.read();
		}

		@Override
		public int read(byte[] buffer) throws IOException
		{
			return super.read(buffer);
		}

		@Override
		public synchronized int read(byte[] buffer, int offset, int length) throws IOException
		{
			return super.read(buffer, offset, length);
		}

		@Override
		public synchronized void reset() throws IOException
		{
			super.reset();
		}

		@Override
		public synchronized long skip(long n) throws IOException
		{
			return super.skip(n);
		}
	}
	
	public boolean updateScreenSize()
	{
		// The three app.* resources must exist and parse as integers; otherwise Integer.valueOf
		// throws.
		appWidth = Integer.valueOf(getString(prefix+"app.width"));
		appHeight = Integer.valueOf(getString(prefix+"app.height"));
		noSystemExit = Integer.valueOf(getString(prefix+"app.noSystemExit")) != 0;
		boolean appForceLandscape = Boolean.valueOf(getString(prefix+"app_filter"));

		//Determine the dimensions of the app...
		DisplayMetrics metrics = new DisplayMetrics();
		// Starts from the display metrics, then uses canvasView's on-screen bounds instead when it
		// is laid out; canvasView must not be null.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		System.out.println("w= "+width);
		System.out.println("h= "+height);
		//Query for the displayable Area, and adjust passed values to this.
		Rect visibleRect = new Rect();
		if (canvasView.getGlobalVisibleRect(visibleRect))
		{
			Log.i("J2MEProxy", "Vr        left : " + visibleRect.left + "  right " + visibleRect.right);
			Log.i("J2MEProxy", "Vr         top : " + visibleRect.top + " bottom " + visibleRect.bottom);
			width = visibleRect.right - visibleRect.left;
			height = visibleRect.bottom - visibleRect.top;
		}
		else
		{
			Log.i("J2MEProxy", "Visible rect is null");
		}
		
		String orientation = getString(prefix+"app.orientation");
		if (orientation != null)
		{
			// Swaps the dimensions to match the configured orientation prefix. With metrics of
			// 480x800 and "landscape", width becomes 800 and height becomes 480.
			if (orientation.indexOf("landscape") == 0)
			{
				if (width < height)
				{
					int tmp = height;
					height = width;
					width = tmp;
				}
			}
			else if (orientation.indexOf("portrait") == 0)
			{
				if (width > height)
				{
					int tmp = height;
					height = width;
					width = tmp;
				}
			}
		}
		
		//if the game is configured to have no set size, use the full device size.
		if (appWidth <= 0 || appHeight <= 0)
		{
			appWidth = width;
			appHeight = height;
		}
		if (appWidth > appHeight)
		{
			appLandscape = true;
		}
		//force the touch area to be recalculated on the next touch event
		this.visibleRect = null;
		return appForceLandscape;
	}
	
	/**
	 * Polls every 25 ms and releases the held trackball direction once 150 ms pass without a new
	 * trackball press.
	 */
	private class TrackBallThread implements Runnable {
		boolean shutDown;
		
		@Override
		public void run() {
			while (!shutDown){
        		if (System.currentTimeMillis()-trackActionTime>150 && oldKey!=0) {
        			getDisplayCanvas()._keyReleased(oldKey,0);
        			oldKey=0;
        		}
        		try {
					Thread.sleep(25);
					Thread.yield();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
