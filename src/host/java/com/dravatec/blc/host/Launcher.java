package com.dravatec.blc.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's launcher under Robolectric: starts the manifest's LAUNCHER activity with the
 * launcher's intent, follows each activity that it starts and prints the last screen's name and
 * texts. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's LAUNCHER activity, started the way a home screen starts it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		// Stops once an activity starts nothing more, or starts an implicit intent such as a web
		// link, which names no class to build.
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() runs the lifecycle through resume, so a screen started from onCreate or
			// onResume is followed.
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			intent = Shadows.shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	/**
	 * Depth first over the view tree. Buttons are TextViews, so their labels print too. Empty
	 * texts are skipped.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
