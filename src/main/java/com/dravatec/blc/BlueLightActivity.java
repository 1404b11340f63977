/*
 * Provides the screen that controls the blue light filter: a switch turns it on or off, a seek bar
 * sets its opacity, and four swatch images pick its color. All state lives in the shared
 * LayerService instance, which onCreate fetches before building the controls. Every control writes
 * its change to that instance and then persists it with saveSetting. onResume reloads the swatch
 * images and syncs the switch and seek bar from the service, and onPause and onDestroy clear the
 * images. The switch is held statically so the static updateGUI can drive it while this screen
 * exists.
 */
package com.dravatec.blc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class BlueLightActivity extends Activity {
	private SeekBar seekBarBlueFilter = null;
	/**
	 * Static so that updateGUI can reach it; it is null before onCreate and after onDestroy, and
	 * in those cases updateGUI does nothing.
	 */
	private static Switch switchBlueLight = null;
	private TextView ver = null;
	private TextView percentSeekbar = null;
	/**
	 * Every listener reads and writes the filter settings through this shared instance, so it must
	 * be set before any control is used.
	 */
	private static LayerService svLayerService = null;
	/**
	 * The swatch that currently has the frame background; the touch listeners swap it so that only
	 * one swatch looks selected.
	 */
	private ImageView eImageSelected;
	private ImageView eImageSoft ;
	private ImageView eImageLemon ;
	private ImageView eImageWine ;
	private ImageView eImageDark ;
	LinearLayout lineLayout;
	
	private String TAG = "BLUE_FILTER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bf_bluelight_layout);

		// This must run before getControls, which asks the service for the saved color code.
		svLayerService = LayerService.getService();
		getControls();

		registerEvent();
		
	}
	/**
	 * Width divided by height as a double, for example 1080 by 1920 gives 0.5625.
	 */
	public double ratioScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return (double) width / height;
    }
	@Override
	protected void onResume() {
		super.onResume();
		
		// The images are loaded here and not in onCreate, because onPause clears them with
		// resource id 0.
		eImageSoft.setImageResource(R.drawable.wod);
		eImageLemon.setImageResource(R.drawable.lemon);
		eImageWine.setImageResource(R.drawable.wine);
		eImageDark.setImageResource(R.drawable.dark);
		// setProgress fires onProgressChanged when the value changes, which writes the same
		// percent back to the service and, if the filter is on, applies it again.
		updateGUI(svLayerService.getBlueFilterSetting());
		int opacity = svLayerService.getBfOpacityPercent();
		seekBarBlueFilter.setProgress(opacity);
		percentSeekbar.setText(opacity + "%");
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		try{
			eImageSoft.setImageResource(0);
			eImageLemon.setImageResource(0);
			eImageWine.setImageResource(0);
			eImageDark.setImageResource(0);
			System.gc();
		} catch(Exception e){}	
	}
	@Override
	protected void onStop() {

		super.onStop();
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a later updateGUI call does not touch the views of this destroyed
		// screen.
		switchBlueLight = null;
		try{
			eImageSoft.setImageResource(0);
			eImageLemon.setImageResource(0);
			eImageWine.setImageResource(0);
			eImageDark.setImageResource(0);
			System.gc();
		} catch(Exception e){}	
	}
	private void getControls() {
		seekBarBlueFilter = (SeekBar) findViewById(R.id.seek_bar_filter_setting);
		switchBlueLight = (Switch) findViewById(R.id.switch_bluelight);
		ver = (TextView) findViewById(R.id.versionnamebluelight);
		percentSeekbar = (TextView) findViewById(R.id.percent_bluelight);
		
		eImageSoft  = (ImageView) findViewById(R.id.bl_image1);
		eImageLemon  = (ImageView) findViewById(R.id.bl_image2);
		eImageWine  = (ImageView) findViewById(R.id.bl_image3);
		eImageDark  = (ImageView) findViewById(R.id.bl_image4);
		try {
			String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			ver.setText("Ver" + version);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		
		// Color codes 1, 2 and 3 map to soft, lemon and wine; any other value, such as 4 or 0,
		// selects the dark swatch.
		if (svLayerService.getSettingColor() == 1){
			eImageSelected = eImageSoft;
		} else if (svLayerService.getSettingColor() == 2){
			eImageSelected = eImageLemon;
		} else if (svLayerService.getSettingColor() ==3){
			eImageSelected = eImageWine;
		} else {
			eImageSelected = eImageDark;
		}
		eImageSelected.setBackgroundResource(R.drawable.frameimage);
		
	}

	/**
	 * When updateGUI sets the switch from code it clears this flag, and the switch listener then
	 * skips the activation check; the listener sets it back to true at the end of each run that
	 * gets that far.
	 */
	private static boolean isNeedCheckSerial = true;
	private void registerEvent() {
		seekBarBlueFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int percent;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
							// The percent is persisted only when the finger lifts, while
							// onProgressChanged updates the live value at every step.
							svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_BF_OPACITY);
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						percent = progress;
						svLayerService.setOpacityBfPercent(percent);
						
						percentSeekbar.setText(percent + "%");
						// With the filter off, the new percent is only stored; with it on, the
						// filter is applied again at the new opacity.
						if (!svLayerService.getBlueFilterSetting()) {
							return;
						} else {
							svLayerService.setBlueFilterSetting(BlueLightActivity.this, true, percent);
							Log.i(TAG, "Set percent of opacity" + percent + "%");
						} 
					}
				});

		switchBlueLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// The activation check runs only when a network is reachable and the
							// flag is set; offline, the filter turns on without it. If the check
							// fails, MainActivity opens with the INVALID_KEY_BLUELIGHT action, and
							// the early return skips the save and the flag reset below.
							if (isChecked) {
								//check activation before turning the filter on
								if (isOnline() && isNeedCheckSerial) {
									boolean activate = svLayerService.checkActivate(BlueLightActivity.this);
									if (!activate) {
										Intent it = new Intent(BlueLightActivity.this, MainActivity.class);
										it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										it.setAction("INVALID_KEY_BLUELIGHT");
										startActivity(it);
										
										return;
									}
								}
								if (!isMyServiceRunning()) {
									startService();
									svLayerService.setOnService(true);
								}
								svLayerService.setBlueFilterSetting(BlueLightActivity.this, true, svLayerService.getBfOpacityPercent());
								svLayerService.updateNotification(getApplicationContext());
								Log.i(TAG, "Bluelight ON");
							} else{

								// The service stops only when both the notification and the
								// privacy setting are off; otherwise it stays running and only its
								// notification is refreshed.
								svLayerService.setBlueFilterSetting(BlueLightActivity.this, false, svLayerService.getBfOpacityPercent());
								if (!svLayerService.getShowNotification()) {
									if (!svLayerService.getPrivacySetting()) {
										stopService();
										svLayerService.setOnService(false);
									} else {
										svLayerService.updateNotification(getApplicationContext());
									}
								} else {
									svLayerService.updateNotification(getApplicationContext());
								}
								Log.i(TAG, "Bluelight OFF");
							}
						
							// The on or off state is saved after either branch, and the flag is
							// reset so the next toggle by the user is checked again.
							svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_BF_STATE);
							isNeedCheckSerial = true;
					}
				});

		// Swatch codes are soft 1, lemon 2, wine 3 and dark 4, the same mapping getControls uses.
		// Each listener saves the code, moves the frame and applies the filter again if it is on.
		// Returning false leaves the event unconsumed.
		eImageLemon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					
			    	svLayerService.setSettingColor(2);
					svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_BF_COLOR);
					Log.i(TAG, "lemon selected");
				
					eImageLemon.setBackgroundResource(R.drawable.frameimage);
					// The old frame is removed only when another swatch was selected, so touching
					// the current swatch again keeps its frame.
					if (!(eImageSelected ==null || eImageSelected ==eImageLemon))eImageSelected.setBackgroundResource(R.drawable.imagenotselected);
			    	eImageSelected = eImageLemon;
					if (svLayerService.getBlueFilterSetting()) {
						svLayerService.setBlueFilterSetting(BlueLightActivity.this, true, svLayerService.getBfOpacityPercent());
			    	}
				
				return false;
			}
		});
		eImageDark.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    	svLayerService.setSettingColor(4);
					svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_BF_COLOR);
					Log.i(TAG, "lime selected");
				
					eImageDark.setBackgroundResource(R.drawable.frameimage);
					if (!(eImageSelected ==null || eImageSelected ==eImageDark))eImageSelected.setBackgroundResource(R.drawable.imagenotselected);
			    	eImageSelected = eImageDark;
					if (svLayerService.getBlueFilterSetting()) {
						svLayerService.setBlueFilterSetting(BlueLightActivity.this, true, svLayerService.getBfOpacityPercent());
			    	}
				
				return false;
			}
		});
		eImageWine.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    	svLayerService.setSettingColor(3);
					svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_BF_COLOR);
					Log.i(TAG, "wine selected");
				
					eImageWine.setBackgroundResource(R.drawable.frameimage);
					if (!(eImageSelected ==null || eImageSelected ==eImageWine))eImageSelected.setBackgroundResource(R.drawable.imagenotselected);
			    	eImageSelected = eImageWine;
					if (svLayerService.getBlueFilterSetting()) {
						svLayerService.setBlueFilterSetting(BlueLightActivity.this, true, svLayerService.getBfOpacityPercent());
			    	}
				
				return false;
			}
		});
		eImageSoft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    	svLayerService.setSettingColor(1);
					svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_BF_COLOR);
					Log.i(TAG, "soft selected");
				
					eImageSoft.setBackgroundResource(R.drawable.frameimage);
					if (!(eImageSelected ==null || eImageSelected ==eImageSoft))eImageSelected.setBackgroundResource(R.drawable.imagenotselected);
			    	eImageSelected = eImageSoft;
					if (svLayerService.getBlueFilterSetting()) {
						svLayerService.setBlueFilterSetting(BlueLightActivity.this, true, svLayerService.getBfOpacityPercent());
			    	}
				
				return false;
			}
		});
	}
	/**
	 * For example, if the switch is unchecked and isOn is true, the flag becomes false and
	 * setChecked(true) fires the listener, which skips the check and resets the flag to true. If
	 * the switch already matches, no listener runs and the flag stays true.
	 */
	public static void updateGUI(boolean isOn) {
		if (switchBlueLight == null) return;
		// state set from code: skip the serial check in the switch listener, which runs only when
		// the state changes
		isNeedCheckSerial = (switchBlueLight.isChecked() == isOn);
		if (isOn) switchBlueLight.setChecked(true);
		else switchBlueLight.setChecked(false);	
	}
	/**
	 * Scans every running service and matches on the LayerService class name.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (LayerService.class.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
		}
	private void startService() {
		Intent intentService = new Intent(getApplicationContext(), LayerService.class);
		startService(intentService);	
	}
	private void stopService() {
		Intent intentService = new Intent(getApplicationContext(), LayerService.class);
		stopService(intentService);
	}
	/**
	 * With no active network, getActiveNetworkInfo gives null; the resulting exception is caught
	 * and the method returns false.
	 */
	private boolean isOnline() {
	    boolean isOnline = false;

	    try {
	      ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	      isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    } catch (Exception e) {
	    }
	    return  isOnline;
	}
}
