package com.dravatec.blc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Each test starts as a new process of the app would, with empty preferences. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Well formed: 20 letters or digits, so it is sent to the (unreachable) server. */
	static final String KEY = "ABCDEFGHIJ0123456789";

	Application app;
	SharedPreferences prefs;

	@Before
	public void newProcess() {
		app = RuntimeEnvironment.getApplication();
		// The same preference file the app uses, so tests can seed values and read back what the
		// app stored.
		prefs = app.getSharedPreferences(BlueFilterConst.MyPREFERENCES, Context.MODE_PRIVATE);
		// Robolectric keeps the app's static fields from one test to the next.
		for (String field : new String[] { "svLayerService", "mBlueFilterview", "mLineLayout", "mPrivacyView", "timer" }) {
			// These names must match LayerService's static fields. After a rename, reflection
			// fails here.
			ReflectionHelpers.setStaticField(LayerService.class, field, null);
		}
		// Reset to false before every test.
		ReflectionHelpers.setStaticField(LayerService.class, "isOnService", false);
		// Both tabs must check the serial again in each test.
		ReflectionHelpers.setStaticField(BlueLightActivity.class, "isNeedCheckSerial", true);
		ReflectionHelpers.setStaticField(PrivacyActivity.class, "isNeedCheckSerial", true);
		// Clears any serial a previous test left on ManagerActivity.
		ManagerActivity.setSerialKey(null);
		// Reloads the singleton from the empty preferences, so every test starts from the
		// defaults.
		LayerService.getService().getSetting(app);
	}

	@After
	public void stopTimer() {
		// A licence stored 10 or more days ago starts this timer. Without this, it would outlive
		// the test.
		LayerService.getService().StopTimer();
	}

	/** Stores a serial and a date authenticated that many days ago. */
	void licence(String serial, int daysAgo) {
		Calendar c = Calendar.getInstance();
		// The stored format keeps no time of day, so only whole days count.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		prefs.edit().putString(BlueFilterConst.ACTIVE_SERIAL_KEY, serial)
				.putString(BlueFilterConst.ACTIVE_DATE_AUTHENTICATED_KEY, new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()))
				.commit();
	}

	void offline() {
		// With no active network, the app sees the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	boolean timerStarted() {
		// A non-null timer field means the timer was started.
		return ReflectionHelpers.getStaticField(LayerService.class, "timer") != null;
	}

	/** The overlay windows added, oldest first. */
	List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	static void touch(View view) {
		// Sends only ACTION_DOWN at (1, 1). That reaches touch listeners, but not click listeners,
		// which need the matching ACTION_UP.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	Intent nextActivity() {
		// Each call consumes the oldest unread start and returns null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	Intent nextService() {
		return shadowOf(app).getNextStartedService();
	}
}
