/*
 * Hosts the game on a full-screen MIDP canvas. onInit sets the screen sizes, builds GameState and
 * starts the loop, either on its own thread or by rescheduling through callSerially. Each run pass
 * updates the state, turns buffered keys into actions, repaints and sleeps to hold about 100 ms
 * per frame. paint draws through an optional back buffer and pauses the game on watchdog or
 * rotation. Input callbacks only store keys, which updateKeys hands to GameState once per frame.
 * Setting mQuit ends the loop and tears everything down.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import c2ma.android.UIManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	public final static long TIME_PER_FRAME = 100; // 10 fps

	public int mLastKey;
	/**
	 * Holds -1 until the first isHandset call stores the size class, which is never recomputed
	 * after that.
	 */
	static int gHandsetSize = -1;

	static final int HVGA = 0;
	static final int WVGA = 1;
	static final int QVGA = 2;
	static final int QCIF_OR_SMALL = 3;
	static final int WVGA_P = 4; // portrait

	public static long mFrame = 0;
	public static int WIDTH = -1;
	public static int HEIGHT = -1;
	public static int WIDTH_2 = -1;
	public static int HEIGHT_2 = -1;
	public static int GAME_HEIGHT = -1;
	public static int GAME_HEIGHT_2 = -1;
	public static Image gBackBuffer = null;

	GameState mGameState;
	public Thread mThread = null;
	long mLastTime = 0;
	public boolean mQuit = false;

	int mKeyToPress;
	int mKeyToRelease;
	/**
	 * mKeyToPress stays set until a release is seen, while mKeyToClick lasts for a single frame.
	 */
	int mKeyToClick;
	boolean firstPaint = true;
	public GameMidlet mMidlet;
	boolean restoreScreen = true;
	boolean rotation = false;
	public int cheatCode = 0;

	public GameCanvas( GameMidlet midlet) {
		mMidlet = midlet;

		setFullScreenMode( true);
		mFrame = 0;
	}

	/**
	 * Needs setupScreenSize to have run first, or it exits. A 480x800 portrait screen gives
	 * WVGA_P, 800x480 gives WVGA, and 480x320 gives HVGA.
	 */
	static final boolean isHandset( int which) {
		boolean r = true;
		if ( gHandsetSize != which) {
			if ( gHandsetSize > -1) {
				r = false;
			} else {
				if ( WIDTH < 0) {
					System.out.println( " ERROR ERROR - size not set up in canvas ");
					System.exit( 0);
				}
				if ( HEIGHT > WIDTH && HEIGHT > 500) {
					gHandsetSize = WVGA_P;
				} else if ( WIDTH > 500) {
					gHandsetSize = WVGA;
				} else if ( WIDTH > 450) {
					gHandsetSize = HVGA;
				} else if ( WIDTH > 300) {
					gHandsetSize = QVGA;
				} else {
					gHandsetSize = QCIF_OR_SMALL;
				}
				if ( gHandsetSize != which) {
					r = false;
				}
			}
		}
		return r;
	}

	// actions: 1 left, 2 right, 3 up, 4 down, 5 fire, 6 back, 7 any other key
	public int getKeyAction( int key) {
		// getGameAction may throw for unmapped codes, which leaves the action at 0 so the raw-key
		// fallbacks below decide it.
		key = Boxal.translateKeyCode( this, key);
		int gameAction = 0;
		try {
			gameAction = getGameAction( key);
		} catch ( Exception e) {
		}

		switch ( gameAction) {
		case Canvas.LEFT:
			gameAction = 1;
			break;
		case Canvas.RIGHT:
			gameAction = 2;
			break;
		case Canvas.UP:
			gameAction = 3;
			break;
		case Canvas.DOWN:
			gameAction = 4;
			break;
		case Canvas.FIRE:
			gameAction = 5;
			break;
		default:
			switch ( key) {
			case 1000:
				gameAction = 5;
				break;
			case 1001:
				gameAction = 6;
				break;
			case '5':
				gameAction = 5;
				break;
			case '2':
				gameAction = 3;
				break;
			case '8':
				gameAction = 4;
				break;
			case '4':
				gameAction = 1;
				break;
			case '6':
				gameAction = 2;
				break;

			default:
				// Treats -11 as back, and any other non-zero key as the generic action 7.
				if ( key == -11) {
					gameAction = 6;
				} else {
					gameAction = key != 0 ? 7 : 0;
				}
				break;
			}
		}

		return gameAction;
	}

	@Override
	public void hideNotify() {
		if ( !Boxal.bInfIgnoreHideNotify) {
			onPause( "hidenotify");
		}
	}

	@Override
	public void keyPressed( int key) {
		if ( !rotation) {

			if (UIManager.isUIkey(key)) {
				mGameState.processUIKey(key);
			}

			mKeyToPress = key;
			mKeyToClick = key;
			if ( getKeyAction( mKeyToPress) == 5) {
				mGameState.firePressed = true;
			}
			if ( getKeyAction( mKeyToPress) == 6) {
				mGameState.backPressed = true;
			}
		}

		// Appends digits 1 to 9 as decimal digits and keeps the last six. Pressing 1, 2, 3 gives
		// 123. A '0' is ignored because i must be above 0, and this runs even while rotated.
		int i = key - '0';
		if ( i > 0 && i <= 9) {
			cheatCode = i + cheatCode * 10;
			cheatCode %= 1000000;
		}
	}

	@Override
	public void keyReleased( int key) {
		mKeyToRelease = key;

	}
	public void onInit() {
		// Fills the static sizes before GameState is created.
		setupScreenSize( null);
		mGameState = new GameState( this);
		mGameState.onInit();
		// In callSerially mode, run does one frame and then queues itself again instead of looping
		// on a thread.
		if ( Boxal.bInfCallSerially) {
			Display.getDisplay( mMidlet).callSerially( this);
		} else {
			mThread = new Thread( this);
			mThread.start();
		}

        UIManager.useSocial();
        UIManager.useAbout();

        UIManager.start( new UICallBack());

        UIManager.load( WIDTH, HEIGHT);
	}

	void onPause( String reason) {
		if ( mGameState != null) {
			mGameState.onPause(reason);
		}
	}

	void onResume() {

	}

	@Override
	public void paint( Graphics g) {

		try {
			if ( firstPaint) {
				firstPaint = false;
				setupScreenSize( g);
			}

			if ( Boxal.watchDogTick()) {
				onPause( "watchdog");
			}

			// Pauses once when rotation starts and skips all drawing while rotated. restoreScreen
			// is only true at the start, so sizes are recomputed on the first upright paint.
			if ( Boxal.checkRotation( this, g)) {
				if ( !rotation) {
					onPause( "rotate");
				}
				rotation = true;
			} else {

				if ( restoreScreen) {
					restoreScreen = false;
					setupScreenSize( g);
				}
				rotation = false;
				// In watchdog mode, updates happen here instead of in run.
				if ( Boxal.bInfUseWatchdog && mGameState != null) {
					mGameState.onUpdate();
				}

				Graphics g1 = gBackBuffer != null ? gBackBuffer.getGraphics() : g;
				if ( mGameState != null) {
					mGameState.onPaint( g1);
				}

				if ( gBackBuffer != null) {
					g.drawImage( gBackBuffer, 0, 0, 0);
				}
				// Blacks out rows below the forced height. With a 854-pixel-high canvas forced to
				// 800, it fills 54 rows starting at y=800.
				if ( Boxal.bInfForceSize && Boxal.bInfFillFullscreen) {
					int diff = super.getHeight() - Boxal.iInfForcedHeight;
					if ( diff > 0) {
						g.setColor( 0);
						g.setClip( 0, 0, super.getWidth(), super.getHeight());
						g.fillRect( 0, Boxal.iInfForcedHeight, super.getWidth(), diff);
					}
				}

			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void pointerDragged( int x, int y) {
		// Touch events are forwarded only after pointerPressed has enabled touchScreenOn, which it
		// does unless bInfNoTouch is set.
		if ( mGameState.touchScreenOn) {
			TouchScreen.getInstance().pointerDragged( x, y);
		}
	}

	@Override
	protected void pointerPressed( int x, int y) {
		if ( !Boxal.bInfNoTouch) {
			mGameState.touchScreenOn = true;
		}
		if ( mGameState.touchScreenOn) {
			TouchScreen.getInstance().pointerPressed( x, y);
		}
	}

	@Override
	protected void pointerReleased( int x, int y) {

		if ( mGameState.touchScreenOn) {
			TouchScreen.getInstance().pointerReleased( x, y);
		}
	}

	public void quit() {
		mQuit = true;
	}

	@Override
	public void run() {
		boolean keepGoing = false;
		// keepGoing becomes true after one pass in callSerially mode or on quit. Otherwise the
		// loop runs until mQuit.
		while ( !keepGoing) {

			try {
				if ( !rotation && !Boxal.bInfUseWatchdog) {
					mGameState.onUpdate();
				}
			} catch ( Exception e) {
				e.printStackTrace();
			}
			updateKeys();

			mFrame++;

			repaint(); // ask canvas to paint
			serviceRepaints();

			// delta timing
			long currentTime = System.currentTimeMillis();
			try {
				if ( Boxal.bInfFixedSleep) {
					Thread.sleep( Boxal.iInfFixedSleepLength);
				} else {
					// If the last frame ended 40 ms ago, this sleeps 60 ms and moves currentTime
					// forward by 60. Frames of 100 ms or more sleep only 5 ms. The first pass sees
					// mLastTime 0, so it takes the 5 ms path.
					deltaTime = currentTime - mLastTime;
					if ( deltaTime < TIME_PER_FRAME) {
						Thread.sleep( TIME_PER_FRAME - deltaTime);
						currentTime += TIME_PER_FRAME - deltaTime;
					} else {
						Thread.sleep( 5);
					}
				}
			} catch ( Exception e) { }

			mLastTime = currentTime;
			keepGoing = Boxal.bInfCallSerially;
			if ( mQuit) {
				keepGoing = true;
			}
		}
		// Destroys GameState before the shared resources, then asks the midlet to destroy itself.
		if ( mQuit) {
			try {
				Tools.println( "quit");
				if ( mGameState != null) {
					mGameState.onDestroy();
					mGameState = null;
				}
				GameResourceMgr.onDestroy();
				gBackBuffer = null;
				TouchScreen.onDestroy();
				Boxal.stopAll();
				mMidlet.destroyApp( true);
			} catch ( Exception e) {
				e.printStackTrace();
			}
		} else if ( Boxal.bInfCallSerially) {
			Display.getDisplay( mMidlet).callSerially( this);
		}

	}

	void setupScreenSize( Graphics g) {
		WIDTH = getWidth();
		HEIGHT = getHeight();

		WIDTH_2 = WIDTH / 2;
		HEIGHT_2 = HEIGHT / 2;
		// Subtracts the softkey bar, so GAME_HEIGHT is the drawable play area.
		GAME_HEIGHT = HEIGHT - GameState.SOFTKEYS_HEIGHT;
		GAME_HEIGHT_2 = GAME_HEIGHT / 2;
		// Rebuilds the back buffer only when double buffering is on and the size has changed.
		if ( Boxal.bInfDoubleBuffer && ( gBackBuffer == null || gBackBuffer.getWidth() != WIDTH || gBackBuffer.getHeight() != HEIGHT)) {
			gBackBuffer = Image.createImage( WIDTH, HEIGHT);
		}
	}

	@Override
	public void showNotify() {
		onResume();
	}

	public void updateKeys() {
		// If a key is pressed and released within one frame, its action is still reported for that
		// frame before being cleared.
		mGameState.keyPressed = getKeyAction( mKeyToPress);
		mGameState.keyClicked = getKeyAction( mKeyToClick);
		mKeyToClick = 0;
		if ( mKeyToRelease != 0) {
			mKeyToPress = 0;
		}
		mKeyToRelease = 0;
	}
    long deltaTime = 0;
	int tempC = 0;
	
    /**
     * Reports sound from mGameState.soundOn, while music and vibration are always reported off.
     */
    class UICallBack implements UIManager.CallBacks {
               
        @Override
        public boolean isSoundOn() { return mGameState.soundOn; }       
        @Override
        public boolean isMusicOn() { return false; }        
        @Override
        public boolean isVibrateOn() { return false; }                      
    }
}
