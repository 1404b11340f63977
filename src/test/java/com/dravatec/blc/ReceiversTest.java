/*
 * Sends broadcasts under Robolectric and checks what each manifest receiver does. A restart
 * request starts LayerService. A shutdown sets the boot receiver's enabled state from the
 * service's start-on-boot flag and saves settings. A boot opens MainActivity, and it starts the
 * service only once a licence is stored.
 */
package com.dravatec.blc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The manifest's receivers, reached by their broadcasts. */
public class ReceiversTest extends AppTest {

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Sent broadcasts are delivered only when the main looper runs, so idling it lets every
		// receiver finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void restartRequestStartsService() {
		broadcast("PleaseDontKillMe");
		assertEquals(LayerService.class.getName(), nextService().getComponent().getClassName());
	}

	@Test
	public void shutdownSetsBootReceiverBySettingAndSaves() {
		PackageManager pm = app.getPackageManager();
		ComponentName boot = new ComponentName(app, StartOnBootReceiver.class);
		// The boot receiver's state is read from this flag when the shutdown arrives, so each flag
		// value is set just before its own broadcast.
		LayerService.getService().setStartOnBoot(false);
		broadcast(Intent.ACTION_SHUTDOWN);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
		assertTrue(prefs.contains(BlueFilterConst.SETTING_NOTIFICATION_KEY));
		assertTrue(prefs.contains(BlueFilterConst.SETTING_AUTO_BRIGHTNESS_KEY));

		LayerService.getService().setStartOnBoot(true);
		broadcast(Intent.ACTION_SHUTDOWN);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
	}

	@Test
	public void bootOpensMainAndStartsServiceOnlyBehindSerial() {
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		Intent main = nextActivity();
		assertEquals("Start From Boot", main.getAction());
		assertNull(nextService());
		// Without a serial, the main screen started with the boot action finishes itself at once.
		assertTrue(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());

		licence(KEY, 0);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(LayerService.class.getName(), nextService().getComponent().getClassName());
	}
}
