package c2ma.android.jojofashion2.qvga.Ads;

import c2ma.android.AdManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static final int BANNER_TOP_RIGHT = 4;
    public static final int BANNER_BOTTOM_RIGHT = 5;
    
    public GameMidlet() {
        mInitialized = false;
        mCanvas = null;
    }

    public void destroyApp(boolean unconditional) {
        System.out.println("midlet destroyApp");

        if (mGotoUrl != null)
            try {
                platformRequest(mGotoUrl);
            } catch (Exception e) {}

        notifyDestroyed();
    }
    
    public void hideAdBanner() {
        if(mBannerAds)
        {
            AdManager.get().hideBanner();
        }
    }
    
    public final boolean isAdVisible() {
        if(mBannerAds)
            return AdManager.get().isVisible();
        else
            return false;
    }
    
    // this is called when the app is paused
    public void pauseApp() {
        mCanvas.onPause("pauseApp");
    }
    
    // moves the banner to the given anchor and shows it
    public void showAdBanner(int position) {
        // the banner is only shown if MoPub is initialized; the anchor is
        // changed if needed and the banner is shown if not already displayed
        if(mBannerAds)
        {
            if (AdManager.get().getAnchor() != position)
                AdManager.get().setAnchor(position);
            if (!isAdVisible())
                AdManager.get().showBanner();    
        }
    }
    
    // this is called when the midlet first starts up
    // and when the app is resumed after being paused
    protected void startApp() {
        // only create the view on the first start
        if(!mInitialized){
            mInitialized = true;
            Boxal.readBoxalInf();
            // create the canvas
            this.mCanvas = new GameCanvas(this);
            mCanvas.onInit();
            // set it be our canvas
            Display.getDisplay(this).setCurrent(mCanvas);
        }else{
            mCanvas.onResume();
        }
        
        // initialize MoPub
        initMoPub();
    }

    public boolean mInitialized;
    private void initMoPub()
    {
        if(AdManager.get() == null)
        {
            mBannerAds=true;
            AdManager.start();
            // set the publisher ID
            AdManager.get().setMoPubID("YOUR_MOPUB_ID");
            int initReturn = AdManager.get().initMode(3);
            // make sure banner is initialized
            if(initReturn != 0)
            {
                mBannerAds = false;
            }
            else
            {
                System.out.println("AdManager started OK");
                // set the AD banner to show the bottom right
                AdManager.get().setAnchor(BANNER_BOTTOM_RIGHT);

                // set the scale of the banner
                    AdManager.get().setScaleAutoBanner(35);
            }
        }
    }
    
    public GameCanvas mCanvas;
    
    public String mGotoUrl;
    boolean mBannerAds;
}
