/*
 * Reads a device settings file of numbered, comma-separated lines into a table, turns its entries
 * into static flags and numbers for key handling, sound, screen size and a watchdog, then drops
 * the table. Key translation maps raw device key codes to a fixed index order, either through
 * per-key code lists from the settings or through soft-key defaults. Sound keeps either one shared
 * player that is reloaded for each sound or one player per file, chosen by bInfSoundReload, and
 * plays tones instead when beeps are enabled. All state is static and shared, so readBoxalInf must
 * run before initSound, which reads the music, effect, beep and volume settings.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Boxal is a singleton class that holds various device functions.
 */
public class Boxal {

    /**
     * Key indexes 0 to 18 address both keyCodes and returnKeyCodes, so their order must match the
     * array built in makeReturnKeycodes.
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

    /**
     * Returned by translateKeyCode for device codes -6 and -7, and stored as the first two entries
     * of returnKeyCodes.
     */
    public static final int KEY_SOFTLEFT = 1000;
    public static final int KEY_SOFTRIGHT = 1001;

    /**
     * Each constant is the number in the first field of one settings line; field 0 is that number
     * itself, and fields 1 onward hold the values.
     */
    static final int INF_ALERTS = 65;
    static final int INF_CALL_SERIALLY = 1;
    static final int INF_FIXED_SLEEP = 2;
    static final int INF_NO_SYSTEM_GC = 3;
    static final int INF_USE_WATCHDOG = 11;
    static final int INF_IGNORE_HIDE_NOTIFY = 12;
    static final int INF_INTERRUPT_VIA_START_APP = 13;
    static final int INF_FORCE_KEYS = 41;
    static final int INF_NO_TOUCH = 42;
    static final int INF_NO_QWERTY = 43;

    static final int INF_MMAPI = 60;
    static final int INF_MUSIC_ON = 61;
    static final int INF_SFX_ON = 63;
    static final int INF_BEEPS_ON = 68;

    static final int INF_SOUND_THREAD = 73;
    static final int INF_SOUND_LISTENER = 76;
    static final int INF_SOUND_PREFETCH = 77;
    static final int INF_SOUND_REALIZE = 78;
    static final int INF_SOUND_DEALLOCATE = 79;
    static final int INF_SOUND_RELOAD = 80;
    static final int INF_SOUND_RELOAD_ALL = 81;
    static final int INF_SOUND_STOP_BEFORE = 82;
    static final int INF_SOUND_LOOP_FIX = 83;
    static final int INF_SET_VOLUME = 74;
    static final int INF_ONE_MUSIC = 253;

    static final int INF_VIBRATION = 102;

    static final int INF_PROJECT_DEFINES = 200;
    static final int INF_HAS_NAV_KEYS = 201;
    static final int INF_HAS_NUM_KEYS = 202;
    static final int INF_HAS_CNK = 203;
    static final int INF_HAS_OK_KEY = 227;
    static final int INF_IGNORE_KEYCODES = 228;
    static final int INF_CACHE_STRINGS = 262;
    static final int INF_RESCOMBINE_BUFFER = 266;

    static final int INF_FORCE_SIZE = 21;
    static final int INF_FORCE_NO_FLIPPING_CODE = 22;
    static final int INF_FORCE_USE_ALTERNATE_SIZE_DETECT = 23;

    static final int INF_DOUBLE_BUFFER = 208;
    static final int INF_DOUBLE_TAP = 101;

    static final int INF_FILL_FULLSCREEN = 225;
    static final int INF_MIDP_IMAGE_FRAME_BUFFER = 112;
    static final int INF_NO_RT_DEPACK = 113;
    static final int INF_NO_MIDP_IMAGES = 114;
    static final int INF_FILE_CACHE_ALWAYS_ON = 115;

    static final int INF_ORIENTATION = 131;
    /**
     * Compared against field 1 of the INF_ORIENTATION line.
     */
    static final int INF_ORIENTATION_PORTRAIT = 1;
    static final int INF_ORIENTATION_LANDSCAPE = 2;
    static final int INF_ORIENTATION_ANY = 3;

    static final int INF_P_AND_Q = 245;

    static final int INF_ALT_BUYMORE_LOGIC = 103;
    static final int INF_ALT_BUYMORE_AT_END_OF_RUN = 1;
    static final int INF_ALT_BUYMORE_IN_DESTROY_APP = 2;
    static final int INF_SIMPLE_FRAMES = 240;

    /**
     * Created on first call to getInstance.
     */
    public static Boxal _self;
    /**
     * Maps each line's key number to the whole raw line; it exists only while readBoxalInf runs,
     * so later lookups find nothing.
     */
    static Hashtable infs;
    public static String sInfProjectDefines;
    /**
     * Filled by processInfVariables: a boolean set from field 0 is true whenever its line exists,
     * and an int is VALUE_NOT_SET (-999) when its field is missing or empty.
     */
    public static boolean bInfVibrationOff;
    public static boolean bInfCallSerially;
    public static boolean bInfFixedSleep;
    public static int iInfFixedSleepLength;
    public static boolean bInfNoSystemGC;
    public static boolean bInfCacheStrings;
    public static boolean bInfUseWatchdog;
    public static int iInfWatchdogTimeout;
    public static boolean bInfIgnoreHideNotify;
    public static boolean bInfInterruptViaStartApp;
    public static int iInfAlertOne;
    public static int iInfAlertTwo;
    public static boolean bInfAlertsOn;
    public static boolean bInfMMAPI;
    public static boolean bInfMusicOn;
    public static boolean bInfSFXOn;
    public static boolean bInfBeepsOn;
    public static boolean bInfSoundThread;
    public static boolean bInfSetVolume;
    public static int iInfBeepVolume;
    public static boolean bInfSoundListener;
    public static boolean bInfSoundPrefetch;
    public static boolean bInfSoundRealize;
    public static boolean bInfSoundDeallocate;
    public static boolean bInfSoundReload;
    public static boolean bInfSoundReloadAll;
    public static boolean bInfSoundStopBefore;
    public static boolean bInfSoundLoopfix;
    /**
     * Fields 1 to 3 of the beeps line; GenericAudioDoTone clamps every tone to these limits.
     */
    public static int iInfMinPitch,  iInfMaxPitch,  iInfMinDuration;
    public static boolean bInfNavKeys;
    public static boolean bInfNumKeys;
    public static boolean bInfOkKey;
    public static boolean bInfCNK;
    public static boolean bInfOneMusic;
    public static boolean bInfResCombineBuffer;
    public static boolean bInfLandscape;
    public static boolean bInfPortrait;
    public static boolean bInfDoubleBuffer;
    public static boolean bInfAnyOrientation;
    public static boolean bInfRotationEnabled;
    public static boolean bInfForceKeys;
    public static boolean bInfForceSize;
    /**
     * Fields 1 and 2 of the INF_FORCE_SIZE line.
     */
    public static int iInfForcedWidth,  iInfForcedHeight;
    public static boolean bInfPandQ;
    public static int iInfMusicType;
    public static int iInfSFXType;
    public static boolean bInfNoTouch;
    public static int iInfMaxVolume;
    public static boolean bInfUseAlternateSizeDetect;
    public static boolean bInfFillFullscreen;
    public static int iInfSizeDetectMethod;
    public static boolean bInfSimpleFrames;

    /**
     * Gives the device code for a key index: the first configured code when forced keys are on and
     * the index has a list, else the standard code from returnKeyCodes, which is built on first
     * use. For KEY_FIRE (2) with no list this is c.getKeyCode(FIRE).
     */
    public static int getKeyCode(Canvas c, int motoKey) {
        if (returnKeyCodes == null) {
            makeReturnKeycodes(c);
        }
        return bInfForceKeys && keyCodes[motoKey] != null ? keyCodes[motoKey][0] : returnKeyCodes[motoKey];
    }
    static final char SEP = ',';
    /**
     * Sentinel for a missing or empty int field and for key codes that must be ignored.
     */
    static final int VALUE_NOT_SET = -999;
    /**
     * One-entry cache of the last line looked up, so reading fields 0, 1, 2 of the same key does a
     * single table lookup; -1 means nothing is cached.
     */
    static int lastInfKey = -1;
    static String value;

    /**
     * True only when the field exists and is non-empty after trimming; index 0 is the key number,
     * so index 0 tests whether the line is present at all.
     */
    static boolean getParamBool(int key, int index) {
        boolean ret = false;
        if (infs != null) {
            String s = getParamString(key, index);
            if (s != null) {
                if (!s.equals("")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Counts fields including the key field at index 0, so "228,5,6" gives 3.
     */
    static int getParamCount(int key) {
        int count = 0;
        while (getParamString(key, count) != null) {
            count++;
        }
        return count;
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text; it is not caught here and
     * reaches the caller. For "21,240,400" index 1 gives 240.
     */
    static int getParamInt(int key, int index) {
        int ret = VALUE_NOT_SET;
        if (infs != null) {
            String s = getParamString(key, index);
            if (s != null) {
                if (!s.equals("")) {
                    ret = Integer.valueOf(s).intValue();
                }
            }
        }
        return ret;
    }

    /**
     * Null when the table is gone or has no line for the key; otherwise the field is cut from the
     * cached line.
     */
    static String getParamString(int key, int index) {
        if (infs == null) {
            return null;
        }
        if (lastInfKey != key) {
            value = (String) infs.get(new Integer(key));
            if (value == null) {
                // Reset so a missing key is never treated as cached.
                lastInfKey = -1;
                return null;
            } else {
                lastInfKey = key;
            }
        }
        return getParamString(value, index, SEP);
    }

    /**
     * Moves start onto the separator before the wanted field (it stays -1 for index 0), then
     * returns the trimmed text up to the next separator or the end. For "21, 240 ,400" index 1:
     * start 2, end 8, result "240"; index 3 finds no third separator and gives null.
     */
    static String getParamString(String param, int index, char split) {
        int start = -1,  end = -1;
        for (int i = 0; i < index; i++) {
            // Steps past the previous separator so the same one is not found again; from -1 the
            // search begins at 0.
            start++;
            start = param.indexOf(split, start);
            if (start == -1) {
                return null;
            }
        }
        end = param.indexOf(split, start + 1);
        // A trailing separator leaves an empty last field: "21,240," index 2 gives "", which
        // getParamBool reads as false.
        if (end == -1) {
            // just return the end of string
            String t = param.substring(start + 1).trim();
            return t;
        } else {
            String t = param.substring(start + 1, end).trim();
            return t;
        }
    }

    /**
     * All members are static, so the single instance carries no state of its own.
     */
    public static c2ma.android.jojofashion2.wvga.Ads.Boxal getInstance() {
        if (_self == null) {
            _self = new c2ma.android.jojofashion2.wvga.Ads.Boxal();
        }
        return _self;
    }

    /**
     * Clamps to the configured limits, maximum pitch first and then minimum, so a minimum above
     * the maximum wins; volume is capped at the beep volume. With pitch 10 to 60, a note of 40
     * passes unchanged.
     */
    private static void GenericAudioDoTone(int frequency, int duration, int volume) {
        if (frequency > iInfMaxPitch) {
            frequency = iInfMaxPitch;
        }
        if (frequency < iInfMinPitch) {
            frequency = iInfMinPitch;
        }
        if (duration < iInfMinDuration) {
            duration = iInfMinDuration;
        }
        if (volume > iInfBeepVolume) {
            volume = iInfBeepVolume;
        }
        try {
            // In MMAPI the first argument is a note number, the second a duration in milliseconds
            // and the third a volume from 0 to 100; any failure is swallowed so a tone never stops
            // the caller.
            Manager.playTone(frequency, duration, volume);
        } catch (Exception e) {
        }
    }
    /**
     * Per key index, the device codes listed for it in the forced-keys line; an entry stays null
     * when no list was given. Its 19 slots match KEY_LSK to KEY_POUND.
     */
    public static int[][] keyCodes = new int[19][];
    /**
     * Codes from the ignore line; translateKeyCode turns them into VALUE_NOT_SET.
     */
    public static int[] ignoreKeyCodes = null;
    public static int[] returnKeyCodes = null;

    /**
     * Checks the ignore list first, then the forced lists, then the soft-key defaults; codes that
     * match nothing come back unchanged. If UP (index 3) lists "-1:50" and the device sends 50,
     * the result is c.getKeyCode(UP).
     */
    public static int translateKeyCode(Canvas c, int keyCode) {
        if (ignoreKeyCodes != null) {
            for (int idx = 0; idx < ignoreKeyCodes.length; idx++) {
                if (keyCode == ignoreKeyCodes[idx]) {
                    keyCode = VALUE_NOT_SET;
                    return keyCode;
                }
            }
        }
        if (bInfForceKeys) {
            if (returnKeyCodes == null) {
                makeReturnKeycodes(c);
            }
            // Bounded by returnKeyCodes (19 entries), which matches the size of keyCodes.
            for (int aa = 0; aa < returnKeyCodes.length; aa++) {
                for (int bb = 0; keyCodes[aa] != null && bb < keyCodes[aa].length; bb++) {
                    // codes 21 and 22 also match when the device reports them negated
                    if (keyCodes[aa][bb] == keyCode
                            || (Math.abs(keyCodes[aa][bb]) == 21 || Math.abs(keyCodes[aa][bb]) == 22)
                            && keyCodes[aa][bb] == -keyCode) {
                        // The first match in index order wins, so a code listed under two keys
                        // maps to the lower index.
                        keyCode = returnKeyCodes[aa];
                        return keyCode;
                    }
                }
            }
        } else {
            // Without forced keys only -6 and -7 are remapped, to the soft-key constants.
            if (keyCode == -6) {
                keyCode = Boxal.KEY_SOFTLEFT;
            } else if (keyCode == -7) {
                keyCode = Boxal.KEY_SOFTRIGHT;
            }
        }
        return keyCode;
    }

    /**
     * Order must match the KEY_ constants; soft keys use the constants 1000 and 1001 instead of
     * device codes, and the number keys use the Canvas KEY_NUM values.
     */
    public static void makeReturnKeycodes(Canvas c) {
        returnKeyCodes = new int[]{KEY_SOFTLEFT, KEY_SOFTRIGHT, c.getKeyCode(c.FIRE), c.getKeyCode(c.UP), c.getKeyCode(c.DOWN), c.getKeyCode(c.LEFT), c.getKeyCode(c.RIGHT), c.KEY_NUM1, c.KEY_NUM2, c.KEY_NUM3, c.KEY_NUM4, c.KEY_NUM5, c.KEY_NUM6, c.KEY_NUM7, c.KEY_NUM8, c.KEY_NUM9, c.KEY_NUM0, c.KEY_STAR, c.KEY_POUND
                };
    }

    /**
     * Only acts when the P and Q setting is present; on turns every configured 'Q' or 'q' into 'A'
     * or 'a', and off turns every 'A' or 'a' into 'Q' or 'q'.
     */
    public static void setFrenchSoftkeys(boolean on) {
        if (bInfPandQ && keyCodes != null) {
            for (int aa = 0; aa < keyCodes.length; aa++) {
                if (keyCodes[aa] != null) {
                    for (int bb = 0; bb < keyCodes[aa].length; bb++) {
                        if (on) {
                            if (keyCodes[aa][bb] == 'Q') {
                                keyCodes[aa][bb] = 'A';
                            }
                            if (keyCodes[aa][bb] == 'q') {
                                keyCodes[aa][bb] = 'a';
                            }
                        } else {
                            if (keyCodes[aa][bb] == 'A') {
                                keyCodes[aa][bb] = 'Q';
                            }
                            if (keyCodes[aa][bb] == 'a') {
                                keyCodes[aa][bb] = 'q';
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Sound state: fileNames and sfx are per sound index; lastIndex is the sound held by the
     * shared player in reload mode (-1 for none); volume runs from 0 to iInfMaxVolume; lastPlayed
     * is the player slot last started.
     */
    private static String[] fileNames;
    private static boolean[] sfx;
    private static int lastIndex = -1;
    private static int volume = 100;
    private static int lastPlayed = -1;

    /**
     * Scans slots from last to first and returns the first started one; in reload mode only slot 0
     * exists, so lastIndex is reported instead. Gives -1 when beeps are on or nothing plays.
     */
    public static int getPlaying() {
        if (!bInfBeepsOn) {
            if (playerArray != null) {
                for (int aa = playerArray.length - 1; aa >= 0; aa--) {
                    if (playerArray[aa] != null) {
                        if (playerArray[aa].getState() == Player.STARTED) {
                            int index = (bInfSoundReload ? lastIndex : aa);
                            return index;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Steps by 10 and clamps to 0..iInfMaxVolume: 95 up with a maximum of 100 gives 105, then 100.
     */
    public static void addVolume(boolean up) {
        if (up) {
            volume += 10;
        } else {
            volume -= 10;
        }
        if (volume > iInfMaxVolume) {
            volume = iInfMaxVolume;
        }
        if (volume < 0) {
            volume = 0;
        }
        int index = 0;
        // Nothing is applied after a stop, since stop clears lastPlayed; the stored level is still
        // used by the next play when bInfSetVolume is on. In reload mode lastPlayed is already 0.
        if (lastPlayed != -1) {
            index = (bInfSoundReload ? 0 : lastPlayed);
            try {
                VolumeControl vc = (VolumeControl) playerArray[index].getControl("javax.microedition.media.control.VolumeControl");
                if (vc != null) {
                    vc.setLevel(volume);
                }
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Pairs of extension and MIME type: extension at bb*2, type at bb*2+1. An SFX type setting of
     * 1, 2 or 3 picks mid, wav or amr.
     */
    private static final String ext[] = new String[]{"mid", "audio/midi", "wav", "audio/x-wav", "amr", "audio/amr", "mp3", "audio/mpeg"};
    private static Player[] playerArray;
    private static String[] mime;

    /**
     * Works on the caller's arrays, not copies: fileNames is the same array as files, so blanked
     * or renamed entries show up in it too.
     */
    public static void initSound(String[] files, boolean[] sfx_) {
        // Every session starts at the configured maximum volume.
        volume = iInfMaxVolume;
        try {
            fileNames = files;
            sfx = sfx_;
            for (int aa = 0; aa < fileNames.length; aa++) {
                if (fileNames[aa] != null) {
                    // Empty names become null; the rest get a leading slash so every path starts
                    // at the resource root.
                    if (fileNames[aa].length() < 1) {
                        fileNames[aa] = null;
                    }
                }
                if (fileNames[aa] != null) {
                    if (fileNames[aa].charAt(0) != '/') {
                        fileNames[aa] = '/' + fileNames[aa];
                    }
                }
                // With sfx null every file is kept; otherwise sfx needs an entry for each file,
                // and a shorter array throws into the outer catch.
                if (sfx != null) {
                    if (!sfx[aa] && !bInfMusicOn) {
                        fileNames[aa] = null;
                    }
                    if (sfx[aa] && !bInfSFXOn) {
                        fileNames[aa] = null;
                    }
                }
            }
            // find correct mime from file extensions
            if (!bInfBeepsOn) {
                mime = new String[fileNames.length];
                int sfxType = iInfSFXType - 1;
                for (int aa = 0; aa < mime.length; aa++) {
                    if (fileNames[aa] != null) {
                        String j = fileNames[aa].toLowerCase();
                        // Matches an extension anywhere in the lowercased name, and a later match
                        // overwrites an earlier one. With SFX type 1, "/hit.wav" finds "wav" at 5
                        // and becomes "/hit.mid" with audio/midi.
                        for (int bb = 0; bb < ext.length / 2; bb++) {
                            int pos = j.indexOf(ext[bb * 2]);
                            if (pos > -1) {
                                // sound effects are switched to the configured SFX type
                                if (sfx != null && sfx[aa] && sfxType >= 0 && sfxType < 3 && bInfSFXOn) {
                                    fileNames[aa] = fileNames[aa].substring(0, pos) + ext[sfxType * 2];
                                    mime[aa] = ext[sfxType * 2 + 1];
                                } else {
                                    mime[aa] = ext[bb * 2 + 1];
                                }
                            }
                        }
                    }
                }
                // Reload mode keeps a single player that play loads on demand; otherwise one
                // player per file is created now.
                if (bInfSoundReload) {
                    playerArray = new Player[1];
                } else {
                    playerArray = new Player[fileNames.length];
                    for (int aa = 0; aa < playerArray.length; aa++) {
                        load(aa);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends setup here; players created before it stay in place.
            System.out.println("sound error" + e.toString());
        }
    }

    /**
     * Closes whatever the target slot holds before creating the new player; in reload mode the
     * target is always slot 0. Failures are printed, not rethrown.
     */
    private static void load(int index) {
        if (!bInfBeepsOn) {
            int playerIndex = (bInfSoundReload ? 0 : index);
            if (fileNames[index] != null) {
                try {
                    if (playerArray[playerIndex] != null) {
                        playerArray[playerIndex].close();
                    }
                    playerArray[playerIndex] = Manager.createPlayer(c2ma.android.jojofashion2.wvga.Ads.Boxal.getInputStream(fileNames[index]), mime[index]);
                } catch (Throwable e) {
                    System.out.println("unable to load " + fileNames[index] + " mime " + mime[index]);
                }
            }
        }
    }

    public static boolean isAnyPlaying() {
        boolean bPlaying = false;
        if (!bInfBeepsOn) {
            if (playerArray != null) {
                for (int aa = 0; aa < playerArray.length; aa++) {
                    if (playerArray[aa] != null) {
                        if (playerArray[aa].getState() == Player.STARTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return bPlaying;
    }

    /**
     * In reload mode only the sound last loaded into the shared player can count as playing.
     */
    public static boolean isPlaying(int index) {
        boolean bPlaying = false;
        if (!bInfBeepsOn) {
            if (playerArray != null) {
                if (bInfSoundReload) {
                    if (lastIndex != index) {
                        return false;
                    } else {
                        index = 0;
                    }
                }
                if (playerArray[index] != null) {
                    if (playerArray[index].getState() == Player.STARTED) {
                        bPlaying = true;
                    }
                }
            }
        }
        return bPlaying;
    }

    /**
     * Negative indexes are ignored. With beeps on, odd and even indexes each get a fixed tone;
     * otherwise the player is realized, prefetched and given a volume as the settings ask, then
     * started. MMAPI takes -1 loops as endless and rejects 0, which lands in the catch.
     */
    public static void play(int index, int loops) {
        if (index < 0) {
            return ;
        }
        try {
            if (bInfBeepsOn) {
                if ((index % 2) == 1) {
                    GenericAudioDoTone(40, 200, 80);
                } else {
                    GenericAudioDoTone(50, 120, 70);
                }
            } else {
                if (playerArray != null) {
                    if (sfx != null) {
                        // Music plays only when music is on, and effects only when effects are on.
                        if (sfx[index] || bInfMusicOn) {
                            if (sfx[index]) {
                                if (!bInfSFXOn) {
                                    return ;
                                }
                            }
                        } else {
                            return ;
                        }
                    }
                    // In reload mode stop resets lastIndex to -1, so with both settings on the
                    // next check always loads the sound again.
                    if (bInfSoundStopBefore) {
                        stop(index);
                    }
                    if (bInfSoundReload) {
                        if (lastIndex != index || bInfSoundReloadAll) {
                            load(index);
                        }
                        // Records which sound the shared player now holds, then redirects to slot
                        // 0.
                        lastIndex = index;
                        index = 0;
                    }
                    if (playerArray[index] != null) {
                        if (bInfSoundRealize) {
                            playerArray[index].realize();
                        }
                        if (bInfSoundPrefetch) {
                            playerArray[index].prefetch();
                        }
                        if (bInfSetVolume) {
                            try {
                                VolumeControl vc = (VolumeControl) playerArray[index].getControl("javax.microedition.media.control.VolumeControl");
                                if (vc != null) {
                                    vc.setLevel(volume);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        playerArray[index].setLoopCount(loops);
                        playerArray[index].start();
                        // Slot kept for addVolume; in reload mode this is 0.
                        lastPlayed = index;
                    }
                }
            }
        } catch (Throwable e) {
            System.out.println(
                    "play error: " + e.toString());
        }
    }

    /**
     * Clears lastPlayed whatever the index, so addVolume stops acting after any stop. In reload
     * mode every index stops the shared player.
     */
    public static void stop(int index) {
        lastPlayed = -1;
        if (!bInfBeepsOn) {
            if (playerArray != null) {
                if (bInfSoundReload) {
                    lastIndex = -1;
                    index = 0;
                }

                if (playerArray[index] != null) {
                    // The level is set to 0 before stopping when volume control is enabled.
                    if (bInfSetVolume) {
                        try {
                            VolumeControl vc = (VolumeControl) playerArray[index].getControl("javax.microedition.media.control.VolumeControl");
                            if (vc != null) {
                                vc.setLevel(0);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    try {
                        playerArray[index].stop();
                        if (bInfSoundDeallocate) {
                            playerArray[index].deallocate();
                        }
                        // With reload-all the player is closed and its slot emptied, so the next
                        // play must load it again.
                        if (bInfSoundReload && bInfSoundReloadAll) {
                            playerArray[index].close();
                            playerArray[index] = null;
                            lastIndex = -1;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * In reload mode there is one slot, so this stops only the shared player.
     */
    public static void stopAll() {
        if (playerArray != null) {
            for (int aa = 0; aa < playerArray.length; aa++) {
                stop(aa);
            }
        }
    }

    /**
     * Both readBoxalInf and load open resources through this.
     */
    public static InputStream getInputStream(String path) {
        return c2ma.android.J2MEProxy.getStream(path);
    }

    /**
     * Must run while the table is filled; readBoxalInf calls it just before clearing it. Each
     * boolean from field 0 only tells whether its line exists.
     */
    public static void processInfVariables() {
        System.out.println("processInfVariables");
        bInfCallSerially = getParamBool(INF_CALL_SERIALLY, 0);
        bInfFixedSleep = getParamBool(INF_FIXED_SLEEP, 0);
        // For "2,30" the fixed sleep is on with a length of 30.
        iInfFixedSleepLength = getParamInt(INF_FIXED_SLEEP, 1);
        bInfNoSystemGC = getParamBool(INF_NO_SYSTEM_GC, 0);
        bInfUseWatchdog = getParamBool(INF_USE_WATCHDOG, 0);
        iInfWatchdogTimeout = getParamInt(INF_USE_WATCHDOG, 1);
        bInfIgnoreHideNotify = getParamBool(INF_IGNORE_HIDE_NOTIFY, 0);
        bInfInterruptViaStartApp = getParamBool(INF_INTERRUPT_VIA_START_APP, 0);
        bInfForceSize = getParamBool(INF_FORCE_SIZE, 0);
        iInfForcedWidth = getParamInt(INF_FORCE_SIZE, 1);
        iInfForcedHeight = getParamInt(INF_FORCE_SIZE, 2);
        bInfUseAlternateSizeDetect = getParamBool(INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 0);
        iInfSizeDetectMethod = getParamInt(INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 1);
        bInfPandQ = getParamBool(INF_P_AND_Q, 0);
        bInfForceKeys = getParamBool(INF_FORCE_KEYS, 0);
        // Field aa+1 of the forced-keys line holds colon-separated codes for key index aa:
        // "41,-6,-7,-5:53" gives {-6}, {-7} and {-5, 53}. A non-numeric part, or an empty field,
        // stores VALUE_NOT_SET.
        if (bInfForceKeys) {
            for (int aa = 0; aa < keyCodes.length; aa++) {
                String key = getParamString(INF_FORCE_KEYS, aa + 1);
                if (key != null) {
                    int count = 0;
                    while (getParamString(key, count, ':') != null) {
                        count++;
                    }
                    if (count > 0) {
                        keyCodes[aa] = new int[count];
                        for (int bb = 0; bb < keyCodes[aa].length; bb++) {
                            String v = getParamString(key, bb, ':');
                            try {
                                keyCodes[aa][bb] = Integer.parseInt(v);
                            } catch (NumberFormatException e) {
                                keyCodes[aa][bb] = VALUE_NOT_SET;
                            }
                        }
                    }
                }
            }
        }
        if (getParamBool(INF_IGNORE_KEYCODES, 0)) {
            // The count includes the key field, so "228,5,6" fills the array with 5, 6 and
            // VALUE_NOT_SET from the field past the end.
            int count = getParamCount(INF_IGNORE_KEYCODES);
            ignoreKeyCodes = new int[count];
            for (int aa = 0; aa < count; aa++) {
                ignoreKeyCodes[aa] = getParamInt(INF_IGNORE_KEYCODES, aa + 1);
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
        bInfNavKeys = getParamBool(INF_HAS_NAV_KEYS, 0);
        bInfNumKeys = getParamBool(INF_HAS_NUM_KEYS, 0);
        bInfCNK = getParamBool(INF_HAS_CNK, 0);
        bInfOkKey = getParamBool(INF_HAS_OK_KEY, 0);
        // Rotation is on whenever the line exists; field 1 picks portrait (1), landscape (2) or
        // any (3).
        bInfRotationEnabled = getParamBool(INF_ORIENTATION, 0);
        bInfPortrait = getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_PORTRAIT;
        bInfLandscape = getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_LANDSCAPE;
        bInfAnyOrientation = getParamInt(INF_ORIENTATION, 1) == INF_ORIENTATION_ANY;
        bInfDoubleBuffer = getParamBool(INF_DOUBLE_BUFFER, 0);
        bInfFillFullscreen = getParamBool(INF_FILL_FULLSCREEN, 0);
        bInfOneMusic = getParamBool(INF_ONE_MUSIC, 0);
        bInfCacheStrings = getParamBool(INF_CACHE_STRINGS, 0);
        bInfResCombineBuffer = getParamBool(INF_RESCOMBINE_BUFFER, 0);
        bInfSimpleFrames = getParamBool(INF_SIMPLE_FRAMES, 0);
    }

    /**
     * Reads one byte at a time, each byte becoming one char, and ends a line at each line feed.
     * The key is the text before the first comma; a line with no comma uses all but its last
     * character, which drops a trailing carriage return, so "113\r" gives 113. A last line without
     * a line feed is never stored, and a repeated key replaces the earlier line.
     */
    public static boolean readBoxalInf() {
        InputStream stream = null;
        try {
            stream = getInputStream("/boxal.inf");
            if (stream == null) {
                System.out.println("no stream");
            } else {
                try {
                    char c;
                    StringBuffer sb = new StringBuffer();
                    int len = 0;
                    infs = new Hashtable();
                    int k;
                    while ((k = stream.read()) != -1) {
                        c = (char) k;
                        if (c == 10) {
                            String line = sb.toString();
                            len = line.indexOf(SEP);
                            if (len == -1) {
                                len = line.length() - 1;
                            }
                            if (line.trim().length() > 0) {
                                // A key that is not a number throws here, and the method returns
                                // false.
                                k = Integer.parseInt(line.substring(0, len));
                                infs.put(new Integer(k), line);
                            }
                            sb.delete(0, sb.length());
                        } else {
                            sb.append(c);
                        }
                    }
                    stream.close();
                    processInfVariables();
                    // After this every getParam call returns null, false or VALUE_NOT_SET, so
                    // settings must be read inside processInfVariables.
                    infs = null;
                    return true;
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return false;
    }
    /**
     * Time of the previous tick in milliseconds; 0 means no tick yet.
     */
    private static long watchDogLastTick = 0;
    public static long watchDogTime = 0;
    public static boolean ignoreWatchDogFrame = false;

    public static void ignoreWatchDog() {
        ignoreWatchDogFrame = true;
    }

    /**
     * Returns true when the gap since the last tick exceeds the timeout and the frame is not
     * marked ignored; the first call only records the time. With timeout 3000, a last tick at 1000
     * and now 4500, the gap of 3500 triggers it. An ignored frame resets the clock and clears the
     * mark. Always false when the watchdog is off.
     */
    public static boolean watchDogTick() {
        if (bInfUseWatchdog) {
            if (watchDogLastTick != 0) {
                watchDogTime = System.currentTimeMillis() - watchDogLastTick;
                if (watchDogTime > iInfWatchdogTimeout) {
                    if (!ignoreWatchDogFrame) {
                        watchDogLastTick = System.currentTimeMillis();
                        return true;
                    }
                }
            }
            watchDogLastTick = System.currentTimeMillis();
            ignoreWatchDogFrame = false;
        }
        return false;
    }
    private static boolean reorientate = false;

    /**
     * Always reports no rotation change; its arguments are not read.
     */
    public static boolean checkRotation(Canvas c, Graphics g) {
        return false;
    }
}
