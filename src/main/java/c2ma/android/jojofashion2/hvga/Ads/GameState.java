/*
 * Drives the game's screens as a deferred state machine. gotoState only records mNewState; the
 * next onUpdate ends the old state, runs a per-frame loading phase through onStateLoading, and
 * then calls onStateBegin to build the new screen under a fresh mRoot tree. Each frame onUpdate
 * turns taps, swipes and soft-key hits into ACTION codes, passes them to onKeyClicked, and then
 * updates either the pause overlay or the current state and its tree. Localized text comes from a
 * length-prefixed language blob read by bab, level names from stages.bin, and saved stars and
 * scores from the jojorms record. Softkey labels, music requests, the pause overlay and ad banners
 * are shared fields updated around every state change.
 */
package c2ma.android.jojofashion2.hvga.Ads;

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

/**
 * Acts as both the state controller and the UiListener for every menu, button and message box it
 * builds, so onMessage receives their clicks and tells them apart by each sender's mHashName.
 */
public class GameState extends GameDefs implements UiListener, BabbleDefs
{
	static final String[] weekNames = {"Los Angeles", "Berlin", "Paris", "Santiago", "New York"};

	/**
	 * Abstract input codes produced from keys, taps and swipes; keyClicked holds at most one of
	 * them per frame, and onKeyClicked or LevelRunway consumes it.
	 */
	public static final int ACTION_NONE  = 0;
	public static final int ACTION_LEFT  = 1;
	public static final int ACTION_RIGHT = 2;
	public static final int ACTION_UP    = 3;
	public static final int ACTION_DOWN  = 4;
	public static final int ACTION_FIRE  = 5;
	public static final int ACTION_BACK  = 6;
	public static final int ACTION_OTHER = 7;
	
	/**
	 * Logical sound ids that index SOUND_NAMES, SOUND_TYPE and gSounds; SOUND_MAX sizes gSounds.
	 */
	public static final int SOUND_MENU = 0;
	public static final int SOUND_GAME = 1;
	public static final int SOUND_WIN  = 2;
	public static final int SOUND_LOSE = 3;
	public static final int SOUND_SELECT = 4;
	public static final int SOUND_BACK = 5;
	public static final int SOUND_ITEM_SELECT = 6;
	public static final int SOUND_MAX  = 7;
	
	public static final String SOUND_NAMES[] = 
	{
		"/theme.mp3",
		"/ingame.mp3",
		"/win_fx.wav",
		"/lose_fx.wav",
		"/menu_sfx_forward.wav",
		"/menu_sfx_back.wav",
		"/place_item_sfx.wav",
	};
	
	/**
	 * Flag passed to Boxal.initSound with each name; it is true only for the three short interface
	 * effects.
	 */
	public static final boolean SOUND_TYPE[] = 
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
	 * Maps each logical sound to the playback slot actually used, filled by loadSounds; on
	 * one-music devices several logical sounds share slot 0.
	 */
	public static final int gSounds[] = new int[SOUND_MAX];
	
	/**
	 * Set while the application is paused; playMusic and playSfx stay silent until onResume clears
	 * it.
	 */
	static boolean bSleeping = false;

	/**
	 * State ids also index gSoftkeysTable, two entries each, and are compared with < and >, so
	 * their order matters: states after STATE_LANGUAGE get pause handling and the pause-icon
	 * softkey, and states from STATE_LOGO on get music.
	 */
	public static final int    STATE_NULL         = -1;
	public static final int    STATE_RESET	      = -2;
	public static final int    STATE_INIT         = 0;
	public static final int    STATE_INTRO        = 1;
	public static final int    STATE_LANGUAGE     = 2;
	public static final int    STATE_SOUND     	  = 3;
	public static final int    STATE_LOGO         = 4;
	public static final int    STATE_MAIN_MENU    = 5;
	public static final int    STATE_OPTIONS      = 6;
	public static final int    STATE_HELP         = 7;
	public static final int    STATE_CREDITS      = 8;
	public static final int    STATE_EXIT         = 9;
	public static final int    STATE_NEW_GAME     = 10;
	public static final int    STATE_LOADING      = 11;
	public static final int    STATE_RUNWAY      = 12;
	public static final int    STATE_SELECT_LEVEL = 13;
	public static final int    STATE_LEVEL_WIN = 14;
	public static final int    STATE_LEVEL_LOSE = 15;
	public static final int    STATE_WEEK_INTRO = 16;
	public static final int    STATE_SHOW_INTRO = 17;
	public static final int    STATE_END_GAME = 18;
	public static final int    STATE_OUTRO = 19;
	public static final int    STATE_MORE_GAMES =20;
	public static final int    STATE_DEMO_END = 21;
	

	/**
	 * When set in mStateFlags, onPaint fills the whole screen with mClearColor first; STATE_RUNWAY
	 * clears the flag because it paints its own background.
	 */
	public static final int  	FLAG_CLEAR	      = (1 << 0);
	
    /**
     * Font slot ids index both gFonts and FONT_NAMES; loadFonts fills each slot once.
     */
    public static final byte  FONT_SMALL   = 0;
    public static final byte  FONT_BIG     = 1;
    public static final byte  FONT_MEDIUM  = 2;
    public static final byte  FONT_MAX     = 3;
    
    public static final String FONT_NAMES[] =
    {
      "/small",
      "/big",
      "/medium" 
    };
    
    public static final HFont gFonts[] = new HFont[3];

	/**
	 * String labels 0 to 2 are served from babble_szSource in this class; every higher label is
	 * read from the loaded language blob by bab.
	 */
	public static final int babble_source_end = 2;
	public static final int babble_source_start = 0;
	public static final int babble_untranslated_end = -1;
	public static final int babble_untranslated_start = 0;

	/**
	 * Whole language blob for the current dialect, loaded by bab_init; it stays null until a
	 * language is chosen, and onStateBegin uses that to skip softkey labels.
	 */
	static byte[] babdata;
	public static String[] gCachedText;
	/**
	 * Index into babble_languages of the loaded language, or -1 before bab_init; getSoftkeyText
	 * branches on this.
	 */
	static byte babdialect = -1;
	public static final String[] babble_languages = {"en-GB", "fr-FR", "de-DE", "it-IT", "es-ES"};
	static String[] babble_szUntranslated = new String[0];
	/**
	 * Rows are string labels 0, 1 and 2, and columns follow babble_languages order, so
	 * babble_szSource[0][1] is the French name shown in the language menu.
	 */
	static final String[][] babble_szSource =
	{
		{"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"},
		{"Select", "S\u00e9lectionner", "Ausw\u00e4hlen", "Seleziona", "Seleccionar"},
		{"Q", "A", "Q", "Q", "Q"}
	};
   
	/**
	 * Marks a hidden softkey; setSoftkeys(int, int) hides any negative label, so the -1 and -2
	 * entries both hide their key.
	 */
	final int USE_BACK = -1;
	/**
	 * Holds two entries per state id, the left label and then the right label. setSoftkeys(state)
	 * reads indices state*2 and state*2+1, so STATE_SOUND (3) reads entries 6 and 7 and gets
	 * labels 8 and 9. The 44 entries cover states 0 to 21.
	 */
	int[] gSoftkeysTable = {USE_BACK, USE_BACK, USE_BACK,  USE_BACK, USE_BACK, USE_BACK, 
		 8, 9,
		 USE_BACK, USE_BACK, USE_BACK, USE_BACK, 
		 USE_BACK, USE_BACK, USE_BACK, USE_BACK, 
		 USE_BACK, USE_BACK, 8, 9, 8, 9, USE_BACK, USE_BACK, 
		 -2, -2, 
		 USE_BACK, USE_BACK, 
		 24, 21, 24, 7, 21, USE_BACK, 21, USE_BACK,
		 21, USE_BACK, 
		 USE_BACK, USE_BACK,
		 USE_BACK, USE_BACK, USE_BACK, USE_BACK
	};
 	
	/**
	 * Current, requested and previous state. mNewState stays -1 (STATE_NULL) until gotoState asks
	 * for a change, and mLastState lets Back return to the screen that came before.
	 */
	public int mState = STATE_INIT;
	public int mNewState = -1;
	public int mLastState = -1;
	
	public int mSubState = -1;
	public int mNewSubState = -1;
	public int mLastSubState = -1;

	/**
	 * mStateTime counts milliseconds since onStateBegin and is refreshed each frame by
	 * onStateUpdate.
	 */
	public long mStateStartTime;
	public long mStateTime;
	
	/**
	 * Active pause screen (0 menu, 6 options, 9 quit prompt) and a pending one that onUpdate
	 * applies while paused.
	 */
	public int mPauseState;
	public int mNewPauseState = -1;
	
	public boolean mIsDemo = false;
	public String mVersion;
	
	public static GameState gInstance;
		
	public int    mStateFlags;
	public int    mClearColor;
	/**
	 * mFrameTime is the length of the last frame in milliseconds, measured in onUpdate and zeroed
	 * after stalls.
	 */
	public long mFrameStartTime;
	public long mFrameTime;
	public boolean soundOn = false;
	public boolean mIsPaused;
	/**
	 * keyClicked is the action to handle this frame; consumeKeyClicked resets it to ACTION_NONE.
	 */
	int keyPressed;
	int keyClicked;
	/**
	 * One-paint pressed offsets for the softkey images; drawSoftkeys clears both after drawing.
	 */
	public boolean firePressed;
	public boolean backPressed;
	/**
	 * Music requested by setMusic and started by onStateUpdate; -1 means none.
	 */
	public int mMusicToPlay = -1;
	public boolean mLoopMusic = false;
	public int mMusicTime;
	/**
	 * Position under the language-menu cursor, tracked before any language is loaded.
	 */
	public byte  tempLang = 0;
	public boolean touchScreenOn = false;
	public boolean hasKeyboard = true;
	
	public boolean CHEAT_UNLOCK_LEVELS = false;
	public boolean CHEAT_UNLOCK_POWERUPS = false;
	
	/**
	 * Loading progress: onLoading advances mLoadingStep once per frame up to mMaxLoadingStep, and
	 * mIsLoading holds back state updates until it ends.
	 */
	public int mLoadingStep;
	public int mMaxLoadingStep;
	public boolean mIsLoading;
	
	protected static DataInputStream babdis;
	
	/**
	 * Slot 0 is the confirm key, drawn bottom-right, and slot 1 is the back or pause key, drawn
	 * top-right; the visibility and text arrays use the same indices.
	 */
	boolean mSoftkeyVisible[];
	String mSoftkeyText[];
	/**
	 * Buy label and link from application properties, plus flags for whether the main menu and the
	 * exit screen offer them; all are set when the logo state begins.
	 */
	public String mBuyMoreText;
	public String mBuyMoreUrl;
	public boolean mBuyMoreMenu = false;
	public boolean mBuyMoreExit = false;
	
	/**
	 * Indices into babble_languages offered by the language menu, built by setupLangs.
	 */
	public int languages_available[];
	
	/**
	 * Softkey state saved by onPause and restored by onResume, because the pause menu overwrites
	 * the live arrays.
	 */
	String mSavedSoftkeyText[];
	boolean mSavedSoftkeyVisible[];
	
	/**
	 * Score and stars of the level just played, drawn on the win and lose screens; the score is
	 * shown times ten.
	 */
	public short lastLevelScore;
	public byte lastLevelStars;
	
	/**
	 * Per stage and per level, these hold the level file names from stages.bin and the best score
	 * and stars. loadRms replaces the zeros with saved values, and the stars drive shouldEnable.
	 */
	String[][] stageLevelNames = null;
	short[][] stageLevelScores = null;
	byte[][] stageLevelStars = null;

	/**
	 * Set when the property language list named en-US, which is then served by the en-GB data.
	 */
	public boolean bLangSwap = false;
		
	/**
	 * Save format version, written first by saveRms; loadRms ignores records with any other
	 * version.
	 */
	public static final byte RMS_VERSION = 4;
	
	public static GameState getInstance()
	{
		return gInstance;
	}
	
	Image mSoftkey[];
	Image iNextImage;
	Image iBackImage;
	Image iCrossImage;
	Image iTickImage;
	Image iPauseImage;
	
	GameObject mMainMenu;
	GameObject mPausedObject;
	GameObject mRoot;
	
	LevelRunway mLevelRunway;

	/**
	 * Packed level id with the stage in the upper 16 bits and the level in the low byte, so stage
	 * 2 level 1 is (2<<16)+1 = 131073.
	 */
	int levelToLoad;

	GameCanvas mCanvas;
	
	/**
	 * Publishes this object as the shared instance. onInit must run before the first onUpdate or
	 * onPaint because it creates mRoot and the softkey arrays.
	 */
	GameState(GameCanvas canvas)
	{
		mCanvas = canvas; 
			
		gInstance = this;
	}
	
	void onInit()
	{
		// Root of the scene tree; onStateEnd replaces it on every state change.
		mRoot = new GameObject();
		mRoot.focus(true);

		mSoftkey = new Image[2];
		mSoftkeyVisible = new boolean[2];
		mSoftkeyText = new String[2];
		mSavedSoftkeyVisible = new boolean[2];
		mSavedSoftkeyText = new String[2];
		
		// Default softkey images are next for slot 0 and back for slot 1; drawSoftkeys swaps slot
		// 1 to the pause image when its label calls for it.
		iNextImage = GameResourceMgr.loadImage((short)482);
		iBackImage = GameResourceMgr.loadImage((short)430);
		iPauseImage = GameResourceMgr.loadImage((short)484);

		mSoftkey[0] = iNextImage;
		mSoftkey[1] = iBackImage;
		
		mIsDemo = isDemoVersion();
		
		mVersion = appProperty("MIDlet-Version");
		
		mFrameStartTime = System.currentTimeMillis();
		
		// Touch input is used only on devices reporting neither navigation nor number keys and not
		// flagged as touchless.
		hasKeyboard = (Boxal.bInfNavKeys || Boxal.bInfNumKeys)?true : false;
		
		if(!hasKeyboard && !Boxal.bInfNoTouch)
			touchScreenOn = true;
	}
	
	void onUpdate()
	{
		// The touch layer is polled first so the tap, drag and release checks below see this
		// frame's pointer; a pointer state of 2 is passed on to onTouched.
		if(touchScreenOn)
		{
			TouchScreen.getInstance().onUpdate();

			if(TouchScreen._pointer_state == 2)
			{
				onTouched(2, TouchScreen._pointer_x, TouchScreen._pointer_y);
			}
		}
		
		// Frame length is measured between consecutive calls. A frame more than ten times longer
		// than the one before, e.g. 400 ms after 30 ms, counts as 0 so animations do not jump.
		long delta = mFrameTime;

		mFrameTime = System.currentTimeMillis() - mFrameStartTime;
		
		if(delta > 0 && (delta * 10) < mFrameTime)  // heavy gc
			mFrameTime = 0;
		
		if(Boxal.bInfUseWatchdog && mFrameTime > Boxal.iInfWatchdogTimeout)  // sleep
			mFrameTime = 0;
			
		mFrameStartTime = System.currentTimeMillis();
		
		// Pause is worked out again every frame from whether the overlay exists, and the external
		// UI layer is hidden while paused.
		mIsPaused = false;
		
		if(mPausedObject != null){
			UIManager.get().hide();
			mIsPaused = true;
		}

		if(touchScreenOn)
		{
			// On touch devices during play, only fire and back clicks carry over from the last
			// frame, so stray actions do not reach the runway.
			if(mState == STATE_RUNWAY && !mIsPaused && keyClicked != ACTION_FIRE && keyClicked != ACTION_BACK)
				keyClicked = ACTION_NONE;
		
			// A tap released on the bottom-right image acts as fire, except on level select where
			// it means back, and a tap on the top-right image is back. resetState stops the same
			// release from being read twice.
			if(mSoftkey != null && mSoftkeyVisible[0] && TouchScreen.PointerReleased(GameCanvas.WIDTH - mSoftkey[0].getWidth(), GameCanvas.HEIGHT - mSoftkey[0].getHeight(), mSoftkey[0].getWidth(), mSoftkey[0].getHeight()))
			{
				if(mState == STATE_SELECT_LEVEL)
					keyClicked = ACTION_BACK;
				else
					keyClicked = ACTION_FIRE;
				TouchScreen.getInstance().resetState();
			}
			else if(mSoftkey != null && mSoftkeyVisible[1] && TouchScreen.PointerReleased(GameCanvas.WIDTH - mSoftkey[1].getWidth(), 0, mSoftkey[1].getWidth(), mSoftkey[1].getHeight()))
			{
				keyClicked = ACTION_BACK;
				TouchScreen.getInstance().resetState();
			}
		}
		
		if(touchScreenOn)
		{
			// A drag overrides any earlier action this frame; drag directions 3, 4, 1 and 2 map to
			// left, right, up and down.
			if(TouchScreen.PointerDragged(3))
			{
				keyClicked = ACTION_LEFT;
			}
			else if(TouchScreen.PointerDragged(4))
			{
				keyClicked = ACTION_RIGHT;
			}
			else if(TouchScreen.PointerDragged(1))
			{
				keyClicked = ACTION_UP;
			}
			else if(TouchScreen.PointerDragged(2))
			{
				keyClicked = ACTION_DOWN;
			}
		}
		
		if(keyClicked != ACTION_NONE)
			onKeyClicked(keyClicked);
		
		// A requested state is applied here, not in gotoState, so the old state finishes its frame
		// first. The ad banner is chosen, the old state tears down, and loading begins;
		// onStateBegin runs only once loading ends.
		if(mNewState != STATE_NULL)
		{
			filterAds(mState, mNewState);
			
			onStateEnd();
			mLastState = mState;
			mState = mNewState;
			mNewState = STATE_NULL;
			onLoadingStart();
		}

		// Sub-states follow the same deferred pattern; their begin and end hooks are empty in this
		// class.
		if(mNewSubState != -1)
		{
			filterAds(mSubState, mNewSubState);
			
			onSubStateEnd();
			mLastSubState = mSubState;
			mSubState = mNewSubState;
			mNewSubState = -1;
			onSubStateBegin();
		}
		
		// Loading may finish on the same frame the state changed. Until it does, neither
		// onStateUpdate nor the tree update runs.
		if(mIsLoading)
		{
			if(onLoading())
			{
				onLoadingEnd();
			}
		}
		
		// While paused, only the overlay updates, and the game tree and state logic stay frozen.
		if(mIsPaused)
		{
			if(mNewPauseState != -1)
			{
				setPauseState(mNewPauseState);
				mNewPauseState = -1;
			}
			if(mPausedObject != null)
			{
				mPausedObject.onUpdate(this);
			}
		}
		else
		{
			if(!mIsLoading)
			{
				onStateUpdate();
				if(mRoot != null)
					mRoot.onUpdate(this);
			}
		}
	}
	
	/**
	 * Resuming first destroys any pause overlay and restores the softkeys. The current state then
	 * ends, its tree is destroyed, and gInstance is cleared last.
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
	 * Record layout is a version byte and a stage count byte, then for each stage a level count
	 * byte followed by a short score and a byte star count per level. Each count takes one byte,
	 * so more than 127 stages or levels would read back negative and fail the match in loadRms.
	 */
	void saveRms()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try
		{
			dos.writeByte(RMS_VERSION);
			dos.writeByte(stageLevelScores.length);
			
			for(byte i=0;i<stageLevelScores.length;i++)
			{
				dos.writeByte(stageLevelScores[i].length);
				for(byte j=0;j<stageLevelScores[i].length;j++)
				{
					dos.writeShort(stageLevelScores[i][j]);
					dos.writeByte(stageLevelStars[i][j]);
				}
			}
			
			// Any exception is printed and the save is skipped; stageLevelScores must already have
			// been built by loadStages.
			GameResourceMgr.saveRecord("jojorms", baos);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
		
	/**
	 * Reads the saveRms layout only when the version byte equals RMS_VERSION and the stage count
	 * matches stages.bin. A stage whose level count differs stops reading there, keeping the
	 * stages read before it. A missing record or any read error leaves the zeros set by
	 * loadStages.
	 */
	void loadRms()
	{
		DataInputStream in = GameResourceMgr.openRecord("jojorms");
		
		try
		{
			if(in != null)
			{
				Tools.println("load rms");
				byte version = in.readByte();
				
				if(version == RMS_VERSION)
				{
					byte stagesCount = in.readByte();
					if(stagesCount == stageLevelScores.length)
					{
						for(byte i=0;i<stageLevelScores.length;i++)
						{
							byte levelsCount = in.readByte();
							if(levelsCount == stageLevelScores[i].length)
							{
								for(byte j=0;j<stageLevelScores[i].length;j++)
								{
									stageLevelScores[i][j] = in.readShort();
									stageLevelStars[i][j] = in.readByte();
								}
							}
							else
								break;
						}
					}
					in.close();
				}
			}
		}
		catch(Exception e)
		{
	
		}
	}
	
	/**
	 * Paints an optional clear, then one of three things: the loading spinner, the pause overlay
	 * with softkeys, or the scene tree with state drawing and softkeys on top.
	 */
	void onPaint(Graphics g)
	{
		if((mStateFlags & FLAG_CLEAR) != 0)
			clearScreen(g, mClearColor);
		
		if(mIsLoading)
		{
			int wdh = (GameCanvas.WIDTH) / 8;
			
			g.setColor(0x803080);
			// The spinner is one 45-degree wedge, an eighth of the screen width across, whose
			// start angle steps by 45 per loading step: step 3 starts at 135 degrees, and step 9
			// wraps to 45.
			g.fillArc(GameCanvas.WIDTH_2 - wdh / 2, GameCanvas.HEIGHT_2 - wdh/2, wdh, wdh, ((mLoadingStep % 8) * 45) % 360, 45);
			
		}
		else if(mIsPaused)
		{
			if(mPausedObject != null)
			{
				GameObject.onPaintNext(mPausedObject, g);
				drawSoftkeys(g);
			}
		}
		else
		{
			if(mRoot != null)
			{
				GameObject.onPaintNext(mRoot, g);
			}
			
			onStatePaint(g);
			drawSoftkeys(g);
		}
	}
	
	void clearScreen(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0,0,GameCanvas.WIDTH, GameCanvas.HEIGHT);
	}
	
	/**
	 * Draws both softkeys with text placement chosen per handset; the images sit at the right
	 * edge, slot 1 at the top and slot 0 at the bottom.
	 */
	void drawSoftkeys(Graphics g)
	{
		// After language selection, slot 1 shows the pause image when its label begins with text
		// 10, and the back image otherwise.
		if(mState > STATE_LANGUAGE)
		{
			if(mSoftkey != null)
			{
				if(mSoftkeyText[1] != null && mSoftkeyText[1].startsWith(getText(10)))
					mSoftkey[1] = iPauseImage;
				else
					mSoftkey[1] = iBackImage;
			}
		}
				
		int w4 = Boxal.bInfPandQ?(SOFTKEYS_WIDTH / 6):0;
		
		int w = 0;
		int h = 0;
		
		int lw = 0;
		int lh = 0;
		
		if(mSoftkey != null)
		{
			w = mSoftkey[1].getWidth();
			h = mSoftkey[1].getHeight();
			lw = mSoftkey[0].getWidth();
			lh = mSoftkey[0].getHeight();
		}
		
		// The clip is reset so softkeys draw over anything the tree clipped.
		g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
		if(mSoftkeyVisible[1] == true)
		{
			if(mSoftkey != null && mSoftkey[1] != null)
			{
				// firePressed nudges this image down one pixel for a single paint.
				g.drawImage(mSoftkey[1], GameCanvas.WIDTH - w, firePressed?1:0, 0);
				
				if(mState > STATE_LANGUAGE)
				{
					// With the pause label no text is drawn, and the image alone stands for it.
					if(mSoftkeyText[1].startsWith(getText(10)))
						;
					else
					if(GameCanvas.isHandset(3))
					{
						gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
					}
					else
					if(GameCanvas.isHandset(4))
					{
						gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], SOFTKEYS_WIDTH / 2, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
					}
					else
					{
						gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH  - (w >> 1), (h >> 1)+3, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			else
			{
				// Without images, as after the outro clears mSoftkey, a visible key falls back to
				// plain text at a bottom corner; this branch draws the other slot's text.
				if(GameCanvas.isHandset(3))
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
				}
				else
				if(GameCanvas.isHandset(4))
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], 1, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, Graphics.LEFT | Graphics.VCENTER);
				}
				else
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		}

		// левая
		if(mSoftkeyVisible[0] == true)
		{
			if(mSoftkey != null && mSoftkey[0] != null)
			{
				// The image sits in the bottom-right corner, one pixel lower on a paint where
				// backPressed is set.
				g.drawImage(mSoftkey[0], GameCanvas.WIDTH - lw, GameCanvas.HEIGHT - lh + (backPressed?1:0), 0);
				
				if(GameCanvas.isHandset(3))
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], GameCanvas.WIDTH-1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
				}
				else
				if(GameCanvas.isHandset(4))
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], GameCanvas.WIDTH-SOFTKEYS_WIDTH / 2, GameCanvas.HEIGHT-SOFTKEYS_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				else
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], GameCanvas.WIDTH-(lw>>1), GameCanvas.HEIGHT-(lh>>1)+3, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			else
			{
				if(GameCanvas.isHandset(3))
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH-1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
				}
				else
				if(GameCanvas.isHandset(4))
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH-1, GameCanvas.HEIGHT-SOFTKEYS_HEIGHT / 2, Graphics.RIGHT | Graphics.VCENTER);
				}
				else
				{
					gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH-1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
		}
		
		firePressed = false;
		backPressed = false;
	}
	
	/**
	 * Runs once loading of the new state ends. It resets timing, flags and input, sets softkeys
	 * from the table once a language is loaded, picks menu or game music, and then builds the
	 * screen for mState under the fresh root.
	 */
	void onStateBegin()
	{
		mStateFlags = FLAG_CLEAR;
		mStateStartTime = System.currentTimeMillis();
		mStateTime = 0;
		mClearColor = 0;
		
		// reset event
		keyClicked = ACTION_NONE;
		
		if(babdata != null)
			setSoftkeys(mState);
		
		
		// Every state from the logo on requests looping music: the game track on the runway and
		// the menu theme elsewhere. setMusic does not restart a track that is already requested.
		if(mState >= STATE_LOGO)
		{
			if(mState == STATE_RUNWAY)
				setMusic(SOUND_GAME, true);
			else
				setMusic(SOUND_MENU, true);
		}
		
		switch(mState)
		{
			case STATE_LOGO:
			{
				mClearColor = 0x12123d;
				getRoot().addChild(makeMainMenuLogo(0));
				
				// The prompt text differs between touch and key devices, and it blinks while
				// focused.
				String msg = getText(touchScreenOn ? 479 : 27);
				GameObject o = Helper.makeLabel(msg, (byte)0, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2,
						Graphics.HCENTER | Graphics.VCENTER, (byte)1, GameCanvas.WIDTH - 5, -1, false).addProperty(new BlinkOnFocus(true));
				
				getRoot().addChild(o);
				
				// get buy label
				mBuyMoreText = getBuyLabel();
				mBuyMoreUrl = getBuyURL();
				
				mBuyMoreMenu = showBuyButton(true);
				mBuyMoreExit = showBuyButton(false);
			}
			break;

			case STATE_OPTIONS:
				getRoot().addChild(makeOptions());
				break;
			case STATE_SOUND:
				getRoot().addChild(
					Helper.makeYesNoMessageBox(11, this)
				);
			break;
			case STATE_LANGUAGE:
				// With one language there is nothing to choose, so it loads at once and moves on
				// to the sound question. Otherwise each menu item's hash is its babble_languages
				// index, which onMessage uses directly.
				languages_available = setupLangs();
				
				if(languages_available.length == 1)
				{
					loadLanguage("/language", babble_languages[languages_available[0]], -1);
					Tools.println("init lang");
					gotoState(STATE_SOUND);
				}
				else
				{
					String array[] = new String[languages_available.length];
					byte hashes[] = new byte[languages_available.length];
					
					for(int i=0;i<hashes.length;i++)
					{
						array[i] = babble_szSource[0][languages_available[i]];
					
						hashes[i] = (byte)languages_available[i];
						
						Tools.println("lang");
						Tools.println(i);
					}
					mMainMenu = makeSimpleMenu(array, hashes, SOFTKEYS_HEIGHT , true);
					getRoot().addChild(mMainMenu);
				}
				
				if(touchScreenOn && !hasKeyboard )
				{
					setLeftSoftkey(null);
				}
				break;
			case STATE_SELECT_LEVEL:
				onSelectLevelBegin();
			break;
			case STATE_OUTRO:
				mClearColor = 0xffffff;
				setMusic(-1, false);
				
				
				// Images are released before the outro image loads, and mSoftkey is nulled so
				// drawSoftkeys falls back to text.
				GameResourceMgr.destroyImages();
				
				getRoot().addChild(Helper.createSimpleImage((short)477, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER|Graphics.VCENTER, 0));
				
				mSoftkey = null;
				
				if(mBuyMoreExit)
				{
					setSoftkeys(mBuyMoreText, getText(7));
				}
			break;
		case STATE_DEMO_END:
			// The demo-end text and softkeys depend on whether a buy link is offered.
			getRoot().addChild(Helper.makeMessageBox(getText(mBuyMoreMenu?472:476), -1, 12, (byte)37, this, MAINMENU_HELP_FONT, Graphics.HCENTER|Graphics.VCENTER, 0xd95593, 0xe0e0e0, Graphics.HCENTER|Graphics.VCENTER).focus(true));
			if(mBuyMoreMenu)
				setSoftkeys(477, 12);
			else
				setSoftkeys(-1, 12);
		break;
		case STATE_MORE_GAMES:
			// Demo builds show the buy message with its label pair, and full builds show the other
			// message and pair.
			getRoot().addChild(Helper.makeMessageBox(getText(mIsDemo?472:473), mIsDemo?477:8, mIsDemo?12:9, (byte)37, this, MAINMENU_HELP_FONT, Graphics.HCENTER|Graphics.VCENTER, 0xd95593, 0xe0e0e0, Graphics.HCENTER|Graphics.VCENTER).focus(true));
		break;
		case STATE_SHOW_INTRO:
		{
			mClearColor = 0x12123d;
			
			// Dialogue-box font is 1 by default and 2 on handset type 1.
			int sid = 1;
			
			if(GameCanvas.isHandset(1))
				sid = 2;
					
			// Two panels sit side by side under hash 43. The left one starts on screen with focus,
			// the right one sits one screen width to its right, and the whole group slides in from
			// the right through its ObjectExtension.
			GameObject root = new GameObject((byte)43).focus(true);
			
			GameObject left = new GameObject().focus(true);
			GameObject right = new GameObject().focus(false);

			// Each level has two consecutive dialogue labels starting at 425, indexed by its
			// running number, so level number 3 uses labels 431 and 432.
			String t1 = getText(425 + (getLevelNum(levelToLoad) * 2));
			String t2 = getText(426 + (getLevelNum(levelToLoad) * 2));
			
			// The portrait heights place each message box below its character image.
			int id1 = GameResourceMgr.getHeight(getCharacterId(t1));
			int id2 = GameResourceMgr.getHeight(getCharacterId(t2));
			
			// the first two characters identify the speaker
			String s1 = t1.substring(2, t1.length());
			String s2 = t2.substring(2, t2.length());

			int h1 = Helper.getMessageBoxHeight(s1, (byte)sid, 19, GameCanvas.WIDTH - (GameCanvas.WIDTH / 6), GameCanvas.GAME_HEIGHT - id1);
			
			right.setLocalXY(GameCanvas.WIDTH, 0);
			
			left.addChild(Helper.createSimpleImage(getCharacterId(t1), GameCanvas.WIDTH / 12, 0, Graphics.TOP | Graphics.LEFT, 0));
			left.addChild(Helper.makeMessageBox(s1, 21, -1, (byte)37, this, (byte)sid, 17, GameCanvas.WIDTH - (GameCanvas.WIDTH / 6), h1, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, Graphics.HCENTER | Graphics.VCENTER).focus(true).setLocalXY(GameCanvas.WIDTH_2, id1));
			
			int h2 = Helper.getMessageBoxHeight(s2, (byte)sid, 19, GameCanvas.WIDTH - (GameCanvas.WIDTH / 6), GameCanvas.GAME_HEIGHT - id2);
			Tools.println(" h= ");
			Tools.println(h2);
			Tools.println(" p2h = ");
			Tools.println(id2);
			
			right.addChild(Helper.createSimpleImage(getCharacterId(t2), GameCanvas.WIDTH / 12, GameCanvas.GAME_HEIGHT - h2, Graphics.BOTTOM | Graphics.LEFT, 0));
			
			if(GameCanvas.isHandset(2))
				right.addChild(Helper.makeMessageBox(s2, 21, -1, (byte)37, this, (byte)sid, 17, GameCanvas.WIDTH - (GameCanvas.WIDTH / 6), h2, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, Graphics.HCENTER | Graphics.VCENTER).focus(true).setLocalXY(GameCanvas.WIDTH_2, id2 / 4 + id2 + 40));
			else
				right.addChild(Helper.makeMessageBox(s2, 21, -1, (byte)37, this, (byte)sid, 17, GameCanvas.WIDTH - (GameCanvas.WIDTH / 6), h2, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, Graphics.HCENTER | Graphics.VCENTER).focus(true).setLocalXY(GameCanvas.WIDTH_2, id2 / 4 + id2));
			
			root.addChild(left);
			root.addChild(right);

			root.setLocalXY(GameCanvas.WIDTH, 0);
			root.addProperty(new ObjectExtension(0, 0, MOVER_SPEED));
			
			// Picks the background by stage. The thresholds 3, 65539, 131075 and 196611 equal
			// (stage<<16)+3 for stages 0 to 3, so each stage of at most four levels falls in its
			// own band.
			if(levelToLoad <= 3)
				getRoot().addChild(makeMainMenuLogo(20));
			else if(levelToLoad <= 65539)
				getRoot().addChild(makeMainMenuLogo(21));
			else if(levelToLoad <= 131075)
				getRoot().addChild(makeMainMenuLogo(22));
			else if(levelToLoad <= 196611)
				getRoot().addChild(makeMainMenuLogo(23));
			else
				getRoot().addChild(makeMainMenuLogo(24));
			
			getRoot().addChild(root);
		}
			break;
			
		case STATE_LEVEL_WIN:
		case STATE_LEVEL_LOSE:
			
			// Win and lose play their jingle once, without looping.
			if(mState == STATE_LEVEL_WIN)
				setMusic(SOUND_WIN, false);
			else
				setMusic(SOUND_LOSE, false);
			
			mClearColor = 0x12123d;
			
			getRoot().addChild(makeFWDText(getText(mState == STATE_LEVEL_WIN?23:22)));
			
			// The win screen offers labels 21 and 24, and the lose screen offers 24 and 7.
			setSoftkeys(mState == STATE_LEVEL_WIN?21:24, mState == STATE_LEVEL_WIN?24:7);
			break;
			
		case STATE_WEEK_INTRO:
			mClearColor = 0x12123d;
			
			// The stage index in the upper bits selects week title 420+stage and week text
			// 465+stage.
			getRoot().addChild(makeFWDText(getText(420 + (levelToLoad >> 16)), getText(465 + (levelToLoad >> 16))));
		break;
		case STATE_INTRO:
			mClearColor = 0xffffff;
			getRoot().addChild(Helper.createSimpleImage((short)477, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER, 0));
			getRoot().addChild(Helper.createSimpleImage((short)506, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER, 0));
			break;
		case STATE_END_GAME:
			mClearColor = 0x12123d;
			getRoot().addChild(makeFWDText(getText(56)));
			setSoftkeys(21, -1);
			break;
		case STATE_MAIN_MENU:
			onMainMenuBegin();
			break;
	
		case STATE_HELP:
		{
			// {moregames} becomes the buy line, built by putting the buy label into {more}, or a
			// single space when no buy link is offered. Label 57 and the how-to-play text follow.
			String helpString = getText(15);
			String buyString = " ";
			
			if(mBuyMoreMenu)
			{
				String bs = mIsDemo?getText(470):getText(471);
				
				buyString = "\n" + convertString("{more}", mBuyMoreText, bs) + "\n";
			}
			
			helpString = convertString("{moregames}", buyString, helpString) + "\n\n";
			
			helpString += getText(57) + "\n\n";
			
			helpString += getHowToPlayText();
			
			getRoot().addChild(Helper.makeMessageBox(helpString, -1, -1, (byte)37, this, MAINMENU_HELP_FONT, Graphics.HCENTER|Graphics.VCENTER, 0xd95593, 0xe0e0e0, Graphics.HCENTER|Graphics.VCENTER).focus(true));
			}
			break;
			
		case STATE_CREDITS:
		{
			String creditsString = getText(16);
			GameObject text = Helper.makeMessageBox(creditsString+"\n\nv1.0.0", -1, -1, (byte)37, this, MAINMENU_HELP_FONT, Graphics.HCENTER|Graphics.VCENTER, 0xd95593, 0xe0e0e0, Graphics.HCENTER|Graphics.VCENTER).focus(true);
			
			getRoot().addChild(text);
		}
			break;

		case STATE_EXIT:
			getRoot().addChild(Helper.makeYesNoMessageBox(13, this));
			break;
			
		case STATE_RUNWAY:
			Tools.println("STATE_RUNWAY begin");
			// The runway paints its own background, so clearing is turned off, and menu images are
			// freed before the level begins.
			mStateFlags = 0;
			GameResourceMgr.destroyImages();
			mLevelRunway.onBegin();
			break;
		}
	}
	
	/**
	 * Levels unlock in order: a level needs at least 3 stars on the one before it, and a stage's
	 * first level needs 3 stars on the previous stage's last level. Out-of-range positions are
	 * locked, stage 0 level 0 is always open, and the cheat flag opens everything. For example,
	 * stage 1 level 0 after a four-level stage 0 checks stageLevelStars[0][3].
	 */
	boolean shouldEnable(int stage, int level)
	{
		if(CHEAT_UNLOCK_LEVELS)
			return true;

		if(stage >= stageLevelStars.length)
			return false;
		
		if(level >= stageLevelStars[stage].length)
			return false;
		
		if(level == 0)
		{
			if(stage == 0)
				return true;
			return stageLevelStars[stage-1][stageLevelStars[stage-1].length-1] >= 3;
		}
			
		return stageLevelStars[stage][level - 1] >= 3;
	}

	/**
	 * Builds level select from a header, a row of stage buttons (hash 49) in panel, and a grid
	 * container (hash 52) holding one page of level buttons (hash 40) per stage. The stage in
	 * levelToLoad starts selected, and locked entries get the lock sprite and are disabled.
	 */
	void onSelectLevelBegin()
	{
		Tools.println("onSelectLevelBegin");
		int sy = 0;
		
		// sh is half the stage-button image height; the panel centers on it, and sy accumulates
		// the vertical layout below it.
		int sh = GameResourceMgr.getHeight((short)445) / 2;
		
		GameObject weeks = new GameObject();
		weeks.focus(true);
		getRoot().addChild(weeks);
		
		GameObject menu = new GameObject((byte)52);
		menu.focus(true);
		MenuSelector ms = new MenuSelector((byte)1, GameCanvas.WIDTH, GameCanvas.WIDTH, GameCanvas.WIDTH);
		menu.addProperty(ms);
		
		GameObject panel = new GameObject();
		panel.focus(true);
		MenuSelector panelSelector = new MenuSelector((byte)1, GameCanvas.WIDTH, GameCanvas.WIDTH, GameResourceMgr.getWidth((short)445) - (GameResourceMgr.getWidth((short)445) / 8));
		
		panel.addProperty(panelSelector);
		panel.setLocalXY(GameCanvas.WIDTH_2, sh);
		sy += sh;
		
		sy += sh;
		sy += GameCanvas.HEIGHT / 15;
		
		GameObject daySelect = new GameObject();
		int fontTopSpace = 15;
		
		if(GameCanvas.isHandset(2))
			fontTopSpace = 40;
		else
		if(GameCanvas.isHandset(0) || GameCanvas.isHandset(3))
			fontTopSpace = 20;
		
		daySelect.addProperty(new GameSprite((short)507, 0, Graphics.HCENTER | Graphics.VCENTER, 0, fontTopSpace));
		daySelect.addProperty(new GameText(getText(26), (byte)1));
		daySelect.setLocalXY(GameCanvas.WIDTH_2, sy);

		GameObject open = (GameObject)Helper.createSimpleImage((short)425, -(GameCanvas.WIDTH_2), 0, Graphics.LEFT | Graphics.VCENTER, 0, (byte)41).visible(false);
		GameObject close = (GameObject)Helper.createSimpleImage((short)426, GameCanvas.WIDTH_2, 0, Graphics.RIGHT | Graphics.VCENTER, 0, (byte)42).visible(false);
		
		weeks.addChild(daySelect);
		weeks.addChild(panel);
		
		sy += GameCanvas.HEIGHT / 15;
		
		// The height left below the header area goes to the level grid, which is centered in it.
		int ghLevelsH = GameCanvas.GAME_HEIGHT - sy;
		
		GameObject top = (GameObject)Helper.createSimpleImage((short)427, GameCanvas.WIDTH, sy, Graphics.TOP | Graphics.RIGHT, 0, (byte)41).visible(false);
		GameObject bottom = (GameObject)Helper.createSimpleImage((short)424, GameCanvas.WIDTH, sy + ghLevelsH, Graphics.BOTTOM | Graphics.RIGHT, 0, (byte)42).visible(false);
		
		sy += ghLevelsH / 2;
		
		menu.setLocalXY(GameCanvas.WIDTH_2, sy);
		
		// Counts levels across all stages, so each button reads its name from text label 400 plus
		// its running index.
		int levelIndex = 0;
		
		for(int d = 0;d<stageLevelNames.length;d++)
		{
			GameObject dayMenu = new GameObject();
			MenuSelector dayMenuList = new MenuSelector((byte)2, GameCanvas.WIDTH_2);
			System.out.println("dont highlight");
			dayMenuList.mDontHighlight = true;
			dayMenuList.reverse();
			dayMenu.addProperty(dayMenuList);
			menu.addChild(dayMenu);

			// Stage button d uses image 450+d for its first state and 445+d for the other two.
			GameObject w = Helper.makeButton("", (byte)49, 0, 0, new short[]{(short)(d+450),(short)(d+445),(short)(d+445)}, this, 3, SELECT_LEVEL_BUTTON_FONT);

			// Stage 0 and stage 4 get end-cap sprites on their left and right, with offsets per
			// handset.
			if(d == 0)
			{
				if(GameCanvas.isHandset(0))
					w.addProperty(new GameSprite((short)428, 0, Graphics.LEFT | Graphics.VCENTER, -120, 5));
				else if(GameCanvas.isHandset(1))
					w.addProperty(new GameSprite((short)428, 0, Graphics.LEFT | Graphics.VCENTER, -204, 5));
				else
					w.addProperty(new GameSprite((short)428, 0, Graphics.LEFT | Graphics.VCENTER, -80, 5));
			}

			if(d == 4)
			{
				if(GameCanvas.isHandset(0))
					w.addProperty(new GameSprite((short)429, 0, Graphics.RIGHT | Graphics.VCENTER, 120, 5));
				else if(GameCanvas.isHandset(1))
					w.addProperty(new GameSprite((short)429, 0, Graphics.RIGHT | Graphics.VCENTER, 204, 5));
				else
					w.addProperty(new GameSprite((short)429, 0, Graphics.RIGHT | Graphics.VCENTER, 80, 5));
			}

			
			panel.addChild(w);
			
			weeks.onUpdate(this);

			if(!shouldEnable(d, 0))
			{
				GameObject blocked = new GameObject();
				blocked.addProperty(new GameSprite((short)476));
				w.addChild(blocked);
			}
			
			// The stage in levelToLoad is brought into view, and its grid page becomes current.
			if((levelToLoad >> 16) == d)
			{
				panelSelector.setCurrent(w);
				panelSelector.sortItems(panel, 0);
				
				ms.setCurrent(dayMenu);
			}
	
			if(!shouldEnable(d, 0))
			{
				dayMenu.enable(false);
				w.enable(false);
			}

			for(int i=0;i<stageLevelNames[d].length;i++)
			{
				// The position tables have four slots, so each stage may hold at most four levels
				// here. Handset types 0 and 1 use a two-by-two grid, and others a single column.
				int btnPosX[];
				int btnPosY[];
				
				if(GameCanvas.isHandset(0))
				{
					btnPosX = new int[]{-95, 95, -95, 95};
					btnPosY = new int[]{-45, -45, 0, 0};
				}
				else
				if(GameCanvas.isHandset(1))
				{
					btnPosX = new int[]{-161, 161, -161, 161};
					btnPosY = new int[]{-70, -70, 0, 0};
				}
				else
				{
					btnPosX = new int[]{-58, -58, -58, -58};
					btnPosY = new int[]{-45, -10, 25, 60};
				}
				byte buttonFont = SELECT_LEVEL_BUTTON_FONT;
				
				if(GameCanvas.isHandset(2) || GameCanvas.isHandset(3))
					buttonFont = 0;

				// Unlocked buttons show the level name, one asterisk per star and the score times
				// ten; locked buttons are blank.
				GameObject levelButton = Helper.makeButton(shouldEnable(d, i)?(getText(levelIndex+400)+"\n"+getStars(stageLevelStars[d][i])+" "+(stageLevelScores[d][i]*10)):"", (byte)40, btnPosX[i], btnPosY[i], this, buttonFont);

				dayMenu.addChild(levelButton);
				
				weeks.onUpdate(this);
				
				if(!shouldEnable(d, i))
				{
					Helper.changeButtonImages(levelButton, new short[]{433, 433, 433});
					GameObject blocked1 = new GameObject();
					blocked1.addProperty(new GameSprite((short)476));
					levelButton.addChild(blocked1);
					levelButton.enable(false);
				}

				if(((levelToLoad >> 16) == d) && ((levelToLoad & 0xff) == i))
				{
					dayMenuList.setCurrent(levelButton);
				}
				
				// Each button stores its packed level id, which onMessage reads back when the
				// button is pressed.
				DataTable.setInteger(levelButton, "level", (d << 16) + i);
				levelIndex++;
				}
		}

		weeks.addChild(menu);
		
		if(touchScreenOn && !hasKeyboard)
		{
			setLeftSoftkey(null);
		}
		Tools.println("onSelectLevelBegin end");
	}
	
	/**
	 * Returns num asterisks; zero or a negative count gives an empty string.
	 */
	String getStars(int num)
	{
		String stars = new String();
		
		for(int n=0;n<num;n++)
			stars += "*";
		
		return stars;
	}
	
	/**
	 * Loads each font slot from its resource name unless the slot is already filled, so repeated
	 * calls reuse loaded fonts.
	 */
	public void loadFonts()
	{
		byte fonts[] = new byte[]{FONT_SMALL, FONT_BIG, FONT_MEDIUM};
		
		for(int i=0;i<fonts.length;i++)
		{
			if(gFonts[fonts[i]] != null)
				gFonts[i] = gFonts[fonts[i]];
			else
			{
				Tools.println("Load font ");
				Tools.println(FONT_NAMES[i]);
				
		        gFonts[i] = new HFont(FONT_NAMES[i]);
		        gFonts[i].setCharSpacing(-1);
			}
			
		}
	}
	
	/**
	 * Maps logical sounds to playback slots and registers only slots that map to themselves. On
	 * one-music devices, game, win and lose map to slot 0, so their names stay null and playing
	 * them plays the menu theme.
	 */
	public void loadSounds()
	{
		int array[] = {0, 1, 2, 3, 4, 5, 6};
		
		if(Boxal.bInfOneMusic)
		{
			array[SOUND_GAME] = 0;
			array[SOUND_WIN] = 0;
			array[SOUND_LOSE] = 0;
		}

		String sounds[] = new String[array.length];
		boolean types[] = new boolean[array.length];
		
		for(int i=0;i<array.length;i++)
		{
			gSounds[i] = array[i];
			if(array[i] == i)
			{
				sounds[i] = SOUND_NAMES[i];
				types[i] = SOUND_TYPE[i];
			}
		}

		Boxal.initSound(sounds, types);
	}
	
	/**
	 * Starts the loading phase for the state just entered, with a black clear and step 0.
	 */
	void onLoadingStart()
	{
		mLoadingStep = 0;
		mClearColor = 0;
		mIsLoading = true;
		mStateFlags = FLAG_CLEAR;
	}
	
	/**
	 * stages.bin holds a stage count byte, then for each stage a level count byte and that many
	 * UTF level names; scores and stars start at zero. Any exception while reading is logged and
	 * returns false, and arrays allocated before the failure stay in place.
	 */
	boolean loadStages(String resName)
	{
		boolean success = false;
		
		DataInputStream in = GameResourceMgr.loadBin(resName);
		
		try
		{
			short stagesCount = in.readByte();

			stageLevelNames = new String[stagesCount][];
			stageLevelScores = new short[stagesCount][];
			stageLevelStars = new byte[stagesCount][];

			for(int i=0;i<stagesCount;i++)
			{
				short levelsCount = in.readByte();

				stageLevelNames[i] = new String[levelsCount];
				stageLevelScores[i] = new short[levelsCount];
				stageLevelStars[i] = new byte[levelsCount];
				
				for(int j=0;j<levelsCount;j++)
				{
					stageLevelNames[i][j] = in.readUTF();
					stageLevelScores[i][j] = 0;
					stageLevelStars[i][j] = 0;
				}
			}
			
			in.close();
			
			success = true;
		}
		catch(Exception e)
		{
			Tools.println("Error load stages:");
			Tools.println(resName);
		}
			
		return success;
	}

    /**
     * Returns true when onStateLoading reports done or the step cap is reached, and otherwise
     * advances one step. On the runway, step 0 creates the level, and loadNext runs at steps 1
     * through 10, because the call at step 10 still runs before the cap ends loading.
     */
    boolean onLoading()
    {
    	boolean bComplete;
    	
    	if(!onStateLoading() && mLoadingStep < mMaxLoadingStep)
    	{
    		mLoadingStep++;
    		bComplete = false;
    	}
    	else
    		bComplete = true;
    	
    	return bComplete;
    }

    /**
     * The guard stops a second call from beginning the state twice.
     */
    void onLoadingEnd()
    {
    	if(mIsLoading)
    	{
    		onStateBegin();
    		mIsLoading = false;
    	}
    }
    
    /**
     * Only a change of track stops what is playing; asking for the same track again keeps it
     * going. The track itself starts later, in onStateUpdate.
     */
    public void setMusic(int media, boolean loop)
    {
    	if(mMusicToPlay != media)
    	{
    		stopSound();
    		mMusicTime = 0;
    	}
    	mMusicToPlay = media;
    	mLoopMusic = loop;
    }

    /**
     * The main menu holds the logo, a start item (hash 1) and, when a buy link is offered, a buy
     * item (hash 47). Demo builds add a blinking label at the top right.
     */
    void onMainMenuBegin()
    {
    	mClearColor = 0x12123d;
    	
    	mMainMenu = new GameObject();
    	mMainMenu.focus(true);
    	mMainMenu.addChild(makeMainMenuLogo(1));
    	
    	String strings[];
    	byte hash[];
    	
    	if(mBuyMoreMenu)
    	{
    		strings = new String[]{getText(3), mBuyMoreText};
    		hash = new byte[]{1, 47};
    	}
    	else
    	{
    		strings = new String[]{getText(3)};
    		hash = new byte[]{1};
    	}
    	
    	mMainMenu.addChild(makeSimpleMenu(strings, hash, MAINMENU_STARTX, MAINMENU_STARTY, false));
    	
    	if(mIsDemo)
    		mMainMenu.addChild(Helper.makeLabel(getText(54), (byte)0, GameCanvas.WIDTH, 1, Graphics.TOP | Graphics.RIGHT, (byte)1).addProperty(new BlinkOnFocus(true)));
    	
    	getRoot().addChild(mMainMenu);
    	
    	if(touchScreenOn && !hasKeyboard)
    		setLeftSoftkey(null);
    }
    
    void onMainMenuUpdate()
    {
    }
    
    /**
     * Receives button and message-box events. While paused, hashes 45, 6, 9 and 39 resume, open
     * options, open the quit prompt or toggle sound, and the click is consumed. Otherwise the
     * meaning depends on mState.
     */
    @Override
    public void onMessage(GameObject who, int message)
    {
    	if(mIsPaused)
    	{
			switch(message)
			{
				case ACTION_FIRE:
					
					if(who.mHashName == 45)
					{
						bSleeping = false;
						onResume();
					}	
					else
					if(who.mHashName == 6)
					{
						gotoPauseState(6);
					}
					else
					if(who.mHashName == 9)
						gotoPauseState(9);
					else
					if(who.mHashName == 39)
					{
						Tools.println("sound");
						switchSound(who);
					}
				break;
			}

			consumeKeyClicked();
    	}
    	else
    	{
	    	switch(mState)
	    	{
		    	case STATE_LANGUAGE:
		    		// The item hash is the babble_languages index assigned when the language menu
		    		// was built.
		    		loadLanguage("/language", babble_languages[who.mHashName], -1);
		    		Boxal.setFrenchSoftkeys(babdialect == 1);
		    		Tools.println("init lang");
		    		gotoState(STATE_SOUND);
	    		
		    	break;
				
		    	case STATE_MAIN_MENU:
		    		switch(message)
		    		{
			    		case ACTION_FIRE:
			    			// The menu is disabled on the first fire, so a second press cannot act
			    			// before the state changes.
			    			mMainMenu.enable(false);
				    		Tools.println("onMesage fire");
				    		Tools.println(message);
				    		
					    	if(who.mHashName == 1)
					    	{
					    		Tools.println("new game");
					    		nextLevel(false);
					    	}
					    	else
					    	if(who.mHashName == 9)
					    	{
					    		Tools.println("exit");
					    		mCanvas.quit();
					    	}
					    	else
					    	if(who.mHashName == 7)
					    	{
					    		Tools.println("help");
					    		gotoState(STATE_HELP);
					    	}
					    	else
					    	if(who.mHashName == 6)
					    	{
					    		
					    		Tools.println("options");
					    		gotoState(STATE_OPTIONS);
					    	}
					    	else
					    	if(who.mHashName == 47)
					    	{
					    		Tools.println("options");
					    		gotoState(STATE_MORE_GAMES);
					    	}
					    	else
					    		gotoState(STATE_MAIN_MENU);
				    		break;
			    	}

		    	break;

		    	case STATE_SELECT_LEVEL:
		    		System.out.println(who.mHashName + "");
		    		if(who.mHashName == 40)
		    		{
		    			levelToLoad = DataTable.getInteger(who, "level", -1 );
		    			System.out.println("Select level - " + levelToLoad);
		    			
		    			// Demo builds allow only packed ids 0 and 1, the first two levels of stage
		    			// 0. A stage's first level opens with the week intro, and other levels go
		    			// straight to the dialogue intro.
		    			if(mIsDemo && levelToLoad > 1)
							gotoState(STATE_DEMO_END);
						else if((levelToLoad & 0xff) == 0)
							gotoState(STATE_WEEK_INTRO);
						else
							gotoState(STATE_SHOW_INTRO);
		    		}
		    		else
		    		if(who.mHashName == 49)
		    		{
		    			// Pressing a stage button selects the grid page at the same position in
		    			// the hash-52 container, keeping the stage row and the level grid in step.
		    			int whichPos = who.mParent.getChildPosition(who);
		    			
		    			MenuSelector ms = MenuSelector.getMenuSelector(who.mParent);
		    			ms.sortItems(who.mParent, 0);
		    			
		    			GameObject levelsGrid = getRoot().getChildTreeByHashName((byte)52);
		    			
		    			if(levelsGrid != null)
		    			{
		    				GameObject rows[] = levelsGrid.getChildArray();
		    				
		    				MenuSelector.getMenuSelector(levelsGrid).setCurrent(rows[whichPos]);
		    				MenuSelector.getMenuSelector(levelsGrid).sortItems(levelsGrid, 0);
		    			}
		    		}
		    	break;

				case STATE_OPTIONS:
				if(who.mHashName == 39)
				{
					if(message == ACTION_FIRE)
					{
						Tools.println("sound msg");
						
						switchSound(who);
						
						consumeKeyClicked();	
					}
				}
				 else
				if(who.mHashName == 8)
		    	{
		    		Tools.println("credits");
					
		    		gotoState(STATE_CREDITS);
		    	}
				break;
		    }
    	}
    }
    
    /**
     * Handles keys from the external UIManager, on the main menu only: 9903 opens help, 9904
     * toggles sound and 9908 opens credits.
     */
    public void processUIKey(int key)
    {
    	switch(mState)
    	{
    	case STATE_MAIN_MENU:
    		
        	if(key == 9903)
        	{
        		Tools.println("help");
        		gotoState(STATE_HELP);
        	}
        	
        	if(key == 9904)
    		{
    			Tools.println("sound msg");
    			
    			switchSound(null);
    		}
    		else
			if(key == 9908)
	    	{
	    		Tools.println("credits");
				
	    		gotoState(STATE_CREDITS);
	    	}
			
    	break;
    	}
    }
    
    String getSoundText()
    {
    	return getText(18) + getText(soundOn?19:20);
    }
    
    /**
     * Turning sound off stops playback at once, while turning it on plays nothing until the next
     * music request or effect. When a button is given, its label is rewritten to the new setting.
     */
    void switchSound(GameObject button)
    {
		Tools.println("switch sound");
		
		soundOn = !soundOn;
		
		if(!soundOn)
			stopSound();
		
		if(button != null)
		{
			Tools.println("cange sound");
			Helper.buttonChangeText(button, getSoundText());
			
			if(touchScreenOn && !hasKeyboard)
			   button.mParent.focus(false);
		}
    }
    
    /**
     * Restores the softkeys saved by onPause, destroys the overlay, wakes sound, drops the pending
     * click and applies the ad banner for the current state again.
     */
    void onResume()
    {
    	if(mPausedObject != null)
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
     * Only states after language selection get a pause overlay, a full-screen shape with the
     * softkeys saved and pause screen 0 built. A second call while already paused keeps the
     * existing overlay.
     */
    void onPause(String reason)
    {
    	bSleeping = true;
    	if(mState > STATE_LANGUAGE)
    	{
    		stopSound();
    		
    		if(mPausedObject == null)
	        {
	        	mPausedObject = new GameObject();
	    		mPausedObject.addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT, 0, true));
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
     * Clears the children of the current pause screen before building the requested one.
     * mPauseState is written last so the next call knows what to tear down.
     */
    void setPauseState(int pauseState)
    {
    	switch(mPauseState)
    	{
	    	case 0:
	    		mPausedObject.destroyAllChildrenNow();
	    	break;
	    	case 6:
	    		mPausedObject.destroyAllChildrenNow();
	    	break;
	    	case 9:
	    		mPausedObject.destroyAllChildrenNow();
			break;
    	}
    	
    	switch(pauseState)
    	{
    		case 0:
	    	{
	    		byte[] hash;
	    		String[] strings;
	    		
	    		// During play the pause menu offers resume, options and quit to menu (hashes 45, 6
	    		// and 9); elsewhere it offers only resume.
	    		if(mState == STATE_RUNWAY)
	    		{
	    			strings = new String[]{getText(29), getText(4), getText(30)};
	    			hash = new byte[]{45, 6, 9};
	    			setSoftkeys(-1, -1);
	    		}
	    		else
	    		{
	    			strings = new String[] {getText(29)};
	    			hash = new byte[] {45};
	    			setSoftkeys(-1, -1);
	    		}
	    		
	    		mPausedObject.addProperty( new GameSprite((short)507, 0, Graphics.TOP | Graphics.LEFT, 0, 0));

				mPausedObject.addChild(makeSimpleMenu(strings, hash, SOFTKEYS_HEIGHT, true));

				if(touchScreenOn && !hasKeyboard)
				{
					
					setLeftSoftkey(null);
				}
			}
			break;

		case 6:
			setSoftkeys(6);
			mPausedObject.addChild(makeOptions());
			break;

		case 9:
			mPausedObject.addChild(Helper.makeYesNoMessageBox(58, this));
		break;
			}
    	
    	mPauseState = pauseState;
    	
    	
    }
    
    /**
     * Pause-screen changes are deferred to onUpdate, like state changes.
     */
    void gotoPauseState(int pauseState)
    {
    	mNewPauseState = pauseState;
    }

    void gotoState(int state)
    {
    	mNewState = state;
    }

    void gotoSubState(int subState)
    {
    	mNewSubState = subState;
    }
    
    /**
     * Also resets the touch layer, so the same tap is not read again next frame.
     */
    void consumeKeyClicked()
    {
    	keyClicked = ACTION_NONE;
    	
    	if(touchScreenOn)
    	{
    		TouchScreen.getInstance().resetState();
    	}
    }

    /**
     * Taps skip the logo screen and advance the intro; they are ignored while loading.
     */
    void onTouched(int touch, int _pointer_x, int _pointer_y)
    {
    	if(touchScreenOn && !mIsLoading)
    	{
    		if(mState == STATE_LOGO)
    		{
    			if(!mIsPaused)
    				gotoState(STATE_MAIN_MENU);
    		}
    		else
    		if(mState == STATE_INTRO)
    		{
    			onKeyClicked(ACTION_FIRE);
    		}
    	}
    }
    
    /**
     * Does nothing while loading. While paused, back returns from options or the quit prompt to
     * the pause menu, and fire on the quit prompt resumes and leaves for the main menu. Otherwise
     * a select or back effect plays and the key is routed by state.
     */
    void onKeyClicked(int key)
    {
    	if(mIsLoading)
    		return;

    	if(mIsPaused)
    	{
    		if(key == ACTION_BACK)
    		{
	    		 switch(mPauseState)
	    		 {
	    		 	case 6:
	    		 	gotoPauseState(0);
	    		 	break;
	    		 	case 9:
	    		 	gotoPauseState(0);
	    		 	break;
	    		 }
    		}
    		else if(key == ACTION_FIRE)
    		{
    			switch(mPauseState)
	    		 {
	    		 	case 9:
	    		 	onResume();
	    		 	gotoState(STATE_MAIN_MENU);
	    		 	break;
	    		 }

    		}
    	}
    	else
    	{
    		if(key == ACTION_FIRE)
    			playSfx(SOUND_SELECT);		//fire sound global.
    		else if(key == ACTION_BACK)
    			playSfx(SOUND_BACK);		//back sound global.
    		
    		Tools.println("action ");
    		Tools.println(key);
	    	switch(mState)
	    	{
	    		case STATE_OUTRO:
	    		case STATE_DEMO_END:
	    		case STATE_MORE_GAMES:
	    			if(key == ACTION_FIRE)
	    			{
	    				// Fire opens the buy link by storing it on the midlet and quitting, but
	    				// only on screens that offer buying. Back from the outro quits when a buy
	    				// option was shown, and back from the other two returns to the previous
	    				// state.
	    				if(mBuyMoreMenu && (mState == STATE_MORE_GAMES || mState == STATE_DEMO_END) || mBuyMoreExit && mState == STATE_OUTRO)
	    				{
	    					mCanvas.mMidlet.mGotoUrl = mBuyMoreUrl;
	    					mCanvas.quit();
	    				}
	    			}
		    		if(key == ACTION_BACK)
		    		{
		    			if(mState == STATE_OUTRO)
		    			{
		    				if(mBuyMoreExit)
		    					mCanvas.quit();
		    			}
		    			else
		    				gotoState(mLastState);
		    		}
	    		break;
	    			
	    		case STATE_CREDITS:
	    	    	if(key == ACTION_BACK)
		    		{
	    	    		gotoState(STATE_MAIN_MENU);
		    		}	
	    	    break;
	    	    
	    		case STATE_EXIT:
	    		{
		    		if(key == ACTION_FIRE)
		    		{
		    			gotoState(STATE_OUTRO);
		    		}
		    		if(key == ACTION_BACK)
		    		{
		    			gotoState(STATE_MAIN_MENU);
		    		}
	    		}
	    		break;
	    		case STATE_MAIN_MENU:
	    		{
	    			if(key == ACTION_BACK)
	    			{
	    				mCanvas.quit();
	    			}
	    		}
	    		break;
	    		case STATE_RUNWAY:
	    		{
	    			mLevelRunway.onKeyClicked(key);
	    		}
	    		break;
	    		case STATE_SELECT_LEVEL:
	    			
	    			if(key == ACTION_BACK)
	    				gotoState(STATE_MAIN_MENU);
	    		break;
	    		
	    		case STATE_HELP:
	    	    case STATE_OPTIONS:

	    	    	if(key == ACTION_BACK)
		    		{
	    	    		gotoState(STATE_MAIN_MENU);
		    		}
	    	    break;
	    		
	    	    case STATE_WEEK_INTRO:
	    	    	
	    	    	if(key == ACTION_FIRE)
		    		{
	    	    		gotoState(STATE_SHOW_INTRO);
		    		}
	    	    	else
	    	    	if(key == ACTION_BACK)
		    		{
	    	    		gotoState(STATE_SELECT_LEVEL);
		    		}
	    	    break;
	    	    
	    	    case STATE_SHOW_INTRO:
	    	    	if(key == ACTION_FIRE)
		    		{
	    	    		GameObject w = getRoot().getChildByHashName((byte)43);
	    	    		
	    	    		// first press slides over to the second speaker
	    	    		if(w.mChild.hasFocus())
	    	    		{
	    	    			w.mChild.focus(false);
	    	    			w.mChild.mNext.focus(true);
	    	    			
	    	    			w.getPropertyByHashType((byte)44).destroy();
	    	    			w.addProperty(new ObjectExtension(-GameCanvas.WIDTH, 0, MOVER_SPEED));
	    	    		}
	    	    		else
	    	    		{
	    	    			gotoState(STATE_RUNWAY);
	    	    		}
		    		}
	    	    	else
	    	    	if(key == ACTION_BACK)
		    		{
	    	    		gotoState(mLastState);
		    		}
	    	    break;
	    	    
	    	    case STATE_LEVEL_WIN:
	    	    	if(key == ACTION_FIRE)
	    	    	{
	    	    		nextLevel(true);
	    	    	}
	    	    	else
	    	    	if(key == ACTION_BACK)
    	    		{
	    	    		// Back on the win screen replays the same level.
	    	    		gotoState(STATE_RUNWAY);
    	    		}
	    	    break;
	    		
	    	    case STATE_LOGO:
	    	    	if(!touchScreenOn)
	    	    	{
	    	    		gotoState(STATE_MAIN_MENU);
	    	    	}
	    	    break;
	    	    
	    	    case STATE_LEVEL_LOSE:
	    	    	if(key == ACTION_FIRE)
	    	    		gotoState(STATE_RUNWAY);
	    	    	else
	    	    	if(key == ACTION_BACK)
    	    		{
	    	    		gotoState(STATE_MAIN_MENU);
    	    		}
	    	    	
	    		break;
	    	    	
	    		case STATE_SOUND:
	    			// Answers the sound question: back turns sound off, fire turns it on, and both
	    			// continue to the logo.
	    			if(key == ACTION_BACK)
	    			{
	    				soundOn = false;
	    				gotoState(STATE_LOGO);
	    			}
	    			else
	    			if(key == ACTION_FIRE)
	    			{
	    				soundOn = true;
	    				gotoState(STATE_LOGO);
	    			}
	    		break;
	    		
	    		case STATE_INTRO:
	    		{
	    			gotoState(STATE_LANGUAGE);
	    		}
	    		break;
	    		
	    		case STATE_END_GAME:
	    			if(key == ACTION_FIRE)
	    				gotoState(STATE_MAIN_MENU);
	    		break;
	    	}
    	}
    }
    
    /**
     * Sets levelToLoad to the last unlocked level the scan finds and goes to level select. It goes
     * to the end screen instead when the level just won was the last level of the last stage and
     * every level is unlocked. Returns true when going to level select.
     */
    boolean nextLevel(boolean isWin)
    {
    	boolean win = false;
    	int curLevel = levelToLoad;
    	boolean allEnabled = true;
    	
    	// move to the last unlocked level
    	for(int d = 0;d<stageLevelNames.length;d++)
		{
			for(int i=0;i<stageLevelNames[d].length;i++)
			{
				if(shouldEnable(d, i))
					levelToLoad = (d << 16) + i;
				else
					allEnabled = false;
					
			}
		}
    	
    	// Uses curLevel, saved before the scan overwrote levelToLoad, as the level just played.
    	boolean won = allEnabled && ((curLevel >> 16) == stageLevelNames.length-1) && ((curLevel & 0xff) == (stageLevelNames[stageLevelNames.length-1].length-1));
    	
    	if(!won || !isWin)
    	{
    		win = true;
    		gotoState(STATE_SELECT_LEVEL);
    	}
    	else
    	{
    		gotoState(STATE_END_GAME);
    	}
    	
    	return win;
    }
    
    /**
     * Per-frame state logic. It first starts any requested music unless paused, retrying every
     * frame for looping tracks and only once for others.
     */
    void onStateUpdate()
    {
    	mStateTime = System.currentTimeMillis() - mStateStartTime;
    	
    	if(mMusicToPlay > -1 && mPausedObject == null)
    	{
    		if(mMusicTime < -1)
    		{
    		}
    		else
    			mMusicTime -= mFrameTime;
    		playMusic(mMusicToPlay, mLoopMusic);
    		
    		if(!mLoopMusic)
    		{
    			mMusicToPlay = -1;
    		}
    	}
    	
    	switch(mState)
    	{
    	case STATE_INIT:
    		gotoState(STATE_INTRO);
    		break;
    		
    	case STATE_INTRO:
    	{
    		GameObject mChildren[] = getRoot().getChildArray();
			
    		// Intro timing shows the first image for 2 s and the second image with
    		// INTRO_LOGO_COLOR until 4 s, then moves to language selection; children 0 and 1 are
    		// the two images added by onStateBegin.
    		if(mStateTime > 4000)
    		{
    			gotoState(STATE_LANGUAGE);
    		}
    		else if(mStateTime > 2000)
    		{
    			mClearColor = INTRO_LOGO_COLOR;
    			
    			mChildren[0].visible(false);
    			mChildren[1].visible(true);
    		}
    		else
    		{
    			mChildren[0].visible(true);
    			mChildren[1].visible(false);
    		}
    	}
    	break;
    	
    	case STATE_LANGUAGE:
    	{
    		// The cursor position in the language menu (hash 27 inside mMainMenu) previews the
    		// French softkey layout before any language loads.
    		GameObject menu = mMainMenu.getChildByHashName((byte)27);
    		tempLang = (byte)MenuSelector.getMenuSelector(menu).getCurrentPosition(menu);

    		if(tempLang >= 0)
    			Boxal.setFrenchSoftkeys(languages_available[tempLang] == 1);

    		if(touchScreenOn && !hasKeyboard )
				setLeftSoftkey(null);
    	}
    	break;
    	
    	case STATE_MAIN_MENU:
    		
    		UIManager.get().show();
    		onMainMenuUpdate();

    	break;

    	case STATE_CREDITS:
    		// A fixed code entered on the credits screen toggles one unlock flag, and the code is
    		// cleared so it toggles only once.
    		if(mCanvas.cheatCode == 338174)
    		{
    			mCanvas.cheatCode = 0;
    			CHEAT_UNLOCK_LEVELS = !CHEAT_UNLOCK_LEVELS;
    		}
    		else
    		if(mCanvas.cheatCode == 338175)
    		{
    			mCanvas.cheatCode = 0;
    			CHEAT_UNLOCK_POWERUPS = !CHEAT_UNLOCK_POWERUPS;
    		}
    	break;
    		
    	case STATE_RUNWAY:
    		mLevelRunway.onUpdate();
    	break;
    	
    	case STATE_OUTRO:
    		// The outro stays for 3 s, then the application quits.
    		if(mStateTime > 3000)
    		{
    			mCanvas.quit();
    		}
		break;
		
    	default:
  		break;
    	}
    }
    
    void onStatePaint(Graphics g)
    {
    	switch(mState)
    	{
    		case STATE_RUNWAY:
    			mLevelRunway.onPaint(g);
    		break;
    		case STATE_LEVEL_WIN:
    		case STATE_LEVEL_LOSE:
    			drawLevelStars(g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, lastLevelStars, lastLevelScore * 10);
    		break;
    	}
    }

    /**
     * Draws the empty star strip (516), then the filled strip (517) clipped from its left edge to
     * the earned stars. The clip width is LEVEL_SCORE_IMG_STAR_SIZE*stars, plus
     * LEVEL_SCORE_IMG_STAR_X when any star is earned, plus another LEVEL_SCORE_IMG_STAR_X at five
     * or more. Zero stars gives zero width, and a negative score hides the number.
     */
    void drawLevelStars(Graphics g, int x, int y, int stars, int score)
    {
    	g.drawImage(GameResourceMgr.loadImage((short)516), x, y, Graphics.HCENTER | Graphics.VCENTER);
    	
    	int left = x - (GameResourceMgr.loadImage((short)516).getWidth() >> 1);
    	int top = y - (GameResourceMgr.loadImage((short)516).getHeight() >> 1);
    	
    	// clip the filled stars image to the number of earned stars
    	int offset = stars > 0 ? LEVEL_SCORE_IMG_STAR_X : 0;
    	int clipW = LEVEL_SCORE_IMG_STAR_SIZE * stars + offset;
    	
    	g.setClip(left, top, (stars >= 5 ? LEVEL_SCORE_IMG_STAR_X : 0) + clipW, GameResourceMgr.loadImage((short)516).getHeight());
    	g.drawImage(GameResourceMgr.loadImage((short)517), x, y, Graphics.HCENTER | Graphics.VCENTER);
    	g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
    	
    	if(score >= 0)
    		gFonts[FONT_BIG].drawString(g, "" + score, x, y + LEVEL_SCORE_TEXT_Y, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    void onSubStateBegin()
    {
    }
    
    void onSubStateEnd()
    {
    }


    /**
     * Tears down the state being left. It drops pending input, hides UIManager and frees state
     * resources, then always ends with a new focused root and no runway, and asks for garbage
     * collection.
     */
    void onStateEnd()
    {
    	
    	consumeKeyClicked();
    	
    	UIManager.get().hide();
    	
    	switch(mState)
    	{
    		case STATE_INTRO:
    			GameResourceMgr.destroyImages();
			break;
    		
    		case STATE_LANGUAGE:
			case STATE_MAIN_MENU:
				mMainMenu = null;
			break;
			
    		case STATE_RUNWAY:
    		{
    			mLevelRunway.destroy();
    			mLevelRunway = null;
	    		GameResourceMgr.destroyImages();
    		}
    		break;
    		
    		default:
	    		mRoot = new GameObject();
	    		mRoot.focus(true);
			break;
    	}
    	
    	mLevelRunway = null;
    	mRoot = new GameObject();
		mRoot.focus(true);
		
		gc();
    }
    
    /**
     * Silent when sound is off or the app is sleeping. Otherwise it starts the mapped slot only if
     * that slot is not already playing, looping with -1 or playing once with 1.
     */
    public void playMusic(int sound, boolean loop)
    {
    	if(!soundOn || bSleeping)
    		return;
 
    	if(!Boxal.isPlaying(gSounds[sound]))
    		Boxal.play(gSounds[sound], loop?-1:1);
    }
    
    public void playSfx(int sound)
    {
    	if(!soundOn || bSleeping)
    		return;
 
    	if(!Boxal.isPlaying(gSounds[sound]))
    		Boxal.play(gSounds[sound], 1);
    }
    
    public void stopSound()
    {
    	mMusicTime = 0;
    	Boxal.stopAll();
    }
    

    
    /**
     * Returns a localized string, taken from the cache filled by bab_init when strings are cached,
     * and otherwise read from the blob on every call.
     */
    static String getText(int stringLabel)
    {
    	String s;
    	
    	if(Boxal.bInfCacheStrings)
    	{
    		System.out.println("gCachedText");
    		s = gCachedText[stringLabel];
    	}
    	else
    		s = bab(stringLabel);
    	
        return s;
    }
  
    /**
     * Labels up to babble_source_end come from babble_szSource. Each higher label has a 4-byte
     * offset entry, so label 5 reads the int at bytes 8 to 11, skips that many bytes from byte 12,
     * skips two more, and reads the UTF string. A read error returns null.
     */
    public static String bab(int stringLabel)
    {
    	String s = null;
    	
    	try
    	{
	    	if (stringLabel <= babble_source_end)
	    	{
				// babdialect must already be set, because it picks the column.
				s = babble_szSource[stringLabel - babble_source_start][babdialect];
			}
			else
    		{
    			babdis.reset();
				babdis.skip((stringLabel - (babble_source_end + 1)) << 2);
	    		babdis.skip(babdis.readInt());
				babdis.skip(2);
	    		s = babdis.readUTF();
    		}
		}
		catch (IOException e)
		{
		}
		return s;
    }
    
    /**
     * Takes the dialect from elang when none is given, falling back to 0, and clears the 0x8000
     * partial-match flag from bab_locale. It then reads the length-prefixed file baseresname.<tag>
     * fully into babdata and opens babdis on it. With string caching on, labels 0 to 479 are read
     * into gCachedText, and babdis is closed and dropped.
     */
    public static void bab_init(String baseresname, String elang, int dialect)
    {
	    try
	    {
	    	if(dialect < 0)
	    	{
	    		dialect = bab_locale(elang);
		    	if (dialect == -1)
					dialect = 0;
	    	}
			
			babdialect = (byte)(dialect & 0x7fff);
			InputStream is = c2ma.android.J2MEProxy.getStream(baseresname+"."+babble_languages[babdialect]);
			DataInputStream dis = new DataInputStream(is);

			int len = dis.readInt();
			babdata = new byte[len];
			int n = 0;
	
			// read can return fewer bytes than asked, so it repeats until len bytes are in.
			do
			{
				n += dis.read(babdata, n, len - n);
			}
			while (n < len);
	    }
	    catch (IOException e)
	    {
	    }
	    
	    babdis = new DataInputStream(new ByteArrayInputStream(babdata));
	    gc();
	    
	    if(Boxal.bInfCacheStrings)
	    {
	    	gCachedText = new String[480];
	    	
	    	for(int i=0;i<gCachedText.length;i++)
	    		gCachedText[i] = bab(i);
	    	
	    	try
	    	{
	    		babdis.close();
	    	}
	    	catch(Exception e)
	    	{
	    	}
	    	babdis = null;
	    }
    }

    /**
     * Matches a locale, taken from the platform when null, against babble_languages ignoring case.
     * An exact tag returns its index. Otherwise the first two letters are matched and the index
     * comes back with bit 0x8000 set, so fr-CA gives 1|0x8000 = 32769; no match or no locale gives
     * -1.
     */
    public static int bab_locale(String locale)
    {
    	if(locale == null)
    	{
    		try
    		{
    			locale = c2ma.android.J2MEProxy.getProperty("microedition.locale");
    		}
    		catch(Exception e)
    		{
    			locale = null;
    		}
    	}
    	
    	if(locale == null)
    		return -1;
    	
    	for(int i=0;i<babble_languages.length;i++)
    	{
    		if(babble_languages[i].toLowerCase().compareTo(locale.toLowerCase()) == 0)
    			return i;
    	}
    	
    	// only the language part matches, flag it as a partial match
    	for(int i=0;i<babble_languages.length;i++)
    	{
    		if(babble_languages[i].toLowerCase().substring(0, 2).compareTo(locale.toLowerCase().substring(0, 2)) == 0)
    			return i | 0x8000;
    	}
    	
    	return -1;
    }
    
    /**
     * Requests platform garbage collection unless the device flag disables it.
     */
    public static void gc()
    {
    	if(!Boxal.bInfNoSystemGC)
    		c2ma.android.J2MEProxy.gc();
    }

    /**
     * Scales a reference-width value using 8-bit fixed point. If WIDTH were 480 and REF_WIDTH 320,
     * (480<<8)/320 = 384, and 384*100>>8 = 150.
     */
    int calcWidth(int width)
    {
    	return (GameCanvas.WIDTH << 8) / REF_WIDTH * width >> 8;
    }
    
    int calcHeight(int height)
    { 	
        return (GameCanvas.HEIGHT << 8) / REF_HEIGHT * height >> 8;
    }
    
    GameObject getRoot()
    {
    	return mRoot;
    }
    
    /**
     * Null hides the left key and keeps its old text; any other value shows the key with that
     * text.
     */
    void setLeftSoftkey(String str)
    {
    	if(str == null)
    	{
    		mSoftkeyVisible[0] = false;
    	}
    	else
    	{
    		mSoftkeyVisible[0] = true;
    		mSoftkeyText[0] = str;
    	}
    }
    
    void setSoftkeys(int state)
    {
    	setSoftkeys(gSoftkeysTable[state << 1], gSoftkeysTable[(state << 1) + 1]);   	
    }
    
    /**
     * Negative labels hide the key, and other labels are looked up with getText.
     */
    void setSoftkeys(int nextString, int backString)
    {
    	Tools.println("left:");
    	Tools.println(nextString);
    	Tools.println("right:");
    	Tools.println(backString);
    	
    	setSoftkeys(nextString>=0?getText(nextString):null, backString>=0?getText(backString):null);
    }
    
    /**
     * When Boxal.bInfPandQ is set, the key name is added before the label on the left key and
     * after it on the right key.
     */
    void setSoftkeys(String next, String back)
    {
    	if(next == null)
    	{
    		mSoftkeyVisible[0] = false;
    	}
    	else
    	{
    		mSoftkeyVisible[0] = true;
    		if(Boxal.bInfPandQ)
    		{
    			mSoftkeyText[0] = "("+getSoftkeyText(48)+") "+ next;
    		}
    		else
    			mSoftkeyText[0] = next;
    	}
    	
    	if(back == null)
    	{
    		mSoftkeyVisible[1] = false;
    	}
    	else
    	{
    		mSoftkeyVisible[1] = true;
    		if(Boxal.bInfPandQ)
    		{
    			mSoftkeyText[1] = back+" ("+getSoftkeyText(49)+")";
    		}
    		else
    			mSoftkeyText[1] = back;
    	}
    }
    
    /**
     * Per-state loading script, called once per frame with the current step, which returns true to
     * end loading early. The cap is set to 10 on every call, and states without a case load
     * nothing and begin at once.
     */
    boolean onStateLoading()
    {
    	mMaxLoadingStep = 10;
    	
    	switch(mState)
    	{
    		// The intro loads bounding boxes, the two intro images, fonts, the stage list, the
    		// save and the sounds on steps 1 to 6, and finishes on step 7. loadRms must follow
    		// loadStages because it fills the stage arrays.
    		case STATE_INTRO:
    			switch(mLoadingStep)
    			{
    				case 1:
        				GameResourceMgr.loadBBox("bbox.bin");
    				break;
    				
    				case 2:
        				GameResourceMgr.loadImages(new short[]{477, 506});
    				break;
    				
    				case 3:
    					loadFonts();
    				break;
					case 4:
					{
						loadStages("stages.bin");
					}
						break;
					case 5:
						loadRms();
					break;
					case 6:
    					loadSounds();
    				break;
    				case 7:
    					return true;
    				
    				default:
    				break;
    					
    			}
			break;


			case STATE_SELECT_LEVEL:
			case STATE_MAIN_MENU:
				
				// While resource 538 is not reported loaded, step 0 loads image 539 and later
				// steps do nothing until the step cap ends loading. Once it is loaded, the state
				// begins at once.
				if(!GameResourceMgr.isLoaded((short)538))
				{

    	    			switch(mLoadingStep)
						{
		    				case 0:
		    					GameResourceMgr.loadImage((short)539);
	    					break;
						}
				}
				else
	    			return true;
    		break;
    			
			case STATE_RUNWAY: 
				switch(mLoadingStep)
				{
					case 0:
						GameResourceMgr.destroyImages();
						// The level file name comes from stageLevelNames through the packed id,
						// and the later steps let the runway load in pieces.
						mLevelRunway = new LevelRunway(this, stageLevelNames[levelToLoad >> 16][levelToLoad & 0xff]);
					break;
					default:
						mLevelRunway.loadNext();
					break;
				}
			break;
			
    		default:
    			return true;
    	}
    	
    	return false;
    }
    
    /**
     * Builds the language list from the C2M-LangList property; e.g. "fr-FR,en-US" gives [1, 0]
     * because en-US entries are rewritten to en-GB. Each entry is matched by substring against
     * every known tag, in property order. An absent property or no match at all offers all five
     * languages.
     */
    private int[] setupLangs()
    {
    	int languages[] = null;
    	
    	String array = mCanvas.mMidlet.getAppProperty("C2M-LangList");
    	
    	if(array == null)
    	{
    		languages = new int[babble_languages.length];
    		for(int i=0;i<languages.length;i++)
    			languages[i] = i;
    	}
    	else
    	{
    		String langs[] = split(array, ",");
    		
    		for(int i=0;i<langs.length;i++)
    		{
    			if(langs[i].indexOf("en-US") >= 0)
    			{
	    			Tools.println("found EN-US");
	    			Tools.println("babble_languages.length:");
	    			Tools.println(babble_languages.length);
	    			langs[i] = "en-GB";
	    			bLangSwap = true;
	    		}
    		}
    		
    		Vector result = new Vector();
    		
    		for(int i=0;i<langs.length;i++)
    		{
    			for(int p=0;p<babble_languages.length;p++)
    			{
	    			if(langs[i].indexOf(babble_languages[p]) >= 0)
	    			{
	    				result.addElement(Integer.toString(p));
	    			}
    			}
    		}
    		
    		if(result.size() == 0)
    		{
    			languages = new int[babble_languages.length];
        		for(int i=0;i<languages.length;i++)
        			languages[i] = i;
    		}
    		else
    		{
	    		languages = new int[result.size()];
	    		for(int i=0;i<languages.length;i++)
	    		{
	    			languages[i] = Integer.parseInt((String)result.elementAt(i));
	    		}
    		}
    	}
    	
    	return languages;
    }
    
    /**
     * Shows banner 5 on the main menu, and on level select for screens taller than 241 pixels.
     * Shows banner 4 on the week and dialogue intros. Any other state hides a visible banner.
     */
    void filterAds(int lastState, int nextState)
    {
    	if((nextState == STATE_MAIN_MENU) || (nextState == STATE_SELECT_LEVEL && GameCanvas.HEIGHT > 241))
    	{
    		mCanvas.mMidlet.showAdBanner(5);
    	}
    	else
    	if((nextState == STATE_WEEK_INTRO  || nextState == STATE_SHOW_INTRO))
    	{
    		mCanvas.mMidlet.showAdBanner(4);
    	}
    	else
    	{
    		if(mCanvas.mMidlet.isAdVisible())
    			mCanvas.mMidlet.hideAdBanner();
    	}
    }
   
    /**
     * Returns the link for the loaded language, or null when the property is missing or empty;
     * babdialect must be set.
     */
    public String getBuyURL()
    {
    	String url = appProperty("C2M-URL-"+babble_languages[babdialect]);
    	
    	return (url == null || url.length() == 0)?null:url;
    }

    public String getBuyLabel()
    {
    	String result;
    
    	String label = appProperty("C2M-Label-"+babble_languages[babdialect]);
    	
    	if(label == null || label.length() == 0)
    	{
    		result = mIsDemo?bab(474):bab(475);
    	}
    	else
    	{
    		final int MAX_LENGTH = 16;
    		
    		if(label.indexOf("\\u") >= 0)
    		{	
	    		StringBuffer sb = new StringBuffer(label);
	    		char buf[] = new char[4];
	    		
	    		int pos = 0;
	    		
	    		// replace each \\uXXXX escape with its character
	    		do
	    		{
	    			if(sb.charAt(pos) == '\\' && sb.charAt(pos+1) == 'u')
	    			{
	    				sb.getChars(pos+2, pos+6, buf, 0);
	    				
	    				// Six characters collapse into one at pos, so a 20-character label with
	    				// one escape becomes 15 characters and is kept whole.
	    				sb.setCharAt(pos, (char)Integer.parseInt(new String(buf), 16));
	    				sb.delete(pos+1, pos+6);
	    			}
	    			
	    			pos++;
	    		}
	    		
	    		while(pos < sb.length());
	    		
	    		String temp = sb.toString();
	    		pos = temp.length();
	    		
	    		result = temp.substring(0, pos >= MAX_LENGTH?MAX_LENGTH:pos);
    		}
    		else
    		{
	    		int pos = label.length();
	    		result = label.substring(0, pos >= MAX_LENGTH?MAX_LENGTH:pos);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Converts a packed id to its running position across all stages, e.g. stage 1 level 2 is 6
     * when stage 0 has four levels; an id not found gives -1.
     */
    int getLevelNum(int level)
    {
    	int pos = 0;
    	
    	for(int d = 0;d<stageLevelNames.length;d++)
		{
			for(int i=0;i<stageLevelNames[d].length;i++)
			{
				if(d == (level >> 16) && i == (level & 0xff))
					return pos;
				
				pos++;
			}
		}
    	
    	return -1;
    }
    
    /**
     * Buy options appear only when C2M-BuySetup and the language's URL are both non-empty. The
     * setup must then contain "menu" for the main menu or "exit" for the exit screen.
     */
    private boolean showBuyButton(boolean mainmenu)
    {
    	boolean result = true;
    	String setup = appProperty("C2M-BuySetup");
    	String url = appProperty("C2M-URL-"+babble_languages[babdialect]);
    	
    	if(setup == null || setup.length() == 0)
    	{
    		result = false;
    	}
    	else
    	{
    		if(url == null || url.length() == 0)
    		{
        		result = false;
    		}
    		else
    		{
        		if(mainmenu)
        			result = setup.indexOf("menu") > -1;
        		else
        			result = setup.indexOf("exit") > -1;
    		}
    	}
    	
    	return result;
    }
    
    public String appProperty(String name)
    {
    	return mCanvas.mMidlet.getAppProperty(name);
    }
    
    /**
     * A build counts as a demo unless C2M-Demo is set and its trimmed hash code equals one fixed
     * value.
     */
    public boolean isDemoVersion()
    {
    	String demo = appProperty("C2M-Demo");
    	return (demo == null || demo.length() == 0 || demo.trim().hashCode() != -1657742682);
    }
    
    /**
     * Splits at every separator and keeps empty pieces, so "a,,b" gives a, an empty string and b,
     * and "a," ends with an empty string.
     */
    private String[] split(String original, String separator) 
    {
        Vector nodes = new Vector();

        int index = original.indexOf(separator);
        
        while (index >= 0) 
        {
        	nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement(original);

        String[] result = new String[nodes.size()];

        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt(loop);
            }
        }
        return result;
    }
    
    /**
     * The softkey layout follows the loaded dialect, with French (index 1) getting its own
     * setting.
     */
    public void loadLanguage(String filename, String locale, int dialect)
    {
    	bab_init(filename, locale, dialect);
	    Boxal.setFrenchSoftkeys(babdialect == 1);
    }
    
    /**
     * Replaces the placeholders {left}, {right}, {up}, {down} and {ok} with key names from
     * getKeyText, using codes 37 to 40 and 45.
     */
    String getHowToPlayText()
    {
    	final String[] dirs =
    	{
    		"{left}",
    		"{right}",
    		"{up}",
    		"{down}",
    		"{ok}",
    	};
    	
    	final int codes[] =
    	{
    		37, 
    		38, 
    		39, 
    		40,
    		45,
    	};
    	
    	String result = getText(touchScreenOn ? 478 : 36);
    	
    	for(int i=0;i<dirs.length;i++)
    	{
    		result = convertString(dirs[i], getKeyText(codes[i]), result);
    	}
    	
    	return result;
    }
    
    /**
     * For the ok key, lists the softkey name plus the center, OK and number key names the device
     * has, joined with "/ ". Direction code c uses label c for navigation keys and c+4 for number
     * keys, so {up} (39) uses labels 39 and 43. If the device has neither, a fixed warning string
     * is returned.
     */
    String getKeyText(int code)
    {
    	String result = null;
    	
    	if(code == 45)
    	{
    		result = getSoftkeyText(48);
    		
    		if(Boxal.bInfCNK)
    			result = addKeyText(result, 46);
    		
    		if(Boxal.bInfOkKey)
    			result = addKeyText(result, 45);
    		
    		if(Boxal.bInfNumKeys)
    		{
    			result = addKeyText(result, 47);
	    	}	
    	}
    	else
    	{
    		if(Boxal.bInfNavKeys)
    		{
    			result = addKeyText(null, 37 + (code - 37));
    		}
    		
    		if(Boxal.bInfNumKeys)
    		{
    			result = addKeyText(result, 41 + (code - 37));
    		}
    		
    	}
    	
    	if(result == null)
    		result = "NULL!! SET KEYS IN BOXGEN!";
    		
    	return result;
    }

    String addKeyText(String text, int stringLabel)
    {
    	return (text != null ? text + "/ " : "") + getText(stringLabel);
    }
  
    /**
     * After a language loads, code 48 gives text 2 when Boxal.bInfPandQ is set and 48 otherwise,
     * and other codes give 50 or 49. Before that, only the Boxal.bInfPandQ left key has a name,
     * taken from babble_szSource row 2 for the language under the cursor.
     */
    String getSoftkeyText(int code)
    {
    	String result;
    	
    	if(babdialect >= 0)
    	{
    		if(code == 48)
    			result = getText(Boxal.bInfPandQ?2:48);
    		else
    			result = getText(Boxal.bInfPandQ?50:49);
    	}
    	else
    	{
    		if(code == 48 && Boxal.bInfPandQ)
    			result = babble_szSource[2][languages_available[tempLang]];
    		else
    			result = "";
    	}
    	
    	return result;
    }
    
    /**
     * Replaces every occurrence, searching again from the start after each replacement, so the
     * replacement text must not contain from or the loop never ends.
     */
    static String convertString(String from, String to, String sOriginal)
	{
		int position = -1;
        boolean sourceReady = false;
        
        while(!sourceReady)
        {
        	position = sOriginal.indexOf(from);
        	
        	if(position < 0)
        	{
        		sourceReady = true;
        	}
        	else
        	{
        		sOriginal = sOriginal.substring(0, position) + to + sOriginal.substring(position + from.length());
        	}
        }
        
        return sOriginal;
	}
    
    /**
     * Picks the portrait from a dialogue line's first letter: R gives 475, J 473, K 474 and A 472,
     * and any other letter also gives 475.
     */
    short getCharacterId(String para)
    {
    	short id = 475;
    	
    	if(para.charAt(0) == 'R')
    		id = 475;
    	else
    	if(para.charAt(0) == 'J')
    		id = 473;
    	else
    	if(para.charAt(0) == 'K')
    		id = 474;
    	else
        if(para.charAt(0) == 'A')
            id = 472;

    	return id;
    }
    
    GameObject makeFWDText(String text)
    {
    	return makeFWDText(text, null);
    }
    
    /**
     * Builds a sliding message panel on a stage background, using logo types 10 to 14 and the same
     * thresholds as the dialogue intro. The panel enters from the left when the previous state was
     * the dialogue intro, and from the right otherwise; an optional header takes two font lines
     * above the message.
     */
    GameObject makeFWDText(String text, String header)
    {
    	GameObject returnValue = new GameObject();
		
		returnValue.focus(true);

		if(levelToLoad <= 3)
			returnValue.addChild(makeMainMenuLogo(10));
		else if(levelToLoad <= 65539)
			returnValue.addChild(makeMainMenuLogo(11));
		else if(levelToLoad <= 131075)
			returnValue.addChild(makeMainMenuLogo(12));
		else if(levelToLoad <= 196611)
			returnValue.addChild(makeMainMenuLogo(13));
		else
			returnValue.addChild(makeMainMenuLogo(14));
		
		GameObject msgRoot = new GameObject();
		
		int topY = SOFTKEYS_HEIGHT + (GameResourceMgr.getHeight((short)479));
		// The message height is what remains after both softkey bands, the top image, one big-font
		// line and, when there is a header, two more lines.
		int height = GameCanvas.HEIGHT - SOFTKEYS_HEIGHT * 2 - topY - gFonts[FONT_BIG].getHeight() - (header != null?(gFonts[FONT_BIG].getHeight()*2):0);
		
		int msgW = GameResourceMgr.getWidth((short)478) - (GameResourceMgr.getWidth((short)478) / 6);
		
		msgRoot.focus(true);
		
		msgRoot.setLocalXY(mLastState == STATE_SHOW_INTRO? -GameCanvas.WIDTH: GameCanvas.WIDTH, 0);
		msgRoot.addProperty(new ObjectExtension(0, 0, MOVER_SPEED));
		msgRoot.addChild(makeFWD());
		
		if(header != null)
			msgRoot.addChild(new GameObject().addProperty(new GameText(header, FWD_FONT, 0, Graphics.HCENTER | Graphics.VCENTER).setWidth(msgW).setHeight(gFonts[1].getHeight()*2)).setLocalXY(GameCanvas.WIDTH_2 >> 1, gFonts[1].getHeight() + topY));
		
		GameObject msgBox = Helper.makeMessageBox(text, 21, -1, (byte)37, this, FWD_FONT, 5, msgW, height, 0xd95593, 0xe0e0e0, 17).focus(true)
					.setLocalXY(GameCanvas.WIDTH_2 >> 1, topY + (height / 2) +  (header != null?(gFonts[1].getHeight()*2):0));
		
		msgBox.addChild((GameObject)Helper.createSimpleImage((short)427, 0, height/2 + 5, Graphics.TOP | Graphics.RIGHT, 0, (byte)41).visible(false));
		msgBox.addChild((GameObject)Helper.createSimpleImage((short)424, 0, height/2 + 5, Graphics.TOP | Graphics.LEFT, 0, (byte)42).visible(false));
		
		msgRoot.addChild(msgBox);
		
		returnValue.addChild(msgRoot);
		
		return returnValue;
    }
    
    /**
     * Stacks image 478 from just below the top softkey band while another tile fits above the
     * bottom band, then adds image 479 on top and 456 at the bottom-right corner. For example,
     * 50-pixel tiles on a 480-pixel screen with 40-pixel softkeys have a limit of 400, so 7 tiles
     * fit.
     */
    GameObject makeFWD()
    {
    	GameObject returnValue = new GameObject();
		
    	
    	int wdh = GameResourceMgr.getWidth((short)478);
    	int hgh = GameResourceMgr.getHeight((short)478);
    	
    	int x = (GameCanvas.WIDTH_2 >> 1);
    	
    	int count = 0;
    	
    	while((count + 1) * hgh < GameCanvas.HEIGHT - (SOFTKEYS_HEIGHT<<1))
    	{
    		returnValue.addProperty(new GameSprite((short)478, 0, Graphics.TOP | Graphics.HCENTER, x, count * hgh + SOFTKEYS_HEIGHT + 5));
    		count++;
    	}
    	
    	returnValue.addProperty(new GameSprite((short)479, 0, Graphics.TOP | Graphics.HCENTER, x, SOFTKEYS_HEIGHT + 5));
    	returnValue.addProperty(new GameSprite((short)456, 0, Graphics.BOTTOM | Graphics.RIGHT, x + (wdh / 2), count * hgh + SOFTKEYS_HEIGHT + 5));

		return returnValue;
    }
    
    /**
     * Types below 10 give the main logo 539, types 10 to 14 give stage panels with a separate
     * image on the lose screen, and types 20 to 24 give dialogue-intro backgrounds. Any other
     * value gives an empty object, and all images anchor at the bottom left.
     */
    GameObject makeMainMenuLogo(int logoType)
    {
    	System.out.println("splash - " + logoType);
		
		int anchor = Graphics.BOTTOM | Graphics.LEFT;
		int y = GameCanvas.HEIGHT;
    	
		GameObject obj = new GameObject();
		
		if(logoType < 10)
		{
			GameObject logo = Helper.createSimpleImage((short)539, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 10)
		{
			GameObject logo = null;
			if(mState == STATE_LEVEL_LOSE)
				logo = Helper.createSimpleImage((short)524, 0, y, anchor, 0);
			else
				logo = Helper.createSimpleImage((short)522, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 11)
		{
			GameObject logo = null;
			if(mState == STATE_LEVEL_LOSE)
				logo = Helper.createSimpleImage((short)521, 0, y, anchor, 0);
			else
				logo = Helper.createSimpleImage((short)519, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 12)
		{
			GameObject logo = null;
			if(mState == STATE_LEVEL_LOSE)
				logo = Helper.createSimpleImage((short)530, 0, y, anchor, 0);
			else
				logo = Helper.createSimpleImage((short)528, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 13)
		{
			GameObject logo = null;
			if(mState == STATE_LEVEL_LOSE)
				logo = Helper.createSimpleImage((short)533, 0, y, anchor, 0);
			else
				logo = Helper.createSimpleImage((short)531, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 14)
		{
			GameObject logo = null;
			if(mState == STATE_LEVEL_LOSE)
				logo = Helper.createSimpleImage((short)527, 0, y, anchor, 0);
			else
				logo = Helper.createSimpleImage((short)525, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 20)
		{
			GameObject logo = Helper.createSimpleImage((short)523, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 21)
		{
			GameObject logo = Helper.createSimpleImage((short)520, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 22)
		{
			GameObject logo = Helper.createSimpleImage((short)529, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 23)
		{
			GameObject logo = Helper.createSimpleImage((short)532, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		else if(logoType == 24)
		{
			GameObject logo = Helper.createSimpleImage((short)526, 0, y, anchor, 0);
			obj.addChild(logo);
		}
		
		return obj;
    }
    
    /**
     * During play the options menu holds only the sound toggle (hash 39); elsewhere credits (hash
     * 8) follows it.
     */
    GameObject makeOptions()
    {
    	GameObject options;

    	if(mState == STATE_RUNWAY)
    	{
    		String[] strings = {getSoundText()};
			byte[] hash = {39};
    		 options = makeSimpleMenu(strings, hash, SOFTKEYS_HEIGHT, true);
    	}
    	else
    	{
    		String[] strings = {getSoundText(), getText(6)};
			byte[] hash = {39, 8};
    		options = makeSimpleMenu(strings, hash, SOFTKEYS_HEIGHT, true);
    	}
    	
		options.focus(true);
		
		if(touchScreenOn && !hasKeyboard)
			setLeftSoftkey(null);
		
		return options; 
    }
    
    GameObject makeSimpleMenu(final String text[], byte[] hashNames, final int offset, boolean center)
    {
    	return makeSimpleMenu(text, hashNames, offset, center, this);
    }
    
    GameObject makeSimpleMenu(final String text[], byte[] hashNames, final int offset, boolean center, UiListener ui)
    {
    	return makeSimpleMenu(text, hashNames, GameCanvas.WIDTH_2, offset, center, ui);
    }

    GameObject makeSimpleMenu(final String text[], byte[] hashNames, final int x, final int offset, boolean center)
    {
    	return makeSimpleMenu(text, hashNames, x, offset, center, this);
    }
    
    /**
     * Builds a vertical menu of buttons centered at x under a hash-27 container, which
     * onStateUpdate looks up. Each row is the button image height plus a thirtieth of the screen
     * height. With center set and a list shorter than the space below offset, the list shifts down
     * by half the spare space: h 400 and two 60-pixel rows shift it by 140. Hidden hash-41 and
     * hash-42 images mark the top and bottom of the area.
     */
    GameObject makeSimpleMenu(final String text[], byte[] hashNames, final int x, final int offset, boolean center, UiListener ui)
    {
    	GameObject returnValue = new GameObject();
		
		GameObject label = new GameObject((byte)27);
		MenuSelector menuSelector;
		
		int h = GameCanvas.GAME_HEIGHT - offset;
		int src_h;
		int size_h = GameResourceMgr.loadImage((short)434).getHeight();
		int array = GameCanvas.HEIGHT/30;
		int line_h = size_h + array;
		
		menuSelector = new MenuSelector((byte)3, h, GameResourceMgr.loadImage((short)434).getWidth(), line_h);
		menuSelector.mDontHighlight = true;
		
		menuSelector.reverse();
		
		label.addProperty(menuSelector);
		
		label.setLocalX(x);
		
    	src_h = hashNames.length * line_h;
    	
		label.setLocalY(((center && src_h < h) ? ((h - src_h) / 2):0) + offset + h / 2);
		
		GameObject upper = (GameObject)Helper.createSimpleImage((short)427, GameCanvas.WIDTH, offset, Graphics.TOP | Graphics.RIGHT, 0, (byte)41).visible(false);
		GameObject lower = (GameObject)Helper.createSimpleImage((short)424, GameCanvas.WIDTH, offset + h, Graphics.BOTTOM | Graphics.RIGHT, 0, (byte)42).visible(false);
		
		returnValue.addChild(upper);
		returnValue.addChild(lower);
		
    	for(int i=0;i<hashNames.length;i++)
    	{
    		
    		GameObject b = Helper.makeButton(text[i], hashNames[i],
    						   0, 0,
    						   new short[] {434, 436, 435},
   							   ui, 3, (byte)1);
    		
    		label.addChild(b);
		}
		
		label.focus(true);
		returnValue.addChild(label);
    	returnValue.focus(true);
    	return returnValue;
    }
}
