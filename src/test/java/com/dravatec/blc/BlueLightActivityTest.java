/*
 * Exercises the blue-light tab. Its switch starts LayerService and shows or hides the filter
 * overlay window. Its slider and its four tint images write the opacity and tint preferences.
 * Switching on with a bad serial hands off to another activity instead of turning the filter on.
 */
package com.dravatec.blc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BlueLightActivityTest extends AppTest {

	private Activity tab() {
		return Robolectric.buildActivity(BlueLightActivity.class).setup().get();
	}

	/**
	 * The filter overlay is taken to be the most recently added window.
	 */
	private View overlay() {
		return overlays().get(overlays().size() - 1);
	}

	/**
	 * Returns the drawable resource the background was created from, which tells the framed tint
	 * from the unselected ones.
	 */
	private int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void switchTurnsFilterOnAndOff() {
		licence(KEY, 0);
		Activity tab = tab();
		Switch onOff = tab.findViewById(R.id.switch_bluelight);
		assertEquals("Ver1.0", ((TextView) tab.findViewById(R.id.versionnamebluelight)).getText().toString());

		onOff.setChecked(true);
		assertEquals(LayerService.class.getName(), nextService().getComponent().getClassName());
		assertTrue(prefs.getBoolean(BlueFilterConst.BLUE_FILTER_STATE_KEY, false));
		assertEquals(View.VISIBLE, overlay().getVisibility());
		// Preferences start empty, so the overlay colour is compared with the one for opacity 25
		// and tint 1.
		assertEquals(LayerService.getService().getColorBg(25, 1), ((ColorDrawable) overlay().getBackground()).getColor());

		onOff.setChecked(false);
		assertFalse(prefs.getBoolean(BlueFilterConst.BLUE_FILTER_STATE_KEY, true));
		assertEquals(View.GONE, overlay().getVisibility());
		// The notification still needs the service.
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void opacityAndTintAreSaved() {
		Activity tab = tab();
		SeekBar opacity = tab.findViewById(R.id.seek_bar_filter_setting);
		opacity.setProgress(60);
		// The value is saved in the listener's stop-tracking callback, so the test calls it as
		// after a drag.
		shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
		assertEquals("60%", ((TextView) tab.findViewById(R.id.percent_bluelight)).getText().toString());
		assertEquals(60, prefs.getInt(BlueFilterConst.BLUE_FILTER_PERCENT_KEY, 0));

		int[] tints = { R.id.bl_image1, R.id.bl_image2, R.id.bl_image3, R.id.bl_image4 };
		// Tint 1 is framed from the start because no tint is stored yet.
		assertEquals(R.drawable.frameimage, background(tab.findViewById(tints[0])));
		// Touches tints 4, 3, 2 and 1 in turn, and each touch must store its 1-based number and
		// frame it. After the loop, tint 1 is the one last framed, so the second tint must be
		// unselected again.
		for (int i = 3; i >= 0; i--) {
			touch(tab.findViewById(tints[i]));
			assertEquals(i + 1, prefs.getInt(BlueFilterConst.BLUE_FILTER_COLOR_KEY, 0));
			assertEquals(R.drawable.frameimage, background(tab.findViewById(tints[i])));
		}
		assertEquals(R.drawable.imagenotselected, background(tab.findViewById(tints[1])));
	}

	@Test
	public void switchOnRechecksLicenceWhenOnline() {
		// The serial is not 20 characters and was authenticated 30 days ago. Without offline(),
		// the tab rechecks it on switch-on and rejects it.
		licence("SHORT", 30);
		Activity tab = tab();
		((Switch) tab.findViewById(R.id.switch_bluelight)).setChecked(true);
		assertEquals("INVALID_KEY_BLUELIGHT", nextActivity().getAction());
		assertFalse(LayerService.getService().getBlueFilterSetting());
		assertNull(nextService());
	}
}
