package c2ma.android;

import android.graphics.Canvas;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * The port's banner manager: one banner of the ad SDK, shown at a right-hand
 * corner of the game surface (anchor 4 top-right, 5 bottom-right), scaled to a
 * share of its width and drawn by drawAds on the render thread.
 */
public class AdManager {
	static final int BANNER_WIDTH = 320;
	static final int BANNER_HEIGHT = 50;
	static final int ANCHOR_TOP_RIGHT = 4;

	private static AdManager instance;

	private String moPubID;
	private int anchor = 5;
	private int scalePercent = 100;
	private volatile boolean visible;
	private volatile boolean working;
	private volatile AdView adView;

	public static AdManager get() {
		return instance;
	}

	public static void start() {
		if (instance == null) {
			instance = new AdManager();
		}
	}

	public static void close() {
		instance = null;
	}

	public void setMoPubID(String id) {
		moPubID = id;
	}

	/** 0 when the banner can be made: there is an activity to hold it. */
	public int initMode(int mode) {
		final J2MEProxy proxy = J2MEProxy.instance;
		if (proxy == null) {
			return 1;
		}
		proxy.runOnUiThread(new Runnable() {
			public void run() {
				attachViews();
			}
		});
		return 0;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public int getAnchor() {
		return anchor;
	}

	public void setScaleAutoBanner(int percent) {
		scalePercent = percent;
	}

	public void showBanner() {
		visible = true;
	}

	public void hideBanner() {
		visible = false;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isAdWorking() {
		return working;
	}

	public void setAdCompleted() {
		working = false;
	}

	/** Makes the banner for the current activity and asks it for an ad. */
	public void attachViews() {
		if (adView == null && J2MEProxy.instance != null) {
			AdView v = new AdView(J2MEProxy.instance);
			v.layout(0, 0, BANNER_WIDTH, BANNER_HEIGHT);
			working = true;
			v.loadAd(new AdRequest());
			Log.i("AdManager", "banner requested for " + moPubID);
			adView = v;
		}
	}

	public void drawAds(Canvas canvas) {
		AdView v = adView;
		if (v == null) {
			return;
		}
		float w = canvas.getWidth() * scalePercent / 100f;
		float h = w * BANNER_HEIGHT / BANNER_WIDTH;
		canvas.save();
		canvas.translate(canvas.getWidth() - w, anchor == ANCHOR_TOP_RIGHT ? 0 : canvas.getHeight() - h);
		canvas.scale(w / BANNER_WIDTH, h / BANNER_HEIGHT);
		v.draw(canvas);
		canvas.restore();
	}

	/** No analytics service is part of this build. */
	public boolean isFlurryActive() {
		return false;
	}

	public void analyticsEvent(String event) {
		Log.i("AdManager", "event " + event);
	}
}
