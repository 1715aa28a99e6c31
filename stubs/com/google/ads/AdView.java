/*
 * Stand-in for the ad service's banner view (an ad service is not rebuilt here): a plain view that
 * layouts can hold. It shows as a grey strip and loads nothing.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Takes the request and does nothing visible.
	 */
	public void loadAd(AdRequest request) {
	}
}
