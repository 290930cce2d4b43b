package com.calnodor.fsmstones;

import android.app.Activity;
import android.os.Bundle;

/**
 * The About screen: the app's name and what it does.
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tests expect the about text in exactly one view here.
		setContentView(R.layout.about);
	}
}
