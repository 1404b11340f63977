/*
 * Starts ManagerActivity under Robolectric with launcher, notification and activation-link
 * intents. It checks which screen opens next, and with which action, depending on the stored
 * licence and the network state. It also calls ActivateChecking's server methods directly and
 * clicks the buttons on the buy and guide screens.
 */
package com.dravatec.blc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ManagerActivity's start, the activation link, the licence server's rules, buy and guide screens. */
public class RoutingTest extends AppTest {

	private Intent start(Intent intent) {
		Robolectric.buildActivity(ManagerActivity.class, intent).setup();
		// setup() drives the activity to resumed, so whatever it launches while starting is queued
		// and read back here.
		return nextActivity();
	}

	private Intent launcher() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/**
	 * A null expected action means the screen was opened by class alone, with no action set.
	 */
	private void assertOpens(Class<?> screen, String action, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(action, started.getAction());
	}

	@Test
	public void withoutSerialOnlineBuysAndOfflineGuides() {
		assertOpens(BuyActivity.class, null, start(launcher()));
		offline();
		// With the same missing serial, going offline switches the route from the buy screen to
		// the authentication guide.
		assertOpens(AuthenticateGuideActivity.class, null, start(launcher()));
	}

	@Test
	public void recentDateOpensMainWithoutAsking() {
		licence(KEY, 9);
		assertOpens(MainActivity.class, null, start(launcher()));
		// A licence argument of 9 opens main with no recheck timer, while 10 in the next test
		// starts one, so the boundary lies between these two values.
		assertFalse(timerStarted());
	}

	@Test
	public void oldDateUnansweredOpensMainAndRechecksHourly() {
		licence(KEY, 10);
		String date = prefs.getString(BlueFilterConst.ACTIVE_DATE_AUTHENTICATED_KEY, "");
		assertOpens(MainActivity.class, null, start(launcher()));
		assertTrue(timerStarted());
		// An unanswered recheck must leave the stored authentication date as it was, neither
		// refreshed nor cleared.
		assertEquals(date, prefs.getString(BlueFilterConst.ACTIVE_DATE_AUTHENTICATED_KEY, ""));
	}

	@Test
	public void malformedKeyIsRefusedWithoutRequest() {
		licence("SHORT", 30);
		// A wrongly shaped key is reported through the action handed to MainActivity, and no timer
		// is started.
		assertOpens(MainActivity.class, "INVALID_KEY_MANAGER", start(launcher()));
		assertFalse(timerStarted());
	}

	@Test
	public void notificationEntryHandsOnItsAction() {
		licence(KEY, 0);
		assertOpens(MainActivity.class, "NOTIFICATION", start(new Intent("call_by_notification")));
		licence("SHORT", 30);
		// Entering from the notification prefixes the action with NOTIFICATION, both on success
		// and on an invalid key.
		assertOpens(MainActivity.class, "NOTIFICATION_INVALID_KEY_MANAGER", start(new Intent("call_by_notification")));
	}

	@Test
	public void refusedActivationLinkStoresNothingAndGuides() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("getsucomblc://activate/start?key=" + KEY));
		// Confirms the manifest routes this scheme to ManagerActivity before the refusal itself is
		// tested.
		assertEquals(ManagerActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertOpens(AuthenticateGuideActivity.class, null, start(link));
		assertFalse(prefs.contains(BlueFilterConst.ACTIVE_SERIAL_KEY));
		assertFalse(prefs.contains(BlueFilterConst.ACTIVE_DATE_AUTHENTICATED_KEY));

		// The guide's link carries the refused key once.
		Activity guide = Robolectric.buildActivity(AuthenticateGuideActivity.class).setup().get();
		guide.findViewById(R.id.btnAuthenLink).performClick();
		Intent page = nextActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("https://www.vendor-portal.example/report.php?soft=blc&key=" + KEY));
		// Opening the report page clears the held key, so a later click would not carry it again.
		assertNull(ManagerActivity.getSerialKey());
		guide.findViewById(R.id.btnCancel).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void serverRules() {
		ActivateChecking check = new ActivateChecking(app);
		assertFalse(check.IsSerialExist());
		// CheckSerialKey gives 1 for null, for 19 characters, and for those plus a trailing
		// hyphen, but 2 for the well-formed key.
		assertEquals(1, check.CheckSerialKey(null));
		assertEquals(1, check.CheckSerialKey("ABCDEFGHIJ012345678"));
		assertEquals(1, check.CheckSerialKey("ABCDEFGHIJ012345678-"));
		assertEquals(2, check.CheckSerialKey(KEY));
		assertEquals(1, check.Passkick(KEY));
		assertEquals(1, check.Report(KEY));
	}

	@Test
	public void buyScreenOpensShopAndCancels() {
		Activity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		buy.findViewById(R.id.btnLink).performClick();
		Intent page = shadowOf(buy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Only the prefix is fixed; the rest of the query is not checked.
		assertTrue(page.getDataString().startsWith("https://www.vendor-portal.example/addin.php?soft=blc&no="));
		buy.findViewById(R.id.btnCancel).performClick();
		assertTrue(buy.isFinishing());
	}
}
