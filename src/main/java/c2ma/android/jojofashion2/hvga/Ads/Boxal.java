/*
 * Reads the comma-separated resource "/boxal.inf" into a table keyed by the integer that starts
 * each line. It copies those settings into public static flags and ints, then uses them to drive
 * MMAPI sound playback, key-code translation and a frame watchdog. readBoxalInf has to run before
 * initSound, play or translateKeyCode, because they read the flags it sets, and
 * processInfVariables reads the table that readBoxalInf drops afterwards. Sound state sits in
 * static arrays of file names, MIME types and players indexed by the caller's sound index,
 * collapsed to one slot when the reload flag is on. Key handling maps device codes to 19 key slots
 * through forced code lists and a lazily built table of return codes.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*****************************************************************
 * The readBoxalInf function loads the boxal.inf file
 * and checks the different variables.
 *****************************************************************/
public class Boxal {
    /**
     * INF_ constants are the integers that start boxal.inf lines; the INF_ORIENTATION_PORTRAIT,
     * LANDSCAPE and ANY values are instead compared against parameter 1 of the INF_ORIENTATION
     * line.
     */
    static final int INF_ALERTS = 65;

    static final int INF_ALT_BUYMORE_AT_END_OF_RUN = 1;

    static final int INF_ALT_BUYMORE_IN_DESTROY_APP = 2;

    static final int INF_ALT_BUYMORE_LOGIC = 103;

    static final int INF_BEEPS_ON = 68;

    static final int INF_CACHE_STRINGS = 262;

    static final int INF_CALL_SERIALLY = 1;

    static final int INF_DOUBLE_BUFFER = 208;

    static final int INF_DOUBLE_TAP = 101;

    static final int INF_FILE_CACHE_ALWAYS_ON = 115;

    static final int INF_FILL_FULLSCREEN = 225;

    static final int INF_FIXED_SLEEP = 2;

    static final int INF_FORCE_KEYS = 41;

    static final int INF_FORCE_NO_FLIPPING_CODE = 22;

    static final int INF_FORCE_SIZE = 21;

    static final int INF_FORCE_USE_ALTERNATE_SIZE_DETECT = 23;

    static final int INF_HAS_CNK = 203;

    static final int INF_HAS_NAV_KEYS = 201;

    static final int INF_HAS_NUM_KEYS = 202;

    static final int INF_HAS_OK_KEY = 227;

    static final int INF_IGNORE_HIDE_NOTIFY = 12;

    static final int INF_IGNORE_KEYCODES = 228;

    static final int INF_INTERRUPT_VIA_START_APP = 13;

    static final int INF_MIDP_IMAGE_FRAME_BUFFER = 112;

    static final int INF_MMAPI = 60;

    static final int INF_MUSIC_ON = 61;

    static final int INF_NO_MIDP_IMAGES = 114;

    static final int INF_NO_QWERTY = 43;

    static final int INF_NO_RT_DEPACK = 113;

    static final int INF_NO_SYSTEM_GC = 3;

    static final int INF_NO_TOUCH = 42;

    static final int INF_ONE_MUSIC = 253;

    static final int INF_ORIENTATION = 131;

    static final int INF_ORIENTATION_ANY = 3;

    static final int INF_ORIENTATION_LANDSCAPE = 2;

    static final int INF_ORIENTATION_PORTRAIT = 1;

    static final int INF_PROJECT_DEFINES = 200;

    static final int INF_P_AND_Q = 245;

    static final int INF_RESCOMBINE_BUFFER = 266;

    static final int INF_SET_VOLUME = 74;

    static final int INF_SFX_ON = 63;

    static final int INF_SIMPLE_FRAMES = 240;

    static final int INF_SOUND_DEALLOCATE = 79;

    static final int INF_SOUND_LISTENER = 76;

    static final int INF_SOUND_LOOP_FIX = 83;

    static final int INF_SOUND_PREFETCH = 77;

    static final int INF_SOUND_REALIZE = 78;

    static final int INF_SOUND_RELOAD = 80;

    static final int INF_SOUND_RELOAD_ALL = 81;

    static final int INF_SOUND_STOP_BEFORE = 82;

    static final int INF_SOUND_THREAD = 73;

    static final int INF_USE_MIDP_IMAGE = 111;

    static final int INF_USE_WATCHDOG = 11;

    static final int INF_VIBRATION = 102;

    /**
     * Parallel to the caller's sound indices; initSound fills both, and an entry is null when the
     * sound is dropped or has no recognised extension.
     */
    private static String[] mime, fileNames;

    /**
     * Marks each index as an effect (true) or music (false); when null, initSound and play skip
     * the music/SFX on-off filtering.
     */
    private static boolean[] sfx;

    public static Boxal _self;

    public static boolean bInfSoundLoopfix, bInfSoundReloadAll, bInfSoundStopBefore, bInfResCombineBuffer,
            bInfFillFullscreen, bInfFixedSleep, bInfSetVolume;

    public static boolean bInfSoundReload, bInfSoundDeallocate, bInfSoundRealize, bInfSoundPrefetch, bInfSoundListener;

    public static boolean bInfPandQ, bInfVibrationOff, bInfCallSerially, bInfUseAlternateSizeDetect, bInfIgnoreHideNotify;

    public static boolean bInfOkKey, bInfCNK, bInfNumKeys, bInfNavKeys, bInfDoubleBuffer, bInfInterruptViaStartApp;

    public static boolean bInfMMAPI, bInfNoTouch, bInfRotationEnabled, bInfPortrait, bInfLandscape, bInfAnyOrientation;

    public static boolean bInfCacheStrings, bInfUseWatchdog, bInfNoSystemGC, bInfSoundThread, bInfForceKeys;

    public static boolean bInfSFXOn, bInfAlertsOn, bInfBeepsOn, bInfMusicOn, bInfForceSize, bInfSimpleFrames, bInfOneMusic;

    public static int iInfWatchdogTimeout, iInfAlertOne, iInfAlertTwo, iInfMusicType, iInfSFXType, iInfForcedWidth, iInfMaxPitch,
            iInfMaxVolume, iInfSizeDetectMethod, iInfFixedSleepLength, iInfForcedHeight, iInfMinPitch, iInfMinDuration;

    public static int iInfBeepVolume;

    /**
     * Raw line for lastInfKey, cached so repeated parameter reads for one key skip the hashtable
     * lookup.
     */
    static String value;

    static int lastInfKey = -1;

    /**
     * One row per key slot 0..18, filled from parameters 1..19 of the INF_FORCE_KEYS line; a row
     * stays null when that parameter is missing.
     */
    public static int[][] keyCodes = new int[19][];

    /**
     * returnKeyCodes is built on first use by makeReturnKeycodes; ignoreKeyCodes comes from
     * INF_IGNORE_KEYCODES and stays null when that line is absent.
     */
    public static int[] ignoreKeyCodes = null, returnKeyCodes = null;

    /**
     * lastIndex is the logical sound now loaded into slot 0 in reload mode, or -1; volume moves in
     * steps of 10 between 0 and iInfMaxVolume.
     */
    private static int lastIndex = -1, volume = 100;

    /**
     * Returned by getParamInt for a missing or empty parameter and by translateKeyCode for an
     * ignored key.
     */
    static final int VALUE_NOT_SET = -999;

    static Hashtable infs;

    static final char SEP = ',';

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
     * Returned in place of a device code for the soft keys; these values lie outside the 0..18
     * slot range.
     */
    public static final int KEY_SOFTLEFT = 1000;

    public static final int KEY_SOFTRIGHT = 1001;

    /**
     * Player slot last started, which is 0 in reload mode; stop resets it to -1 so addVolume
     * leaves players alone.
     */
    private static int lastPlayed = -1;

    /**
     * Pairs of extension and MIME type: entry 2n is the extension and 2n+1 its type, so format n
     * selects ext[n*2] and ext[n*2+1].
     */
    private static final String ext[] = {
            "mid", "audio/midi", "wav", "audio/x-wav", "amr", "audio/amr", "mp3", "audio/mpeg" };

    /**
     * Zero means no tick has been recorded yet, so the first watchDogTick only stores a time.
     */
    private static long watchDogLastTick = 0;

    public static long watchDogTime = 0;

    public static boolean ignoreWatchDogFrame = false;

    private static boolean reorientate = false;

    public static String sInfProjectDefines;

    private static Player playerArray[];

    /* Internal function to generate beeps */
    private static void GenericAudioDoTone(int pitch, int duration, int volume) {
        // Max is applied before min, so if the bounds overlap the minimum wins; duration is only
        // raised, never capped.
        if (pitch > iInfMaxPitch)
            pitch = iInfMaxPitch;
        if (pitch < iInfMinPitch)
            pitch = iInfMinPitch;
        if (duration < iInfMinDuration)
            duration = iInfMinDuration;
        // Beep volume is capped by the fourth INF_BEEPS_ON parameter; playTone failures are
        // swallowed so a beep never breaks the caller.
        int v = volume > iInfBeepVolume ? iInfBeepVolume : volume;
        try {
            Manager.playTone(pitch, duration, v);
        } catch (Exception e) {
        }
    }

    /* Called when a sound is playing, and you want to change the volume */
    public static void addVolume(boolean plus) {
        // Example: volume 95 with maximum 100 and plus true gives 105, which is clamped to 100;
        // minus from 5 gives -5, clamped to 0.
        if (plus)
            volume += 10;
        else
            volume -= 10;
        if (volume > iInfMaxVolume)
            volume = iInfMaxVolume;
        if (volume < 0)
            volume = 0;
        // Only applied while something started since the last stop; in reload mode the single
        // player lives in slot 0.
        if (lastPlayed != -1) {
            try {
                VolumeControl vol = (VolumeControl)playerArray[bInfSoundReload ? 0 : lastPlayed]
                        .getControl("javax.microedition.media.control.VolumeControl");
                if (vol != null)
                    vol.setLevel(volume);
            } catch (Exception e) {
            }
        }
    }

    /* Rotation check. Does nothing on Android and always returns false */
    public static boolean checkRotation(Canvas canvas, Graphics graphics) {
        return false;
    }

    /* Return an input stream using a String for a file */
    public static InputStream getInputStream(String filename) {
        return c2ma.android.J2MEProxy.getStream(filename);
    }

    public static Boxal getInstance() {
        if (_self == null)
            _self = new Boxal();
        return _self;
    }

    /* get Key Code accounting for remapping */
    public static int getKeyCode(Canvas canvas, int code) {
        if (returnKeyCodes == null)
            makeReturnKeycodes(canvas);
        // code must be a slot 0..18; with forced keys, the first code listed for that slot wins,
        // otherwise the default from returnKeyCodes.
        return bInfForceKeys && keyCodes[code] != null ? keyCodes[code][0] : returnKeyCodes[code];
    }

    /* internal function to read a boolean parameter from boxal.inf */
    static boolean getParamBool(int key, int param) {
        // Parameter 0 is the key text itself, so getParamBool(key, 0) is true exactly when a line
        // with that key exists; empty fields count as false.
        boolean b = false;
        if (infs != null) {
            String s = getParamString(key, param);
            if (s != null && !s.equals(""))
                b = true;
        }
        return b;
    }

    /* internal function to find the number of parameters after the key */
    static int getParamCount(int keyValue) {
        // Probes parameters until one is null, and the count includes the key field: for "228,5,6"
        // it returns 3. It returns 0 when the key is absent.
        int paramcount = 0;
        while (getParamString(keyValue, paramcount++) != null) {
        }
        return paramcount - 1;
    }

    /* internal function to read an integer parameter from boxal.inf */
    static int getParamInt(int key, int param) {
        int answer = VALUE_NOT_SET;
        if (infs != null) {
            String s = getParamString(key, param);
            if (s != null && !s.equals(""))
                answer = Integer.valueOf(s).intValue();
        }
        return answer;
    }

    /* internal function to read a string parameter from boxal.inf */
    static String getParamString(int key, int param) {
        String ret = null;
        if (infs != null) {
            // The table is consulted only when the key changes; a miss resets lastInfKey to -1 so
            // the next call looks the key up again.
            if (lastInfKey != key) {
                value = (String)infs.get(new Integer(key));
                if (value == null) {
                    lastInfKey = -1;
                    return null;
                }
                lastInfKey = key;
            }
            ret = getParamString(value, param, SEP);
        }
        return ret;
    }

    /* returns a parameter of the line given a seperator */
    static String getParamString(String line, int key, char sep) {
        // Skips key separators and returns the trimmed text up to the next one. For "21, 240,
        // 320", parameter 0 gives "21", 1 gives "240", 2 gives "320" and 3 gives null. Trimming
        // also strips a trailing carriage return. Two adjacent separators yield "", which the
        // callers treat as unset.
        String ret = null;
        int start = -1;
        for (int i = 0; i < key; i++) {
            start++;
            start = line.indexOf(sep, start);
            if (start == -1)
                return ret;
        }
        int finish = line.indexOf(sep, start + 1);
        if (finish == -1) {
            ret = line.substring(start + 1).trim();
        } else
            ret = line.substring(start + 1, finish).trim();
        return ret;
    }

    /** Return the index of the song currently playing, or -1 if none */
    public static int getPlaying() {
        // Scans from the highest slot down and returns the first started player; in reload mode
        // only slot 0 exists, so it reports lastIndex instead of 0.
        int answer = -1;
        if (bInfBeepsOn || playerArray == null)
            return answer;
        for (int i = playerArray.length - 1; i >= 0; i--) {
            if (playerArray[i] == null)
                continue;
            if (playerArray[i].getState() == Player.STARTED)
                return bInfSoundReload ? lastIndex : i;
        }
        return answer;
    }

    /** Skips the watchdog check for the current frame */
    public static void ignoreWatchDog() {
        ignoreWatchDogFrame = true;
    }

    /** Checks and initializes the audio */
    public static void initSound(String[] files, boolean[] sounds) {
        volume = iInfMaxVolume;
        try {
            // The caller's arrays are kept by reference, so the name rewrites below change the
            // caller's entries too.
            fileNames = files;
            sfx = sounds;
            // check either a sfx or music is turned on
            for (int i = 0; i < fileNames.length; i++) {
                // An empty name becomes null; any other name gets a leading slash, e.g.
                // "music.mid" becomes "/music.mid".
                if (fileNames[i] != null && fileNames[i].length() < 1)
                    fileNames[i] = null;
                if (fileNames[i] != null && fileNames[i].charAt(0) != '/')
                    fileNames[i] = "/" + fileNames[i];
                if (sfx == null)
                    continue;
                // Music is dropped when music is off and effects when SFX is off; a null name is
                // never loaded, and play also refuses these indices.
                if (!sfx[i] && !bInfMusicOn)
                    fileNames[i] = null;
                if (sfx[i] && !bInfSFXOn)
                    fileNames[i] = null;
            }
            // get mime types
            if (!bInfBeepsOn) {
                mime = new String[fileNames.length];
                // The first INF_SFX_ON parameter is 1-based; only 0..2 (mid, wav, amr) are
                // accepted. Example: type 2 turns "/hit.mid" into "/hit.wav" with type
                // audio/x-wav.
                int sfxFormat = iInfSFXType - 1;
                for (int i = 0; i < mime.length; i++) {
                    if (fileNames[i] != null) {
                        String test = fileNames[i].toLowerCase();
                        // Each extension is looked for anywhere in the lowercased name, and a
                        // later match overwrites an earlier MIME type; the name is cut at the
                        // match position before the new extension is added.
                        for (int j = 0; j < ext.length / 2; j++) {
                            int k = test.indexOf(ext[j * 2]);
                            if (k > -1) {
                                if (sfx != null && sfx[i] && sfxFormat >= 0 && sfxFormat < 3 && bInfSFXOn) {
                                    fileNames[i] = fileNames[i].substring(0, k) + ext[sfxFormat * 2];
                                    mime[i] = ext[sfxFormat * 2 + 1];
                                } else
                                    mime[i] = ext[j * 2 + 1];
                            }
                        }
                    }
                }
                // Reload mode keeps one player slot filled on demand by play; otherwise every
                // sound is preloaded here.
                if (bInfSoundReload)
                    playerArray = new Player[1];

                else {
                    playerArray = new Player[fileNames.length];
                    for (int i = 0; i < playerArray.length; i++)
                        load(i);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so arrays may be left partly built.
            System.out.println("sound error" + e.toString());
        }
    }

    /** Return true is any sample is currently playing */
    public static boolean isAnyPlaying() {
        boolean answer = false;
        if (bInfBeepsOn || playerArray == null)
            return answer;
        for (int i = 0; i < playerArray.length; i++) {
            if (playerArray[i] == null)
                continue;
            if (playerArray[i].getState() == Player.STARTED)
                return true;
        }
        return answer;
    }

    /** Return true is index songs is currently playing */
    public static boolean isPlaying(int index) {
        boolean answer = false;
        if (bInfBeepsOn || playerArray == null)
            return answer;
        // In reload mode an index counts as playing only if it is the one loaded into slot 0.
        if (bInfSoundReload) {
            if (lastIndex != index)
                return answer;
            index = 0;
        }
        // The index is not range-checked, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException to the caller.
        if (playerArray[index] == null)
            return answer;
        if (playerArray[index].getState() == Player.STARTED)
            answer = true;
        return answer;
    }

    /**
     * Reads name and MIME type by logical index i, but stores the player in slot j, which is 0 in
     * reload mode. A load failure, Errors included, is printed and leaves the slot's previous
     * content.
     */
    private static void load(int i) {
        if (bInfBeepsOn)
            return;
        int j = i;
        if (bInfSoundReload)
            j = 0;
        if (fileNames[i] != null) {
            try {
                InputStream is = getInputStream(fileNames[i]);
                playerArray[j] = Manager.createPlayer(is, mime[i]);
            } catch (Throwable e) {
                System.out.println("unable to load " + fileNames[i] + " mime " + mime[i]);
            }
        }
    }

    public static void makeReturnKeycodes(Canvas canvas) {
        // One entry per keyCodes row: positions 0 and 1 are the soft-key markers, 2 to 6 are the
        // canvas codes for the game actions, and the rest are the MIDP numeric, star and pound
        // constants.
        returnKeyCodes = new int[] {
                KEY_SOFTLEFT, KEY_SOFTRIGHT,
                canvas.getKeyCode(Canvas.FIRE), canvas.getKeyCode(Canvas.UP),
                canvas.getKeyCode(Canvas.DOWN), canvas.getKeyCode(Canvas.LEFT),
                canvas.getKeyCode(Canvas.RIGHT),
                Canvas.KEY_NUM1, Canvas.KEY_NUM2,
                Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                Canvas.KEY_NUM5, Canvas.KEY_NUM6,
                Canvas.KEY_NUM7, Canvas.KEY_NUM8,
                Canvas.KEY_NUM9, Canvas.KEY_STAR,
                Canvas.KEY_NUM0, Canvas.KEY_POUND
        };
    }

    /**
     * Play sample index.
     **/
    public static void play(int index, int loopCount) {
        // Negative indices do nothing.
        if (index >= 0)
            try {
                // Beep mode ignores the sound files: odd indices give pitch 40 for 200 ms, even
                // ones pitch 50 for 120 ms, both clamped by GenericAudioDoTone.
                if (bInfBeepsOn)
                    if (index % 2 == 1)
                        GenericAudioDoTone(40, 200, 80);
                    else
                        GenericAudioDoTone(50, 120, 70);
                else {
                    if (playerArray == null)
                        return;
                    // The music and SFX switches are checked again at call time, in case initSound
                    // ran without sfx flags.
                    if (sfx != null)
                        if (!sfx[index] && !bInfMusicOn || sfx[index] && !bInfSFXOn)
                            return;
                    // In reload mode stop also sets lastIndex to -1, so with this flag on, every
                    // play reloads the file below.
                    if (bInfSoundStopBefore)
                        stop(index);
                    // The file is reloaded into slot 0 only when the sound changes or reload-all
                    // is set; lastIndex remembers which logical sound occupies the slot.
                    if (bInfSoundReload) {
                        if (lastIndex != index || bInfSoundReloadAll)
                            load(index);
                        lastIndex = index;
                        index = 0;
                    }
                    if (playerArray[index] != null) {
                        // Optional explicit state steps; in MMAPI, start realizes and prefetches
                        // on its own if needed.
                        if (bInfSoundRealize)
                            playerArray[index].realize();
                        if (bInfSoundPrefetch)
                            playerArray[index].prefetch();
                        if (bInfSetVolume) {
                            try {
                                VolumeControl vol = (VolumeControl)playerArray[index]
                                        .getControl("javax.microedition.media.control.VolumeControl");
                                if (vol != null)
                                    vol.setLevel(volume);
                            } catch (Exception e) {
                            }
                        }
                        // Per MMAPI, -1 loops without end and 0 is illegal; the resulting
                        // exception is caught and logged below.
                        playerArray[index].setLoopCount(loopCount);
                        playerArray[index].start();
                        lastPlayed = index;
                    }
                }
            } catch (Throwable t) {
                System.out.println("play error: " + t.toString());
            }
    }

    /**
     * Process boxal.inf variables that are booleans or ints
     */
    public static void processInfVariables() {
        System.out.println("processInfVariables");
        // Each flag is true when its key's line exists; the ints come from later parameters and
        // are VALUE_NOT_SET when absent.
        Boxal.bInfCallSerially = getParamBool(Boxal.INF_CALL_SERIALLY, 0);
        Boxal.bInfFixedSleep = getParamBool(Boxal.INF_FIXED_SLEEP, 0);
        Boxal.iInfFixedSleepLength = getParamInt(Boxal.INF_FIXED_SLEEP, 1);
        Boxal.bInfNoSystemGC = getParamBool(Boxal.INF_NO_SYSTEM_GC, 0);
        Boxal.bInfUseWatchdog = getParamBool(Boxal.INF_USE_WATCHDOG, 0);
        Boxal.iInfWatchdogTimeout = getParamInt(Boxal.INF_USE_WATCHDOG, 1);
        Boxal.bInfIgnoreHideNotify = getParamBool(Boxal.INF_IGNORE_HIDE_NOTIFY, 0);
        Boxal.bInfInterruptViaStartApp = getParamBool(Boxal.INF_INTERRUPT_VIA_START_APP, 0);
        Boxal.bInfForceSize = getParamBool(Boxal.INF_FORCE_SIZE, 0);
        Boxal.iInfForcedWidth = getParamInt(Boxal.INF_FORCE_SIZE, 1);
        Boxal.iInfForcedHeight = getParamInt(Boxal.INF_FORCE_SIZE, 2);
        Boxal.bInfUseAlternateSizeDetect = getParamBool(Boxal.INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 0);
        Boxal.iInfSizeDetectMethod = getParamInt(Boxal.INF_FORCE_USE_ALTERNATE_SIZE_DETECT, 1);
        Boxal.bInfPandQ = getParamBool(Boxal.INF_P_AND_Q, 0);
        Boxal.bInfForceKeys = getParamBool(Boxal.INF_FORCE_KEYS, 0);
        if (Boxal.bInfForceKeys) {
            for (int i = 0; i < Boxal.keyCodes.length; i++) {
                // Parameter i+1 is a colon-separated list of device codes for slot i. Example:
                // "41, -6:42, -7" gives row 0 {-6, 42} and row 1 {-7}; an empty field gives one
                // VALUE_NOT_SET entry.
                String line = getParamString(Boxal.INF_FORCE_KEYS, i + 1);
                if (line != null) {
                    int count = 0;
                    while (getParamString(line, count, ':') != null)
                        count++;
                    if (count > 0) {
                        Boxal.keyCodes[i] = new int[count];
                        for (int j = 0; j < Boxal.keyCodes[i].length; j++) {
                            String keyCode = getParamString(line, j, ':');
                            try {
                                Boxal.keyCodes[i][j] = Integer.parseInt(keyCode);
                            } catch (NumberFormatException e) {
                                Boxal.keyCodes[i][j] = VALUE_NOT_SET;
                            }
                        }
                    }
                }
            }
        }
        if (Boxal.getParamBool(Boxal.INF_IGNORE_KEYCODES, 0)) {
            // getParamCount includes the key field, so the array length equals that count and the
            // loop reads parameters 1 through count.
            int count = Boxal.getParamCount(Boxal.INF_IGNORE_KEYCODES);
            Boxal.ignoreKeyCodes = new int[count];
            for (int i = 0; i < count; i++)
                Boxal.ignoreKeyCodes[i] = Boxal.getParamInt(INF_IGNORE_KEYCODES, i + 1);
        }
        Boxal.bInfNoTouch = getParamBool(Boxal.INF_NO_TOUCH, 0);
        Boxal.bInfMMAPI = getParamBool(Boxal.INF_MMAPI, 0);
        Boxal.bInfMusicOn = getParamBool(Boxal.INF_MUSIC_ON, 0);
        Boxal.iInfMusicType = getParamInt(Boxal.INF_MUSIC_ON, 1);
        Boxal.bInfSFXOn = getParamBool(Boxal.INF_SFX_ON, 0);
        Boxal.iInfSFXType = getParamInt(Boxal.INF_SFX_ON, 1);
        Boxal.bInfBeepsOn = getParamBool(Boxal.INF_BEEPS_ON, 0);
        // The INF_BEEPS_ON line carries minimum pitch, maximum pitch, minimum duration and beep
        // volume, in that order.
        Boxal.iInfMinPitch = getParamInt(Boxal.INF_BEEPS_ON, 1);
        Boxal.iInfMaxPitch = getParamInt(Boxal.INF_BEEPS_ON, 2);
        Boxal.iInfMinDuration = getParamInt(Boxal.INF_BEEPS_ON, 3);
        Boxal.iInfBeepVolume = getParamInt(Boxal.INF_BEEPS_ON, 4);
        Boxal.bInfSoundThread = getParamBool(Boxal.INF_SOUND_THREAD, 0);
        Boxal.bInfSetVolume = getParamBool(Boxal.INF_SET_VOLUME, 0);
        Boxal.iInfMaxVolume = getParamInt(Boxal.INF_SET_VOLUME, 1);
        Boxal.bInfSoundListener = getParamBool(Boxal.INF_SOUND_LISTENER, 0);
        Boxal.bInfSoundPrefetch = getParamBool(Boxal.INF_SOUND_PREFETCH, 0);
        Boxal.bInfSoundRealize = getParamBool(Boxal.INF_SOUND_REALIZE, 0);
        Boxal.bInfSoundDeallocate = getParamBool(Boxal.INF_SOUND_DEALLOCATE, 0);
        Boxal.bInfSoundReload = getParamBool(Boxal.INF_SOUND_RELOAD, 0);
        Boxal.bInfSoundReloadAll = getParamBool(Boxal.INF_SOUND_RELOAD_ALL, 0);
        Boxal.bInfSoundStopBefore = getParamBool(Boxal.INF_SOUND_STOP_BEFORE, 0);
        Boxal.bInfSoundLoopfix = getParamBool(Boxal.INF_SOUND_LOOP_FIX, 0);
        Boxal.bInfVibrationOff = getParamBool(Boxal.INF_VIBRATION, 0);
        Boxal.bInfNavKeys = getParamBool(Boxal.INF_HAS_NAV_KEYS, 0);
        Boxal.bInfNumKeys = getParamBool(Boxal.INF_HAS_NUM_KEYS, 0);
        Boxal.bInfCNK = getParamBool(Boxal.INF_HAS_CNK, 0);
        Boxal.bInfOkKey = getParamBool(Boxal.INF_HAS_OK_KEY, 0);
        Boxal.bInfRotationEnabled = getParamBool(Boxal.INF_ORIENTATION, 0);
        // Parameter 1 is compared with 1, 2 or 3; repeated reads of the same key hit the cached
        // line.
        Boxal.bInfPortrait = getParamInt(Boxal.INF_ORIENTATION, 1) == Boxal.INF_ORIENTATION_PORTRAIT;
        Boxal.bInfLandscape = getParamInt(Boxal.INF_ORIENTATION, 1) == Boxal.INF_ORIENTATION_LANDSCAPE;
        Boxal.bInfAnyOrientation = getParamInt(Boxal.INF_ORIENTATION, 1) == Boxal.INF_ORIENTATION_ANY;
        Boxal.bInfDoubleBuffer = getParamBool(Boxal.INF_DOUBLE_BUFFER, 0);
        Boxal.bInfFillFullscreen = getParamBool(Boxal.INF_FILL_FULLSCREEN, 0);
        Boxal.bInfOneMusic = getParamBool(Boxal.INF_ONE_MUSIC, 0);
        Boxal.bInfCacheStrings = getParamBool(Boxal.INF_CACHE_STRINGS, 0);
        Boxal.bInfResCombineBuffer = getParamBool(Boxal.INF_RESCOMBINE_BUFFER, 0);
        Boxal.bInfSimpleFrames = getParamBool(Boxal.INF_SIMPLE_FRAMES, 0);
    }

    /*
     * Function that loads boxal.inf and processes its settings
     */
    public static boolean readBoxalInf() {
        boolean ret = false;
        InputStream is;
        try {
            is = c2ma.android.J2MEProxy.getStream("/boxal.inf");
            if (is == null)
                System.out.println("no stream");
            else
                try {
                    infs = new Hashtable();
                    String s = null;
                    StringBuffer sb = new StringBuffer();
                    int pos1, keyValue;
                    // Bytes are read one at a time and each is cast to a char, so no multi-byte
                    // decoding takes place. Only text followed by '\n' becomes an entry, and blank
                    // lines are skipped.
                    while (true) {
                        int ch = is.read();
                        if (ch == -1)
                            break;
                        if (((char)ch) == '\n') {
                            s = sb.toString();
                            if (s.trim().length() > 0) {
                                pos1 = s.indexOf(SEP);
                                if (pos1 == -1)
                                    pos1 = s.length();
                                // The key is the text before the first comma, or the whole line; a
                                // non-numeric key throws, skips processing, and readBoxalInf
                                // returns false.
                                keyValue = Integer.parseInt(s.substring(0, pos1).trim());

                                // The whole line, key included, is stored; a repeated key replaces
                                // the earlier line.
                                infs.put(new Integer(keyValue), s);
                            }
                            sb.delete(0, sb.length());
                        } else {
                            sb.append((char)ch);
                        }
                    }
                    is.close();
                    processInfVariables();
                    // After this the parameter helpers return null, false or VALUE_NOT_SET, so the
                    // settings survive only in the static fields.
                    infs = null;
                    ret = true;
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return ret;
    }

    /**
     * Applies only when INF_P_AND_Q is set. True turns forced codes for 'Q'/'q' into 'A'/'a', and
     * false turns 'A'/'a' back into 'Q'/'q'.
     */
    public static void setFrenchSoftkeys(boolean b) {
        // Switch Q and A
        if (bInfPandQ && keyCodes != null) {
            for (int g = 0; g < keyCodes.length; g++) {
                if (keyCodes[g] != null) {
                    for (int h = 0; h < keyCodes[g].length; h++) {
                        if (b) {
                            if (keyCodes[g][h] == 'Q')
                                keyCodes[g][h] = 'A';
                            if (keyCodes[g][h] == 'q')
                                keyCodes[g][h] = 'a';
                        } else {
                            if (keyCodes[g][h] == 'A')
                                keyCodes[g][h] = 'Q';
                            if (keyCodes[g][h] == 'a')
                                keyCodes[g][h] = 'q';
                        }
                    }
                }
            }
        }
    }

    /** Stop playing index */
    public static void stop(int index) {
        // lastPlayed is cleared even in beep mode or before any player exists.
        lastPlayed = -1;
        if (bInfBeepsOn || playerArray == null)
            return;
        // In reload mode every index maps to the single slot 0, so stopping any index stops the
        // current sound.
        if (bInfSoundReload) {
            lastIndex = -1;
            index = 0;
        }
        if (playerArray[index] != null) {
            // The volume is zeroed before stopping when volume control is enabled.
            if (bInfSetVolume) {
                try {
                    VolumeControl vol = (VolumeControl)playerArray[index]
                            .getControl("javax.microedition.media.control.VolumeControl");

                    if (vol != null)
                        vol.setLevel(0);

                } catch (Exception e) {
                }
            }
            try {
                playerArray[index].stop();
                if (bInfSoundDeallocate) {
                    playerArray[index].deallocate();
                }
                // With reload and reload-all, the player is closed and the slot cleared, so the
                // next play must load it again.
                if (bInfSoundReload && bInfSoundReloadAll) {
                    playerArray[index].close();
                    playerArray[index] = null;
                    lastIndex = -1;
                }
            } catch (Exception e) {
            }
        }
    }

    /** Stop all sounds playing */
    public static void stopAll() {
        // In reload mode the array has one slot, so this stops just that player.
        if (playerArray != null)
            for (int i = 0; i < playerArray.length; i++)
                stop(i);
    }

    /** Translates keycode using boxal.inf */
    public static int translateKeyCode(Canvas canvas, int keyCode) {
        // Ignored codes come back as VALUE_NOT_SET, before any other mapping.
        if (ignoreKeyCodes != null) {
            for (int i = 0; i < ignoreKeyCodes.length; i++)
                if (keyCode == ignoreKeyCodes[i])
                    return VALUE_NOT_SET;
        }
        if (bInfForceKeys) {
            if (returnKeyCodes == null)
                makeReturnKeycodes(canvas);
            // Returns the code for the first slot whose list contains keyCode. Listed values 21 or
            // 22 of either sign also match the negated code, e.g. a listed 21 matches an incoming
            // -21.
            for (int b = 0; b < returnKeyCodes.length; b++) {
                for (int c = 0; keyCodes[b] != null && c < keyCodes[b].length; c++) {
                    if (keyCodes[b][c] == keyCode) {
                        return returnKeyCodes[b];
                    }
                    if (Math.abs(keyCodes[b][c]) == 21 || Math.abs(keyCodes[b][c]) == 22) 
                    {
                        if (keyCodes[b][c] == -keyCode) {
                            return returnKeyCodes[b];
                        }
                    }
                }
            }
        } else {
            // Without forced keys, only -6 and -7 are remapped to the soft-key markers; every
            // other code, like an unmatched one when forcing, passes through unchanged.
            if (keyCode == -6)
                return KEY_SOFTLEFT;
            else if (keyCode == -7)
                return KEY_SOFTRIGHT;
        }
        return keyCode;
    }

    /**
     * Return true if watch frame should be skipped.
     */
    public static boolean watchDogTick() {
        // Returns true when the gap since the previous tick exceeds the timeout and the frame was
        // not excused. Example: timeout 500, last tick at 1000 and now 1700 gives 700, so true.
        // The ignore flag is cleared on every tick, so it covers a single frame.
        boolean answer = false;
        if (bInfUseWatchdog) {
            if (watchDogLastTick != 0) {
                watchDogTime = System.currentTimeMillis() - watchDogLastTick;
                if (watchDogTime > iInfWatchdogTimeout && ignoreWatchDogFrame == false) {
                    answer = true;
                    watchDogLastTick = System.currentTimeMillis();
                }
            }
            watchDogLastTick = System.currentTimeMillis();
            ignoreWatchDogFrame = false;
        }
        return answer;
    }
}
