/*
 * Static owner of two floating windows: a full-screen tint image whose colour and alpha come from
 * stored preferences, and the NightView control panel. Each show method builds and adds its window
 * on the first call and otherwise reuses it. Each hide method removes the window and clears its
 * reference, so the next show builds it again. The layout params and the WindowManager stay cached
 * in statics across hide calls. NightView calls setOverlayColor and setOverlayAlpha to change the
 * tint while the panel is in use.
 */
package com.jaldano.nighttools.b;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jaldano.nighttools.R;
import com.jaldano.nighttools.a.PrefsManager;
import com.jaldano.nighttools.c.NightView;

public final class FloatWindowManager {
	private static WindowManager windowManager;
	public static ImageView overlayView;
	public static NightView nightView;
	/**
	 * Indexed by the stored "color" value, so that value must be 0 or 1, which matches NightView's
	 * modeNames.
	 */
	private static int[] colors = new int[] { R.color.transparent_dark,
			R.color.transparent_yellow };

	public static WindowManager.LayoutParams overlayParams;
	public static WindowManager.LayoutParams nightParams;

	private static final String TAG = "FloatWindowManager";

	/**
	 * Does nothing before the tint exists, so NightView can call it from its constructor in any
	 * order.
	 */
	public static void setOverlayColor(int color) {
		if (overlayView != null) {
			overlayView.setImageResource(colors[color]);
		}
	}

	public static void showFloatView(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if (overlayView == null) {
			Log.d(TAG, "createFloatView");
			overlayView = new ImageView(context);
			int color = PrefsManager.getInstance(context).getInt("color", 0);
			overlayView.setImageResource(colors[color]);
			// The stored level too, as a reused panel does not set it again.
			setOverlayAlpha(255 - PrefsManager.getInstance(context).getInt(
					"progress", 125));
			// The params are built only once and then reused on each later add.
			if (overlayParams == null) {
				overlayParams = new WindowManager.LayoutParams();
				overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				overlayParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				overlayParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				overlayParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				overlayParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

				// 屏幕宽高
				Point point = new Point();
				// Below API 13 the display size comes from getWidth and getHeight; from API 13 it
				// comes from getSize.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					point.x = windowManager.getDefaultDisplay().getWidth();
					point.y = windowManager.getDefaultDisplay().getHeight();
				} else {
					windowManager.getDefaultDisplay().getSize(point);
				}
				overlayParams.format = PixelFormat.RGBA_8888;
				overlayParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

				// One twelfth taller than the reported display, so a 1920-pixel height gives 1920
				// + 160 = 2080.
				overlayParams.height = point.y + point.y / 12;
				overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
				overlayParams.x = 0;
				overlayParams.y = 0;
			}
			// view已创建未添加进窗口管理
			windowManager.addView(overlayView, overlayParams);
		} else {
			overlayView.setVisibility(View.VISIBLE);
		}
	}

	public static boolean isFloatViewVisible() {
		return overlayView != null
				&& overlayView.getVisibility() == View.VISIBLE;
	}

	/**
	 * ImageView's int alpha runs from 0 to 255, and overlayView must already exist here. NightView
	 * calls this only when isFloatViewVisible is true, and showFloatView calls it right after
	 * creating the view.
	 */
	public static void setOverlayAlpha(int alpha) {
		overlayView.setAlpha(alpha);
	}

	public static void hideFloatView(Context context) {
		if (overlayView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(overlayView);
			// Clearing the reference sends the next showFloatView down the create-and-add path.
			overlayView = null;
		}
	}

	/**
	 * Unlike the tint, an existing panel is not re-added. It is re-laid out for the current
	 * display size and made visible again, because a click outside the panel only sets it to GONE.
	 */
	public static void showNightView(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if (nightView == null) {
			nightView = new NightView(context);
			if (nightParams == null) {
				nightParams = new WindowManager.LayoutParams();
				// TYPE_SYSTEM_ERROR places the panel above the tint. Without FLAG_NOT_TOUCH_MODAL
				// it takes the touches the tint lets through.
				nightParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
				nightParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				nightParams.format = PixelFormat.RGBA_8888;
				nightParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				nightParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				nightParams.gravity = Gravity.TOP | Gravity.LEFT;
				Log.d(TAG, overlayParams.height+" = height");
			}
			windowManager.addView(nightView, nightParams);
		} else {
			nightView.refreshLayout();
			nightView.setVisibility(View.VISIBLE);
		}
	}

	public static void hideNightView(Context context) {
		if (nightView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(nightView);
			nightView = null;
		}
	}

	/**
	 * The service is looked up once and then cached for every later call.
	 */
	private static WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}
}
