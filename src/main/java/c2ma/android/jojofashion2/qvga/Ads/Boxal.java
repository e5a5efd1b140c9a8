/*
 * Reads the "/boxal.inf" settings file, whose lines are comma-separated fields led by an integer
 * key, into static flags and numbers. It then uses those flags to drive MMAPI sound playback or
 * plain tones, key-code translation and a frame watchdog. readBoxalInf fills the infs table, calls
 * processInfVariables and then drops the table, so the getParam methods afterwards return only
 * their defaults. initSound should run after the settings are read, because it filters sounds by
 * the music and SFX flags and picks MIME types. play, stop, isPlaying and addVolume then share
 * playerArray, lastIndex, lastPlayed and volume; in reload mode one player slot is reused for
 * every sound and lastIndex records which sound it holds.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import c2ma.android.J2MEProxy;

public class Boxal {
	public static Boxal _self = null;

	/**
	 * Key whose line is cached in value, or -1 when nothing is cached.
	 */
	static int lastInfKey = -1;

	/**
	 * One slot per KEY_LSK..KEY_POUND index (0..18), filled only from INF_FORCE_KEYS; each slot
	 * holds alternative codes, and getKeyCode uses the first.
	 */
	public static int[][] keyCodes = new int[19][];
	/**
	 * Raw codes that translateKeyCode turns into VALUE_NOT_SET.
	 */
	public static int[] ignoreKeyCodes = null;
	/**
	 * Built lazily by makeReturnKeycodes; these are the codes translateKeyCode and getKeyCode hand
	 * back for each key slot.
	 */
	public static int[] returnKeyCodes = null;
	/**
	 * INF_ constants are the integer keys at the start of settings lines;
	 * INF_ORIENTATION_PORTRAIT, LANDSCAPE and ANY are instead compared against field 1 of the
	 * INF_ORIENTATION line.
	 */
	static final int INF_CALL_SERIALLY = 1;
	static final int INF_FIXED_SLEEP = 2;
	static final int INF_NO_SYSTEM_GC = 3;
	static final int INF_USE_WATCHDOG = 11;
	static final int INF_IGNORE_HIDE_NOTIFY = 12;
	static final int INF_INTERRUPT_VIA_START_APP = 13;
	static final int INF_FORCE_SIZE = 21;
	static final int INF_FORCE_NO_FLIPPING_CODE = 22;
	static final int INF_FORCE_USE_ALTERNATE_SIZE_DETECT = 23;
	static final int INF_P_AND_Q = 245;
	static final int INF_FORCE_KEYS = 41; //force key codes. key alternatives are separated by :
	static final int INF_IGNORE_KEYCODES = 228;

	/**
	 * Codes returned for the soft keys; KEY_LSK..KEY_POUND below are slot indices into keyCodes
	 * and returnKeyCodes, not key codes.
	 */
	public static final int KEY_SOFTLEFT = 1000 ;
	public static final int KEY_SOFTRIGHT = 1001 ;
	public static final int KEY_LSK = 0 ;
	public static final int KEY_RSK = 1 ;
	public static final int KEY_FIRE = 2 ;
	public static final int KEY_UP = 3 ;
	public static final int KEY_DOWN = 4 ;
	public static final int KEY_LEFT = 5 ;
	public static final int KEY_RIGHT = 6 ;
	public static final int KEY_1 = 7 ;
	public static final int KEY_2 = 8 ;
	public static final int KEY_3 = 9 ;
	public static final int KEY_4 = 10 ;
	public static final int KEY_5 = 11 ;
	public static final int KEY_6 = 12 ;
	public static final int KEY_7 = 13 ;
	public static final int KEY_8 = 14 ;
	public static final int KEY_9 = 15 ;
	public static final int KEY_0 = 16 ;
	public static final int KEY_STAR = 17 ;
	public static final int KEY_POUND = 18 ;

	static final int INF_NO_TOUCH = 42;
	static final int INF_NO_QWERTY = 43;
	static final int INF_ALERTS = 65;
	static final int INF_MMAPI = 60;
	static final int INF_MUSIC_ON = 61;
	static final int INF_ONE_MUSIC = 253;
	static final int INF_SFX_ON = 63;
	static final int INF_BEEPS_ON = 68;
	static final int INF_SOUND_THREAD = 73;
	static final int INF_SET_VOLUME = 74;
	static final int INF_SOUND_LISTENER = 76;
	static final int INF_SOUND_PREFETCH = 77;
	static final int INF_SOUND_REALIZE = 78;
	static final int INF_SOUND_DEALLOCATE = 79;
	static final int INF_SOUND_RELOAD = 80;
	static final int INF_SOUND_RELOAD_ALL = 81;
	static final int INF_SOUND_STOP_BEFORE = 82;
	static final int INF_FILL_FULLSCREEN = 225;
	static final int INF_SOUND_LOOP_FIX = 83;
	static final int INF_ALT_BUYMORE_AT_END_OF_RUN =1;
	static final int INF_ALT_BUYMORE_IN_DESTROY_APP =2;
	static final int INF_ALT_BUYMORE_LOGIC =103;
	static final int INF_PROJECT_DEFINES = 200;
	static final int INF_HAS_NAV_KEYS = 201;
	static final int INF_HAS_NUM_KEYS = 202;
	static final int INF_HAS_CNK = 203;
	static final int INF_HAS_OK_KEY = 227;
	static final int INF_RESCOMBINE_BUFFER = 266;
	static final int INF_CACHE_STRINGS= 262;

	static final int INF_ORIENTATION =131;
	static final int INF_ORIENTATION_PORTRAIT = 1;
	static final int INF_ORIENTATION_LANDSCAPE = 2;
	static final int INF_ORIENTATION_ANY =3;


	static final int INF_VIBRATION =102;
	static final int INF_USE_MIDP_IMAGE = 111;
	static final int INF_NO_MIDP_IMAGES = 114;
	static final int INF_NO_RT_DEPACK = 113;
	static final int INF_DOUBLE_BUFFER = 208;
	static final int INF_SIMPLE_FRAMES = 240;
	static final int INF_FILE_CACHE_ALWAYS_ON =115;
	/**
	 * Returned by getParamInt for a missing or empty field, and used as the code of an ignored key
	 * or an unparsable forced key.
	 */
	static final int VALUE_NOT_SET = -999;
	static final int INF_MIDP_IMAGE_FRAME_BUFFER = 112;

	static final int INF_DOUBLE_TAP =101;

	/**
	 * One player per sound index, or a single shared slot 0 when bInfSoundReload is set.
	 */
	private static Player[] playerArray;
	private static String[] fileNames;
	/**
	 * Parallel to fileNames: true marks a sound effect, false music; when null, no music/SFX
	 * filtering is done.
	 */
	private static boolean[] sfx;
	public static int iInfMaxVolume, iInfMaxPitch, iInfMinPitch, iInfMinDuration, iInfAlertOne, iInfAlertTwo, iInfMusicType;
	public static int iInfBeepVolume;
	public static boolean bInfCallSerially, bInfFixedSleep, bInfNoSystemGC, bInfUseWatchdog=false, bInfIgnoreHideNotify, bInfInterruptViaStartApp, bInfForceSize, bInfNoTouch, bInfAlertsOn, bInfSoundListener,
	bInfSoundThread, bInfUseAlternateSizeDetect, bInfPandQ, bInfSetVolume, bInfForceKeys , bInfMMAPI, bInfSFXOn, bInfBeepsOn, bInfMusicOn, bInfSoundPrefetch, bInfSoundRealize, bInfSoundDeallocate,
	bInfSoundReload, bInfSoundReloadAll,bInfSoundStopBefore, bInfNavKeys, bInfNumKeys, bInfCNK,  bInfOkKey, bInfOneMusic, bInfResCombineBuffer, bInfDoubleBuffer, bInfFillFullscreen, bInfSoundLoopfix, bInfRotationEnabled, bInfPortrait, bInfLandscape,
	bInfVibrationOff, bInfSimpleFrames, bInfAnyOrientation;
	public static boolean bInfCacheStrings;
	public static int iInfFixedSleepLength;
	public static int iInfSFXType;
	public static int iInfWatchdogTimeout;
	public static int iInfForcedWidth, iInfForcedHeight, iInfSizeDetectMethod;
	/**
	 * lastIndex is the sound currently loaded into slot 0 in reload mode, or -1 if none. volume
	 * moves in steps of 10 between 0 and the maximum.
	 */
	private static int lastIndex = -1, volume=100;
	/**
	 * Player slot last started, not the sound index (0 in reload mode); -1 after any stop, which
	 * makes addVolume skip setting a level.
	 */
	private static int lastPlayed = -1;
	private static boolean reorientate = false;

	static final char SEP = ',';
	/**
	 * Extension at even positions, its MIME type right after it.
	 */
	private static final String[] ext = {"mid","audio/midi","wav","audio/x-wav","amr","audio/amr","mp3","audio/mpeg"};
	private static String[] mime;
	/**
	 * Maps each Integer key to its whole line, key field included; set only while readBoxalInf
	 * runs.
	 */
	static Hashtable infs;
	static String value;
	public static String sInfProjectDefines;

	public static Boxal getInstance(){
		if(_self == null)_self = new Boxal();
		return _self;
	}

	/**
	 * Field 0 is the key itself, so sub 0 is true exactly when the line exists; an empty field
	 * such as the middle of "61,,2" gives false.
	 */
	static boolean getParamBool(int param, int sub){
		if(infs==null) return false;
		boolean b=false;
		String s=getParamString(param,sub);
		if(s!=null&&!s.equals("")) b=true;
		return b;
	}

	/**
	 * A non-numeric field throws NumberFormatException here; during readBoxalInf that aborts
	 * processing and makes it return false.
	 */
	static int getParamInt(int param, int sub){
		if(infs==null) return VALUE_NOT_SET;

		int i=VALUE_NOT_SET;
		String s=getParamString(param,sub);
		if(s!=null&&!s.equals("")) i=Integer.valueOf(s).intValue();
		return i;
	}

	/**
	 * Counts fields including the key: for "228,5,7", subs 0 to 2 are found and sub 3 is null, so
	 * i ends at 4 and 3 is returned.
	 */
	static int getParamCount(int param){
		int i = 0;
		while(getParamString(param,i++)!=null){}
		return i-1;
	}

	static String getParamString(int param, int sub){
		if(infs==null) return null;
		if(lastInfKey!=param){
			value= (String) infs.get(new Integer(param)); // cache the line of the last looked-up key
			// A missing key clears the cache, so the next lookup goes back to the table.
			if(value==null){
				lastInfKey=-1;
				return null;
			}
			lastInfKey=param;
		}
		return getParamString(value, sub, SEP);
	}

	/**
	 * start lands on the sub-th separator (-1 for sub 0) and the field runs to the next one. For
	 * "61,2,5", sub 1 finds ',' at 2 and the next at 4, giving "2"; sub 2 runs to the end, giving
	 * "5"; sub 3 returns null. trim drops a trailing carriage return.
	 */
	static String getParamString(String value2, int sub, char sep){
		int start=-1;
		for(int i=0;i<sub;i++){
			start++;
			start=value2.indexOf(sep, start);
			if(start==-1) return null;
		}
		int end=value2.indexOf(sep, start+1);
		if(end==-1) return value2.substring(start+1).trim(); //last parameter
		return value2.substring(start+1, end).trim();
	}

	/**
	 * Clamps the tone to the configured pitch range, minimum duration and beep volume; playback
	 * errors are ignored.
	 */
	private static void GenericAudioDoTone(int freq, int dur, int gain) {
		if(freq> iInfMaxPitch) freq= iInfMaxPitch;
		if(freq< iInfMinPitch) freq= iInfMinPitch;
		if(dur< iInfMinDuration) dur= iInfMinDuration;
		if(gain> iInfBeepVolume) gain= iInfBeepVolume;
		try{
			Manager.playTone(freq, dur, gain);
		}catch(Exception e){}
	}

	/**
	 * Steps by 10 and clamps to 0..max, where max is 100 unless INF_SET_VOLUME gives one: at 95,
	 * pressing up gives 105, clamped to 100.
	 */
	public static void addVolume(boolean isUpButton){
		if(isUpButton)volume+=10;
		else volume-=10;
		int maxVolume=iInfMaxVolume!=VALUE_NOT_SET?iInfMaxVolume:100;
		if(volume>maxVolume)volume=maxVolume;
		if(volume<0)volume=0;

		if(lastPlayed!=-1)try{
			int reload=0;
			// In reload mode the level goes to the shared slot 0; otherwise it goes to the slot
			// last started.
			if(!bInfSoundReload) reload=lastPlayed;
			VolumeControl vc =(VolumeControl)playerArray[reload].getControl("javax.microedition.media.control.VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
		}catch(Exception e){
		}
	}

	/**
	 * Scans from the highest index down, so the highest started slot wins; in reload mode slot 0
	 * is reported as the sound index held in lastIndex.
	 */
	public static int getPlaying(){
		if(bInfBeepsOn) return -1;
		if(playerArray==null) return -1;
		for(int i=playerArray.length-1;i>=0;i--){
			Player p=playerArray[i];
			if(p!=null&&p.getState()==Player.STARTED) {
				return bInfSoundReload ? lastIndex : i;
			}
		}
		return -1;
	}

	public static boolean isAnyPlaying(){
		if(bInfBeepsOn) return false;
		if(playerArray==null) return false;
		boolean isPlaying=false;
		for(int i=0;i<playerArray.length;i++){
			Player p=playerArray[i];
			if(p!=null&&p.getState()==Player.STARTED) {
				isPlaying=true;
				break;
			}
		}
		return isPlaying;
	}

	/**
	 * In reload mode only the sound loaded into slot 0 can be playing, so any other index gives
	 * false.
	 */
	public static boolean isPlaying(int i){
		if(bInfBeepsOn) return false;
		if(playerArray==null) return false;
		if(bInfSoundReload) {
			if(lastIndex==i) i=0;
			else return false;
		}
		boolean isPlaying=false;
		Player p=playerArray[i];
		if(p!=null&&p.getState()==Player.STARTED) {
			isPlaying=true;
		}
		return isPlaying;
	}

	/**
	 * Closes any player already in the target slot before creating the new one; a null name,
	 * meaning the sound was filtered out, loads nothing. On failure the error is only logged and
	 * the slot may be left null.
	 */
	private static void load(int i){
		if(bInfBeepsOn) return;
		int reload=i;
		if(bInfSoundReload) reload=0;
		if(fileNames[i]!=null) try {
			if(playerArray[reload]!=null) {
				playerArray[reload].close();
				playerArray[reload]=null;
			}
			InputStream is=Boxal.getInputStream(fileNames[i]);
			playerArray[reload]=Manager.createPlayer(is, mime[i]);
		} catch (Throwable t) {
			System.out.println("unable to load " + fileNames[i] + " mime " + mime[i]);
		}
	}

	/**
	 * In beep mode the index only picks one of two tones by parity. Otherwise the player is
	 * optionally stopped, reloaded, realized and prefetched, given the volume, and started.
	 */
	public static void play(int i, int loop){
		if(i<0) return;
		try{
			if(bInfBeepsOn){
				if(i%2==1) GenericAudioDoTone(40,200,80);
				else GenericAudioDoTone(50,120,70);
			}
			else {
				if(playerArray==null) return;
				// Music is skipped while music is off, and effects while SFX are off.
				if(sfx!=null&&(!sfx[i]&&!bInfMusicOn||sfx[i]&&!bInfSFXOn)) return;
				if(bInfSoundStopBefore)stop(i);
				if(bInfSoundReload) {
					// The shared slot is reloaded only when it holds a different sound, or on
					// every play when reload-all is set.
					if(lastIndex!=i||bInfSoundReloadAll) load(i);
					lastIndex=i;
					i=0;
				}
				if(playerArray[i]==null) return;
				if(bInfSoundRealize)playerArray[i].realize();
				if(bInfSoundPrefetch)playerArray[i].prefetch();
				if(bInfSetVolume)try{
					VolumeControl vc =(VolumeControl)playerArray[i].getControl("javax.microedition.media.control.VolumeControl");
					if (vc != null) {
						vc.setLevel(volume);
					}
				}catch(Exception e){
				}
				// Follows Player.setLoopCount, where -1 repeats indefinitely; any exception from
				// the player lands in the catch below and is only logged.
				playerArray[i].setLoopCount(loop);
				playerArray[i].start();
				lastPlayed=i;
			}
		}catch(Throwable t){
			System.out.println("play error: " + t.toString());
		}
	}

	/**
	 * Must run while infs is set; otherwise every boolean comes out false and every int comes out
	 * VALUE_NOT_SET. Field 0 sets a flag, and later fields carry its values, e.g. "2,50" gives a
	 * fixed sleep of 50.
	 */
	public static void processInfVariables(){
		System.out.println("processInfVariables");
		int i;
		bInfCallSerially= getParamBool(INF_CALL_SERIALLY, 0);
		bInfFixedSleep= getParamBool(INF_FIXED_SLEEP, 0);
		iInfFixedSleepLength= getParamInt(INF_FIXED_SLEEP, 1);
		bInfNoSystemGC= getParamBool(INF_NO_SYSTEM_GC, 0);
		bInfUseWatchdog= getParamBool(INF_USE_WATCHDOG, 0);
		iInfWatchdogTimeout= getParamInt(INF_USE_WATCHDOG, 1);
		bInfIgnoreHideNotify= getParamBool(INF_IGNORE_HIDE_NOTIFY, 0);
		bInfInterruptViaStartApp= getParamBool(INF_INTERRUPT_VIA_START_APP, 0);
		bInfForceSize= getParamBool(INF_FORCE_SIZE, 0);
		iInfForcedWidth= getParamInt(INF_FORCE_SIZE, 1);
		iInfForcedHeight= getParamInt(INF_FORCE_SIZE, 2);
		bInfUseAlternateSizeDetect= getParamBool(INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 0);
		iInfSizeDetectMethod= getParamInt(INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 1);
		bInfPandQ= getParamBool(INF_P_AND_Q, 0);
		bInfForceKeys= getParamBool(INF_FORCE_KEYS, 0);
		// Field k+1 of the INF_FORCE_KEYS line fills slot k, and alternatives within a field are
		// separated by ':'. For example "41,-6:21,-7" gives slot 0 {-6,21} and slot 1 {-7}.
		if(bInfForceKeys){
			for(i=0;i<keyCodes.length;i++){
				String s = getParamString(INF_FORCE_KEYS, i + 1);
				if (s != null) {
					int j;
					// Counts the ':' separated alternatives; the 3-argument getParamString works
					// on s directly and leaves the line cache alone.
					for (j = 0; getParamString(s, j, ':') != null; j++) {
					}
					if (j > 0) {
						keyCodes[i] = new int[j];
						for (int k = 0; k < keyCodes[i].length; k++) {
							String key = getParamString(s, k, ':');
							try{
								keyCodes[i][k] = Integer.parseInt(key);
							}catch(NumberFormatException e){
								// An empty or non-numeric alternative becomes VALUE_NOT_SET, so
								// "41,,-7" leaves slot 0 as {VALUE_NOT_SET}.
								keyCodes[i][k] = VALUE_NOT_SET;
							}
						}
					}
				}
			}
		}
		if(getParamBool(INF_IGNORE_KEYCODES, 0)){
			// num counts the key field too, and entries are read from field 1 onward; a missing
			// field yields VALUE_NOT_SET.
			int num = getParamCount(INF_IGNORE_KEYCODES);
			ignoreKeyCodes = new int[num];
			for(int k =0; k<num; k++){
				ignoreKeyCodes[k] = getParamInt(INF_IGNORE_KEYCODES, k+1);
			}
		}
		bInfNoTouch= getParamBool(INF_NO_TOUCH, 0);
		bInfMMAPI= getParamBool(INF_MMAPI, 0);
		bInfMusicOn= getParamBool(INF_MUSIC_ON, 0);
		iInfMusicType= getParamInt(INF_MUSIC_ON, 1);
		bInfSFXOn= getParamBool(INF_SFX_ON, 0);
		iInfSFXType= getParamInt(INF_SFX_ON, 1);
		bInfBeepsOn= getParamBool(INF_BEEPS_ON, 0);
		iInfMinPitch= getParamInt(INF_BEEPS_ON, 1);
		iInfMaxPitch= getParamInt(INF_BEEPS_ON, 2);
		iInfMinDuration= getParamInt(INF_BEEPS_ON, 3);
		iInfBeepVolume= getParamInt(INF_BEEPS_ON, 4);
		
		bInfSoundThread= getParamBool(INF_SOUND_THREAD, 0);
		bInfSetVolume= getParamBool(INF_SET_VOLUME, 0);
		iInfMaxVolume= getParamInt(INF_SET_VOLUME, 1);
		bInfSoundListener= getParamBool(INF_SOUND_LISTENER, 0);
		bInfSoundPrefetch= getParamBool(INF_SOUND_PREFETCH, 0);
		bInfSoundRealize= getParamBool(INF_SOUND_REALIZE, 0);
		bInfSoundDeallocate= getParamBool(INF_SOUND_DEALLOCATE, 0);
		bInfSoundReload= getParamBool(INF_SOUND_RELOAD, 0);
		bInfSoundReloadAll= getParamBool(INF_SOUND_RELOAD_ALL, 0);
		bInfSoundStopBefore= getParamBool(INF_SOUND_STOP_BEFORE, 0);
		bInfSoundLoopfix= getParamBool(INF_SOUND_LOOP_FIX, 0);

		bInfVibrationOff= getParamBool(INF_VIBRATION, 0);

		bInfNavKeys= getParamBool(INF_HAS_NAV_KEYS, 0);
		bInfNumKeys= getParamBool(INF_HAS_NUM_KEYS, 0);
		bInfCNK= getParamBool(INF_HAS_CNK, 0);
		bInfOkKey= getParamBool(INF_HAS_OK_KEY, 0);
		
		// Rotation is enabled whenever the line exists; field 1 set to 1, 2 or 3 turns on exactly
		// one orientation flag, and any other value turns on none.
		bInfRotationEnabled= getParamBool(INF_ORIENTATION, 0);
		bInfPortrait= getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_PORTRAIT;
		bInfLandscape= getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_LANDSCAPE;
		bInfAnyOrientation= getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_ANY;

		bInfDoubleBuffer= getParamBool(INF_DOUBLE_BUFFER, 0);
		bInfFillFullscreen= getParamBool(INF_FILL_FULLSCREEN, 0);
		bInfOneMusic= getParamBool(INF_ONE_MUSIC, 0);
		
		bInfCacheStrings= getParamBool(INF_CACHE_STRINGS, 0);

		bInfResCombineBuffer= getParamBool(INF_RESCOMBINE_BUFFER, 0);
		bInfSimpleFrames= getParamBool(INF_SIMPLE_FRAMES, 0);
	}

	/**
	 * Each byte read becomes one char, with no charset decoding, and lines end at '\n'. Text after
	 * the final '\n' is never stored, and a later line with the same key replaces an earlier one.
	 */
	public static boolean readBoxalInf(){
		try {
			InputStream is=Boxal.getInputStream("/boxal.inf");
			if(is==null) {
				System.out.println("no stream");
				return false;
			}
			try {
				StringBuffer sb = new StringBuffer();
				infs = new Hashtable();
				while (true) {
					int value = is.read();
					if (value == -1) {
						break;
					} else {
						char c = (char) value;
						if (c == '\n') {
							String line = sb.toString();
							int end = line.indexOf(SEP);
							if (end == -1) {
								// no SEP character: the key is the line without its last character
								end = line.length()-1;
							}
							String s=line.substring(0, end);
							
							// A non-numeric key aborts the whole read through the catch below; so
							// does a blank line, where end becomes -1 and substring throws.
							int i=Integer.parseInt(s);
							infs.put(new Integer(i), line);
							sb.delete(0, sb.length());
						} else {
							sb.append(c);
						}
					}
				}
				is.close();
				// Flags must be taken before infs is cleared; after that, every getParam call
				// returns its default.
				processInfVariables();
				infs=null;	//only needed while processing
			} catch (Exception e) {
				System.out.println(e.toString());
				return false;
			}
			return true;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}
	

	/**
	 * Only when INF_P_AND_Q is set: fr true turns forced codes 'Q'/'q' into 'A'/'a', and false
	 * turns them back.
	 */
	public static void setFrenchSoftkeys(boolean fr){
		if(bInfPandQ&&keyCodes!=null){
			for(int i=0;i<keyCodes.length;i++){
				if(keyCodes[i]!=null)
					for(int k=0;k<keyCodes[i].length;k++){
						if(fr){
							if(keyCodes[i][k]=='Q')keyCodes[i][k]='A';
							if(keyCodes[i][k]=='q')keyCodes[i][k]='a';
						}else{
							if(keyCodes[i][k]=='A')keyCodes[i][k]='Q';
							if(keyCodes[i][k]=='a')keyCodes[i][k]='q';

						}
					}
			}
		}

	}
	/**
	 * lastPlayed is cleared even in beep mode. In reload mode the shared slot is targeted and
	 * lastIndex is forgotten, so the next play loads its file again.
	 */
	public static void stop(int i){
		lastPlayed=-1;
		if(bInfBeepsOn) return;
		if(playerArray==null) return;

		if(bInfSoundReload){
			lastIndex=-1;
			i=0;
		}

		if(playerArray[i]==null) return;
		// The level is dropped to 0 before stopping when volume control is enabled; errors from
		// the player are ignored.
		if(bInfSetVolume)try{
			VolumeControl vc =(VolumeControl)playerArray[i].getControl("javax.microedition.media.control.VolumeControl");
			if (vc != null) {
				vc.setLevel(0);
			}
		}catch(Exception e){
		}
		try {
			playerArray[i].stop();
			if(bInfSoundDeallocate)playerArray[i].deallocate();
			// With reload-all the player is closed and the slot emptied, so the next play must
			// create it anew.
			if(bInfSoundReload&&bInfSoundReloadAll){
				playerArray[i].close();
				playerArray[i]=null;
				lastIndex=-1;
			}
		} catch (Exception e) {
		}
	}

	public static void stopAll() {
		if(playerArray==null) return;
		for(int i=0;i<playerArray.length;i++){
			stop(i);
		}
	}

	/**
	 * Relies on settings already read: the music/SFX flags, SFX type and max volume all come from
	 * readBoxalInf.
	 */
	public static void initSound(String[] _filenames, boolean[] _sfx) {
		if(iInfMaxVolume!=VALUE_NOT_SET) volume=iInfMaxVolume;

		try {
			fileNames=_filenames;
			sfx=_sfx;
			for(int i=0;i<fileNames.length;i++){
				// Empty names become null, and names without a leading '/' get one, e.g.
				// "music.mid" becomes "/music.mid".
				if(fileNames[i]!=null&&fileNames[i].length()<1)
					fileNames[i]=null;
				if(fileNames[i]!=null&&fileNames[i].charAt(0)!='/'){
					fileNames[i] ="/"+fileNames[i];
				}
				// sfx is indexed in parallel with fileNames; a sound whose category is switched
				// off gets a null name and is never loaded.
				if(sfx!=null){
					if(!sfx[i] && !bInfMusicOn) fileNames[i]=null;
					if(sfx[i] && !bInfSFXOn) fileNames[i]=null;
				}
			}
			if ( bInfBeepsOn) return;

			// determine mime from the file extension
			mime=new String[fileNames.length];
			// iInfSFXType 1, 2 or 3 selects mid, wav or amr for effects; other values, including
			// VALUE_NOT_SET, keep each file's own extension.
			int sfxType= iInfSFXType-1;
			for(int i=0;i<mime.length;i++){
				if(fileNames[i]!=null){
					String lowerName=fileNames[i].toLowerCase();
					// The extension is found anywhere in the lowercased name, and the last match
					// in ext order sets the type. With SFX type 3, "/hit.wav" becomes "/hit.amr"
					// with audio/amr.
					for(int j=0;j<ext.length/2;j++){
						int ms=lowerName.indexOf(ext[j*2]);
						if(ms>-1) {
							if(sfx!=null && sfx[i]&&sfxType>=0&&sfxType<3&&bInfSFXOn) {
								fileNames[i]=fileNames[i].substring(0, ms) + ext[sfxType*2];
								mime[i]=ext[sfxType*2+1];
							}
							else mime[i]=ext[j*2+1];
						}
					}
				}
			}			
			// Reload mode creates one slot and loads lazily in play; otherwise every sound is
			// loaded now.
			if(bInfSoundReload) {
				playerArray=new Player[1];
			} else {
				playerArray=new Player[fileNames.length];
				for(int i=0;i<playerArray.length;i++){
					load(i);
				}
			}
		} catch (Exception e) {
			System.out.println("sound error"+e.toString());
		}
	}

	/**
	 * The order follows the slot indices; directions and fire come from the canvas's game-action
	 * codes, and number keys from the standard MIDP codes.
	 */
	public static void makeReturnKeycodes(Canvas canvas){
		returnKeyCodes=new int[]{KEY_SOFTLEFT,KEY_SOFTRIGHT,canvas.getKeyCode(Canvas.FIRE),canvas.getKeyCode(Canvas.UP),canvas.getKeyCode(Canvas.DOWN),canvas.getKeyCode(Canvas.LEFT),canvas.getKeyCode(Canvas.RIGHT),Canvas.KEY_NUM1,Canvas.KEY_NUM2,Canvas.KEY_NUM3,Canvas.KEY_NUM4
				,Canvas.KEY_NUM5,Canvas.KEY_NUM6,Canvas.KEY_NUM7,Canvas.KEY_NUM8,Canvas.KEY_NUM9,Canvas.KEY_STAR,Canvas.KEY_NUM0,Canvas.KEY_POUND};
	}

	/**
	 * i must be a slot index 0..18; the first forced alternative wins over the default code.
	 */
	public static int getKeyCode(Canvas canvas, int i){
		if( returnKeyCodes == null) makeReturnKeycodes(canvas);
		return bInfForceKeys && keyCodes[i]!=null ?  keyCodes[i][0] : returnKeyCodes[i];
	}

	/**
	 * Returns false whatever the canvas, graphics or orientation flags.
	 */
	public static boolean checkRotation(Canvas canvas, Graphics g) {
		return false;
	}
	
	/**
	 * Ignored codes become VALUE_NOT_SET first. With forced keys, slots are searched in order, and
	 * the first match returns that slot's default code, e.g. -6 forced for slot 0 returns
	 * KEY_SOFTLEFT. Without forced keys only -6 and -7 are mapped; every other code passes through
	 * unchanged.
	 */
	public static int translateKeyCode(Canvas canvas, int keyCode) {
		if(ignoreKeyCodes != null){
			for(int k=0;k<ignoreKeyCodes.length; k++)
				if(keyCode == ignoreKeyCodes[k]) {
					keyCode = VALUE_NOT_SET;
					return keyCode;
				}
		}
		if(bInfForceKeys){
			if( returnKeyCodes == null) makeReturnKeycodes(canvas);
			int i, j;
			for(i=0;i<returnKeyCodes.length;i++){
				if(keyCodes[i]==null) continue;
				for(j = 0; j<keyCodes[i].length; j++){
					// codes 21 and 22 also match when reported with the opposite sign
					if( keyCodes[i][j]==keyCode
					|| (Math.abs(keyCodes[i][j])==21 || Math.abs(keyCodes[i][j])==22) && keyCodes[i][j]==-keyCode
					){
						keyCode=returnKeyCodes[i];
						return keyCode;
					}
				}
			}
		} else if (keyCode == -6) {
			keyCode = KEY_SOFTLEFT;
		} else if (keyCode == -7) {
			keyCode = KEY_SOFTRIGHT;
		}
		return keyCode;
	}
	
	private static long watchDogLastTick=0;
	public static long watchDogTime=0;
	public static boolean ignoreWatchDogFrame = false;	//skip the timeout check for the next frame, e.g. while starting a new level

	/**
	 * The first tick only records the time. After that, a tick returns true when more than
	 * iInfWatchdogTimeout ms have passed since the last one: with 3000, ticks at 1000 and 5000 ms
	 * give 4000 and report true. Each tick restarts the interval.
	 */
	public static boolean watchDogTick(){
		boolean retVal = false;
		if(bInfUseWatchdog){
			if(watchDogLastTick!=0) {
				watchDogTime=System.currentTimeMillis()-watchDogLastTick;
				if(watchDogTime>iInfWatchdogTimeout&&!ignoreWatchDogFrame) {
					 watchDogLastTick=System.currentTimeMillis();
					 return true;
				}
			}
			watchDogLastTick=System.currentTimeMillis();
			// The skip requested by ignoreWatchDog covers only this one tick.
			ignoreWatchDogFrame=false;
		}
		return retVal;
	}

	public static void ignoreWatchDog(){
		ignoreWatchDogFrame=true;
	}

	/**
	 * Resources come through J2MEProxy; readBoxalInf treats a null stream as a missing file.
	 */
	public static InputStream getInputStream(String resName) {
		return J2MEProxy.getStream(resName);
	}

}
