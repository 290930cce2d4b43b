package com.calnodor.fsmstones;

import android.app.Activity;

/**
 * Stand-in for ad slot 3: the ad service is not rebuilt, so this sets up no ad and shows
 * nothing.
 */
public class AdsView3 {

	static void createAdWhirl(Activity activity) {
	}
}
