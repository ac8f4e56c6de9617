/*
 * Shows the guide layout full screen; a tap anywhere on it opens this app's system details page
 * and closes the guide.
 */
package com.jaldano.nighttools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaldano.nighttools.R;

public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = View.inflate(this, R.layout.miui_setting,
				null);
		setContentView(view);
		view.setOnClickListener(new GuideClickListener(this));
		super.onCreate(savedInstanceState);
	}
}
