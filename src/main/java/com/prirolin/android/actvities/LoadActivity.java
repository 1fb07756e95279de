/*
 * Chooses the first real screen from stored preferences, starts it and closes itself, so this
 * screen does not stay in the back stack.
 */
package com.prirolin.android.actvities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prirolin.android.preferences.AppPreferences;

public class LoadActivity extends Activity {
	
	public static final String BASIC_TAG = LoadActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent;
		// No base URL leads to URL setup; no user or an invalid token leads to login; otherwise
		// the main screen opens.
		if (AppPreferences.hasBasicUrl(this)) {
			if (AppPreferences.hasUser(this)) {
				if (AppPreferences.hasInvalidToken(this)) {
					intent = LoginActivity.getIntent(this);
				} else {
					intent = MainActivity.getIntent(this);
				}
			} else {
				intent = LoginActivity.getIntent(this);
			}
		} else {
			intent = SetupUrlActivity.getIntent(this);
		}
		startActivity(intent);
		finish();
	}
}
