/*
 * Runs the game on an MIDP Canvas. onInit sizes the screen, builds the GameState and starts the
 * loop, either on its own thread or by re-queuing itself through callSerially. Each pass of the
 * loop updates the game, turns raw key codes into game actions, repaints, then sleeps to hold
 * about 100 ms per frame. Key and pointer callbacks store input in fields and in the GameState,
 * and updateKeys and paint then use it. Setting mQuit ends the loop and tears down the game state,
 * resources, touch handling and the midlet in that order.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import c2ma.android.UIManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
  public static long mFrame;

  /**
   * Stays -1 until setupScreenSize runs; isHandset exits the program if it is called before then.
   */
  public static int WIDTH = -1;
  public static int HEIGHT = -1;
  public static int WIDTH_2 = -1;
  public static int HEIGHT_2 = -1;
  public static int GAME_HEIGHT = -1;
  public static int GAME_HEIGHT_2 = -1;
  public static Image gBackBuffer = null;

  /**
   * Caches the screen class chosen on the first isHandset call; -1 means none has been chosen yet.
   */
  static int gHandsetSize = -1;

  static final int HVGA = 0;

  static final int WVGA = 1;

  static final int QVGA = 2;

  static final int QCIF_OR_SMALL = 3;

  static final int WVGA_P = 4;

  public Thread mThread = null; /* game thread where game loop run */

  public GameMidlet mMidlet;
  GameState mGameState;

  long mLastTime = 0;
  public boolean mQuit = false;


  public final static long TIME_PER_FRAME = 100;

  public GameCanvas(GameMidlet midlet)
  {
    super();

    mMidlet = midlet;
    this.setFullScreenMode(true);

    mFrame = 0;
  }

  boolean firstPaint = true;
  boolean restoreScreen = true;
  boolean rotation = false;

  public int cheatCode = 0;

  long deltaTime = 0;
  int tempC = 0;

  /**
   * Classifies the screen once and compares the result with the requested class; e.g. 480x800
   * gives WVGA_P, 800x480 gives WVGA, 480x320 gives HVGA, 320x240 gives QVGA, and anything 300
   * wide or less gives QCIF_OR_SMALL.
   */
  static final boolean isHandset(int handset)
  {
    boolean ret = true;
    if (gHandsetSize != handset)
    {
      if (gHandsetSize > -1)
      {
        ret = false;
      }
      else
      {
        if (WIDTH < 0)
        {
          System.out.println(" ERROR ERROR - size not set up in canvas ");
          System.exit(0);
        }

        if (HEIGHT > WIDTH && HEIGHT > 500)
        {
          gHandsetSize = WVGA_P;
          // wvga portrait
        }
        else if (WIDTH > 500)
        {
          gHandsetSize = WVGA;
          // wvga landscape
        }
        else if (WIDTH > 450)
        {
          gHandsetSize = HVGA;
          // hvga
        }
        else if (WIDTH > 300)
        {
          gHandsetSize = QVGA;
          // QVGA
        }
        else
        {
          gHandsetSize = QCIF_OR_SMALL;
          // QCIF or smaller
        }
        if (gHandsetSize != handset)
        {
          ret = false;
        }
      }
    }
    return ret;
  }

  @Override
  public void hideNotify()
  {
    if (!Boxal.bInfIgnoreHideNotify)
    {
      onPause("hidenotify");
    }
  }

  /**
   * Key held down, kept until a release arrives; 0 means no key.
   */
  int mKeyToPress;

  /**
   * Key reported as a click for one frame, then cleared by updateKeys.
   */
  int mKeyToClick;

  int mKeyToRelease;
  public int mLastKey;

  @Override
  public void keyPressed(int keyCode)
  {
    // While rotation is set, keys do not reach the game, but the digit sequence below still builds
    // up.
    if (!rotation)
    {
      if (UIManager.isUIkey(keyCode))
      {
        mGameState.processUIKey(keyCode);
      }
      mKeyToPress = keyCode;
      mKeyToClick = keyCode;

      // fire
      if (getKeyAction(mKeyToPress) == 5)
      {
        mGameState.firePressed = true;
      }
      // back
      if (getKeyAction(mKeyToPress) == 6)
      {
        mGameState.backPressed = true;
      }

    }
    // Digits 1 to 9 (codes 49 to 57) are appended to cheatCode and 0 is ignored; the modulo keeps
    // the last six digits, so pressing 1, 2, 3 gives 123.
    int chc = keyCode - 48;
    if (chc > 0 && chc <= 9)
    {
      cheatCode = chc + cheatCode * 10;
      cheatCode = cheatCode % 1000000;
    }
  }

  @Override
  public void keyReleased(int keyCode)
  {
    mKeyToRelease = keyCode;
  }

  // called after midlet is created and ready to go
  public void onInit()
  {
    // The screen size has to be set before GameState is built and the loop started, because both
    // read it.
    setupScreenSize(null);
    mGameState = new GameState(this);

    mGameState.onInit();

    // In callSerially mode each run call does one pass and queues the next; otherwise a dedicated
    // thread loops.
    if (Boxal.bInfCallSerially)
    {
      Display.getDisplay(mMidlet).callSerially(this);
    }
    else
    {
      mThread = new Thread(this);
      mThread.start();
    }
    UIManager.useSocial();
    UIManager.useAbout();
    UIManager.start(new UICallBack());
    UIManager.load(WIDTH, HEIGHT);
  }

  void onResume()
  {
  }

  void onPause(String command)
  {
    if (mGameState != null)
    {
      mGameState.onPause(command);
    }

  }

  /**
   * Reports music and vibration as always off, and sound as the game state's flag.
   */
  class UICallBack implements UIManager.CallBacks
  {

    @Override
    public boolean isMusicOn()
    {
      return false;
    }

    @Override
    public boolean isSoundOn()
    {
      return mGameState.soundOn;
    }

    @Override
    public boolean isVibrateOn()
    {
      return false;
    }
  }

  @Override
  public void paint(Graphics graphics)
  {
    try
    {
      if (firstPaint)
      {
        firstPaint = false;
        setupScreenSize(graphics);
      }
      if (Boxal.watchDogTick())
      {
        onPause("watchdog");
      }
      // In watchdog mode game updates happen here in paint instead of in run.
      if (Boxal.bInfUseWatchdog && mGameState != null)
      {
        mGameState.onUpdate();
      }
      Graphics g = graphics;

      // With double buffering the game draws into the back buffer, which is then copied to the
      // screen in one step.
      if (gBackBuffer != null)
      {
        g = gBackBuffer.getGraphics();
      }

      if (mGameState != null)
      {
        mGameState.onPaint(g);
      }
      if (gBackBuffer != null)
      {
        graphics.drawImage(gBackBuffer, 0, 0, 0);
      }

      // When the forced height is less than the canvas height, the strip below it is filled black;
      // e.g. a canvas 854 high with a forced height of 800 fills 54 pixels starting at y 800.
      if (Boxal.bInfForceSize && Boxal.bInfFillFullscreen)
      {
        // paint our fill
        int remainder = super.getHeight() - Boxal.iInfForcedHeight;
        if (remainder > 0)
        {
          graphics.setColor(0);
          graphics.setClip(0, 0, super.getWidth(), super.getHeight());
          graphics.fillRect(0, Boxal.iInfForcedHeight, super.getWidth(),
                  remainder);
        }
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void pointerDragged(int x, int y)
  {
    if (mGameState.touchScreenOn)
    {
      TouchScreen.getInstance().pointerDragged(x, y);
    }
  }

  @Override
  protected void pointerPressed(int x, int y)
  {
    // Any press turns touch mode on for the rest of the session unless touch is disabled; drags
    // and releases are ignored until then.
    if (!Boxal.bInfNoTouch)
    {
      mGameState.touchScreenOn = true;
    }
    if (mGameState.touchScreenOn)
    {
      TouchScreen.getInstance().pointerPressed(x, y);
    }
  }

  @Override
  protected void pointerReleased(int x, int y)
  {
    if (mGameState.touchScreenOn)
    {
      TouchScreen.getInstance().pointerReleased(x, y);
    }
  }


  /**
   * end the game
   */
  public void quit()
  {
    mQuit = true;
  }

  // maps a key code to a game key: 0 none, 1 left, 2 right, 3 up, 4 down,
  // 5 fire, 6 back/option, 7 other
  public int getKeyAction(int keyCode)
  {
    keyCode = Boxal.translateKeyCode(this, keyCode);

    // Starts at 1, so LEFT and KEY_NUM4 map to left without an assignment of their own.
    int action = 1;
    int gameAction = 0;
    try
    {
      // If getGameAction fails, gameAction stays 0 and the code goes to the raw key checks below.
      gameAction = getGameAction(keyCode);
    }
    catch (Exception e)
    {
    }
    switch (gameAction)
    {
      case UP:
        action = 3;
        break;

      case LEFT:
        break;

      case RIGHT:
        action = 2;
        break;

      case DOWN:
        action = 4;
        break;

      case FIRE:
        action = 5;
        break;

      default:
        switch (keyCode)
        {
          case 1000:
            action = 5;
            break;

          case 1001:
            action = 6;
            break;

          case KEY_NUM2:
            action = 3;
            break;

          case KEY_NUM4:
            break;

          case KEY_NUM5:
            action = 5;
            break;

          case KEY_NUM6:
            action = 2;
            break;

          case KEY_NUM8:
            action = 4;
            break;

          default:
            if (keyCode == -11)
            {
              action = 6;
            }
            else if (keyCode == 0)
            {
              action = 0;
            }
            else
            {
              action = 7;
            }
            break;
        }
        break;
    }
    return action;
  }

  /**
   * run() method for thread use
   */
  @Override
  public void run()
  {
    boolean finished = false;
    while (finished == false)
    {
      try
      {
        // update game model
        if (!rotation)
        {
          if (!Boxal.bInfUseWatchdog)
          {
            mGameState.onUpdate();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // Keys are sampled after the update, so input that arrives during this pass reaches the next
      // update.
      updateKeys();

      // increase frame count by 1;
      mFrame++;
      // refresh screen
      repaint();
      // tell the system to refresh screen right away
      serviceRepaints();
      // get current system time in ms
      long curr = System.currentTimeMillis();
      // sleep for a while
      try
      {
        if (Boxal.bInfFixedSleep)
        {
          Thread.sleep(Boxal.iInfFixedSleepLength);
        }
        else
        {
          // from last game loop to current take less than a design
          // time_per_frame
          deltaTime = curr - mLastTime;
          // For example, a pass that took 30 ms sleeps 70 ms and moves curr forward 70, so the
          // next measurement starts after the sleep; longer passes sleep only 5 ms.
          if (deltaTime < TIME_PER_FRAME)
          {
            // sleep a little bit to fill the rest of the frame time
            Thread.sleep(TIME_PER_FRAME - deltaTime);
            curr += TIME_PER_FRAME - deltaTime;
          }
          else
          {
            // sleep a little bit to let other thread run.
            Thread.sleep(5);
          }
        }
      }
      catch (Exception E)
      {

      }
      // record current system time
      mLastTime = curr;

      // In callSerially mode only one pass runs per call, and the tail re-queues this runnable
      // unless the game is quitting.
      if (Boxal.bInfCallSerially)
      {
        finished = true;
      }
      // check finished flag.
      if (mQuit == true)
      {
        finished = true;
      }
    }
    // close all resources we opened for the game
    if (mQuit)
    {
      try
      {
        Tools.println("quit");

        // Teardown order: game state first, then shared resources, back buffer, touch handler,
        // Boxal, and the midlet last.
        if (mGameState != null)
        {
          mGameState.onDestroy();
          mGameState = null;
        }
        GameResourceMgr.onDestroy();

        gBackBuffer = null;
        TouchScreen.onDestroy();
        Boxal.stopAll();
        mMidlet.destroyApp(true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      if (Boxal.bInfCallSerially)
      {
        Display.getDisplay(mMidlet).callSerially(this);
      }
    }
  }

  void setupScreenSize(Graphics g)
  {
    WIDTH = getWidth();
    HEIGHT = getHeight();
    WIDTH_2 = WIDTH / 2;
    HEIGHT_2 = HEIGHT / 2;
    // The playable height leaves out GameState.SOFTKEYS_HEIGHT pixels for the softkey bar.
    GAME_HEIGHT = HEIGHT - GameState.SOFTKEYS_HEIGHT;
    GAME_HEIGHT_2 = GAME_HEIGHT / 2;

    if (Boxal.bInfDoubleBuffer)
    {
      // The back buffer is rebuilt only when it is missing or the screen size has changed, so
      // repeated calls reuse it.
      if ((gBackBuffer == null)
              || (gBackBuffer.getWidth() != WIDTH || gBackBuffer.getHeight() != HEIGHT))
      {
        gBackBuffer = Image.createImage(WIDTH, HEIGHT);
      }
    }

  }

  @Override
  public void showNotify()
  {
    onResume();
  }

  public void updateKeys()
  {
    // Each frame reports the held key and the clicked key as actions, and the click is cleared at
    // once; any release clears the held key, whichever key was released.
    mGameState.keyPressed = getKeyAction(mKeyToPress);
    mGameState.keyClicked = getKeyAction(mKeyToClick);
    mKeyToClick = 0;
    if (mKeyToRelease != 0)
    {
      mKeyToPress = 0;
    }
    mKeyToRelease = 0;
  }

}
