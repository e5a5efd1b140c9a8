/*
 * Central controller of the game: a state machine in which the current state (mState) decides what
 * onStateBegin builds, what onStateUpdate and onStatePaint do each frame, and how onKeyClicked and
 * onMessage react to input. State changes are requested through gotoState and applied in onUpdate,
 * which ends the old state, records it in mLastState, then steps onStateLoading once per frame
 * before onStateBegin runs. Besides the scene tree under mRoot, it holds the localized texts read
 * by bab, the per-stage level names with their saved scores and stars, the soft key labels, sound
 * playback, and a pause overlay that replaces normal update and paint while it exists. The static
 * gInstance points at the live instance.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import c2ma.android.J2MEProxy;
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

public class GameState extends GameDefs implements UiListener, BabbleDefs{
    /**
     * Action codes handed to onKeyClicked and produced by onUpdate from soft key taps and touch
     * drags; 0 in keyClicked means nothing is pending.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_LEFT = 1;
    public static final int ACTION_RIGHT = 2;
    public static final int ACTION_UP = 3;
    public static final int ACTION_DOWN = 4;
    public static final int ACTION_FIRE = 5;
    public static final int ACTION_BACK = 6;
    public static final int ACTION_OTHER = 7;

    /**
     * Bit in mStateFlags: when set, onPaint fills the screen with mClearColor before drawing; the
     * runway state clears it.
     */
    public static final int FLAG_CLEAR = 1;

    /**
     * First byte of the saved record; loadRms ignores a record whose first byte differs, so a
     * change to the layout saveRms writes needs a new value here.
     */
    public static final byte RMS_VERSION = 4;
    
    /**
     * Sound slot indices, used to index SOUND_NAMES, SOUND_TYPE and gSounds; SOUND_MAX must equal
     * the length of those arrays.
     */
    public static final int SOUND_MENU = 0;
    public static final int SOUND_GAME = 1;
    public static final int SOUND_WIN = 2;
    public static final int SOUND_LOSE = 3;
    public static final int SOUND_SELECT = 4;
    public static final int SOUND_BACK = 5;
    public static final int SOUND_ITEM_SELECT = 6;
    public static final int SOUND_MAX = 7;
    public static final String []SOUND_NAMES={
    	"/theme.mp3",
    	"/ingame.mp3",
    	"/win_fx.wav",
    	"/lose_fx.wav",
    	"/menu_sfx_forward.wav",
    	"/menu_sfx_back.wav",
    	"/place_item_sfx.wav"
    };
    /**
     * Per-slot flag passed with its file to Boxal.initSound; true for the three short menu and
     * placement effects, false for the music and win/lose tracks.
     */
    public static final boolean []SOUND_TYPE={
        false,
        false,
        false,
        false,
    	true,
    	true,
    	true,
    };
    /**
     * Maps each sound slot to the slot whose file is actually played, filled by loadSounds; it is
     * the identity unless bInfOneMusic redirects the game, win and lose slots to the menu music.
     */
    public static final int gSounds[] = new int[SOUND_MAX];

    
    /**
     * Font slots; FONT_NAMES uses the same indices and gFonts is filled by loadFonts.
     */
    public static final byte FONT_SMALL = 0;
    public static final byte FONT_BIG = 1;
    public static final byte FONT_MEDIUM = 2;
    public static final byte FONT_MAX = 3;
    public static final String []FONT_NAMES={
    	"/small",
    	"/big",
    	"/medium"
    };
    public static final HFont gFonts[] = new HFont[FONT_MAX];
    static final String weekNames[] = {
        "Los Angeles",
        "Berlin",
        "Paris",
        "Santiago",
        "New York"
    };

    /**
     * Text ids 0 to babble_source_end are served by bab from the inline babble_szSource table;
     * higher ids come from the language pack loaded by bab_init.
     */
    public static final int babble_source_start = 0;
    public static final int babble_source_end = 2;
    public static final int babble_untranslated_start = 0;
    public static final int babble_untranslated_end = -1;
    /**
     * The position of a tag in this array is the dialect index used everywhere: babble_szSource
     * columns, language pack file names, and index 1 (fr-FR) turning on French soft keys.
     */
    public static final String[] babble_languages = {"en-GB", "fr-FR", "de-DE", "it-IT", "es-ES"};
    static String[] babble_szUntranslated = new String[0];
    /**
     * Inline texts, rows by text id 0 to 2 and columns by dialect index. Row 0 holds each
     * language's own name for the language menu; row 2 feeds getSoftkeyText before any pack is
     * loaded and getText(2) afterwards.
     */
    static final String[][] babble_szSource = {
        {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"},
        {"Select", "S\u00e9lectionner", "Ausw\u00e4hlen", "Seleziona", "Seleccionar"},
        {"Q", "A", "Q", "Q", "Q"}
    };

    /**
     * While true, playMusic and playSfx do nothing; set by onPause, cleared by onResume and by the
     * pause menu's continue button.
     */
    static boolean bSleeping = false;

    final int USE_BACK=-1;
    /**
     * Two text ids per state, in state order: the slot 0 label at 2*state and the slot 1 label at
     * 2*state+1, read by setSoftkeys(int). Any negative entry, USE_BACK or -2 alike, hides that
     * key because setSoftkeys(int,int) maps negative ids to null. Example: STATE_LEVEL_WIN (14)
     * reads entries 28 and 29, ids 24 and 21. A new state needs a new pair here.
     */
    int gSoftkeysTable[]={
            USE_BACK,USE_BACK,//init
            USE_BACK,USE_BACK,//intro
            USE_BACK,USE_BACK,//language
            8,9,//sound
            USE_BACK,USE_BACK,//logo
            USE_BACK,USE_BACK,//main menu
            USE_BACK,USE_BACK,//options
            USE_BACK,USE_BACK,//help
            USE_BACK,USE_BACK,//credits
            8,9,//exit
            8,9,//new game
            USE_BACK,USE_BACK,//loading
            -2,-2,//level runway
            USE_BACK,USE_BACK,//level select
            24,21,//level win
            24,7,//level lose
            21,-1,//week intro
            21,-1,//show intro
            21,-1,//end game
            -1,-1,//outro
            -1,-1,//more games
            -1,-1//demo end
    };
    
    /**
     * Result of the last level, drawn by onStatePaint on the win and lose screens with the score
     * multiplied by ten.
     */
    public byte lastLevelStars;
    public short lastLevelScore;
    
    /**
     * mStateTime is milliseconds since the state began, refreshed in onStateUpdate and driving the
     * intro and outro timers; mFrameTime is the last frame's length as measured by onUpdate.
     */
    public long mStateTime;
    public long mStateStartTime;
    public long mFrameStartTime;
    public long mFrameTime;

    /**
     * Current pause screen: 0 pause menu, 6 options, 9 exit confirmation. mPausedObject exists
     * only while paused, and onUpdate derives mIsPaused from its presence each frame.
     */
    public int mPauseState;
    GameObject mPausedObject;
    
    GameObject mMainMenu;

    public int languages_available [];

    public boolean backPressed;
    public boolean firePressed;
    /**
     * Two soft key slots: slot 0 is drawn and tapped at the bottom right, slot 1 at the top right.
     * The saved copies hold the labels and visibility from before a pause so onResume can restore
     * them.
     */
    String[] mSoftkeyText;
    boolean[] mSoftkeyVisible;
    Image[] mSoftkey;
    String[] mSavedSoftkeyText;
    boolean[] mSavedSoftkeyVisible;
    Image iBackImage;
    Image iCrossImage;
    Image iNextImage;
    Image iPauseImage;
    Image iTickImage;
    /**
     * keyClicked holds the action pending this frame; onUpdate dispatches it to onKeyClicked, and
     * it is zeroed by consumeKeyClicked and onStateBegin.
     */
    int keyPressed, keyClicked;
    
    public int mStateFlags;

    /**
     * mNewState holds a requested state, STATE_NULL meaning none; mLastState is the state before
     * the current one, which back on the show intro and on the more games and demo end screens
     * returns to.
     */
    public int mState = 0;
    public int mNewState = -1;
    public int mLastState = -1;
    public static final int STATE_INIT = 0;
    public static final int STATE_INTRO = 1;
    public static final int STATE_LANGUAGE = 2;
    public static final int STATE_SOUND = 3;
    public static final int STATE_LOGO = 4;
    public static final int STATE_MAIN_MENU = 5;
    public static final int STATE_OPTIONS = 6;
    public static final int STATE_HELP = 7;
    public static final int STATE_CREDITS = 8;
    public static final int STATE_EXIT = 9;
    public static final int STATE_NEW_GAME = 10;
    public static final int STATE_LOADING = 11;
    public static final int STATE_RUNWAY = 12;
    public static final int STATE_SELECT_LEVEL = 13;
    public static final int STATE_LEVEL_WIN = 14;
    public static final int STATE_LEVEL_LOSE = 15;
    public static final int STATE_WEEK_INTRO = 16;
    public static final int STATE_SHOW_INTRO = 17;
    public static final int STATE_END_GAME = 18;
    public static final int STATE_OUTRO = 19;
    public static final int STATE_MORE_GAMES = 20;
    public static final int STATE_DEMO_END = 21;

    public static final int STATE_NULL = -1;
    public static final int STATE_RESET = -2;

    /**
     * Unlock flags toggled by codes entered on the credits screen; the levels flag makes
     * shouldEnable open every level.
     */
    public boolean CHEAT_UNLOCK_LEVELS = false;
    public boolean CHEAT_UNLOCK_POWERUPS = false;

    /**
     * Substate requests are applied by onUpdate the same way as states, but the substate hooks are
     * empty.
     */
    public int mSubState = -1;
    public int mNewSubState = -1;
    public int mLastSubState = -1;
    public int mNewPauseState = -1;
    /**
     * mLoadingStep counts calls to onLoading for the current state; onStateLoading resets
     * mMaxLoadingStep to 10 on every call.
     */
    public int mLoadingStep;
    public int mMaxLoadingStep;

    /**
     * Colour used by onPaint when FLAG_CLEAR is set; onLoadingStart sets black and states choose
     * their own.
     */
    public int mClearColor;

    GameObject mRoot;

    /**
     * mMusicToPlay is the queued sound slot, -1 for none, retried by onStateUpdate each frame;
     * mLoopMusic decides whether it stays queued after the first attempt.
     */
    public int mMusicTime;
    
    public int mMusicToPlay = -1;
    public boolean soundOn = false;
    public boolean mLoopMusic = false;

    //level stuff
    LevelRunway mLevelRunway;

    public boolean mIsPaused;
    
    /**
     * Buy option settings, worked out on the logo screen once the language is known and then used
     * by the main menu, help, more games, demo end and outro screens.
     */
    public boolean mBuyMoreMenu = false;
    public boolean mBuyMoreExit = false;
    public boolean mIsLoading;
    public String mBuyMoreText;
    public String mBuyMoreUrl;
    
    public boolean mIsDemo = false;
    public String mVersion;
    GameCanvas mCanvas;
    
    /**
     * Packed level id: stage in the high 16 bits, level index in the low byte. Stage 2, level 1 is
     * (2 << 16) + 1 = 131073.
     */
    int levelToLoad;
    
    /**
     * Position in languages_available highlighted on the language menu, used for soft key texts
     * before a pack is loaded.
     */
    public byte tempLang = 0;
    
    /**
     * touchScreenOn is set by onInit when the device has neither navigation nor number keys;
     * hasKeyboard is true when it has either.
     */
    public boolean touchScreenOn = false;
    public boolean hasKeyboard = true;
    
    /**
     * Parallel arrays indexed [stage][level] with the same shape: names from loadStages, scores
     * and stars zeroed there and then filled by loadRms.
     */
    String stageLevelNames[][] = null;//load stages.bin -> stages->levels
    short stageLevelScores[][] = null;
    byte stageLevelStars[][] = null;
    
    /**
     * Filled by bab_init with the first 480 texts when bInfCacheStrings is set; getText then reads
     * only from here.
     */
    public static String gCachedText[];
    
    /**
     * babdata holds the raw language pack and babdis reads it; both are static and shared by every
     * lookup, and bab rewinds babdis for each one.
     */
    static byte babdata[];
    protected static DataInputStream babdis;
    
    public static GameState gInstance;
    
    public boolean bLangSwap=false;
    
    /**
     * Publishes the new instance through gInstance for the static helpers that reach it via
     * getInstance.
     */
    GameState (GameCanvas mCanvas) {
    	this.mCanvas=mCanvas;
    	gInstance=this;
    }
    
    /**
     * Returns text id i in the current language. Ids up to babble_source_end come from the inline
     * table at column babdialect, so bab_init must have set babdialect first. Higher ids are found
     * in the pack: each id past the inline ones owns a 4-byte entry whose int is the distance to
     * skip from just after it; two bytes are then skipped and a UTF string read. Example i=5: skip
     * 8, read the int at bytes 8 to 11, skip that many. An IOException yields null.
     */
    public static String bab(int i) {
    	String strBab = null;
    	try {
			if (i <= babble_source_end) {
				strBab = babble_szSource [i - babble_source_start][babdialect];
			} else {
				// Rewinds to the start of babdata, since the byte array stream's mark defaults to
				// offset 0 and is never moved.
				babdis.reset();
				babdis.skip ((i - (babble_source_end+1)) * 4);
				babdis.skip (babdis.readInt());
				babdis.skip (2);
				strBab = babdis.readUTF();
			}				
		} catch (IOException e) {
		}
    	return strBab;
    }

    /**
     * -1 until bab_init runs; getSoftkeyText uses a negative value to tell that no language is
     * loaded yet.
     */
    static byte babdialect = -1;
 // Language support functions
 
    static public void bab_init(String szFilename,String szLanguage,int dialect)
     {
    	 try
    	 {     
	         // A negative dialect means derive it from szLanguage; a tag bab_locale cannot match
	         // falls back to index 0, en-GB.
	         if (dialect < 0 && (dialect = bab_locale (szLanguage)) == -1) dialect = 0; 
    	     // bab_locale marks a match on the two-letter prefix alone with bit 0x8000; masking
    	     // drops it, so fr-CA gives 0x8001 and then dialect 1.
    	     babdialect = (byte)(dialect & 0x7fff);
    	     // The pack file is the name plus a dot plus the tag, e.g. /language.de-DE for dialect
    	     // 2.
    	     InputStream is = J2MEProxy.getStream(szFilename+"."+babble_languages[babdialect]);
    	     DataInputStream stream = new DataInputStream(is);
    	     // The pack begins with its byte length; read may return fewer bytes than asked, so
    	     // the loop continues until that many bytes are in.
    	     int l=stream.readInt();
    	     babdata=new byte[l];
    	     int total=0;
    	     do { int size = stream.read(babdata, total, l-total); total+=size; } while (total<l);
    	 }
    	 catch (IOException e)
    	 {
    		 //no langpack found for current language - carry on
    	 } 
    	 // The reader wraps whatever babdata holds, so when the pack could not be read the
    	 // previously loaded one stays in use.
    	 babdis=new DataInputStream(new ByteArrayInputStream(babdata));
    	 gc();
    	 // In cache mode all 480 texts are read now and the reader is closed and dropped, so later
    	 // lookups must go through getText, not bab.
    	 if (Boxal.bInfCacheStrings) {
    	 	gCachedText = new String [480];
    	 	for (int i = 0; i < gCachedText.length; i++) gCachedText [i] = bab (i);    	 	
			try {babdis.close();} catch (Exception e) {};    		
    		babdis = null;
    	 }
     }

     /**
      * Maps a language tag to its index in babble_languages, comparing case-insensitively; a null
      * tag is replaced by the microedition.locale system property. An exact match returns its
      * index; otherwise the first tag sharing the two-letter prefix is returned with bit 0x8000
      * set. Example: de-AT has no exact match, shares de with de-DE and gives 0x8002. No tag or no
      * match gives -1.
      */
     static public int bab_locale(String szLanguage)
     {
         if (szLanguage==null) try{ szLanguage = J2MEProxy.getProperty("microedition.locale"); } catch (Exception e) {szLanguage=null;}
         if (szLanguage!=null)
         {
             int l=0;
             for (l=0; l<babble_languages.length; l++)
                 if (babble_languages[l].toLowerCase().compareTo(szLanguage.toLowerCase())==0) break;
             if (l==babble_languages.length)
             {
                 l=-1;
                 for (int ln=0; ln<babble_languages.length; ln++)
                     if (babble_languages[ln].toLowerCase().substring(0,2).compareTo(szLanguage.toLowerCase().substring(0,2))==0) 
                     { return ln|0x8000; }
             }
             return l;
         }
         else        return -1;
     }
     
    /**
     * Replaces every occurrence of from in text with to, e.g. ("{ok}", "5", "Press {ok}") gives
     * "Press 5".
     */
    static String convertString(String from, String to, String text) {
    	int i;
    	while ((i = text.indexOf (from)) >= 0) text = text.substring (0, i) + to + text.substring (i + from.length());
    	return text;
    }
    
 	/**
 	 * Asks for a garbage collection unless bInfNoSystemGC is set.
 	 */
 	public static void gc() {
 		if (!Boxal.bInfNoSystemGC) J2MEProxy.gc();
 	}
    
    public static GameState getInstance() {
    	return gInstance;
    }
    
    /**
     * Fetches text by id from gCachedText when strings are cached, otherwise straight from bab; a
     * failed pack read gives null.
     */
    static String getText (int id) {
    	String strBabble;
    	if (Boxal.bInfCacheStrings) {
    		java.lang.System.out.println ("gCachedText");
    		strBabble = gCachedText [id];
    	} else {
    		strBabble = GameState.getInstance().bab (id);
    	}
    	return strBabble;
   }
    
    /**
     * Builds the language indices offered on the language screen from a comma-separated
     * application property. Without the property every language is offered in array order.
     * Otherwise each entry is matched by substring against every tag, keeping the property's
     * order, after en-US is rewritten to en-GB and bLangSwap set; entries matching nothing are
     * dropped, and if nothing matches all languages are used. Example: "fr-FR,en-US" gives {1, 0}.
     */
    private int[] setupLangs() {
    int[] temp;
      int i,j;
      String dooga = mCanvas.mMidlet.getAppProperty("C2M-LangList");
      if(dooga == null)
      {
       temp = new int[babble_languages.length];
       for(i=0;i<temp.length;i++)
       temp[i] = i;
      }
      else {
       String[] ddddd = split(dooga,",");
       for(i=0;i<ddddd.length;i++)
       {
    	  // en-US has no pack of its own, so it is served by the en-GB one.
    	  if(ddddd[i].indexOf("en-US") >= 0)
    	  {
    		Tools.println("found EN-US");
    		Tools.println("babble_languages.length:");
    		Tools.println(babble_languages.length);
    		ddddd[i] = "en-GB";
    		bLangSwap=true;
    	  }
       }
       // Indices are collected as strings in a Vector and parsed back below; duplicates in the
       // property are kept.
       Vector vvvv = new Vector();
       for(i=0;i<ddddd.length;i++)
       {
    	  for(j=0;j<babble_languages.length;j++)
    	  {if(ddddd[i].indexOf(babble_languages[j]) >= 0)
    	   vvvv.addElement(Integer.toString(j));
    	  }
       }
      //if we didnt add anything, use all languages
       if(vvvv.size() == 0)
       {
        temp = new int[babble_languages.length];
        for(i=0;i<temp.length;i++)
         temp[i] = i;
       }
       else {
        temp = new int[vvvv.size()];
        for(i=0;i<temp.length;i++)
        {
         temp[i] = Integer.parseInt((String)vvvv.elementAt(i));
        }
       }
      } 
      return temp;
    }
    
    /**
     * Decides whether a buy option appears on the main menu (true) or the exit screen (false). The
     * buy setup property and the per-language URL property must both be non-empty, and the setup
     * value must contain "menu" or "exit" respectively. Needs babdialect set, since it indexes
     * babble_languages.
     */
    private boolean showBuyButton(boolean menuOrExit) {//menu = true
        String g;
    	String s;
    	boolean ret=true;
    		      g = mCanvas.mMidlet.getAppProperty("C2M-BuySetup");
    		      s = mCanvas.mMidlet.getAppProperty("C2M-URL-"+babble_languages[babdialect]);
    		        if(g == null || g.length() == 0 || s == null || s.length() == 0) ret = false;
    		        else {
    		         if(menuOrExit)
    		         {
    		          if(g.indexOf("menu") <= -1) ret = false;
    		         }
    		         else {
    		          if(g.indexOf("exit") <= -1) ret = false;   
    		         }
    		        }
    		        return ret;
    }

    /**
     * Splits s at every occurrence of the literal separator, keeping empty pieces: "a,,b" gives
     * {"a", "", "b"}, "a," gives {"a", ""}, and a string without the separator gives a one-element
     * array.
     */
    private String[] split(String s,String piddles) {
    Vector v = new Vector();
    String[] ret;
    int i = s.indexOf(piddles);
    while(i >= 0)
    {
    v.addElement(s.substring(0,i));
    s = s.substring(i+piddles.length());
    i = s.indexOf(piddles);
    }
    v.addElement(s);
    ret = new String[v.size()];
    if(v.size() > 0) for(i=0;i<v.size();i++)  ret[i] = (String)v.elementAt(i);
    return ret;
    }
    

    /**
     * Appends text key to dest with "/ " between; a null dest starts afresh. dest "A" with text
     * "B" gives "A/ B".
     */
    String addKeyText( String dest, int key) {
    	String res = dest == null ? "" : dest + "/ ";
    	res += getText (key);
    	return res;
    }
    
    public String appProperty(String p) {
    	return mCanvas.mMidlet.getAppProperty(p);
    }
    
    /**
     * Scales a reference-layout height to the screen in 8-bit fixed point. With HEIGHT 800 and
     * REF_HEIGHT 480 the factor is (800 << 8) / 480 = 426, so h = 120 gives 426 * 120 >> 8 = 199;
     * the factor is truncated first, so results can fall a pixel short.
     */
    int calcHeight (int h) {
        return (((GameCanvas.HEIGHT << 8) / REF_HEIGHT) * h) >> 8;
    }
    
    /**
     * Same fixed-point scaling as calcHeight, using WIDTH over REF_WIDTH.
     */
    int calcWidth (int w) {
        return (((GameCanvas.WIDTH << 8) / REF_WIDTH) * w) >> 8;
    }
    
    void clearScreen (Graphics g, int color) {
        g.setColor (color);
        g.fillRect (0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
    }
    
    /**
     * Drops the pending action so it is not handled again; with touch on it also resets the touch
     * state so a release already seen is not read twice.
     */
    void consumeKeyClicked() {
        keyClicked = 0;
        if (touchScreenOn) {
        	TouchScreen.getInstance().resetState();
        }
    }
    
    /**
     * Draws a star bar centred at x, y: image 516 whole as the base, then image 517 through a clip
     * that starts at the bar's left edge and spans only the earned stars, so only they show the
     * second image. The clip is then reset to the full screen. A negative score skips the score
     * text.
     */
    void drawLevelStars (Graphics g, int x, int y, int stars, int score) {
    	int x1, y1, width;
    	
		g.drawImage (GameResourceMgr.loadImage ((short)516), x, y, Graphics.HCENTER | Graphics.VCENTER);
		x1 = x - (GameResourceMgr.loadImage ((short)516).getWidth() >> 1);
		y1 = y - (GameResourceMgr.loadImage ((short)516).getHeight() >> 1);
		// Clip width: a leading margin when there is at least one star, one star width per star,
		// and a trailing margin at five or more. With STAR_X 10 and STAR_SIZE 20, three stars give
		// 10 + 60 = 70 and five give 10 + 100 + 10 = 120.
		width = (stars > 0 ? LEVEL_SCORE_IMG_STAR_X : 0) + LEVEL_SCORE_IMG_STAR_SIZE * stars + (stars >= 5 ? LEVEL_SCORE_IMG_STAR_X : 0);
    	g.setClip (x1, y1, width, GameResourceMgr.loadImage ((short)516).getHeight());
		g.drawImage (GameResourceMgr.loadImage ((short)517), x, y, Graphics.HCENTER | Graphics.VCENTER);
    	g.setClip (0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
    	if (score >= 0) {
			gFonts [FONT_BIG].drawString (g, "" + score, x, y + LEVEL_SCORE_TEXT_Y, Graphics.HCENTER | Graphics.VCENTER);    		
    	}
    }
    
    /**
     * Paints both soft keys over the frame: slot 1's image at the top right, slot 0's at the
     * bottom right, the same areas onUpdate tests for taps. Past the language screen, slot 1 uses
     * the pause image when its label starts with text 10, and that label is then not written over
     * it. When slot 1 has no image, slot 0's label is written at the bottom left; when slot 0 has
     * none, slot 1's label goes at the bottom right. Handset types 3 and 4 place text differently.
     */
    void drawSoftkeys(Graphics g) {
        if(mState > STATE_LANGUAGE) {
        	
            if(mSoftkey != null) {
                if(mSoftkeyText[1] != null && mSoftkeyText[1].startsWith(getText (10))) {
                    mSoftkey[1] = iPauseImage;
                } else {
                    mSoftkey[1] = iBackImage;
                }
            }
        }
        //for P's and Q's
        int offPandQ = Boxal.bInfPandQ ? (SOFTKEYS_WIDTH / 6) : 0;
        int leftSKW = 0, leftSKH = 0, rightSKW = 0, rightSKH = 0;
        // With no image array, as on the outro, the sizes stay zero and only text is drawn.
        if (mSoftkey != null) {
    		leftSKW = mSoftkey [1].getWidth();
    		leftSKH = mSoftkey [1].getHeight();
    		rightSKW = mSoftkey [0].getWidth();
    		rightSKH = mSoftkey [0].getHeight();
        }
        // Resets any clip left by earlier drawing, which would otherwise cut the keys off.
        g.setClip (0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
            
        if(mSoftkeyVisible[1]) {
        	if(mSoftkey != null && mSoftkey[1] != null) {
        		// A press seen this frame nudges the image down one pixel.
        		g.drawImage(mSoftkey[1],GameCanvas.WIDTH-leftSKW,this.firePressed ? 1 : 0,0);
        	
        		if(mState > STATE_LANGUAGE && !(mSoftkeyText[1].startsWith(getText (10)))) {
        			if (GameCanvas.isHandset(3)) {
        				gFonts [SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
        			} else if (GameCanvas.isHandset(4)) {
        				gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], SOFTKEYS_WIDTH / 2, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT/2 , Graphics.VCENTER | Graphics.HCENTER);
        			} else {
        				gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH - (leftSKW >> 1), (leftSKH >> 1) + 3, Graphics.VCENTER | Graphics.HCENTER);
        			}
        		}
            } else {
            	if(GameCanvas.isHandset(3)) {
            		gFonts [SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
            	} else if (GameCanvas.isHandset(4)) {
            		gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], 1, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT/2, Graphics.VCENTER | Graphics.LEFT);
            	} else {
            		gFonts [SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
            	}
            } 
        }
        if(mSoftkeyVisible[0]) {
        	if(mSoftkey != null && mSoftkey[0] != null) {
        		g.drawImage(mSoftkey[0],GameCanvas.WIDTH - rightSKW, GameCanvas.HEIGHT - rightSKH + (this.backPressed ? 1 : 0), 0);
        		if(GameCanvas.isHandset(3)) {
        			gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
        		} else if (GameCanvas.isHandset(4)) {
        			gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], GameCanvas.WIDTH - (SOFTKEYS_WIDTH / 2), GameCanvas.HEIGHT - SOFTKEYS_HEIGHT/2, Graphics.VCENTER | Graphics.HCENTER);
        		} else {
            		gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[0], GameCanvas.WIDTH - (rightSKW >> 1), GameCanvas.HEIGHT - (rightSKH >> 1) + 3, Graphics.VCENTER | Graphics.HCENTER);        			
        		}
            } else {
            	if (GameCanvas.isHandset(3)) {
            		gFonts [SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
            	} else if (GameCanvas.isHandset(4)) {
            		gFonts[SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT/2, Graphics.RIGHT | Graphics.VCENTER);
            	} else {
            		gFonts [SOFTKEYS_FONT].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
            	}
            }
        }
        // The pressed look lasts for one painted frame.
        this.firePressed = false;
        this.backPressed = false;
    }
    
    /**
     * Shows or hides the ad banner for the state being entered; activeState is not consulted.
     * Since && binds tighter than ||, the first banner type shows on the main menu at any height
     * and on level select only when the screen is taller than 241 pixels. The week and show intros
     * get the other banner type, and any other state hides a visible banner.
     */
    void filterAds (int activeState, int newState) {
    	if (newState == STATE_MAIN_MENU || newState == STATE_SELECT_LEVEL && GameCanvas.HEIGHT > 241) {
    		mCanvas.mMidlet.showAdBanner (5);    		
    	} else {
    		if (newState == STATE_WEEK_INTRO || newState == STATE_SHOW_INTRO ) {
    			mCanvas.mMidlet.showAdBanner (4);
    		} else {
	        	if(mCanvas.mMidlet.isAdVisible()) {
	        		mCanvas.mMidlet.hideAdBanner();
	        	}
        	}
    	}
    }
    
    /**
     * Label for the buy option: the per-language label property when set, otherwise text 474 in
     * the demo and 475 in the full version. Escapes of a backslash, u and four hex digits in the
     * property are turned into characters, and the result is cut to at most 16 characters.
     */
    public String getBuyLabel() {
    String s = appProperty("C2M-Label-"+babble_languages[babdialect]);
    int x,i;
    if(s == null || s.length() == 0)
     if(mIsDemo) return getText(474); 
      else return getText(475);
    else {
    if(s.indexOf("\\u") >= 0) {
     // decode \\uXXXX escapes
     StringBuffer buff = new StringBuffer(s);
     char[] hex = new char[4];
     i = 0;
     do {
      x = i + 1;
       if(buff.charAt(i) == '\\' && buff.charAt(x) == 'u') {
        buff.getChars(x+1,x+5,hex,0);
        buff.setCharAt(x-1,(char)Integer.parseInt(new String(hex),16));
        buff.delete(x,x+5);
       }
      i = x;
     } while(x < buff.length());
     s = buff.toString();   
    }
    x = s.length();
    // Keeps at most the first 16 characters: a 20-character label becomes its first 16.
    return s.substring(0,x >= 16 ? 16 : x);
    }
    }
    
    /**
     * Per-language buy URL property, with an empty value turned into null.
     */
    public String getBuyURL() {
    String s = appProperty("C2M-URL-"+babble_languages[babdialect]);
    if(s == null || s.length() == 0) s = null;
    return s;
    }
        
    /**
     * Picks a speaker image id from the first character of a dialogue text: R, J, K and A each map
     * to their own id and anything else shares R's id. The text must not be empty.
     */
    short getCharacterId (String s) {
    	short id;
    	
    	if (s.charAt (0) == 'R') {
    		id = 475;
    	} else if (s.charAt (0) == 'J') {
    		id = 473;
    	} else if (s.charAt (0) == 'K') {
    		id = 474;
    	} else if (s.charAt (0) == 'A') {
    		id = 472;
    	} else {
    		id = 475;
    	}
    	return id;
    }
    
    /**
     * Control help text, text 478 on touch screens or 36 with keys, with each {left}, {right},
     * {up}, {down} and {ok} tag replaced by the key names getKeyText gives for codes 37 to 40 and
     * 45.
     */
    String getHowToPlayText () {
    	String keysTags[] = {"{left}", "{right}", "{up}", "{down}", "{ok}"};
    	int keys[] = {37, 38, 39, 40, 45};
    	String how = getText (touchScreenOn ? 478 : 36);
    	
    	for (int i = 0; i < keysTags.length; i++) how = convertString (keysTags [i], getKeyText (keys [i]), how);
    	return how;
    }

    /**
     * Builds the key names for one control from the Boxal key flags, joined by addKeyText. Code 45
     * starts from the soft key label and adds texts 46, 45 and 47 when bInfCNK, bInfOkKey and
     * bInfNumKeys are set. Other codes use the navigation text with the same id and the number-key
     * text four ids higher: code 39 gives text 39 then text 43. With no matching flag a fixed
     * warning string is returned.
     */
    String getKeyText (int key) {
    	String res = null;
    	if (key == 45) {
    		res = getSoftkeyText (48);
    		if (Boxal.bInfCNK) res = addKeyText (res, 46);
    		if (Boxal.bInfOkKey) res = addKeyText (res, 45);
    		if (Boxal.bInfNumKeys) res = addKeyText (res, 47);
    	} else {
    		// navigation key texts start at 37, number key texts at 41
    		if (Boxal.bInfNavKeys) res = addKeyText (null, 37 + key - 37);
    		if (Boxal.bInfNumKeys) res = addKeyText (res, 41 + key - 37);     		
    	}
    	return res == null ? "NULL!! SET KEYS IN BOXGEN!" : res;
    }

    /**
     * Converts a packed level id into its position counting through all stages in order. With four
     * levels per stage, 65538 is stage 1, level 2, so 4 + 2 = 6. Returns -1 for an id that names
     * no loaded level.
     */
    int getLevelNum(int levelID) {
    	int count = 0;
    	for(int s = 0; s < stageLevelNames.length; s++) {
    		for(int l = 0; l < stageLevelNames[s].length; l++) {
    			if(s == (levelID >> 16) && l == (levelID & 0xff)) {
    				//here we are
    				return count;
    			}
    			count++;
    		}
    	}
    	return -1;//error
    }
    
    GameObject getRoot () {
        return mRoot;
    }
    
    /**
     * Hardware key name shown beside soft key labels. Once a pack is loaded (babdialect >= 0),
     * code 48 gives text 2 with bInfPandQ or text 48 without, and any other code gives text 50 or
     * 49. Before that only the bInfPandQ name for code 48 exists, taken from the inline table for
     * the highlighted language, which needs languages_available set; everything else is empty.
     */
    String getSoftkeyText (int code) {
    	String task;
    	
    	if (babdialect >= 0) { //init after loading strings
    		task = getText (code == 48 ? (Boxal.bInfPandQ ? 2 : 48) : (Boxal.bInfPandQ ? 50 : 49));
    	} else {
    		task = Boxal.bInfPandQ && code == 48 ? babble_szSource [2][languages_available [tempLang]] : "";
    	}
    	return task;
    }
    
    /**
     * Sound button label: text 18 followed by text 19 when sound is on, 20 when off.
     */
    String getSoundText () {
    	return getText (18) + getText (soundOn ? 19 : 20); //SFX
    }
    
    /**
     * One asterisk per star: 3 gives "***", and 0 or less gives an empty string.
     */
    String getStars (int total) {
    	String s = new String();
    	for (int i = 0; i < total; i++) {
    		s += "*";
    	}
    	return s;
    }
    
    /**
     * Only records the request; onUpdate applies it, ending the current state and starting the new
     * one's loading. A second call before then replaces the first.
     */
    void gotoState(int newState) {
        mNewState = newState;
    }
    
    /**
     * Applied by onUpdate only while paused, through setPauseState.
     */
    void gotoPauseState(int newState) {
        mNewPauseState = newState;
    }
    
    /**
     * Applied by onUpdate, which runs the substate end and begin hooks.
     */
    void gotoSubState(int newState) {
        mNewSubState = newState;
    }

    /**
     * Counts as demo unless the demo property is present and its trimmed text has one fixed hash
     * code; a missing or empty property means demo.
     */
    public boolean isDemoVersion() {
    String s = appProperty("C2M-Demo");
    if(s == null || s.length() == 0 || s.trim().hashCode() != -1657742682) return true;
    return false;
    }

    /**
     * Loads each of the three fonts from its resource name with character spacing -1, reusing any
     * font already in gFonts.
     */
    public void loadFonts() {
    byte[] x = new byte[] {FONT_SMALL,FONT_BIG,FONT_MEDIUM};
    for(int i=0;i<x.length;i++)
    {
     if(gFonts[x[i]] != null) gFonts[i] = gFonts[x[i]];
     else {
      Tools.println("Load font ");
      Tools.println(FONT_NAMES[i]);    
     gFonts[i] = new HFont(FONT_NAMES[i]);
     gFonts[i].setCharSpacing(-1);
     }
    } 
    }
    
    /**
     * Loads the language pack, then turns on French soft key layout only when the chosen dialect
     * is 1, fr-FR.
     */
    public void loadLanguage(String file,String ext,int lang) {
    bab_init(file,ext,lang);
    Boxal.setFrenchSoftkeys(babdialect == 1);
    }
    
    /**
     * Restores scores and stars saved by saveRms into the arrays from loadStages, which must have
     * run first. Layout: version byte, stage count byte, then per stage a level count byte
     * followed by a short score and a star byte per level. A different version or stage count
     * leaves the zeros; a level count mismatch stops at that stage, keeping the stages already
     * read, and a read error keeps whatever was filled in.
     */
    void loadRms () {
    	byte i;
    	
		DataInputStream dis = GameResourceMgr.openRecord ("jojorms");
		try {
            if(dis != null) {
            Tools.println("load rms");
                if(dis.readByte() == RMS_VERSION) {
	            if(dis.readByte() == stageLevelScores.length) {
		    		for(byte s = 0; s < stageLevelScores.length; s++) {
		    			if(dis.readByte() == stageLevelScores[s].length) {
			    			for(i = 0; i < stageLevelScores[s].length; i++) {
			    			stageLevelScores[s][i] = dis.readShort();
			                stageLevelStars[s][i] = dis.readByte(); 
			    			}
		    			} else {
		    				break;//error
		    			}
		    		}
	            }
                dis.close();
             }
            }
		} catch (Exception e) {
			//unreadable record: keep the defaults
		}
    }

    /**
     * Registers the sound files with Boxal. Each gSounds entry names the slot actually played;
     * with bInfOneMusic the game, win and lose slots point at the menu music. Only slots that
     * point at themselves get a file and type, the others are passed as null.
     */
    public void loadSounds () {
    	byte sounds[] ={
                                SOUND_MENU,
        		SOUND_GAME,
        		SOUND_WIN,
        		SOUND_LOSE,
      		SOUND_SELECT,
      		SOUND_BACK,
      		SOUND_ITEM_SELECT};
        if(Boxal.bInfOneMusic==true)
    {sounds[SOUND_GAME]=SOUND_MENU;sounds[SOUND_WIN]=SOUND_MENU;sounds[SOUND_LOSE]=SOUND_MENU;}
    String sndFiles [] = new String[sounds.length];
    boolean sndTypes [] = new boolean[sounds.length];
    for(int i = 0; i < sounds.length; i++) {
    gSounds[i] = sounds[i];
    
    if(sounds[i] == i) {
    sndFiles [i] = SOUND_NAMES[i];
    sndTypes [i] = SOUND_TYPE[i];
    } 
    }
    Boxal.initSound(sndFiles, sndTypes);
   }

   /**
    * Reads the level list: a stage count byte, then per stage a level count byte and that many UTF
    * level names. Score and star arrays get the same shape and start at zero. Returns false when
    * reading fails, leaving the arrays possibly half built.
    */
   boolean loadStages (final String s) {
    short l, s2;
    DataInputStream dis = GameResourceMgr.loadBin(s);
    boolean ret = false;
    try {
    s2 = (short)dis.readByte();
    stageLevelNames = new String[s2][];
    stageLevelScores = new short[s2][];
    stageLevelStars = new byte[s2][];
    
    for(int i = 0; i < s2; i++) {
      l = (short)dis.readByte();
      stageLevelNames[i] = new String[l];
      stageLevelScores[i] = new short[l];
      stageLevelStars[i] = new byte[l];
      for(int j = 0; j < l; j++) {
       stageLevelNames[i][j] = dis.readUTF();
       stageLevelScores[i][j] = (short)0;    
       stageLevelStars[i][j] = (byte)0;
      }
    }
    dis.close();
    ret = true;
    
   } catch(Exception e) {
   Tools.println("Error load stages:");
   Tools.println(s);
   }
   return ret; 
  }
    
    /**
     * Builds a vertical panel: copies of tile 478 stacked from SOFTKEYS_HEIGHT + 5 while the next
     * tile still fits in the height minus two soft key bars, image 479 at the top and image 456
     * anchored at the stack's lower right. Example: HEIGHT 800, SOFTKEYS_HEIGHT 50, tile height
     * 100: tiles fit while (n + 1) * 100 < 700, so six tiles, and the corner sits at y = 6 * 100 +
     * 55 = 655.
     */
    GameObject makeFWD () {
    	GameObject fwd = new GameObject();
    	int w, h, x, numChains;
    	
		w = GameResourceMgr.getWidth ((short)478);
		h = GameResourceMgr.getHeight ((short)478);
		x = GameCanvas.WIDTH_2 >> 1;
		for (numChains = 0; (numChains + 1) * h < GameCanvas.HEIGHT - (SOFTKEYS_HEIGHT << 1); numChains++) {
			fwd.addProperty (new GameSprite ((short)478, 0, Graphics.HCENTER | Graphics.TOP, x	, numChains * h + SOFTKEYS_HEIGHT + 5));
		}
		fwd.addProperty (new GameSprite ((short)479, 0, Graphics.HCENTER | Graphics.TOP, x	, SOFTKEYS_HEIGHT + 5));
		fwd.addProperty (new GameSprite ((short)456, 0, Graphics.RIGHT | Graphics.BOTTOM, x + w / 2, numChains * h + SOFTKEYS_HEIGHT + 5));
		return fwd;
    }

    GameObject makeFWDText(final String text) {
        return makeFWDText(text,null);
    }
    
    /**
     * Builds a screen of a stage background plus a moving panel holding a message box for text and
     * an optional label above it. The box height spriteH is what remains of the screen after two
     * soft key bars, labelH (one soft key bar plus image 479), one big-font line, and two more
     * lines when there is a label; its width is five sixths of the tile width.
     */
    GameObject makeFWDText (final String text, final String label) {
    	GameObject root, obj, mover;
    	int labelH;
    	int textW;
    	int spriteH;
    	
    	root = new GameObject();
    	root.focus(true);
    	// Picks the background by stage from levelToLoad. The limits are (stage << 16) + 3: ids up
    	// to 3 are stage 0, up to 65539 stage 1, up to 131075 stage 2, up to 196611 stage 3, and
    	// anything higher stage 4, so the brackets assume at most four levels per stage.
    	if (levelToLoad <= 3) {
    		root.addChild (makeMainMenuLogo(10));
 	     	} else if (levelToLoad <= 65539) {
 	     		root.addChild (makeMainMenuLogo(11));
 	    		} else if (levelToLoad <= 131075) {
 	  		  		root.addChild (makeMainMenuLogo(12));
 	     			} else if (levelToLoad <= 196611) {
 	     				root.addChild (makeMainMenuLogo(13));
 	    					} else {
 	    						root.addChild (makeMainMenuLogo(14));
 	   					   	}	   					
    	mover = new GameObject();
    	labelH = SOFTKEYS_HEIGHT + GameResourceMgr.getHeight ((short)479);
    	spriteH = GameCanvas.HEIGHT - (SOFTKEYS_HEIGHT * 2) - labelH - gFonts [FONT_BIG].getHeight() - (label == null ? 0 : (gFonts [FONT_BIG].getHeight() * 2));    	
    	textW = GameResourceMgr.getWidth ((short)478) - (GameResourceMgr.getWidth ((short)478) / 6);
    	mover.focus(true);
    	// The panel starts one screen width to the right, or to the left when coming back from the
    	// show intro, and carries an ObjectExtension aimed at 0, 0.
    	mover.setLocalXY (mLastState == STATE_SHOW_INTRO ? -GameCanvas.WIDTH : GameCanvas.WIDTH, 0);
    	mover.addProperty (new ObjectExtension (0, 0, MOVER_SPEED));
    	mover.addChild (makeFWD());  	    	
    	if (label != null) {
    		mover.addChild (new GameObject().addProperty (new GameText (label, FWD_FONT, 0, 3).setWidth (textW).setHeight (gFonts [FONT_BIG].getHeight() * 2)).setLocalXY (GameCanvas.WIDTH_2 >> 1, labelH + gFonts [FONT_BIG].getHeight()));
    	}
    	// Two hidden images tagged 41 and 42 are added under the box, the same pair makeSimpleMenu
    	// uses.
    	obj = Helper.makeMessageBox (text, 21, -1, (byte)37, this, FWD_FONT, 5, textW, spriteH, 14243219, 14737632, 17).focus(true);
    	obj.setLocalXY (GameCanvas.WIDTH_2 >> 1, labelH + (spriteH / 2) + (label == null ? 0 : gFonts [FONT_BIG].getHeight() * 2));
    	obj.addChild ((GameObject)Helper.createSimpleImage ((short)427, 0, spriteH / 2 + 5, Graphics.TOP | Graphics.RIGHT, 0, (byte)41).visible(false));
     	obj.addChild ((GameObject)Helper.createSimpleImage ((short)424, 0, spriteH / 2 + 5, Graphics.TOP | Graphics.LEFT, 0, (byte)42).visible(false));
    	mover.addChild (obj);
    	root.addChild (mover);
    	return root;
    }

    /**
     * Returns an object holding one background image anchored at the bottom left, chosen by id:
     * below 10 one shared image; 10 to 14 one per stage, with a separate image when the current
     * state is the level lose screen; 20 to 24 one per stage for the show intro. Any other id
     * gives an empty object.
     */
    GameObject makeMainMenuLogo (final int id) {
    	System.out.println("splash - "+id);
    	GameObject logo = new GameObject();
        if(id < 10)
         logo.addChild(Helper.createSimpleImage((short)538, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 10 && mState == STATE_LEVEL_LOSE)
         logo.addChild(Helper.createSimpleImage((short)524, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 10)
         logo.addChild(Helper.createSimpleImage((short)522, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 11 && mState == STATE_LEVEL_LOSE)
         logo.addChild(Helper.createSimpleImage((short)521, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 11)
         logo.addChild(Helper.createSimpleImage((short)519, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 12 && mState == STATE_LEVEL_LOSE)
         logo.addChild(Helper.createSimpleImage((short)530, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 12)
         logo.addChild(Helper.createSimpleImage((short)528, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 13 && mState == STATE_LEVEL_LOSE)
         logo.addChild(Helper.createSimpleImage((short)533, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 13)
         logo.addChild(Helper.createSimpleImage((short)531, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 14 && mState == STATE_LEVEL_LOSE)
         logo.addChild(Helper.createSimpleImage((short)527, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 14)
         logo.addChild(Helper.createSimpleImage((short)525, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 20)
         logo.addChild(Helper.createSimpleImage((short)523, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 21)
         logo.addChild(Helper.createSimpleImage((short)520, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 22)
         logo.addChild(Helper.createSimpleImage((short)529, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 23)
         logo.addChild(Helper.createSimpleImage((short)532, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
        else if(id == 24)
         logo.addChild(Helper.createSimpleImage((short)526, 0, GameCanvas.HEIGHT, Graphics.BOTTOM | Graphics.LEFT,0));
       return logo; 
    }
    
    /**
     * Options menu: on the runway (the pause options) only the sound toggle, id 39; elsewhere also
     * the item with text 6 and id 8, which onMessage treats as credits. Touch-only devices hide
     * soft key slot 0.
     */
    GameObject makeOptions () {
    GameObject menu;
    menu = mState == STATE_RUNWAY ? makeSimpleMenu (new String[]{getSoundText()},new byte[]{39},SOFTKEYS_HEIGHT,true) : makeSimpleMenu(new String[]{getSoundText(),getText(6)},new byte[]{39,8},SOFTKEYS_HEIGHT,true);
    menu.focus (true);
    if (touchScreenOn && !hasKeyboard) //do not show softkeys
    setLeftSoftkey (null);
    return menu;
    }
   
    /**
     * Shorthand with this object as the listener.
     */
    GameObject makeSimpleMenu(final String[] texts,final byte[] userData,int gapH,boolean centerMenu)
    {return makeSimpleMenu(texts,userData,gapH,centerMenu,this);}
    
    /**
     * Shorthand placed at the screen's horizontal middle.
     */
    GameObject makeSimpleMenu(final String[] texts,final byte[] userData,int gapH,boolean centerMenu,final UiListener node)
    {return makeSimpleMenu(texts,userData,GameCanvas.WIDTH_2,gapH,centerMenu,node);}
    
    /**
     * Shorthand whose y argument is the gap above the menu, with this object as the listener.
     */
    GameObject makeSimpleMenu(final String[] texts,final byte[] userData,int x,int y,boolean centerMenu)
    {return makeSimpleMenu(texts,userData,x,y,centerMenu,this);}
    
    /**
     * Builds a vertical button list in a container filling the game area below gapH. The inner
     * container is tagged 27, which the language screen looks up to read the highlighted position,
     * and carries a MenuSelector sized to that area and the button height. Each button's height is
     * one thirtieth of the screen height plus image 434's height. texts needs at least as many
     * entries as userData, one button per id.
     */
    GameObject makeSimpleMenu (final String[] texts, final byte[] userData, final int xPos, final int gapH, final boolean contentCenterH, final UiListener node) {
    	GameObject container = new GameObject();
    	GameObject container2 = new GameObject((byte)27);
        int containerHeight = GameCanvas.GAME_HEIGHT - gapH;
        int h = GameResourceMgr.loadImage((short)434).getHeight();
        int buttonHeight = GameCanvas.HEIGHT / 30 + h;
	    MenuSelector ms;	
		ms = new MenuSelector ((byte)3, containerHeight, GameResourceMgr.loadImage((short)434).getWidth(), buttonHeight);
		ms.mDontHighlight = true;
                ms.reverse();
        container2.addProperty(ms);
        container2.setLocalX(xPos);
        // Centred y = (area - buttons) / 2 + area / 2 + gapH. Example: area 600, two buttons of
        // 80, gapH 50 gives 220 + 300 + 50 = 570. When centring is off or the buttons don't fit, y
        // is area / 2 + gapH.
        if ((contentCenterH == true) && (userData.length * buttonHeight < containerHeight)) {
            container2.setLocalY(((containerHeight - (userData.length * buttonHeight)) / 2) + (containerHeight / 2) + gapH);        	
        } else {
            container2.setLocalY((containerHeight / 2) + gapH);    
        }
	// Top and bottom images tagged 41 and 42, created invisible.
	container.addChild((GameObject)Helper.createSimpleImage((short)427,GameCanvas.WIDTH,gapH, Graphics.TOP | Graphics.RIGHT,0, (byte)41).visible(false));
	container.addChild((GameObject)Helper.createSimpleImage((short)424,GameCanvas.WIDTH,gapH + containerHeight,Graphics.BOTTOM | Graphics.RIGHT,0, (byte)42).visible(false));
	int buttonskiphint = containerHeight / (userData.length + 1);
        for (int i = 0; i < userData.length; i++) {
            container2.addChild (Helper.makeButton (texts [i], userData [i], 0, 0, new short[]{434,436,435}, node, 3, (byte)1));
        }
        container2.focus (true);
        container.addChild (container2);
        container.focus(true);
        return container;
    }

    /**
     * Scans all levels in stage order and leaves levelToLoad at the last one shouldEnable opens,
     * noting whether any is locked. After a win, when every level is open and the level just
     * played was the last of the last stage, it goes to the end game screen and returns false;
     * otherwise it goes to level select and returns true. With five stages of four levels, only
     * finishing (4 << 16) + 3 = 262147 with all open ends the game.
     */
    boolean nextLevel(boolean winNotSelect) {
      boolean ret = false;
      int oldLevelID = levelToLoad;
       
      int l = 0;
      
      boolean allLevelsEnabled = true;
      
      // levelToLoad ends up as the last enabled level
      for(int s = 0; s < stageLevelNames.length; s++) {
        for(l = 0; l < stageLevelNames[s].length; l++) {
        	if(shouldEnable(s,l) == true) levelToLoad = (s << 16) + l;
        	else allLevelsEnabled = false;
        }
      }
      //decide on result
      if(winNotSelect == true && allLevelsEnabled == true
        && (oldLevelID >> 16) == (stageLevelNames.length - 1) && (oldLevelID & 0xff) == (stageLevelNames[stageLevelNames.length - 1].length - 1)) {
          //end of the line
          gotoState(STATE_END_GAME);
      } else {
       //goto select stage
        gotoState(STATE_SELECT_LEVEL);    
        ret = true;
      }
      return ret;
    }

    /**
     * Tears down: onResume first drops any pause overlay and restores soft keys, then the state's
     * cleanup runs, the root tree is destroyed and gInstance cleared, so getInstance returns null
     * afterwards.
     */
    void onDestroy () {
    	Tools.println("onDestroy state ");
        onResume();
    	onStateEnd ();
        mRoot.destroyNow();
        gInstance = null;
    }
    
    /**
     * Creates the root object and the two soft key slots, slot 0 with the next image and slot 1
     * with the back image, plus the saved copies used while paused. Must run before onUpdate or
     * onPaint, which read these arrays. Touch input turns on only with neither navigation nor
     * number keys and bInfNoTouch unset.
     */
    void onInit () {
        mRoot = new GameObject ();
        mRoot.focus(true);
        mSoftkey = new Image[2];
        mSoftkeyVisible = new boolean[2];
        mSoftkeyText = new String[2];
        mSavedSoftkeyVisible = new boolean[2];
        mSavedSoftkeyText = new String[2];
        iNextImage = GameResourceMgr.loadImage((short)482);
        iBackImage = GameResourceMgr.loadImage((short)430);
        iPauseImage = GameResourceMgr.loadImage((short)484);
        mSoftkey[0] = iNextImage;
        mSoftkey[1] = iBackImage;
        mIsDemo = isDemoVersion();
        mVersion = appProperty("MIDlet-Version");
        mFrameStartTime = System.currentTimeMillis();
        hasKeyboard = (Boxal.bInfNavKeys || Boxal.bInfNumKeys);
        if (!hasKeyboard && !Boxal.bInfNoTouch) touchScreenOn = true;
    }

    /**
     * Handles one action for the current state; input is ignored during loading. While paused,
     * back on the options (6) or exit confirmation (9) returns to the pause menu, and fire on the
     * exit confirmation resumes and goes to the main menu; nothing reaches the states. Otherwise
     * fire and back play their effect and the state reacts, mostly by requesting the next state.
     */
    void onKeyClicked (int action) {
        if (mIsLoading) return;
        if(mIsPaused) {
            switch (action) {
                case ACTION_BACK:
                    switch(mPauseState) {
                        case 6: //back from options
                            gotoPauseState(0);
                            break;
                        case 9:
                            gotoPauseState(0);
                            break;
                        default:
                            break;
                    }
                    break;
                case ACTION_FIRE:
                    switch(mPauseState) {
                        case 9:
                            onResume();
                            gotoState(STATE_MAIN_MENU);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return;
        }
        // Only fire and back have a sound; directional actions are silent.
        if(action == ACTION_FIRE) {
        playSfx(SOUND_SELECT);
        } else if(action == ACTION_BACK) {
        playSfx(SOUND_BACK);    
        }
        Tools.println("action ");
        Tools.println(action);
        switch (mState) {
        	case STATE_INTRO:
        		gotoState (STATE_LANGUAGE);
        	break;
        	// Back turns sound off and fire turns it on; any other action is ignored and the
        	// question stays.
        	case STATE_SOUND:
        		if (action == ACTION_BACK) {
        			soundOn = false;
        		} else if (action == ACTION_FIRE) {
            		soundOn = true;
        		} else {
        			break;
        		}
        		gotoState (STATE_LOGO);
        		break;
        	case STATE_LOGO:
        		// On touch screens the logo screen is left only by a tap, handled in onTouched.
        		if (!touchScreenOn) gotoState (STATE_MAIN_MENU); //otherwise let them touch the screen
        		break;
        	case STATE_CREDITS:
           		if (action == ACTION_BACK) {
           			gotoState (STATE_MAIN_MENU);
        		}
        		break;
        	case STATE_EXIT:
        		if (action == ACTION_FIRE) gotoState(STATE_OUTRO);
        		if (action == ACTION_BACK) gotoState(STATE_MAIN_MENU);
        		break;
       		// Fire moves on through nextLevel; back replays the runway with the same levelToLoad.
       		case STATE_LEVEL_WIN:
       			if (action == ACTION_FIRE) {
       				nextLevel(true);
       			} else if(action == ACTION_BACK) {
       				gotoState(STATE_RUNWAY);
       			}
      			break;
       		case STATE_LEVEL_LOSE:
       			if (action == ACTION_FIRE) {
       			gotoState(STATE_RUNWAY);
       			} else if(action == ACTION_BACK) {
       				gotoState(STATE_MAIN_MENU);
       			}
      			break;
       		case STATE_WEEK_INTRO:
       			if (action == ACTION_FIRE) {
       				gotoState(STATE_SHOW_INTRO);
       			} else if(action == ACTION_BACK) {
       				gotoState(STATE_SELECT_LEVEL);
       			}
      			break;
       		case STATE_SHOW_INTRO:
       			if (action == ACTION_FIRE) {
       				//slide to the second page, then start the level
       				GameObject iroot = getRoot().getChildByHashName((byte)43);
       				if(iroot.mChild.hasFocus()) {
	       	       		iroot.mChild.focus(false);
       	       			iroot.mChild.mNext.focus(true);
                       	iroot.getPropertyByHashType((byte)44).destroy();
                       	iroot.addProperty(new ObjectExtension(-GameCanvas.WIDTH, 0, MOVER_SPEED));
       				} else {
                       	gotoState(STATE_RUNWAY);
       				}
       			} else if(action == ACTION_BACK) {
       				gotoState(mLastState);
       			}
      			break;
        	case STATE_OUTRO:
        	case STATE_MORE_GAMES:
        	case STATE_DEMO_END:
        		// Fire opens the buy link only where it is offered: the menu option on more games
        		// and demo end, the exit option on the outro. The URL is handed to the midlet
        		// before quitting.
        		if(action == ACTION_FIRE && (mBuyMoreMenu && (mState == STATE_MORE_GAMES || mState == STATE_DEMO_END) || mBuyMoreExit && mState == STATE_OUTRO)) {
        			mCanvas.mMidlet.mGotoUrl = mBuyMoreUrl;
        			mCanvas.quit();
        		}
        		// Back on the outro quits only when the buy option is shown; the other two screens
        		// return to the previous state.
        		if(action == ACTION_BACK) {
        			if(mState == STATE_OUTRO) {
        				if(mBuyMoreExit) mCanvas.quit();
        			} else {
        				gotoState(mLastState);
        			}
        		}
        		break;
    		case STATE_END_GAME:
    			if(action == ACTION_FIRE) gotoState(STATE_MAIN_MENU);
       			break;
    		case STATE_MAIN_MENU:
    			if(action == ACTION_BACK) mCanvas.quit();
    			break;
            case STATE_HELP:
            case STATE_OPTIONS:
                if(action == ACTION_BACK) gotoState(STATE_MAIN_MENU);
                break;
    		// All runway input goes to the level.
    		case STATE_RUNWAY:
	        mLevelRunway.onKeyClicked(action);
    		break;
    		case STATE_SELECT_LEVEL:
    			if(action == ACTION_BACK) {
    				gotoState(STATE_MAIN_MENU);
    			}
    			break;
        }
    }
    
    /**
     * Runs one loading step per frame. onStateLoading runs first every time; loading ends when it
     * reports done or mLoadingStep has reached mMaxLoadingStep. Example, runway: step 0 creates
     * the level, steps 1 to 10 call loadNext, and at step 10 the cap ends it. States with nothing
     * to load end on the first call.
     */
    boolean onLoading() {
    	boolean ended = false;
    	
    	if (!onStateLoading() && mLoadingStep < mMaxLoadingStep) {
    		mLoadingStep++;    		
    	} else {
        	ended = true;    		
    	}
    	return ended;
    }
    
    /**
     * Begins the new state once loading is over; clearing the flag afterwards keeps onStateBegin
     * from running again.
     */
    void onLoadingEnd () {
    	if (mIsLoading) {  		
    		onStateBegin();
    		mIsLoading = false;
    	}
    }
    
    /**
     * Resets loading for a new state with a black clear. While mIsLoading is set, onPaint shows
     * only the spinner and onUpdate skips state updates.
     */
    void onLoadingStart () {
        mLoadingStep = 0;
        mClearColor = 0x000000;
        mIsLoading = true;
        mStateFlags = FLAG_CLEAR;
    }

    /**
     * Main menu: background, a start button (id 1) and, when the buy option applies to the menu, a
     * second button with the buy label (id 47); the demo adds a blinking label with text 54.
     * mMainMenu is kept so onMessage can disable it after a choice.
     */
    void onMainMenuBegin () {
    	String btns[];
    	byte ids[];

        mClearColor = 0x12123d;
        mMainMenu = new GameObject();
        mMainMenu.focus(true);       
        mMainMenu.addChild (makeMainMenuLogo(1));
        if(mBuyMoreMenu) {
        	btns = new String[]{getText (3), mBuyMoreText};
        	ids = new byte[]{1, 47};
        } else {
        	btns = new String[]{getText (3)};
        	ids = new byte[]{1};
        }
        mMainMenu.addChild (makeSimpleMenu (btns, ids, MAINMENU_STARTX, MAINMENU_STARTY, false));
        if (mIsDemo) {
        	mMainMenu.addChild (Helper.makeLabel (getText (54), (byte)0, GameCanvas.WIDTH, 1, 24, (byte)1).addProperty (new BlinkOnFocus (true)));
        }
        getRoot().addChild(mMainMenu);
        if (touchScreenOn && !hasKeyboard) //do not show softkeys
        setLeftSoftkey (null);
    }

    void onMainMenuUpdate () {
    }

    /**
     * Receives button messages, param being the action. While paused only fire matters, and the
     * button's hash name picks continue (45), pause options (6), exit confirmation (9) or the
     * sound toggle (39), after which the pending key is consumed. Otherwise handling depends on
     * mState.
     */
    @Override
    public void onMessage (GameObject source, int param) {
    if(mIsPaused)
    {
     switch(param) {
             case ACTION_FIRE:
             switch(source.mHashName) {
                  case 45: //continue
                      bSleeping = false;
                    onResume();
                  break;
                  case 6: //options
                     gotoPauseState(6);
                  break;
                  case 9: //exit
                     gotoPauseState(9);
                  break;
                  case 39: //sound
                      Tools.println("sound");
                      switchSound(source);
                  break;
             }
             break;
     }
    
    consumeKeyClicked();
    } else {
    
        switch (mState) {
            case STATE_SELECT_LEVEL:
                    //source here is gameobject in level select window
                    System.out.println(""+(int)source.mHashName);
                    switch(source.mHashName) {
                    case 40:
                        // The packed level id was stored under "level" by onSelectLevelBegin; -1
                        // if missing.
                        levelToLoad = DataTable.getInteger(source,"level",-1);
                        
                        System.out.println("Select level - "+levelToLoad);
                        // The demo allows only ids 0 and 1, the first two levels of stage 0; any
                        // later level leads to the demo end screen.
                        if(mIsDemo && levelToLoad > 1) {//level 2+ in demo
                            gotoState(STATE_DEMO_END);
                        } else {
                        // A stage's first level (low byte 0) opens with the week intro; the others
                        // go straight to the show intro.
                        if((levelToLoad & 0xff) == 0) {
                        gotoState(STATE_WEEK_INTRO);
                        }  
                        else {
                        
                        gotoState(STATE_SHOW_INTRO);
                        }
                        }
                    break;
                    case 49:
                    //stage button: show the levels of the chosen stage
                    int widthAfterExp = source.mParent.getChildPosition(source);
                    MenuSelector.getMenuSelector(source.mParent).sortItems(source.mParent,0);
                    GameObject stage = getRoot().getChildTreeByHashName((byte)52);
                    if(stage != null) {
                        GameObject[] buttons = stage.getChildArray();
                        MenuSelector.getMenuSelector(stage).setCurrent(buttons[widthAfterExp]);
                        MenuSelector.getMenuSelector(stage).sortItems(stage,0);
                    }
                break;
                }
            break;
            case STATE_CREDITS:
                break;
            case STATE_OPTIONS:
                if(source.mHashName == 39) {
                    if(param != ACTION_FIRE) break;
                    Tools.println("sound msg");
                    switchSound(source);
                   consumeKeyClicked();
                } else if(source.mHashName == 8) {
                    Tools.println("credits");
                    gotoState(STATE_CREDITS);
                }
            break;
            case STATE_MAIN_MENU:
            if(param != ACTION_FIRE) break;
            // Disabled so a second choice can't be made before the state changes.
            mMainMenu.enable(false);
            Tools.println("onMesage fire");
            Tools.println(param);
            if(source.mHashName == 1) {Tools.println("new game");
            // New game goes through nextLevel, which lands on level select with the furthest open
            // level chosen.
            nextLevel(false);
            }
            else if(source.mHashName == 9) {Tools.println("exit");
            mCanvas.quit();
            }
            else if(source.mHashName == 7) {Tools.println("help");
            gotoState(STATE_HELP);
            }
            else if(source.mHashName == 6) {Tools.println("options");
            gotoState(STATE_OPTIONS);
            }
            else if(source.mHashName == 47) {Tools.println("options");
            gotoState(STATE_MORE_GAMES);
            }
            else {
            //goto main menu
            gotoState(STATE_MAIN_MENU);
            }
            break;
            case STATE_LANGUAGE:
                // Language buttons carry their babble_languages index as hash name.
                loadLanguage("/language",babble_languages[source.mHashName],-1);
      	        Boxal.setFrenchSoftkeys(babdialect == 1);          
                //init lang
                Tools.println("init lang");
                gotoState(STATE_SOUND);
            break;
        }
    }
    }
    
    /**
     * Paints a frame: clears when FLAG_CLEAR is set, then during loading only a spinner; while
     * paused, only the overlay and soft keys; otherwise the tree, then state-specific drawing on
     * top, then soft keys.
     */
    void onPaint (Graphics g) {
    if ((mStateFlags & FLAG_CLEAR) != 0) clearScreen(g, mClearColor);
    if (mIsLoading) {
     int r = GameCanvas.WIDTH / 8;
     g.setColor(0x803080);
     // A 45-degree arc that turns one eighth per loading step: step 3 starts at 135 degrees and
     // step 8 is back at 0.
     g.fillArc(GameCanvas.WIDTH_2 - r / 2,GameCanvas.HEIGHT_2 - r / 2,r,r, (mLoadingStep % 8) * 45 % 360, 45);
    }
    else {
    if(mIsPaused) { if(mPausedObject!=null) {
     GameObject.onPaintNext(mPausedObject, g);
        drawSoftkeys (g);
    }
    } else {
    	if (mRoot != null) {
    		GameObject.onPaintNext(mRoot, g);    		
    	}
        onStatePaint (g);
        drawSoftkeys (g);
    }
    }
    }
    
    
    //pauses the game: stops the sound and shows the pause menu over everything
    void onPause (String command) {
        // bSleeping mutes sound even before the language screen, where no overlay is built.
        bSleeping = true;
        // The overlay is built only once; pausing again while paused only consumes the key. Soft
        // keys are saved first because the pause screens overwrite them.
        if( (mState > STATE_LANGUAGE) && !(mState == STATE_LANGUAGE)) {
            stopSound();
            if(mPausedObject == null) {
                mPausedObject = new GameObject();
                // A screen-sized shape behind the pause menu.
                mPausedObject.addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH,GameCanvas.HEIGHT,0,true));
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
     * Undoes onPause: restores the saved soft keys, destroys the overlay, unmutes, consumes the
     * key and reapplies the ad banner for the current state. Without an overlay the soft keys are
     * left as they are, which lets onDestroy call it unconditionally.
     */
    void onResume () {
    if(mPausedObject != null) {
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
     * Builds the level select: a heading, a row of stage buttons (tag 49) under one MenuSelector,
     * and in the container tagged 52 one page per stage with its level buttons (tag 40). Each open
     * level button shows its name (text 400 plus its overall number), stars and ten times its
     * score; locked ones are blank, greyed, padlocked and disabled. The stage and level in
     * levelToLoad are made current.
     */
    void onSelectLevelBegin() {
    Tools.println("onSelectLevelBegin");
        int lineskip;
        
        lineskip = GameResourceMgr.getHeight((short)445) / 2;
        
        GameObject box = new GameObject();
        box.focus(true);
        getRoot().addChild(box);
        
        //container holding one level list per stage
        GameObject container_level_stage = new GameObject((byte)52);
        container_level_stage.focus(true);
        MenuSelector msStage = new MenuSelector((byte)1, GameCanvas.WIDTH,GameCanvas.WIDTH, GameCanvas.WIDTH);
        container_level_stage.addProperty(msStage);
        
        //container holding the stage buttons
        GameObject container_level_data = new GameObject();
        container_level_data.focus(true);
        MenuSelector msData = new MenuSelector((byte)1, GameCanvas.WIDTH,GameCanvas.WIDTH, GameResourceMgr.getWidth((short)445) - (GameResourceMgr.getWidth((short)445) / 8));
        container_level_data.addProperty(msData);
        container_level_data.setLocalXY(GameCanvas.WIDTH_2,lineskip);
        
        // Heading y: image 445's full height plus one fifteenth of the screen height.
        int gap = (lineskip + lineskip + (GameCanvas.HEIGHT / 15));
        GameObject heading = new GameObject();
    	    int adjust = 15;
    	    if (GameCanvas.isHandset(2)) {
    	    	adjust = 40;
    	    } else if (GameCanvas.isHandset(0) || GameCanvas.isHandset(3)) {
    	    	adjust = 20;
    	    }
        heading.addProperty(new GameSprite((short)507, 0, Graphics.HCENTER | Graphics.VCENTER, 0,adjust));
        heading.addProperty(new GameText(getText (26), (byte)1));
        heading.setLocalXY(GameCanvas.WIDTH_2, gap);
        GameObject left = (GameObject)Helper.createSimpleImage((short)425, -GameCanvas.WIDTH_2, 0, Graphics.VCENTER | Graphics.LEFT,0, (byte)41).visible(false);
        GameObject right = (GameObject)Helper.createSimpleImage((short)426, GameCanvas.WIDTH_2, 0,Graphics.VCENTER | Graphics.RIGHT,0, (byte)42).visible(false);
        box.addChild(heading);
        
        box.addChild(container_level_data);
        
        gap += GameCanvas.HEIGHT / 15;
        // The level pages fill what is left of the game area below the heading.
        lineskip = GameCanvas.GAME_HEIGHT - gap;
        
        GameObject top = (GameObject)Helper.createSimpleImage((short)427,GameCanvas.WIDTH, gap, Graphics.TOP | Graphics.RIGHT,0, (byte)41).visible(false);
        GameObject bottom = (GameObject)Helper.createSimpleImage((short)424,GameCanvas.WIDTH, gap + lineskip,Graphics.BOTTOM | Graphics.RIGHT,0, (byte)42).visible(false);
        
        container_level_stage.setLocalXY(GameCanvas.WIDTH_2, lineskip / 2 + gap);
        
        //place stages
        int levelNum = 0;
        
        for(int s = 0; s < stageLevelNames.length; s++) {
            GameObject stage = new GameObject();
            MenuSelector msLevel = new MenuSelector((byte)2, GameCanvas.WIDTH_2);
            System.out.println("dont highlight");
            msLevel.mDontHighlight = true;
            msLevel.reverse();
            stage.addProperty(msLevel);
            //add to container_level_stage
            container_level_stage.addChild(stage);
            
            // Stage button images come from ids 450 + s and 445 + s, so stages need consecutive
            // image ids.
            GameObject stageButton = Helper.makeButton("", (byte)49, 0, 0, new short[]{(short)(s + 450),(short)(s + 445),(short)(s + 445)}, this, 3, SELECT_LEVEL_BUTTON_FONT);
            
            //first stage gets the left arrow
            if(s == 0) {
                // Left arrow on the first stage's button, offset by handset type; the right arrow
                // goes on stage 4, the fifth.
                if (GameCanvas.isHandset(0)) {
                    stageButton.addProperty(new GameSprite((short)428, 0, Graphics.VCENTER | Graphics.LEFT, -120, 5));
                } else if (GameCanvas.isHandset(1)) {
                	stageButton.addProperty (new GameSprite ((short)428, 0, Graphics.VCENTER | Graphics.LEFT, -204, 5));
                } else {
                	stageButton.addProperty (new GameSprite ((short)428, 0, Graphics.VCENTER | Graphics.LEFT, -80, 5));
                }
            }
            //same for right
            if(s == 4) {
                if (GameCanvas.isHandset(0)) {
                    stageButton.addProperty(new GameSprite((short)429, 0, Graphics.VCENTER | Graphics.RIGHT, 120, 5));
                } else if (GameCanvas.isHandset(1)) {
              	    stageButton.addProperty (new GameSprite ((short)429, 0, Graphics.VCENTER | Graphics.RIGHT, 204, 5));                    
                } else {
                	stageButton.addProperty(new GameSprite ((short)429, 0, Graphics.VCENTER | Graphics.RIGHT, 80, 5));                    
                }
            }
            container_level_data.addChild(stageButton);
            box.onUpdate (this);            
            // A stage whose first level is locked gets a lock sprite, and below, it is disabled
            // together with its page.
            if (shouldEnable(s,0) == false) {
                GameObject lock = new GameObject();
                lock.addProperty(new GameSprite((short)476));
                stageButton.addChild(lock);
            }
            if ((levelToLoad >> 16) == s) {
                msData.setCurrent (stageButton);
                msData.sortItems (container_level_data, 0);
                msStage.setCurrent (stage);
            }                
            if (shouldEnable (s, 0) == false) {
                stage.enable(false);
                stageButton.enable(false);
            }
            //add level buttons to stage
            for(int l = 0; l < stageLevelNames[s].length; l++) {
                // Each layout has four button positions, so a stage can hold at most four levels.
                int posX[];
                int posY[];
                if(GameCanvas.isHandset(0)) {
                    posX = new int[] {-95, 95, -95, 95};
                    posY = new int[] {-45, -45, 0, 0};
                } else if (GameCanvas.isHandset(1)) {
                    posX = new int [] {-161, 161, -161, 161};
                    posY = new int [] {-70, -70, 0, 0};
                } else {
                    posX = new int[] {-58, -58, -58, -58};
                    posY = new int[] {-45, -10, 25, 60};
                }
                byte fonttype=SELECT_LEVEL_BUTTON_FONT;
                if (GameCanvas.isHandset(2) || GameCanvas.isHandset (3)) {
                    fonttype = 0;
                }
                // Open button text: the name, a newline, the stars, a space and ten times the
                // stored score, e.g. three stars and 12 give "*** 120".
                GameObject levelButton = Helper.makeButton(shouldEnable(s,l) ? getText (levelNum + 400) + "\n" + getStars (stageLevelStars [s][l]) + " " + (stageLevelScores[s][l] * 10)  : "",(byte)40,posX[l],posY[l],this, fonttype);
                stage.addChild(levelButton);
                box.onUpdate(this);
                if (shouldEnable(s, l) == false) {
                	Helper.changeButtonImages (levelButton, new short[]{433, 433, 433});
                	GameObject lock = new GameObject();
                	lock.addProperty(new GameSprite((short)476));
                	levelButton.addChild(lock);
                	levelButton.enable(false);
                }
                if((levelToLoad >> 16) == s && (levelToLoad & 0xff) == l) {
                msLevel.setCurrent(levelButton);
                }
                // Packed id (stage << 16) + level, read back by onMessage.
                DataTable.setInteger(levelButton,"level", (s << 16) + l);
                levelNum++;
            }
        }
        box.addChild(container_level_stage);
        if (touchScreenOn && !hasKeyboard) //do not show softkeys
        setLeftSoftkey (null);
        Tools.println("onSelectLevelBegin end");
    }

    /**
     * Builds the new state once loading ends. It first resets timing, clearing and the pending
     * key, sets the soft keys from gSoftkeysTable when a pack exists, and from the logo onward
     * queues looping music: game music on the runway, menu music elsewhere. Cases below may
     * override these.
     */
    void onStateBegin () {

      mStateFlags = FLAG_CLEAR;

        mStateStartTime = System.currentTimeMillis();
        mStateTime = 0;
        mClearColor = 0;
        keyClicked = 0;
         // Before a language is chosen there are no texts to label soft keys with.
         if(babdata != null) { //make sure language support is there
        setSoftkeys(mState); //set according to current state
        }
        if (mState >= STATE_LOGO) {
            if (mState == STATE_RUNWAY) setMusic(SOUND_GAME,true);
            else setMusic(SOUND_MENU,true);
        }

        switch (mState) {
            case STATE_INTRO:
                mClearColor = 0xffffff;
                getRoot().addChild (Helper.createSimpleImage((short)477,GameCanvas.WIDTH_2,GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER,0));
                getRoot().addChild (Helper.createSimpleImage((short)506,GameCanvas.WIDTH_2,GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER,0));
            break;
            case STATE_LANGUAGE:
                // With only one language available the menu is skipped: that pack is loaded and
                // the sound question follows.
                languages_available = setupLangs();
                if(languages_available.length == 1) {
                loadLanguage("/language",babble_languages[languages_available[0]],-1);
	            Tools.println("init lang");
        	    gotoState(STATE_SOUND);              
                }
                else {
                String btns[] = new String[languages_available.length];
                byte ids[] = new byte[languages_available.length];
                for(int i = 0; i < ids.length; i++) {
                // Each button shows the language's own name from row 0 and carries its index as
                // id.
                btns[i] = babble_szSource[0][languages_available[i]];
                ids[i] = (byte)languages_available[i];
                Tools.println("lang");
                Tools.println(i);
                }
                mMainMenu = makeSimpleMenu (btns,ids , SOFTKEYS_HEIGHT, true);                
                getRoot().addChild (mMainMenu);
                }              
            if (touchScreenOn && !hasKeyboard) //do not show softkeys
            setLeftSoftkey (null);
            break;
            case STATE_SOUND:
                getRoot().addChild (Helper.makeYesNoMessageBox(11, this));
            break;
            case STATE_LOGO: {
                mClearColor = 0x12123d;
                getRoot().addChild (makeMainMenuLogo(0));
                String bluffTxt = getText (touchScreenOn ? 479 : 27);
                getRoot().addChild (Helper.makeLabel (bluffTxt, (byte)0, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2,
                		3, (byte)1, GameCanvas.WIDTH - 5, -1, false).addProperty (new BlinkOnFocus (true)));
                // Buy settings are worked out here because their properties are per language,
                // which is known by now.
                mBuyMoreText = getBuyLabel();
                mBuyMoreUrl = getBuyURL();
                mBuyMoreMenu = showBuyButton(true);
                mBuyMoreExit = showBuyButton(false);
            }
            break;
            case STATE_MAIN_MENU:
            onMainMenuBegin();
            break;
            case STATE_OPTIONS:
                getRoot().addChild (makeOptions());
            break;
            case STATE_HELP: {
            String hlp = getText(15);
            String buyTxt = mIsDemo ? getText(470) : getText(471);
            // The {moregames} tag becomes the buy text (470 demo, 471 full) with {more} replaced
            // by the buy label when the menu buy option is shown, otherwise a space; text 57 and
            // the control help follow.
            hlp = mBuyMoreMenu ? convertString("{moregames}", "\n" + convertString("{more}", mBuyMoreText, buyTxt) + "\n", hlp) + "\n\n" : convertString("{moregames}", " ", hlp) + "\n\n";
            hlp += getText(57);
            hlp += "\n\n";
            hlp += getHowToPlayText();
            getRoot().addChild (Helper.makeMessageBox(hlp, -1, -1, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
            }
            break;
            case STATE_CREDITS: {
            getText(17);
            String credits = getText(16) + "\n\nv1.0.0";
            getRoot().addChild (Helper.makeMessageBox(credits, -1, -1, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
            }
            break;
            case STATE_DEMO_END:
                getRoot().addChild (Helper.makeMessageBox(getText(mBuyMoreMenu ? 472 : 476), -1, 12, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
                // Left soft key is text 477 only when buying is offered; the right one is text 12.
                if(mBuyMoreMenu) setSoftkeys(477,12);
                else setSoftkeys(-1,12);
            break;
            case STATE_END_GAME:
                mClearColor = 0x12123d;
                getRoot().addChild(makeFWDText(getText(56)));
                setSoftkeys(21, -1);
            break;
            case STATE_EXIT:
                getRoot().addChild (Helper.makeYesNoMessageBox(13, this));
            break;
            case STATE_RUNWAY:
                Tools.println("STATE_RUNWAY begin");
                //don't clear the screen
                mStateFlags = 0;
                GameResourceMgr.destroyImages();
                mLevelRunway.onBegin();
            break;
            case STATE_SELECT_LEVEL:
                onSelectLevelBegin();
            break;
            case STATE_LEVEL_WIN:
            case STATE_LEVEL_LOSE:
                // Win and lose tracks play once; as they differ from the loop queued above,
                // setMusic stops that first.
                setMusic (mState == STATE_LEVEL_WIN ? SOUND_WIN : SOUND_LOSE, false);
                mClearColor = 0x12123d;
                getRoot().addChild(makeFWDText(getText(mState == STATE_LEVEL_WIN ? 23 : 22)));
                setSoftkeys(mState == STATE_LEVEL_WIN ? 21 : 24, mState == STATE_LEVEL_WIN ? 24 : 7);
		break;
	    case STATE_WEEK_INTRO: {
                mClearColor = 0x12123d;
                // Title text 420 + stage and label text 465 + stage.
                getRoot().addChild(makeFWDText(getText((levelToLoad >> 16) + 420),getText((levelToLoad >> 16) + 465)));
                int s0 = levelToLoad >> 16;
                if((levelToLoad & 0xff) == 0) {
                }
            }
		break;
	    case STATE_SHOW_INTRO:
            {
                // Handset type 1 uses font scale 2.
                int scale = 1;
                if (GameCanvas.isHandset (1)) {
                	scale = 2;
                }
                mClearColor = 0x12123d;
	      GameObject box = new GameObject((byte)43).focus(true);
	      GameObject c1 = new GameObject().focus(true);
              GameObject c2 = new GameObject().focus(false);
        // Dialogue comes in pairs per level: overall number n uses texts 425 + 2n and 426 + 2n, so
        // n = 6 gives 437 and 438. The first two characters pick the speaker image and are cut off
        // before display.
        String f1 = getText(getLevelNum(levelToLoad) * 2 + 425);
        String f2 = getText(getLevelNum(levelToLoad) * 2 + 426);
        int p1h = GameResourceMgr.getHeight(getCharacterId(f1));
        int p2h = GameResourceMgr.getHeight(getCharacterId(f2));
        String t1 = f1.substring(2, f1.length());
        String t2 = f2.substring(2, f2.length());
        int h = Helper.getMessageBoxHeight (t1, (byte)scale, 19, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, GameCanvas.GAME_HEIGHT - p1h);
        // Page two sits one screen width right of page one, where onKeyClicked moves to it.
        c2.setLocalXY(GameCanvas.WIDTH, 0);
        c1.addChild (Helper.createSimpleImage (getCharacterId(f1), GameCanvas.WIDTH / 12, 0, Graphics.TOP | Graphics.LEFT,0));
        c1.addChild(Helper.makeMessageBox(t1, 21, -1, (byte)37, this, (byte)scale, 17, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, h, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, 3).focus(true).setLocalXY(GameCanvas.WIDTH_2, p1h));
        h = Helper.getMessageBoxHeight (t2, (byte)scale, 19, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, GameCanvas.GAME_HEIGHT - p2h);
        Tools.println(" h= "); Tools.println(h);
        Tools.println(" p2h = "); Tools.println(p2h);
        c2.addChild(Helper.createSimpleImage(getCharacterId (f2), GameCanvas.WIDTH / 12, GameCanvas.GAME_HEIGHT - h , Graphics.BOTTOM | Graphics.LEFT, 0));
        if(GameCanvas.isHandset(2))
        c2.addChild(Helper.makeMessageBox(t2, 21, -1, (byte)37, this, (byte)scale, 17, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, h, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, 3).focus(true).setLocalXY(GameCanvas.WIDTH_2, (p2h / 4) + p2h + 40));
        else
        c2.addChild(Helper.makeMessageBox(t2, 21, -1, (byte)37, this, (byte)scale, 17, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, h, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, 3).focus(true).setLocalXY(GameCanvas.WIDTH_2, (p2h / 4) + p2h));
        box.addChild(c1);
        box.addChild(c2);
        box.setLocalXY(GameCanvas.WIDTH, 0);
        box.addProperty(new ObjectExtension(0, 0, MOVER_SPEED));
       
        //level logo
        if (levelToLoad <= 3) {
    		// Same stage brackets as makeFWDText, using the show intro backgrounds 20 to 24.
    		getRoot().addChild (makeMainMenuLogo(20));
 	    } else if (levelToLoad <= 65539) {
 	    	getRoot().addChild (makeMainMenuLogo(21));
 	   		} else if (levelToLoad <= 131075) {
 	  		  	getRoot().addChild (makeMainMenuLogo(22));
 	 	    		} else if (levelToLoad <= 196611) {
 	     				getRoot().addChild (makeMainMenuLogo(23));
 	  			  		} else {
 	   					    getRoot().addChild (makeMainMenuLogo(24));
 	   					   }
        getRoot().addChild(box);
	    }
	    break;
	    case STATE_OUTRO: {
	       mClearColor = 0xffffff;
	       // -1 stops playback and leaves nothing queued.
	       setMusic (-1, false);
               GameResourceMgr.destroyImages();
               getRoot().addChild(Helper.createSimpleImage ((short)477, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, Graphics.HCENTER | Graphics.VCENTER, 0));
	       // With no image array drawSoftkeys writes labels only; they appear only when the buy
	       // option is offered on exit.
	       mSoftkey = null;//hide softkey images
               if(mBuyMoreExit) setSoftkeys(mBuyMoreText, getText(7));
            }         
            break;
            case STATE_MORE_GAMES:
              getRoot().addChild (Helper.makeMessageBox(getText(mIsDemo ? 472 : 473), mIsDemo ? 477 : 8, mIsDemo ? 12 : 9, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
            break;
	   default:
            break;
        }
    }

    /**
     * Cleans up the state being left: hides the UIManager, drops mMainMenu for the language and
     * main menu, destroys the level and its images on the runway, and frees the intro images.
     * Then, whichever state it was, a new empty root replaces the tree and the level reference is
     * cleared before the garbage collection hint.
     */
    void onStateEnd () {
        consumeKeyClicked();
        UIManager.get ().hide ();
        switch (mState) {
            case STATE_INTRO:
                GameResourceMgr.destroyImages();
            break;
            case STATE_LANGUAGE:
	    case STATE_MAIN_MENU:
                mMainMenu = null;
            break;
            case STATE_RUNWAY:
                mLevelRunway.destroy();
                mLevelRunway = null;
                GameResourceMgr.destroyImages();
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
     * Does one step of loading for the current state and returns true when done. The intro loads,
     * one per step from 1 to 6, the bounding boxes, two intro images, fonts, stages, saved scores
     * and sounds; loadRms must follow loadStages because it fills the arrays loadStages creates.
     * The runway builds its level at step 0 from the stage and level in levelToLoad, then calls
     * loadNext each step until the cap.
     */
    boolean onStateLoading () {
        boolean ended = true;
        mMaxLoadingStep = 10;
        switch (mState) {
            case STATE_INTRO:
                ended = false;
                switch (mLoadingStep) {
                    case 1:
                        GameResourceMgr.loadBBox("bbox.bin");
                    break;
                    case 2:
                        GameResourceMgr.loadImages(new short[]{477,506});
                    break;
                    case 3:
                        loadFonts();
                    break;
                    case 4:
 		          loadStages("stages.bin");
                    break;
                    case 5:
                       loadRms();
                    break;
		    case 6:
	            loadSounds();
		    break;
                    case 7:
                        ended = true;
                    break;
                    default:
                    break;
                }
            break;
            case STATE_MAIN_MENU:
	    case STATE_SELECT_LEVEL:
                // While image 537 is not loaded, step 0 loads image 538 and every step reports not
                // done, so loading runs to the cap of 10.
                if(!GameResourceMgr.isLoaded((short)537)) {
                switch(mLoadingStep) {
                    case 0:
	                GameResourceMgr.loadImage((short)538);
                    break;
                }
                ended = false;
            }
            break;
            case STATE_RUNWAY:
                switch(mLoadingStep) {
                    case 0:
                    GameResourceMgr.destroyImages();
                    mLevelRunway = new LevelRunway (this, stageLevelNames[levelToLoad >> 16][levelToLoad & 0xff]);
                    break;
                    default:
                    mLevelRunway.loadNext();
                    break;
                }
                ended = false;
            break;
            default:
            break;
        }
        return ended;
    }

    /**
     * Draws on top of the tree: the level on the runway, and the star bar with ten times the last
     * score on the win and lose screens.
     */
    void onStatePaint (Graphics g) {
        switch (mState) {
            case STATE_RUNWAY:
                mLevelRunway.onPaint(g);
            break;
            case STATE_LEVEL_WIN:
            case STATE_LEVEL_LOSE:
               drawLevelStars(g,LEVEL_SCORE_IMG_X,LEVEL_SCORE_IMG_Y,lastLevelStars,lastLevelScore * 10); 
            break;
            case STATE_DEMO_END:
            default:
            break;
        }
    }

    /**
     * Per-frame logic for the current state, called by onUpdate only when neither paused nor
     * loading.
     */
    void onStateUpdate () {
        mStateTime = System.currentTimeMillis() - mStateStartTime;
        // Queued music is retried each frame while there is no overlay; playMusic won't restart a
        // track already playing. A one-shot track leaves the queue after its first attempt.
        if(mMusicToPlay > -1 && mPausedObject == null) {
         if(mMusicTime >= -1) mMusicTime -= mFrameTime;
         playMusic(mMusicToPlay,mLoopMusic);
        if(!mLoopMusic) mMusicToPlay = -1;
        }

        switch (mState) {
        	case STATE_INIT:
        		gotoState (STATE_INTRO);
        	break;
            case STATE_INTRO:
            {
                // Shows the two images added by onStateBegin in turn, relying on their order: the
                // first for 2 seconds, the second from 2 to 4 seconds on INTRO_LOGO_COLOR, then
                // the language screen.
                GameObject[] childs = getRoot().getChildArray();
                if(mStateTime > 4000) gotoState(STATE_LANGUAGE);
                else if(mStateTime > 2000) { mClearColor = INTRO_LOGO_COLOR;
                childs[0].visible(false); childs[1].visible(true);   }
                else {childs[0].visible(true);childs[1].visible(false);}
            }
            break;
            case STATE_LANGUAGE:
            {
                GameObject menu = mMainMenu.getChildByHashName((byte)27);
                // Tracks the highlighted language so soft key texts follow it before any pack is
                // loaded; a position of -1 leaves the French setting alone.
                tempLang = (byte)MenuSelector.getMenuSelector(menu).getCurrentPosition(menu);
                if(tempLang >= 0) Boxal.setFrenchSoftkeys(languages_available[tempLang] == 1);
                if (touchScreenOn && !hasKeyboard) //do not show softkeys
                setLeftSoftkey (null);
            }
            break;
            case STATE_MAIN_MENU:
                UIManager.get ().show ();
                onMainMenuUpdate();
            break;
	                case STATE_CREDITS:
                    // Specific codes entered on this screen toggle the unlock flags and reset the
                    // code.
                    if (mCanvas.cheatCode == 338174) {
			mCanvas.cheatCode=0;
			CHEAT_UNLOCK_LEVELS=!CHEAT_UNLOCK_LEVELS;
                    }
                    if (mCanvas.cheatCode == 338175) {
			mCanvas.cheatCode=0;
			CHEAT_UNLOCK_POWERUPS=!CHEAT_UNLOCK_POWERUPS;
                    }
		    break;
            case STATE_OUTRO:
                // The outro closes the app after 3 seconds.
                if(mStateTime > 3000) {
                    mCanvas.quit();                    
                }
            break;
            case STATE_SHOW_INTRO:
                break;
            case STATE_RUNWAY:
            mLevelRunway.onUpdate();
            break;
            default:
            break;
        }
        switch(mSubState) {
            default:
            break;
        }
    }

    void onSubStateBegin () {
    }

    void onSubStateEnd () {
    }
    
    /**
     * Tap handling outside the widgets, called by onUpdate when the pointer state is 2: on the
     * logo screen it goes to the main menu unless paused, and on the intro it acts like fire. x
     * and y are not used.
     */
    void onTouched (int type, int x, int y) {
    	if (touchScreenOn && !mIsLoading) {
	        if (mState == STATE_LOGO && !mIsPaused) {
	        	gotoState (STATE_MAIN_MENU);
	        } else if (mState == STATE_INTRO) {
	        	onKeyClicked (ACTION_FIRE); //skips the intro
	        }
		}
    }

    /**
     * Runs one frame in a fixed order: touch input, frame timing, pause detection, soft key taps
     * and drags turned into an action, that action dispatched, then a requested state change
     * applied and loading stepped, and last either the pause overlay or the state and tree
     * updated. A state requested during dispatch is therefore ended, and its successor starts
     * loading, in the same frame.
     */
    void onUpdate () {
        //get up keys
        if (touchScreenOn) {
        	TouchScreen.getInstance ().onUpdate ();
        	if (TouchScreen._pointer_state == 2) {
        		onTouched (TouchScreen._pointer_state, TouchScreen._pointer_x, TouchScreen._pointer_y);
        	}
        }
        long delta = mFrameTime;
        mFrameTime = System.currentTimeMillis() - mFrameStartTime;
    	// Spike filter: a frame over ten times longer than the previous one counts as zero.
    	// Previous 40 ms and now 500 ms: 400 < 500, so mFrameTime becomes 0.
    	if (delta > 0 && (delta * 10) < mFrameTime) mFrameTime = 0;
        if (Boxal.bInfUseWatchdog && mFrameTime > Boxal.iInfWatchdogTimeout) {
        mFrameTime = 0;
        }
        mFrameStartTime = System.currentTimeMillis();
	    // Paused exactly while the overlay exists; the UIManager is hidden meanwhile.
	    mIsPaused = false;
        if (mPausedObject !=null) {
        UIManager.get().hide();
        mIsPaused=true;
        }
        
        if(touchScreenOn) {
        	// On the runway with touch and not paused, only fire and back survive as pending
        	// actions.
        	if  ((mState == STATE_RUNWAY) && (!mIsPaused) && ((keyClicked!=ACTION_FIRE) && (keyClicked!=ACTION_BACK))) keyClicked=0;
       		// Tap areas match where drawSoftkeys puts the images: slot 0 at the bottom right means
       		// fire, except on level select where it means back; slot 1 at the top right means
       		// back.
       		if(mSoftkeyVisible[0] && mSoftkey != null && TouchScreen.PointerReleased (GameCanvas.WIDTH - mSoftkey[0].getWidth(), GameCanvas.HEIGHT - mSoftkey[0].getHeight(), mSoftkey[0].getWidth(), mSoftkey[0].getHeight())) {
       			if(mState == STATE_SELECT_LEVEL) { keyClicked = ACTION_BACK; } else {keyClicked = ACTION_FIRE;}
       			TouchScreen.getInstance ().resetState ();
       		} else if(mSoftkeyVisible[1] && mSoftkey != null && TouchScreen.PointerReleased (GameCanvas.WIDTH - mSoftkey[1].getWidth(), 0, mSoftkey[1].getWidth(), mSoftkey[1].getHeight())) {
        		keyClicked = ACTION_BACK;
        		TouchScreen.getInstance ().resetState ();
        	}
        }
    
        if (touchScreenOn) {
	        // Drags become directional actions, tested left, right, up, down; a drag overrides a
	        // soft key tap from the same frame.
	        if (TouchScreen.PointerDragged(3)) {
	        	keyClicked = ACTION_LEFT;
	        } else if (TouchScreen.PointerDragged(4))  {
	        	keyClicked = ACTION_RIGHT;
	        } else if (TouchScreen.PointerDragged(1)) {
	        	keyClicked = ACTION_UP;
	        } else if (TouchScreen.PointerDragged(2)) {
	        	keyClicked = ACTION_DOWN;
	        }
        }
        if (keyClicked != 0) {
        	onKeyClicked (keyClicked);
        }
        // onStateEnd runs while mState still names the old state, so it cleans up the right one;
        // mLastState is recorded before the switch.
        if (mNewState != STATE_NULL) {
            filterAds(mState,mNewState);
            onStateEnd ();
            mLastState = mState;
            mState = mNewState;
            mNewState = STATE_NULL;
            onLoadingStart();
        }
        if (mNewSubState != STATE_NULL) {
            filterAds(mSubState,mNewSubState);
            onSubStateEnd();
            mLastSubState = mSubState;
            mSubState = mNewSubState;
            mNewSubState = STATE_NULL;
            onSubStateBegin();
        }
        // Loading steps before the update, so a state whose loading finishes now also gets its
        // first update in this frame.
        if (mIsLoading && onLoading()) onLoadingEnd ();
        if(mIsPaused) {
        // A pending pause screen switch is applied before the overlay updates.
        if(mNewPauseState != -1) {
        setPauseState(mNewPauseState);
            mNewPauseState = -1;
         }
        if(mPausedObject!=null) mPausedObject.onUpdate(this);
        }
        else if (!mIsLoading) {
        onStateUpdate ();
        if (mRoot != null)  mRoot.onUpdate(this);
        }
    }

    /**
     * Plays a slot through the gSounds mapping, looping (count -1) or once, only when sound is on,
     * nothing is sleeping and that sound is not already playing.
     */
    public void playMusic (int music, boolean loop) {
    if(this.soundOn && !bSleeping && !Boxal.isPlaying(gSounds[music]))
        Boxal.play(gSounds[music], loop ? -1 : 1); //play once unless looping
    }
    
    /**
     * Same checks as playMusic, played once.
     */
    public void playSfx (int music) {
        if(this.soundOn && !bSleeping && !Boxal.isPlaying(gSounds[music]))
            Boxal.play(gSounds[music], 1);
    }
    
    /**
     * UIManager commands by id, handled only on the main menu: 9903 help, 9904 sound toggle with
     * no button to relabel, 9908 credits.
     */
    public void processUIKey (int id) {
        switch (mState) {
            case STATE_MAIN_MENU:
             if (id == 9903) {
                 Tools.println("help");
                 gotoState (STATE_HELP);
             }
             if (id == 9904) {
                 Tools.println("sound msg");
                 switchSound (null);
             }
             if (id == 9908) {
                 Tools.println("credits");
                 gotoState (STATE_CREDITS);
             }
            break;
        }
    }

    /**
     * Writes scores and stars in the layout loadRms reads, into the same record. An error is
     * printed and the save is dropped.
     */
    void saveRms () {
    byte i;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {

		dos.writeByte(RMS_VERSION);
		dos.writeByte(stageLevelScores.length);
		for(byte s = 0; s < stageLevelScores.length; s++) {
			dos.writeByte (stageLevelScores[s].length);
			for(i = 0; i < stageLevelScores[s].length; i++) {
				dos.writeShort(stageLevelScores[s][i]);
				dos.writeByte(stageLevelStars[s][i]);
				}
		}
		GameResourceMgr.saveRecord("jojorms", baos);
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    
    /**
     * Shows slot 0 with the given text, or hides it for null while keeping its old text.
     */
    void setLeftSoftkey (final String text) {
	if (text == null) mSoftkeyVisible[0] = false;
    else {
        mSoftkeyVisible[0] = true;
        mSoftkeyText[0] = text;
    }

    }
    
    /**
     * Queues a track for onStateUpdate. Only a change of track stops what is playing, so entering
     * a state with the same music keeps it going; -1 stops sound and queues nothing.
     */
    public void setMusic (final int aMusic, boolean aLoop) {
    //stop music if music is different
    if(mMusicToPlay != aMusic)
    {
     stopSound();
     mMusicTime = 0;
    }
    mMusicToPlay = aMusic;
    mLoopMusic = aLoop;

    }
    
  /**
   * Switches the overlay to pause screen pauseState: the children of the current screen (0, 6 or
   * 9) are removed, then the new one is built and recorded. mPausedObject must exist.
   */
  void setPauseState(int pauseState)
  {
  //clear the previous pause screen
  switch(mPauseState)
  {
   case 0: //pause menu
           mPausedObject.destroyAllChildrenNow();
   break;
   case 6: //options
           mPausedObject.destroyAllChildrenNow();
   break;
   case 9: //exit confirmation
           mPausedObject.destroyAllChildrenNow();
   break;
  }
  switch(pauseState)
  {
   case 0:
           byte[] ids;String[] texts;
           // On the runway the pause menu offers continue, options and exit (ids 45, 6, 9);
           // elsewhere only continue. Soft keys are hidden either way.
           if(mState == STATE_RUNWAY) {
           texts = new String[]{getText(29),getText(4),getText(30)};
           ids = new byte[]{45,6,9};
           setSoftkeys(-1,-1);
            } else {
            texts = new String[]{getText(29)};
            ids = new byte[]{45};
            setSoftkeys(-1,-1);            
            }
           mPausedObject.addProperty(new GameSprite((short)507,0,Graphics.TOP | Graphics.LEFT,0,0));
           mPausedObject.addChild(makeSimpleMenu(texts,ids,SOFTKEYS_HEIGHT, true));
        if (touchScreenOn && !hasKeyboard) //do not show softkeys
        setLeftSoftkey (null);
           
   break;
   case 9:
           mPausedObject.addChild(Helper.makeYesNoMessageBox(58, this));
   break;
   case 6:
       // Pause options use the soft keys of the options state.
       setSoftkeys(6);
       mPausedObject.addChild(makeOptions());
   break;
  }
      mPauseState = pauseState;
  }
  
    /**
     * Soft keys for state mode, from gSoftkeysTable entries 2 * mode and 2 * mode + 1.
     */
    void setSoftkeys (int mode) {
        setSoftkeys (gSoftkeysTable [mode << 1], gSoftkeysTable [(mode << 1) + 1]);
    }
    
    /**
     * Turns text ids into labels; a negative id hides that key.
     */
    void setSoftkeys (int sk1, int sk2) {
    	Tools.println("left:");
    	Tools.println(sk1);
    	Tools.println("right:");
    	Tools.println(sk2);
    	
    	setSoftkeys (sk1 >= 0 ? getText (sk1) : null, sk2 >= 0 ? getText (sk2) : null);
    }
    
    /**
     * Sets the slot 0 and slot 1 labels, null hiding a key. With bInfPandQ the hardware key name
     * is added: in brackets before slot 0's label and after slot 1's.
     */
    void setSoftkeys (String sk1, String sk2) {	
    	if (sk1 == null) {
    		mSoftkeyVisible [0] = false;
    	} else {
            mSoftkeyVisible [0] = true;
            mSoftkeyText [0] = Boxal.bInfPandQ ? "(" + getSoftkeyText (48) + ") " + sk1 : sk1;
    	}
    	if (sk2 == null) {
    		mSoftkeyVisible [1] = false;
    	} else {
            mSoftkeyVisible [1] = true;
            mSoftkeyText [1] = Boxal.bInfPandQ ? sk2 + " (" + getSoftkeyText (49) + ")" : sk2;
    	}
    }
     
    /**
     * Unlock rule: stage 0's first level is open whenever it exists; the first level of a later
     * stage needs at least 3 stars on the previous stage's last level, and any other level at
     * least 3 on the level before it. Indices outside the loaded stages are refused. Example:
     * stars {3, 2, 0} in stage 0 open levels 0 and 1 but not 2. The unlock flag opens everything.
     */
    boolean shouldEnable(int st,int l)
    {
    if(CHEAT_UNLOCK_LEVELS) return true;
    if(st >= stageLevelStars.length) return false;
    if(l >= stageLevelStars[st].length) return false;
   if(l == 0) {
    if(st != 0) {
      if(stageLevelStars[st - 1][stageLevelStars[st - 1].length - 1] < 3) return false;
      }
    }
   else {
    if(stageLevelStars[st][l - 1] < 3) return false;
    }
    return true;
   }
    
    /**
     * Stops every Boxal sound and resets the music timer; mMusicToPlay is left queued.
     */
    public void stopSound() {
        mMusicTime = 0;
        Boxal.stopAll();
    }
    
    /**
     * Toggles sound, stopping playback when turning it off; with sound back on, queued music
     * resumes through onStateUpdate. With a source button its label is refreshed, and on
     * touch-only devices focus is taken from the button's parent. A null source, as from
     * processUIKey, only toggles.
     */
    void switchSound (GameObject source) {
    	Tools.println("switch sound");
        this.soundOn = !this.soundOn;
        if (!soundOn) {
        	stopSound();
        }
       	if (source != null) {
       		Tools.println("cange sound");
       		Helper.buttonChangeText (source, getSoundText());
            if (touchScreenOn && !hasKeyboard) {
       			source.mParent.focus (false);
       		}
       	}
    }
}
