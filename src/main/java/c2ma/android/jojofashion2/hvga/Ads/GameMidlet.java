/*
 * Drives the game's MIDlet lifecycle. The first startApp loads Boxal data, then builds,
 * initialises and shows the canvas. Later startApp calls only resume the canvas. Each startApp
 * ends by setting up the ad manager. The banner methods act only while mBannerAds is true.
 * destroyApp opens mGotoUrl, if one is set, before reporting the app destroyed.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import c2ma.android.AdManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public String	        mGotoUrl;
	public boolean	        mInitialized	= false;
	public GameCanvas	    mCanvas			= null;
    	
    /**
     * Set true only inside initMoPub, when that method starts the ad manager and initMode(3)
     * returns 0; every banner call checks it before touching AdManager.get().
     */
    boolean	            mBannerAds;
    
    public static final int BANNER_TOP_RIGHT    = 4;
    public static final int BANNER_BOTTOM_RIGHT = 5;
    
    


	public GameMidlet()
	{	
		this.mInitialized = false;
		this.mCanvas = null;
    }

	private void initMoPub()
	{
        // After AdManager.start, get() is non-null, so later startApp calls skip this block and
        // mBannerAds keeps its earlier value.
        if ( AdManager.get() == null )
        {
        	mBannerAds = true;
            AdManager.start();
            AdManager.get().setMoPubID("YOUR_MOPUB_ID");

            if( AdManager.get().initMode( 3 ) != 0 )
            {
                mBannerAds = false;
            }
            else
            {
            	System.out.println("AdManager started OK");

            	AdManager.get().setAnchor( BANNER_BOTTOM_RIGHT );
                AdManager.get().setScaleAutoBanner(35);
            }        	
        }
    }
	
	public void hideAdBanner()
	{
	    if ( mBannerAds )
	    {
	        AdManager.get().hideBanner();
	    }
	}
	
	public final boolean isAdVisible()
	{
	    return ( mBannerAds ) ? AdManager.get().isVisible() : false;
	}

	@Override
	public void destroyApp( boolean unconditional )
	{
		System.out.println( "midlet destroyApp" );
		if ( this.mGotoUrl != null )
		{
			// Any failure of the request is swallowed so notifyDestroyed still runs.
			try	{ platformRequest( mGotoUrl ); } catch ( Exception e ) { }
		}
		notifyDestroyed();
	}

	@Override
	public void pauseApp()
	{
	    mCanvas.onPause( "pauseApp" );
	}
	
	public void showAdBanner(int anchor)
	{
	    if ( mBannerAds )
	    {
            if ( AdManager.get().getAnchor() != anchor )
            {
                AdManager.get().setAnchor(anchor);
            }
            
    		if( ! isAdVisible() )
    		{
    			AdManager.get().showBanner();
    		}		
	    }
	}

	@Override
	protected void startApp()
	{
		// The first call builds the canvas; calls made after pauseApp only resume it.
		if ( ! mInitialized )
		{
			mInitialized = true;
			Boxal.readBoxalInf();

			mCanvas = new GameCanvas( this );
			mCanvas.onInit();
			Display.getDisplay( this ).setCurrent( mCanvas );
		}
		else
		{
		    mCanvas.onResume();
		}
		
		initMoPub();  // after setting display
	}
}
