/*
 * Settings screen that binds three checkboxes and a brightness slider to flags held by the running
 * LayerService and to the system screen-brightness settings. onCreate looks up the views,
 * registers listeners, then loads the service's flags into the checkboxes; onStart maps the
 * current system brightness onto the 0 to 100 slider. The slider and auto-brightness box write
 * system settings directly. Service flags are saved on pause and destroy, except start-on-boot and
 * some notification changes, which are saved at once.
 */
package com.dravatec.blc;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

public class AppSettingActivity extends Activity {
	// ----------------------------------------------------------------------------------------------------------
	//
	// Application Setting GUI
	// ----------------------------------------------------------------------------------------------------------
	private static LayerService svLayerService = null;
	
	// GUI control
	private CheckBox chkShowStatus = null;
	private CheckBox chkStartOnBoot = null;
	private CheckBox chkSetBrightness = null;
	private TextView textviewSetBrightness = null;
	private SeekBar seekbarBrightness = null;
	private TextView percentAppsetting = null;
	private TextView tvVersion;
	boolean isAutoSetBrn;
	boolean isShowNotification;
	boolean isStartOnBoot;

	/**
	 * Set at the end of getControls; onStart and the auto-brightness listener read and write
	 * system settings through it, so getControls must run before either.
	 */
	private ContentResolver contentResolver = null;
	private SensorManager mSensorManager = null;
	SharedPreferences sharedpreferences;
	private String TAG = "BLUE_FILTER";

	// ----------------------------------------------------------------------------------------------------------
	//
	// Event method
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bf_appsetting_layout);

		// Service
		svLayerService = LayerService.getService();

		// Initialization
		getControls();

		// Register event
		registerEvent();

		// Action after register event
		chkSetBrightness.setChecked(svLayerService.getAutoBrightness());
		// These setChecked calls run after the listeners are registered, so any box whose state
		// changes here runs its listener: restoring auto-brightness writes the system brightness
		// mode, and restoring the notification flag can start the service.
		chkShowStatus.setChecked(svLayerService.getShowNotification());
		chkStartOnBoot.setChecked(svLayerService.getStartOnBoot());

		// The slider is usable only while auto-brightness is off; this replaces the enabled state
		// set in getControls, even when the auto-brightness box is hidden.
		if (chkSetBrightness.isChecked() != true) {
			seekbarBrightness.setEnabled(true);
		} else
			seekbarBrightness.setEnabled(false);
	}

	/**
	 * Returns display width divided by height in pixels; for example, 720 by 1280 gives 0.5625.
	 */
	public double ratioScreen(Context context) {
		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = window.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		return (double) width / height;

	}

	@Override
	protected void onStart() {
		super.onStart();

		// System brightness runs 0 to 255, read as -1 when unset. (br - 25) / 2.3 inverts the 230
		// * percent / 100 + 25 formula used when writing, so 140 becomes 50 and 255 becomes 100.
		// Values below 25, including -1, give a negative progress that the SeekBar clamps to 0.
		int br = Settings.System.getInt(contentResolver,
				Settings.System.SCREEN_BRIGHTNESS, -1);
		seekbarBrightness
				.setProgress((int) Math.round((br - 25) * (1 / 2.3)));
		percentAppsetting.setText(String.valueOf(seekbarBrightness
				.getProgress()) + "%");
	}

	@Override
	protected void onResume() {
		super.onResume();

		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Both saves run again in onDestroy.
		svLayerService
				.saveSetting(this.getApplicationContext(),
						BlueFilterConst.MODE_AUTO_BRIGHNESS);
		svLayerService
				.saveSetting(this.getApplicationContext(), BlueFilterConst.MODE_NOTIFICATION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Save all settings
		svLayerService
				.saveSetting(this.getApplicationContext(),
						BlueFilterConst.MODE_AUTO_BRIGHNESS);
		
		// Save state
				svLayerService
						.saveSetting(this.getApplicationContext(), BlueFilterConst.MODE_NOTIFICATION);
	}

	// ----------------------------------------------------------------------------------------------------------
	//
	// OTHER METHODS
	// ----------------------------------------------------------------------------------------------------------
	private void getControls() {
		chkSetBrightness = (CheckBox) this.findViewById(R.id.chkAutoSetBrightness);
		chkShowStatus = (CheckBox) this.findViewById(R.id.chkShowStatus);
		chkStartOnBoot = (CheckBox) this
				.findViewById(R.id.chkStartOnBoot);
		
		textviewSetBrightness = (TextView) this.findViewById(R.id.textviewAutoSetBrightness);
		
		seekbarBrightness = (SeekBar) this.findViewById(R.id.seek_bar_brightness);
		seekbarBrightness.setMax(100);
		seekbarBrightness.setKeyProgressIncrement(1);
		

		tvVersion = (TextView) this.findViewById(R.id.tvVersionAppSetting);
		percentAppsetting = (TextView)this.findViewById(R.id.percent_appsetting);
		try {
			String version = this.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			tvVersion.setText("Ver" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mSensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		List<Sensor> brightnessSensor = mSensorManager
				.getSensorList(Sensor.TYPE_LIGHT);

		// Without a light sensor the auto-brightness option is hidden and the slider left usable;
		// the model check below can show the option again.
		if (brightnessSensor.size() == 0) {
			chkSetBrightness.setVisibility(View.GONE);
			textviewSetBrightness.setVisibility(View.GONE);
			seekbarBrightness.setEnabled(true);
		}

		// Always show the auto-brightness option on these models
		if(android.os.Build.MODEL.contains("204SH")
		|| android.os.Build.MODEL.contains("SOL21")
		|| android.os.Build.MODEL.contains("SO-04D")){
			chkSetBrightness.setVisibility(View.VISIBLE);
			textviewSetBrightness.setVisibility(View.VISIBLE);
		}
		
		
	
		contentResolver = this.getContentResolver();

		Log.i(TAG, "Get controls done");
	}
	
	// ----------------------------------------------------------------------------------------------------------
	//
	// Register Event
	// ----------------------------------------------------------------------------------------------------------
	private void registerEvent() {
		chkSetBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Auto mode hands brightness to the system and locks the slider; turning it off
				// restores manual mode and applies the slider's current percent at once.
				if (isChecked) {
					Settings.System.putInt(contentResolver,
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					seekbarBrightness.setEnabled(false);
					Log.i(TAG, "AutoBrightness ON");
					svLayerService.setAutoBrightness(true);
				} else {
					seekbarBrightness.setEnabled(true);
					Settings.System.putInt(contentResolver,
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					float fBrg = (float) (seekbarBrightness.getProgress()) / 100;
					// Maps 0 to 100 percent onto brightness 25 to 255; for example, 50 gives
					// (int)(230 * 0.5) + 25 = 140 and 0 gives 25, so the value written is never
					// below 25.
					int iBrg = ((int) (230 * fBrg) + 25);
					Settings.System
							.putInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS_MODE,
									Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, iBrg);

					// API  <  17
					if (Build.VERSION.SDK_INT < 17) {
						// The value goes to DummyActivity as a float; it is started from the
						// application context, which needs the NEW_TASK flag.
						Intent intent = new Intent(
								AppSettingActivity.this.getBaseContext(),
								DummyActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Fractions below 0.1 are raised to 0.1; progress 5 gives 0.05 and is sent
						// as 0.1.
						if (Math.abs(fBrg - 0.0f) < 0.1)
							fBrg = 0.1f;
						intent.putExtra("brightness value", fBrg);
						getApplication().startActivity(intent);
					}
					Log.i(TAG, "AutoBrightness OFF");
					svLayerService.setAutoBrightness(false);

				}
			}
		});

		seekbarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Latest progress seen by onProgressChanged; onStopTrackingTouch applies it only when
			// a drag ends, so system settings are written once per drag, not per step.
			int percent;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Uses the same 25 to 255 mapping as the auto-brightness listener and also forces
				// the system into manual mode.
				float fBrg = (float) percent / 100;
				int iBrg = ((int) (230 * fBrg) + 25);
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, iBrg);

				// API  < 17
				if (Build.VERSION.SDK_INT < 17) {
					Intent intent = new Intent(AppSettingActivity.this.getBaseContext(), DummyActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(Math.abs(fBrg-0.0f)<0.1)
						fBrg = 0.1f;
					intent.putExtra("brightness value", fBrg);
					getApplication().startActivity(intent);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				percent = progress;
				percentAppsetting.setText(String.valueOf(percent) + "%");

			}
		});
		chkShowStatus
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// If the service is not already on, it is started, marked on, and the
						// notification flag is saved immediately.
						if (isChecked) {
							svLayerService.setShowNotification(true);
							if (!svLayerService.getOnService()) {
								AppSettingActivity.this
										.startService();
								svLayerService
										.setOnService(true);
								svLayerService
										.saveSetting(
												AppSettingActivity.this
														.getApplicationContext(),
												BlueFilterConst.MODE_NOTIFICATION);
							}
							Log.i(TAG, "Show on status bar ON");
						} else {
							svLayerService
									.setShowNotification(false);
							// Hiding the status stops the service only when it is on and neither
							// the blue filter nor the privacy setting still needs it; the flag is
							// saved before stopping.
							if (svLayerService
									.getOnService()
									&& !svLayerService
											.getBlueFilterSetting()
									&& !svLayerService
											.getPrivacySetting()) {
								svLayerService
										.saveSetting(
												AppSettingActivity.this
														.getApplicationContext(),
												BlueFilterConst.MODE_NOTIFICATION);
								AppSettingActivity.this
										.stopService();
								svLayerService
										.setOnService(false);
							}
							Log.i(TAG, "Show on status bar OFF");
						}
					}
				});
		
		chkStartOnBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							svLayerService.setStartOnBoot(true);
							Log.i(TAG, "Start on Boot ON");
						} else {

							svLayerService.setStartOnBoot(false);
							Log.i(TAG, "Start on Boot OFF");
						}

						// Start-on-boot is saved as soon as it changes, unlike auto-brightness,
						// which waits for onPause or onDestroy.
						svLayerService
								.saveSetting(
										AppSettingActivity.this
												.getApplicationContext(),
										BlueFilterConst.MODE_START_ON_BOOT);
					}
				});
	}


	// ----------------------------------------------------------------------------------------------------------
	//
	// Service
	// ----------------------------------------------------------------------------------------------------------
	private void startService() {
		// These no-argument wrappers build an Intent for LayerService on the application context;
		// the inner calls resolve to the inherited Intent overloads.
		Intent intentService = new Intent(this.getApplicationContext(),
				LayerService.class);
		startService(intentService);
	}

	private void stopService() {
		Intent intentService = new Intent(this.getApplicationContext(),
				LayerService.class);
		stopService(intentService);
	}


}
