/*
 * Drives the game on an MIDP Canvas. onInit sizes the screen, builds the GameState and starts the
 * frame loop, either on its own thread or one frame per callSerially call. Key events only latch
 * codes into fields, and updateKeys turns these into actions once per frame. Each frame updates
 * the state, paints through an optional back buffer and sleeps to hold the frame rate. On quit,
 * run tears down shared resources and destroys the midlet. onInit must precede input, since the
 * handlers use mGameState without a null check.
 */
package c2ma.android.jojofashion2.installer.Ads;

import c2ma.android.UIManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	/**
	 * 100 ms per frame, for a target of 10 frames per second.
	 */
	public static final long TIME_PER_FRAME = 1000 / 10;
	public static long mFrame = 0;
	public static int WIDTH = -1, HEIGHT = -1;
	public static int WIDTH_2 = -1, HEIGHT_2 = -1;
	public static int GAME_HEIGHT = -1, GAME_HEIGHT_2 = -1;
	public static Image gBackBuffer = null;
	static int gHandsetSize = -1;

	static final int HVGA = 0;
	static final int WVGA = 1;
	static final int QVGA = 2;
	static final int QCIF_OR_SMALL = 3;
	static final int WVGA_P = 4;


	// just use 2 key press events, since we'll copy it to mKeyToClick
	int mKeyToPress;
	int mKeyToRelease;
	int mKeyToClick;

	public int mLastKey; // last key pressed


	GameState mGameState;
	public GameMidlet mMidlet;
	public Thread mThread = null;
	long mLastTime = 0;
	public boolean mQuit = false;

	boolean firstPaint = true;

	boolean restoreScreen = true;
	boolean rotation = false;
	
	public int cheatCode = 0;
	
	long deltaTime = 0;
	int tempC = 0;

	/**
	 * Classifies the screen on first use and caches the class; later calls only compare against
	 * it. Example: 480x800 is taller than wide and over 500 high, so WVGA_P. 480x320 has a width
	 * over 450, so HVGA. If the size is not set up yet, the process exits.
	 */
	static final boolean isHandset(int size)
	{
		boolean result = true;
		
		if (gHandsetSize != size)
		{
			if (gHandsetSize > -1)
				result = false;
			
			else // size is only known once the screen size has been set up
			{
				if (WIDTH < 0) // never initialized the size...
				{
					System.out.println(" ERROR ERROR - size not set up in canvas ");
					System.exit(0);
				}
					if (HEIGHT > WIDTH && HEIGHT > 500) { // tall portrait screen
						gHandsetSize = WVGA_P;
					} else if (WIDTH > 500){ // HVGAs are about 480 ---> use 500 as the limit for wide
						gHandsetSize = WVGA;
					}	else if (WIDTH > 450) // use 450 as limit
						gHandsetSize = HVGA;
					else if (WIDTH > 300)
						gHandsetSize = QVGA;
					else
						gHandsetSize = QCIF_OR_SMALL;
					
				if (gHandsetSize != size) // mismatch get out
					result = false;
			}

		}
		
		return result;
	}
	
	public GameCanvas(GameMidlet midlet) {
		mMidlet = midlet;

		setFullScreenMode(true);

		mFrame = 0;
	}
	
	/**
	 * Action codes are 1 left, 2 right, 3 up, 4 down, 5 fire, 6 back, 7 other and 0 none. Digit
	 * keys '2','4','5','6','8' (50 to 56) mirror the directions and fire. If getGameAction throws,
	 * key stays 0 and the raw code decides.
	 */
	public int getKeyAction(int keyCode) {
		keyCode = Boxal.translateKeyCode(this, keyCode);
		
		int key = 0;
		int ret = 1;
		
		try
		{
			key = getGameAction(keyCode);
		}
		catch (Exception e) { }
		
		if (key == UP)
		{
			ret = 3;
		}
		else if (key == LEFT)
		{
			ret = 1;
		}
		else if (key == RIGHT)
		{
			ret = 2;
		}
		else if (key == DOWN)
		{
			ret = 4;
		}
		else
		{
			// fire
			if (key == FIRE || keyCode == 1000)
				ret = 5;
			else if (keyCode == 1001)
				ret = 6;
			else
				switch (keyCode) {
				case 50:
					ret = 3;
					break;
				case 52:
					ret = 1;
					break;
				case 53:
					ret = 5;
					break;
				case 54:
					ret = 2;
					break;
				case 56:
					ret = 4;
					break;
				case -11:
					ret = 6;
					break;
				case 0:
					ret = 0;
					break;
				default:
					ret = 7;
					break;
				}
		}

		return ret;
	}
	
	public void hideNotify() {
		if (!Boxal.bInfIgnoreHideNotify)
			onPause("hidenotify");
	}
	
	public void keyPressed(int keyCode) {

		// While rotating, keys are ignored for play but still feed the cheat code.
		if (rotation == false) {
			// UIManager test for rollover.
			if (UIManager.isUIkey(keyCode))
			{
				mGameState.processUIKey(keyCode);
			}
			
			// mKeyToPress holds until a release is seen; mKeyToClick lasts a single frame.
			mKeyToPress = keyCode;
			mKeyToClick = keyCode;
			
			if (getKeyAction(mKeyToPress) == 5)
				mGameState.firePressed = true;
			if (getKeyAction(mKeyToPress) == 6)
				mGameState.backPressed = true;
		}

		//	 check cheat
		
		int num = (keyCode-'0');
		if(num>0 && num<=9)
		{
			cheatCode = cheatCode*10 + num;
			cheatCode=cheatCode % 1000000;
		}

	}

	public void keyReleased(int keyCode) {
		mKeyToRelease = keyCode;
	}

	public void onInit() {
		
		setupScreenSize(null);
		mGameState = new GameState(this);
		mGameState.onInit();


		
		// In callSerially mode, run does one frame and then re-queues itself.
		if (Boxal.bInfCallSerially)
		Display.getDisplay(mMidlet).callSerially(this);
		else
		{
			mThread = new Thread(this);
			mThread.start();
		}
		
		UIManager.useSocial();
		UIManager.useAbout();
		
		UIManager.start(new UICallBack());
		UIManager.load(WIDTH, HEIGHT);

	}

	void onPause(String reason) {
		if (mGameState != null)
			mGameState.onPause(reason);
	}

	void onResume() {

	}

	public void paint(Graphics g) {
		try
		{
			// Sizing runs again at first paint. The back buffer is only recreated if the
			// dimensions changed.
			if (firstPaint) {
				firstPaint = false;
				setupScreenSize(g);
			}

			if (Boxal.watchDogTick())
				onPause("watchdog");
			
			// With the watchdog enabled, the state update happens here instead of in run.
			if (Boxal.bInfUseWatchdog && mGameState != null)
				mGameState.onUpdate(); 

			Graphics tempG = (gBackBuffer != null) ? gBackBuffer.getGraphics() : g;
			if (mGameState != null)
				mGameState.onPaint(tempG);
			
			if (gBackBuffer != null)
				g.drawImage(gBackBuffer, 0, 0, 0);
			
			if (Boxal.bInfForceSize && Boxal.bInfFillFullscreen)
			{	// fill the area below the forced height with black
				// Example: a canvas 360 high forced to 320 gets a 40-pixel black strip from y=320.
				int extra = getHeight() - Boxal.iInfForcedHeight;
				if (extra > 0)
				{
					g.setColor(0x000000);
					g.setClip(0, 0, getWidth(), getHeight());
					g.fillRect(0, Boxal.iInfForcedHeight, getWidth(), extra);
				}
	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	protected void pointerDragged(int x, int y)
	{
		if (mGameState.touchScreenOn)
		{
	          TouchScreen touchScreen = TouchScreen.getInstance();
	          touchScreen.pointerDragged(x, y);
		}
     }
    
     protected void pointerPressed(int x, int y)
     {
    	// The first touch switches touch mode on unless touch is disabled; drags and releases are
    	// forwarded only after that.
    	if (!Boxal.bInfNoTouch)
    		mGameState.touchScreenOn = true;
    	
    	if (mGameState.touchScreenOn)
    	{
	          TouchScreen touchScreen = TouchScreen.getInstance();
	          touchScreen.pointerPressed(x, y);
    	}
     }

     protected void pointerReleased(int x, int y)
     {
    	 if (mGameState.touchScreenOn)
    	 {
    		 TouchScreen touchScreen = TouchScreen.getInstance();
    		 touchScreen.pointerReleased(x, y);
    	 }
     }
     
	public void quit() {
		mQuit = true;
	}

	public void run() {
		boolean canLoop = true;

		while (canLoop) {
			try
			{
				if (!rotation)
				{
					if (!Boxal.bInfUseWatchdog) // with watchdog, do this in paint. 
						mGameState.onUpdate();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			updateKeys();

			mFrame++;
			repaint(); // request a canvas draw
			this.serviceRepaints();

			// Sleeps pad each frame to TIME_PER_FRAME, measured from the previous mLastTime.
			// Example: a 30 ms delta sleeps 70 ms and advances t by 70. An overrun still sleeps 5
			// ms to yield.
			long t = System.currentTimeMillis();

			try {
				if (Boxal.bInfFixedSleep) // fixed frame rate timing
					Thread.sleep(Boxal.iInfFixedSleepLength);
				else
				{
					deltaTime = t - mLastTime;
					if (deltaTime < TIME_PER_FRAME)
					{
						Thread.sleep(TIME_PER_FRAME - deltaTime);
						t += (TIME_PER_FRAME - deltaTime);
					}
					else
						Thread.sleep(5);
				}

			} catch (Exception e) {
			}
			mLastTime = t;

			if (Boxal.bInfCallSerially)
				canLoop = false;

			if (mQuit)
				canLoop = false;
		}


		// Teardown order: game state, resources, back buffer, touch, Boxal, and the midlet last.
		if (!mQuit && Boxal.bInfCallSerially) {
			Display.getDisplay(mMidlet).callSerially(this);
		} else {
			try
			{
				Tools.println("quit");

				if (mGameState != null){
					mGameState.onDestroy();
					mGameState = null;
				}
				
				GameResourceMgr.onDestroy(); 
				
				gBackBuffer = null;
				
				TouchScreen.onDestroy();
				
				Boxal.stopAll();
				
				mMidlet.destroyApp(true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	void setupScreenSize(Graphics g) {
		WIDTH = this.getWidth();
		HEIGHT = this.getHeight();
		WIDTH_2 = WIDTH/2;
		HEIGHT_2 = HEIGHT/2;
		
		// Game area excludes the softkey bar.
		GAME_HEIGHT = HEIGHT-GameState.SOFTKEYS_HEIGHT;
		GAME_HEIGHT_2 = GAME_HEIGHT/2;
		
		if (Boxal.bInfDoubleBuffer && (gBackBuffer == null || (gBackBuffer.getWidth() != WIDTH || gBackBuffer.getHeight() != HEIGHT)))
			gBackBuffer = Image.createImage(WIDTH, HEIGHT);
	}

	public void showNotify() {
		onResume();
	}

	/**
	 * keyPressed repeats every frame while a key is held and clears the frame a release is seen.
	 * keyClicked reports a press for one frame only.
	 */
	public void updateKeys() {

		mGameState.keyPressed = getKeyAction(mKeyToPress);
		mGameState.keyClicked = getKeyAction(mKeyToClick);

		mKeyToClick = 0;

		if (mKeyToRelease != 0)
			mKeyToPress = 0;

		mKeyToRelease = 0;
	} // update keys

	class UICallBack implements UIManager.CallBacks {

		public boolean isSoundOn() {
			return mGameState.soundOn;
		}

		/**
		 * Music and vibration are always reported off to the UI manager.
		 */
		public boolean isMusicOn() {
			return false;
		}

		public boolean isVibrateOn() {
			return false;
		}
	}
	
}
