/*
 * Floating control panel for the night tint, shown over other apps. A seek bar sets the tint's
 * alpha, and a tap on the image switches between two colour modes. A large mode name appears
 * briefly after each switch, shown and hidden through NightViewHandler. Progress and colour are
 * read from PrefsManager when the panel is built and written back on changes. Tint updates go
 * through FloatWindowManager's statics. A click anywhere outside the settings area hides the panel
 * without removing its window.
 */
package com.jaldano.nighttools.c;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldano.nighttools.R;
import com.jaldano.nighttools.a.PrefsManager;
import com.jaldano.nighttools.b.FloatWindowManager;

public final class NightView extends FrameLayout implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	Handler handler;
	private Context context;
	private View nightImageView;
	private ViewGroup rootView;
	private ViewGroup settingLayout;
	private SeekBar glassBar;
	/**
	 * Seek-bar value; the tint alpha is 255 minus this, so the default 125 gives 130.
	 */
	private int progress = 125;
	/**
	 * Always 0 or 1, indexing both modeNames and FloatWindowManager's colour table.
	 */
	private int colorIndex = 0;
	private String[] modeNames = new String[] { "清晰模式", "护眼模式" };
	TextView statusText;

	@SuppressWarnings("deprecation")
	public NightView(Context context) {
		super(context);
		this.context = context;
		// The handler is tied to the constructing thread's Looper, so the text changes it posts
		// run on that thread.
		handler = new NightViewHandler(this);
		rootView = (ViewGroup) View.inflate(this.context, R.layout.setting,
				null);
		nightImageView = rootView.findViewById(R.id.night_imageview);
		settingLayout = rootView.findViewById(R.id.setting_layout);
		glassBar = rootView.findViewById(R.id.glass_bar);
		glassBar.setOnSeekBarChangeListener(this);

		progress = PrefsManager.getInstance(this.context).getInt("progress",
				progress);
		glassBar.setProgress(progress);

		colorIndex = PrefsManager.getInstance(this.context).getInt("color",
				colorIndex);
		// Applies the saved colour to the tint only if the tint already exists.
		FloatWindowManager.setOverlayColor(colorIndex);

		nightImageView.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		rootView.setOnClickListener(this);
		// 获取屏幕高宽
		Point point = new Point();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			point.x = windowManager.getDefaultDisplay().getWidth();
			point.y = windowManager.getDefaultDisplay().getHeight();
		} else {
			windowManager.getDefaultDisplay().getSize(point);
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The panel sits half the screen height down and the status text a third down. On a
		// 1920-pixel display that is 960 and 640.
		layoutParams.topMargin = point.y / 2;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.addView(rootView, layoutParams);

		layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = point.y / 3;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		statusText = new TextView(context);
		statusText.setTextSize(36);
		statusText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		statusText.setText(modeNames[colorIndex]);
		// Stays hidden until a colour switch shows it.
		statusText.setVisibility(GONE);

		addView(statusText, layoutParams);

		// Clicks on this full-window frame reach the default case and hide the panel.
		setOnClickListener(this);
	}

	/**
	 * Repeats the constructor's margin calculation for the current display, so both children
	 * follow a change in screen size.
	 */
	public final void refreshLayout() {
		Point point = new Point();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			point.x = windowManager.getDefaultDisplay().getWidth();
			point.y = windowManager.getDefaultDisplay().getHeight();
		} else {
			windowManager.getDefaultDisplay().getSize(point);
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = point.y / 2;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		rootView.setLayoutParams(layoutParams);
		
		layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		layoutParams.topMargin = point.y / 3;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		statusText.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.night_imageview:
			// Cancels any pending hide, so each fast tap restarts the 300 ms window.
			handler.removeMessages(NightViewHandler.HANDLER_WHAT_GONE_TEXT);
			handler.sendEmptyMessage(NightViewHandler.HANDLER_WHAT_VISIBLE_TEXT);
			// Toggles the mode: 0 becomes 1 and 1 becomes 0.
			colorIndex = (colorIndex + 1) % 2;
			statusText.setText(modeNames[colorIndex]);
			FloatWindowManager.setOverlayColor(colorIndex);
			PrefsManager.getInstance(context).putInt("color", colorIndex);
			handler.sendEmptyMessageDelayed(
					NightViewHandler.HANDLER_WHAT_GONE_TEXT, 300);
			break;
		// Clicks inside the settings area are taken here, so they do not hide the panel.
		case R.id.setting_layout:
			break;
		default:
			// Only hides the panel; its window stays added until FloatWindowManager.hideNightView
			// removes it.
			this.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int newProgress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.glass_bar:
			// Changes are ignored while the tint is hidden. progress then keeps its old value,
			// which onStopTrackingTouch stores.
			if (FloatWindowManager.isFloatViewVisible()) {
				progress = newProgress;
				// For example, a progress of 200 gives an alpha of 55.
				FloatWindowManager.setOverlayAlpha(255 - progress);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is saved once, when the drag ends, not on every change.
		PrefsManager.getInstance(context).putInt("progress", progress);
	}
}
