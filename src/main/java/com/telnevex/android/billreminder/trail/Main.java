package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the screen the "default view" setting names (1 Calendar, 2 List,
 * 3 Overview) and finishes.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> screen;
		switch (Preferences.getDefaultView(this)) {
		case 2:
			screen = ListStyle.class;
			break;
		case 3:
			screen = Overview.class;
			break;
		default:
			screen = CalendarStyle.class;
		}
		startActivity(new Intent(this, screen));
		finish();
	}
}
