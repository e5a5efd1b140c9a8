/*
 * Runs the game's screen state machine and the services around it: localized text lookup, sound,
 * saved progress, softkeys, pause overlay and ad banners. Each frame, onUpdate turns touches and
 * drags into action codes and routes them to onKeyClicked. It then applies any change requested
 * through gotoState: the old state ends, the new one loads one step per frame through
 * onStateLoading, and onStateBegin builds its scene under mRoot. Finally it updates either the
 * pause overlay or the current state. onPaint follows the same split: a loading spinner, the pause
 * overlay, or the root tree plus state drawing, then the softkeys. State changes are deferred, so
 * code that calls gotoState mid-frame keeps the current scene until the next onUpdate.
 */
package c2ma.android.jojofashion2.installer.Ads;

import c2ma.android.UIManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState extends GameDefs implements UiListener, BabbleDefs
{
	
	/**
	 * Registers this instance as the one getInstance returns. The static getText path depends on
	 * that when strings are not cached.
	 */
	GameState(GameCanvas canvas)
	{
		mCanvas = canvas;
		gInstance = this;
	}
	
	GameObject			mRoot;
	GameCanvas			mCanvas;
	
	/**
	 * mNewState starts at STATE_NULL, so the first onUpdate does no transition. It runs
	 * onStateUpdate in STATE_INIT, which only requests STATE_INTRO.
	 */
	public int			mState = STATE_INIT;
	public int			mNewState	 	= -1;
	public int			mLastState		= -1;
	/**
	 * Set in onStateBegin. mStateTime is recomputed from it in every onStateUpdate as milliseconds
	 * spent in the current state.
	 */
	public long			mStateStartTime;
	public long 		mStateTime;
	public int			mSubState		= -1;
	public int			mNewSubState	= -1;
	public int			mLastSubState	= -1;
	/**
	 * Which pause page is shown: 0 for the main pause menu, or STATE_OPTIONS or STATE_EXIT.
	 * Changes go through mNewPauseState and are applied in onUpdate.
	 */
	public int			mPauseState;
	public int			mNewPauseState	= -1;
	/**
	 * Only FLAG_CLEAR is tested, by onPaint, to fill the screen with mClearColor before drawing.
	 * The runway state sets it to 0 so the level draws the whole frame itself.
	 */
	public int			mStateFlags;
	public int			mClearColor;
	
	public long	 		mFrameStartTime;
	public long 		mFrameTime;
	
	public boolean		mIsPaused;
	public boolean		mIsLoading;
	public int			mLoadingStep;
	public int			mMaxLoadingStep;
	
	/**
	 * Make the matching softkey image draw one pixel lower on the next paint; drawSoftkeys resets
	 * both after each paint.
	 */
	public boolean		backPressed;
	public boolean		firePressed;

	/**
	 * Action code for this frame, one of the ACTION_* values. Touch input can overwrite it in
	 * onUpdate, and consumeKeyClicked or onStateBegin reset it to ACTION_NONE.
	 */
	int keyPressed;
	int keyClicked;
	
	LevelRunway			mLevelRunway;
	GameObject			mMainMenu;
	GameObject			mPausedObject;
	
	final int				USE_BACK = -1;
	/**
	 * Two-slot softkey arrays. Slot 0 is drawn at the bottom-right corner and slot 1 at the
	 * top-right corner, both in drawSoftkeys and in the touch hit tests in onUpdate. The saved
	 * copies hold the pre-pause labels so onResume can restore them.
	 */
	Image					mSoftkey[];
	boolean					mSoftkeyVisible[];
	String					mSoftkeyText[];
	boolean					mSavedSoftkeyVisible[];
	String					mSavedSoftkeyText[];
	/**
	 * Two text ids per state, left then right, indexed by state number times two; setSoftkeys(int)
	 * reads them. For example, STATE_EXIT (9) reads entries 18 and 19, giving texts 8 and 9. Any
	 * negative entry hides that softkey. The table has 22 pairs, one per state from 0 to 21.
	 */
	int						gSoftkeysTable[] =
	{
		-1, -1,
		-1, -1,
		-1, -1,
		8, 9,
		
		-1, -1,
		-1, -1,
		-1, -1,
		-1, -1,
		
		-1, -1,
		8, 9,
		8, 9,
		-1, -1,
		
		-2, -2,
		-1, -1,
		24, 21,
		24, 7,
		
		21, -1,
		21, -1,
		21, -1,
		-1, -1,
		
		-1, -1,
		-1, -1
	};
	Image			iPauseImage, iBackImage, iNextImage, iTickImage, iCrossImage;

	public static final int		STATE_NULL			= -1;
	public static final int		STATE_RESET			= -2;
	public static final int		STATE_INIT			= 0;
	public static final int		STATE_INTRO			= 1;
	public static final int		STATE_LANGUAGE		= 2;
	public static final int		STATE_SOUND			= 3;
	public static final int		STATE_LOGO			= 4;
	public static final int		STATE_MAIN_MENU		= 5;
	public static final int		STATE_OPTIONS		= 6;
	public static final int		STATE_HELP			= 7;
	public static final int		STATE_CREDITS		= 8;
	public static final int		STATE_EXIT			= 9;
	public static final int		STATE_NEW_GAME		= 10;
	public static final int		STATE_LOADING		= 11;
	public static final int		STATE_RUNWAY		= 12;
	public static final int		STATE_SELECT_LEVEL	= 13;
	public static final int		STATE_LEVEL_WIN		= 14;
	public static final int		STATE_LEVEL_LOSE	= 15;
	public static final int		STATE_WEEK_INTRO	= 16;
	public static final int		STATE_SHOW_INTRO	= 17;
	public static final int		STATE_END_GAME		= 18;
	public static final int		STATE_OUTRO			= 19;
	public static final int		STATE_MORE_GAMES	= 20;
	public static final int		STATE_DEMO_END		= 21;
	
	public static final int		ACTION_NONE = 0;
	public static final int		ACTION_LEFT = 1;
	public static final int		ACTION_RIGHT= 2;
	public static final int		ACTION_UP	= 3;
	public static final int		ACTION_DOWN = 4;
	public static final int		ACTION_FIRE = 5;
	public static final int		ACTION_BACK = 6;
	public static final int		ACTION_OTHER= 7;
	
	public static final int		SOUND_MENU			= 0;
	public static final int		SOUND_GAME 			= 1;
	public static final int		SOUND_WIN 			= 2;
	public static final int		SOUND_LOSE 			= 3;
	public static final int		SOUND_SELECT 		= 4;
	public static final int		SOUND_BACK			= 5;
	public static final int		SOUND_ITEM_SELECT  	= 6;
	public static final int		SOUND_MAX 			= 7;

	public int mMusicToPlay = -1;
	public boolean mLoopMusic = false;
	public int mMusicTime;
	
	public final static int		FLAG_CLEAR		= 1 << 0;
	
	/**
	 * Written as the first byte of the saved record. loadRms ignores a record whose first byte
	 * differs, so changing the saved layout requires changing this value.
	 */
	public static final byte	RMS_VERSION		= 4;
	
	/**
	 * Set by the yes/no answer in STATE_SOUND and flipped by switchSound. playMusic and playSfx do
	 * nothing while it is false.
	 */
	public boolean	soundOn 			= false;

	/**
	 * Toggled only by the cheat codes checked in the credits state. CHEAT_UNLOCK_LEVELS makes
	 * shouldEnable return true for every level.
	 */
	public boolean	CHEAT_UNLOCK_LEVELS		= false;
	public boolean	CHEAT_UNLOCK_POWERUPS	= false;
	
	/**
	 * Indexed by the SOUND_* constants. Each name is paired with the SOUND_TYPE flag at the same
	 * index when loadSounds hands both lists to Boxal.initSound.
	 */
	public static final String		SOUND_NAMES[] =
	{
		"/theme.mp3",
		"/ingame.mp3",
		"/win_fx.wav",
		"/lose_fx.wav",
		"/menu_sfx_forward.wav",
		"/menu_sfx_back.wav",
		"/place_item_sfx.wav",
	};
	
	public static final boolean		SOUND_TYPE[] =
	{
		false,
		false,
		false,
		false,
		true,
		true,
		true,
	};
	
	/**
	 * Maps each SOUND_* id to the loaded sound slot that is actually played. loadSounds fills it;
	 * with a single music track, the game, win and lose entries point to SOUND_MENU.
	 */
	public static final int gSounds[] = new int[SOUND_MAX];
	
	public static final String		FONT_NAMES[] =
	{
		"/small",
		"/big",
		"/medium",
	};

	public static final byte FONT_SMALL  = 0;
	public static final byte FONT_BIG    = 1;
	public static final byte FONT_MEDIUM = 2;
	public static final byte FONT_MAX    = 3;
	
	/**
	 * Indexed by the FONT_* constants and filled by loadFonts during the intro loading steps. Any
	 * drawing that uses a font before then would find null.
	 */
	public static final HFont gFonts[] = new HFont[FONT_MAX];
	
	public boolean mIsDemo;
	/**
	 * Packs the week into bits 16 and up and the level into the low byte, as (week << 16) + level.
	 * For example, week 1, level 3 is 65539. The <=3, <=65539, <=131075 and <=196611 thresholds
	 * used for backgrounds rely on this packing.
	 */
	int levelToLoad;
	/**
	 * Kept in tens; drawLevelStars is given lastLevelScore * 10. The stage score table is
	 * displayed the same way.
	 */
	public short lastLevelScore;
	public byte  lastLevelStars;
	
	static final String weekNames[] =
	{
		"Los Angeles",
		"Berlin",
		"Paris",
		"Santiago",
		"New York"
	};
	
	/**
	 * Indexed [week][level]. loadStages sizes them from the stage file and zeroes scores and
	 * stars, then loadRms overwrites them with saved progress when the saved shape matches.
	 */
	String stageLevelNames[][] 	= null;
	short  stageLevelScores[][] = null;	
	byte   stageLevelStars[][] 	= null;
	
	/**
	 * Ids 0 to 2 come from the built-in babble_szSource table. Higher ids are read from the loaded
	 * language data.
	 */
	public static final int babble_source_end = 2;
	public static final int babble_source_start = 0;
	public static final int babble_untranslated_end = -1;
	public static final int babble_untranslated_start = 0;
	
	/**
	 * Order matters: the position of a code here is the dialect index used as the column in
	 * babble_szSource, as the language file suffix, and in the per-language app property keys.
	 * Index 1 (fr-FR) also selects French softkeys.
	 */
	public static final String babble_languages[] = {"en-GB", "fr-FR", "de-DE", "it-IT", "es-ES"};
	static String babble_szUntranslated[] = new String[0];
	/**
	 * Rows are the language names shown on the language menu, a "Select" label, and a per-language
	 * key letter that getSoftkeyText uses before any language data is loaded. Columns follow
	 * babble_languages.
	 */
	static final String babble_szSource[][] =
	{
		{"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"},
		{"Select", "S\u00e9lectionner", "Ausw\u00e4hlen", "Seleziona", "Seleccionar"},
		{"Q", "A", "Q", "Q", "Q"}
	};
	
	static byte babdata[];
	protected static DataInputStream babdis;
	/**
	 * True between onPause and onResume; while set, playMusic and playSfx stay silent.
	 */
	static boolean	bSleeping = false;
	/**
	 * -1 until bab_init runs. getSoftkeyText treats a negative value as "no language loaded yet".
	 */
	static byte	babdialect = -1;
	
	// Built-in strings up to babble_source_end, the rest are read from the babble data
	public static String bab(int id)
	{
		// For id 3 and above, the data starts with one 4-byte entry per id. The stream is reset to
		// its start and skips (id - 3) * 4 bytes to reach that id's entry. It then skips forward
		// by the distance stored there, measured from just after the entry, then skips two more
		// bytes and reads a UTF string. For example, id 3 reads the first entry at offset 0. Any
		// IOException leaves the result null.
		String s = null;
		try {
			if (id <= babble_source_end) {
				s = babble_szSource[id - babble_source_start][babdialect];
			} else {
				babdis.reset();
				babdis.skip((id - babble_source_end - 1) << 2);
				babdis.skip(babdis.readInt());
				babdis.skip(2);
				s = babdis.readUTF();
			}
		} catch (IOException ioe) {}
		return s;
	}
	
	// Init and parse babble data
	public static void bab_init(String pref, String loc, int hint)
	{
		// A negative hint means "detect from the locale", falling back to index 0 when nothing
		// matches. Masking with 0x7fff removes the partial-match bit that bab_locale may add; for
		// example, 0x8001 becomes dialect 1.
		int k;
		try {
			if (hint<0) {
				if ((hint=bab_locale(loc))==-1)
					hint=0;
			}
			babdialect = (byte)(hint&0x7fff);
			// Opens pref + "." + language code, for example "/language.fr-FR". The file starts
			// with an int byte count, followed by that many bytes of string data.
			InputStream is=c2ma.android.J2MEProxy.getStream(pref+"."+babble_languages[babdialect]);
			DataInputStream dis=new DataInputStream(is);
			k = dis.readInt();
			babdata = new byte[k];
			int off=0;
			// read may return fewer bytes than asked, so the loop repeats until all k bytes have
			// arrived.
			do {off+=dis.read(babdata, off, k-off);} while (off<k);
		} catch (IOException ioe) {}
		// Built even if loading threw, so babdata may be null here. bab resets this stream before
		// every lookup.
		babdis = new DataInputStream(new ByteArrayInputStream(babdata));
		gc();
		// In cached mode the first 480 ids are read once into gCachedText and the stream is then
		// closed. After that, every lookup must go through getText, not bab.
		if (Boxal.bInfCacheStrings) // Keep all strings in memory in RAM
		{
			int i; gCachedText = new String[480];
			for (i=0; i<gCachedText.length; i++) {
				gCachedText[i] = bab(i);
			}
			try { babdis.close(); } catch (Exception e) {}
			babdis = null;
		}
	}
	
	// Returns the language index, or'ed with 0x8000 when only the language part matched
	public static int bab_locale(String loc)
	{
		// With no locale given, the platform's microedition.locale property is used. If that
		// lookup is unavailable or throws, the result is -1.
		if (loc == null) {
			try {
				loc = c2ma.android.J2MEProxy.getProperty("microedition.locale");
			} catch (Exception e) {
				loc = null;
			}
		}
		
		if (loc == null) return -1;
		
		int i;
		// First pass: a case-insensitive exact match such as "FR-fr" against "fr-FR" returns the
		// plain index.
		for (i = 0; i < babble_languages.length; i++) {
			if (babble_languages[i].toLowerCase().compareTo(loc.toLowerCase()) == 0) return i;
		}
		
		// Second pass compares only the first two characters. For example, "de-AT" matches "de-DE"
		// and returns 2 | 0x8000 = 32770, flagging a language-only match.
		for (i = 0; i < babble_languages.length; i++) {
			if (babble_languages[i].toLowerCase().substring(0, 2).compareTo(loc.toLowerCase().substring(0, 2)) == 0) return i | 0x8000;
		}
		
		return -1;
	}
	
	/**
	 * Loads the strings, then sets French softkeys exactly when the chosen dialect is index 1.
	 */
	public void loadLanguage(String pref, String loc, int hint)
	{		
		bab_init(pref, loc, hint);

		Boxal.setFrenchSoftkeys(babdialect==1);
	}
	
	public static String[] gCachedText;
	
	/**
	 * Reads from the startup cache when caching is enabled, otherwise decodes the string from the
	 * language data each time.
	 */
	static String getText(int str)
	{
		String ret;
		if (Boxal.bInfCacheStrings) {
			System.out.println("gCachedText");
			ret = gCachedText[str];
		} else {
			ret = GameState.getInstance().bab(str);
		}
		return ret;
	}
	
	/**
	 * Requests garbage collection unless the device settings disable explicit collection.
	 */
	public static void gc() { if (!Boxal.bInfNoSystemGC) c2ma.android.J2MEProxy.gc(); }

	public static GameState getInstance()
	{
		return gInstance;
	}
	
	public static GameState gInstance = null;

	GameObject getRoot()
	{
		return mRoot;
	}
	
	/**
	 * Scales a reference-height value in 8.8 fixed point. The factor (HEIGHT << 8) / REF_HEIGHT is
	 * truncated before multiplying. If HEIGHT were 320 and REF_HEIGHT 240, the factor would be
	 * 341, and h = 30 would give 10230 >> 8 = 39, not 40.
	 */
	int calcHeight(int h)
	{
		return (GameCanvas.HEIGHT << 8) / REF_HEIGHT * h >> 8;
	}
	
	int calcWidth(int w)
	{
		return (GameCanvas.WIDTH << 8) / REF_WIDTH * w >> 8;
	}

	/**
	 * Must run before the first onUpdate or onPaint, because both index the softkey arrays created
	 * here.
	 */
	void onInit()
	{
		mRoot = new GameObject();
		mRoot.focus(true);
		
		mSoftkey 			= new Image[2];
		mSoftkeyVisible 	= new boolean[2];
		mSoftkeyText 		= new String[2];
		mSavedSoftkeyVisible= new boolean[2];
		mSavedSoftkeyText 	= new String[2];

		iNextImage  	= GameResourceMgr.loadImage((short)482);
		iBackImage  	= GameResourceMgr.loadImage((short)430);
		iPauseImage	 	= GameResourceMgr.loadImage((short)484);

		mSoftkey[0] = iNextImage;
		mSoftkey[1] = iBackImage;
		
		// Reads the demo flag and version from the application properties; the demo flag later
		// controls level access and buy texts.
		mIsDemo = isDemoVersion();
		
		mVersion = appProperty("MIDlet-Version");
		
		mFrameStartTime = System.currentTimeMillis();

		// Touch mode is turned on only when the device has neither navigation nor number keys and
		// touch is not disabled. Many menus then hide the left softkey.
		hasKeyboard = Boxal.bInfNavKeys || Boxal.bInfNumKeys;
		if (!hasKeyboard && !Boxal.bInfNoTouch) touchScreenOn = true;
	}
	
	/**
	 * Runs once per frame in a fixed order: touch input, frame timing, pause detection, softkey
	 * and drag hits, key dispatch, a pending state change, a pending sub-state change, one loading
	 * step, then either the pause page or the state and scene update.
	 */
	void onUpdate()
	{
		// Pointer state 2 is forwarded to onTouched, which only reacts in the intro and logo
		// states.
		if (touchScreenOn) { TouchScreen.getInstance().onUpdate(); // Update touches
			if (TouchScreen._pointer_state == 2) onTouched(2, TouchScreen._pointer_x, TouchScreen._pointer_y);
		}
		long t = mFrameTime;
		mFrameTime = System.currentTimeMillis() - mFrameStartTime;
		// A frame more than ten times longer than the previous one counts as zero time. For
		// example, a 40 ms frame followed by a 500 ms stall gives mFrameTime 0, so timed logic
		// does not jump after a pause or hitch.
		if (t > 0 && t * 10 < mFrameTime)
			mFrameTime = 0;
		if (Boxal.bInfUseWatchdog && mFrameTime > Boxal.iInfWatchdogTimeout) mFrameTime = 0;
		mFrameStartTime = System.currentTimeMillis();
		
		mIsPaused = false;
		// The pause overlay takes over: the platform UI is hidden every frame while it exists.
		if (mPausedObject != null) {UIManager.get().hide();mIsPaused = true;}
		
		if (touchScreenOn)
		{
			// While the runway is playing and not paused, any clicked action other than fire or
			// back is dropped here.
			if ((mState == STATE_RUNWAY && !mIsPaused) && (keyClicked != GameState.ACTION_FIRE && keyClicked != GameState.ACTION_BACK))
				keyClicked = GameState.ACTION_NONE; // During the runway only fire and back pass through here
			
			// A released touch inside the bottom-right softkey image counts as fire. In level
			// selection it counts as back instead. The touch state is reset so the same release is
			// not read again.
			if (mSoftkeyVisible[0] && mSoftkey != null && TouchScreen.PointerReleased(GameCanvas.WIDTH - mSoftkey[0].getWidth(), GameCanvas.HEIGHT - mSoftkey[0].getHeight(), mSoftkey[0].getWidth(), mSoftkey[0].getHeight())) { // Left clicked
				if (mState == STATE_SELECT_LEVEL) keyClicked = GameState.ACTION_BACK; // Custom level back
				else keyClicked = GameState.ACTION_FIRE; // Standard release
				TouchScreen.getInstance().resetState();
			} else if (mSoftkeyVisible[1] && mSoftkey != null && TouchScreen.PointerReleased(GameCanvas.WIDTH - mSoftkey[1].getWidth(), 0, mSoftkey[1].getWidth(), mSoftkey[1].getHeight())) { // RIGHT clicked
				 keyClicked = GameState.ACTION_BACK;
				TouchScreen.getInstance().resetState();
			}
		}

		if (touchScreenOn)
		{
			// Drag directions override any action set above; they are checked in the order 3, 4,
			// 1, 2 and mapped to left, right, up and down.
			if (TouchScreen.PointerDragged(3)) keyClicked = ACTION_LEFT;
			else if (TouchScreen.PointerDragged(4)) keyClicked = ACTION_RIGHT;
			else if (TouchScreen.PointerDragged(1)) keyClicked = ACTION_UP;
			else if (TouchScreen.PointerDragged(2)) keyClicked = ACTION_DOWN;
		}
		if (keyClicked != ACTION_NONE) onKeyClicked(keyClicked);
		
		// Applies a change requested by gotoState. Ads are updated first, then the old state is
		// torn down before mState changes. onLoadingStart then defers onStateBegin until loading
		// has finished.
		if (mNewState != STATE_NULL)
		{
			filterAds(mState, mNewState);
			onStateEnd();
			mLastState	= mState;
			mState		= mNewState;
			mNewState	= STATE_NULL;
			onLoadingStart();
		}
		
		if (mNewSubState != STATE_NULL)
		{
			filterAds(mSubState, mNewSubState);
			onSubStateEnd();
			mLastSubState	= mSubState;
			mSubState		= mNewSubState;
			mNewSubState	= STATE_NULL;
			onSubStateBegin();
		}
		
		// One loading step per frame. When onLoading reports completion, onLoadingEnd calls
		// onStateBegin, and normal updates resume on the next frame.
		if (mIsLoading && onLoading()) onLoadingEnd();
		
		if (mIsPaused)
		{
			// Pause pages requested with gotoPauseState are built here, inside the update, rather
			// than at the moment of the request.
			if (mNewPauseState != STATE_NULL) { setPauseState(mNewPauseState); mNewPauseState = STATE_NULL; }
			if (mPausedObject != null)
			{
				mPausedObject.onUpdate(this);
			}
		}
		else if (!mIsLoading)
		{
			onStateUpdate();
			if (mRoot != null)
			{
				mRoot.onUpdate(this);
			}
		}
	}
	
	/**
	 * Clears the screen first when FLAG_CLEAR is set. Softkeys are drawn last so they sit above
	 * the scene; nothing but the spinner is drawn while loading.
	 */
	void onPaint(Graphics g)
	{
		if ((mStateFlags & FLAG_CLEAR) != 0)
		{
			clearScreen(g, mClearColor);
		}
		
		if (mIsLoading)
		{
			int s = GameCanvas.WIDTH / 8;
			g.setColor(0x803080);
			// Draws a 45-degree arc, one eighth of the screen width across, at the screen centre.
			// Its start angle is (step % 8) * 45, so step 3 starts at 135 degrees and the slice
			// advances once per loading step.
			g.fillArc(GameCanvas.WIDTH_2 - s / 2, GameCanvas.HEIGHT_2 - s / 2, s, s, (mLoadingStep % 8) * 45 % 360, 45);
		}
		else if (mIsPaused)
		{
			if (mPausedObject != null)
			{
				GameObject.onPaintNext(mPausedObject, g);
				drawSoftkeys(g);
			}
		}
		else
		{
			if (mRoot != null) GameObject.onPaintNext(mRoot, g);
			onStatePaint(g);
			
			drawSoftkeys(g);
		}
	}
	
	void onStateUpdate()
	{
		mStateTime = System.currentTimeMillis() - mStateStartTime;
		
		// Queued music is retried every frame while not paused. playMusic skips the call if the
		// sound is already playing, and a non-looping request is dropped after its first attempt.
		if (mMusicToPlay > -1 && mPausedObject == null)
		{
			if (mMusicTime >= -1) mMusicTime -= mFrameTime;
			playMusic(mMusicToPlay, mLoopMusic);
			
			if (!mLoopMusic)
				mMusicToPlay = -1;
		}
		
		switch(mState)
		{
			case STATE_INIT:
			{
				gotoState(STATE_INTRO);
			} break;
			
			// Uses the two images added in onStateBegin. The first shows for the first 2 seconds,
			// then the second on INTRO_LOGO_COLOR until 4 seconds, then language selection starts.
			case STATE_INTRO:
			{
				GameObject[] gos = getRoot().getChildArray();
				
				if (mStateTime > 4000)
				{
					gotoState(STATE_LANGUAGE);
				}
				else if (mStateTime > 2000)
				{
					mClearColor = INTRO_LOGO_COLOR;
					gos[0].visible(false);
					gos[1].visible(true);
				}
				else
				{
					gos[0].visible(true);
					gos[1].visible(false);
				}
			} break;

			case STATE_LANGUAGE: 
			{
				// mMainMenu is null when only one language was offered, because onStateBegin then
				// moved straight on to the sound question.
				if (mMainMenu == null) break;
				GameObject go = mMainMenu.getChildByHashName(Hash.MENU_SELECTOR);
				// The highlighted entry indexes languages_available. French softkeys are previewed
				// while browsing, and getSoftkeyText uses tempLang before any language data is
				// loaded.
				tempLang = (byte)MenuSelector.getMenuSelector(go).getCurrentPosition(go);

				if (tempLang >= 0) Boxal.setFrenchSoftkeys(languages_available[tempLang]==1);
				
				if (touchScreenOn && !hasKeyboard) setLeftSoftkey(null);
			} break;
			
			case STATE_MAIN_MENU :
			{
				UIManager.get().show();
				onMainMenuUpdate();
			} break;
			
			case STATE_CREDITS:
			{
				// Each matching code from the canvas is cleared once used and flips its cheat
				// flag, so entering it again undoes it.
				if (mCanvas.cheatCode == 338174) { mCanvas.cheatCode = 0;
					CHEAT_UNLOCK_LEVELS = !CHEAT_UNLOCK_LEVELS;
				} else if (mCanvas.cheatCode == 338175) { mCanvas.cheatCode = 0;
					CHEAT_UNLOCK_POWERUPS = !CHEAT_UNLOCK_POWERUPS;
				}
			} break;
			
			case STATE_RUNWAY:
			{
				mLevelRunway.onUpdate();
			} break;
			
			case STATE_OUTRO:
			{
				// The outro closes the application after 3 seconds in this state.
				if (mStateTime > 3000) // 3 seconds minimum display
				{
					mCanvas.quit();
				}
			} break;
		}
	}
	
	/**
	 * Adds state-specific drawing on top of the scene tree; only the runway and the level result
	 * screens draw here.
	 */
	void onStatePaint(Graphics g)
	{
		switch(mState)
		{
			case STATE_RUNWAY:
			{
				mLevelRunway.onPaint(g);
			} break;
			case STATE_LEVEL_WIN:
			case STATE_LEVEL_LOSE:
			{
				drawLevelStars(g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, lastLevelStars, lastLevelScore * 10);
			} break;
		}
	}
	
	/**
	 * Draws the empty-stars image centred at (x, y). It then clips to the earned width and draws
	 * the filled image at the same spot, so only that many stars appear filled. For example, 2
	 * stars give a clip width of 2 * LEVEL_SCORE_IMG_STAR_SIZE + LEVEL_SCORE_IMG_STAR_X. Five
	 * stars add LEVEL_SCORE_IMG_STAR_X once more. The clip is restored to the full screen before
	 * the score is drawn, and a negative score is not drawn.
	 */
	void drawLevelStars(Graphics g, int x, int y, int stars, int score)
	{
		g.drawImage(GameResourceMgr.loadImage((short)516), x, y, Graphics.HCENTER | Graphics.VCENTER);
		
		int clipX = x - (GameResourceMgr.loadImage((short)516).getWidth() >> 1);
		int clipY = y - (GameResourceMgr.loadImage((short)516).getHeight() >> 1);
		int clipW = LEVEL_SCORE_IMG_STAR_SIZE * stars + (stars > 0 ? LEVEL_SCORE_IMG_STAR_X : 0);
		
		// Only the earned part of the filled stars image is drawn
		g.setClip(clipX, clipY, clipW + (stars >= 5 ? LEVEL_SCORE_IMG_STAR_X : 0), GameResourceMgr.loadImage((short)516).getHeight());
		g.drawImage(GameResourceMgr.loadImage((short)517), x, y, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
		
		if (score >= 0)
		{
			gFonts[FONT_BIG].drawString(g, "" + score, x, y + LEVEL_SCORE_TEXT_Y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	/**
	 * Resets the step counter and clears to black while loading. onStateBegin later sets the
	 * state's own colour and flags.
	 */
	void onLoadingStart()
	{
		mLoadingStep = 0;
		mClearColor = 0;
		mIsLoading = true;
		mStateFlags = FLAG_CLEAR;
	}
	
	void onLoadingEnd()
	{
		if (mIsLoading)
		{
			onStateBegin();
			
			mIsLoading = false;
		}
	}
	
	/**
	 * Calls the state loader with the current step before advancing. Loading ends when the loader
	 * returns true or when the step has reached mMaxLoadingStep without it returning true.
	 */
	boolean onLoading()
	{
		boolean toExit = false;
		
		if (onStateLoading()) toExit = true;
		else if (mLoadingStep < mMaxLoadingStep)
		{
			mLoadingStep++;
		}
		else toExit = true;
		
		return toExit;
	}
	
	boolean onStateLoading()
	{
		// Reset to 10 on every call, so every state has at most steps 0 to 10.
		mMaxLoadingStep = 10;
		
		switch(mState)
		{
			case STATE_INTRO:
			{
				// Steps 1 to 6 each load one resource group, in this order: boxes, logos, fonts,
				// stages, saved progress, sounds. Stages must load before saved progress, because
				// loadRms checks its data against the stage table sizes. Step 0 does nothing and
				// step 7 finishes, so the intro loads over eight frames.
				switch(mLoadingStep)
				{
					case 1: // LOAD BBOX
					{
							GameResourceMgr.loadBBox("bbox.bin");
					} break;
					
					case 2: // LOAD LOGO
					{
							GameResourceMgr.loadImages(new short[]{477, 506});
					} break;
						
					case 3: // LOAD FONTS
					{
							loadFonts();
					} break;
						
					case 4: // LOAD STAGE DATA
					{
							loadStages("stages.bin");
					} break;
						
					case 5: // Read RMS
					{
							loadRms();
					} break;
						
					case 6: // LOAD SOUNDS
					{
							loadSounds();
					} break;
					
					case 7:
					{
						return true;
					}
				}
			} break;

			
			case STATE_RUNWAY:
			{
					// Step 0 frees images and creates the level, using the name for the week and
					// level packed in levelToLoad. loadNext is then called on steps 1 through 10,
					// ten calls in all, before the step limit ends loading.
					switch(mLoadingStep)
					{
					case 0:
						{
							GameResourceMgr.destroyImages();
							mLevelRunway = new LevelRunway(this, stageLevelNames[levelToLoad >> 16][(levelToLoad & 0xFF)]);
						}
						break;

						default: // LOAD Runway gfx & data
						{
							mLevelRunway.loadNext();
						} break;
				}
			} break;
			
			case STATE_SELECT_LEVEL: case STATE_MAIN_MENU:
			{
				// If image 537 is already loaded, loading ends at once. Otherwise image 538 is
				// loaded on step 0 and the remaining steps run until the limit of 10.
				int bg = 537;
				if (!GameResourceMgr.isLoaded((short)bg))
				{
					switch(mLoadingStep)
					{
						case 0:
						{
							GameResourceMgr.loadImage((short)538);
						} break;
					}
				}
				else return true;
			} break;
			
			// Any state not listed needs no loading and begins on the next frame.
			default: return true;
		}
		
		return false;
	}
	
	/**
	 * Runs once a state has finished loading. It resets timers, the clear colour and pending
	 * input, sets the table softkeys and the background music, then builds that state's scene.
	 * Requests to gotoState made here take effect on the following frame.
	 */
	void onStateBegin()
	{
		mStateFlags			= FLAG_CLEAR;
		mStateStartTime		= System.currentTimeMillis();
		mStateTime			= 0;
		mClearColor 		= 0;
		keyClicked 			= ACTION_NONE;
		
		// Softkey labels come from getText, so the table is applied only once language data
		// exists.
		if (babdata != null)
			setSoftkeys(mState);
		
		// From the logo state onward, the runway plays the game track and every other state plays
		// the menu track. setMusic keeps a track that is already selected, so moving between menus
		// does not restart it.
		if (mState >= STATE_LOGO)
		{
			if (mState == STATE_RUNWAY)
				setMusic(SOUND_GAME, true);
			else
				setMusic(SOUND_MENU, true);
		}
		
		switch(mState)
		{
			case STATE_INTRO:
			{
				mClearColor = 0xFFFFFF;
				getRoot().addChild(Helper.createSimpleImage((short)477, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER, 0));
				getRoot().addChild(Helper.createSimpleImage((short)506, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER, 0));
			} break;
			
			case STATE_LANGUAGE:
			{
				languages_available = setupLangs();
				
				// With a single available language there is nothing to choose: it is loaded right
				// away and the sound question follows.
				if (languages_available.length == 1)
				{
					loadLanguage("/language", babble_languages[languages_available[0]], -1);
					Tools.println("init lang");
					gotoState(STATE_SOUND);
				}
				else
				{
					// Menu ids are the language indices themselves. onMessage uses the pressed
					// button's hash name to index babble_languages.
					String names[] = new String[languages_available.length];
					byte ids[] = new byte[languages_available.length];
					
					for (int i = 0; i < ids.length; i++)
					{
						names[i] = babble_szSource[0][languages_available[i]];
						ids[i] = (byte)languages_available[i];
						Tools.println("lang");
						Tools.println(i);
					}
					
					mMainMenu = makeSimpleMenu(names, ids, SOFTKEYS_HEIGHT, true);
					getRoot().addChild(mMainMenu);
				}
				
				if (touchScreenOn && !hasKeyboard) setLeftSoftkey(null);
			} break;
			
			case STATE_SOUND:
			{
				getRoot().addChild(Helper.makeYesNoMessageBox(11, this));
			} break;
			
			case STATE_EXIT:
			{
				getRoot().addChild(Helper.makeYesNoMessageBox(13, this));
			} break;
			
			case STATE_RUNWAY: 
			{
				Tools.println("STATE_RUNWAY begin");
				mStateFlags = 0;
				GameResourceMgr.destroyImages();
				mLevelRunway.onBegin();
			} break;
			
			case STATE_SELECT_LEVEL:
			{
				onSelectLevelBegin();
			} break;
			
			case STATE_WEEK_INTRO:
			{
				mClearColor = 0x12123D;
				// Texts 420 + week and 465 + week give the week's message and its second line.
				getRoot().addChild(makeFWDText(getText(420 + (levelToLoad >> 16))
						,getText(465 + (levelToLoad >> 16))));
				
				int week = (levelToLoad >> 16);
				int level = (levelToLoad & 0xFF);
			} break;
			
			case STATE_LEVEL_WIN: case STATE_LEVEL_LOSE:
			{
				// The result sound replaces the music selected above. Win uses softkey texts 21
				// and 24, lose uses 24 and 7.
				setMusic(mState == STATE_LEVEL_WIN ? SOUND_WIN : SOUND_LOSE, false);
				mClearColor = 0x12123D;
				getRoot().addChild(makeFWDText(getText(mState == STATE_LEVEL_WIN ? 23 : 22)));
				
				setSoftkeys(mState == STATE_LEVEL_WIN ? 21 : 24, mState == STATE_LEVEL_WIN ? 24 : 7);
			} break;
			
			case STATE_SHOW_INTRO:
			{
				byte font = FONT_BIG;
				if (GameCanvas.isHandset(1)) font = FONT_MEDIUM;
				
				mClearColor = 0x12123D;
				GameObject tryAgainRoot		= new GameObject((byte)43).focus(true);
				GameObject tryAgainPage1	= new GameObject().focus(true);
				GameObject tryAgainPage2	= new GameObject().focus(false);
				
				// Each level has two intro texts at 425 + 2n and 426 + 2n, where n is the flat
				// level number from getLevelNum. The first character of each text picks the
				// character picture through getCharacterId. The text shown starts at index 2.
				String sz1 = getText((getLevelNum(levelToLoad)) * 2 + 425);
				String szAlex = getText((getLevelNum(levelToLoad)) * 2 + 426);

				int hh = GameResourceMgr.getHeight(getCharacterId(sz1));
				int hh2 = GameResourceMgr.getHeight(getCharacterId(szAlex));
				
				String szText1 = sz1.substring(2, sz1.length());
				String szText2 = szAlex.substring(2, szAlex.length());
				
				int h1 = Helper.getMessageBoxHeight(szText1, font, 19, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, GameCanvas.GAME_HEIGHT - hh);
				// Page 2 sits one screen width to the right of page 1 inside the same parent. The
				// parent starts one screen to the right and is given an ObjectExtension targeting
				// (0, 0).
				tryAgainPage2.setLocalXY(GameCanvas.WIDTH, 0);
								
				tryAgainPage1.addChild(Helper.createSimpleImage(getCharacterId(sz1), GameCanvas.WIDTH / 12, 0, Graphics.TOP | Graphics.LEFT, 0));
				
				tryAgainPage1.addChild(
				Helper.makeMessageBox(
						szText1,
						21,
						-1,
						(byte)37, this, font, 17, 
						GameCanvas.WIDTH - GameCanvas.WIDTH / 6,
						h1,
						DIALOG_BOX_COLOR,
						DIALOG_BOX_COLOR_BORDER,
						Graphics.HCENTER | Graphics.VCENTER).focus(true).setLocalXY(GameCanvas.WIDTH_2, hh));					
				
				h1 = Helper.getMessageBoxHeight(szText2, font, 19, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, GameCanvas.GAME_HEIGHT - hh2);
				Tools.println(" h= ");
				Tools.println(h1);
				Tools.println(" p2h = ");
				Tools.println(hh2);
				tryAgainPage2.addChild(Helper.createSimpleImage(getCharacterId(szAlex), GameCanvas.WIDTH / 12, GameCanvas.GAME_HEIGHT - h1, Graphics.BOTTOM | Graphics.LEFT, 0));				
				if (GameCanvas.isHandset(2))
				{
					tryAgainPage2.addChild(
						Helper.makeMessageBox(
							szText2,
							21,
							-1,
							(byte)37, this, font, 17, 
							GameCanvas.WIDTH - GameCanvas.WIDTH / 6,
							h1,
							DIALOG_BOX_COLOR,
							DIALOG_BOX_COLOR_BORDER,
							Graphics.HCENTER | Graphics.VCENTER).focus(true).setLocalXY(GameCanvas.WIDTH_2, hh2 / 4 + hh2 + 40));
				}
				else
					tryAgainPage2.addChild(
							Helper.makeMessageBox(
								szText2,
								21,
								-1,
								(byte)37, this, font, 17, 
								GameCanvas.WIDTH - GameCanvas.WIDTH / 6,
								h1,
								DIALOG_BOX_COLOR,
								DIALOG_BOX_COLOR_BORDER,
								Graphics.HCENTER | Graphics.VCENTER).focus(true).setLocalXY(GameCanvas.WIDTH_2, hh2 / 4 + hh2));					
			
				tryAgainRoot.addChild(tryAgainPage1); 
				tryAgainRoot.addChild(tryAgainPage2);
				tryAgainRoot.setLocalXY(GameCanvas.WIDTH, 0);
				
				tryAgainRoot.addProperty(new ObjectExtension(0,0,MOVER_SPEED));
				
				// Picks the background by week using the packed level thresholds. For example,
				// levelToLoad 65538 (week 1, level 2) is above 3 and at most 65539, so it uses
				// logo 21.
				if (levelToLoad<=3)
				{
					getRoot().addChild(makeMainMenuLogo(20));
				}
				else if (levelToLoad<=65539)
				{
					getRoot().addChild(makeMainMenuLogo(21));
				}
				else if (levelToLoad<=131075)
				{
					getRoot().addChild(makeMainMenuLogo(22));
				}
				else if (levelToLoad<=196611)
				{
					getRoot().addChild(makeMainMenuLogo(23));
				}
				else
				{
					getRoot().addChild(makeMainMenuLogo(24));
				}
				
				getRoot().addChild(tryAgainRoot);
				
			}break;
			
			case STATE_END_GAME:
			{
				mClearColor = 0x12123D;
				getRoot().addChild(makeFWDText(getText(56)));
				setSoftkeys(21, -1);
			} break;
			
			case STATE_OUTRO:
			{
				mClearColor = 0xFFFFFF;
				setMusic(-1, false);
				GameResourceMgr.destroyImages();
				getRoot().addChild(Helper.createSimpleImage((short)477, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER, 0));
				// With no softkey images, drawSoftkeys falls back to drawing only the text labels.
				mSoftkey = null;
				
				if (mBuyMoreExit)
				{
					setSoftkeys(mBuyMoreText, getText(7));
				}
			} break;
			
			case STATE_MAIN_MENU:
			{
				onMainMenuBegin();
			} break;
			
			case STATE_OPTIONS:
			{
				getRoot().addChild(makeOptions());
			} break;
			
			case STATE_HELP: 
			{
				String s =  getText(15);
				String s_more = " ";
				// When a buy link is enabled for the menu, the {more} placeholder in text 470
				// (demo) or 471 (full) is replaced with the buy label. That result then replaces
				// {moregames} in the help text; otherwise a single space does.
				if (mBuyMoreMenu)
				{
					String sz = "";
					if (mIsDemo)
					{
						sz = getText(470); 
					}
					else
					{
						sz = getText(471);
					}
					s_more = convertString("{more}", mBuyMoreText, sz);
					s_more = "\n" + s_more + "\n";
				}
				
				s = convertString("{moregames}", s_more, s);
				s += "\n" + "\n";
				s += getText(57);
				s += "\n" + "\n";
				s += getHowToPlayText();
				
				getRoot().addChild(Helper.makeMessageBox(
									s,
									-1,
									-1,
									(byte)37, this, MAINMENU_HELP_FONT, 
									3, 14243219, 14737632, 3).focus(true));
			} break;
			
			case STATE_CREDITS:
			{
				getText(17);
				String s =  getText(16);
				s += "\n" + "\n";
				s += "v" + "1.0.0";
				
				getRoot().addChild(Helper.makeMessageBox(
									s,
									-1,
									-1,
									(byte)37, this, MAINMENU_HELP_FONT, 
									3, 14243219, 14737632, 3).focus(true));
			} break;
			
			case STATE_LOGO:
			{
				mClearColor = 0x12123D;
				
				getRoot().addChild(makeMainMenuLogo(0));
				
				// Touch devices get prompt text 479, others 27. Buy label, link and button
				// placement are read here, after a language is chosen, because their property keys
				// include the language code.
				int id = touchScreenOn ? 479 : 27;
				String text = getText(id);
				
				getRoot().addChild(Helper.makeLabel(text, FONT_SMALL, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER, (byte)1, GameCanvas.WIDTH - 5, -1, false).addProperty(new BlinkOnFocus(true)));
				
				mBuyMoreText = getBuyLabel();
				mBuyMoreUrl  = getBuyURL();
				
				mBuyMoreMenu = showBuyButton(true);
				mBuyMoreExit = showBuyButton(false);
			} break;
			
			case STATE_MORE_GAMES:
			{
				// The demo gets text 472 with buttons 477 and 12; the full version gets text 473
				// with buttons 8 and 9.
				String mText = getText(mIsDemo ? 472 : 473);
				
				getRoot().addChild(Helper.makeMessageBox(
						mText,
						mIsDemo ? 477 : 8,
						mIsDemo ? 12 : 9,
						(byte)37, this, MAINMENU_HELP_FONT, 
						3, 14243219, 14737632, 3).focus(true));				
			} break;
			
			case STATE_DEMO_END:
			{
				String mText = mBuyMoreMenu ? getText(472) : getText(476);
				
				getRoot().addChild(Helper.makeMessageBox(
						mText,
						-1,
						12,
						(byte)37, this, MAINMENU_HELP_FONT, 
						3, 14243219, 14737632, 3).focus(true));
				
				if (mBuyMoreMenu)
					setSoftkeys(477, 12);
				else
					setSoftkeys(-1, 12);
			} break;
			
		}
	}
	
	/**
	 * Clears pending input, hides the platform UI and frees per-state resources. For every state,
	 * it then drops the level object and replaces mRoot with a fresh focused node, so the next
	 * state starts from an empty scene.
	 */
	void onStateEnd()
	{
		consumeKeyClicked();
		UIManager.get().hide();
		
		switch(mState)
		{
			case STATE_INTRO:
			{
				GameResourceMgr.destroyImages();
			} break;
			
			case STATE_LANGUAGE: case STATE_MAIN_MENU:
			{
				mMainMenu = null;
			} break;
			
			case STATE_RUNWAY:
			{
				mLevelRunway.destroy();
				mLevelRunway = null;
				GameResourceMgr.destroyImages();
			} break;
			
			default:
			{
				mRoot = new GameObject();
				mRoot.focus(true);
			} break;
		}
		
		mLevelRunway = null;
		
		mRoot = new GameObject();
		mRoot.focus(true);
		
		gc();
	}
	
	/**
	 * Maps the id through gSounds, so with a single music track a game-music request plays the
	 * menu sound. Playback is skipped when sound is off, while paused, or when that sound is
	 * already playing; a loop count of -1 is passed for looping.
	 */
	public void playMusic(int id, boolean loop)
	{
		if (soundOn && !bSleeping && (!Boxal.isPlaying(gSounds[id])))
		{
			Boxal.play(gSounds[id], loop ? -1 : 1);
		}
	}
	
	public void playSfx(int id)
	{		
		if (soundOn && !bSleeping && (!Boxal.isPlaying(gSounds[id])))
		{
			Boxal.play(gSounds[id], 1);
		}
	}
	
	/**
	 * Stops every sound through Boxal and resets the music timer; queued music in mMusicToPlay is
	 * left in place.
	 */
	public void stopSound()
	{
		mMusicTime = 0;
		
		Boxal.stopAll();
	}
	
	/**
	 * Stops current sound only when the requested track differs, then records it for onStateUpdate
	 * to start. Passing -1 stops everything and queues nothing, because onStateUpdate only plays
	 * ids above -1.
	 */
	public void setMusic(int id, boolean loop)
	{
		if (mMusicToPlay != id)
		{
			stopSound();
			mMusicTime = 0;
		}
		mMusicToPlay = id;
		mLoopMusic = loop;
	}
	
	void onSubStateBegin()
	{
	}
	
	void onSubStateEnd()
	{
	}
	
	/**
	 * Ignored while loading. When paused, back from the options or exit pages returns to the main
	 * pause menu, and fire on the exit page resumes the game and goes to the main menu. Otherwise
	 * it plays the select or back sound and handles the key for the current state.
	 */
	void onKeyClicked(int key)
	{
		if (!mIsLoading)
		{
			if (mIsPaused)
			{
				if (key == ACTION_BACK) { switch(mPauseState)
				{
					case STATE_OPTIONS:
					{
						gotoPauseState(0);
					} break;
					
					case STATE_EXIT:
					{
						gotoPauseState(0);
					} break;
				}}
				else if (key == ACTION_FIRE) { switch(mPauseState)
				{	
					case STATE_EXIT:
					{
						onResume();
						
						gotoState(STATE_MAIN_MENU);
					} break;
				}}
			}
			else
			{
				if (key == ACTION_FIRE) playSfx(SOUND_SELECT);
				else if (key == ACTION_BACK) playSfx(SOUND_BACK);
				
				Tools.println("action ");
				Tools.println(key);
				
				switch(mState)
				{
					case STATE_INTRO:
					{
						gotoState(STATE_LANGUAGE);
					} break;
					
					case STATE_LOGO:
					{
						// On touch devices the logo screen is left by a tap through onTouched
						// instead.
						if (!touchScreenOn) gotoState(STATE_MAIN_MENU);
					} break;
					
					case STATE_SOUND:
					{
						if (key == ACTION_BACK)
						{
							soundOn = false;
							
							gotoState(STATE_LOGO);
						}
						else if (key == ACTION_FIRE)
						{
							soundOn = true;
							
							gotoState(STATE_LOGO);
						}
					} break;
					
					case STATE_MAIN_MENU:
					{
						if (key == ACTION_BACK)
						{
							mCanvas.quit();
						}
					} break;
					
					case STATE_OPTIONS: case STATE_HELP:
					{
						if (key == ACTION_BACK)
						{
							gotoState(STATE_MAIN_MENU);
						}
					} break;
					
					case STATE_CREDITS:
					{
						if (key == ACTION_BACK)
						{
							gotoState(STATE_MAIN_MENU);
						}
					} break;
					
					case STATE_EXIT:
					{
						if (key == ACTION_FIRE)
						{
							gotoState(STATE_OUTRO);
						}
						if (key == ACTION_BACK)
						{
							gotoState(STATE_MAIN_MENU);
						}
					} break;
					
					case STATE_SELECT_LEVEL:
					{
						if (key == ACTION_BACK)
						{
							gotoState(STATE_MAIN_MENU);
						}
					} break;
					
					case STATE_SHOW_INTRO:
					{
						if (key == ACTION_FIRE)
						{
							GameObject gb = getRoot().getChildByHashName(Hash.INTRO);
							
							// The first fire moves focus to page 2 and replaces the parent's mover
							// with one targeting -WIDTH, so page 2 comes into view. A fire while
							// page 2 has focus starts the level.
							if (gb.mChild.hasFocus())
							{
								gb.mChild.focus(false);
								gb.mChild.mNext.focus(true);
								gb.getPropertyByHashType(Hash.OBJECT_MOVER).destroy();
								
								gb.addProperty(new ObjectExtension(-GameCanvas.WIDTH,0,MOVER_SPEED));
							}
							else
							{
								gotoState(STATE_RUNWAY);
							}
						}
						else if (key == ACTION_BACK)
						{
							gotoState(mLastState);
						}
					} break;
					
					case STATE_WEEK_INTRO:
					{
						if (key == ACTION_FIRE)
						{
							gotoState(STATE_SHOW_INTRO);
						}
						else if (key == ACTION_BACK)
						{
							gotoState(STATE_SELECT_LEVEL);
						}
					} break;
					
					case STATE_RUNWAY:
					{
						mLevelRunway.onKeyClicked(key);
					} break;
					
					case STATE_LEVEL_WIN: case STATE_LEVEL_LOSE:
					{
						// A win moves on through nextLevel; a loss replays the same level, since
						// levelToLoad is unchanged. Back replays after a win but returns to the
						// main menu after a loss.
						if (key == ACTION_FIRE)
						{
							if (mState == STATE_LEVEL_WIN)
							{
								nextLevel(true);
							}
							else gotoState(STATE_RUNWAY);
						}
						else if (key == ACTION_BACK)
						{
							gotoState(mState == STATE_LEVEL_WIN ? STATE_RUNWAY : STATE_MAIN_MENU);
						}
					} break;
					
					case STATE_OUTRO:
					case STATE_MORE_GAMES:
					case STATE_DEMO_END:
					{
						if (key == ACTION_FIRE)
						{
							// Fire opens the buy link only where a buy button is enabled: the menu
							// setting for more games and demo end, the exit setting for the outro.
							// It hands the link to the MIDlet and quits.
							if ((mState == STATE_DEMO_END || mState == STATE_MORE_GAMES) && mBuyMoreMenu ||
									mState == STATE_OUTRO && mBuyMoreExit)
							{
								mCanvas.mMidlet.mGotoUrl = mBuyMoreUrl;
								
								mCanvas.quit();
							}
						}
						if (key == ACTION_BACK)
						{
							if (mState == STATE_OUTRO)
							{
								if (mBuyMoreExit) mCanvas.quit();
							}
							else
							{
								gotoState(mLastState);
							}
						}
					} break;
					
					case STATE_END_GAME:
					{
						if (key == ACTION_FIRE)
						{
							gotoState(STATE_MAIN_MENU);
						}
					} break;
				}
			}
		}
	}
		
	/**
	 * Builds level selection: a horizontal strip of week buttons and, below it, a grid container
	 * with one row of level buttons per week. Locked entries get a lock sprite and are disabled,
	 * and the current selection follows levelToLoad. Each level button stores its packed week and
	 * level under "level" for onMessage to read.
	 */
	void onSelectLevelBegin()
	{
		Tools.println("onSelectLevelBegin");
		
		{
			int w	= GameResourceMgr.getHeight((short)445) /2;
			
			GameObject root = new GameObject();
			root.focus(true);
			
			getRoot().addChild(root);
			
			GameObject freeGridContainer = new GameObject((byte)52);
			freeGridContainer.focus(true);
			
			MenuSelector l = new MenuSelector((byte)1, GameCanvas.WIDTH, GameCanvas.WIDTH, GameCanvas.WIDTH);
			
			freeGridContainer.addProperty(l);
			
			GameObject pane = new GameObject();
			pane.focus(true);
			
			MenuSelector paneSelector = new MenuSelector((byte)1, GameCanvas.WIDTH, GameCanvas.WIDTH, GameResourceMgr.getWidth((short)445) - GameResourceMgr.getWidth((short)445) / 8);
			
			pane.addProperty(paneSelector);
			pane.setLocalXY(GameCanvas.WIDTH_2, w);
			
			int y = w + w + GameCanvas.HEIGHT / 15;
			GameObject topBar = new GameObject();
			int sd = 15;
			if (GameCanvas.isHandset(2)) sd = 40;
			else if (GameCanvas.isHandset(0) || GameCanvas.isHandset(3)) sd = 20;
			topBar.addProperty(new GameSprite((short)507, 0, Graphics.VCENTER | Graphics.HCENTER, 0, sd));
			topBar.addProperty(new GameText(getText(26), FONT_BIG));
			topBar.setLocalXY(GameCanvas.WIDTH_2, y);
			
			GameObject less = (GameObject)Helper.createSimpleImage((short)425, -GameCanvas.WIDTH_2, 0, Graphics.LEFT | Graphics.VCENTER, 0, (byte)41).visible(false);
			GameObject more = (GameObject)Helper.createSimpleImage((short)426, GameCanvas.WIDTH_2, 0, Graphics.RIGHT | Graphics.VCENTER, 0, (byte)42).visible(false);
			
			root.addChild(topBar);
			root.addChild(pane);
			
			y = y + GameCanvas.HEIGHT / 15;
			
			int panelHeight	= GameCanvas.GAME_HEIGHT - y;

			GameObject upGradient = (GameObject)Helper.createSimpleImage((short)427, GameCanvas.WIDTH, y, Graphics.TOP | Graphics.RIGHT, 0, (byte)41).visible(false);
			GameObject downGradient = (GameObject)Helper.createSimpleImage((short)424, GameCanvas.WIDTH, y + panelHeight, Graphics.BOTTOM | Graphics.RIGHT, 0, (byte)42).visible(false);
			
			y += panelHeight / 2;
			freeGridContainer.setLocalXY(GameCanvas.WIDTH_2, y);
			
			int levelIndex = 0;
			
			for (int i = 0; i < stageLevelNames.length; i++)
			{
				GameObject rowContainer = new GameObject();
				
				MenuSelector rowSelector = new MenuSelector((byte)2, GameCanvas.WIDTH_2);
				System.out.println("dont highlight");
				rowSelector.mDontHighlight = true;
				rowSelector.reverse();
				rowContainer.addProperty(rowSelector);
				
				freeGridContainer.addChild(rowContainer);

				// Week buttons use images 450 + week and 445 + week. The first and fifth weeks
				// (index 0 and 4) also get side arrow sprites whose offsets depend on the handset
				// type.
				GameObject leftRightButton = Helper.makeButton("", (byte)49, 0, 0, new short[]{(short)(450 + i), (short)(445 + i), (short)(445 + i)}, this, Graphics.HCENTER | Graphics.VCENTER, (byte)SELECT_LEVEL_BUTTON_FONT);
				if (i == 0)
				{
					if (GameCanvas.isHandset(0))
						leftRightButton.addProperty(new GameSprite((short)428, 0, Graphics.LEFT | Graphics.VCENTER, -120, 5));
					else
						if (GameCanvas.isHandset(1)) leftRightButton.addProperty(new GameSprite((short)428, 0, Graphics.LEFT | Graphics.VCENTER,-204,5));
						else
							leftRightButton.addProperty(new GameSprite((short)428, 0, Graphics.LEFT | Graphics.VCENTER,-80,5));
				}
				
				if (i == 4)
				{
					if (GameCanvas.isHandset(0))
						leftRightButton.addProperty(new GameSprite((short)429, 0, Graphics.RIGHT | Graphics.VCENTER, 120,5));
					else
						if (GameCanvas.isHandset(1))
							leftRightButton.addProperty(new GameSprite((short)429, 0, Graphics.RIGHT | Graphics.VCENTER, 204, 5));
						else
							leftRightButton.addProperty(new GameSprite((short)429, 0, Graphics.RIGHT | Graphics.VCENTER,80,5));
				}
				
				pane.addChild(leftRightButton);
				root.onUpdate(this);
				// A week is locked when its first level is locked, as decided by shouldEnable.
				if (!shouldEnable(i, 0))
				{
					GameObject lock = new GameObject();
					lock.addProperty(new GameSprite((short)476));
					leftRightButton.addChild(lock);
				}
				
				if (levelToLoad >> 16 == i)
				{
					paneSelector.setCurrent(leftRightButton);
					paneSelector.sortItems(pane, 0);
					l.setCurrent(rowContainer);
				}
				
				if (!shouldEnable(i, 0))
				{
					rowContainer.enable(false);
					leftRightButton.enable(false);
				}
				
				for (int j = 0; j < stageLevelNames[i].length; j++, levelIndex++)
				{
					String name;
					
					int xOffsets[];
					int yOffsets[];
					
					if (GameCanvas.isHandset(0))
					{
						// The offset tables have four entries, so each week can place at most four
						// level buttons. Two handset types use a 2 by 2 layout, the rest a single
						// column.
						xOffsets = new int[]{-95, 95, -95, 95};
						yOffsets = new int[]{-45, -45, 0, 0};
					}
					else if (GameCanvas.isHandset(1))
					{
						xOffsets = new int[]{-161, 161, -161, 161};
						yOffsets = new int[]{-70, -70, 0, 0};
					}
					else				
					{
						xOffsets = new int[]{-58, -58, -58, -58};
						yOffsets = new int[]{-45, -10, 25, 60};
					}
					
					byte font = SELECT_LEVEL_BUTTON_FONT;
					if (GameCanvas.isHandset(2) || GameCanvas.isHandset(3)) font = FONT_SMALL;
					
					// Unlocked buttons show text 400 + levelIndex, which counts across weeks, plus
					// asterisks for stars and the score times ten. With four levels in week 0,
					// week 1's first level uses text 404.
					name = shouldEnable(i, j) ? 
								getText(levelIndex + 400) +
								"\n" + getStars(stageLevelStars[i][j]) + " " + stageLevelScores[i][j] * 10
								: "";
					
					GameObject b = Helper.makeButton(name, (byte)40, xOffsets[j], yOffsets[j], this, font);
					
					rowContainer.addChild(b);
					root.onUpdate(this);
					
					if (!shouldEnable(i, j))
					{
						Helper.changeButtonImages(b, new short[]{433, 433, 433});
						
						GameObject lock = new GameObject();
						lock.addProperty(new GameSprite((short)476));
						b.addChild(lock);

						b.enable(false);
					}
					
					if (levelToLoad >> 16 == i && (levelToLoad & 0xFF) == j)
						rowSelector.setCurrent(b);
					
					// Packs the position as (week << 16) + level, for example 65538 for week 1,
					// level 2.
					DataTable.setInteger(b, "level", (i << 16) + j);
				}
			}
			
			root.addChild(freeGridContainer);
			
			if (touchScreenOn && !hasKeyboard) setLeftSoftkey(null);
			
			Tools.println("onSelectLevelBegin end");
		}
	}

	/**
	 * The main menu holds the background logo, a play button (id 1) and, when buying is enabled
	 * for the menu, a buy button (id 47). The demo also shows a blinking label in the top-right
	 * corner.
	 */
	void onMainMenuBegin()
	{
		mClearColor = 0x12123D;
		
		mMainMenu = new GameObject();
		mMainMenu.focus(true);
		
		mMainMenu.addChild(makeMainMenuLogo(1));
		
		byte ids[];
		String names[];
		if (mBuyMoreMenu)
		{
			names = new String[]{getText(3), mBuyMoreText};
			ids = new byte[]{1, 47};
		}
		else
		{
			names = new String[]{getText(3)};
			ids = new byte[]{1};
		}
		
		mMainMenu.addChild(makeSimpleMenu(names, ids, MAINMENU_STARTX, MAINMENU_STARTY, false));
		
		if (mIsDemo)
		{
			mMainMenu.addChild(Helper.makeLabel(
					getText(54),
					FONT_SMALL,
					GameCanvas.WIDTH,
					1,
					Graphics.TOP | Graphics.RIGHT, (byte)1).addProperty(new BlinkOnFocus(true)));
		}
		
		getRoot().addChild(mMainMenu);
		
		if (touchScreenOn && !hasKeyboard) setLeftSoftkey(null);
	}
	
	void onMainMenuUpdate()
	{
		
	}
	
	/**
	 * Only reacts to touch after loading. A tap on the logo screen opens the main menu unless
	 * paused; a tap on the intro acts as fire.
	 */
	void onTouched(int what, int x, int y)
	{
		if (touchScreenOn && !mIsLoading)
		{
			if (mState == STATE_LOGO)
			{
				if (!mIsPaused) gotoState(STATE_MAIN_MENU);
			}
			else if (mState == STATE_INTRO)
				onKeyClicked(ACTION_FIRE);
		}		
	}
	
	public boolean mBuyMoreMenu, mBuyMoreExit;
	public String mBuyMoreText;
	public String mBuyMoreUrl;
	public String mVersion;
	
	public String getBuyLabel()
	{
		String label = appProperty("C2M-Label-" + babble_languages[babdialect]);
		String ret;
		
		if (label!= null &&  label.length()!= 0)
		{
			int len;
			if (label.indexOf("\\u") >= 0)
			{	
				// Decode \\uXXXX escapes
				StringBuffer text = new StringBuffer(label);
				int pos, u;
				char buf[] = new char[4];
				pos = 0;
				while (true)
				{ u = pos + 1;
					if (text.charAt(pos) == '\\' && text.charAt(u) == 'u') { text.getChars(u + 1, (u + 1) + 4, buf, 0);
						text.setCharAt(u - 1, (char)Integer.parseInt(new String(buf), 16));
						text.delete(u, (u + 5)); }
					if (u >= text.length()) break; else pos = u;
				}
	
				label = text.toString(); len = label.length();
				
				len = len >= 16 ? 16 : len;
			}
			else 
			{
				len = label.length();
				len = len >= 16 ? 16 : len;
			}
			
			ret = label.substring(0, len);
		}
		else
		{
			ret = mIsDemo ? getText(474) : getText(475);
		}
		
		return ret;
	}
	
	public String getBuyURL()
	{
		String ret = appProperty("C2M-URL-" + babble_languages[babdialect]);
		// An empty property value is treated the same as a missing one.
		if (ret == null || ret.length() == 0) ret = null;
		return ret;
	}
	
	/**
	 * Defaults to demo. A non-empty demo property switches to the full version only when its
	 * trimmed value has one fixed hash code.
	 */
	public boolean isDemoVersion()
	{
		boolean ret = true;
		
		String ads = appProperty("C2M-Demo");
		if (ads != null && ads.length() != 0)
		{
			ads = ads.trim();
			ret = (ads.hashCode() != -1657742682);
		}
		
		return ret;
	}
	
	/**
	 * Buying is shown only when both the setup property and this language's link are non-empty.
	 * The setup value must then contain "menu" for the menu button or "exit" for the outro.
	 */
	private boolean showBuyButton(boolean menu)
	{
		boolean ret = true;
		String setup = appProperty("C2M-BuySetup");
		String url   = appProperty("C2M-URL-" + babble_languages[babdialect]);
		
		if (setup != null && setup.length() != 0)
		{
			if (url != null && url.length() != 0)
			{
				if (menu) ret = setup.indexOf("menu") > -1;
				else      ret = setup.indexOf("exit") > -1;
			}
			else ret = false;
		}
		else ret = false;
		
		return ret;
	}
	
	/**
	 * States before the sound question get no overlay; only bSleeping is set. Later states stop
	 * sound and, unless already paused, get a full-screen overlay and the pause menu. The current
	 * softkey labels are saved before the pause menu replaces them.
	 */
	void onPause(String errorMsg)
	{
		bSleeping = true;
		
		if (mState > STATE_LANGUAGE)
		{
			stopSound();
			
			if (mPausedObject == null)
			{
				mPausedObject = new GameObject();
				mPausedObject.addProperty(new GameShape(0, 0x14).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT, 0, true));
				mPausedObject.focus(true);
				
				mSavedSoftkeyVisible[0] = mSoftkeyVisible[0];
				mSavedSoftkeyVisible[1] = mSoftkeyVisible[1];
				mSavedSoftkeyText[0] = mSoftkeyText[0];
				mSavedSoftkeyText[1] = mSoftkeyText[1];
				
				setPauseState(0);
			}
			
			consumeKeyClicked();
		}
	}
	
	/**
	 * Restores the labels saved by onPause, removes the overlay and clears pending input.
	 * filterAds is called again with the current state so the banner matches the screen being
	 * returned to.
	 */
	void onResume()
	{
		if (mPausedObject != null)
		{
			mSoftkeyVisible[0] = mSavedSoftkeyVisible[0];
			mSoftkeyVisible[1] = mSavedSoftkeyVisible[1];
			mSoftkeyText[0] = mSavedSoftkeyText[0];
			mSoftkeyText[1] = mSavedSoftkeyText[1];
			
			mPausedObject.destroyNow();
		}
		
		mPausedObject = null;
		
		bSleeping = false;
		consumeKeyClicked();
		
		filterAds(mLastState, mState);
		
	}
	
	/**
	 * Leaves pause and the current state, destroys the scene and clears the shared instance.
	 */
	void onDestroy()
	{
		Tools.println("onDestroy state ");
		onResume();
		onStateEnd();
		
		mRoot.destroyNow();
		
		gInstance = null;
	}
	
	/**
	 * Unlock rule: week 0, level 0 is always open. A week's first level needs at least 3 stars on
	 * the previous week's last level. Any other level needs at least 3 stars on the level before
	 * it. Positions outside the stage table are locked. For example, level 2 of week 1 opens once
	 * level 1 of week 1 has 3 stars.
	 */
	boolean shouldEnable(int week, int level)
	{
		boolean ret = true;
		
		if (!CHEAT_UNLOCK_LEVELS)
		{
			if (week >= stageLevelStars.length)
				ret = false;
			else if (level >= stageLevelStars[week].length)
				ret = false;
			else if (level == 0)
			{
				if (week != 0 && (stageLevelStars[week - 1][stageLevelStars[week - 1].length - 1] < 3))
					ret = false;
			}
			else if ((stageLevelStars[week][level - 1] < 3))
				ret = false;
		}
		
		return ret;
	}
	
	public int languages_available[];
	
	public byte	tempLang = 0;

	/**
	 * Reads a comma-separated list of language codes from the application properties. en-US is
	 * treated as en-GB and recorded in bLangSwap. Each entry adds every babble_languages index
	 * whose code it contains, so duplicates are kept. A missing property, or a list with no match,
	 * makes all five languages available.
	 */
	private int[] setupLangs()
	{
		int ret[];
		String available = mCanvas.mMidlet.getAppProperty("C2M-LangList");
		
		if (available == null)
		{
			ret = new int[babble_languages.length];
			
			for (int i = 0; i < ret.length; i++) ret[i] = i;
		}
		else
		{
			String langs[] = split(available, ",");
			
			for (int i = 0; i < langs.length; i++)
			{
				if (langs[i].indexOf("en-US") >= 0)
				{
					Tools.println("found EN-US");
					
					Tools.println("babble_languages.length:");
					Tools.println(babble_languages.length);
					
					langs[i] = "en-GB";
					
					bLangSwap = true;
				}
			}
			
			Vector idxs = new Vector();
			
			// Compare initial list with available.
			for (int i = 0; i < langs.length; i++)
			{
				for (int j = 0; j < babble_languages.length; j++)
				{
					if (langs[i].indexOf(babble_languages[j]) >= 0)
					{
						idxs.addElement(Integer.toString(j));
					}
				}
			}
			
			if (idxs.size() == 0)
			{
				ret = new int[babble_languages.length];
				
				for (int i = 0; i < ret.length; i++) ret[i] = i;
			}
			else
			{
				ret = new int[idxs.size()];
				for (int i = 0; i < ret.length; i++)
				{
					ret[i] = Integer.parseInt((String)idxs.elementAt(i));
				}
			}
		}
		
		return ret;
	}
	
	public boolean bLangSwap = false;
	
	/**
	 * Splits on every occurrence of delim and always returns at least one element. For example,
	 * "en-GB,fr-FR" gives two strings, and a string without the delimiter comes back whole.
	 */
	private String[] split(String str, String delim)
	{
		Vector v = new Vector();
		int next = str.indexOf(delim);
		
		while (next >= 0)
		{
			v.addElement(str.substring(0, next));
			str = str.substring(next + delim.length());
			next = str.indexOf(delim);
		}
		
		v.addElement(str);
		
		String ret[] = new String[v.size()];
		
		if (v.size() > 0)
			for (int i = 0; i < v.size(); i++)
				ret[i] = (String)v.elementAt(i);
		
		return ret;
	}
	
	public String appProperty(String str)
	{
		return mCanvas.mMidlet.getAppProperty(str);
	}
	
	/**
	 * Clears the current action and, in touch mode, the touch state, so a press that caused a
	 * transition is not read again by the next screen.
	 */
	void consumeKeyClicked()
	{
		keyClicked = ACTION_NONE;
		
		if (touchScreenOn)
		{
			TouchScreen.getInstance().resetState();
		}
	}
	
	/**
	 * Handles ids from the platform UI shown on the main menu: 9903 opens help, 9904 toggles
	 * sound, and 9908 opens credits.
	 */
	public void processUIKey(int id)
	{
		switch (mState)
		{
			case STATE_MAIN_MENU:
			{
				if (id == 9903) {
					Tools.println("help");
					
					gotoState(STATE_HELP);
				}
				if (id == 9904) {
					Tools.println("sound msg");
					
					switchSound(null);
				}
				if (id == 9908) {
					Tools.println("credits");
					
					gotoState(STATE_CREDITS);
				} 
			}break;
		}
	}
	
	@Override
	public void onMessage(GameObject go, int message)
	{
		// While paused, only overlay buttons are handled, by hash name: 45 resumes, 6 opens pause
		// options, 9 opens the exit confirmation, 39 toggles sound. Input is consumed afterwards
		// in every case.
		if (mIsPaused)
		{
			switch (message)
			{
				case ACTION_FIRE:
					{
						if (go.mHashName == 45)
						{
							bSleeping = false;
							onResume();
						}
						else if (go.mHashName == 6)
						{
							gotoPauseState(STATE_OPTIONS);
						}
						else if (go.mHashName == 9)
						{
							gotoPauseState(STATE_EXIT);
						}
						else if (go.mHashName == 39)
						{
							Tools.println("sound");
							switchSound(go);
						}
					} break;
					
			}
			
			consumeKeyClicked();
		}
		else
		{
			switch (mState)
			{
				case STATE_LANGUAGE:
				{
					// On the language menu, the button's hash name is the language index assigned
					// in onStateBegin.
					loadLanguage("/language", babble_languages[go.mHashName], -1);
					Boxal.setFrenchSoftkeys(babdialect == 1);
					Tools.println("init lang");
					gotoState(STATE_SOUND);
				} break;
				
				case STATE_MAIN_MENU:
				{
					switch (message)
					{
						case ACTION_FIRE:
						{
							// The menu is disabled before acting on the press. Any unknown button
							// id reopens the main menu.
							mMainMenu.enable(false);
							Tools.println("onMesage fire");
							Tools.println(message);
							
							if (go.mHashName == 1)
							{
								Tools.println("new game");
								nextLevel(false);
							}
							else if (go.mHashName == 9)
							{
								Tools.println("exit");
								mCanvas.quit();
							}
							else if (go.mHashName == 7)
							{
								Tools.println("help");
								gotoState(STATE_HELP);
							}
							else if (go.mHashName == 6)
							{
								Tools.println("options");
								gotoState(STATE_OPTIONS);
							}
							else if (go.mHashName == 47)
							{
								Tools.println("options");
								gotoState(STATE_MORE_GAMES);
							}
							else gotoState(STATE_MAIN_MENU);
						} break;

						default: 
						{
						
						} break;
					}
				} break;
				
				case STATE_OPTIONS:
				{
					if (go.mHashName == 39)
					{
						if (message == ACTION_FIRE)
						{
							Tools.println("sound msg");
							switchSound(go);
							consumeKeyClicked();
						}
					}
					else if (go.mHashName == 8)
					{
						Tools.println("credits");
						gotoState(STATE_CREDITS);
					}
				} break;
				
				case STATE_SELECT_LEVEL:
				{
					System.out.println("" + go.mHashName);
					
					if (go.mHashName == 40)
					{
						levelToLoad = DataTable.getInteger(go, "level", -1);
						System.out.println("Select level - " + levelToLoad);
						
						// The demo allows only packed values up to 1, meaning week 0, levels 0 and
						// 1; anything later shows the demo-end screen. A week's first level goes
						// through the week intro, and other levels go straight to the level intro.
						if (mIsDemo && levelToLoad > 1)
						{
							gotoState(GameState.STATE_DEMO_END);
						}
						else
						{
							if ((levelToLoad & 0xFF) == 0)
							{
								gotoState(STATE_WEEK_INTRO);
							}
							else
							{
								gotoState(STATE_SHOW_INTRO);
							}
						}
					}
					else if (go.mHashName == 49)
					{
						// A week button moves the grid to the row at the same position. This
						// relies on the week strip and the grid rows being added in the same week
						// order.
						int idx = go.mParent.getChildPosition(go);
						MenuSelector.getMenuSelector(go.mParent).sortItems(go.mParent, 0);
						GameObject gb = getRoot().getChildTreeByHashName(Hash.LEVEL_STAGES);
						
						if (gb != null)
						{
							GameObject go2[] = gb.getChildArray();
							
							MenuSelector.getMenuSelector(gb).setCurrent(go2[idx]);
							MenuSelector.getMenuSelector(gb).sortItems(gb, 0);
						}
					}
				} break;

				
			}
		}
	}
	
	/**
	 * Scans every level in order and leaves levelToLoad at the last unlocked one. end stays true
	 * only if every level is unlocked. When checkEnd is set and the finished level was the very
	 * last of the last week, the end screen follows; otherwise level selection opens with the last
	 * unlocked level selected, and true is returned.
	 */
	boolean nextLevel(boolean checkEnd)
	{
		boolean eos = false;
		
		int l = levelToLoad;
		boolean end = true;
		int i = 0, j = 0;
		for (i = 0; i < stageLevelNames.length; i++)
		for (j = 0; j < stageLevelNames[i].length; j++)
		{
			if (shouldEnable(i, j)) levelToLoad = (i << 16) + j;
			else end = false;
		}
				
		if (checkEnd && 
				end && l >> 16 == stageLevelNames.length - 1 && 
				(l & 0xFF) == stageLevelNames[stageLevelNames.length - 1].length - 1)
			gotoState(STATE_END_GAME);
		else { gotoState(STATE_SELECT_LEVEL); eos = true; }
		
		return eos;
	}

	/**
	 * Builds one asterisk per star; zero or a negative count gives an empty string.
	 */
	String getStars(int n)
	{
		String ret = new String();
		
		for (int i = 0; i < n; i++) ret += "*";
		
		return ret;
	}
	
	/**
	 * Stage file format: a byte with the week count, then for each week a byte with the level
	 * count followed by that many UTF level names. Scores and stars start at zero. On any read
	 * error it returns false, and the tables may be left partly built.
	 */
	boolean loadStages(String file)
	{
		boolean ret = false;
		DataInputStream dis = GameResourceMgr.loadBin(file);
		
		try
		{
			short wl = dis.readByte();
			
			stageLevelNames 	= new String[wl][];
			stageLevelScores 	= new short[wl][];
			stageLevelStars 	= new byte[wl][];
			
			for (int i = 0; i < wl; i++)
			{
				short cl = dis.readByte();
				
				stageLevelNames[i] 	= new String[cl];
				stageLevelScores[i] 	= new short[cl];
				stageLevelStars[i] 	= new byte[cl];
				for (int j = 0; j < cl; j++)
				{
					stageLevelNames[i][j] = dis.readUTF();
					stageLevelScores[i][j] = 0;
					stageLevelStars[i][j] = 0;
				}
			}
			
			dis.close();
			
			ret = true;
		} catch (Exception e)
		{
			Tools.println("Error load stages:");
			Tools.println(file);
		}
		
		return ret;
	}
	
	/**
	 * Record format, matching saveRms: version byte, week count, then for each week a level count
	 * byte and a (short score, byte stars) pair per level. A version or week-count mismatch loads
	 * nothing. A level-count mismatch stops at that week, keeping the weeks already read.
	 */
	void loadRms()
	{
		DataInputStream is = GameResourceMgr.openRecord("jojorms");
		
		try
		{
			if (is != null)
			{
				Tools.println("load rms");
				if (is.readByte() == RMS_VERSION)
				{
					if (is.readByte() == stageLevelScores.length)
					{
						for (byte i = 0; i < stageLevelScores.length; i++)
						{
							if (is.readByte() == stageLevelScores[i].length)
							{
								for (byte j = 0; j < stageLevelScores[i].length; j++)
								{
									stageLevelScores[i][j] = is.readShort();
									stageLevelStars[i][j] = is.readByte();
								}
							}
							else break;
						}
					}
					
					is.close();
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Writes the whole progress table in the layout loadRms expects and stores it under the same
	 * record name; a failure is only printed.
	 */
	void saveRms()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		DataOutputStream os = new DataOutputStream(baos);
		
		try 
		{
			os.writeByte(RMS_VERSION);
			os.writeByte(stageLevelScores.length);
			
			for (byte i = 0; i < stageLevelScores.length; i++)
			{
				os.writeByte(stageLevelScores[i].length);
				
				for (byte j = 0; j < stageLevelScores[i].length; j++) { os.writeShort(stageLevelScores[i][j]); os.writeByte(stageLevelStars[i][j]); }
			}
			
			GameResourceMgr.saveRecord("jojorms", baos);
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Softkey 48 means the left key and anything else the right key. With language data loaded,
	 * the label comes from texts 48 or 2 (left) and 49 or 50 (right), depending on the PandQ
	 * setting. Before that, only the left key under PandQ has a label: the built-in letter for the
	 * language at tempLang.
	 */
	String getSoftkeyText(int softkey)
	{
		String s;
		
		if (babdialect >= 0)
		s = softkey == 48 ? getText(!Boxal.bInfPandQ ? 48 : 2) : getText(Boxal.bInfPandQ ? 50 : 49);
		else s = Boxal.bInfPandQ && (softkey == 48) ? babble_szSource[2][languages_available[tempLang]] : "";
		
		return s;
	}
	
	/**
	 * Builds a key name list joined by "/ ". The ok key (45) uses the localized softkey name plus
	 * centre, ok and number key names when the device has them. Direction keys 37 to 40 use
	 * navigation text sk and number text sk + 4; for example, sk 38 adds texts 38 and 42.
	 */
	String getKeyText(int sk)
	{
		String s = null;
		
		if (sk == 45)
		{
			s = getSoftkeyText(48); // Add localized softkey name
			
			if(Boxal.bInfCNK) s = addKeyText(s, 46); // Add static center key name
			if (Boxal.bInfOkKey) s = addKeyText(s, 45); // Add static ok key name
			if (Boxal.bInfNumKeys)  s = addKeyText(s, 47); // Add static num key name
		}
		else
		{
			if (Boxal.bInfNavKeys) s = addKeyText(null, 37 + (sk - 37)); // Add navigation key name
			if (Boxal.bInfNumKeys) s = addKeyText(s, 41 + (sk - 37)); // Add num key name
		}
		
		if (s == null) s = "NULL!! SET KEYS IN BOXGEN!";
		
		return s;
	}

	String addKeyText(String whole, int piece)
	{
		return (whole != null ? whole + "/ " : "") + getText(piece);
	}
	
	/**
	 * Replaces each {left}, {right}, {up}, {down} and {ok} placeholder in help text 36 (478 on
	 * touch devices) with the key names for this device.
	 */
	String getHowToPlayText()
	{
		final String SZ[] = {"{left}", "{right}", "{up}", "{down}", "{ok}"};
		final int KEY_MAP[] = { 37, 38, 39, 40, 45 };
		
		String s = getText(touchScreenOn ? 478 : 36);
		
		for (int i = 0; i < SZ.length; i++)
			s = convertString(SZ[i], getKeyText(KEY_MAP[i]), s);
		
		return s;
	}
	
	/**
	 * Replaces every occurrence of rep, rescanning from the start of the new string after each
	 * replacement.
	 */
	static String convertString(String rep, String str, String toConvert)
	{
		int next = toConvert.indexOf(rep);
		
		while (next >= 0)
		{
			toConvert = toConvert.substring(0, next) + str + toConvert.substring(next + rep.length());
			
			next = toConvert.indexOf(rep);
		}
		
		return toConvert;
	}
	
	/**
	 * Text that starts with 'J', 'K' or 'A' maps to pictures 473, 474 or 472; any other first
	 * letter gives 475.
	 */
	short getCharacterId(String str)
	{
		int id;
		
		id = 475;
		
		if (str.charAt(0) == 'J') id = 473; 
		if (str.charAt(0) == 'K') id = 474;
		if (str.charAt(0) == 'A') id = 472;
		
		return (short)id;
	}
	
	/**
	 * Turns a packed week and level into a flat index counted across weeks. With four levels per
	 * week, 65538 (week 1, level 2) gives 6. An unknown position gives -1.
	 */
	int getLevelNum(int stageAndLevel)
	{
		int j = 0;
		for (int i = 0; i < stageLevelNames.length; i++)
		for (int k = 0; k < stageLevelNames[i].length; j++, k++)
		{
			if (i == stageAndLevel >> 16 && k == (stageAndLevel & 0xFF)) return j;
		}
		
		return -1;
	}
	
	/**
	 * Since fontUsed lists each font at its own index, this keeps fonts already in the static
	 * table and loads only missing ones, with one pixel less character spacing.
	 */
	public void loadFonts()
	{
		final byte fontUsed[] = { FONT_SMALL, FONT_BIG, FONT_MEDIUM };
		
		for (int i = 0; i < fontUsed.length; i++)
		{
			if (gFonts[fontUsed[i]] != null)
			{
				gFonts[i] = gFonts[fontUsed[i]];
			}
			else
			{
				Tools.println("Load font ");
				Tools.println(FONT_NAMES[i]);
				
				gFonts[i] = new HFont(FONT_NAMES[i]);
				gFonts[i].setCharSpacing(-1);
			}
		}
	}
	
	public void loadSounds()
	{
		final byte soundUsed[] =
		{
				SOUND_MENU,
				SOUND_GAME,
				SOUND_WIN,
				SOUND_LOSE,
				SOUND_SELECT,
				SOUND_BACK,
				SOUND_ITEM_SELECT,
		};
		
		// With a single music track, the game, win and lose slots point to the menu sound.
		if (Boxal.bInfOneMusic)
		{
			soundUsed[SOUND_GAME] = SOUND_MENU;
			soundUsed[SOUND_WIN] = SOUND_MENU;
			soundUsed[SOUND_LOSE] = SOUND_MENU;
		}
		
		String s[] = new String[soundUsed.length];
		boolean b[] = new boolean[soundUsed.length];
		
		// Only slots mapped to themselves get a file name and flag; the others stay null. For
		// example, in single-track mode gSounds[1] becomes 0 and slot 1 loads nothing.
		for (int i = 0; i < soundUsed.length; i++)
		{
			gSounds[i] = soundUsed[i];
			
			if (soundUsed[i] == i)
			{
				s[i] = SOUND_NAMES[i];
				b[i] = SOUND_TYPE[i];
			}
		}
		
		Boxal.initSound(s, b);
	}
	
	public boolean touchScreenOn = false, hasKeyboard = true;
	/**
	 * Flips sound on or off and stops playback when turning it off. When a button is given, its
	 * label is updated, and on touch-only devices focus is removed from the button's parent.
	 */
	void switchSound(GameObject button)
	{
		Tools.println("switch sound");
		
		soundOn = !soundOn;
		
		if(!soundOn)
			stopSound();

		if (button != null)
		{
			Tools.println("cange sound");
			Helper.buttonChangeText(button, getSoundText());
			if (touchScreenOn && !hasKeyboard)
				button.mParent.focus(false);
		}
	}
	
	/**
	 * Text 18 followed by text 19 when sound is on or 20 when it is off.
	 */
	String getSoundText()
	{
		return getText(18) + getText(soundOn ? 19 : 20);
	}
	
	/**
	 * Looks up the state's pair in gSoftkeysTable, for example state 14 reads entries 28 and 29.
	 */
	void setSoftkeys(int softkeys)
	{
		setSoftkeys(gSoftkeysTable[softkeys << 1], gSoftkeysTable[(1 + (softkeys << 1))]);
	}

	void setSoftkeys(int left, int right)
	{
		Tools.println("left:");
		Tools.println(left);
		Tools.println("right:");
		Tools.println(right);
		
		// A negative text id hides that softkey.
		setSoftkeys(left >= 0 ? getText(left) : null, right >= 0 ? getText(right) : null);
	}
	
	/**
	 * A null label hides the softkey but keeps its last text. Under PandQ the key letter is added
	 * in parentheses: before the left label and after the right one.
	 */
	void setSoftkeys(String left, String right)
	{
		if (left == null)
		{
			mSoftkeyVisible[0] 	= false;
		}
		else
		{
			mSoftkeyVisible[0] 	= true;
			mSoftkeyText[0]	  	= Boxal.bInfPandQ ? "(" + getSoftkeyText(48) + ") " + left : left;
			
		}
		if (right == null)
		{
			mSoftkeyVisible[1]	= false;
		}
		else
		{
			mSoftkeyVisible[1]	= true;
			mSoftkeyText[1] 		= Boxal.bInfPandQ ? right + " (" + getSoftkeyText(49) + ")" : right;
		}
	}
	
	 /**
	  * Only records the request; onUpdate performs the switch on its next run.
	  */
	 void gotoState(int state)
	{
		mNewState = state;
	}
	
	 void gotoSubState(int state)
	{
		mNewSubState = state;
	}
	
	void gotoPauseState(int state)
	{
		mNewPauseState = state;
	}
	
	/**
	 * Removes the children of the page shown now, builds the requested page, then records it. Page
	 * 0 is the pause menu: resume, plus options and exit during the runway. STATE_OPTIONS shows
	 * the options menu and STATE_EXIT a yes/no box.
	 */
	void setPauseState(int state)
	{
		switch (mPauseState)
		{
			case 0:
			{
				mPausedObject.destroyAllChildrenNow();
			} break;
			
			case STATE_OPTIONS:
			{
				mPausedObject.destroyAllChildrenNow();
			} break;
			
			case STATE_EXIT:
			{
				mPausedObject.destroyAllChildrenNow();
			} break;
		}
		
		switch (state)
		{
			case 0:
			{
				String names[];
				byte ids[];
				
				if (mState == STATE_RUNWAY)
				{
					names = new String[]{getText(29), getText(4), getText(30)};
					ids = new byte[]{45, 6, 9};
					setSoftkeys(-1, -1);
				}
				else
				{
					names = new String[]{getText(29)};
					ids = new byte[]{45};
					setSoftkeys(-1, -1);
				}
				mPausedObject.addProperty(new GameSprite((short)507, 0, Graphics.TOP | Graphics.LEFT, 0, 0));
				mPausedObject.addChild(makeSimpleMenu(names, ids, SOFTKEYS_HEIGHT, true));
				
				if (touchScreenOn && !hasKeyboard) setLeftSoftkey(null);
			} break;
			
			case STATE_OPTIONS:
			{
				setSoftkeys(6);
				mPausedObject.addChild(makeOptions());
			} break;
			
			case STATE_EXIT:
			{
				mPausedObject.addChild(Helper.makeYesNoMessageBox(58, this));
			} break;
			
		}
		
		mPauseState = state;
	}

	void clearScreen(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
	}
	
	/**
	 * When the top-right label starts with text 10, that corner shows the pause image and no text;
	 * otherwise it shows the back image with the label. With no images, labels are drawn at the
	 * screen corners instead.
	 */
	void drawSoftkeys(Graphics graphics)
	{
		if (mState > STATE_LANGUAGE && mSoftkey != null)
		{
			mSoftkey[1] = mSoftkeyText[1] != null && mSoftkeyText[1].startsWith(getText(10)) ? iPauseImage : iBackImage;
		}
		
		int w1 = Boxal.bInfPandQ ? SOFTKEYS_WIDTH / 6 : 3;
		int w3 = 0, h3 = 0, w2 = 0, h2 = 0;
		
		if (mSoftkey != null)
		{
			w2 = mSoftkey[1].getWidth();
			h2 = mSoftkey[1].getHeight();
			
			w3 = mSoftkey[0].getWidth();
			h3 = mSoftkey[0].getHeight();
		}
		
		graphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
		if (mSoftkeyVisible[1])
		{
			if (mSoftkey != null && mSoftkey[1] != null)
			{
				graphics.drawImage(mSoftkey[1], GameCanvas.WIDTH - w2, (firePressed ? 1 : 0), 0);
				
				if (mState > STATE_LANGUAGE && !mSoftkeyText[1].startsWith(getText(10)))
				{
					if (GameCanvas.isHandset(3))
					{
						gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[1], 1, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
					}
					else if (GameCanvas.isHandset(4))
					{
						gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[1], SOFTKEYS_WIDTH/2, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT/2, Graphics.HCENTER | Graphics.VCENTER);
					}
					else
					{
						gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[1], GameCanvas.WIDTH - (w2 >> 1), (h2 >> 1) + 3, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			else
			{
				if (GameCanvas.isHandset(3))
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[0], 1, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
				}
				else if (GameCanvas.isHandset(4))
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[0], 1, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, Graphics.LEFT | Graphics.VCENTER);
				}
				else
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[0], 1, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
		}
		
		if (mSoftkeyVisible[0])
		{
			if (mSoftkey != null && mSoftkey[0] != null)
			{
				// The pressed flag shifts the image down one pixel for this frame only, since both
				// flags are reset at the end of this method.
				graphics.drawImage(mSoftkey[0], GameCanvas.WIDTH - w3, GameCanvas.HEIGHT - h3 + (backPressed ? 1 : 0), 0);
				
				if (GameCanvas.isHandset(3))
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[0], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, Graphics.RIGHT | Graphics.BOTTOM);
				}
				else if (GameCanvas.isHandset(4))
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[0], GameCanvas.WIDTH - SOFTKEYS_WIDTH/2, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				else
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[0], GameCanvas.WIDTH - (w3 >> 1), GameCanvas.HEIGHT - (h3 >> 1) + 3, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			else
			{
				if (GameCanvas.isHandset(3))
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, Graphics.RIGHT | Graphics.BOTTOM);
				}
				else if (GameCanvas.isHandset(4))
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT/2, Graphics.RIGHT | Graphics.VCENTER);
				}
				else
				{
					gFonts[SOFTKEYS_FONT].drawString(graphics, mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
		}
		
		firePressed = false;
		backPressed = false;
	}
	
	/**
	 * Banner 5 is shown for the main menu, and for level selection only on screens taller than 241
	 * pixels. Banner 4 is shown for the week and level intros. Any other destination hides a
	 * visible banner. The from argument is not used.
	 */
	void filterAds(int from, int to)
	{
		if (to == STATE_SELECT_LEVEL && GameCanvas.HEIGHT > 241 || to == STATE_MAIN_MENU)
		{
			mCanvas.mMidlet.showAdBanner(5);
		}
		else if (to == STATE_WEEK_INTRO || to == STATE_SHOW_INTRO)
		{
			mCanvas.mMidlet.showAdBanner(4);
		}
		else if (mCanvas.mMidlet.isAdVisible()) mCanvas.mMidlet.hideAdBanner();
	}
	
	/**
	 * Options hold a sound toggle (id 39) and, outside the runway, a credits entry (id 8).
	 */
	GameObject makeOptions()
	{
		GameObject ret;
		String names[] = new String[]{getSoundText(), getText(6)};
		byte ids[] = new byte[]{39, 8};
		
		if (mState == STATE_RUNWAY)
		{
			names = new String[]{getSoundText()};
			ids = new byte[]{39};
		}
		
		ret = makeSimpleMenu(names, ids, SOFTKEYS_HEIGHT, true);
		ret.focus(true);

		if (touchScreenOn && !hasKeyboard) setLeftSoftkey(null);
		
		return ret;

	}
	
	/**
	 * Shows or hides only the bottom-right softkey; setting null hides it without clearing its
	 * text.
	 */
	void setLeftSoftkey(String s)
	{
		if (s == null) { mSoftkeyVisible[0] = false; }
		else { mSoftkeyVisible[0] = true; mSoftkeyText[0] = s; }
	}
	
	GameObject makeFWDText(String s)
	{
		return makeFWDText(s, null);
	}

	/**
	 * Builds the text screen used by intros and results: a week background, a tiled panel, and a
	 * message box sized to fit above the bottom softkey bar. A date, when given, is placed above
	 * the message and lowers it by two big-font lines. The panel starts one screen to the left
	 * when coming back from the level intro, otherwise one screen to the right, and is given an
	 * ObjectExtension targeting (0, 0).
	 */
	GameObject makeFWDText(String s, String date)
	{
		GameObject ret;
		ret = new GameObject();
		ret.focus(true);
		
		if (levelToLoad<=3)
		{
			ret.addChild(makeMainMenuLogo(10));
		}
		else if (levelToLoad<=65539)
		{
			ret.addChild(makeMainMenuLogo(11));
		}
		else if (levelToLoad<=131075)
		{
			ret.addChild(makeMainMenuLogo(12));
		}
		else if (levelToLoad<=196611)
		{
			ret.addChild(makeMainMenuLogo(13));
		}
		else
		{
			ret.addChild(makeMainMenuLogo(14));
		}
		
		GameObject fwdContainer 	= new GameObject();
		int y = SOFTKEYS_HEIGHT + GameResourceMgr.getHeight((short)479);
		// Available height is the screen minus two softkey bars, the header image, one big-font
		// line, and two more lines when a date is shown.
		int height					= GameCanvas.HEIGHT - (SOFTKEYS_HEIGHT << 1) - y - gFonts[FONT_BIG].getHeight() - ((date == null) ? 0 : gFonts[FONT_BIG].getHeight() * 2);
		int width					= GameResourceMgr.getWidth((short)478) - GameResourceMgr.getWidth((short)478) / 6;
				
		fwdContainer.focus(true);
		fwdContainer.setLocalXY((mLastState == STATE_SHOW_INTRO) ? -GameCanvas.WIDTH : GameCanvas.WIDTH, 0);
		fwdContainer.addProperty(new ObjectExtension(0,0,MOVER_SPEED));
		
		fwdContainer.addChild(makeFWD());
		
		if (date!= null) fwdContainer.addChild(new GameObject().addProperty(new GameText( date, FWD_FONT , 0 , Graphics.HCENTER | Graphics.VCENTER).setWidth(width).setHeight(gFonts[FONT_BIG].getHeight() * 2)).setLocalXY(GameCanvas.WIDTH_2 >> 1, gFonts[FONT_BIG].getHeight() + y));
		
		GameObject b = Helper.makeMessageBox(
				s,
				21,
				-1,
				(byte)37, this, FWD_FONT, 5, width, 
				height,
				14243219,
				14737632,
				Graphics.TOP | Graphics.HCENTER).focus(true);
		
		b.setLocalXY(GameCanvas.WIDTH_2 >> 1, y + height/2 + ((date == null) ? 0 : gFonts[FONT_BIG].getHeight() * 2));
		b.addChild((GameObject)Helper.createSimpleImage((short)427, 0, height / 2 + 5, Graphics.TOP | Graphics.RIGHT, 0, (byte)41).visible(false));
		b.addChild((GameObject)Helper.createSimpleImage((short)424, 0, height / 2 + 5, Graphics.TOP | Graphics.LEFT, 0, (byte)42).visible(false));
		
		fwdContainer.addChild(b);
		
		ret.addChild(fwdContainer);
		
		return ret;
	}
	
	GameObject makeSimpleMenu(String names[], byte ids[], int yOffset, boolean autoalign)
	{
		return makeSimpleMenu(names, ids, yOffset, autoalign, this);
	}
	
	GameObject makeSimpleMenu(String names[], byte ids[], int yOffset, boolean autoalign, UiListener uiListener)
	{
		return makeSimpleMenu(names, ids, GameCanvas.WIDTH_2, yOffset, autoalign, uiListener);
	}
	
	GameObject makeSimpleMenu(String names[], byte ids[], int x, int yOffset, boolean autoalign)
	{
		return makeSimpleMenu(names, ids, x, yOffset, autoalign, this);
	}
	
	/**
	 * Stacks image 478 down the screen while the next tile would still end above HEIGHT minus two
	 * softkey bars. It then places header 479 at the top and image 456 at the bottom-right of the
	 * last tile. For example, with 40-pixel tiles and 300 usable pixels, seven tiles fit and 456
	 * sits at 7 * 40 below the start.
	 */
	GameObject makeFWD()
	{
		GameObject ret 			= new GameObject();
		int	imgWidth	= GameResourceMgr.getWidth((short)478);
		int	imgHeight	= GameResourceMgr.getHeight((short)478);
		
		int x		= GameCanvas.WIDTH_2 >> 1;
		int i;
		for (i = 0; (i + 1) * imgHeight<GameCanvas.HEIGHT - (SOFTKEYS_HEIGHT << 1); i++)
		{
			ret.addProperty(new GameSprite((short)478, 0, Graphics.TOP | Graphics.HCENTER, x,		// X
					i * imgHeight + SOFTKEYS_HEIGHT + 5)
					);
		}
		
		ret.addProperty(new GameSprite((short)479, 0, Graphics.TOP | Graphics.HCENTER, x,			//X
				SOFTKEYS_HEIGHT + 5));
		ret.addProperty(new GameSprite((short)456, 0, Graphics.BOTTOM | Graphics.RIGHT, x + imgWidth / 2,	// X
				i * imgHeight + SOFTKEYS_HEIGHT + 5));
		
		return ret;
	}
	
	/**
	 * Lays the menu out in the area from yOffset to the game height. Each row is the button image
	 * height plus HEIGHT / 30. With autoalign, the menu is centred when all rows fit: for h = 200,
	 * rows of 40 and three buttons, the extra offset is (200 - 120) / 2 = 40. Buttons use images
	 * 434, 436 and 435 and report to uiListener with their id as hash name.
	 */
	GameObject makeSimpleMenu(String names[], byte ids[], int x, int yOffset, boolean autoalign, UiListener uiListener)
	{
		GameObject ret = new GameObject();
		GameObject menuContainer = new GameObject((byte)27);
				
		int h = GameCanvas.GAME_HEIGHT - yOffset;
		int h2 = GameResourceMgr.loadImage((short)434).getHeight();
		int h3 = GameCanvas.HEIGHT / 30;
		h2 += h3;
		
		MenuSelector	l	= new MenuSelector((byte)3, h, GameResourceMgr.loadImage((short)434).getWidth(), h2);
		
		l.mDontHighlight = true;
		l.reverse();
		
		menuContainer.addProperty(l);

		menuContainer.setLocalX(x);
		menuContainer.setLocalY(h / 2 + yOffset + (autoalign && ids.length * h2 < h ? ((h - ids.length * h2) / 2) : 0));
		
		ret.addChild((GameObject)Helper.createSimpleImage((short)427, GameCanvas.WIDTH, yOffset, Graphics.TOP | Graphics.RIGHT, 0, (byte)41).visible(false));
		ret.addChild((GameObject)Helper.createSimpleImage((short)424, GameCanvas.WIDTH, yOffset + h, Graphics.BOTTOM | Graphics.RIGHT, 0, (byte)42).visible(false));
		
		int ystep = h / (ids.length + 1);
		int y = 0;
		for (int i = 0; i < ids.length; y += ystep, i++)
		{
			menuContainer.addChild(Helper.makeButton(names[i], ids[i], 0, 0, new short[]
            {
                434,
                436,
                435
            }, uiListener, Graphics.HCENTER | Graphics.VCENTER, FONT_BIG));
		}
		
		menuContainer.focus(true);
		ret.addChild(menuContainer);
		ret.focus(true);
		
		return ret;
	}
	
	/**
	 * Values below 10 give the menu background. Values 10 to 14 give week backgrounds, with a
	 * separate image in the lose state. Values 20 to 24 give the week backgrounds used by the
	 * level intro. Any other value returns an empty node.
	 */
	GameObject makeMainMenuLogo(int state)
	{
		System.out.println("splash - " + state);
		
		GameObject ret = new GameObject();
		
		if (state < 10)
		ret.addChild(Helper.createSimpleImage((short)538, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
		
		else if(state==10)
		{
			if (mState==STATE_LEVEL_LOSE)
			{	
				ret.addChild(Helper.createSimpleImage((short)524, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
			else
			{
				ret.addChild(Helper.createSimpleImage((short)522, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}	
		}
		else if(state==11)
		{
			if (mState==STATE_LEVEL_LOSE)
			{	
				ret.addChild(Helper.createSimpleImage((short)521, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
			else
			{
				ret.addChild(Helper.createSimpleImage((short)519, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
		}
		else if(state==12)
		{	
			if (mState==STATE_LEVEL_LOSE)
			{	
				ret.addChild(Helper.createSimpleImage((short)530, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
			else
			{
				ret.addChild(Helper.createSimpleImage((short)528, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
		}
		else if(state==13)
		{	if (mState==STATE_LEVEL_LOSE)
			{	
				ret.addChild(Helper.createSimpleImage((short)533, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
			else
			{
				ret.addChild(Helper.createSimpleImage((short)531, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
		}
		else if (state == 14)
		{	if (mState==STATE_LEVEL_LOSE)
			{	
				ret.addChild(Helper.createSimpleImage((short)527, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
			else
			{
				ret.addChild(Helper.createSimpleImage((short)525, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
			}
		}
		
		else if(state==20)
		{ 
			ret.addChild(Helper.createSimpleImage((short)523, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
		}
		else if(state==21)
		{ 
			ret.addChild(Helper.createSimpleImage((short)520, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
		}
		
		else if(state==22)
		{ 
			ret.addChild(Helper.createSimpleImage((short)529, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
		}
		
		else if(state==23)
		{ 
			ret.addChild(Helper.createSimpleImage((short)532, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
		}
		
		else if(state==24)
		{ 
			ret.addChild(Helper.createSimpleImage((short)526, 0, GameCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0));
		}
		
		return ret;
	}
}
