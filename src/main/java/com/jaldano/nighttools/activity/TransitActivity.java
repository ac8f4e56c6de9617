/*
 * Activity with no layout of its own that starts FloatWindowService, or stops it when the
 * launching intent has "close" set to true, and then finishes at once.
 */
package com.jaldano.nighttools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaldano.nighttools.service.FloatWindowService;

public class TransitActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent startServiceIntent = new Intent();
		startServiceIntent.setClass(this, FloatWindowService.class);
		Intent intent = this.getIntent();
		// A missing extra reads as false, so a plain launch starts the service.
		boolean isClose = intent.getBooleanExtra("close", false);
		if (isClose) {
			stopService(startServiceIntent);
		} else {
			startService(startServiceIntent);
		}
		finish();
		super.onCreate(savedInstanceState);
	}
}
