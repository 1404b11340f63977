/*
 * Tests LayerService directly. onCreate restores the overlays from the preferences and goes
 * foreground with a notification whose layout follows which overlays are on. When licensed, the
 * "bluelight" and "privacy" start commands toggle the overlays; without a licence they open
 * MainActivity. The service stops itself once nothing needs it. Configuration changes,
 * destruction, tint colours, settings persistence and the licence rule are each pinned down.
 */
package com.dravatec.blc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class LayerServiceTest extends AppTest {

	/**
	 * Only onCreate runs here; tests that need onStartCommand call it through the returned
	 * controller.
	 */
	private ServiceController<LayerService> service() {
		return Robolectric.buildService(LayerService.class).create();
	}

	private Notification foreground(LayerService service) {
		return shadowOf(service).getLastForegroundNotification();
	}

	private void assertNextService(String action) {
		Intent started = nextService();
		assertEquals(LayerService.class.getName(), started.getComponent().getClassName());
		assertEquals(action, started.getAction());
	}

	@Test
	public void restoresOverlaysAndShowsNotification() {
		prefs.edit().putBoolean(BlueFilterConst.BLUE_FILTER_STATE_KEY, true).putInt(BlueFilterConst.BLUE_FILTER_PERCENT_KEY, 40)
				.putInt(BlueFilterConst.BLUE_FILTER_COLOR_KEY, 3).commit();
		LayerService service = service().get();

		assertEquals(LayerService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
		// The blue-only layout is expected because the filter is stored on and privacy is left at
		// its default, off.
		assertEquals(R.layout.custom_notification_blue, foreground(service).contentView.getLayoutId());
		View filter = overlays().get(0);
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals(service.getColorBg(40, 3), ((ColorDrawable) filter.getBackground()).getColor());
		// The second window is added but stays hidden.
		assertEquals(View.GONE, overlays().get(1).getVisibility());
	}

	@Test
	public void notificationLayoutFollowsBothOverlays() {
		LayerService service = LayerService.getService();
		int[] layouts = { R.layout.custom_notification, R.layout.custom_notification_pink,
				R.layout.custom_notification_blue, R.layout.custom_notification_blue_pink };
		// Steps through the four on/off pairs: i=0 neither, i=1 privacy only, i=2 filter only, i=3
		// both. For example, i=1 calls setBlueFilterSetting(false) and setPrivacySetting(true),
		// which must give the pink layout.
		for (int i = 0; i < 4; i++) {
			service.setBlueFilterSetting(i >= 2);
			service.setPrivacySetting(i % 2 == 1);
			service.ShowNotification(app);
			assertEquals(layouts[i], service.getremoteviews().getLayoutId());
		}
	}

	@Test
	public void notificationButtonsReachTheirReaders() {
		licence(KEY, 0);
		// Inflates the notification's RemoteViews into real views so that their buttons can be
		// clicked.
		View notification = foreground(service().get()).contentView.apply(app, null);

		notification.findViewById(R.id.btnSetting).performClick();
		Intent settings = nextActivity();
		assertEquals(ManagerActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("call_by_notification", settings.getAction());
		// Tapping the notification body sends the service an action named to do nothing.
		notification.findViewById(R.id.lnLayout).performClick();
		assertNextService("Empty_do_nothing");
		notification.findViewById(R.id.btnBlueLight).performClick();
		assertNextService("bluelight");
		notification.findViewById(R.id.btnPrivacy).performClick();
		assertNextService("privacy");
	}

	@Test
	public void licensedTogglesFlipSaveAndStopWhenNothingIsLeft() {
		licence(KEY, 0);
		// With the notification off, the service is needed only while an overlay is on, so turning
		// both overlays off must stop it.
		prefs.edit().putBoolean(BlueFilterConst.SETTING_NOTIFICATION_KEY, false).commit();
		ServiceController<LayerService> controller = service();

		// Each start command gets its own start id, so the ids count up from 1 to 4.
		controller.withIntent(new Intent("privacy")).startCommand(0, 1);
		assertTrue(prefs.getBoolean(BlueFilterConst.PRIVACY_STATE_KEY, false));
		assertEquals(View.VISIBLE, overlays().get(0).getVisibility());
		controller.withIntent(new Intent("bluelight")).startCommand(0, 2);
		assertTrue(prefs.getBoolean(BlueFilterConst.BLUE_FILTER_STATE_KEY, false));
		assertEquals(R.layout.custom_notification_blue_pink, controller.get().getremoteviews().getLayoutId());

		// The third and fourth commands turn privacy and then the filter off, leaving nothing for
		// the service to show.
		controller.withIntent(new Intent("privacy")).startCommand(0, 3);
		controller.withIntent(new Intent("bluelight")).startCommand(0, 4);
		assertFalse(prefs.getBoolean(BlueFilterConst.BLUE_FILTER_STATE_KEY, true));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void unlicensedToggleOpensMainInstead() {
		ServiceController<LayerService> controller = service();
		// No serial is stored, so the toggle is refused and MainActivity is opened with the
		// invalid-key action.
		controller.withIntent(new Intent("bluelight")).startCommand(0, 1);
		Intent main = nextActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("INVALID_KEY_SERVICE", main.getAction());
		assertFalse(controller.get().getBlueFilterSetting());
	}

	@Test
	public void configurationChangeRebuildsOverlaysAndNotificationOnlyForNewLanguage() {
		LayerService service = service().get();
		View privacy = overlays().get(0);
		Configuration rotated = new Configuration(app.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A rotation only; the locale stays the same.
		service.onConfigurationChanged(rotated);
		// Both overlays are built anew for the new size.
		assertEquals(2, overlays().size());
		assertFalse(overlays().contains(privacy));
		// stopForeground(true) is what marks the notification to be removed.
		assertFalse(shadowOf(service).getNotificationShouldRemoved());

		Configuration french = new Configuration(rotated);
		french.setLocale(Locale.FRENCH);
		// A new language needs new notification texts, so this change removes the notification,
		// yet the service still ends in the foreground.
		service.onConfigurationChanged(french);
		assertTrue(shadowOf(service).getNotificationShouldRemoved());
		assertFalse(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void destroyAsksForRestartOnlyBehindLicence() {
		// Without a serial the destroyed service broadcasts nothing; with a valid one it
		// broadcasts a restart request.
		service().destroy();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		licence(KEY, 0);
		service().destroy();
		assertEquals("PleaseDontKillMe", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void tintsAndTheirClamping() {
		LayerService service = LayerService.getService();
		// Pins the exact colours the service computes. 250% gives alpha 137, the same alpha as
		// 100% with tint 9, so a percentage above 100 gets no more alpha than 100. The unknown
		// tint 9 gives black.
		assertEquals(Color.argb(41, 100, 46, 0), service.getColorBg(25, 1));
		assertEquals(Color.argb(10, 120, 120, 0), service.getColorBg(0, 2));
		assertEquals(Color.argb(137, 76, 0, 40), service.getColorBg(250, 3));
		assertEquals(Color.argb(22, 30, 30, 30), service.getColorBg(-5, 4));
		assertEquals(Color.argb(137, 0, 0, 0), service.getColorBg(100, 9));
	}

	/**
	 * Puts every setting into one of two full sets, so each value read back shows which set it
	 * came from; for example, opacity 70 against 25, or tint 4 against 1.
	 */
	private static void configure(LayerService service, boolean changed) {
		service.setShowNotification(!changed);
		service.setBlueFilterSetting(changed);
		service.setPrivacySetting(changed);
		service.setAutoBrightness(changed);
		service.setStartOnBoot(!changed);
		service.setOpacityBfPercent(changed ? 70 : 25);
		service.setTransparentPrivacy(changed ? 30 : 25);
		service.setSettingColor(changed ? 4 : 1);
		service.setCurrentImagePath("file:///android_asset/", changed ? "Mesh_FHD.png" : "Bear_FHD.png", changed ? "" : "Landscape_");
	}

	@Test
	public void settingsSavedByModeComeBack() {
		LayerService service = LayerService.getService();
		configure(service, true);
		// Every mode from 1 to 13 is saved, then the fields are reset to the other set. getSetting
		// must bring back the saved set, so a setting that no mode writes would fail one of the
		// checks.
		for (int mode = 1; mode <= 13; mode++) {
			service.saveSetting(app, mode);
		}
		configure(service, false);
		service.getSetting(app);

		assertFalse(service.getShowNotification() || service.getStartOnBoot());
		assertTrue(service.getBlueFilterSetting() && service.getPrivacySetting() && service.getAutoBrightness());
		assertEquals(70, service.getBfOpacityPercent());
		assertEquals(30, service.getTransparentPrivacy());
		assertEquals(4, service.getSettingColor());
		assertEquals("Mesh_FHD.png", service.getCurrentImagePath());
		assertEquals("", service.getLanscape());
	}

	@Test
	public void licenceRule() {
		LayerService service = LayerService.getService();
		// No serial is stored, so the app is not active.
		assertFalse(service.checkActivate(app));
		// Authenticated 9 days ago: active, with no recheck timer yet. At 10 days it is still
		// active, but the timer is started.
		licence(KEY, 9);
		assertTrue(service.checkActivate(app));
		assertFalse(timerStarted());
		licence(KEY, 10);
		assertTrue(service.checkActivate(app));
		assertTrue(timerStarted());
		// A malformed serial at 10 days fails the check.
		licence("SHORT", 10);
		assertFalse(service.checkActivate(app));
	}
}
