package com.jaldano.nighttools.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class GuideClickListener implements View.OnClickListener {
	final GuideActivity activity;

	GuideClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String pkgName = activity.getPackageName();
		// The settings page is chosen by a "package:" URI built from this app's own package name.
		Intent localIntent = new Intent(
				"android.settings.APPLICATION_DETAILS_SETTINGS",
				Uri.fromParts("package", pkgName, null));
		localIntent.setFlags(276824064);
		activity.startActivity(localIntent);
		// The guide finishes right after launching, so returning from settings does not show it
		// again.
		activity.finish();
	}
}
