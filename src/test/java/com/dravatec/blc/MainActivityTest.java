/*
 * Checks MainActivity's routing and tabs. With a serial it shows three tabs, restores and saves
 * the current tab, and starts LayerService when a feature needs it. Without a serial it sends the
 * user to BuyActivity. The notification action and the invalid-key action each take their own
 * path.
 */
package com.dravatec.blc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class MainActivityTest extends AppTest {

	/**
	 * A null action gives the plain launch path.
	 */
	private MainActivity main(String action) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
	}

	@Test
	public void threeTabsLastOneRestoredAndServiceStarted() {
		licence(KEY, 0);
		// Tab 2 is stored so that the restore can be told apart from the default tab 0.
		prefs.edit().putInt(BlueFilterConst.BF_CURRENT_TAB_KEY, 2).commit();
		TabHost tabs = main(null).getTabHost();

		assertEquals(2, tabs.getCurrentTab());
		String[] titles = { "Blue light", "Privacy", "Settings" };
		for (int i = 0; i < 3; i++) {
			// Each indicator is searched for a TextView with android.R.id.title, which Android's
			// own indicator holds.
			TextView title = tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}
		// The notification is on by default, which is enough to start the service.
		assertEquals(LayerService.class.getName(), nextService().getComponent().getClassName());

		tabs.setCurrentTab(1);
		assertEquals(1, prefs.getInt(BlueFilterConst.BF_CURRENT_TAB_KEY, 0));
	}

	@Test
	public void noFeatureOnStartsNoService() {
		licence(KEY, 0);
		// With the notification off and both overlays at their default, off, no feature needs the
		// service.
		prefs.edit().putBoolean(BlueFilterConst.SETTING_NOTIFICATION_KEY, false).commit();
		main(null);
		assertNull(nextService());
	}

	@Test
	public void withoutSerialRoutesToBuyAndCloses() {
		MainActivity main = main(null);
		// No serial and no offline(), so the buy screen opens and MainActivity closes itself.
		assertEquals(BuyActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void notificationActionRestoresTabAndClosesShade() {
		licence(KEY, 0);
		prefs.edit().putInt(BlueFilterConst.BF_CURRENT_TAB_KEY, 1).commit();
		// ManagerActivity hands the action to the running instance.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The new intent goes to the same paused instance. On resume it must restore the stored
		// tab, broadcast the close of the system dialogs and clear the action.
		MainActivity main = controller.pause().newIntent(new Intent("NOTIFICATION")).resume().get();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertNull(main.getIntent().getAction());
	}

	@Test
	public void invalidKeyClearsLicenceAndShowsSerialError() {
		licence(KEY, 0);
		// The invalid-key action must remove both the serial and its authentication date.
		main("INVALID_KEY_SERVICE");
		assertFalse(prefs.contains(BlueFilterConst.ACTIVE_SERIAL_KEY));
		assertFalse(prefs.contains(BlueFilterConst.ACTIVE_DATE_AUTHENTICATED_KEY));

		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertFalse(shadowOf(error).isCancelable());
		// Both buttons end the process; the link button first opens the report page.
		error.findViewById(R.id.btnLink).performClick();
		Intent page = nextActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("https://www.vendor-portal.example/report.php?soft=blc"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Killed processes are cleared so that the OK button's kill is seen on its own.
		ShadowProcess.clearKilledProcesses();
		error.findViewById(R.id.btnOK).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
