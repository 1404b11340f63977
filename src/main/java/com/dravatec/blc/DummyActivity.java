package com.dravatec.blc;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Below API 17 a brightness written to the system settings shows only once a window asks for it;
 * this activity applies the "brightness value" extra to its window, then closes.
 */
public class DummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The default BRIGHTNESS_OVERRIDE_NONE leaves the window on the system brightness when the
		// extra is absent. Values run from 0 to 1, so 0.5f is half.
		lp.screenBrightness = getIntent().getFloatExtra("brightness value",
				WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		// Editing lp has no effect until it is handed back here.
		getWindow().setAttributes(lp);

		// Runs once the window is attached, so the brightness is applied before it closes.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
}
