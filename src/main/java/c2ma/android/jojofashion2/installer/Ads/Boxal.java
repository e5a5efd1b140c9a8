/*
 * Loads the "/boxal.inf" settings file into static flags and numbers, then uses them to drive
 * sound playback, a frame watchdog and key code translation. readBoxalInf reads each line as
 * comma-separated fields keyed by the number in its first field, and processInfVariables copies
 * the fields into the public statics. After that the table is dropped. readBoxalInf must run
 * before initSound and the key methods, because those read the flags it sets. initSound must run
 * before play, stop or the query methods, which share the static player array, file names and MIME
 * types.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Boxal {
	
	/**
	 * Settings table built by readBoxalInf, mapping an Integer id to the whole trimmed line with
	 * that id. It is null before reading and again after processInfVariables has run, so any later
	 * getParam call returns its default.
	 */
	static Hashtable infs;
	/**
	 * Returned by getParamInt when a field is missing or empty, and stored in key tables for codes
	 * that do not parse as numbers.
	 */
	static final int VALUE_NOT_SET = -999;
	
    static final int INF_ALT_BUYMORE_AT_END_OF_RUN = 1;
    static final int INF_ALT_BUYMORE_IN_DESTROY_APP = 2;
    static final int INF_FIXED_SLEEP			=  2;
    static final int INF_BEEPS_ON				= 68;
    
    static final int INF_FORCE_SIZE				= 21;
    static final int INF_FORCE_NO_FLIPPING_CODE = 22;
    static final int INF_FORCE_USE_ALTERNATE_SIZE_DETECT = 23;
    static final int INF_NO_QWERTY				= 43;
    
    static final int INF_ALERTS = 65;
    
    static final int INF_MIDP_IMAGE_FRAME_BUFFER = 112;
    
    static final int INF_CACHE_STRINGS = 262;
    
    static final int INF_SIMPLE_FRAMES = 240;
    
    static final int INF_RESCOMBINE_BUFFER = 266;
    static final int INF_USE_MIDP_IMAGE = 111;
    
	static final int INF_NO_MIDP_IMAGES = 114;
    static final int INF_NO_RT_DEPACK = 113;
    static final int INF_FILE_CACHE_ALWAYS_ON = 115;
    
    static final int INF_DOUBLE_TAP = 101;
    static final int INF_ALT_BUYMORE_LOGIC = 103;
    
    static final int INF_USE_WATCHDOG = 11;
  	public static int iInfWatchdogTimeout;
	public static boolean bInfUseWatchdog;
    
	public static boolean bInfFixedSleep;
	public static int iInfFixedSleepLength;
	static final int INF_PROJECT_DEFINES = 200;
	public static String sInfProjectDefines = null;
	
	public static int iInfAlertOne;
	public static int iInfAlertTwo;
	public static boolean bInfAlertsOn = false;
    
	static final int INF_SET_VOLUME = 74;
	public static boolean bInfSetVolume = false;
	public static int iInfMaxVolume = 0;
	
	static final int INF_MMAPI = 60;
	public static boolean bInfMMAPI;
	
	public static boolean bInfForceSize = false;
	public static int iInfForcedWidth;
	public static int iInfForcedHeight;
	
	/**
	 * do you want to use your own key code detect?
	 */
	public static boolean bInfForceKeys = false;
	
	static final int INF_FORCE_KEYS = 41;
	
	/**
	 * key codes read from the inf file, one entry per key slot.
	 */
	public static int[][] keyCodes = new int[19][];

    /**
     * key codes to be ignored.
     */
    static final int INF_IGNORE_KEYCODES = 228;
    public static int[] ignoreKeyCodes = null;

    /**
     * the key mapping used with the alternate key functionality.
     */
    public static int[] returnKeyCodes = null;
	
	/**
	 * do you want to use your own size detect?
	 */
	public static boolean bInfUseAlternateSizeDetect = false;
	public static int iInfSizeDetectMethod = 0;
	
	/**
	 * p and q flag?
	 */
	public static boolean bInfPandQ = false;
	
	/**
	 * state used to extract data from the Inf hashtable.
	 */
	static final char SEP = ',';
	/**
	 * One-entry cache for getParamString: value holds the line for lastInfKey, so repeated reads
	 * of fields from the same id skip the hashtable. A failed lookup resets lastInfKey to -1.
	 */
	static String value;
	static int lastInfKey = -1;

	
	// SOUND SETTINGS
    static final int INF_MUSIC_ON				= 61;
    static final int INF_SFX_ON					= 63;
    static final int INF_SOUND_THREAD			= 73;
    public static boolean bInfSoundThread = false;
    
    static final int INF_SOUND_LISTENER			= 76;
    public static boolean bInfSoundListener = false;
    /**
     * call this function on the sound before playing
     */
    static final int INF_SOUND_PREFETCH			= 77;
    public static boolean bInfSoundPrefetch = false;
    /**
     * call this method on the sound before playing
     */
    static final int INF_SOUND_REALIZE			= 78;	   
    public static boolean bInfSoundRealize = false;
    
    static final int INF_SOUND_DEALLOCATE = 79;
    public static boolean bInfSoundDeallocate = false;
    
    static final int INF_SOUND_RELOAD = 80;
    public static boolean bInfSoundReload = false;
    
    static final int INF_SOUND_RELOAD_ALL = 81;
    public static boolean bInfSoundReloadAll = false;
    
    static final int INF_SOUND_STOP_BEFORE = 82;
    public static boolean bInfSoundStopBefore = false;
    
    static final int INF_SOUND_LOOP_FIX = 83;
    public static boolean bInfSoundLoopfix = false;
    
    static final int INF_VIBRATION = 102;
    public static boolean bInfVibrationOff = false;
    
    // keys
    public static final int KEY_SOFTLEFT = 1000;
    public static final int KEY_SOFTRIGHT = 1001;
    
    /**
     * use beeps instead of sound files
     */
    public static boolean bInfBeepsOn = false;
    /**
     * limits applied to beeps.
     */
    public static int iInfMinPitch;
    public static int iInfMaxPitch;
    public static int iInfMinDuration = 0;
    public static int iInfBeepVolume = 0;
    
    /**
     * type of music to be played - 1 = mid, 2 = wav, 3 = amr
     */
    public static int iInfMusicType;
    public static int iInfSFXType;
    
    // orientation
    static final int INF_ORIENTATION = 131;
    public static boolean bInfRotationEnabled = false;
    public static boolean bInfPortrait;
    public static boolean bInfLandscape = false;
    public static boolean bInfAnyOrientation = false;
    // values
    static final int INF_ORIENTATION_PORTRAIT = 1;
    static final int INF_ORIENTATION_LANDSCAPE = 2;
    static final int INF_ORIENTATION_ANY = 3;
    
    // navigation keys
    static final int INF_HAS_NAV_KEYS = 201;
    public static boolean bInfNavKeys = false;
    
    // numeric keys
    static final int INF_HAS_NUM_KEYS = 202;
    public static boolean bInfNumKeys = false;
    
    // cancel and keys
    static final int INF_HAS_CNK = 203;
    public static boolean bInfCNK = false;
        
    static final int INF_DOUBLE_BUFFER = 208;
    public static boolean bInfDoubleBuffer = false;
    
    static final int INF_FILL_FULLSCREEN = 225;
    public static boolean bInfFillFullscreen = false;
    
    static final int INF_ONE_MUSIC = 253;
    
    // buttons on the device
    static final int INF_HAS_OK_KEY = 227;
    public static boolean bInfOkKey = false;

    public static boolean bInfSimpleFrames = false;

    
	// INSTANCE 
	public static Boxal _self;
	/**
	 * Creates the instance on first call. Every field and method here is static, so the instance
	 * carries no state of its own.
	 */
	public static Boxal getInstance() {
		if (_self == null) {
			_self = new Boxal();
		}
		return _self;
	}
	/**
	 * construct a boxal object.
	 */
	public Boxal() {
		super();
	}
	/**
	 * read a key of id into the boxal values.
	 */
	static boolean getParamBool(int id, int which) {
		boolean returnVal = false;
		// Field 0 of a line is the id itself, so getParamBool(id, 0) is true whenever a line with
		// that id exists. For a higher field it is true only when that field holds non-empty text.
		if (infs != null) {
			String sTempID = Boxal.getParamString(id, which);
			if ((sTempID != null) && (sTempID.equals("") == false)) {
				returnVal = true;
			}
		}
		return returnVal;
	}
	/**
	 * read a key of id into the boxal values.
	 */
	static int getParamInt(int id, int which) {
		int returnVal = VALUE_NOT_SET;
		if (infs != null) {
			String sTempID = Boxal.getParamString(id, which);
			// Non-numeric text makes Integer.valueOf throw NumberFormatException, which is not
			// caught here. During readBoxalInf it reaches that method's handler, so the read
			// reports failure.
			if ((sTempID != null) && (sTempID.equals(""  ) == false)) {
				returnVal = Integer.valueOf(sTempID).intValue();
			}
		} 
		return returnVal;
	}
	
    /**
     * Counts the non-null fields, including field 0. Example: "228, 5, 7" gives non-null fields 0
     * to 2 and null at 3, so iCount ends at 4 and the result is 3. A missing id gives 0.
     */
    static int getParamCount(int id) {
    	int iCount = 0;
    	String sTemp = null;
    	do {
    		sTemp = getParamString(id, iCount++);
    	} while (sTemp != null);
    	return iCount - 1;
    }
	
	/**
	 * Returns field which of the line stored under id, or null when the table is gone, the id is
	 * absent or the line has fewer fields. Trailing spaces around each field are trimmed.
	 */
	static String getParamString(int id, int which) {
		String returnVal = null;
		if (infs != null) {
			// Only a change of id causes a hashtable lookup. Because the cached line is reused,
			// the table must not change between calls for the same id.
			if (lastInfKey != id) {
				value = (String) infs.get(new Integer(id));
				if (value == null) {
					lastInfKey = -1;
					return null;
				} else {
					lastInfKey = id;
				}
			}
			returnVal = getParamString(value, which, SEP);
		}
		return returnVal;
	}
	
	/**
	 * Walks past which separators, then takes the trimmed text up to the next separator or the
	 * end. Example: "21, 240, 320" with ',' and which 1 finds the comma at 2 and the next at 7,
	 * and returns "240". With which 3 it runs out of commas and returns null. A trailing separator
	 * yields "" rather than null.
	 */
	static String getParamString(String tempString, int which, char sep) {
		int iIndex = -1;
		int temp = -1;
		String toReturn = "";
		// iIndex starts at -1, so the first search begins at 0. Each further search starts one
		// past the previous separator.
		for (int n = 0; n < which; n++) {
			iIndex++;
			iIndex = tempString.indexOf(sep, iIndex);
			if (iIndex == -1) {
				toReturn = null;
				return toReturn;
			}
		}
		temp = tempString.indexOf(sep, iIndex + 1);
		if (temp == -1) {
			temp = tempString.length();
		}
		toReturn = tempString.substring(iIndex + 1, temp).trim();
		return toReturn;
	}
	
    // synchronisation
	
	/**
	 * call serially?
	 */
	static final int INF_CALL_SERIALLY = 1;
	public static boolean bInfCallSerially = false;

	static final int INF_IGNORE_HIDE_NOTIFY	= 12;   
	public static boolean bInfIgnoreHideNotify = false;
	
    /**
     * interrupt via start app?
     */
	static final int INF_INTERRUPT_VIA_START_APP = 13;
	public static boolean bInfInterruptViaStartApp = false;
	
    // memory management
    /**
     * NoSystemGC
     */
    static final int INF_NO_SYSTEM_GC		=  3;
    public static boolean bInfNoSystemGC = false;
    
    // touch screen
    /**
     * ignore pointer events
     */
    static final int INF_NO_TOUCH = 42;
    public static boolean bInfNoTouch = false;
    
    public static boolean bInfMusicOn = false;
    
    public static boolean bInfSFXOn = false;
    
    // P and Q
    static final int INF_P_AND_Q = 245;
    
    public static boolean bInfOneMusic = false;
    
    public static boolean bInfCacheStrings = false;
    
    public static boolean bInfResCombineBuffer = false;
    
    // methods
    /**
     * watchdog tick; returns true when more time than the timeout has passed since the last tick.
     * @return boolean
     */
    public static boolean watchDogTick() {
    	boolean returnVal = false;
    	if (bInfUseWatchdog == true) {
    		// The first tick after start only records the time. Each later tick measures the gap
    		// since the previous tick, not since the last timeout.
    		if (watchDogLastTick != 0) {
    			watchDogTime = System.currentTimeMillis() - watchDogLastTick;
    			// Example: timeout 3000, last tick at 10000 and this tick at 14000 give a gap of
    			// 4000, so the method returns true. If ignoreWatchDog was called, the over-long
    			// gap is let pass once and the flag is cleared below.
    			if ((watchDogTime > iInfWatchdogTimeout) && (ignoreWatchDogFrame == false)) {
    				watchDogLastTick = System.currentTimeMillis();
    				return true;
    			}
    		} 
			watchDogLastTick = System.currentTimeMillis();
			ignoreWatchDogFrame = false;
    	}
        return returnVal;
    }
    
    /**
     * Time of the previous tick in milliseconds. Zero means no tick has been seen yet.
     */
    private static long watchDogLastTick = 0;
    public static long watchDogTime = 0;
    public static boolean ignoreWatchDogFrame = false;
    
    /**
     * ignore watchdog for the next frame.
     */
    public static void ignoreWatchDog() {
    	ignoreWatchDogFrame = true;
    }
    
    /**
     * Runs only when the P-and-Q line was present. It rewrites the forced key tables in place,
     * turning 'Q'/'q' into 'A'/'a' when isFrench is true and back again otherwise. Calling it
     * twice with the same flag changes nothing more.
     */
    public static void setFrenchSoftkeys(boolean isFrench)
    {
        // Français
        if(Boxal.bInfPandQ && Boxal.keyCodes != null && Boxal.keyCodes != null)
        {      
            for(int mainloop = 0; mainloop < Boxal.keyCodes.length; mainloop++)
            {
                if(Boxal.keyCodes[mainloop] != null)
                {
                    for(int subloop=0; subloop < Boxal.keyCodes[mainloop].length; subloop++)
                    {
                        if(isFrench)
                        {
                                 if(Boxal.keyCodes[mainloop][subloop] == 'Q') Boxal.keyCodes[mainloop][subloop] = 'A';
                            else if(Boxal.keyCodes[mainloop][subloop] == 'q') Boxal.keyCodes[mainloop][subloop] = 'a';
                        }
                        else
                        {
                                 if(Boxal.keyCodes[mainloop][subloop] == 'A') Boxal.keyCodes[mainloop][subloop] = 'Q';
                            else if(Boxal.keyCodes[mainloop][subloop] == 'a') Boxal.keyCodes[mainloop][subloop] = 'q';
                        }
                    }
                }
            }
        }
    }
    
    /**
     * process the boxal inf variables.
     */
    public static void processInfVariables() {
        System.out.println("processInfVariables");
        // Each flag comes from field 0 (the line exists) and each number from later fields. A
        // missing line gives false and VALUE_NOT_SET. This must run while infs is still loaded, so
        // readBoxalInf calls it before clearing the table.
        bInfCallSerially = getParamBool(INF_CALL_SERIALLY, 0);

        bInfFixedSleep = getParamBool(INF_FIXED_SLEEP, 0);
        iInfFixedSleepLength = getParamInt(INF_FIXED_SLEEP, 1);
        
        bInfNoSystemGC = getParamBool(INF_NO_SYSTEM_GC, 0);
        
        bInfUseWatchdog = getParamBool(INF_USE_WATCHDOG, 0);
        iInfWatchdogTimeout = getParamInt(INF_USE_WATCHDOG, 1);
        
        bInfIgnoreHideNotify = getParamBool(INF_IGNORE_HIDE_NOTIFY, 0);
        Boxal.bInfInterruptViaStartApp = getParamBool(INF_INTERRUPT_VIA_START_APP, 0);

        // For a line "21, 240, 320" the result is bInfForceSize true, a width of 240 and a height
        // of 320.
        bInfForceSize = getParamBool(INF_FORCE_SIZE, 0);
        iInfForcedWidth = getParamInt(INF_FORCE_SIZE, 1);
        iInfForcedHeight = getParamInt(INF_FORCE_SIZE, 2);

        bInfUseAlternateSizeDetect = getParamBool(INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 0);
        iInfSizeDetectMethod = getParamInt(INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 1);
        
        bInfPandQ = getParamBool(INF_P_AND_Q, 0);
        
        bInfForceKeys = getParamBool(INF_FORCE_KEYS, 0);
        if (bInfForceKeys == true) {
            // between 1 and 19 inclusive
            for (int mainloop = 0; mainloop < keyCodes.length; mainloop++) {
                String s = getParamString(INF_FORCE_KEYS, mainloop + 1);
                if (s != null) {
                    int count = 0;
                    // s is overwritten by each colon split, so the field is fetched again from the
                    // cached line on every pass. The loop counts calls up to and including the
                    // first null.
                    do {
                        s = getParamString(INF_FORCE_KEYS, mainloop + 1);
                        s = getParamString(s, count++, ':');
                    } while (s != null);
                    // Removes the final null call from the count. Example: field "-6:21" makes
                    // calls 0, 1 and 2, the last returning null, so count is 3, then 2, and the
                    // slot becomes {-6, 21}.
                    count--;

                    if (count > 0) {
                        keyCodes[mainloop] = new int[count];

                        for (int mainloop2 = 0; mainloop2 <keyCodes[mainloop].length; mainloop2++) {
                            s = getParamString(INF_FORCE_KEYS, mainloop + 1);
                            s = getParamString(s, mainloop2, ':');
                            try {
                                // Entries that are not numbers are stored as VALUE_NOT_SET instead
                                // of stopping the read.
                                keyCodes[mainloop][mainloop2] = Integer.parseInt(s);
                            } catch (NumberFormatException e) {
                                keyCodes[mainloop][mainloop2] = VALUE_NOT_SET;
                            }
                        } // main loop 2
                    }
                }
            } // mainloop
        } // bInfforcekeys
        
        if (getParamBool(INF_IGNORE_KEYCODES, 0) == true) {
            // count includes field 0, the id. Slot i of the array is read from field i+1.
            int count = getParamCount(INF_IGNORE_KEYCODES);

            ignoreKeyCodes = new int[count];

            for (int mainloop = 0; mainloop < count; mainloop++) {
                ignoreKeyCodes[mainloop] = getParamInt(INF_IGNORE_KEYCODES, mainloop + 1);
            }
        } 
        
        bInfNoTouch = getParamBool(INF_NO_TOUCH, 0);
        
        bInfMMAPI = getParamBool(INF_MMAPI, 0);
                        
        bInfMusicOn = getParamBool(INF_MUSIC_ON, 0);
        iInfMusicType = getParamInt(INF_MUSIC_ON, 1);

        bInfSFXOn = getParamBool(INF_SFX_ON, 0);
        iInfSFXType = getParamInt(INF_SFX_ON, 1);
        
        bInfBeepsOn = getParamBool(INF_BEEPS_ON, 0);
        
        iInfMinPitch = getParamInt(INF_BEEPS_ON, 1);
        iInfMaxPitch = getParamInt(INF_BEEPS_ON, 2);
        iInfMinDuration = getParamInt(INF_BEEPS_ON, 3);
        iInfBeepVolume = getParamInt(INF_BEEPS_ON, 4);
        
        bInfSoundThread = getParamBool(INF_SOUND_THREAD, 0);
        bInfSetVolume = getParamBool(INF_SET_VOLUME, 0);
        iInfMaxVolume = getParamInt(INF_SET_VOLUME, 1);
        
        bInfSoundListener = getParamBool(INF_SOUND_LISTENER, 0);
        bInfSoundPrefetch = getParamBool(INF_SOUND_PREFETCH, 0);
        bInfSoundRealize = getParamBool(INF_SOUND_REALIZE, 0);
        bInfSoundDeallocate = getParamBool(INF_SOUND_DEALLOCATE, 0);
        
        bInfSoundReload = getParamBool(INF_SOUND_RELOAD, 0);
        bInfSoundReloadAll = getParamBool(INF_SOUND_RELOAD_ALL, 0);
        
        bInfSoundStopBefore = getParamBool(INF_SOUND_STOP_BEFORE, 0);
        bInfSoundLoopfix = getParamBool(INF_SOUND_LOOP_FIX, 0);
        
        bInfVibrationOff = getParamBool(INF_VIBRATION, 0);
        
        Boxal.bInfNavKeys = getParamBool(INF_HAS_NAV_KEYS, 0);
        Boxal.bInfNumKeys = getParamBool(INF_HAS_NUM_KEYS, 0);
        Boxal.bInfCNK = getParamBool(INF_HAS_CNK, 0);
        Boxal.bInfOkKey = getParamBool(INF_HAS_OK_KEY, 0);
        
        // orientation
        bInfRotationEnabled = getParamBool(INF_ORIENTATION, 0);
        bInfPortrait = (getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_PORTRAIT) ? true : false;
        bInfLandscape = (getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_LANDSCAPE) ? true : false;
        bInfAnyOrientation = (getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_ANY) ? true : false;
        
        bInfDoubleBuffer = getParamBool(INF_DOUBLE_BUFFER, 0);
        
        bInfFillFullscreen = getParamBool(INF_FILL_FULLSCREEN, 0);
        bInfOneMusic = getParamBool(INF_ONE_MUSIC, 0);
        
        bInfCacheStrings = getParamBool(INF_CACHE_STRINGS, 0);
        
        bInfResCombineBuffer = getParamBool(INF_RESCOMBINE_BUFFER, 0);
        
        bInfSimpleFrames = getParamBool(INF_SIMPLE_FRAMES, 0);
    } // process inf variables
    
	/**
	 * Returns true only when the stream opened, every line parsed and the settings were applied.
	 * On any failure it prints the exception and returns false, leaving the statics at their
	 * defaults or partly set.
	 */
	public static boolean readBoxalInf() {
		boolean toReturn = false;
		InputStream stream = null;
		try {			
			stream = c2ma.android.J2MEProxy.getStream("/boxal.inf");
			if (stream == null) {
				System.out.println("no stream");
			} else {
				try {
					int in;
					StringBuffer sb = new StringBuffer();
					infs = new Hashtable();
					// Reads single bytes and casts each to a char, so every byte becomes one
					// character and no multi-byte decoding is done.
					while ((in = stream.read()) != -1) {
						char temp = (char) in;
						// Lines end at '\n', and trim also removes any '\r'. A last line with no
						// newline after it stays in the buffer and is not stored.
						if ((char) temp == '\n') {
							String s = sb.toString().trim();
							int iIndex = s.indexOf(',');
							if (iIndex == -1) {
								iIndex = s.length();
							}
							if (s.length() > 0) {
								// The text before the first comma must parse as an int, or the
								// read fails. A later line with the same id replaces an earlier
								// one, and blank lines are skipped.
								infs.put(new Integer(Integer.parseInt(s.substring(0, iIndex).trim())), s);
							}
							sb.delete(0, sb.length());
							continue;
						}
						
						sb.append(temp);
					}
					stream.close();
					
					processInfVariables();
					// Dropping the table makes every later getParam call return its default. Only
					// the values copied by processInfVariables remain.
					infs = null;
					toReturn = true;
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		} 
		return toReturn;
	}
	
	/*
	 * sound stuff
	 */
	public static void initSound(String[] sounds, boolean[] music) {
	   // sounds is kept by reference and edited in place. A true entry in music marks a sound
	   // gated by the SFX flag, and a false entry one gated by the music flag, matching the checks
	   // in play.
	   if (iInfMaxVolume != VALUE_NOT_SET) {
		   volume = iInfMaxVolume;
	   }
	   try {
            fileNames = sounds;
            sfx = music;
            for (int mainloop = 0; mainloop < fileNames.length; mainloop++) {
                // Empty names become null first, so the charAt(0) check below never sees an empty
                // string.
                if ((fileNames[mainloop] != null) && (fileNames[mainloop].length() < 1)) {
                    fileNames[mainloop] = null;
                }
                
                if ((fileNames[mainloop] != null) && (fileNames[mainloop].charAt(0) != '/')) {
                    fileNames[mainloop] = "/" + fileNames[mainloop];
                }
                
                // Sounds whose kind is switched off lose their file name. load then skips them,
                // and they never get a player.
                if ((sfx != null) && (music[mainloop] == false) && (bInfMusicOn == false)) {
                    fileNames[mainloop] = null;
                }
                if ((sfx != null) && (music[mainloop] == true) && (bInfSFXOn == false)) {
                    fileNames[mainloop] = null;
                }
            }
			// With beeps on, no MIME types or players are set up, and play uses tones instead.
			if ((bInfBeepsOn == false)) {
				mime = new String[fileNames.length];
				int index = iInfSFXType - 1;
				for (int n = 0; n < mime.length; n++) {
					if (fileNames[n] == null) {
						continue;
					}
					String chkMime = fileNames[n].toLowerCase();
					// ext holds extension and MIME pairs. The match uses indexOf, so the extension
					// may appear anywhere in the lowercased name. A later pair in the table
					// overrides an earlier match, and a name with no match keeps a null MIME type.
					for (int m = 0; m < ext.length / 2; m++) {
						if (chkMime.indexOf(ext[m * 2]) > -1) {
							if ((sfx != null) && (sfx[n] == true) && (index >= 0) && (index < 3) && (Boxal.bInfSFXOn == true)) {
								// iInfSFXType 1 to 3 picks pair 0 to 2. Example: "/hit.wav" with
								// type 3 gives index 2, so the name becomes "/hit." + "amr" with
								// MIME "audio/amr". A type of VALUE_NOT_SET fails the range check.
								fileNames[n] = fileNames[n].substring(0, chkMime.indexOf(ext[m * 2])) + ext[index * 2];
								mime[n] = ext[(index * 2) + 1];
							} else {
								mime[n] = ext[(m * 2) + 1];
							}
						}
					}
				}
                
                // In reload mode one shared player slot is made, and play fills it on demand.
                // Otherwise every named sound is loaded into its own slot now.
                if (bInfSoundReload) {
                    playerArray = new Player[1];
                } else {
                    playerArray = new Player[fileNames.length];

                    for (int n = 0; n < playerArray.length; n++) {
                               load(n);
                    }                
				}
			}
	   } catch (Exception e) {
		  System.out.println("sound error" + e.toString());
	   }
	}
	
	public static InputStream getInputStream(String fileName) {
		return c2ma.android.J2MEProxy.getStream(fileName);
	}
	
	/**
	 * Flat list of extension and MIME type pairs. The entry at 2m is an extension and the one at
	 * 2m+1 is its MIME type.
	 */
	private static final String[] ext = new String[]{
		"mid", "audio/midi", "wav", "audio/x-wav", "amr", "audio/amr", "mp3", "audio/mpeg"
	};

	private static String[] fileNames;
	private static boolean[] sfx;
	private static Player[] playerArray;
	private static String[] mime;
	/**
	 * In reload mode, the sound index currently loaded in the shared slot 0, or -1 when none is.
	 */
	private static int lastIndex = -1;
	
	/**
	 * Level passed to VolumeControl.setLevel, kept between 0 and the configured maximum by
	 * addVolume.
	 */
	private static int volume = 100;
	
	/**
	 * Slot of the last player started by play, or -1 after stop. addVolume uses it to know whether
	 * a level change must be applied now.
	 */
	private static int lastPlayed = -1;
	/**
	 * Moves the volume by 10 and clamps it. Example: 95 with a maximum of 100 goes up to 105 and
	 * is cut to 100, while 5 going down becomes 0.
	 */
	public static void addVolume(boolean pos) {
		if (pos) {
			volume += 10;
		} else {
			volume -= 10;
		}
		
		int maxVolume = iInfMaxVolume != VALUE_NOT_SET ? iInfMaxVolume : 100;
		if (volume > maxVolume) {
			volume = maxVolume;
		}
		
		if (volume < 0) {
			volume = 0;
		}
		
		if (lastPlayed == -1) {
			return;
		}
		
		try {
			// In reload mode every sound shares slot 0. Failures to get or set the control are
			// ignored.
			int index = !bInfSoundReload ? lastPlayed : 0;
			final VolumeControl control = (VolumeControl) playerArray[index].getControl("javax.microedition.media.control.VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Creates the player for sound index. In reload mode it goes into slot 0, but the name and
	 * MIME type still come from index. Any old player in that slot is closed first.
	 */
	private static void load(int index) {
		if (Boxal.bInfBeepsOn == true) {
			return;
		}
		
		int index2 = !bInfSoundReload ? index : 0;
		String name = fileNames[index];
		if (name == null) {
			return;
		}
		
		try {
			if (playerArray[index2] != null) {
				playerArray[index2].close();
				playerArray[index2] = null;
			}
			InputStream stream = getInputStream(name);
			playerArray[index2] = Manager.createPlayer(stream, mime[index]);
		} catch (Throwable e) {
			// Any Throwable is caught, so a missing or unplayable file leaves the slot null and
			// play skips it.
			System.out.println("unable to load " + fileNames[index] + " mime " + mime[index]);
		}
	}
	
	/**
	 * True if any player reports STARTED. With beeps on or before initSound it is always false.
	 */
	public static boolean isAnyPlaying()
	{
	   	boolean toReturn = false;
	   	if (Boxal.bInfBeepsOn == true) {
	   		return toReturn;
	   	}
        if ((playerArray == null)) {
            return toReturn;
        }
		   
		for (int n = 0; n < playerArray.length; n++) {
			Player player = playerArray[n];
			if ((player == null)) {
				continue;
			}
			    	  
			if (player.getState() == player.STARTED) {
				return true;
			}
		}
       return toReturn;
	}
    
	
	/**
	 * Scans from the last slot, so the highest started index wins. In reload mode it returns the
	 * sound index held in lastIndex rather than the slot.
	 */
	public static int getPlaying() {
		int toReturn = -1;
	   	if (Boxal.bInfBeepsOn == true) {
	   		return toReturn;
	   	}
        if (playerArray == null) {
            return -1;
        }
		   
		for (int n = playerArray.length - 1; n >= 0; n--) {
			Player player = playerArray[n];
			if ((player == null)) {
				continue;
			}
			    	  
			if (player.getState() == player.STARTED) {
				return !bInfSoundReload ? n : lastIndex;
			}
		}
       return toReturn;	
	}
	
	
	public static boolean isPlaying(int index)
	{
	   	boolean toReturn = false;
	   	if (Boxal.bInfBeepsOn == true) {
	   		return toReturn;
	   	}
        if ((playerArray == null)) {
            return toReturn;
        }
		   
		int index2 = !bInfSoundReload ? index : 0;
		// In reload mode only the sound loaded in the shared slot can be playing, so any other
		// index returns false without a state check.
		if (playerArray != null && (bInfSoundReload && lastIndex != index)) {
			return false;
		}
		Player player = playerArray[index2];
		if ((player == null)) {
			return toReturn;
		}
			    	  
		if (player.getState() == player.STARTED) {
			return true;
		}
       return toReturn;
	}
	
    /**
     * Calls stop for each slot. In reload mode each call targets slot 0.
     */
    public static void stopAll() {
        if (playerArray != null) {
            for (int mainloop = 0; mainloop < playerArray.length; mainloop++) {
                stop(mainloop);
            }
        }
    }
    
	public static void stop(int index)  {
		// lastPlayed is cleared before the beep and null checks, so addVolume stops applying
		// changes even when no player is stopped.
		lastPlayed = -1;
	   	if (Boxal.bInfBeepsOn == true) {
	   		return;
	   	}
	  
	   	if (playerArray == null) {
	   		return;
	   	}
	   	
		// Clearing lastIndex makes the next play of any sound reload the shared slot.
		if (bInfSoundReload) {
			lastIndex = -1;
			index = 0;
		}
		
		if (playerArray[index] != null) {
			// The volume is dropped to 0 before stopping. Errors from the control are ignored.
			if (bInfSetVolume) {
				try {
					final VolumeControl control = (VolumeControl) playerArray[index].getControl("javax.microedition.media.control.VolumeControl");
					if (control != null) {
						control.setLevel(0);
					}
				} catch (Exception e) {
					
				}
			}
			
			try {
				playerArray[index].stop();
				
	        	if (bInfSoundDeallocate) {
	        		playerArray[index].deallocate();
	        	}
	        	
	        	// With reload-all, the player is closed and its slot cleared, so play must load it
	        	// again.
	        	if (bInfSoundReload && bInfSoundReloadAll) {
	        		playerArray[index].close();
	        		playerArray[index] = null;
	        		lastIndex = -1;
	        	}
			} catch (Exception e) {
				
			}
        }
	}
	
	/**
	 * A negative index does nothing. Every error, including one from an invalid repeat count
	 * passed to setLoopCount, is caught and printed, so play never throws.
	 */
	public static void play(int index, int reps) {
		try {
		if (index < 0) {
			return;
		}
		
		if (Boxal.bInfBeepsOn == true) {
			// Odd and even indices get two fixed tone settings, which GenericAudioDoTone then
			// clamps to the configured limits.
			if ((index % 2) == 1) {
				GenericAudioDoTone(40, 200, 80);
			} else {
				GenericAudioDoTone(50, 120, 70);
			}
			return;
		}

	   	if (playerArray == null) {
	   		return;
	   	}
	   	
	   	if (sfx == null) {
	   		
	   	} else {
	   		// Same gating as in initSound: a false entry needs music on, and a true entry needs
	   		// SFX on.
	   		if ((sfx[index] == false) && (bInfMusicOn == false)) {
	   			return;
	   		}
	   		if ((sfx[index] == true) && (bInfSFXOn == false)) {
	   			return;
	   		}
	   	}
	   	
	    	  if (bInfSoundStopBefore) {
	    		  stop(index);
	    	  }
	    	  
	    	  // The shared slot is reloaded when a different sound is asked for, or every time
	    	  // with reload-all. The index then becomes slot 0, and the sound index is kept in
	    	  // lastIndex.
	    	  if (bInfSoundReload) {
	    		  if ((lastIndex != index) || (bInfSoundReloadAll)) {
	    			  load(index);
	    		  }
	    		  
	              lastIndex = index;
	              index = 0;
	    	  }
	    	  
	    	  // A null slot, from a failed load or a name filtered out in initSound, plays nothing
	    	  // and leaves lastPlayed unchanged.
	    	  if (playerArray[index] != null) {
	    		  if (bInfSoundRealize) {
	    			  playerArray[index].realize();
	    		  }
	    		  
	    		  if (bInfSoundPrefetch) {
	    			  playerArray[index].prefetch();
	    		  }
	    		  
	    		  if (bInfSetVolume) {
	    			  try {
	    				  final VolumeControl control = (VolumeControl) playerArray[index].getControl("javax.microedition.media.control.VolumeControl");
	    				  if (control != null) {
	    					  control.setLevel(volume);
	    				  }
	    			  } catch (Exception e) {
	  
	    			  }
	    		  }

	    		  // reps goes to the MMAPI loop count, where -1 loops forever.
	    		  playerArray[index].setLoopCount(reps);
	    		  playerArray[index].start();
	    		  lastPlayed = index;
	    	  }			
		} catch (Throwable e) {
			System.out.println("play error: " + e.toString());
		}
	}
	
    /**
     * Clamps pitch to the configured range, with the minimum checked last so it wins if the limits
     * cross. Duration is raised to the minimum and volume capped at the beep volume. Errors from
     * Manager.playTone are ignored.
     */
    private static void GenericAudioDoTone(int pitch, int duration, int volume) {
        if (pitch > iInfMaxPitch) {
            pitch = iInfMaxPitch;
        }
        if (pitch < iInfMinPitch) {
            pitch = iInfMinPitch;
        }
        
        if (duration < iInfMinDuration) {
            duration = iInfMinDuration;
        }
        
        if (volume > iInfBeepVolume) {
            volume = iInfBeepVolume;
        }
        
        try {
            Manager.playTone(pitch, duration, volume);
        } catch (Exception e) {
            
        }
    }
    
    /**
     * keys and and custom mapping
     */


    public static final int KEY_LSK = 0;
    public static final int KEY_RSK = 1;
    public static final int KEY_FIRE = 2;
    public static final int KEY_UP = 3;
    public static final int KEY_DOWN = 4;
    public static final int KEY_LEFT = 5;
    public static final int KEY_RIGHT = 6;
    public static final int KEY_1 = 7;
    public static final int KEY_2 = 8;
    public static final int KEY_3 = 9;
    public static final int KEY_4 = 10;
    public static final int KEY_5 = 11;
    public static final int KEY_6 = 12;
    public static final int KEY_7 = 13;
    public static final int KEY_8 = 14;
    public static final int KEY_9 = 15;
    public static final int KEY_0 = 16;
    public static final int KEY_STAR = 17;
    public static final int KEY_POUND = 18;
    
    private static boolean reorientate = false;
    /**
     * Always returns false and leaves the canvas and graphics untouched.
     */
    public static boolean checkRotation(Canvas c, Graphics g) {
        return false;
    }
    
    // keys
    public static int getKeyCode(Canvas c, int index) {
    	if (returnKeyCodes == null) {
    		makeReturnKeycodes(c);
    	}
    	
    	// index is one of the KEY_ slot constants. With forced keys and a table for that slot, the
    	// first configured raw code is returned. Otherwise the value comes from
    	// makeReturnKeycodes.
    	return ((Boxal.bInfForceKeys == true) && (keyCodes[index] != null)) ? keyCodes[index][0] : returnKeyCodes[index];
    }
    
	/**
	 * Ignored codes give VALUE_NOT_SET. With forced keys, a raw code found in a slot's table
	 * becomes that slot's value from returnKeyCodes, and an unmatched code is returned unchanged.
	 */
	public static int translateKeyCode(Canvas c, int keyCode) {
        if (ignoreKeyCodes != null) {
            for (int mainloop = 0; mainloop < ignoreKeyCodes.length; mainloop++) {
                if (keyCode == ignoreKeyCodes[mainloop]) {
                    return VALUE_NOT_SET;
                }
            }
        }
         
		if (bInfForceKeys == true) {
			boolean look = true;
			if (returnKeyCodes == null) {
				makeReturnKeycodes(c);
			}
			
			for  (int n = 0; n < returnKeyCodes.length; n++) {
				if (keyCodes[n] == null) {
					continue;
				}
				
				// Only the first matching slot counts. Example: if the KEY_FIRE slot is {-5}, raw
				// code -5 becomes the canvas's key code for Canvas.FIRE.
				if (look == true) {
					for (int m = 0; m < keyCodes[n].length; m++) {
						if (keyCodes[n][m] == keyCode) {
							keyCode = returnKeyCodes[n];
							look = false;
							break;
						} else {
							// key codes 21 and 22 also match with the opposite sign
							if (((Math.abs(keyCodes[n][m]) == 21) 
								|| (Math.abs(keyCodes[n][m]) == 22)) 
								&& (keyCodes[n][m] == -keyCode)) {
									keyCode = returnKeyCodes[n];
									look = false;
									break;
							}
						}
					}
				}
			}
		} else {
			// Without forced keys, only -6 and -7 are remapped, to the soft key constants. With
			// forced keys they are remapped only if configured.
			if (keyCode == -6) {
				keyCode = Boxal.KEY_SOFTLEFT;
			} else {
				if (keyCode == -7) {
					keyCode = Boxal.KEY_SOFTRIGHT;
				}
			}
		}
		return keyCode;
	}
	
	/**
	 * Entries follow the KEY_LSK to KEY_POUND order. Slots 0 and 1 hold the soft key constants,
	 * slots 2 to 6 are read from the canvas's game-action mapping, and slots 7 to 18 are fixed. It
	 * is built once, so the canvas given on the first call decides these values.
	 */
	public static void makeReturnKeycodes(Canvas c) {
	   		  returnKeyCodes = new int[] {
	   				   KEY_SOFTLEFT,
	   				   KEY_SOFTRIGHT,
	   				   c.getKeyCode(Canvas.FIRE),
	   				   c.getKeyCode(Canvas.UP),
	   				   c.getKeyCode(Canvas.DOWN),
	   				   c.getKeyCode(Canvas.LEFT),
	   				   c.getKeyCode(Canvas.RIGHT),
	   				   49,
	   				   50,
	   				   51,
	   				   52,
	   				   53,
	   				   54,
	   				   55,
	   				   56,
	   				   57,
	   				   42,
	   				   48,
	   				   35,
	   		  };
	}
}
