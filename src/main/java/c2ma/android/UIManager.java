/*
 * Builds and runs a singleton overlay of on-screen buttons: a settings button whose children
 * (help, optional about and scores, sound, optional vibrate) fan out when it is pressed, plus an
 * optional social button with two link children. start() creates the instance and begins a
 * self-reposting 50 ms tick. The static load(width, height) then fixes the scale from the shorter
 * screen side and builds the widgets, so the use* flags, roll mode, offset and speed must be set
 * before it. Each tick steps every widget's rollout and animation and, while visible, syncs the
 * sound and vibrate icons with the CallBacks state. draw paints top-level widgets, which paint
 * their own children, and touch hit-tests them and forwards a key code or opens a link.
 */
package c2ma.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import c2ma.android.jojofashion2.installer.Ads.R;

import java.util.Vector;

/**
 * 
 * Quick UI manager 
 *
 */
public class UIManager
{
  /**
   * Values for Widget.m_animMode; setAnimMode accepts only 0 up to NUM_ANIM_MODES - 1 and ignores
   * anything else.
   */
  public static final int ANIM_OFF 			    = 0;
  public static final int ANIM_IMAGE_ALWAYS	  = 1;
  public static final int ANIM_IMAGE_ROLLOUT 	= 2;
  public static final int ANIM_ROTATE_WITHROLLOUT = 3;
  public static final int ANIM_ROTATE_10FOLD 	= 4;
  public static final int ANIM_MANUAL         = 5;
  public static final int NUM_ANIM_MODES      = 6;
  
  /**
   * isUIkey treats FIRST_KEY through LAST_KEY inclusive as UI keys, so a key added after
   * KEY_VIBRATE needs LAST_KEY raised or touch will not forward it.
   */
  protected static final int FIRST_KEY   = 9900;
  public static final int KEY_UNDEFINED  = 9900;
  public static final int KEY_SETTINGS	 = 9901;
  public static final int KEY_SOCIAL 	 = 9902;
  public static final int KEY_HELP 		   = 9903;
  public static final int KEY_SOUND 	   = 9904;
  public static final int KEY_SCORES 	   = 9905;
  public static final int KEY_TWITTER 	 = 9906;
  public static final int KEY_FACEBOOK 	 = 9907;
  public static final int KEY_ABOUT 	   = 9908;
  public static final int KEY_VIBRATE 	 = 9909;
  protected static final int LAST_KEY 	 = 9909;
  
  /**
   * setRollMode accepts only 0..ROLL_UP; modes up to ROLL_LEFT spread children horizontally,
   * higher ones vertically.
   */
  public static final int ROLL_RIGHT   = 0;
  public static final int ROLL_LEFT    = 1;
  public static final int ROLL_DOWN    = 2;  
  public static final int ROLL_UP      = 3;
  
  /**
   * error() logs a message for each code and returns it unchanged; UI_NOTSTARTED has no case
   * there, and load prints its own message for it.
   */
  public static final int UI_OK                   = 0;
  public static final int UI_WIDGETNOTINIT        = 1;
  public static final int UI_BASEIMAGEEMPTY       = 2;
  public static final int UI_ILLEGALROLLMODE      = 3;
  public static final int UI_MUSTSETSCALE         = 4;
  public static final int UI_MUSTSETSCALEWIDGET   = 5;
  public static final int UI_MUSTSETCALLBACKS     = 6;
  public static final int UI_ALREADYSTARTED       = 7;
  public static final int UI_NOTSTARTED           = 8;
  public static final int UI_INVALIDURL           = 9;
  
  /**
   * checkSound, checkVibrate, doRolloutSettings and touch compare widget names with ==, so widgets
   * must be built with these exact constants rather than equal strings.
   */
  protected final static String SETTINGS   = "Settings";
  protected final static String HELP       = "Help";
  protected final static String INFO       = "Info";
  protected final static String SOUND      = "Sound";
  protected final static String VIBRATE    = "Vibrate";
  protected final static String SOCIAL     = "Social";
  protected final static String FACEBOOK   = "FaceBook";
  protected final static String TWITTER    = "Twitter";
  protected final static String SCORES     = "Scores";
  
  /**
   * Static, so they must be set before load builds the widgets and they apply to whichever
   * instance loads.
   */
  protected static boolean g_useScores           = false;
  protected static boolean g_useSocial           = false;
  protected static boolean g_useAbout            = false;
  protected static boolean g_use3StateSound      = false;
  protected static boolean g_useVibrate          = false;
  
  /**
   * Percentage points of rollout per tick; at 7 a full 0 to 100 rollout takes 15 ticks, about 750
   * ms at the 50 ms tick.
   */
  public static final int ROLLOUTRATE_DEFAULT = 7;
  
  private static UIManager instance = null;
  private CallBacks m_callBack      = null;

  private boolean m_Visible     = false;
  /**
   * -999 means unset: setScale writes only while it still holds -999, and loadSettings and
   * loadSocial refuse to build until it changes.
   */
  private int m_scalePerc       = -999;
  /**
   * Copied into each top-level widget when it is created, so setRollMode after load leaves
   * existing widgets unchanged.
   */
  private int m_rolloutMode     = 0; 
  private int m_rolloutRate 		= ROLLOUTRATE_DEFAULT;
  private int m_settingsX = -999;
  private int m_settingsY = -999;
  /**
   * Pixel offset that load adds to the settings button position and, in horizontal modes, to the
   * social button's position.
   */
  private int m_offsetXpx = 0;
  private int m_offsetYpx = 0;

  private boolean m_bAnalytics  = false;
  private Vector<Widget> m_widgetList = new Vector<Widget>();
  
  private String m_urlTwitter = "http://twitter.com/sample_studio";
  private String m_urlFaceBook = "http://www.facebook.com/sample_studio";
  
  /**
   * Posted by tick through postDelay; each run calls tick(false), which posts this runnable again,
   * keeping the animation loop going.
   */
  Runnable m_tickRunner = new Runnable()
  {
    public void run()
    {
      try
      {
        tick(false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  };
  
  // for debug
  protected boolean m_verbose = false;
  
  /**
   * Extra context appended to the next report line and then cleared; Widget.draw sets it to the
   * widget name before calling error().
   */
  private String m_adjunct = null;
  
  private UIManager()
  {
  }
  
  /**
   * Drops the singleton so a later start() can create a fresh instance.
   */
  public static void close()
  {
    if (instance != null)
      instance.destroy();
    instance = null;
  }

  /**
   * Returns the code it was given so callers can write value = error(...).
   */
  private int error(int code)
  {
    switch (code)
    {
    case UI_BASEIMAGEEMPTY:
      report("ERROR: Widget base image cannot be null");
      break;
    case UI_ALREADYSTARTED:
      report("ERROR: Manager already started");
      break;
    case UI_ILLEGALROLLMODE:
      report("ERROR: Roll out mode invalid");
      break;
    case UI_MUSTSETSCALE:
      report("ERROR: UI scaling must be set prior to loading");
      break;
    case UI_MUSTSETSCALEWIDGET:
      report("ERROR: Widget not scaled and has not auto-scaled");
      break;
    case UI_WIDGETNOTINIT:
      report("ERROR: Widget not initialised");
      break;
    case UI_MUSTSETCALLBACKS:
      report("ERROR: A call back service must be provided");
      break;
    case UI_INVALIDURL:
      report("ERROR: invalid URL - must start with http:// or https://");
      break;
    default:
      report("ERROR: Unknown issue.");
      break;
    }
    return code;
  }

  public static UIManager get()
  {
    return instance;
  }

  public static boolean isUIkey(int keyCode)
  {
    return (keyCode >= FIRST_KEY && keyCode <= LAST_KEY);
  }

  /**
   * Without a started instance this returns UI_NOTSTARTED; otherwise it sets the scale first,
   * since loadSettings needs it. Example: 1080 x 1920 gives a shorter side of 1080 and a scale of
   * 135.
   */
  public static int load(int width, int height)
  {
    int value = 1;
    if (UIManager.get() == null)
    {
      System.out.println("ERROR: UIManager must run start() before use");
      value = UI_NOTSTARTED;
    }
    else
    {
      UIManager.get().calcScale(width, height);
      if (UIManager.get().m_verbose)
        UIManager.get().report("Loading set scale = " + UIManager.get().getScale());
      value = UIManager.get().load();
    }
    
    return value;
  }

  /**
   * Clearing m_adjunct makes the extra context apply to one message only.
   */
  private void report(String text)
  {
    System.out.println("C2M UI Manager: " + text + (m_adjunct != null ? ": "+m_adjunct : ""));
    m_adjunct = null;
  }

  /**
   * Returns false and logs if an instance already exists or call is null; with a null call the
   * instance is still created, without callbacks or tick, so a later start() reports
   * UI_ALREADYSTARTED.
   */
  public static boolean start(CallBacks call)
  {
    boolean value = false;
    if (instance == null)
    {
      instance = new UIManager();
      if (call == null)
      {
        instance.error(UI_MUSTSETCALLBACKS);
      }
      else
      {
        // tick(true) skips widget work and only posts the first runnable, starting the 50 ms loop.
        instance.tick(true);
        instance.m_callBack = call;
        instance.report("successfully started.");
        value = true;
      }
    }
    else
      instance.error(UI_ALREADYSTARTED);
    
    return value;
  }

  public static void useAbout()
  {
    g_useAbout = true;
  }
  
  public static void useScores()
  {
    g_useScores = true;  
  }
  
  public static void useSocial()
  {
    g_useSocial = true;
  }

  public static void useThreeStateSound()
  {
    g_use3StateSound = true;
  }
  
  public static void useVibrate()
  {
    g_useVibrate = true;
  }

  /**
   * Sends an event named "UI_" plus obj, but only when analytics is enabled and an active
   * AdManager exists.
   */
  protected void analytics(String obj)
  {
    if (m_bAnalytics)
    {
      if (AdManager.get() != null && AdManager.get().isFlurryActive())
        AdManager.get().analyticsEvent("UI_"+obj);
    }
  }

  /**
   * Calculates the final scaling 
   */
  public void calcScale(int width, int height)
  {
    // Scales from the shorter side. Example: 720 x 1280 uses 720, giving 720 * 100 / 800 = 90
    // percent.
    if (height < width)
      width = height;
    // a shorter side of 800 px is 100% scale
    setScale(width * 100 / 800);
  }

  /**
   * Sets the sound widget's manual frame: sound off gives 1, which draws images[0]; sound on with
   * music on and at least two images gives 2, which draws images[1]; sound on otherwise gives 0,
   * which draws only the base image.
   */
  protected void checkSound()
  {
    if (m_callBack != null)
    {
      boolean bSound = m_callBack.isSoundOn();
      boolean bMusic = g_use3StateSound && m_callBack.isMusicOn();
      boolean bUsed = (bMusic == true);
      
      for (int j=0; j<m_widgetList.size(); j++)
      {
        if (m_widgetList.get(j).m_name == SOUND)
        {
          // Requiring more than one image keeps frame 2 from indexing past a one-image set when
          // three-state sound was not loaded.
          bUsed = (bUsed && (m_widgetList.get(j).m_images.length > 1));
          m_widgetList.get(j).m_animCount = (bSound ? (bUsed ? 2  : 0) : 1);
        }
      }
    }
  }
  
  /**
   * Vibrate on sets frame 1, drawing images[0] over the base; off sets 0, leaving only the base
   * image.
   */
  protected void checkVibrate()
  {
    if (m_callBack != null)
    {
      boolean bVibrate = m_callBack.isVibrateOn();
      
      for (int j=0; j<m_widgetList.size(); j++)
      {
        if (m_widgetList.get(j).m_name == VIBRATE)
        {
          m_widgetList.get(j).m_animCount = (bVibrate ? 1  : 0);
        }
      }
    }
  }
  
  public void destroy()
  {
  }

  /**
   * Toggles the settings button and logs analytics only when the toggle sets the target to 100,
   * that is, when it starts opening.
   */
  public void doRolloutSettings()
  {
    for (int j=0; j<m_widgetList.size(); j++)
    {
      if (m_widgetList.get(j).getName() == SETTINGS)
      {
        m_widgetList.get(j).toggleRollOut();
        if (m_widgetList.get(j).getRolloutTarget() > 50)
        {
          analytics(SETTINGS);
        }
      }
    }
    
  }

  /**
   * Skips child widgets here because each parent draws its own children beneath itself; always
   * returns 0.
   */
  public final int draw(Canvas canvas)
  {
    if (m_Visible)
    {
      for (int j=0; j<m_widgetList.size(); j++)
      {
        if (!m_widgetList.get(j).isChild())
        {
          m_widgetList.get(j).draw(canvas);
        }
      }
    }
    return 0;
  }

  public int getScale()
  {
    return m_scalePerc;
  }

  /**
   * Opens the URL with an ACTION_VIEW intent through J2MEProxy.instance; a null URL does nothing.
   */
  protected void gotoURL(String url)
  {
    if (url != null)
    {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      J2MEProxy.instance.startActivity(browserIntent);
    }
  }

  /**
   * Slides the UI  out of view
   */
  public void hide()
  {
    // rollInNow on every widget snaps each rollout to 0 in one step, so reopening starts from a
    // collapsed state.
    if (m_Visible)
    {
      for (int j=0; j<m_widgetList.size(); j++)
      {
        m_widgetList.get(j).rollInNow();
      }
    }
    m_Visible = false;
    if (m_verbose)
      report("HIDE");
  }

  

  public final boolean isVisible()
  {
    return m_Visible;
  }

  /**
   * The margin is 45 percent of the scale value; at scale 100 the settings button sits 45 px in
   * from the offset.
   */
  protected int load()
  {
    int baseSz = (getScale() * 45 / 100);
    loadSettings(m_offsetXpx+baseSz, m_offsetYpx+baseSz);
    
    if (g_useSocial && m_widgetList.size()>0)
    {
      // Index 0 is the settings button, since loadSettings adds it to the list before its
      // children; a gap of -1 falls back to the size-derived getGap.
      int tabSz = m_widgetList.get(0).m_rolloutGap;
      if (tabSz < 0)
        tabSz = m_widgetList.get(0).getGap();
      // Horizontal modes put the social button below the settings button (its height + gap +
      // margin); vertical modes put it to the right (its width + gap + margin) at y = margin.
      if (m_rolloutMode <= ROLL_LEFT)
      {
        int x1 = m_offsetXpx+baseSz;
        int y1 = m_offsetYpx+ m_widgetList.get(0).m_sizY + tabSz  + baseSz;
        loadSocial(x1, y1);
      }
      else
      {
        int x1 = m_widgetList.get(0).m_sizX + tabSz  + baseSz;
        int y1 = baseSz;
        loadSocial(x1, y1);
      }
    }
    
    
    return 0;
  }
  
  /**
   * Needs the scale set first. The parent is scaled and placed before addChild, so each child
   * inherits its scale and starts stacked on the parent's position until rollout moves it.
   */
  public int loadSettings(int x, int y)
  {
    if (m_verbose)
      report("Load settings pos = "+x+","+y);
    
    int value = 0;
    if (m_scalePerc == -999)
      value = error(UI_MUSTSETSCALE);
    else
    {
      m_settingsX = x;
      m_settingsY = y;
      Context context = J2MEProxy.instance.getApplicationContext();
      Drawable refDraw = context.getResources().getDrawable(R.drawable.menu_button);
      Drawable[] imdraw = new Drawable[1];
      imdraw[0] = context.getResources().getDrawable(R.drawable.menu_cog);
      
      // ANIM_ROTATE_WITHROLLOUT turns the cog image in step with the rollout of the children.
      Widget settings = new Widget(SETTINGS, KEY_SETTINGS, true);
      settings.initWIdget(refDraw, imdraw);
      settings.set(m_scalePerc, x,y);
      settings.setAnimMode(UIManager.ANIM_ROTATE_WITHROLLOUT);
      settings.m_rolloutRate = m_rolloutRate;
      settings.m_rolloutMode = m_rolloutMode;
      m_widgetList.add(settings);
       
      refDraw = context.getResources().getDrawable(R.drawable.menu_help);
      Widget help = new Widget(HELP, KEY_HELP, true);
      help.initWIdget(refDraw, null);
      settings.addChild(help);
      m_widgetList.add(help);

      if (g_useAbout)
      {
        refDraw = context.getResources().getDrawable(R.drawable.menu_about);
        Widget info = new Widget(INFO, KEY_ABOUT, true);
        info.initWIdget(refDraw, null);
        settings.addChild(info);
        m_widgetList.add(info);
      }
       
      if (g_useScores)
      {
        refDraw = context.getResources().getDrawable(R.drawable.menu_score);
        Widget scores = new Widget(SCORES, KEY_SCORES, true);
        scores.initWIdget(refDraw, null);
        settings.addChild(scores);
        m_widgetList.add(scores);
      }
       
      Drawable refSoundDraw  = context.getResources().getDrawable(R.drawable.menu_sound);
      Drawable refSoundDraw1 = context.getResources().getDrawable(R.drawable.menu_sound_off);
      Drawable[] refSoundImageSet;
      // Three-state sound gets [off, music] frames, otherwise just [off]; checkSound chooses which
      // one, if any, is shown.
      if (g_use3StateSound)
      {
        refSoundImageSet = new Drawable[2];
        refSoundImageSet[0] = refSoundDraw1;
        refSoundImageSet[1] = context.getResources().getDrawable(R.drawable.menu_music);
      }
      else
      {
        refSoundImageSet = new Drawable[1];
        refSoundImageSet[0] = refSoundDraw1;
      }
      Widget sound    = new Widget(SOUND, KEY_SOUND, false);
      sound.initWIdget(refSoundDraw, refSoundImageSet);
      // Manual mode leaves the frame to checkSound instead of animate().
      sound.setAnimMode(UIManager.ANIM_MANUAL);
      settings.addChild(sound);
      m_widgetList.add(sound);
      // Sets the sound frame at once so the first draw shows the right icon.
      checkSound();
      
      if (g_useVibrate)
      {
         Drawable vibrateImage = context.getResources().getDrawable(R.drawable.menu_vibrate);
         Drawable[] vibrateImageSet = new Drawable[1];
         vibrateImageSet[0] = context.getResources().getDrawable(R.drawable.menu_vibrate_off);
         Widget vibrate = new Widget(VIBRATE, KEY_VIBRATE, false);
         vibrate.initWIdget(vibrateImage, vibrateImageSet);
         vibrate.setAnimMode(UIManager.ANIM_MANUAL);
         settings.addChild(vibrate);
         m_widgetList.add(vibrate);
         checkVibrate();
      }
      if (m_verbose)
        report("Load settings complete");
    }
    
    return value;
  }
  
  /**
   * Same scale precondition as loadSettings; the social button cycles bubble frames as it rolls
   * out.
   */
  public int loadSocial(int X, int Y)
  {
    if (m_verbose)
      report("Load social pos = "+X+","+Y);
    int value = 0;
    if (m_scalePerc == -999)
      value = error(UI_MUSTSETSCALE);
    else
    {
      m_settingsX = X;
      m_settingsY = Y;
      Context context = J2MEProxy.instance.getApplicationContext();
      Drawable refDraw = context.getResources().getDrawable(R.drawable.menu_button);

      Drawable refDrawAni1 = context.getResources().getDrawable(R.drawable.menu_bubble);
      Drawable refDrawAni2 = context.getResources().getDrawable(R.drawable.menu_bubble2);
      Drawable refDrawAni3 = context.getResources().getDrawable(R.drawable.menu_bubble3);
      Drawable refDrawAni4 = context.getResources().getDrawable(R.drawable.menu_bubble4);
      Drawable refDrawAni5 = context.getResources().getDrawable(R.drawable.menu_bubble5);
      // Under ANIM_IMAGE_ROLLOUT the frame is (rollout + 1) * 5 / 100: rollout 0 gives 0, 19 gives
      // 1, 100 gives 5, so the same bubble shows when fully closed and fully open.
      Drawable[] imdraw = new Drawable[6];
      imdraw[0] = refDrawAni5;
      imdraw[1] = refDrawAni1;
      imdraw[2] = refDrawAni2;
      imdraw[3] = refDrawAni3;
      imdraw[4] = refDrawAni4;
      imdraw[5] = refDrawAni5;
      
      Widget social = new Widget(SOCIAL, KEY_SOCIAL, false);
      social.initWIdget(refDraw, imdraw);
      social.set(m_scalePerc, X, Y);
      social.setAnimMode(UIManager.ANIM_IMAGE_ROLLOUT);
      social.m_rolloutRate = m_rolloutRate;
      social.m_rolloutMode = m_rolloutMode;
      m_widgetList.add(social);
       
      refDraw = context.getResources().getDrawable(R.drawable.menu_twitter);
      Widget twitter = new Widget(TWITTER, KEY_TWITTER, true);
      twitter.initWIdget(refDraw, null);
      social.addChild(twitter);
      m_widgetList.add(twitter);
       
      refDraw = context.getResources().getDrawable(R.drawable.menu_fbook);
      Widget facebook = new Widget(FACEBOOK, KEY_FACEBOOK, true);
      facebook.initWIdget(refDraw, null);
      social.addChild(facebook);
      m_widgetList.add(facebook);

      if (m_verbose)
        report("Load social complete");
    }
    
    return value;
  }

  public void setAnalytics(boolean bSet)
  {
    m_bAnalytics = bSet;
  }

  public int setFaceBookURL(String url)
  {
    if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0)
    {
      m_urlFaceBook = url;
      return 0;
    }
    return error(UI_INVALIDURL);
  }

  /**
   * Read only by load, so it must be set before loading.
   */
  public void setOffset(int x, int y)
  {
    m_offsetXpx = x;
    m_offsetYpx = y;
  }

  public final int setRollMode(int mode)
  {
    int value = 0;
    if ((mode < 0) || (mode > ROLL_UP))
      value = error(UI_ILLEGALROLLMODE);
    else
      m_rolloutMode = mode;
    return value;
  }

  /**
   * Updates the manager default and every existing widget, so speed changes work before or after
   * load.
   */
  protected final void setRollSpeed(int step)
  {
    m_rolloutRate = step;
    // set rollout rate of all widgets
    if (m_widgetList != null)
    {
      for (int j = 0; j < m_widgetList.size(); j++)
        m_widgetList.get(j).m_rolloutRate = m_rolloutRate;
    }
  }

  public void setRolloutDefault()
  {
    setRollSpeed(ROLLOUTRATE_DEFAULT);
  }

  /**
   * Fast is 10 points per tick (10 ticks to open); slow is 5 (20 ticks).
   */
  public void setRolloutFast()
  {
    setRollSpeed(ROLLOUTRATE_DEFAULT+3);
  }

  public void setRolloutSlow()
  {
    setRollSpeed(ROLLOUTRATE_DEFAULT-2);
  }
  
  /**
   * Sets the scale to the given percentage 
   * @param scale
   */
  public void setScale(int scale)
  {
    // The first value wins: if the scale was set explicitly before load, the value from calcScale
    // is ignored.
    if (m_scalePerc == -999)
      m_scalePerc = scale;
  }

  public int setTwitterURL(String url)
  {
    if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0)
    {
      m_urlTwitter = url;
      return 0;
    }
    return error(UI_INVALIDURL);
  }
  
  public void setVerbose(boolean bSet)
  {
    m_verbose = bSet;
  }
  
  /**
   * Displays the UI
   */
  public void show()
  {
    // Only marks the overlay visible and refreshes the sound and vibrate icons; nothing is rolled
    // out.
    m_Visible = true;
    checkSound();
    checkVibrate();
    if (m_verbose)
      report("SHOW");
  }

  /**
   * Processes UI animations
   */
  public synchronized void tick(boolean firstTime)
  {
    // Rollout runs before animate so rollout-driven frames use this tick's value; both run even
    // while hidden.
    if (!firstTime)
    {
      for (int j=0; j<m_widgetList.size(); j++)
      {
        m_widgetList.get(j).rollout();
      }
      
      for (int j=0; j<m_widgetList.size(); j++)
      {
        m_widgetList.get(j).animate();
      }
  
      if (isVisible())
      {
        checkSound();
        checkVibrate();
      }
    }
    // Reposting at the end keeps ticks about 50 ms apart.
    J2MEProxy.instance.postDelay(m_tickRunner, 50);
  }

  /**
   * Only top-level widgets and children of a parent more than half rolled out are hit-tested. A
   * hit on a widget with children toggles it and ends the search; among other hits, a second one
   * marks the touch ambiguous and it is reported unused.
   */
  public final boolean touch(int x, int y)
  {
  	Widget first = null;
  	boolean bFirstState = true;
  	int rolledOut = 0;
  	
  	for (int j=0; j<m_widgetList.size(); j++)
  	{
  		Widget current = m_widgetList.get(j);
  		if ((!current.isChild()) || (current.getParent().getRollout()>50))
  		{
  			if (current.touch(x, y))
  			{
  				if (current.canRollOut())
  				{
  					current.toggleRollOut();
  					first = current;
  					rolledOut = 1;
  					// Setting j past the end exits the loop, so a toggled parent takes the touch
  					// over any children beneath it.
  					j=m_widgetList.size();
  					bFirstState = true;
  				}
  				else
  				{
  					if (first == null)
  						first = current;
  					else if (rolledOut == 0)
  					{
  						bFirstState = false;
  						first = current;
  					}
  				}
  			}
  		}
  	}
    
  	boolean bUsed = true;
  	// An ambiguous touch or no hit returns false so the caller can handle the touch itself.
  	if ((!bFirstState) || (first == null))
  		bUsed = false;
  	else
  	{
  		int data = first.getPressCode();
  		// The link buttons open their URLs instead of passing their own press codes on.
  		if (first.m_name == TWITTER)
  		{
  		  gotoURL(m_urlTwitter);
  		  data = KEY_UNDEFINED;
  		}
  		if (first.m_name == FACEBOOK)
      {
        gotoURL(m_urlFaceBook);
        data = KEY_UNDEFINED;
      }
  		if (isUIkey(data))
  			J2MEProxy.instance.forwardKey(data);
  	}
  	
    return bUsed; 
  }

  /**
   * One button: a base image, optional overlay frames and optional children placed along the roll
   * direction; positions and sizes are in pixels.
   */
  class Widget
  {
    private String   m_name       = "unknown";
    private int      m_pressCode  = 0;
    
    private boolean  m_bAnalytic  = false;
    
    private int      m_posX       = 0;
    private int      m_posY       = 0;
    private int      m_sizX       = 0;
    private int      m_sizY       = 0;
    private int      m_scalePercent = -999;
    
    /**
     * Meaning depends on mode: a frame index for the image modes, a percent of a full turn for the
     * rotate modes, and a 1-based frame for manual mode, where 0 means no overlay.
     */
    private int      m_animCount   = 0;
    private int      m_animMode    = ANIM_IMAGE_ALWAYS;
    /**
     * Rollout runs 0 to 100 percent and moves toward m_rolloutTarget, which toggleRollOut sets to
     * 0 or 100.
     */
    private int      m_rollout     = 0;
    private int      m_rolloutTarget = 0;
    private int      m_rolloutRate = ROLLOUTRATE_DEFAULT;
    /**
     * -1 means derive the gap from the widget size through getGapX or getGapY.
     */
    private int      m_rolloutGap  = -1;
    private int      m_rolloutMode = 0;
    
    private Drawable      m_baseImage   = null;
    private Drawable[]    m_images      = null;
    
    private Vector<Widget>   m_children = null;
    private Widget           m_parent = null;
    
    private Widget()
    {
    }
    
    protected Widget(String name, int code, boolean bAnalytic)
    {
      m_name = name;
      m_pressCode = code;
      m_bAnalytic = bAnalytic;
      // Press code 0 falls outside the UI key range, so touch would never forward it.
      if (code == 0)
        UIManager.this.report("WARNING - placeholder press code??");
    }
    
    private void position()
    {
      if (UIManager.this.m_verbose)
        UIManager.this.report("Position widget "+m_name+" pos = "+m_posX +" "+m_posY+ " siz = "+m_sizX +" "+m_sizY);
      
      // The base and every frame share the same bounds, so the overlays exactly cover the base.
      m_baseImage.setBounds(m_posX, m_posY, (m_posX + m_sizX), (m_posY + m_sizY));
      if (m_images != null)
      {
        for (int j = 0; j < m_images.length; j++)
        {
          m_images[j].setBounds(m_posX, m_posY, (m_posX + m_sizX), (m_posY + m_sizY));
        }
      }
    }

    /**
     * The child inherits scale and position only if this parent is already scaled and the child is
     * not, so set the parent before adding children.
     */
    protected void addChild(Widget child)
    {
      if (m_children == null)
        m_children = new Vector<Widget>();
      
      m_children.add(child);
      child.setParent(this);
      if (m_scalePercent > -999 && child.m_scalePercent == -999)
      {
        child.set(m_scalePercent, m_posX, m_posY);
      }
    }
    
    protected void animate()
    {
      if (canAnimate())
      {
        switch (m_animMode)
        {
        case ANIM_IMAGE_ALWAYS:
          m_animCount++;
          if (m_animCount >= m_images.length)
            m_animCount = 0;
          break;
        case ANIM_IMAGE_ROLLOUT:
          // Example with six frames: rollout 50 gives 51 * 5 / 100 = 2.
          m_animCount = ((m_rollout + 1) * (m_images.length-1)) / 100;
          break;
        case ANIM_ROTATE_WITHROLLOUT:
          // Three turns over a full rollout: rollout 50 gives 150 % 100 = 50, a half turn (180
          // degrees).
          m_animCount = m_rollout * 3;
          m_animCount = m_animCount % 100;
          break;
        case ANIM_ROTATE_10FOLD:
          // A quarter turn each tick, wrapping at 100.
          m_animCount = m_animCount + 25;
          if (m_animCount >= 100)
            m_animCount = m_animCount - 100;
          break;
        case ANIM_MANUAL:
          break;
        case ANIM_OFF:
        default:
          m_animCount = 0;
          break;
        }
      }
    }
    
    public boolean canAnimate()
    {
    	return (m_images != null && m_images.length>0);
    }
    
    public boolean canRollOut()
    {
    	return (m_children != null && m_children.size()>0);
    }
    
    protected void destroy()
    {
      m_baseImage = null;
      m_images = null;
      m_children = null;
    }
    
    public int draw(Canvas canvas)
    {
      int value = 0;
      if (m_baseImage == null)
      {
        m_adjunct = m_name;
        value = error(UI_WIDGETNOTINIT);
      }
      else if (m_scalePercent == -999)
      {
        m_adjunct = m_name;
        value =  error(UI_MUSTSETSCALEWIDGET);
      }
      else
      {
        // Children are drawn first so the parent button stays on top, and only once rollout has
        // started.
        if (m_rollout > 0 && m_children != null)
        {
          for (int j = 0; j < m_children.size(); j++)
          {
            m_children.get(j).draw(canvas);
          }
        }
        m_baseImage.draw(canvas);
        
        if (canAnimate())
        {
          switch (m_animMode)
          {
          case ANIM_IMAGE_ALWAYS:
          case ANIM_IMAGE_ROLLOUT:
            m_images[m_animCount].draw(canvas);
            break;
          case ANIM_ROTATE_WITHROLLOUT:
          case ANIM_ROTATE_10FOLD:
            float centerX = getCenterX();
            float centerY = getCenterY();
            canvas.save();
            // m_animCount is a percent of a turn: 25 gives 90 degrees about the widget centre.
            canvas.rotate((360) * m_animCount * 0.01f, centerX, centerY);
            m_images[0].draw(canvas);
            canvas.restore();
            break;
          case ANIM_MANUAL:
            // 1-based: frame 1 draws images[0] and 0 draws nothing extra.
            if (m_animCount > 0)
            m_images[m_animCount-1].draw(canvas);
            break;
          default:
            m_animCount = 0;
            break;
          }
        }
      }

      return value;
    }
    
    protected int getCenterX()
    {
      return m_posX + (m_sizX>>1);
    }
    
    protected int getCenterY()
    {
      return m_posY + (m_sizY>>1);
    }
    
    protected int getGap()
    {
      // Gap is the larger of width and height divided by 256: a 512 px side gives 2 and anything
      // under 256 gives 0.
      return (getGapY() > getGapX() ? getGapY() : getGapX());
    }
    
    protected int getGapX()
    {
      return m_sizX>>8;
    }
    
    protected int getGapY()
    {
      return m_sizY>>8;
    }
    
    protected String getName()
    {
      return m_name;
    }
    
    protected Widget getParent()
    {
      return m_parent;
    }
    
    protected int getPressCode()
    {
      return m_pressCode;
    }
    
    protected int getRollout()
    {
      return m_rollout;
    }
    
    protected int getRolloutTarget()
    {
      return m_rolloutTarget;
    }
    
    /**
     * A null base is rejected with UI_BASEIMAGEEMPTY; null images means the widget has no overlay
     * frames.
     */
    protected int initWIdget(Drawable base, Drawable[] images)
    {
      int value = 0;
      if (base == null)
        value = error(UI_BASEIMAGEEMPTY);
      else
      {
        m_baseImage = base;
        m_images = images;
      }
      return value;
    }
    
    protected boolean isChild()
    {
      return  m_parent != null;
    }
    
      protected void rollInNow()
      {
        // With rollout 1 and target 0, one rollout() step of at least 1 reaches 0 and moves the
        // children back onto the parent at once.
        m_rollout = 1;
        m_rolloutTarget = 0;
        rollout();
      }
    
      /**
       * Steps rollout toward the target by at most m_rolloutRate, clamps it to 0..100, then places
       * the children; widgets without children return straight away.
       */
      protected void rollout()
      {
        if (!canRollOut())
          return;
        
        if (m_rollout != m_rolloutTarget)
        {
          int diff = m_rolloutTarget - m_rollout;
          if (diff > m_rolloutRate)
            diff = m_rolloutRate;
          if (diff < -m_rolloutRate)
            diff = -m_rolloutRate;
          m_rollout += diff;
          if (m_rollout > 100)
            m_rollout = 100;
          if (m_rollout < 0)
            m_rollout = 0;
          
          int x = m_rollout;
          int y = m_rollout;
          int niceGapX = m_rolloutGap;
          int niceGapY = m_rolloutGap;
          if (m_rolloutMode <= ROLL_LEFT)
          {
            if (niceGapX < 0)
              niceGapX = getGapX();
            niceGapY = 0;
            y = 0;
            if (m_rolloutMode == ROLL_LEFT)
              x = -x;
          }
          
          if (m_rolloutMode > ROLL_LEFT)
          {
            if (niceGapY < 0)
              niceGapY = getGapY();
            niceGapX = 0;
            x = 0;
            if (m_rolloutMode == ROLL_UP)
              y = -y;
          }
          
          if (m_children != null)
          {
            for (int j = 0; j < m_children.size(); j++)
            {
              // Child j sits (j+1) widths-plus-gap away at full rollout. Example: rollout 7, width
              // 90, gap 0: child 0 at +6 px, child 1 at +12 px; at 100 they sit at +90 and +180.
              int newX = m_posX + x * ((j+1) * (m_sizX + niceGapX)) / 100;
              int newY = m_posY + y * ((j+1) * (m_sizY + niceGapY)) / 100;
              m_children.get(j).setPos(newX, newY);
            }
          }
        }
      }
    
    /**
     * Size is intrinsic size times scale / 100: a 100 px image at scale 135 becomes 135 px.
     */
    protected void set(int scale, int x, int y)
    {
      m_posX = x;
      m_posY = y;
      if ( m_baseImage != null)
      {
        m_sizX = (m_baseImage.getIntrinsicWidth() * scale) / 100;
        m_sizY = (m_baseImage.getIntrinsicHeight() * scale) / 100;
        m_scalePercent = scale;
        position();
      }
    }
    
    public void setAnimMode(int mode)
    {
    	if (mode >= 0 && mode < NUM_ANIM_MODES)
    		m_animMode = mode;
    }
    
    protected void setParent(Widget parent)
    {
      m_parent = parent;
    }
    
    protected void setPos(int x, int y)
    {
      m_posX = x;
      m_posY = y;
      if ( m_baseImage != null)
        position();
    }
    
    protected void setScale(int scale)
    {
      if ( m_baseImage != null)
      {
        m_sizX = (m_baseImage.getIntrinsicWidth() * scale) / 100;
        m_sizY = (m_baseImage.getIntrinsicHeight() * scale) / 100;
        m_scalePercent = scale;
        
        // Rounds sizes up to even numbers so size>>1 gives an exact centre.
        if (m_sizX % 2 != 0)
          m_sizX += 1;
        if (m_sizY % 2 != 0)
          m_sizY += 1;
        
        position();
      }
    }
    
    /**
     * The 10 and 90 thresholds give hysteresis: a widget that has just started opening (rollout 5,
     * target 100) ignores a second toggle until its rollout passes 10.
     */
    protected void toggleRollOut()
    {
      if (m_rollout > 10 && m_rolloutTarget > 99)
      {
        m_rolloutTarget = 0;
      }
      else if (m_rollout < 90 && m_rolloutTarget < 1)
      {
        m_rolloutTarget = 100;
      }
    }
    
    protected boolean touch(int x, int y)
    {
      boolean bUsed = false;
      
      // Strict comparisons exclude the widget's edge pixels.
      if (x > m_posX && x < (m_posX + m_sizX))
        if (y > m_posY && y < (m_posY + m_sizY))
        {
          // Analytics is logged for plain buttons and for rollable ones when opening, but not when
          // closing an already opened one.
          if (m_bAnalytic && (!canRollOut() || m_rollout <= 10))
          {
            UIManager.this.analytics(m_name);
          }
          bUsed = true;
        }
      return bUsed;
    }
  }
  
  /**
   * Supplied to start(); checkSound and checkVibrate poll it on every visible tick.
   */
  public interface CallBacks
  {
    public boolean isMusicOn();
    public boolean isSoundOn();
    public boolean isVibrateOn();
  }
}
