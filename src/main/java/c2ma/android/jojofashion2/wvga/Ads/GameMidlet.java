/*
 * Runs the game's MIDlet lifecycle and its banner ads. The first startApp reads the Boxal
 * properties, builds the GameCanvas and makes it the current display. Each later startApp resumes
 * that canvas instead. Every start also calls initMoPub, which sets up AdManager only once. The
 * mBannerAds flag records whether that setup succeeded, and every banner method checks it before
 * touching AdManager. destroyApp hands any pending mGotoUrl to the platform before the MIDlet
 * ends.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import c2ma.android.AdManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	
	public GameMidlet() {
		mInitialized = false;
		mCanvas = null;
	}

	//
	// init the MoPub stuff
	//
	private void initMoPub() {
		// AdManager.get() returning null means ads were never started, so repeated startApp calls
		// do the setup only once.
		if (AdManager.get() == null) {
			mBannerAds = true;
			AdManager.start();
			AdManager.get().setMoPubID("YOUR_MOPUB_ID");
			// A nonzero initMode result clears mBannerAds, so later show, hide and visibility
			// calls never reach AdManager.
			if (AdManager.get().initMode(3) != 0) {
				mBannerAds = false;
			} else {
				System.out.println("AdManager started OK");
				AdManager.get().setAnchor(BANNER_BOTTOM_RIGHT);
				AdManager.get().setScaleAutoBanner(35);
			}
		}
	}
	
	public void destroyApp(boolean uncond) {
		System.out.println("midlet destroyApp");
		// The URL is opened just before the MIDlet ends. Any exception is swallowed so that
		// notifyDestroyed still runs.
		if (mGotoUrl != null) {
			try {
			    platformRequest(mGotoUrl);    	
			} catch(Exception e) {}
		}
		notifyDestroyed();
    }
	
	public void hideAdBanner() {
		if (mBannerAds) AdManager.get().hideBanner();
	}

	public final boolean isAdVisible() { 
		return mBannerAds ? AdManager.get().isVisible() : false; 
	}	
	
	/**
	 * This relies on startApp having run first, because mCanvas is only created there.
	 */
	public void pauseApp() {
		mCanvas.onPause("pauseApp");
	}
	
	public void showAdBanner(int position) {
		if (mBannerAds) {
			// The anchor is reset only when it differs, and showBanner is called only when the
			// banner is not already visible.
			if(AdManager.get().getAnchor() != position) { AdManager.get().setAnchor(position); }
			if (!isAdVisible()) { AdManager.get().showBanner(); }
		}
	}
	
	protected void startApp()
    {
        if (!mInitialized)
        {
            mInitialized = true;
            
            // read the properties file.
            Boxal.readBoxalInf();
            //
            // Create the Canvas and hand it to the Display.
            //
            mCanvas = new GameCanvas(this);
            mCanvas.onInit();
            
            Display.getDisplay(this).setCurrent(mCanvas);          
        }
        else
        {
        	mCanvas.onResume();
        }      
        
        // This runs after the canvas is set up or resumed, on every start.
        initMoPub();
    }
	
	public static final int BANNER_TOP_RIGHT 	=	4;
	public static final int BANNER_BOTTOM_RIGHT 	= 5;
	
    public String					mGotoUrl;
    public boolean 					mInitialized = false; 
    public GameCanvas				mCanvas = null;
    
    /**
     * Stays false until initMoPub succeeds, and it gates every AdManager call in this class.
     */
    boolean mBannerAds;
}
