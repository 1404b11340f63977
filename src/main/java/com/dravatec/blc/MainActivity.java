/*
 * Hosts three tabs (BlueLight, Privacy, App) and keeps the overlay service and license state in
 * step with this screen. onCreate loads settings into the shared LayerService instance, builds the
 * tabs and reopens the last tab saved in the "blue_filter_pref" preferences. Each onResume checks
 * for a stored serial key. Without one, it stops the service and hands over to the buy or guide
 * screen. With one, it starts LayerService when any feature needs it, then acts on the intent
 * action set by ManagerActivity or a notification. onPause and onDestroy save settings and enable
 * or disable the boot receiver.
 */
package com.dravatec.blc;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Locale;

/**
 * The main activity of the application, where the tabs are located.
 * 
 */
public class MainActivity extends TabActivity {
	
	private TabHost mTabHost;
	/**
	 * Index of the selected tab, persisted under BF_CURRENT_TAB_KEY; 0, the BlueLight tab, when
	 * nothing is saved.
	 */
	private int currentSelectTab;
	/**
	 * Assigned by getSavedIndexTab and saveCurrentTab; the INVALID_KEY branch of onResume relies
	 * on onCreate having set it through getSavedIndexTab.
	 */
	private SharedPreferences sharedpreferences;

	/**
	 * Instance returned by LayerService.getService(); this activity reads and changes settings
	 * through it whether or not the service is running.
	 */
	private static LayerService svLayerService;
	
	static NotificationManager mNotificationManager;
	public static int mHeightRelative = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bf_activity_main);

		svLayerService = LayerService.getService();
		// Settings must be loaded here, because onResume and onPause read the notification, blue
		// filter, privacy and start-on-boot flags from this object.
		svLayerService.getSetting(getApplicationContext());
		
		// Setup the tabhost
		mTabHost = getTabHost();

		Intent intent = new Intent(this, BlueLightActivity.class);
		TabHost.TabSpec spec = mTabHost.newTabSpec("BlueLight")
				.setIndicator(getResources().getString(R.string.tab_bluelight))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent(this, PrivacyActivity.class);
		spec = mTabHost.newTabSpec("Privacy")
				.setIndicator(getResources().getString(R.string.tab_privacy))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent(this, AppSettingActivity.class);
		spec = mTabHost.newTabSpec("App")
				.setIndicator(getResources().getString(R.string.tab_setting))
				.setContent(intent);
		mTabHost.addTab(spec);
		mTabHost.getTabWidget().setDividerDrawable(null);

		// Setup the tab view
		TabWidget tabWidget = mTabHost.getTabWidget();
		// The bound 2 covers exactly the three tabs added above and must change with the tab
		// count, since getChildAt returns null for an index with no tab.
		for (int i = 0; i <= 2; i++) {
			TextView tabTitle = (TextView) mTabHost.getTabWidget()
					.getChildAt(i).findViewById(android.R.id.title);
			tabTitle.setTextColor(Color.WHITE);
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.selector_tab);

			// The same size results for every tab; a 4.59-inch screen (see getScreenSizeInInch)
			// falls in the below-5.2 band and gets 14.5 dip.
			double screenSize = getScreenSizeInInch();
			if (screenSize < 4.0) {
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else if (screenSize < 4.5) {
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.5f);
			} else if (screenSize < 5.2) {
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.5f);
			} else if (screenSize < 5.5) {
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
			} else {
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}
		}
		
		// Every tab switch, by the user or by setCurrentTab, stores the new index so the next
		// launch reopens the same tab.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentSelectTab = mTabHost.getCurrentTab();
				saveCurrentTab();
			}
		});
		
		// Reads the saved index and, as a side effect, sets the sharedpreferences field.
		getSavedIndexTab();
		mTabHost.setCurrentTab(currentSelectTab);

		// check for create from boot
		try {
			// A launch with this action still runs all the setup above, including loading
			// settings, then closes at once; finishing inside onCreate sends the activity straight
			// to onDestroy, which saves settings and updates the boot receiver.
			if ("Start From Boot".equals(getIntent().getAction())) {
				this.finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Changes the configuration of the shared Resources in place; views already inflated keep
	 * their text, and only resources loaded afterwards use the new language.
	 */
	public void setLocale(String lang) {
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Reads the platform dimen "status_bar_height"; if the identifier is not found (id 0), the
	 * result is 0.
	 */
	public int getStatusBarHeight(Context context) { // get status bar height
		int statusbarheight = 0;
		int resourceId = context.getResources().
        		getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			 statusbarheight = context.getResources().
	                    getDimensionPixelSize(resourceId);
		}
		return statusbarheight;
	}

	/**
	 * Keep the latest intent so that onResume() sees its action.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Stays true only when ActivateChecking reports a stored serial key.
		boolean isActivated = true;
		ActivateChecking actCheck = new ActivateChecking(getApplicationContext());
		if (!actCheck.IsSerialExist()) {
			isActivated = false;

			// Without a key, any running overlay is switched off and saved as off, and the service
			// flag is cleared, before this screen is left.
			if (isMyServiceRunning()) {
				stopService();
				svLayerService.setOnService(false);
			}

			// Offline users go to the authentication guide and online users to the buy screen;
			// ManagerActivity makes the same choice but also sends web-link launches to the guide.
			if (!isOnline()) {
				Intent itAuthen = new Intent(this,
						AuthenticateGuideActivity.class);
				itAuthen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(itAuthen);
			} else {
				Intent intentBuy = new Intent(getApplicationContext(),
						BuyActivity.class);
				intentBuy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentBuy);
			}
			// finish() does not end this method; the code below still runs, but the isActivated
			// test keeps the service from being started.
			finish();
		}

		if (!isMyServiceRunning() && isActivated) {
			// With notification, blue filter and privacy all off, the service is not started.
			if ( svLayerService.getShowNotification() || svLayerService.getBlueFilterSetting() || svLayerService.getPrivacySetting()) {
			
				// Prepares the privacy overlay with the current image before the service starts.
				svLayerService.initPrivacySetting(getApplicationContext(),
						svLayerService.getCurrentImagePath());
	
				Intent intentService = new Intent(this, LayerService.class);
				startService(intentService);			
			}
		}

		// check for call from notification
		try {
			// Empty intent that replaces the current one once an action is handled, so a later
			// onResume does not handle it again.
			Intent it = new Intent();
			String action = getIntent().getAction();
			if (action != null) {
				// contains() rather than equals(): "NOTIFICATION_INVALID_KEY_MANAGER" from
				// ManagerActivity matches both this branch and the INVALID_KEY branch, while
				// "INVALID_KEY_MANAGER" matches only the second.
				if (action.contains("NOTIFICATION")) {
					mTabHost.setCurrentTab(currentSelectTab);
	
					// close the notification
					Intent it1 = new Intent(
							Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					sendBroadcast(it1);
					setIntent(it);
				}
	
				if (action.contains("INVALID_KEY")) {
					setIntent(it);
					svLayerService.setOnService(false);
					// Drops the stored authentication date and serial key before the dialog is
					// shown.
					sharedpreferences.edit()
							.remove("ACTIVE_DATE_AUTHENTICATED_KEY")
							.commit();
					sharedpreferences.edit()
							.remove("ACTIVE_SERIAL_KEY").commit();
					ShowSerialError();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows a non-cancelable dialog whose two buttons both stop LayerService and kill the process;
	 * the link button first opens the address from ActivateChecking.getLinkAuthen. Any exception
	 * while building it is printed and no dialog appears.
	 */
	private void ShowSerialError() {
		try {
			final Dialog dlg = new Dialog(this, R.style.FullHeightDialog);
			dlg.setContentView(R.layout.bf_dialogactivate_layout);
			Button btnOK = (Button) dlg.findViewById(R.id.btnOK);
			Button btnLink = (Button) dlg.findViewById(R.id.btnLink);

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(MainActivity.this, LayerService.class);
					stopService(it);
					Process.killProcess(Process.myPid());
				}
			});

			btnLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(MainActivity.this, LayerService.class);
					stopService(it);
					
					ActivateChecking act = new ActivateChecking(getApplicationContext());
					String linkAuthen = act.getLinkAuthen();
					
					Uri uri = Uri.parse(linkAuthen);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					Process.killProcess(Process.myPid());
				}
			});

			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With no active network, getActiveNetworkInfo returns null; the resulting exception is
	 * caught, so the method returns false instead of throwing.
	 */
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
	 * Both overlays are switched off and their state is saved (MODE_BF_STATE and
	 * MODE_PRIVACY_STATE) before the service stops, so they are not restored as on.
	 */
	private void stopService() {
		if (svLayerService.getBlueFilterSetting()) { // blue light is on
			svLayerService.setBlueFilterSetting(getApplicationContext(), false,
					svLayerService.getBfOpacityPercent());
		}
		if (svLayerService.getPrivacySetting()) {
			svLayerService.changePrivacyState(false);
		}

		svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_BF_STATE);
		svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_PRIVACY_STATE);

		Intent intentService = new Intent(getApplicationContext(),
				LayerService.class);
		stopService(intentService);
	}

	/**
	 * Diagonal from pixel counts divided by densityDpi; for example 720x1280 at 320 dpi gives 2.25
	 * and 4.0 inches, and sqrt(5.0625 + 16) ≈ 4.59.
	 */
	private double getScreenSizeInInch() {
		// screenSize
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		double wi = (double) width / dens;
		double hi = (double) height / dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		// screenSize

		return screenInches;
	}

	/**
	 * First enables or disables the boot receiver to match the start-on-boot setting, then saves
	 * the auto-brightness, notification and boot settings.
	 */
	@Override
	protected void onDestroy() {
		PackageManager pm = getPackageManager();
		ComponentName compName = new ComponentName(getApplicationContext(),
				StartOnBootReceiver.class);

		if (svLayerService.getStartOnBoot()) {
			pm.setComponentEnabledSetting(compName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(compName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

		}
		super.onDestroy();

		svLayerService
				.saveSetting(getApplicationContext(), BlueFilterConst.MODE_AUTO_BRIGHNESS);
		svLayerService
				.saveSetting(getApplicationContext(), BlueFilterConst.MODE_NOTIFICATION);
		svLayerService
				.saveSetting(getApplicationContext(), BlueFilterConst.MODE_START_ON_BOOT);

		// Even with start on boot chosen, the receiver is disabled when notification, blue filter
		// and privacy are all off; the saved start-on-boot setting itself is left unchanged.
		if (svLayerService.getStartOnBoot() &&
				!svLayerService.getShowNotification() &&
				!svLayerService.getBlueFilterSetting() &&
				!svLayerService.getPrivacySetting()) {
			turnOffStartOnBoot();
		}
	}

	/**
	 * Saves the same settings as onDestroy each time the activity leaves the foreground, so they
	 * persist even if the process ends without onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		svLayerService
				.saveSetting(getApplicationContext(), BlueFilterConst.MODE_AUTO_BRIGHNESS);
		svLayerService
				.saveSetting(getApplicationContext(), BlueFilterConst.MODE_NOTIFICATION);
		svLayerService
				.saveSetting(getApplicationContext(), BlueFilterConst.MODE_START_ON_BOOT);

		if (svLayerService.getStartOnBoot() &&
				!svLayerService.getShowNotification() &&
				!svLayerService.getBlueFilterSetting() &&
				!svLayerService.getPrivacySetting()) {
			turnOffStartOnBoot();
		}
	}

	/**
	 * DONT_KILL_APP keeps the running process alive while the component state changes.
	 */
	private void turnOffStartOnBoot() {
		PackageManager pm = getPackageManager();
		ComponentName compName = new ComponentName(getApplicationContext(),
				StartOnBootReceiver.class);
		pm.setComponentEnabledSetting(compName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * commit() writes before the method returns; any failure is only printed.
	 */
	private void saveCurrentTab() {
		try {
			sharedpreferences = getApplicationContext().getSharedPreferences("blue_filter_pref",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor edit = sharedpreferences.edit();
			edit.putInt("BF_CURRENT_TAB_KEY", currentSelectTab);
			edit.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void getSavedIndexTab() {
		try {
			sharedpreferences = getApplicationContext().getSharedPreferences("blue_filter_pref",
					Context.MODE_PRIVATE);

			currentSelectTab = sharedpreferences.getInt("BF_CURRENT_TAB_KEY", 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks for all running services and compares class names with LayerService; returns true at
	 * the first match.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (LayerService.class.getName().equals(
					service.service.getClassName()))
				return true;
		}
		return false;
	}
}
