/*
 * Runs the game's screen flow as a state machine with deferred transitions, a step-by-step loading
 * phase, a pause overlay, softkeys, sound, saved progress and localized text. Each onUpdate turns
 * touch input into an action and dispatches it. It then applies any pending state change by ending
 * the old state and starting loading, and steps the loading until onStateBegin builds the new
 * screen under mRoot. Finally it updates either the pause overlay or the current state, and
 * onPaint follows the same split. Text comes from a per-language binary table that bab reads or
 * bab_init caches, and level progress is a stage-by-level grid whose scores and stars are saved to
 * a record. Levels are identified everywhere as (stage << 16) + level.
 */
package c2ma.android.jojofashion2.qvga.Ads;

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

public class GameState extends GameDefs implements UiListener, BabbleDefs {
   /**
    * Indices into gFonts, in the same order as FONT_NAMES.
    */
   public static final byte FONT_SMALL = 0;
   public static final byte FONT_BIG = 1;
   public static final byte FONT_MEDIUM = 2;
   public static final byte FONT_MAX = 3;
   /**
    * First byte written by saveRms. loadRms compares against the literal 4 rather than this
    * constant, so the two must change together.
    */
   public static final byte RMS_VERSION = 4;
   /**
    * State ids. Each id also indexes a pair of softkey text ids in gSoftkeysTable and is the value
    * passed to gotoState.
    */
   public static final int STATE_RESET = -2;
   public static final int STATE_NULL = -1;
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
   /**
    * Bit of mStateFlags that makes onPaint fill the screen with mClearColor before drawing.
    */
   public static final int FLAG_CLEAR = 1;
   /**
    * Two entries per state, at state << 1 (left) and (state << 1) + 1 (right), each a text id or a
    * negative value that hides the key. For example STATE_SOUND (3) reads indices 6 and 7, giving
    * text ids 8 and 9.
    */
   int[] gSoftkeysTable;
   public int mState = 0;
   /**
    * A value of -1 means no change is pending. gotoState only stores the target here, and onUpdate
    * performs the switch on its next run.
    */
   public int mNewState = -1;
   public int mLastState = -1;
   public int mSubState = -1;
   public int mNewSubState = -1;
   public int mLastSubState = -1;
   final int USE_BACK;
   public boolean bLangSwap;
   GameObject mRoot;
   GameObject mMainMenu;
   GameCanvas mCanvas;
   public int mStateFlags;
   public long mStateTime;
   public long mStateStartTime;
   public static final int SOUND_MENU = 0;
   public static final int SOUND_GAME = 1;
   public static final int SOUND_WIN = 2;
   public static final int SOUND_LOSE = 3;
   public static final int SOUND_SELECT = 4;
   public static final int SOUND_BACK = 5;
   public static final int SOUND_ITEM_SELECT = 6;
   public static final int SOUND_MAX = 7;
   /**
    * Indexed by the SOUND_ constants. SOUND_TYPE is passed alongside to Boxal.initSound and is
    * true only for entries 4 to 6.
    */
   public static final String[] SOUND_NAMES = new String[]{"/theme.mp3", "/ingame.mp3", "/win_fx.wav", "/lose_fx.wav", "/menu_sfx_forward.wav", "/menu_sfx_back.wav", "/place_item_sfx.wav"};
   public static final boolean[] SOUND_TYPE = new boolean[]{false, false, false, false, true, true, true};
   public boolean soundOn = false;
   /**
    * Maps each logical sound id to the slot that playSfx and playMusic actually play. loadSounds
    * fills it.
    */
   public static final int[] gSounds;
   /**
    * -1 means no music is queued. onStateUpdate keeps requesting this id each frame while it is
    * set.
    */
   public int mMusicToPlay = -1;
   public boolean mLoopMusic = false;
   public int mMusicTime;
   public static final String[] FONT_NAMES;
   public static final HFont[] gFonts;
   static final String[] weekNames = new String[]{"Los Angeles", "Berlin", "Paris", "Santiago", "New York"};
   /**
    * True between onPause and resume. While it is set, playSfx and playMusic start nothing.
    */
   static boolean bSleeping = false;
   /**
    * Encoded as (stage << 16) + level. For example, stage 2 level 3 is 131075.
    */
   int levelToLoad;
   /**
    * Stored in tenths of the shown value. The select screen and the win/lose screen both multiply
    * it by 10.
    */
   public short lastLevelScore;
   public byte lastLevelStars;
   Image iNextImage;
   Image iBackImage;
   Image iPauseImage;
   Image iTickImage;
   Image iCrossImage;
   /**
    * Slot 0 is drawn at the bottom right and its touch area means fire. Slot 1 is drawn at the top
    * right and its touch area means back.
    */
   Image[] mSoftkey;
   boolean[] mSoftkeyVisible;
   String[] mSoftkeyText;
   public boolean CHEAT_UNLOCK_LEVELS = false;
   public boolean CHEAT_UNLOCK_POWERUPS = false;
   String[] mSavedSoftkeyText;
   boolean[] mSavedSoftkeyVisible;
   GameObject mPausedObject;
   public int mPauseState;
   public int mNewPauseState = -1;
   public long mFrameStartTime;
   public long mFrameTime;
   public int mLoadingStep;
   public int mMaxLoadingStep;
   public boolean mIsPaused;
   public boolean mIsLoading;
   public int mClearColor;
   public boolean mBuyMoreMenu = false;
   public boolean mBuyMoreExit = false;
   public boolean mIsDemo = false;
   public String mBuyMoreText;
   public String mBuyMoreUrl;
   /**
    * Parallel arrays indexed [stage][level], created by loadStages. They stay null until then, so
    * any code that walks them must run after loading step 4 of STATE_INTRO.
    */
   String[][] stageLevelNames;
   short[][] stageLevelScores;
   byte[][] stageLevelStars;
   public String mVersion;
   LevelRunway mLevelRunway;
   public boolean touchScreenOn = false;
   public boolean hasKeyboard = true;
   public static final int babble_untranslated_start = 0;
   public static final int babble_untranslated_end = -1;
   /**
    * Text ids 0 to 2 come from babble_szSource; higher ids are read from babdata through babdis.
    */
   static String[] babble_szUntranslated;
   static final String[][] babble_szSource;
   public static final int babble_source_start = 0;
   public static final int babble_source_end = 2;
   /**
    * Index in this array is the dialect number used by babdialect, the language files and the
    * per-language app properties.
    */
   public static final String babble_languages[] = new String[]{"en-GB", "fr-FR", "de-DE", "it-IT", "es-ES"};
   protected static DataInputStream babdis;
   static byte[] babdata;
   /**
    * Stays -1 until bab_init runs. getSoftkeyText treats a negative value as "no language loaded
    * yet".
    */
   static byte babdialect = -1;
   /**
    * Filled by bab_init only when Boxal.bInfCacheStrings is set, with 480 entries.
    */
   public static String[] gCachedText;
   /**
    * Set by the constructor and cleared by onDestroy, so getInstance returns null after
    * destruction.
    */
   public static GameState gInstance;
   /**
    * Position of the highlighted entry in languages_available while the language menu is shown.
    */
   public byte tempLang = 0;
   public int[] languages_available;
   public boolean backPressed;
   public boolean firePressed;
   /**
    * keyClicked holds an ACTION_ value waiting to be handled, with 0 meaning none.
    * consumeKeyClicked and onStateBegin reset it.
    */
   int keyPressed;
   int keyClicked;
   public static final int ACTION_NONE = 0;
   public static final int ACTION_LEFT = 1;
   public static final int ACTION_RIGHT = 2;
   public static final int ACTION_UP = 3;
   public static final int ACTION_DOWN = 4;
   public static final int ACTION_FIRE = 5;
   public static final int ACTION_BACK = 6;
   public static final int ACTION_OTHER = 7;

   /**
    * Only records the canvas and registers the global instance. Fonts, stages, saved progress and
    * sounds are loaded later by the STATE_INTRO loading steps.
    */
   GameState(GameCanvas mCanvas) {
      this.gSoftkeysTable = new int[]{-1, -1, -1, -1, -1, -1, 8, 9, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 8, 9, 8, 9, -1, -1, -2, -2, -1, -1, 24, 21, 24, 7, 21, -1, 21, -1, 21, -1, -1, -1, -1, -1, -1, -1};
      this.mState = 0;
      this.mNewState = -1;
      this.mLastState = -1;
      this.mSubState = -1;
      this.mNewSubState = -1;
      this.mLastSubState = -1;
      this.USE_BACK = -1;
      this.soundOn = false;
      this.mMusicToPlay = -1;
      this.mLoopMusic = false;
      this.CHEAT_UNLOCK_LEVELS = false;
      this.CHEAT_UNLOCK_POWERUPS = false;
      this.mNewPauseState = -1;
      this.mBuyMoreMenu = false;
      this.mBuyMoreExit = false;
      this.mIsDemo = false;
      this.stageLevelNames = (String[][])null;
      this.stageLevelScores = (short[][])null;
      this.stageLevelStars = (byte[][])null;
      this.touchScreenOn = false;
      this.hasKeyboard = true;
      this.tempLang = 0;
      this.bLangSwap = false;
      this.mCanvas = mCanvas;
      gInstance = this;
   }

   /**
    * Returns null if a read fails, because the IOException is swallowed.
    */
   public static String bab(int id) {
      String text = null;

      try {
         // Ids 0 to 2 are built in, one row per id and one column per dialect, so they work before
         // any language file is loaded as long as babdialect is already valid.
         if (id <= 2) {
            text = babble_szSource[id - 0][babdialect];
         } else {
            // each entry has an offset in the table at the start of the data
            babdis.reset();
            // Shift binds looser than minus, so this skips (id - 3) * 4 bytes to the 4-byte table
            // entry. For id 5 it skips 8 bytes and reads the int stored at bytes 8 to 11.
            babdis.skip(id - 3 << 2);
            // The stored offset is counted from the byte after the table entry that was just read,
            // not from the start of the data.
            babdis.skip(babdis.readInt());
            babdis.skip(2L);
            text = babdis.readUTF();
         }
      } catch (IOException e) {
      }

      return text;
   }

   /**
    * A negative dialect means "derive it from locale". loadLanguage always passes -1, so the
    * locale string decides the language.
    */
   public static void bab_init(String path, String locale, int dialect) {
      try {
         if (dialect < 0) {
            dialect = bab_locale(locale);
            // An unknown locale falls back to dialect 0, the first entry of babble_languages.
            if (dialect == -1) {
               dialect = 0;
            }
         }

         // Clears the partial-match flag that bab_locale sets in bit 15. For example, 32769
         // becomes dialect 1.
         babdialect = (byte)(dialect & 32767);
         InputStream stream = c2ma.android.J2MEProxy.getStream(path + "." + babble_languages[babdialect]);
         DataInputStream dataStream = new DataInputStream(stream);
         // The language file starts with a 4-byte length followed by that many bytes of table and
         // strings.
         int size = dataStream.readInt();
         babdata = new byte[size];
         int read = 0;

         // A single read may return fewer bytes than asked, so the loop repeats until all size
         // bytes are in. A stream that ends early would return -1 here instead of adding bytes.
         do {
            read += dataStream.read(babdata, read, size - read);
         } while(read < size);
      } catch (IOException e) {
      }

      // Wraps the whole file so bab can reset to offset 0 and seek for each lookup.
      babdis = new DataInputStream(new ByteArrayInputStream(babdata));
      gc();
      // With caching on, every text id is read once up front and the stream is dropped afterwards.
      // Later text must then come through getText, which serves gCachedText.
      if (Boxal.bInfCacheStrings) {
         gCachedText = new String[480];

         for(int i = 0; i < gCachedText.length; ++i) {
            gCachedText[i] = bab(i);
         }

         try {
            babdis.close();
         } catch (Exception e) {
         }

         babdis = null;
      }

   }

   /**
    * Returns an exact index, a prefix match with bit 15 set (index | 32768), or -1. For example,
    * "fr-CA" has no exact entry, matches "fr" at index 1, and returns 32769.
    */
   public static int bab_locale(String locale) {
      if (locale == null) {
         try {
            // A null locale falls back to the device's microedition.locale system property.
            locale = c2ma.android.J2MEProxy.getProperty("microedition.locale");
         } catch (Exception e) {
            locale = null;
         }
      }

      if (locale != null) {
         int index;
         // Case-insensitive exact comparison against each entry. The loop leaves index equal to
         // the array length when nothing matches.
         for(index = 0; index < babble_languages.length && babble_languages[index].toLowerCase().compareTo(locale.toLowerCase()) != 0; ++index) {
         }

         if (index >= babble_languages.length) {
            index = -1;
         }

         if (index == -1) {
            // no exact match: try the language part only
            for(int i = 0; i < babble_languages.length; ++i) {
               // Compares only the first two characters, so the locale must be at least two
               // characters long for substring to succeed.
               if (babble_languages[i].toLowerCase().substring(0, 2).compareTo(locale.toLowerCase().substring(0, 2)) == 0) {
                  return i | 32768;
               }
            }
         }

         return index;
      }

      return -1;
   }

   /**
    * Replaces every occurrence of pattern. The search restarts from the start of the updated text,
    * so pattern must be non-empty and must not appear inside replacement.
    */
   static String convertString(String pattern, String replacement, String text) {
      int index;
      while((index = text.indexOf(pattern)) >= 0) {
         text = text.substring(0, index) + replacement + text.substring(index + pattern.length());
      }

      return text;
   }

   public static void gc() {
      // The Boxal.bInfNoSystemGC flag turns off explicit collection requests.
      if (!Boxal.bInfNoSystemGC) {
         c2ma.android.J2MEProxy.gc();
      }

   }

   public static GameState getInstance() {
      return gInstance;
   }

   /**
    * When caching is on, id must be below 480, the size of gCachedText.
    */
   static String getText(int id) {
      if (Boxal.bInfCacheStrings) {
         System.out.println("gCachedText");
         return gCachedText[id];
      }

      return bab(id);
   }

   /**
    * Builds the list of selectable dialect indices from the language-list app property. With no
    * property, or no recognised entry, every entry of babble_languages is offered in order.
    */
   private int[] setupLangs() {
      int[] languages = null;
      String langList = this.mCanvas.mMidlet.getAppProperty("C2M-LangList");
      if (langList == null) {
         languages = new int[babble_languages.length];

         for(int i = 0; i < languages.length; ++i) {
            languages[i] = i;
         }
      } else {
         String[] entries = this.split(langList, ",");

         int i;
         for(i = 0; i < entries.length; ++i) {
            // "en-US" is treated as "en-GB" and bLangSwap records that the swap happened.
            if (entries[i].indexOf("en-US") >= 0) {
               Tools.println("found EN-US");
               Tools.println("babble_languages.length:");
               Tools.println(babble_languages.length);
               entries[i] = "en-GB";
               this.bLangSwap = true;
            }
         }

         Vector found = new Vector();

         // Uses substring matching, so an entry such as " fr-FR" with a leading space still
         // matches. An entry listed twice yields the same dialect twice.
         for(i = 0; i < entries.length; ++i) {
            for(int j = 0; j < babble_languages.length; ++j) {
               if (entries[i].indexOf(babble_languages[j]) >= 0) {
                  found.addElement(Integer.toString(j));
               }
            }
         }

         if (found.size() == 0) {
            languages = new int[babble_languages.length];

            for(i = 0; i < languages.length; ++i) {
               languages[i] = i;
            }
         } else {
            // For example, the property "fr-FR,en-US" yields [1, 0].
            languages = new int[found.size()];

            for(i = 0; i < languages.length; ++i) {
               languages[i] = Integer.parseInt((String)found.elementAt(i));
            }
         }
      }

      return languages;
   }

   /**
    * Demo is the default. Only a non-empty demo property whose trimmed text has a hashCode equal
    * to this fixed constant switches demo off.
    */
   public boolean isDemoVersion() {
      boolean demo = true;
      String property = this.appProperty("C2M-Demo");
      if (property != null && property.length() != 0 && property.trim().hashCode() == -1657742682) {
         demo = false;
      }

      return demo;
   }

   /**
    * Shows the buy entry only when the buy-setup property and the URL property for the current
    * dialect are both non-empty, and the setup text contains "menu" for the main-menu case or
    * "exit" for the outro case. For example, a setup of "menu" gives true in the menu and false on
    * exit.
    */
   private boolean showBuyButton(boolean inMenu) {
      boolean show = true;
      String setup = this.appProperty("C2M-BuySetup");
      String url = this.appProperty("C2M-URL-" + babble_languages[babdialect]);
      if (setup != null && setup.length() != 0) {
         if (url != null && url.length() != 0) {
            if (inMenu) {
               if (setup.indexOf("menu") <= -1) {
                  show = false;
               }
            } else if (setup.indexOf("exit") <= -1) {
               show = false;
            }
         } else {
            show = false;
         }
      } else {
         show = false;
      }

      return show;
   }

   /**
    * Literal, non-regex split that keeps empty parts. "a,b," gives ["a", "b", ""], and text
    * without the separator gives a one-element array.
    */
   private String[] split(String text, String separator) {
      Vector parts = new Vector();
      String rest = text;

      int index;
      for(index = rest.indexOf(separator); index >= 0; index = rest.indexOf(separator)) {
         parts.addElement(rest.substring(0, index));
         rest = rest.substring(index + separator.length());
      }

      parts.addElement(rest);
      String[] result = new String[parts.size()];
      if (parts.size() > 0) {
         for(index = 0; index < parts.size(); ++index) {
            result[index] = (String)parts.elementAt(index);
         }
      }

      return result;
   }

   /**
    * Uses the per-dialect label property when it is present, truncated to 16 characters. Otherwise
    * it falls back to built-in text 474 for demos and 475 for the full game.
    */
   public String getBuyLabel() {
      String property = this.appProperty("C2M-Label-" + babble_languages[babdialect]);
      String label;
      if (property != null && property.length() != 0) {
         int length;
         StringBuffer buffer;
         if (property.indexOf("\\u") >= 0) {
            buffer = new StringBuffer(property);
            char[] hex = new char[4];

            // replace \\uXXXX escapes with the characters they stand for
            for(int index = 0; index < buffer.length(); ++index) {
               if (buffer.charAt(index) == '\\' && buffer.charAt(index + 1) == 'u') {
                  buffer.getChars(index + 2, index + 6, hex, 0);
                  buffer.setCharAt(index, (char)Integer.parseInt(new String(hex), 16));
                  buffer.delete(index + 1, index + 6);
               }
            }

            label = buffer.toString();
            length = label.length();
            // The 16-character limit is applied after decoding, so it counts decoded characters.
            label = label.substring(0, length < 16 ? length : 16);
         } else {
            length = property.length();
            label = property.substring(0, length < 16 ? length : 16);
         }
      } else if (this.mIsDemo) {
         label = getText(474);
      } else {
         label = getText(475);
      }

      return label;
   }

   /**
    * Normalises a missing or empty per-dialect URL property to null.
    */
   public String getBuyURL() {
      String url = this.appProperty("C2M-URL-" + babble_languages[babdialect]);
      if (url == null || url.length() == 0) {
         url = null;
      }

      return url;
   }

   void clearScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
   }

   /**
    * Draws the empty-star image centred on (x, y), then draws the filled-star image over it
    * through a clip that exposes only the first `stars` stars.
    */
   void drawLevelStars(Graphics graphics, int x, int y, int stars, int score) {
      graphics.drawImage(GameResourceMgr.loadImage((short)516), x, y, 3);
      int left = x - (GameResourceMgr.loadImage((short)516).getWidth() >> 1);
      int top = y - (GameResourceMgr.loadImage((short)516).getHeight() >> 1);
      // The clip width is a leading margin when any stars are shown, plus one star width per star,
      // plus a trailing margin at 5 or more stars. For example, 2 stars expose
      // LEVEL_SCORE_IMG_STAR_X + 2 * LEVEL_SCORE_IMG_STAR_SIZE pixels from the image's left edge.
      int clipWidth = (stars > 0 ? LEVEL_SCORE_IMG_STAR_X : 0) + LEVEL_SCORE_IMG_STAR_SIZE * stars + (stars >= 5 ? LEVEL_SCORE_IMG_STAR_X : 0);
      graphics.setClip(left, top, clipWidth, GameResourceMgr.loadImage((short)516).getHeight());
      graphics.drawImage(GameResourceMgr.loadImage((short)517), x, y, 3);
      // Restores the full-screen clip so later drawing is not cut off.
      graphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
      // A negative score hides the score text.
      if (score >= 0) {
         gFonts[1].drawString(graphics, "" + score, x, y + LEVEL_SCORE_TEXT_Y, 3);
      }

   }

   /**
    * Builds the label for a control placeholder by joining the texts of the key types this device
    * has. Key 45 combines the texts from ids 48, 46, 45 and 47 as the Boxal flags allow; other
    * keys combine the navigation text with the numeric-key text at keyId + 4.
    */
   String getKeyText(int keyId) {
      String text = null;
      if (keyId == 45) {
         text = this.getSoftkeyText(48);
         if (Boxal.bInfCNK) {
            text = this.addKeyText(text, 46);
         }

         if (Boxal.bInfOkKey) {
            text = this.addKeyText(text, 45);
         }

         if (Boxal.bInfNumKeys) {
            text = this.addKeyText(text, 47);
         }
      } else {
         if (Boxal.bInfNavKeys) {
            // For example, keyId 37 with both navigation and numeric keys gives text 37 + "/ " +
            // text 41.
            text = this.addKeyText((String)null, keyId);
         }

         if (Boxal.bInfNumKeys) {
            text = this.addKeyText(text, keyId + 4);
         }
      }

      // The fallback string appears only when no key flag produced any text.
      return text == null ? "NULL!! SET KEYS IN BOXGEN!" : text;
   }

   /**
    * Puts "/ " between entries; a null text starts a new label.
    */
   String addKeyText(String text, int id) {
      if (text != null) {
         text = text + "/ ";
      } else {
         text = "";
      }

      return text + getText(id);
   }

   /**
    * Key 48 is the left softkey letter and any other key is the right one. Before a language is
    * loaded (babdialect < 0) only the left letter is available, taken from the third built-in row
    * for the highlighted language.
    */
   String getSoftkeyText(int key) {
      String text;
      if (babdialect >= 0) {
         switch (key) {
            case 48:
               text = getText(!Boxal.bInfPandQ ? 48 : 2);
               break;
            default:
               text = getText(Boxal.bInfPandQ ? 50 : 49);
         }
      } else if (Boxal.bInfPandQ && key == 48) {
         text = babble_szSource[2][this.languages_available[this.tempLang]];
      } else {
         text = "";
      }

      return text;
   }

   void drawSoftkeys(Graphics graphics) {
      // Past STATE_LANGUAGE, the right softkey picture becomes the pause image when its text
      // starts with text 10, and the back image otherwise.
      if (this.mState > 2 && this.mSoftkey != null) {
         if (this.mSoftkeyText[1] != null && this.mSoftkeyText[1].startsWith(getText(10))) {
            this.mSoftkey[1] = this.iPauseImage;
         } else {
            this.mSoftkey[1] = this.iBackImage;
         }
      }

      if (Boxal.bInfPandQ) {
         int pandQOffset = SOFTKEYS_WIDTH / 6;
      }

      int leftWidth = 0;
      int leftHeight = 0;
      int rightWidth = 0;
      int rightHeight = 0;
      // Sizes stay 0 when there are no images, for example in STATE_OUTRO, which clears mSoftkey.
      if (this.mSoftkey != null) {
         rightWidth = this.mSoftkey[1].getWidth();
         rightHeight = this.mSoftkey[1].getHeight();
         leftWidth = this.mSoftkey[0].getWidth();
         leftHeight = this.mSoftkey[0].getHeight();
      }

      // Resets any clip left by earlier drawing so the softkeys are not cut off.
      graphics.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
      if (this.mSoftkeyVisible[1]) {
         if (this.mSoftkey != null && this.mSoftkey[1] != null) {
            // Slot 1 is drawn at the top-right corner and shifted down one pixel while firePressed
            // is set.
            graphics.drawImage(this.mSoftkey[1], GameCanvas.WIDTH - rightWidth, this.firePressed ? 1 : 0, 0);
            // No label is printed on top of the pause picture.
            if (this.mState > 2 && !this.mSoftkeyText[1].startsWith(getText(10))) {
               if (GameCanvas.isHandset(3)) {
                  gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[1], 1, GameCanvas.HEIGHT, 36);
               } else if (GameCanvas.isHandset(4)) {
                  gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[1], SOFTKEYS_WIDTH / 2, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, 3);
               } else {
                  gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[1], GameCanvas.WIDTH - (rightWidth >> 1), (rightHeight >> 1) + 3, 3);
               }
            }
         } else if (GameCanvas.isHandset(3)) {
            gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[0], 1, GameCanvas.HEIGHT, 36);
         } else if (GameCanvas.isHandset(4)) {
            gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[0], 1, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, 6);
         } else {
            gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[0], 1, GameCanvas.HEIGHT, 36);
         }
      }

      if (this.mSoftkeyVisible[0]) {
         if (this.mSoftkey != null && this.mSoftkey[0] != null) {
            // Slot 0 is drawn at the bottom-right corner and shifted down one pixel while
            // backPressed is set.
            graphics.drawImage(this.mSoftkey[0], GameCanvas.WIDTH - leftWidth, GameCanvas.HEIGHT - leftHeight + (this.backPressed ? 1 : 0), 0);
            if (GameCanvas.isHandset(3)) {
               gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[0], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, 40);
            } else if (GameCanvas.isHandset(4)) {
               gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[0], GameCanvas.WIDTH - SOFTKEYS_WIDTH / 2, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, 3);
            } else {
               gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[0], GameCanvas.WIDTH - (leftWidth >> 1), GameCanvas.HEIGHT - (leftHeight >> 1) + 3, 3);
            }
         } else if (GameCanvas.isHandset(3)) {
            gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, 40);
         } else if (GameCanvas.isHandset(4)) {
            gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT - SOFTKEYS_HEIGHT / 2, 10);
         } else {
            gFonts[SOFTKEYS_FONT].drawString(graphics, this.mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, 40);
         }
      }

      // Clearing both press flags here makes the one-pixel press offset last exactly one painted
      // frame.
      this.firePressed = false;
      this.backPressed = false;
   }

   public void loadSounds() {
      // Maps each logical sound to a slot. With the one-music flag, sounds 1 to 3 reuse slot 0 and
      // their own name slots stay null, so Boxal.initSound receives only four names.
      byte[] soundIds = new byte[]{0, 1, 2, 3, 4, 5, 6};
      if (Boxal.bInfOneMusic) {
         soundIds[1] = 0;
         soundIds[2] = 0;
         soundIds[3] = 0;
      }

      String[] names = new String[soundIds.length];
      boolean[] types = new boolean[soundIds.length];

      for(int i = 0; i < soundIds.length; ++i) {
         gSounds[i] = soundIds[i];
         if (soundIds[i] == i) {
            names[i] = SOUND_NAMES[i];
            types[i] = SOUND_TYPE[i];
         }
      }

      Boxal.initSound(names, types);
   }

   public void loadFonts() {
      byte[] fontIds = new byte[]{0, 1, 2};

      // fontIds is the identity mapping, so a font already loaded is kept and only missing fonts
      // are built from FONT_NAMES with character spacing -1.
      for(int i = 0; i < fontIds.length; ++i) {
         if (gFonts[fontIds[i]] != null) {
            gFonts[i] = gFonts[fontIds[i]];
         } else {
            Tools.println("Load font ");
            Tools.println(FONT_NAMES[i]);
            gFonts[i] = new HFont(FONT_NAMES[i]);
            gFonts[i].setCharSpacing(-1);
         }
      }

   }

   /**
    * Chooses the ad banner for the state being entered. The main menu, and level select on screens
    * taller than 241 pixels, use banner position 5; the week and show intros use position 4; any
    * other state hides a visible banner.
    */
   void filterAds(int oldState, int newState) {
      if (newState != 5 && (newState != 13 || GameCanvas.HEIGHT <= 241)) {
         if (newState == 16 || newState == 17) {
            this.mCanvas.mMidlet.showAdBanner(4);
            return;
         }

         if (this.mCanvas.mMidlet.isAdVisible()) {
            this.mCanvas.mMidlet.hideAdBanner();
            return;
         }
      } else {
         this.mCanvas.mMidlet.showAdBanner(5);
      }

   }

   /**
    * Restores saved scores and stars into the grid from loadStages. The record holds a version
    * byte, a stage count, and for each stage a level count followed by a short score and a byte of
    * stars per level.
    */
   void loadRms() {
      DataInputStream stream = GameResourceMgr.openRecord("jojorms");

      try {
         if (stream == null) {
            // No record yet means no saved progress, and the zeros from loadStages stay.
            return;
         }

         Tools.println("load rms");
         // A version other than 4 discards the whole record.
         if (stream.readByte() != 4) {
            return;
         }

         // Data is applied only while the saved stage and level counts match the loaded grid, and
         // the stage loop stops at the first mismatching level count. If loadStages has not run,
         // the null access is caught below and nothing is restored.
         if (stream.readByte() == this.stageLevelScores.length) {
            for(byte stage = 0; stage < this.stageLevelScores.length && stream.readByte() == this.stageLevelScores[stage].length; ++stage) {
               for(int level = 0; level < this.stageLevelScores[stage].length; level++, level = (byte)level) {
                  this.stageLevelScores[stage][level] = stream.readShort();
                  this.stageLevelStars[stage][level] = stream.readByte();
               }
            }
         }

         stream.close();
      } catch (Exception e) {
         return;
      }

   }

   /**
    * Writes the same layout that loadRms reads, so any change to one must be mirrored in the
    * other.
    */
   void saveRms() {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);

      try {
         output.writeByte(4);
         output.writeByte(this.stageLevelScores.length);

         for(byte stage = 0; stage < this.stageLevelScores.length; ++stage) {
            output.writeByte(this.stageLevelScores[stage].length);

            for(int level = 0; level < this.stageLevelScores[stage].length; level++, level = (byte)level) {
               output.writeShort(this.stageLevelScores[stage][level]);
               output.writeByte(this.stageLevelStars[stage][level]);
            }
         }

         // Write failures are only printed, so progress can be lost without any visible effect in
         // the game.
         GameResourceMgr.saveRecord("jojorms", buffer);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads the level list: a stage count byte, then per stage a level count byte and that many UTF
    * names. It allocates the score and star arrays to the same shape with zeros and returns false
    * when any read fails.
    */
   boolean loadStages(String fileName) {
      boolean loaded = false;
      DataInputStream stream = GameResourceMgr.loadBin(fileName);

      try {
         short stageCount = (short)stream.readByte();
         this.stageLevelNames = new String[stageCount][];
         this.stageLevelScores = new short[stageCount][];
         this.stageLevelStars = new byte[stageCount][];

         for(int stage = 0; stage < stageCount; ++stage) {
            short levelCount = (short)stream.readByte();
            this.stageLevelNames[stage] = new String[levelCount];
            this.stageLevelScores[stage] = new short[levelCount];
            this.stageLevelStars[stage] = new byte[levelCount];

            for(int level = 0; level < levelCount; ++level) {
               this.stageLevelNames[stage][level] = stream.readUTF();
               this.stageLevelScores[stage][level] = 0;
               this.stageLevelStars[stage][level] = 0;
            }
         }

         stream.close();
         loaded = true;
      } catch (Exception e) {
         Tools.println("Error load stages:");
         Tools.println(fileName);
      }

      return loaded;
   }

   /**
    * Picks a portrait from the first letter of a dialogue line: 'J' gives 473, 'K' gives 474, 'A'
    * gives 472, and 'R' or any other letter gives 475. An empty string would fail at charAt(0).
    */
   short getCharacterId(String text) {
      short imageId = 475;
      if (text.charAt(0) != 'R') {
         if (text.charAt(0) == 'J') {
            imageId = 473;
         } else if (text.charAt(0) == 'K') {
            imageId = 474;
         } else if (text.charAt(0) == 'A') {
            imageId = 472;
         }
      }

      return imageId;
   }

   /**
    * In the runway the options contain only the sound toggle (id 39). Elsewhere credits (id 8) is
    * added as well.
    */
   GameObject makeOptions() {
      GameObject menu;
      if (this.mState == 12) {
         menu = this.makeSimpleMenu(new String[]{this.getSoundText()}, new byte[]{39}, SOFTKEYS_HEIGHT, true);
      } else {
         menu = this.makeSimpleMenu(new String[]{this.getSoundText(), getText(6)}, new byte[]{39, 8}, SOFTKEYS_HEIGHT, true);
      }

      menu.focus(true);
      // On touch-only devices the left softkey is hidden, and the same pattern recurs wherever
      // menus are built.
      if (this.touchScreenOn && !this.hasKeyboard) {
         this.setLeftSoftkey((String)null);
      }

      return menu;
   }

   GameObject makeSimpleMenu(String[] labels, byte[] ids, int top, boolean center) {
      return this.makeSimpleMenu(labels, ids, top, center, this);
   }

   GameObject makeSimpleMenu(String[] labels, byte[] ids, int top, boolean center, UiListener listener) {
      return this.makeSimpleMenu(labels, ids, GameCanvas.WIDTH_2, top, center, listener);
   }

   GameObject makeSimpleMenu(String[] labels, byte[] ids, int x, int top, boolean center) {
      return this.makeSimpleMenu(labels, ids, x, top, center, this);
   }

   /**
    * Builds a vertical button menu in the band from top to GAME_HEIGHT. Hidden up and down arrow
    * images (hash 41 and 42) are added, and the buttons are grouped under a hash-27 container that
    * STATE_LANGUAGE later looks up.
    */
   GameObject makeSimpleMenu(String[] labels, byte[] ids, int x, int top, boolean center, UiListener listener) {
      GameObject menu = new GameObject();
      GameObject buttons = new GameObject((byte)27);
      int areaHeight = GameCanvas.GAME_HEIGHT - top;
      // Row height is the button image height plus a thirtieth of the screen height.
      int itemHeight = GameResourceMgr.loadImage((short)434).getHeight() + GameCanvas.HEIGHT / 30;
      MenuSelector selector = new MenuSelector((byte)3, areaHeight, GameResourceMgr.loadImage((short)434).getWidth(), itemHeight);
      selector.mDontHighlight = true;
      selector.reverse();
      buttons.addProperty(selector);
      buttons.setLocalX(x);
      int y = top;
      // When centring and the rows fit, the block is pushed down by half the spare space. For
      // example, an area of 200 with 3 rows of 40 starts at top + 40.
      if (center && ids.length * itemHeight < areaHeight) {
         y = top + (areaHeight - ids.length * itemHeight) / 2;
      }

      // The container is placed at the middle of the band computed from y; the MenuSelector then
      // lays the buttons out around that point.
      buttons.setLocalY(y + areaHeight / 2);
      GameObject arrow = (GameObject)Helper.createSimpleImage((short)427, GameCanvas.WIDTH, top, 24, 0, (byte)41).visible(false);
      menu.addChild(arrow);
      arrow = (GameObject)Helper.createSimpleImage((short)424, GameCanvas.WIDTH, top + areaHeight, 40, 0, (byte)42).visible(false);
      menu.addChild(arrow);
      int count = labels.length;
      int spacing = areaHeight / (count + 1);

      for(int i = 0; i < count; ++i) {
         GameObject button = Helper.makeButton(labels[i], ids[i], 0, 0, new short[]{434, 436, 435}, listener, 3, (byte)1);
         buttons.addChild(button);
      }

      buttons.focus(true);
      menu.addChild(buttons);
      menu.focus(true);
      return menu;
   }

   /**
    * Only records the request; onUpdate performs the switch on its next run. This lets handlers
    * that are still running inside the current state's objects call it without that state being
    * torn down under them.
    */
   void gotoState(int mNewState) {
      this.mNewState = mNewState;
   }

   void gotoSubState(int mNewSubState) {
      this.mNewSubState = mNewSubState;
   }

   void gotoPauseState(int mNewPauseState) {
      this.mNewPauseState = mNewPauseState;
   }

   GameObject getRoot() {
      return this.mRoot;
   }

   /**
    * Sets up the root, the softkey slots with their next and back images, the demo flag and the
    * version. Touch mode is enabled only when the device has neither navigation nor numeric keys
    * and touch is not disabled.
    */
   void onInit() {
      this.mRoot = new GameObject();
      this.mRoot.focus(true);
      this.mSoftkey = new Image[2];
      this.mSoftkeyVisible = new boolean[2];
      this.mSoftkeyText = new String[2];
      this.mSavedSoftkeyVisible = new boolean[2];
      this.mSavedSoftkeyText = new String[2];
      this.iNextImage = GameResourceMgr.loadImage((short)482);
      this.iBackImage = GameResourceMgr.loadImage((short)430);
      this.iPauseImage = GameResourceMgr.loadImage((short)484);
      this.mSoftkey[0] = this.iNextImage;
      this.mSoftkey[1] = this.iBackImage;
      this.mIsDemo = this.isDemoVersion();
      this.mVersion = this.appProperty("MIDlet-Version");
      this.mFrameStartTime = System.currentTimeMillis();

      this.hasKeyboard = Boxal.bInfNavKeys || Boxal.bInfNumKeys;
      if(!this.hasKeyboard && !Boxal.bInfNoTouch)
            this.touchScreenOn=true;

   }

   /**
    * Resumes first so the pause overlay is destroyed and the saved softkeys restored, then ends
    * the current state before destroying the root.
    */
   void onDestroy() {
      Tools.println("onDestroy state ");
      this.onResume();
      this.onStateEnd();
      this.mRoot.destroyNow();
      gInstance = null;
   }

   /**
    * The main menu holds "play" (id 1) and, when the buy entry is allowed, the buy label (id 47).
    * A demo adds a blinking label at the top right.
    */
   void onMainMenuBegin() {
      this.mClearColor = 1184317;
      this.mMainMenu = new GameObject();
      this.mMainMenu.focus(true);
      this.mMainMenu.addChild(this.makeMainMenuLogo(1));
      String[] labels;
      byte[] ids;
      if (this.mBuyMoreMenu) {
         labels = new String[]{getText(3), this.mBuyMoreText};
         ids = new byte[]{1, 47};
      } else {
         labels = new String[]{getText(3)};
         ids = new byte[]{1};
      }

      this.mMainMenu.addChild(this.makeSimpleMenu(labels, ids, MAINMENU_STARTX, MAINMENU_STARTY, false));
      if (this.mIsDemo) {
         this.mMainMenu.addChild(Helper.makeLabel(getText(54), (byte)0, GameCanvas.WIDTH, 1, 24, (byte)1).addProperty(new BlinkOnFocus(true)));
      }

      this.getRoot().addChild(this.mMainMenu);
      if (this.touchScreenOn && !this.hasKeyboard) {
         this.setLeftSoftkey((String)null);
      }

   }

   void onMainMenuUpdate() {
   }

   /**
    * Values below 10 give the main backdrop. 10 to 14 give a per-stage backdrop, with a different
    * image in STATE_LEVEL_LOSE. 20 to 24 give the per-stage backdrop used behind the intro
    * dialogue.
    */
   GameObject makeMainMenuLogo(int logo) {
      System.out.println("splash - " + logo);
      GameObject object = new GameObject();
      if (logo < 10) {
         object.addChild(Helper.createSimpleImage((short)538, 0, GameCanvas.HEIGHT, 36, 0));
      } else if (logo == 10) {
         if (this.mState == 15) {
            object.addChild(Helper.createSimpleImage((short)524, 0, GameCanvas.HEIGHT, 36, 0));
         } else {
            object.addChild(Helper.createSimpleImage((short)522, 0, GameCanvas.HEIGHT, 36, 0));
         }
      } else if (logo == 11) {
         if (this.mState == 15) {
            object.addChild(Helper.createSimpleImage((short)521, 0, GameCanvas.HEIGHT, 36, 0));
         } else {
            object.addChild(Helper.createSimpleImage((short)519, 0, GameCanvas.HEIGHT, 36, 0));
         }
      } else if (logo == 12) {
         if (this.mState == 15) {
            object.addChild(Helper.createSimpleImage((short)530, 0, GameCanvas.HEIGHT, 36, 0));
         } else {
            object.addChild(Helper.createSimpleImage((short)528, 0, GameCanvas.HEIGHT, 36, 0));
         }
      } else if (logo == 13) {
         if (this.mState == 15) {
            object.addChild(Helper.createSimpleImage((short)533, 0, GameCanvas.HEIGHT, 36, 0));
         } else {
            object.addChild(Helper.createSimpleImage((short)531, 0, GameCanvas.HEIGHT, 36, 0));
         }
      } else if (logo == 14) {
         if (this.mState == 15) {
            object.addChild(Helper.createSimpleImage((short)527, 0, GameCanvas.HEIGHT, 36, 0));
         } else {
            object.addChild(Helper.createSimpleImage((short)525, 0, GameCanvas.HEIGHT, 36, 0));
         }
      } else if (logo == 20) {
         object.addChild(Helper.createSimpleImage((short)523, 0, GameCanvas.HEIGHT, 36, 0));
      } else if (logo == 21) {
         object.addChild(Helper.createSimpleImage((short)520, 0, GameCanvas.HEIGHT, 36, 0));
      } else if (logo == 22) {
         object.addChild(Helper.createSimpleImage((short)529, 0, GameCanvas.HEIGHT, 36, 0));
      } else if (logo == 23) {
         object.addChild(Helper.createSimpleImage((short)532, 0, GameCanvas.HEIGHT, 36, 0));
      } else if (logo == 24) {
         object.addChild(Helper.createSimpleImage((short)526, 0, GameCanvas.HEIGHT, 36, 0));
      }

      return object;
   }

   /**
    * Handles the UI manager's key codes only in the main menu: 9903 opens help, 9904 toggles sound
    * and 9908 opens credits.
    */
   public void processUIKey(int key) {
      switch (this.mState) {
         case 5:
            if (key == 9903) {
               Tools.println("help");
               this.gotoState(7);
            }

            if (key == 9904) {
               Tools.println("sound msg");
               this.switchSound((GameObject)null);
            }

            if (key == 9908) {
               Tools.println("credits");
               this.gotoState(8);
            }
         default:
      }
   }

   /**
    * Also clears the touch state so a release that has already been handled does not produce the
    * same action again.
    */
   void consumeKeyClicked() {
      this.keyClicked = 0;
      if (this.touchScreenOn) {
         TouchScreen.getInstance().resetState();
      }

   }

   /**
    * Ignored while loading. While paused, back from the options or quit-confirm overlay returns to
    * the pause menu, and fire on the quit confirm resumes and goes to the main menu.
    */
   void onKeyClicked(int action) {
      if (!this.mIsLoading) {
         if (this.mIsPaused) {
            if (action == 6) {
               switch (this.mPauseState) {
                  case 6:
                     this.gotoPauseState(0);
                     break;
                  case 9:
                     this.gotoPauseState(0);
               }
            } else if (action == 5) {
               switch (this.mPauseState) {
                  case 9:
                     this.onResume();
                     this.gotoState(5);
               }
            }
         } else {
            // The fire and back click sounds play before the state is handled, even when the state
            // then ignores the action.
            if (action == 5) {
               this.playSfx(4);
            } else if (action == 6) {
               this.playSfx(5);
            }

            Tools.println("action ");
            Tools.println(action);
            switch (this.mState) {
               case 1:
                  this.gotoState(2);
                  break;
               case 3:
                  // The answer to the sound question sets soundOn before the logo screen starts,
                  // which is the first state that sets music.
                  if (action == 5) {
                     this.soundOn = true;
                     this.gotoState(4);
                  } else if (action == 6) {
                     this.soundOn = false;
                     this.gotoState(4);
                  }
                  break;
               case 4:
                  // On touch devices the logo screen advances through onTouched instead.
                  if (!this.touchScreenOn) {
                     this.gotoState(5);
                  }
                  break;
               case 5:
                  if (action == 6) {
                     this.mCanvas.quit();
                  }
                  break;
               case 6:
                  if (action == 6) {
                     this.gotoState(5);
                  }
                  break;
               case 7:
                  if (action == 6) {
                     this.gotoState(5);
                  }
                  break;
               case 8:
                  if (action == 6) {
                     this.gotoState(5);
                  }
                  break;
               case 9:
                  if (action == 5) {
                     this.gotoState(19);
                  }

                  if (action == 6) {
                     this.gotoState(5);
                  }
                  break;
               case 12:
                  this.mLevelRunway.onKeyClicked(action);
                  break;
               case 13:
                  if (action == 6) {
                     this.gotoState(5);
                  }
                  break;
               // Win: fire moves to level select through nextLevel(true), and back replays the
               // runway.
               case 14:
                  if (action == 5) {
                     this.nextLevel(true);
                  } else if (action == 6) {
                     this.gotoState(12);
                  }
                  break;
               case 15:
                  if (action == 5) {
                     this.gotoState(12);
                  } else if (action == 6) {
                     this.gotoState(5);
                  }
                  break;
               case 16:
                  if (action == 5) {
                     this.gotoState(17);
                  } else if (action == 6) {
                     this.gotoState(13);
                  }
                  break;
               case 17:
                  if (action == 5) {
                     // The dialogue's first page focuses at start. The first fire removes the
                     // property of hash type 44 and targets -WIDTH, bringing the second page,
                     // which sits one screen width to the right, into view. The second fire starts
                     // the runway.
                     GameObject dialog = this.getRoot().getChildByHashName((byte)43);
                     if (dialog.mChild.hasFocus()) {
                        // slide to the second speaker
                        dialog.mChild.focus(false);
                        dialog.mChild.mNext.focus(true);
                        dialog.getPropertyByHashType((byte)44).destroy();
                        dialog.addProperty(new ObjectExtension(-GameCanvas.WIDTH, 0, MOVER_SPEED));
                     } else {
                        this.gotoState(12);
                     }
                  } else if (action == 6) {
                     this.gotoState(this.mLastState);
                  }
                  break;
               case 18:
                  if (action == 5) {
                     this.gotoState(5);
                  }
                  break;
               case 19:
               case 20:
               case 21:
                  // Fire follows the buy link only where it is allowed: in the more-games and
                  // demo-end states through mBuyMoreMenu, and in the outro through mBuyMoreExit.
                  // The URL is handed to the MIDlet before quitting.
                  if (action == 5 && (this.mBuyMoreMenu && (this.mState == 20 || this.mState == 21) || this.mBuyMoreExit && this.mState == 19)) {
                     this.mCanvas.mMidlet.mGotoUrl = this.mBuyMoreUrl;
                     this.mCanvas.quit();
                  }

                  if (action == 6) {
                     // Back in the outro quits only when the buy link is offered there. The other
                     // two states return to the state they came from.
                     if (this.mState == 19) {
                        if (this.mBuyMoreExit) {
                           this.mCanvas.quit();
                        }
                     } else {
                        this.gotoState(this.mLastState);
                     }
                  }
            }
         }
      }

   }

   @Override
   public void onMessage(GameObject object, int message) {
      // While paused, fire on a pause-menu button resumes (45), opens options (6), asks to quit
      // (9) or toggles sound (39). The click is consumed afterwards so it does not fire again on
      // the next frame.
      if (this.mIsPaused) {
         switch (message) {
            case 5:
               if (object.mHashName == 45) {
                  bSleeping = false;
                  this.onResume();
               } else if (object.mHashName == 6) {
                  this.gotoPauseState(6);
               } else if (object.mHashName == 9) {
                  this.gotoPauseState(9);
               } else if (object.mHashName == 39) {
                  Tools.println("sound");
                  this.switchSound(object);
               }
         }

         this.consumeKeyClicked();
      } else {
         switch (this.mState) {
            case 2:
               // Language buttons carry their dialect index as the hash name, so it indexes
               // babble_languages directly.
               this.loadLanguage("/language", babble_languages[object.mHashName], -1);
               Boxal.setFrenchSoftkeys(babdialect == 1);
               Tools.println("init lang");
               this.gotoState(3);
               break;
            case 5:
               switch (message) {
                  case 5:
                     // The menu is disabled first so no further button can fire before the state
                     // change happens on the next update.
                     this.mMainMenu.enable(false);
                     Tools.println("onMesage fire");
                     Tools.println(message);
                     if (object.mHashName == 1) {
                        Tools.println("new game");
                        // Both play and the catch-all case lead through state changes; nextLevel
                        // picks the level to highlight before level select opens.
                        this.nextLevel(false);
                     } else if (object.mHashName == 9) {
                        Tools.println("exit");
                        this.mCanvas.quit();
                     } else if (object.mHashName == 7) {
                        Tools.println("help");
                        this.gotoState(7);
                     } else if (object.mHashName == 6) {
                        Tools.println("options");
                        this.gotoState(6);
                     } else if (object.mHashName == 47) {
                        Tools.println("options");
                        this.gotoState(20);
                     } else {
                        this.gotoState(5);
                     }
                  default:
                     break;
               }
               break;
            case 6:
               if (object.mHashName == 39) {
                  if (message == 5) {
                     Tools.println("sound msg");
                     this.switchSound(object);
                     this.consumeKeyClicked();
                  }
               } else if (object.mHashName == 8) {
                  Tools.println("credits");
                  this.gotoState(8);
               }
               break;
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            default:
               break;
            case 13:
               System.out.println("" + (int)object.mHashName);
               if (object.mHashName == 40) {
                  // The level id comes from the "level" value stored on the button by
                  // onSelectLevelBegin.
                  this.levelToLoad = DataTable.getInteger(object, "level", -1);
                  System.out.println("Select level - " + this.levelToLoad);
                  // Demos allow only encoded ids 0 and 1, the first two levels of stage 0. For
                  // example, 2, or 65536 for stage 1 level 0, leads to the demo-end state.
                  if (this.mIsDemo && this.levelToLoad > 1) {
                     this.gotoState(21);
                  } else if ((this.levelToLoad & 255) == 0) {
                     this.gotoState(16);
                  } else {
                     this.gotoState(17);
                  }
               } else {
                  MenuSelector weekSelector;
                  int position;
                  if (object.mHashName == 49) {
                     // keep the level page in step with the selected week
                     position = object.mParent.getChildPosition(object);
                     weekSelector = MenuSelector.getMenuSelector(object.mParent);
                     weekSelector.sortItems(object.mParent, 0);
                     GameObject levelPages = this.getRoot().getChildTreeByHashName((byte)52);
                     if (levelPages != null) {
                        GameObject[] pages = levelPages.getChildArray();
                        MenuSelector.getMenuSelector(levelPages).setCurrent(pages[position]);
                        MenuSelector.getMenuSelector(levelPages).sortItems(levelPages, 0);
                     }
                  }
               }
         }
      }

   }

   /**
    * A level unlocks when the level before it has at least 3 stars. Level 0 of a stage checks the
    * last level of the previous stage, and stage 0 level 0 is always open. Indices outside the
    * grid are locked, and the cheat flag opens everything.
    */
   boolean shouldEnable(int stage, int level) {
      boolean enabled = true;
      if (!this.CHEAT_UNLOCK_LEVELS) {
         if (stage >= this.stageLevelStars.length) {
            enabled = false;
         } else if (level >= this.stageLevelStars[stage].length) {
            enabled = false;
         } else if (level == 0) {
            if (stage != 0 && this.stageLevelStars[stage - 1][this.stageLevelStars[stage - 1].length - 1] < 3) {
               enabled = false;
            }
         } else if (this.stageLevelStars[stage][level - 1] < 3) {
            enabled = false;
         }
      }

      return enabled;
   }

   /**
    * Scans all levels in order, so levelToLoad ends as the last unlocked level, and allEnabled
    * records whether none is locked.
    */
   boolean nextLevel(boolean afterWin) {
      boolean selectLevel = false;
      int previousLevel = this.levelToLoad;
      boolean allEnabled = true;

      for(int stage = 0; stage < this.stageLevelNames.length; ++stage) {
         for(int level = 0; level < this.stageLevelNames[stage].length; ++level) {
            if (this.shouldEnable(stage, level)) {
               this.levelToLoad = (stage << 16) + level;
            } else {
               allEnabled = false;
            }
         }
      }

      // The end-game screen is reached only after a win on the final level of the final stage with
      // everything unlocked. For example, with 5 stages of 4 levels, previousLevel must be (4 <<
      // 16) + 3 = 262147.
      if (afterWin && allEnabled && previousLevel >> 16 == this.stageLevelNames.length - 1 && (previousLevel & 255) == this.stageLevelNames[this.stageLevelNames.length - 1].length - 1) {
         this.gotoState(18);
      } else {
         this.gotoState(13);
         selectLevel = true;
      }

      return selectLevel;
   }

   /**
    * Builds level select: a row of week buttons (hash 49) and a hash-52 container holding one
    * level page per stage. Each page has its own MenuSelector, and both selectors start at the
    * stage and level in levelToLoad.
    */
   void onSelectLevelBegin() {
      Tools.println("onSelectLevelBegin");
      int halfButtonHeight = GameResourceMgr.getHeight((short)445) / 2;
      GameObject container = new GameObject();
      container.focus(true);
      this.getRoot().addChild(container);
      GameObject levelPages = new GameObject((byte)52);
      levelPages.focus(true);
      MenuSelector pageSelector = new MenuSelector((byte)1, GameCanvas.WIDTH, GameCanvas.WIDTH, GameCanvas.WIDTH);
      levelPages.addProperty(pageSelector);
      GameObject weekButtons = new GameObject();
      weekButtons.focus(true);
      MenuSelector weekSelector = new MenuSelector((byte)1, GameCanvas.WIDTH, GameCanvas.WIDTH, GameResourceMgr.getWidth((short)445) - GameResourceMgr.getWidth((short)445) / 8);
      weekButtons.addProperty(weekSelector);
      weekButtons.setLocalXY(GameCanvas.WIDTH_2, halfButtonHeight);
      int titleY = halfButtonHeight + halfButtonHeight + GameCanvas.HEIGHT / 15;
      GameObject title = new GameObject();
      int titleOffset = 15;
      if (GameCanvas.isHandset(2)) {
         titleOffset = 40;
      } else if (GameCanvas.isHandset(0) || GameCanvas.isHandset(3)) {
         titleOffset = 20;
      }

      title.addProperty(new GameSprite((short)507, 0, 3, 0, titleOffset));
      title.addProperty(new GameText(getText(26), (byte)1));
      title.setLocalXY(GameCanvas.WIDTH_2, titleY);
      GameObject leftArrow = (GameObject)Helper.createSimpleImage((short)425, -GameCanvas.WIDTH_2, 0, 6, 0, (byte)41).visible(false);
      GameObject rightArrow = (GameObject)Helper.createSimpleImage((short)426, GameCanvas.WIDTH_2, 0, 10, 0, (byte)42).visible(false);
      container.addChild(title);
      container.addChild(weekButtons);
      int menuTop = titleY + GameCanvas.HEIGHT / 15;
      int menuHeight = GameCanvas.GAME_HEIGHT - menuTop;
      GameObject upArrow = (GameObject)Helper.createSimpleImage((short)427, GameCanvas.WIDTH, menuTop, 24, 0, (byte)41).visible(false);
      GameObject downArrow = (GameObject)Helper.createSimpleImage((short)424, GameCanvas.WIDTH, menuTop + menuHeight, 40, 0, (byte)42).visible(false);
      int menuY = menuHeight / 2 + menuTop;
      levelPages.setLocalXY(GameCanvas.WIDTH_2, menuY);
      int textIndex = 0;

      int level;
      for(int week = 0; week < this.stageLevelNames.length; ++week) {
         GameObject levelPage = new GameObject();
         MenuSelector levelSelector = new MenuSelector((byte)2, GameCanvas.WIDTH_2);
         System.out.println("dont highlight");
         levelSelector.mDontHighlight = true;
         levelSelector.reverse();
         levelPage.addProperty(levelSelector);
         levelPages.addChild(levelPage);
         // Each week's button images are offset by the week number: week + 450 for the first image
         // and week + 445 for the other two.
         GameObject weekButton = Helper.makeButton("", (byte)49, 0, 0, new short[]{(short)(week + 450), (short)(week + 445), (short)(week + 445)}, this, 3, SELECT_LEVEL_BUTTON_FONT);
         // The first week carries an extra left-side sprite and the fifth week an extra right-side
         // sprite, each offset by a per-handset amount.
         if (week == 0) {
            if (GameCanvas.isHandset(0)) {
               weekButton.addProperty(new GameSprite((short)428, 0, 6, -120, 5));
            } else if (GameCanvas.isHandset(1)) {
               weekButton.addProperty(new GameSprite((short)428, 0, 6, -204, 5));
            } else {
               weekButton.addProperty(new GameSprite((short)428, 0, 6, -80, 5));
            }
         }

         if (week == 4) {
            if (GameCanvas.isHandset(0)) {
               weekButton.addProperty(new GameSprite((short)429, 0, 10, 120, 5));
            } else if (GameCanvas.isHandset(1)) {
               weekButton.addProperty(new GameSprite((short)429, 0, 10, 204, 5));
            } else {
               weekButton.addProperty(new GameSprite((short)429, 0, 10, 80, 5));
            }
         }

         weekButtons.addChild(weekButton);
         container.onUpdate(this);
         // A week whose first level is locked shows a lock sprite, and both its button and its
         // page are disabled.
         if (!this.shouldEnable(week, 0)) {
            GameObject lock = new GameObject();
            lock.addProperty(new GameSprite((short)476));
            weekButton.addChild(lock);
         }

         if (this.levelToLoad >> 16 == week) {
            weekSelector.setCurrent(weekButton);
            weekSelector.sortItems(weekButtons, 0);
            pageSelector.setCurrent(levelPage);
         }

         if (!this.shouldEnable(week, 0)) {
            levelPage.enable(false);
            weekButton.enable(false);
         }

         // The offset tables have 4 entries indexed by level, so each stage may hold at most 4
         // levels.
         for(level = 0; level < this.stageLevelNames[week].length; ++level) {
            int[] xOffsets;
            int[] yOffsets;
            if (GameCanvas.isHandset(0)) {
               xOffsets = new int[]{-95, 95, -95, 95};
               yOffsets = new int[]{-45, -45, 0, 0};
            } else if (GameCanvas.isHandset(1)) {
               xOffsets = new int[]{-161, 161, -161, 161};
               yOffsets = new int[]{-70, -70, 0, 0};
            } else {
               xOffsets = new int[]{-58, -58, -58, -58};
               yOffsets = new int[]{-45, -10, 25, 60};
            }

            byte font = SELECT_LEVEL_BUTTON_FONT;
            if (GameCanvas.isHandset(2) || GameCanvas.isHandset(3)) {
               font = FONT_SMALL;
            }

            // Unlocked buttons show text 400 + the level's running index across all stages, a
            // newline, one '*' per star and the score times 10. Locked buttons have no text and
            // get the locked images and a lock sprite.
            GameObject levelButton = Helper.makeButton(this.shouldEnable(week, level) ? getText(textIndex + 400) + "\n" + this.getStars(this.stageLevelStars[week][level]) + " " + this.stageLevelScores[week][level] * 10 : "", (byte)40, xOffsets[level], yOffsets[level], this, font);
            levelPage.addChild(levelButton);
            container.onUpdate(this);
            if (!this.shouldEnable(week, level)) {
               Helper.changeButtonImages(levelButton, new short[]{433, 433, 433});
               GameObject lock = new GameObject();
               lock.addProperty(new GameSprite((short)476));
               levelButton.addChild(lock);
               levelButton.enable(false);
            }

            if (this.levelToLoad >> 16 == week && (this.levelToLoad & 255) == level) {
               levelSelector.setCurrent(levelButton);
            }

            // Stores the encoded id that onMessage reads back when the button fires.
            DataTable.setInteger(levelButton, "level", (week << 16) + level);
            ++textIndex;
         }
      }

      container.addChild(levelPages);
      if (this.touchScreenOn && !this.hasKeyboard) {
         this.setLeftSoftkey((String)null);
      }

      Tools.println("onSelectLevelBegin end");
   }

   /**
    * Runs once loading has finished, so the resources loaded for the state are available. It
    * resets the state clock and input, then builds the state's objects under the fresh root that
    * onStateEnd left.
    */
   void onStateBegin() {
      this.mStateFlags = 1;
      this.mStateStartTime = System.currentTimeMillis();
      this.mStateTime = 0L;
      this.mClearColor = 0;
      this.keyClicked = 0;
      // Softkey texts need the language data, so they are skipped in the states before a language
      // is loaded.
      if(babdata!=null)
    	  this.setSoftkeys(this.mState);
      // From the logo screen on, the runway plays the game music and every other state the menu
      // music. setMusic restarts playback only when the id changes.
      if (this.mState >= 4) {
         if (this.mState == 12) {
            this.setMusic(1, true);
         } else {
            this.setMusic(0, true);
         }
      }

      switch (this.mState) {
         case 1:
            this.mClearColor = 16777215;
            this.getRoot().addChild(Helper.createSimpleImage((short)477, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, 3, 0));
            this.getRoot().addChild(Helper.createSimpleImage((short)506, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, 3, 0));
            break;
         case 2:
            this.languages_available = this.setupLangs();
            // With a single available language the menu is skipped and the sound question follows
            // directly.
            if (this.languages_available.length == 1) {
               this.loadLanguage("/language", babble_languages[this.languages_available[0]], -1);
               Tools.println("init lang");
               this.gotoState(3);
            } else {
               String[] labels = new String[this.languages_available.length];
               byte[] ids = new byte[this.languages_available.length];

               for(int i = 0; i < ids.length; ++i) {

                  labels[i] = babble_szSource[0][this.languages_available[i]];
                  ids[i] = (byte)this.languages_available[i];
                  Tools.println("lang");
                  Tools.println(i);
               }

               this.mMainMenu = this.makeSimpleMenu(labels, ids, SOFTKEYS_HEIGHT, true);
               this.getRoot().addChild(this.mMainMenu);
            }

            if (this.touchScreenOn && !this.hasKeyboard) {
               this.setLeftSoftkey((String)null);
            }
            break;
         case 3:
            this.getRoot().addChild(Helper.makeYesNoMessageBox(11, this));
            break;
         case 4:
            this.mClearColor = 1184317;
            this.getRoot().addChild(this.makeMainMenuLogo(0));
            String pressKeyText = getText(!this.touchScreenOn ? 27 : 479);
            this.getRoot().addChild(Helper.makeLabel(pressKeyText, (byte)0, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, 3, (byte)1, GameCanvas.WIDTH - 5, -1, false).addProperty(new BlinkOnFocus(true)));
            // The buy label, URL and both placements are decided once here, before the main menu
            // and help read them.
            this.mBuyMoreText = this.getBuyLabel();
            this.mBuyMoreUrl = this.getBuyURL();
            this.mBuyMoreMenu = this.showBuyButton(true);
            this.mBuyMoreExit = this.showBuyButton(false);
            break;
         case 5:
            this.onMainMenuBegin();
            break;
         case 6:
            this.getRoot().addChild(this.makeOptions());
            break;
         case 7:
            String helpText = getText(15);
            String withMoreGames;
            if (this.mBuyMoreMenu) {
               String moreText = this.mIsDemo ? getText(470) : getText(471);
               // The help text's {moregames} placeholder becomes a line built from text 470 or 471
               // with {more} replaced by the buy label, or a single space when there is no buy
               // entry. Control and how-to-play texts are appended after it.
               String moreGames = "\n" + convertString("{more}", this.mBuyMoreText, moreText) + "\n";
               withMoreGames = convertString("{moregames}", moreGames, helpText) + "\n\n";
            } else {
               withMoreGames = convertString("{moregames}", " ", helpText) + "\n\n";
            }

            String withControls = withMoreGames + getText(57);
            String separated = withControls + "\n\n";
            String fullHelp = separated + this.getHowToPlayText();
            this.getRoot().addChild(Helper.makeMessageBox(fullHelp, -1, -1, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
            break;
         case 8:
            getText(17);
            String creditsText = getText(16) + "\n\nv1.0.0";
            this.getRoot().addChild(Helper.makeMessageBox(creditsText, -1, -1, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
            break;
         case 9:
            this.getRoot().addChild(Helper.makeYesNoMessageBox(13, this));
            break;
         case 12:
            Tools.println("STATE_RUNWAY begin");
            // The runway screen is not cleared each frame, and cached images are released before
            // the level starts.
            this.mStateFlags = 0;
            GameResourceMgr.destroyImages();
            this.mLevelRunway.onBegin();
            break;
         case 13:
            this.onSelectLevelBegin();
            break;
         case 14:
         case 15:
            // Win and lose play their jingle once and override the table softkeys: win uses texts
            // 21 and 24, lose uses 24 and 7.
            this.setMusic(this.mState == 14 ? 2 : 3, false);
            this.mClearColor = 1184317;
            this.getRoot().addChild(this.makeFWDText(getText(this.mState == 14 ? 23 : 22)));
            this.setSoftkeys(this.mState == 14 ? 21 : 24, this.mState == 14 ? 24 : 7);
            break;
         case 16:
            this.mClearColor = 1184317;
            // The week intro uses title 420 + stage and body 465 + stage.
            this.getRoot().addChild(this.makeFWDText(getText(420 + (this.levelToLoad >> 16)), getText(465 + (this.levelToLoad >> 16))));
            int week = this.levelToLoad >> 16;
            if ((this.levelToLoad & 255) == 0) {
               ;
            }
            break;
         case 17:
            int levelNum = this.getLevelNum(this.levelToLoad);
            int font = 1;
            if (GameCanvas.isHandset(1)) {
               font = 2;
            }

            this.mClearColor = 1184317;
            GameObject dialog = (new GameObject((byte)43)).focus(true);
            GameObject firstPage = new GameObject();
            firstPage.focus(true);
            GameObject secondPage = new GameObject();
            secondPage.focus(false);
            // Each level has two dialogue lines at 425 + 2n and 426 + 2n, where n is the running
            // level index from getLevelNum. The first character picks the portrait and the message
            // starts at index 2.
            String firstText = getText(425 + levelNum * 2);
            String secondText = getText(426 + levelNum * 2);
            int firstHeight = GameResourceMgr.getHeight(this.getCharacterId(firstText));
            int secondHeight = GameResourceMgr.getHeight(this.getCharacterId(secondText));
            String firstMessage = firstText.substring(2, firstText.length());
            String secondMessage = secondText.substring(2, secondText.length());
            int firstBoxHeight = Helper.getMessageBoxHeight(firstMessage, (byte)font, 19, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, GameCanvas.GAME_HEIGHT - firstHeight);
            // The second page starts one screen width to the right, and the whole dialog starts
            // off-screen at x = WIDTH with a target of 0.
            secondPage.setLocalXY(GameCanvas.WIDTH, 0);
            firstPage.addChild(Helper.createSimpleImage(this.getCharacterId(firstText), GameCanvas.WIDTH / 12, 0, 20, 0));
            firstPage.addChild(Helper.makeMessageBox(firstMessage, 21, -1, (byte)37, this, (byte)font, 17, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, firstBoxHeight, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, 3).focus(true).setLocalXY(GameCanvas.WIDTH_2, firstHeight));
            int secondBoxHeight = Helper.getMessageBoxHeight(secondMessage, (byte)font, 19, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, GameCanvas.GAME_HEIGHT - secondHeight);
            Tools.println(" h= ");
            Tools.println(secondBoxHeight);
            Tools.println(" p2h = ");
            Tools.println(secondHeight);
            secondPage.addChild(Helper.createSimpleImage(this.getCharacterId(secondText), GameCanvas.WIDTH / 12, GameCanvas.GAME_HEIGHT - secondBoxHeight, 36, 0));
            if (GameCanvas.isHandset(2)) {
               secondPage.addChild(Helper.makeMessageBox(secondMessage, 21, -1, (byte)37, this, (byte)font, 17, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, secondBoxHeight, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, 3).focus(true).setLocalXY(GameCanvas.WIDTH_2, secondHeight / 4 + secondHeight + 40));
            } else {
               secondPage.addChild(Helper.makeMessageBox(secondMessage, 21, -1, (byte)37, this, (byte)font, 17, GameCanvas.WIDTH - GameCanvas.WIDTH / 6, secondBoxHeight, DIALOG_BOX_COLOR, DIALOG_BOX_COLOR_BORDER, 3).focus(true).setLocalXY(GameCanvas.WIDTH_2, secondHeight / 4 + secondHeight));
            }

            dialog.addChild(firstPage);
            dialog.addChild(secondPage);
            dialog.setLocalXY(GameCanvas.WIDTH, 0);
            dialog.addProperty(new ObjectExtension(0, 0, MOVER_SPEED));
            // These thresholds split the encoded id by stage for levels 0 to 3. For example, 65538
            // (stage 1 level 2) falls in the second band and gets backdrop 21.
            if (this.levelToLoad <= 3) {
               this.getRoot().addChild(this.makeMainMenuLogo(20));
            } else if (this.levelToLoad <= 65539) {
               this.getRoot().addChild(this.makeMainMenuLogo(21));
            } else if (this.levelToLoad <= 131075) {
               this.getRoot().addChild(this.makeMainMenuLogo(22));
            } else if (this.levelToLoad <= 196611) {
               this.getRoot().addChild(this.makeMainMenuLogo(23));
            } else {
               this.getRoot().addChild(this.makeMainMenuLogo(24));
            }

            this.getRoot().addChild(dialog);
            break;
         case 18:
            this.mClearColor = 1184317;
            this.getRoot().addChild(this.makeFWDText(getText(56)));
            this.setSoftkeys(21, -1);
            break;
         case 19:
            this.mClearColor = 16777215;
            this.setMusic(-1, false);
            GameResourceMgr.destroyImages();
            this.getRoot().addChild(Helper.createSimpleImage((short)477, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, 3, 0));
            // Without softkey images, drawSoftkeys uses its text-only layout, and STATE_OUTRO
            // quits after three seconds.
            this.mSoftkey = null;
            if (this.mBuyMoreExit) {
               this.setSoftkeys(this.mBuyMoreText, getText(7));
            }
            break;
         case 20:
            int rightKey = this.mIsDemo ? 12 : 9;
            String moreGamesText = getText(this.mIsDemo ? 472 : 473);
            this.getRoot().addChild(Helper.makeMessageBox(moreGamesText, this.mIsDemo ? 477 : 8, rightKey, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
            break;
         case 21:
            String demoEndText = getText(this.mBuyMoreMenu ? 472 : 476);
            this.getRoot().addChild(Helper.makeMessageBox(demoEndText, -1, 12, (byte)37, this, MAINMENU_HELP_FONT, 3, 14243219, 14737632, 3).focus(true));
            if (this.mBuyMoreMenu) {
               this.setSoftkeys(477, 12);
            } else {
               this.setSoftkeys(-1, 12);
            }
      }

   }

   /**
    * Always ends by replacing mRoot and dropping mLevelRunway, so onStateBegin starts from an
    * empty focused root. The switch adds extra cleanup for the intro images, the stored menu and
    * the runway.
    */
   void onStateEnd() {
      this.consumeKeyClicked();
      UIManager.get().hide();
      switch (this.mState) {
         case 1:
            GameResourceMgr.destroyImages();
            break;
         case 2:
         case 5:
            this.mMainMenu = null;
            break;
         case 12:
            this.mLevelRunway.destroy();
            this.mLevelRunway = null;
            GameResourceMgr.destroyImages();
            break;
         default:
            this.mRoot = new GameObject();
            this.mRoot.focus(true);
      }

      this.mLevelRunway = null;
      this.mRoot = new GameObject();
      this.mRoot.focus(true);
      gc();
   }

   void onSubStateBegin() {
   }

   void onSubStateEnd() {
   }

   /**
    * Null hides a key. On devices with the letter-softkey flag, the key's letter is added in
    * brackets: before the left text and after the right text.
    */
   void setSoftkeys(String left, String right) {
      if (left == null) {
         this.mSoftkeyVisible[0] = false;
      } else {
         this.mSoftkeyVisible[0] = true;
         if (Boxal.bInfPandQ) {
            this.mSoftkeyText[0] = "(" + this.getSoftkeyText(48) + ") " + left;
         } else {
            this.mSoftkeyText[0] = left;
         }
      }

      if (right == null) {
         this.mSoftkeyVisible[1] = false;
      } else {
         this.mSoftkeyVisible[1] = true;
         if (Boxal.bInfPandQ) {
            this.mSoftkeyText[1] = right + " (" + this.getSoftkeyText(49) + ")";
         } else {
            this.mSoftkeyText[1] = right;
         }
      }

   }

   /**
    * Negative ids, including the -2 entries in gSoftkeysTable, hide the key.
    */
   void setSoftkeys(int left, int right) {
      Tools.println("left:");
      Tools.println(left);
      Tools.println("right:");
      Tools.println(right);
      this.setSoftkeys(left >= 0 ? getText(left) : null, right >= 0 ? getText(right) : null);
   }

   void setSoftkeys(int state) {
      this.setSoftkeys(this.gSoftkeysTable[state << 1], this.gSoftkeysTable[(state << 1) + 1]);
   }

   void setLeftSoftkey(String text) {
      if (text == null) {
         this.mSoftkeyVisible[0] = false;
      } else {
         this.mSoftkeyVisible[0] = true;
         this.mSoftkeyText[0] = text;
      }

   }

   /**
    * Sets the clear flag so the screen is wiped while the loading wedge is drawn.
    */
   void onLoadingStart() {
      this.mLoadingStep = 0;
      this.mClearColor = 0;
      this.mIsLoading = true;
      this.mStateFlags = 1;
   }

   /**
    * The check makes a repeated call harmless once loading has already ended.
    */
   void onLoadingEnd() {
      if (this.mIsLoading) {
         this.onStateBegin();
         this.mIsLoading = false;
      }

   }

   /**
    * Performs one loading step for the current state. It returns true when the state has nothing
    * more to load and false to ask for another step.
    */
   boolean onStateLoading() {
      boolean done = true;
      this.mMaxLoadingStep = 10;
      switch (this.mState) {
         // The intro loads its shared data in a fixed order: bounding boxes, images, fonts,
         // stages, saved progress (which needs the stages), and sounds. Step 7 finishes loading.
         case 1:
            switch (this.mLoadingStep) {
               case 1:
                  GameResourceMgr.loadBBox("bbox.bin");
                  break;
               case 2:
                  GameResourceMgr.loadImages(new short[]{477, 506});
                  break;
               case 3:
                  this.loadFonts();
                  break;
               case 4:
                  this.loadStages("stages.bin");
                  break;
               case 5:
                  this.loadRms();
                  break;
               case 6:
                  this.loadSounds();
                  break;
               case 7:
                  return done;
               default:
                  break;
            }
            break;
         case 5:
         case 13:
            // While image 537 is not loaded, step 0 loads image 538 and the later steps do
            // nothing, so loading runs up to the step cap. Once 537 is loaded it finishes at once.
            if (!GameResourceMgr.isLoaded((short)537)) {
               switch (this.mLoadingStep) {
                  case 0:
                     GameResourceMgr.loadImage((short)538);
                     break;
                  default:
                     break;
               }
               break;
            }
            return done;
         case 12:
            switch (this.mLoadingStep) {
               case 0:
                  GameResourceMgr.destroyImages();
                  // Step 0 releases images and creates the runway for the selected level name.
                  // Every later step calls loadNext until the cap of 10, which makes 10 calls in
                  // all.
                  this.mLevelRunway = new LevelRunway(this, this.stageLevelNames[this.levelToLoad >> 16][this.levelToLoad & 255]);
                  break;
               default:
                  this.mLevelRunway.loadNext();
            }
            break;
         default:
            return done;
      }

      return false;
   }

   /**
    * Advances the step counter until the state reports it is done or the step reaches
    * mMaxLoadingStep.
    */
   boolean onLoading() {
      boolean done = true;
      if (this.onStateLoading() || this.mLoadingStep >= this.mMaxLoadingStep) {
         done = true;
      } else {
         ++this.mLoadingStep;
         done = false;
      }

      return done;
   }

   /**
    * Opens the pause overlay only after the language and sound setup (states past 2). The current
    * softkeys are saved so onResume can restore them, and a second pause keeps the existing
    * overlay.
    */
   void onPause(String reason) {
      bSleeping = true;
      if (this.mState > 2) {
         this.stopSound();
         if (this.mPausedObject == null) {
            this.mPausedObject = new GameObject();
            this.mPausedObject.addProperty((new GameShape(0, 20)).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT, 0, true));
            this.mPausedObject.focus(true);
            this.mSavedSoftkeyVisible[0] = this.mSoftkeyVisible[0];
            this.mSavedSoftkeyVisible[1] = this.mSoftkeyVisible[1];
            this.mSavedSoftkeyText[0] = this.mSoftkeyText[0];
            this.mSavedSoftkeyText[1] = this.mSoftkeyText[1];
            this.setPauseState(0);
         }

         this.consumeKeyClicked();
      }

   }

   void onResume() {
      if (this.mPausedObject != null) {
         this.mSoftkeyVisible[0] = this.mSavedSoftkeyVisible[0];
         this.mSoftkeyVisible[1] = this.mSavedSoftkeyVisible[1];
         this.mSoftkeyText[0] = this.mSavedSoftkeyText[0];
         this.mSoftkeyText[1] = this.mSavedSoftkeyText[1];
         this.mPausedObject.destroyNow();
      }

      this.mPausedObject = null;
      bSleeping = false;
      this.consumeKeyClicked();
      this.filterAds(this.mLastState, this.mState);
   }

   /**
    * Removes the previous pause screen's children, then builds the new one: 0 is the pause menu
    * (resume, plus options and quit in the runway), 6 is the options, and 9 is a quit
    * confirmation.
    */
   void setPauseState(int mPauseState) {
      switch (this.mPauseState) {
         case 0:
            this.mPausedObject.destroyAllChildrenNow();
            break;
         case 6:
            this.mPausedObject.destroyAllChildrenNow();
            break;
         case 9:
            this.mPausedObject.destroyAllChildrenNow();
      }

      String[] labels;
      byte[] ids;
      switch (mPauseState) {
         case 0:
            if (this.mState == 12) {
               labels = new String[]{getText(29), getText(4), getText(30)};
               ids = new byte[]{45, 6, 9};
               this.setSoftkeys(-1, -1);
            } else {
               labels = new String[]{getText(29)};
               ids = new byte[]{45};
               this.setSoftkeys(-1, -1);
            }

            this.mPausedObject.addProperty(new GameSprite((short)507, 0, 20, 0, 0));
            this.mPausedObject.addChild(this.makeSimpleMenu(labels, ids, SOFTKEYS_HEIGHT, true));
            if (this.touchScreenOn && !this.hasKeyboard) {
               this.setLeftSoftkey((String)null);
            }
            break;
         case 6:
            this.setSoftkeys(6);
            this.mPausedObject.addChild(this.makeOptions());
            break;
         case 9:
            this.mPausedObject.addChild(Helper.makeYesNoMessageBox(58, this));
      }

      this.mPauseState = mPauseState;
   }

   /**
    * Order matters: input is turned into an action and dispatched, then pending state and substate
    * changes are applied, loading advances, and finally the pause overlay or the current state is
    * updated.
    */
   void onUpdate() {
      if (this.touchScreenOn) {
         TouchScreen.getInstance().onUpdate();
         if (TouchScreen._pointer_state == 2) {
            this.onTouched(2, TouchScreen._pointer_x, TouchScreen._pointer_y);
         }
      }

      long lastFrameTime = this.mFrameTime;
      this.mFrameTime = System.currentTimeMillis() - this.mFrameStartTime;
      // Drops a spike: a frame more than ten times longer than the previous one counts as 0. For
      // example, a previous frame of 40 ms and a new one of 500 ms (over 400) gives 0.
      if (lastFrameTime > 0L && lastFrameTime * 10L < this.mFrameTime) {
         this.mFrameTime = 0L;
      }

      if (Boxal.bInfUseWatchdog && this.mFrameTime > Boxal.iInfWatchdogTimeout) {
         this.mFrameTime = 0L;
      }

      this.mFrameStartTime = System.currentTimeMillis();
      this.mIsPaused = false;
      if (this.mPausedObject != null) {
         UIManager.get().hide();
         this.mIsPaused = true;
      }

      if (this.touchScreenOn) {
         // In the runway a stale action other than fire or back is cleared each frame on touch
         // devices.
         if (this.mState == 12 && !this.mIsPaused && this.keyClicked != 5 && this.keyClicked != 6) {
            this.keyClicked = 0;
         }

         // The touch area of softkey slot 0 at the bottom right means fire, except in level select
         // where it means back. The area of slot 1 at the top right means back.
         if (this.mSoftkeyVisible[0] && this.mSoftkey != null && TouchScreen.PointerReleased(GameCanvas.WIDTH - this.mSoftkey[0].getWidth(), GameCanvas.HEIGHT - this.mSoftkey[0].getHeight(), this.mSoftkey[0].getWidth(), this.mSoftkey[0].getHeight())) {
            if (this.mState == 13) {
               this.keyClicked = 6;
            } else {
               this.keyClicked = 5;
            }

            TouchScreen.getInstance().resetState();
         } else if (this.mSoftkeyVisible[1] && this.mSoftkey != null && TouchScreen.PointerReleased(GameCanvas.WIDTH - this.mSoftkey[1].getWidth(), 0, this.mSoftkey[1].getWidth(), this.mSoftkey[1].getHeight())) {
            this.keyClicked = 6;
            TouchScreen.getInstance().resetState();
         }
      }

      if (this.touchScreenOn) {
         // Drags become navigation actions: drag type 3 gives ACTION_LEFT, 4 gives RIGHT, 1 gives
         // UP and 2 gives DOWN.
         if (TouchScreen.PointerDragged(3)) {
            this.keyClicked = 1;
         } else if (TouchScreen.PointerDragged(4)) {
            this.keyClicked = 2;
         } else if (TouchScreen.PointerDragged(1)) {
            this.keyClicked = 3;
         } else if (TouchScreen.PointerDragged(2)) {
            this.keyClicked = 4;
         }
      }

      if (this.keyClicked != 0) {
         this.onKeyClicked(this.keyClicked);
      }

      // Ads are chosen from the new state before the old one ends, and the new state is entered
      // through loading, so onStateBegin runs only when loading finishes.
      if (this.mNewState != -1) {
         this.filterAds(this.mState, this.mNewState);
         this.onStateEnd();
         this.mLastState = this.mState;
         this.mState = this.mNewState;
         this.mNewState = -1;
         this.onLoadingStart();
      }

      if (this.mNewSubState != -1) {
         this.filterAds(this.mSubState, this.mNewSubState);
         this.onSubStateEnd();
         this.mLastSubState = this.mSubState;
         this.mSubState = this.mNewSubState;
         this.mNewSubState = -1;
         this.onSubStateBegin();
      }

      if (this.mIsLoading && this.onLoading()) {
         this.onLoadingEnd();
      }

      if (this.mIsPaused) {
         if (this.mNewPauseState != -1) {
            this.setPauseState(this.mNewPauseState);
            this.mNewPauseState = -1;
         }

         if (this.mPausedObject != null) {
            this.mPausedObject.onUpdate(this);
         }
      } else if (!this.mIsLoading) {
         this.onStateUpdate();
         if (this.mRoot != null) {
            this.mRoot.onUpdate(this);
         }
      }

   }

   /**
    * Advances the state clock, retries queued music, then runs per-state logic.
    */
   void onStateUpdate() {
      this.mStateTime = System.currentTimeMillis() - this.mStateStartTime;
      if (this.mMusicToPlay > -1 && this.mPausedObject == null) {
         if (this.mMusicTime >= -1) {
            this.mMusicTime = (int)((long)this.mMusicTime - this.mFrameTime);
         }

         // playMusic starts nothing while the sound is already playing, so calling it every frame
         // is harmless. Music that does not loop is requested only once.
         this.playMusic(this.mMusicToPlay, this.mLoopMusic);
         if (!this.mLoopMusic) {
            this.mMusicToPlay = -1;
         }
      }

      GameObject[] children;
      GameObject languageMenu;
      switch (this.mState) {
         case 0:
            this.gotoState(1);
            break;
         case 1:
            children = this.getRoot().getChildArray();
            // The intro shows the first image for 2 s, the second for the next 2 s on
            // INTRO_LOGO_COLOR, then moves to language selection.
            if (this.mStateTime > 4000L) {
               this.gotoState(2);
            } else if (this.mStateTime > 2000L) {
               this.mClearColor = INTRO_LOGO_COLOR;
               children[0].visible(false);
               children[1].visible(true);
            } else {
               children[0].visible(true);
               children[1].visible(false);
            }
            break;
         case 2:
            if (this.mMainMenu == null) {
               break;
            }
            languageMenu = this.mMainMenu.getChildByHashName((byte)27);
            // The highlighted language drives the softkey language flag before any language file
            // is loaded.
            this.tempLang = (byte)MenuSelector.getMenuSelector(languageMenu).getCurrentPosition(languageMenu);
            if(this.tempLang>=0)
                Boxal.setFrenchSoftkeys(this.languages_available[this.tempLang] == 1);

            if (this.touchScreenOn && !this.hasKeyboard) {
               this.setLeftSoftkey((String)null);
            }
            break;
         default:
            break;
         case 5:
            UIManager.get().show();
            this.onMainMenuUpdate();
            break;
         case 8:
            // While credits are shown, a matching cheatCode from the canvas toggles one unlock
            // flag and is reset so it toggles only once.
            if (this.mCanvas.cheatCode == 338174) {
               this.mCanvas.cheatCode = 0;
               this.CHEAT_UNLOCK_LEVELS = !this.CHEAT_UNLOCK_LEVELS;
            } else if (this.mCanvas.cheatCode == 338175) {
               this.mCanvas.cheatCode = 0;
               this.CHEAT_UNLOCK_POWERUPS = !this.CHEAT_UNLOCK_POWERUPS;
            }
            break;
         case 12:
            this.mLevelRunway.onUpdate();
            break;
         case 19:
            if (this.mStateTime > 3000L) {
               this.mCanvas.quit();
            }
      }

   }

   /**
    * On touch devices any touch leaves the logo screen, unless paused, and acts as fire on the
    * intro.
    */
   void onTouched(int state, int x, int y) {
      if (this.touchScreenOn && !this.mIsLoading) {
         if (this.mState == 4) {
            if (!this.mIsPaused) {
               this.gotoState(5);
            }
         } else if (this.mState == 1) {
            this.onKeyClicked(5);
         }
      }

   }

   /**
    * While loading, only a 45-degree wedge is drawn, rotating one eighth of a turn per step. For
    * example, step 3 starts at 135 degrees. While paused, only the overlay and softkeys are drawn.
    */
   void onPaint(Graphics graphics) {
      if ((this.mStateFlags & 1) != 0) {
         this.clearScreen(graphics, this.mClearColor);
      }

      if (this.mIsLoading) {
         int arcSize = GameCanvas.WIDTH / 8;
         graphics.setColor(8401024);
         graphics.fillArc(GameCanvas.WIDTH_2 - arcSize / 2, GameCanvas.HEIGHT_2 - arcSize / 2, arcSize, arcSize, this.mLoadingStep % 8 * 45 % 360, 45);
      } else if (this.mIsPaused) {
         if (this.mPausedObject != null) {
            GameObject.onPaintNext(this.mPausedObject, graphics);
            this.drawSoftkeys(graphics);
         }
      } else {
         if (this.mRoot != null) {
            GameObject.onPaintNext(this.mRoot, graphics);
         }

         // State drawing comes after the object tree and softkeys come last, so the softkeys stay
         // on top.
         this.onStatePaint(graphics);
         this.drawSoftkeys(graphics);
      }

   }

   void onStatePaint(Graphics graphics) {
      switch (this.mState) {
         case 12:
            this.mLevelRunway.onPaint(graphics);
            break;
         case 13:
         default:
            break;
         case 14:
         case 15:
            this.drawLevelStars(graphics, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, this.lastLevelStars, this.lastLevelScore * 10);
      }

   }

   public void playSfx(int sound) {
      if (this.soundOn && !bSleeping && !Boxal.isPlaying(gSounds[sound])) {
         Boxal.play(gSounds[sound], 1);
      }

   }

   public void playMusic(int sound, boolean loop) {
      if (this.soundOn && !bSleeping && !Boxal.isPlaying(gSounds[sound])) {
         // A loop passes -1 as the play count and a one-shot passes 1.
         Boxal.play(gSounds[sound], loop ? -1 : 1);
      }

   }

   /**
    * Changing the track stops all sound so the new one can start; setting the same id again leaves
    * current playback alone.
    */
   public void setMusic(int mMusicToPlay, boolean mLoopMusic) {
      if (this.mMusicToPlay != mMusicToPlay) {
         this.stopSound();
         this.mMusicTime = 0;
      }

      this.mMusicToPlay = mMusicToPlay;
      this.mLoopMusic = mLoopMusic;
   }

   public void stopSound() {
      this.mMusicTime = 0;
      Boxal.stopAll();
   }

   String getSoundText() {
      return getText(18) + getText(this.soundOn ? 19 : 20);
   }

   /**
    * Turning sound off stops everything at once. The button, when given, is relabelled, and on
    * touch-only devices its parent loses focus.
    */
   void switchSound(GameObject button) {
      Tools.println("switch sound");
      this.soundOn = !this.soundOn;
      if (!this.soundOn) {
         this.stopSound();
      }

      if (button != null) {
         Tools.println("cange sound");
         Helper.buttonChangeText(button, this.getSoundText());
         if (this.touchScreenOn && !this.hasKeyboard) {
            button.mParent.focus(false);
         }
      }

   }

   /**
    * Stacks image-478 tiles down the left-centre column while each full tile fits between the
    * softkey bands. For example, with HEIGHT 320, SOFTKEYS_HEIGHT 20 and tiles 50 high, 5 tiles
    * fit (250 < 280). The top piece (479) and bottom piece (456) are placed at the ends.
    */
   GameObject makeFWD() {
      GameObject object = new GameObject();
      int width = GameResourceMgr.getWidth((short)478);
      int height = GameResourceMgr.getHeight((short)478);
      int x = GameCanvas.WIDTH_2 >> 1;

      int row;
      for(row = 0; (row + 1) * height < GameCanvas.HEIGHT - (SOFTKEYS_HEIGHT << 1); ++row) {
         object.addProperty(new GameSprite((short)478, 0, 17, x, SOFTKEYS_HEIGHT + 5 + row * height));
      }

      object.addProperty(new GameSprite((short)479, 0, 17, x, SOFTKEYS_HEIGHT + 5));
      object.addProperty(new GameSprite((short)456, 0, 40, x + width / 2, SOFTKEYS_HEIGHT + 5 + row * height));
      return object;
   }

   GameObject makeFWDText(String text) {
      return this.makeFWDText(text, (String)null);
   }

   /**
    * The panel slides in from the left when arriving from STATE_SHOW_INTRO and from the right
    * otherwise. An optional two-line title shrinks the text box by two font heights.
    */
   GameObject makeFWDText(String text, String title) {
      GameObject object = new GameObject();
      object.focus(true);
      if (this.levelToLoad <= 3) {
         object.addChild(this.makeMainMenuLogo(10));
      } else if (this.levelToLoad <= 65539) {
         object.addChild(this.makeMainMenuLogo(11));
      } else if (this.levelToLoad <= 131075) {
         object.addChild(this.makeMainMenuLogo(12));
      } else if (this.levelToLoad <= 196611) {
         object.addChild(this.makeMainMenuLogo(13));
      } else {
         object.addChild(this.makeMainMenuLogo(14));
      }

      GameObject panel = new GameObject();
      int top = SOFTKEYS_HEIGHT + GameResourceMgr.getHeight((short)479);
      int boxHeight = GameCanvas.HEIGHT - SOFTKEYS_HEIGHT * 2 - top - gFonts[1].getHeight() - (title == null ? 0 : gFonts[1].getHeight() * 2);
      int boxWidth = GameResourceMgr.getWidth((short)478) - GameResourceMgr.getWidth((short)478) / 6;
      panel.focus(true);
      panel.setLocalXY(this.mLastState == 17 ? -GameCanvas.WIDTH : GameCanvas.WIDTH, 0);
      panel.addProperty(new ObjectExtension(0, 0, MOVER_SPEED));
      panel.addChild(this.makeFWD());
      GameObject child;
      if (title != null) {
         child = (new GameObject()).addProperty((new GameText(title, FWD_FONT, 0, 3)).setWidth(boxWidth).setHeight(gFonts[1].getHeight() * 2)).setLocalXY(GameCanvas.WIDTH_2 >> 1, gFonts[1].getHeight() + top);
         panel.addChild(child);
      }

      child = Helper.makeMessageBox(text, 21, -1, (byte)37, this, FWD_FONT, 5, boxWidth, boxHeight, 14243219, 14737632, 17).focus(true).setLocalXY(GameCanvas.WIDTH_2 >> 1, top + boxHeight / 2 + (title == null ? 0 : gFonts[1].getHeight() * 2));
      child.addChild((GameObject)Helper.createSimpleImage((short)427, 0, boxHeight / 2 + 5, 24, 0, (byte)41).visible(false));
      child.addChild((GameObject)Helper.createSimpleImage((short)424, 0, boxHeight / 2 + 5, 20, 0, (byte)42).visible(false));
      panel.addChild(child);
      object.addChild(panel);
      return object;
   }

   public void loadLanguage(String path, String locale, int dialect) {
      bab_init(path, locale, dialect);
      Boxal.setFrenchSoftkeys(babdialect == 1);
   }

   /**
    * Scales a reference-width value with 8 fractional bits. For example, a screen twice REF_WIDTH
    * gives (WIDTH << 8) / REF_WIDTH = 512, and a value of 10 becomes 5120 >> 8 = 20. The ratio is
    * truncated before multiplying.
    */
   int calcWidth(int value) {
      int scaled = (GameCanvas.WIDTH << 8) / REF_WIDTH * value >> 8;
      return scaled;
   }

   int calcHeight(int value) {
      int scaled = (GameCanvas.HEIGHT << 8) / REF_HEIGHT * value >> 8;
      return scaled;
   }

   public String appProperty(String name) {
      String value = this.mCanvas.mMidlet.getAppProperty(name);
      return value;
   }

   /**
    * Uses the touch text 478 or the key text 36 and fills each {left}, {right}, {up}, {down} and
    * {ok} placeholder with the matching key label.
    */
   String getHowToPlayText() {
      String[] placeholders = new String[]{"{left}", "{right}", "{up}", "{down}", "{ok}"};
      int[] keyIds = new int[]{37, 38, 39, 40, 45};
      String text = getText(this.touchScreenOn ? 478 : 36);

      for(int i = 0; i < placeholders.length; ++i) {
         String keyText = this.getKeyText(keyIds[i]);
         String placeholder = placeholders[i];
         text = convertString(placeholder, keyText, text);
      }

      return text;
   }

   String getStars(int count) {
      String stars = new String();

      for(int i = 0; i < count; ++i) {
         stars = stars + "*";
      }

      return stars;
   }

   /**
    * Returns the running index of an encoded level across all stages, or -1 if it is not in the
    * grid. For example, with 4 levels per stage, 65538 (stage 1 level 2) gives 6.
    */
   int getLevelNum(int levelId) {
      int index = 0;

      for(int stage = 0; stage < this.stageLevelNames.length; ++stage) {
         for(int level = 0; level < this.stageLevelNames[stage].length; ++level) {
            if (stage == levelId >> 16 && level == (levelId & 255)) {
               return index;
            }

            ++index;
         }
      }

      return -1;
   }

   static {
      FONT_NAMES = new String[]{"/small", "/big", "/medium"};
      gFonts = new HFont[FONT_NAMES.length];
      gSounds = new int[7];
      babble_szUntranslated = new String[0];
      // Built-in rows used by ids 0 to 2: language names for the language menu, the word "Select",
      // and each language's left softkey letter.
      babble_szSource = new String[][]{{"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"}, {"Select", "S\u00e9lectionner", "Ausw\u00e4hlen", "Seleziona", "Seleccionar"}, {"Q", "A", "Q", "Q", "Q"}};
   }
}
