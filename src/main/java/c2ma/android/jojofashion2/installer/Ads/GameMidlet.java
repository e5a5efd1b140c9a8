/*
 * Runs the game's MIDlet lifecycle. The first startApp loads Boxal data, builds the GameCanvas,
 * calls onInit and shows it, while later starts only resume it. Each start then tries to set up
 * banner ads through AdManager, and the mBannerAds flag this sets gates every ad method.
 * destroyApp opens any pending mGotoUrl before finishing.
 */
package c2ma.android.jojofashion2.installer.Ads;

import c2ma.android.AdManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public static final int BANNER_TOP_RIGHT = 4;
	public static final int BANNER_BOTTOM_RIGHT = 5;
	
	public boolean mInitialized = false;
	public GameCanvas mCanvas = null;
	/**
	 * True only after initMoPub saw initMode(3) return 0; otherwise the banner methods do nothing
	 * and isAdVisible returns false.
	 */
	boolean mBannerAds;
	public String mGotoUrl;
	
	public GameMidlet()
	{
		mInitialized = false;
		mCanvas = null;
	}
	
	private void initMoPub()
	{
		// Setup runs only while AdManager.get() is null, so repeated startApp calls do not start
		// it again.
		if ( AdManager.get() == null )
		{
			mBannerAds = true;
			AdManager.start();
			AdManager.get().setMoPubID("YOUR_MOPUB_ID");
			if ( AdManager.get().initMode(3) != 0 )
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
	
	public void pauseApp()
	{
		// Relies on startApp having already created mCanvas.
		mCanvas.onPause("pauseApp");
	}
	
	protected void startApp()
	{
		if (!mInitialized)
		{
			mInitialized = true;
			Boxal.readBoxalInf();
			mCanvas = new GameCanvas(this);
			mCanvas.onInit();
			Display.getDisplay(this).setCurrent(mCanvas);
		}
		else
		{
			mCanvas.onResume();
		}
//for banner ads
		initMoPub();
	}
	
//opens the pending URL, if any, before finishing the midlet
	public void destroyApp(boolean unconditional)
	{
		System.out.println("midlet destroyApp");
		if( mGotoUrl != null )
		{
			try
			{
				// Failures are ignored so notifyDestroyed still runs.
				platformRequest(mGotoUrl);
			}
			catch(Exception e){}
		}
		notifyDestroyed();
	}
	
//call this to hide the automatic generated ad banner
	public void hideAdBanner()
	{
		if ( mBannerAds )
		{
			AdManager.get().hideBanner();
		}
	}
	
	public final boolean isAdVisible()
	{
		if ( mBannerAds )
		{
			return AdManager.get().isVisible();
		}
		return false;
	}
	
//shows the banner ad at the given anchor
	public void showAdBanner(int aAnchor)
	{
		if ( mBannerAds )
		{
			if ( AdManager.get().getAnchor() != aAnchor )
				AdManager.get().setAnchor(aAnchor);
			if ( !isAdVisible() )
				AdManager.get().showBanner();
		}
	}
}
