/*
 * Drives the app end to end under Robolectric. Each test starts TransitActivity, takes the service
 * intent it records and runs FloatWindowService by hand, then checks the views that
 * FloatWindowManager holds in static fields. Those statics and the PrefsManager singleton survive
 * between tests, so setUp clears them and grants overlay permission before every test. Helpers
 * read the tint and the mode text straight from the static views, so assertions follow the real
 * tap and slider paths, the saved preferences and the guide intents.
 */
package com.jaldano.nighttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldano.nighttools.a.PrefsManager;
import com.jaldano.nighttools.activity.GuideActivity;
import com.jaldano.nighttools.activity.TransitActivity;
import com.jaldano.nighttools.b.FloatWindowManager;
import com.jaldano.nighttools.c.NightView;
import com.jaldano.nighttools.service.FloatWindowService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs, run as a user runs them: the launcher activity, the service it
 * starts and taps on the real views.
 */
@RunWith(RobolectricTestRunner.class)
public class NightToolsTest {
	/**
	 * The test's Application; its shadow records the services and activities the code starts or
	 * stops.
	 */
	private Application app;
	/** The guide's intent, as the service started it. */
	private Intent guide;

	@Before
	public void setUp() {
		// Statics outlive each test's Application, as they would outlive a process restart.
		for (String field : new String[] { "windowManager", "overlayView",
				"nightView", "overlayParams", "nightParams" }) {
			ReflectionHelpers.setStaticField(FloatWindowManager.class, field, null);
		}
		// Dropping the singleton makes the next getInstance build a new one rather than reuse one
		// from an earlier test.
		ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		// Granted by default, so only the tests that call launchWithoutPermission take the guide
		// path.
		ShadowSettings.setCanDrawOverlays(true);
	}

	/** Taps the launcher icon and runs the service that TransitActivity starts. */
	private ServiceController<FloatWindowService> launch() {
		// setup() runs the activity to resumed; the service intent it issues is only recorded, so
		// the next line takes it from the shadow.
		Robolectric.buildActivity(TransitActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(),
				started.getComponent().getClassName());
		// Runs onCreate, then onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(FloatWindowService.class, started)
				.create().startCommand(0, 1);
	}

	/** The tint's RGB: its alpha is scaled by the slider. */
	private int overlayColor() {
		return ((ColorDrawable) FloatWindowManager.overlayView.getDrawable())
				.getColor() & 0xFFFFFF;
	}

	private int color(int id) {
		// Masked to RGB like overlayColor, so both sides compare without alpha.
		return app.getColor(id) & 0xFFFFFF;
	}

	/**
	 * Starts on a device of this maker where the app may not draw overlays; the service opens the
	 * guide in a new task.
	 */
	private FloatWindowService launchWithoutPermission(String maker) {
		ShadowSettings.setCanDrawOverlays(false);
		// DeviceUtils compares this value case-insensitively with "Xiaomi", which decides whether
		// the service stops after opening the guide.
		ShadowBuild.setManufacturer(maker);
		FloatWindowService service = launch().get();
		// Kept in the field so a test can build GuideActivity from this exact intent.
		guide = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(),
				guide.getComponent().getClassName());
		assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return service;
	}

	private TextView modeText() {
		// Relies on the panel's layout putting the mode text second among its children.
		return (TextView) FloatWindowManager.nightView.getChildAt(1);
	}

	@Test
	public void launcherStartsForegroundServiceWithOverlayAndPanel() {
		ServiceController<FloatWindowService> controller = launch();
		FloatWindowService service = controller.get();

		assertEquals(9529, shadowOf(service).getLastForegroundNotificationId());
		Notification notification = shadowOf(service)
				.getLastForegroundNotification();
		assertEquals(R.layout.notification,
				notification.contentView.getLayoutId());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		assertTrue(FloatWindowManager.overlayView.isAttachedToWindow());
		assertTrue(FloatWindowManager.nightView.isAttachedToWindow());
		// With no saved colour, the dark tint is the starting state.
		assertEquals(color(R.color.transparent_dark), overlayColor());
		// The overlay is allowed, so no guide opens.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void closeStopsServiceAndRemovesBothViews() {
		ServiceController<FloatWindowService> controller = launch();
		View overlay = FloatWindowManager.overlayView;
		View panel = FloatWindowManager.nightView;
		Intent close = new Intent(app, TransitActivity.class).putExtra("close",
				true);
		// The close extra makes TransitActivity ask for a stop; Robolectric only records it, so
		// the views stay until destroy() runs onDestroy.
		Robolectric.buildActivity(TransitActivity.class, close).setup();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(FloatWindowService.class.getName(),
				stopped.getComponent().getClassName());

		controller.destroy();
		assertNull(FloatWindowManager.overlayView);
		assertNull(FloatWindowManager.nightView);
		// References taken before destroy show the views left the window, not just the statics.
		assertFalse(overlay.isAttachedToWindow());
		assertFalse(panel.isAttachedToWindow());
	}

	@Test
	public void tapSwitchesModeShowsTextAndSavesColour() {
		ServiceController<FloatWindowService> controller = launch();
		View toggle = FloatWindowManager.nightView
				.findViewById(R.id.night_imageview);

		toggle.performClick();
		// 200 ms is under the 300 ms hide delay, so the text is still up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(color(R.color.transparent_yellow), overlayColor());
		assertEquals("护眼模式", modeText().getText().toString());
		assertEquals(View.VISIBLE, modeText().getVisibility());

		// The text hides 300 ms after the last tap, not the first.
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(color(R.color.transparent_dark), overlayColor());
		assertEquals("清晰模式", modeText().getText().toString());
		// 200 + 299 ms since the first tap is past 300 ms, so still visible here proves the second
		// tap restarted the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
		assertEquals(View.VISIBLE, modeText().getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.GONE, modeText().getVisibility());

		// The saved colour is the one the next start uses.
		toggle.performClick();
		// Taps so far give yellow, dark, yellow; after the third, key color holds 1.
		assertEquals(1, app.getSharedPreferences("NightTools",
				Context.MODE_PRIVATE).getInt("color", -1));
		controller.destroy();
		// destroy() cleared the statics, so this builds new views from the saved preference.
		launch();
		assertEquals(color(R.color.transparent_yellow), overlayColor());
		assertEquals("护眼模式", modeText().getText().toString());
	}

	@Test
	public void sliderSetsAlphaAndSavesProgressOnRelease() {
		launch();
		NightView panel = FloatWindowManager.nightView;
		SeekBar bar = panel.findViewById(R.id.glass_bar);
		// A fresh install starts at progress 125.
		assertEquals(125, bar.getProgress());

		bar.setProgress(55);
		// Alpha follows the bar while it moves: progress 55 gives image alpha 200. Progress is
		// saved only when the touch ends.
		assertEquals(200, FloatWindowManager.overlayView.getImageAlpha());
		panel.onStopTrackingTouch(bar);
		assertEquals(55, app.getSharedPreferences("NightTools",
				Context.MODE_PRIVATE).getInt("progress", -1));

		// With the overlay gone, slider moves are not recorded.
		FloatWindowManager.hideFloatView(app);
		bar.setProgress(10);
		panel.onStopTrackingTouch(bar);
		// Still 55: with no overlay, the stop-tracking handler writes nothing.
		assertEquals(55, PrefsManager.getInstance(app).getInt("progress", -1));
		// An overlay shown again beside the same panel takes the saved level.
		FloatWindowManager.showFloatView(app);
		// 200 again, from the saved 55 and not the unsaved 10 the bar now shows.
		assertEquals(200, FloatWindowManager.overlayView.getImageAlpha());

		FloatWindowManager.hideNightView(app);
		// The new panel reads its progress back from preferences, not from the old SeekBar.
		FloatWindowManager.showNightView(app);
		SeekBar restored = FloatWindowManager.nightView
				.findViewById(R.id.glass_bar);
		assertEquals(55, restored.getProgress());
	}

	@Test
	public void outsideTapHidesPanelAndNotificationShowsItAgain() {
		ServiceController<FloatWindowService> controller = launch();
		NightView panel = FloatWindowManager.nightView;
		View overlay = FloatWindowManager.overlayView;

		// A tap on the settings area inside the panel must not hide it.
		panel.findViewById(R.id.setting_layout).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Child 0 surrounds the settings box; a tap there hides only the panel.
		panel.getChildAt(0).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// The notification body restarts the service's command.
		Notification notification = shadowOf(controller.get())
				.getLastForegroundNotification();
		Intent body = shadowOf(notification.contentIntent).getSavedIntent();
		// Start id 2 delivers the notification body's intent as a second command, as tapping the
		// notification would.
		controller.withIntent(body).startCommand(0, 2);
		// assertSame shows the command shows the existing views again instead of building new
		// ones.
		assertSame(panel, FloatWindowManager.nightView);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertSame(overlay, FloatWindowManager.overlayView);
	}

	@Test
	public void supportedDeviceWithoutPermissionOpensGuideAndStops() {
		FloatWindowService service = launchWithoutPermission("Xiaomi");
		// On the supported maker the service stops itself without adding either view.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(FloatWindowManager.overlayView);
		assertNull(FloatWindowManager.nightView);

		GuideActivity activity = Robolectric
				.buildActivity(GuideActivity.class, guide).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Tapping the first child of the content frame opens the app's details screen.
		content.getChildAt(0).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
				details.getAction());
		assertEquals("package:com.jaldano.nighttools",
				details.getData().toString());
		assertEquals(276824064, details.getFlags());
		// The guide finishes once it hands off to settings.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideOnOtherDeviceStillShowsBothViews() {
		FloatWindowService service = launchWithoutPermission("Google");
		// On another maker the guide still opens, but the service keeps running and adds both
		// views.
		assertFalse(shadowOf(service).isStoppedBySelf());
		assertTrue(FloatWindowManager.overlayView.isAttachedToWindow());
		assertTrue(FloatWindowManager.nightView.isAttachedToWindow());
	}
}
