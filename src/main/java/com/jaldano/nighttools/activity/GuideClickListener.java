/*
 * Click handler for the guide screen: it opens the system application-details page for this
 * package, then finishes the guide activity.
 */
package com.jaldano.nighttools.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class GuideClickListener implements View.OnClickListener {
	final GuideActivity activity;

	GuideClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		// NEW_TASK starts the settings page in its own task; EXCLUDE_FROM_RECENTS keeps it out of
		// the recent-tasks list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		activity.startActivity(intent);
		activity.finish();
	}
}
