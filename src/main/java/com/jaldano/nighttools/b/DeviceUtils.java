package com.jaldano.nighttools.b;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the overlay permission guide is needed and whether it fits this device.
 */
public final class DeviceUtils {
	/**
	 * The guide's settings screen (layout miui_setting) is that of MIUI devices.
	 */
	public static boolean isSupportedDevice() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Below API 23 the overlay permission is granted at install.
	 */
	public static boolean needsGuide(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !Settings.canDrawOverlays(context);
	}
}
