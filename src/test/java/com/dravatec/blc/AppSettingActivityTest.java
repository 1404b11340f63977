/*
 * Drives the settings tab under Robolectric and checks where each control writes. The brightness
 * slider and the auto box write the system brightness settings. The status-bar, start-on-boot and
 * auto-brightness boxes write the app's preferences, and the status box also starts or stops
 * LayerService. A last test checks that DummyActivity applies its brightness extra to its window
 * and then closes.
 */
package com.dravatec.blc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppSettingActivityTest extends AppTest {

	/**
	 * Returns -1 when the setting was never written, so an unwritten value fails the equality
	 * checks instead of throwing.
	 */
	private int system(String name) {
		return Settings.System.getInt(app.getContentResolver(), name, -1);
	}

	@Test
	public void brightnessSliderAndAutoBrightness() {
		ActivityController<AppSettingActivity> controller = Robolectric.buildActivity(AppSettingActivity.class).setup();
		Activity tab = controller.get();
		assertEquals("Ver1.0", ((TextView) tab.findViewById(R.id.tvVersionAppSetting)).getText().toString());
		SeekBar brightness = tab.findViewById(R.id.seek_bar_brightness);
		brightness.setProgress(50);
		// setProgress alone saves nothing; the value is written in the listener's stop-tracking
		// callback, so the test calls it as a finished drag would.
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		// At 50% the tab is expected to write 140 and to switch the brightness mode to manual.
		assertEquals(140, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals("50%", ((TextView) tab.findViewById(R.id.percent_appsetting)).getText().toString());

		CheckBox auto = tab.findViewById(R.id.chkAutoSetBrightness);
		auto.setChecked(true);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertFalse(brightness.isEnabled());
		// The auto-brightness preference is checked only after pause, which is when the test
		// expects it to be saved.
		controller.pause();
		assertTrue(prefs.getBoolean(BlueFilterConst.SETTING_AUTO_BRIGHTNESS_KEY, false));

		// Progress 100 is set while the slider is disabled; unchecking auto is expected to write
		// it as 255, the top of the system range, and to enable the slider again.
		brightness.setProgress(100);
		auto.setChecked(false);
		assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(brightness.isEnabled());
	}

	@Test
	public void statusBarBoxStopsServiceOnlyWhenNoOverlayNeedsIt() {
		Activity tab = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		CheckBox status = tab.findViewById(R.id.chkShowStatus);
		assertTrue(status.isChecked());

		status.setChecked(false);
		assertEquals(LayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean(BlueFilterConst.SETTING_NOTIFICATION_KEY, true));

		status.setChecked(true);
		assertEquals(LayerService.class.getName(), nextService().getComponent().getClassName());
		assertTrue(prefs.getBoolean(BlueFilterConst.SETTING_NOTIFICATION_KEY, false));

		// With the filter on, the service is still needed, so unchecking the box must stop
		// nothing.
		LayerService.getService().setBlueFilterSetting(true);
		status.setChecked(false);
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void startOnBootBoxIsSaved() {
		Activity tab = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		((CheckBox) tab.findViewById(R.id.chkStartOnBoot)).setChecked(false);
		assertFalse(prefs.getBoolean(BlueFilterConst.SETTING_START_ON_BOOT_KEY, true));
	}

	@Test
	public void dummyActivityAppliesBrightnessThenCloses() {
		// The extra 0.5 replaces the BRIGHTNESS_OVERRIDE_NONE default, so the window's value shows
		// that the extra was read.
		Activity dummy = Robolectric.buildActivity(DummyActivity.class,
				new Intent().putExtra("brightness value", 0.5f)).setup().get();
		assertEquals(0.5f, dummy.getWindow().getAttributes().screenBrightness, 0f);
		assertTrue(dummy.isFinishing());
	}
}
