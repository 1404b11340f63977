/*
 * Routes each launch to the buy screen, the authentication guide or MainActivity, depending on the
 * stored license state. onResume notes whether the launch came from a notification. It reads a key
 * from a link with the custom scheme and stores it with today's date when
 * ActivateChecking.Passkick returns 0. It then calls checkActivate, which trusts a check made
 * under 10 days ago and otherwise asks ActivateChecking to verify the stored key. The outcome
 * becomes the action on the MainActivity intent, and the activity finishes whenever it pauses.
 */
package com.dravatec.blc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Manager all UI activity, such as Buy, Input Key, Main Activity
 * 
 */
public class ManagerActivity extends Activity {
	/**
	 * Static, so the key stays readable through getSerialKey after this activity is gone.
	 */
	private static String mSerialKey = null;
	/**
	 * Starts true and is changed only by checkActivate, from the result of CheckSerialKey.
	 */
	private boolean isValidSerialKey = true;
	private boolean startfromWeb = false;
	private boolean startfromNotification = false;

	private SharedPreferences sharedpreferences;

	private static LayerService svLayerService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		svLayerService = LayerService.getService();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause keeps this routing screen out of the back stack once it has
		// started another activity.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		startfromWeb = false;
		startfromNotification = false;
		
		try {
			// A null intent or action throws here; the catch treats that as not launched from a
			// notification.
			if (getIntent().getAction().contains("call_by_notification")) {
				startfromNotification = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// check activation string
		try {
			Uri data = getIntent().getData();
			if (data != null && data.getScheme().equals("getsucomblc")) {
				startfromWeb = true;
				// The key is everything after the prefix's length, and only the scheme is
				// compared; a link made of the prefix plus "ABC" yields "ABC", and a link no
				// longer than the prefix sets the key to null.
				int length = "getsucomblc://activate/start?key=".length();
				if (data.toString().length() > length) {
					mSerialKey = data.toString().substring(length);
					
					// check key is valid or not 
					ActivateChecking activateCheck = new ActivateChecking(this);
					// Only a result of 0 stores the key and today's date; any other result leaves
					// stored values as they were, though mSerialKey keeps the new key.
					int result = activateCheck.Passkick(mSerialKey);
					if (result == 0) {
						saveSerialKey(mSerialKey);
						saveAuthenticatedDate();
					}
				}
				else {
					mSerialKey = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Afterwards, an onResume without onNewIntent finds no intent; both getIntent() reads
		// above then throw and are caught, so neither flag is set.
		setIntent(null);
		sharedpreferences = getApplicationContext().getSharedPreferences(
				"blue_filter_pref", Context.MODE_PRIVATE);

		// check for activate, state and route to tab
		if (checkActivate(getApplicationContext())) {
			Intent intentMain = new Intent(getApplicationContext(),
					MainActivity.class);
			intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (!this.isValidSerialKey) {
				if (startfromNotification) {
					intentMain.setAction("NOTIFICATION_INVALID_KEY_MANAGER");
				}
				else {
					intentMain.setAction("INVALID_KEY_MANAGER");
				}
				
				ActivateChecking act = new ActivateChecking(getApplicationContext());
				// Reports mSerialKey, which checkActivate has just reloaded through GetSerialKey.
				act.Report(mSerialKey);
			}
			else {
				if (startfromNotification) {
					intentMain.setAction("NOTIFICATION");
				}
			}
			startActivity(intentMain);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public static String getSerialKey() {
		return mSerialKey;
	}
	
	public static void setSerialKey(String key) {
		mSerialKey = key;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkActivate(Context context) {
		boolean isActivate = true;
		ActivateChecking actCheck = new ActivateChecking(context);

		if (!actCheck.IsSerialExist()) {
			isActivate = false;
			// A launch from a web link always goes to the guide, even when online.
			if (isOnline() && !startfromWeb) {
				Intent intentBuy = new Intent(getApplicationContext(),
						BuyActivity.class);
				intentBuy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentBuy);
			} else {
				Intent itAuthen = new Intent(this,
						AuthenticateGuideActivity.class);
				itAuthen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(itAuthen);
			}
		} else {
			Calendar c = Calendar.getInstance();
			Date currendDate = c.getTime();
			Date savedDate = null;

			// check from authentication Date
			try {
				sharedpreferences = getApplicationContext()
						.getSharedPreferences("blue_filter_pref",
								Context.MODE_PRIVATE);
				String sDate = sharedpreferences.getString(
						"ACTIVE_DATE_AUTHENTICATED_KEY", "");
				// Dates are stored as yyyy/MM/dd, so they parse to midnight; an unreadable value
				// leaves savedDate null and counts as not activated.
				if (sDate.equals("") == false) {
					SimpleDateFormat dateformat = new SimpleDateFormat(
							"yyyy/MM/dd");
					savedDate = dateformat.parse(sDate);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (savedDate == null)
				isActivate = false;
			else {
				if (savedDate != null) {
					int dateFromLastAuthenticated = 0;
					// Whole days since the last check; 12 days gives 1,036,800 seconds / 86,400 =
					// 12, not below 10, so the key is checked again. A saved date in the future
					// gives 0 days and is accepted.
					long secondFromLastAuthenticated = (currendDate.getTime() - savedDate.getTime()) / 1000;
					if (secondFromLastAuthenticated > 0) {
						dateFromLastAuthenticated = (int) secondFromLastAuthenticated
								/ (24 * 60 * 60);
					}
					if (dateFromLastAuthenticated < 10) {
						return true;
					}
				}
				mSerialKey = actCheck.GetSerialKey();
				// A result other than 1, 2 or 3 changes nothing here; activation is still reported
				// as true.
				int result = actCheck.CheckSerialKey(mSerialKey);
				if (result == 1) // invalid key
				{
					isValidSerialKey = false;
				} else if (result == 2) // check failed, retry by timer
				{
					// Leaves isValidSerialKey and the stored date unchanged, so the next launch
					// checks again.
					svLayerService.StartTimer(getApplicationContext());
				} else if (result == 3) // valid key
				{
					isValidSerialKey = true;

					SimpleDateFormat dateformat = new SimpleDateFormat(
							"yyyy/MM/dd");
					// Only a valid check refreshes the date, which restarts the 10-day window.
					String strCurrentDate = dateformat.format(currendDate);
					if (sharedpreferences
							.edit()
							.putString("ACTIVE_DATE_AUTHENTICATED_KEY", strCurrentDate)
							.commit()) {
						Log.d("Manager", "Saved date success: " + strCurrentDate);
					}
					else {
						Log.d("Manager", "Saved date fail");
					}
					svLayerService.StopTimer();
				}
				isActivate = true;
			}
		}

		return isActivate;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean saveSerialKey(String serialKey) {
		boolean isSaveSuccess = false;
		try {
			sharedpreferences = getApplicationContext().getSharedPreferences(
					"blue_filter_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedpreferences.edit();
			edit.putString("ACTIVE_SERIAL_KEY", serialKey);
			// Success is reported once commit() has been called, whatever commit returns.
			edit.commit();
			isSaveSuccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSaveSuccess;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean saveAuthenticatedDate() {
		boolean isSaveSucess = false;
		try {
			sharedpreferences = getApplicationContext().getSharedPreferences(
					"blue_filter_pref", Context.MODE_PRIVATE);

			SharedPreferences.Editor edit = sharedpreferences.edit();
			Calendar c = Calendar.getInstance();
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
			String currentDate = dateformat.format(c.getTime());

			edit.putString("ACTIVE_DATE_AUTHENTICATED_KEY",
					currentDate);
			if (edit.commit()) {
				Log.d("Manager", "Saved date: " + currentDate);
			}
			else {
				Log.d("Manager", "Saved date fail");
			}
			isSaveSucess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSaveSucess;
	}

	private boolean isOnline() {
		boolean isOnline = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception ex) {
			isOnline = false;
		}
		return isOnline;
	}

	/**
	 * Kills the current process at once; no activity callbacks run.
	 */
	public static void destroyApp() {
		Process.killProcess(Process.myPid());
	}
}
