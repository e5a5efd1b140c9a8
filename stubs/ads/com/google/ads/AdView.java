package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network SDK's banner view (not served by any registry here).
 * It serves no real ad: the banner stays a blank grey box.
 */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFFDDDDDD);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFDDDDDD);
	}

	public void loadAd(AdRequest request) {
	}
}
