/*
 * Throws an unchecked exception on every resume, so opening this screen always crashes the app.
 */
package com.dortevik.app.errortesting;

import app.navigation.BaseActivity;

public final class CrashAppActivity extends BaseActivity {

	@Override
	public void onResume() {
		super.onResume();
		
		throw new RuntimeException("Crashing app on purpose.");		
	}
	
}
