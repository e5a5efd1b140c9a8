/*
 * Drives the game on a full-screen canvas. A loop advances GameState, turns recorded key codes
 * into action numbers, repaints, and sleeps to hold about one frame per TIME_PER_FRAME
 * milliseconds. The loop runs on its own thread, or, when Boxal.bInfCallSerially is set, as one
 * pass per Display.callSerially call, with each pass queuing the next. Key and pointer callbacks
 * only record state that updateKeys and GameState consume on the next tick, and paint draws
 * GameState, optionally through a back buffer. onInit must run first, because the input and loop
 * code use mGameState without a null check.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import c2ma.android.UIManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	public GameMidlet mMidlet; 
	// screen w&h and halves; GAME_HEIGHT is screen h - softkeys h
	public static int WIDTH	   = -1;
	public static int HEIGHT   = -1;
	public static int WIDTH_2  = -1;
	public static int HEIGHT_2 = -1;
	public static int GAME_HEIGHT = -1;
	public static int GAME_HEIGHT_2 = -1;
	
	/**
	 * Increased once per pass of run.
	 */
	public static long mFrame = 0; // 0 based
	/**
	 * Holds the last six digits typed, at most.
	 */
	public int cheatCode = 0;
	public static final long TIME_PER_FRAME = 100;
	//0=hvga 1=wvga 2=qvga 3=cif or smaller 4=wvga p
	static final int HVGA = 0;
	static final int QCIF_OR_SMALL = 3;
	static final int WVGA = 1;
	static final int WVGA_P = 4;
	static final int QVGA = 2;
	
	long mLastTime = 0;
	public Thread mThread = null;
	public boolean mQuit = false;	
	GameState mGameState;
	public int mLastKey;
	int mKeyToPress;
	int mKeyToClick;
	int mKeyToRelease;
	boolean firstPaint = true;

	public static Image gBackBuffer = null;

	// 0: hvga
	// 1: wvga
	// 2: qvga
	// 3: small cif
	// 4: wvga PORTRAIT
	static int gHandsetSize = -1;
	
	
	/**
	 * Makes paint run setupScreenSize again on its first unrotated frame.
	 */
	boolean restoreScreen = true;
	/**
	 * True while Boxal.checkRotation reports rotation; run skips updates and keyPressed ignores
	 * game keys meanwhile.
	 */
	boolean rotation = false;
	
	public GameCanvas(GameMidlet midlet)
	{
		mMidlet = midlet;
		setFullScreenMode(true);
		mFrame = 0;
	}
	/**
	 * is this port of same scope than given value
	 */
	static final boolean isHandset(int scope){
		// Classifies once and caches the result in gHandsetSize: 480x320 gives HVGA, 320x240 QVGA,
		// 800x480 WVGA, and 480x800 WVGA_P because its height exceeds both width and 500.
		if(gHandsetSize != scope){
			if(gHandsetSize > -1){
				return false;
			}
			
			if(WIDTH < 0){
				System.out.println(" ERROR ERROR - size not set up in canvas ");
				System.exit(0);
			}
			
			if(HEIGHT > WIDTH && HEIGHT > 500){
				gHandsetSize = WVGA_P;
			}else if(WIDTH > 500){
				gHandsetSize = WVGA;
			}else if(WIDTH > 450){
				gHandsetSize = HVGA;
			}else if(WIDTH > 300){
				gHandsetSize = QVGA;
			}else{
				gHandsetSize = QCIF_OR_SMALL;
			}

			
			if(gHandsetSize != scope){
				return false;
			}
			
		}
		return true;
	}
	
	
	// maps a key code to an action: 1 left, 2 right, 3 up, 4 down, 5 fire, 6 back, 0 none, 7 unknown
	public int getKeyAction(int key){
		// getGameAction may throw for unmapped codes. In that case res stays 0 and the direct
		// number-key switch below decides.
		key = Boxal.translateKeyCode(this, key);
		int res = 0;
		try{
			res = getGameAction(key);
		}catch(Exception e){}
		switch(res){		
		case UP:
			return 3;
		case DOWN:
			return 4;
		case LEFT:
			return 1;
		case RIGHT:
			return 2;
		case FIRE:
			return 5;
		}
		
		// if getaction doesnt work > try direct
		switch(key){
		case KEY_NUM2:
			return 3;
		case KEY_NUM8:
			return 4;
		case KEY_NUM4:
			return 1;
		case KEY_NUM6:
			return 2;
		case KEY_NUM5:
			return 5;
		case 1000:
			return 5;
		case 1001:
			return 6;
		case -11:
			return 6;
		case 0:
			return 0;
		}
		
		return 7;
		
	}
	
	public void hideNotify()
	{
		if (!Boxal.bInfIgnoreHideNotify)
		{	
			onPause("hidenotify");
		}
	}

	public void keyPressed(int key)
	{
	   // While rotated, game and UI keys are dropped, but digits still feed cheatCode.
	   if(!rotation){
		if(UIManager.isUIkey(key)){
			mGameState.processUIKey(key);
		}
		mKeyToPress = key;
		mKeyToClick = key;
		
		if(getKeyAction(mKeyToPress) == 5){
			mGameState.firePressed = true;
		}
		
		if(getKeyAction(mKeyToPress) == 6){
			mGameState.backPressed = true;
		}
	   }

		// numbers pressed > number into cheatCode
		key -= 48;
		// Subtracting 48 turns the characters '1' to '9' into 1..9, and '0' is excluded. Typing 1,
		// 2, 3 yields 123; a seventh digit pushes out the oldest, so 123456 then 7 gives 234567.
		if(key > 0 && key <= 9){
			// 6 digits
			cheatCode = key + cheatCode*10;
			cheatCode = cheatCode % 1000000;
		}
}
	
	public void keyReleased(int key)
	{
		mKeyToRelease = key;
	}

	public void onInit()
	{
		setupScreenSize(null);
		mGameState = new GameState(this);
 		mGameState.onInit();
		
		// In callSerially mode each call to run does one pass and queues the next; otherwise a
		// dedicated thread loops until quit.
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

	void onPause(String reason)
	{	
		if (mGameState != null)
		{
			mGameState.onPause(reason);
		}
	}

	void onResume()
	{     
	}

	public void paint(Graphics g)
	{
		try
		{
			if (firstPaint)
			{
				firstPaint = false;
				setupScreenSize(g);
			}

			if(Boxal.watchDogTick()){
				onPause("watchdog");
			}

			// On entering rotation, paint pauses the game once and then draws nothing while
			// rotated.
			if(Boxal.checkRotation(this,g)){
				if(!rotation){	
					onPause("rotate");
				}
				rotation = true;
				return;
			}else if(restoreScreen){
				restoreScreen = false;
				setupScreenSize(g);
			}
			rotation = false;

			// In watchdog mode the game update runs here, inside paint, instead of in run.
			if (Boxal.bInfUseWatchdog && mGameState !=  null ){
				mGameState.onUpdate();
			}   

			// Draws into the back buffer when double buffering made one, then copies that buffer
			// to the screen.
			Graphics bbb = (gBackBuffer!= null) ? gBackBuffer.getGraphics() : g;
				
			if(mGameState !=  null )
				mGameState.onPaint(bbb);

			if (gBackBuffer != null){
				g.drawImage(gBackBuffer, 0, 0, 0);
			}

			if (Boxal.bInfForceSize && Boxal.bInfFillFullscreen )
			{
				// With a forced size, the strip below iInfForcedHeight is filled black: a canvas
				// height of 320 and a forced height of 300 blank 20 pixels.
				int i = super.getHeight() - Boxal.iInfForcedHeight;
				if (i > 0)
				{
					g.setColor(0);
					g.setClip(0,0,super.getWidth(), super.getHeight());
					g.fillRect(0, Boxal.iInfForcedHeight, super.getWidth(), i);
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}	
	}


	protected void pointerDragged(int x, int y)
	{
		if (mGameState.touchScreenOn)
			TouchScreen.getInstance().pointerDragged(x, y);
	}

	protected void pointerPressed(int x, int y) 
	{		
		// A first touch enables touch input unless bInfNoTouch is set; drags and releases are
		// forwarded only after that.
		if (!Boxal.bInfNoTouch)
			mGameState.touchScreenOn = true;
			
		if (mGameState.touchScreenOn)
		{
			TouchScreen.getInstance().pointerPressed(x, y);
		}
	}

	protected void pointerReleased(int x, int y) 
	{
		if (mGameState.touchScreenOn)
		{
			TouchScreen.getInstance().pointerReleased(x, y);
		}
	}

	public void quit()
	{
		mQuit = true;
	}

	public void run()
	{
		boolean quit = false;
		while (!quit)
		{
			try
			{
				if(!rotation && !Boxal.bInfUseWatchdog )
					mGameState.onUpdate();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			updateKeys();
			++mFrame;
			repaint();				
			serviceRepaints();

			long nextTime = System.currentTimeMillis();
			try
			{
				
				// If 30 ms passed since mLastTime, the loop sleeps 70 ms and nextTime advances by
				// 70, so the next delta is measured from the planned frame start. A slow pass
				// sleeps only 5 ms.
				if (Boxal.bInfFixedSleep)
					Thread.sleep(Boxal.iInfFixedSleepLength);
				else
				{

					deltaTime = (nextTime - mLastTime);
					if (deltaTime < TIME_PER_FRAME){
						Thread.sleep(TIME_PER_FRAME - deltaTime);
						nextTime += (TIME_PER_FRAME - deltaTime);
					}
					else
						Thread.sleep(5);
				}
			}
			catch (Exception ex) { }	
			mLastTime = nextTime;

			// In callSerially mode the loop always exits after one pass.
			if (Boxal.bInfCallSerially)
				quit = true;

			if (mQuit)
			{
				quit = true;
			}
		}

		// Teardown releases the game state, resources, back buffer and touch handler, stops Boxal,
		// then destroys the MIDlet.
		if(mQuit)
		{
			try
			{
				Tools.println("quit");
				if (mGameState != null)
				{
					mGameState.onDestroy();	
					mGameState = null;
				}

				GameResourceMgr.onDestroy();
				gBackBuffer = null;
				TouchScreen.onDestroy();

				Boxal.stopAll();

				mMidlet.destroyApp(true);

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			if (Boxal.bInfCallSerially)
				Display.getDisplay(mMidlet).callSerially(this);
		}
	}

	void setupScreenSize(Graphics screenGraphics)
	{
		WIDTH  = getWidth();
		HEIGHT = getHeight();
		
		WIDTH_2  = WIDTH / 2;
		HEIGHT_2 = HEIGHT / 2;
		
		// Excludes the softkey bar height.
		GAME_HEIGHT = HEIGHT - GameState.SOFTKEYS_HEIGHT;
		GAME_HEIGHT_2 = GAME_HEIGHT / 2;
		
		if (Boxal.bInfDoubleBuffer)
		{
			// The buffer is reused unless it is missing or the canvas size has changed.
			if (gBackBuffer == null || 
					gBackBuffer.getWidth() != WIDTH || 
					gBackBuffer.getHeight() != HEIGHT)
			{
				gBackBuffer = Image.createImage(WIDTH, HEIGHT);
			}
		}
		
	}

	public void showNotify(){
		onResume();
	}

	public void updateKeys(){
		// A click is seen for one tick; a press persists until keyReleased stores a nonzero code.
		mGameState.keyPressed = getKeyAction(mKeyToPress);
		mGameState.keyClicked = getKeyAction(mKeyToClick);
		mKeyToClick = 0;
		if (mKeyToRelease != 0)
		{
			mKeyToPress = 0;
		}
		mKeyToRelease = 0;
	}
	
	long deltaTime = 0;
	int tempC = 0;
	
	
	
	// callbacks from uimanager.
	class UICallBack implements UIManager.CallBacks {
		
		/**
		 * Music and vibration are reported off to UIManager, and only the sound setting follows
		 * GameState.soundOn.
		 */
		@Override
		public boolean isMusicOn() {
			return false;
		}
		
		@Override
		public boolean isSoundOn() {
			return mGameState.soundOn;
		}
		
		@Override
		public boolean isVibrateOn() {
			return false;
		}
		
	}
}
