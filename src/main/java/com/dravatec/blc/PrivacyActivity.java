/*
 * Provides the settings screen for a privacy overlay drawn by LayerService, where the user turns
 * it on or off, sets its opacity in percent, and picks the overlay image from bundled asset
 * thumbnails or from the device gallery. The screen reads the current state from the LayerService
 * instance when it is created and resumed. It writes every change back to that instance and asks
 * it to save the switch and opacity settings. Static fields for the switch, seek bar, highlighted
 * thumbnail and active flag let the static helpers updateGUI and updateSeekBar drive the screen
 * from outside; onDestroy clears them. Thumbnails are loaded in onResume and released in onPause,
 * except while the gallery picker is open.
 */
package com.dravatec.blc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class PrivacyActivity extends Activity {
	
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to recognise the
	 * gallery pick.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private Button buttonBrowse = null;
	private Uri imageUri = null;
	private ImageView tip = null;
	/**
	 * Static so updateSeekBar and updateGUI can reach the live widget; onDestroy sets it back to
	 * null, which those helpers check before using it.
	 */
	private static SeekBar seekbarPrivacy = null;
	private static Switch switchPrivacy = null;
	private TextView ver = null;
	private TextView percentPrivacy = null;
	/**
	 * Read from LayerService.getService() in onCreate; every method below dereferences it, so that
	 * getter must already return an instance.
	 */
	private static LayerService svLayerService = null;
	
	private ImageView imgFrame;
	private ImageView imgCircle;
	private ImageView imgFlower;
	private ImageView imgMesh;
	private ImageView imgPattern2;
	private ImageView imgStripe3;
	private ImageView imgAnimation1;
	private ImageView imgAnimation2;
	private ImageView imgAnimation3;
	private ImageView imgCharacter;
	private ImageView imgBear;
	/**
	 * The thumbnail currently drawn with the frameimage background; null when a gallery image is
	 * in use or nothing has been matched.
	 */
	private static ImageView imgSelected;
	
	private AlertDialog.Builder mAlertDialog;
	private String currentImagePath;
	private String defaultheadPath = "file:///android_asset/";
	private String keyLandscape;
	/**
	 * True from onCreate or onResume until onPause or onStop, and exposed through the static
	 * isActive().
	 */
	private static boolean isActive = false;
	/**
	 * While true, switching the privacy overlay on runs the online activation check. updateGUI
	 * sets it false so programmatic toggles skip the check, and the switch listener sets it back
	 * to true after each change.
	 */
	private static boolean isNeedCheckSerial = true;
	
	private String TAG = "BLUE_FILTER";
	/**
	 * Set false just before the gallery picker starts so onPause keeps the thumbnails; onPause
	 * resets it to true afterwards.
	 */
	private boolean isNeedToReleaseMem = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.bf_privacy_layout);		
		svLayerService = LayerService.getService();
		// Must run before the progress is set, because it binds the views and fixes the seek bar
		// maximum at 100.
		getControls();
		// Set Privacy Setting
		int transparent = svLayerService.getTransparentPrivacy();
		seekbarPrivacy.setProgress(transparent);
		percentPrivacy.setText(transparent + "%");
		// Listeners are attached only after the initial values are applied, so the setProgress
		// above neither calls setPrivacyOpacity nor updates the label; that is why the label text
		// is set by hand.
		registerEvent();
		isActive = true;

	}
	
	// Ratio Screen
	public double ratioScreen(Context context){
		// Width divided by height of the default display, e.g. 1080 by 1920 gives 0.5625.
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		return (double) width / height;
	}
	
	// Class Dialog
    public class DialogPrivacy extends Dialog{
    	Context context;
    	Button OK;
    	/**
    	 * The second argument is passed to Dialog as its theme resource.
    	 */
    	public DialogPrivacy(Context context, int fullheightdialog) {
    		super(context, fullheightdialog);
    	}
    }
	
	@Override
	protected void onResume() {
		
		// Reloads the thumbnails that onPause may have cleared with resource id 0.
		imgFrame.setImageResource(R.drawable.frame_square);
		imgCircle.setImageResource(R.drawable.circle_square);
		imgFlower.setImageResource(R.drawable.flower_square);
		imgMesh.setImageResource(R.drawable.mesh_square);
		imgPattern2.setImageResource(R.drawable.pattern2_square);
		imgStripe3.setImageResource(R.drawable.stripe3_square);
		imgAnimation1.setImageResource(R.drawable.animation1_square);
		imgAnimation2.setImageResource(R.drawable.animation2_square);
		imgAnimation3.setImageResource(R.drawable.animation3_square);
		imgBear.setImageResource(R.drawable.bear_square);
		
		super.onResume();
		// The switch listener is already attached here, so a changed value runs onCheckedChanged.
		// That can start or stop the service and saves the state; an unchanged value triggers
		// nothing.
		if(svLayerService.getPrivacySetting()){
			switchPrivacy.setChecked(true);
		}else{
			switchPrivacy.setChecked(false);
		}
		int transparent = svLayerService.getTransparentPrivacy();
		// If the value differs from the bar's current progress, the seek bar listener runs and
		// pushes the opacity back to the service and refreshes the label.
		seekbarPrivacy.setProgress(transparent);
		isActive = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	
		try {
			// Skipped while returning from the gallery picker so the thumbnails need not be
			// reloaded for that short trip.
			if(isNeedToReleaseMem == true){
				imgFrame.setImageResource(0);
				imgCircle.setImageResource(0);
				imgFlower.setImageResource(0);
				imgMesh.setImageResource(0);
				imgPattern2.setImageResource(0);
				imgStripe3.setImageResource(0);
				imgAnimation1.setImageResource(0);
				imgAnimation2.setImageResource(0);
				imgAnimation3.setImageResource(0);
				imgBear.setImageResource(0);
				System.gc();
			}
        } catch (Exception ignored) {
        }
        // Re-armed so the next ordinary pause releases the images again.
        isNeedToReleaseMem = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		
		// getPreferences stores these three values in this activity's own preferences file; each
		// commit writes it synchronously.
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("imagepathPrivacySaved",svLayerService.getCurrentImagePath());
		editor.commit();
		
		editor.putBoolean("switchPrivacySaved", svLayerService.getPrivacySetting());
		editor.commit();
		
		editor.putInt("transparentPrivacySaved", svLayerService.getTransparentPrivacy());
        editor.commit();
        
        isActive = false;
        // Clearing the statics makes updateGUI and updateSeekBar return without touching views of
        // a destroyed activity.
        switchPrivacy = null;
        seekbarPrivacy = null;
        imgSelected = null;
        
        try {

        	imgFrame.setImageResource(0);
			imgCircle.setImageResource(0);
			imgFlower.setImageResource(0);
			imgMesh.setImageResource(0);
			imgPattern2.setImageResource(0);
			imgStripe3.setImageResource(0);
			imgAnimation1.setImageResource(0);
			imgAnimation2.setImageResource(0);
			imgAnimation3.setImageResource(0);
			imgBear.setImageResource(0);
			System.gc();
        	
        } catch (Exception ignored) {
        }
	}
	
	private void getControls() {
				
		buttonBrowse = (Button) findViewById(R.id.Browse);
		
		tip = (ImageView) findViewById(R.id.tip);
				
		seekbarPrivacy = (SeekBar) findViewById(R.id.seek_bar_privacy_setting);
		// With a maximum of 100 the progress value is read directly as a percentage from 0 to 100.
		seekbarPrivacy.setMax(100);
		seekbarPrivacy.setKeyProgressIncrement(1);
		
		switchPrivacy = (Switch) findViewById(R.id.switch_privacy);
		
		ver = (TextView) findViewById(R.id.versionnameprivacy);
		
		percentPrivacy = (TextView) findViewById(R.id.percent_privacy);
		
		imgFrame = (ImageView) findViewById(R.id.imgFrame);
		imgCircle = (ImageView) findViewById(R.id.imgCircle);
		imgFlower = (ImageView) findViewById(R.id.imgFlower);
		imgMesh = (ImageView) findViewById(R.id.imgMesh);
		imgPattern2 = (ImageView) findViewById(R.id.imgPattern2);
		imgStripe3 = (ImageView) findViewById(R.id.imgStripe3);
		imgAnimation1 = (ImageView) findViewById(R.id.imgAnimation1);
		imgAnimation2 = (ImageView) findViewById(R.id.imgAnimation2);
		imgAnimation3 = (ImageView) findViewById(R.id.imgAnimation3);
		imgBear = (ImageView) findViewById(R.id.imgBear);

		try {
			// Shows the installed package's versionName prefixed with "Ver"; on lookup failure the
			// label is left as laid out.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			ver.setText("Ver"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Matches the service's current image name against the bundled asset names to highlight
		// the matching thumbnail. When nothing matches, as with a gallery path, imgSelected keeps
		// its previous value, which is null on a fresh start or after onDestroy.
		if(svLayerService.getCurrentImagePath().compareTo("Frame_FHD.png") == 0){
			imgSelected = imgFrame;
		}else if(svLayerService.getCurrentImagePath().compareTo("Circle_FHD.png") == 0){
			imgSelected = imgCircle;		
		}else if(svLayerService.getCurrentImagePath().compareTo("Flower_FHD.png") == 0){
			imgSelected = imgFlower;
		}else if(svLayerService.getCurrentImagePath().compareTo("Mesh_FHD.png") == 0){
			imgSelected = imgMesh;
		}else if(svLayerService.getCurrentImagePath().compareTo("Pattern2_FHD.jpg") == 0){
			imgSelected = imgPattern2;
		}else if(svLayerService.getCurrentImagePath().compareTo("Stripe3_FHD.png") == 0){
			imgSelected = imgStripe3;
		}else if(svLayerService.getCurrentImagePath().compareTo("Animation1_FHD.gif") == 0){
			imgSelected = imgAnimation1;
		}else if(svLayerService.getCurrentImagePath().compareTo("Animation2_FHD.gif") == 0){
			imgSelected = imgAnimation2;
		}else if(svLayerService.getCurrentImagePath().compareTo("Animation3_FHD.gif") == 0){
			imgSelected = imgAnimation3;
		}else if(svLayerService.getCurrentImagePath().compareTo("Character_FHD.png") == 0){
			imgSelected = imgCharacter;
		}else if(svLayerService.getCurrentImagePath().compareTo("Bear_FHD.png") == 0){
			imgSelected = imgBear;
		}
		if(imgSelected != null){
			imgSelected.setBackgroundResource(R.drawable.frameimage);
		}
		
		
	}
	
	// Event
	private void registerEvent() {
		
		// Opens the tip dialog on touch; returning false leaves the event unconsumed so the view's
		// normal handling still runs.
		tip.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final Dialog dialog = new Dialog(PrivacyActivity.this,R.style.FullHeightDialog);
				dialog.setContentView(R.layout.bf_dialog_layout);
				Button dialogButton = (Button) dialog.findViewById(R.id.buttonTip);

				dialogButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

				return false;
			}
		});
		
		// Button Browse to pick an image from the gallery
		buttonBrowse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "Start choosing image from gallery");
				// Asks for an image from external media through a chooser; the answer arrives in
				// onActivityResult with REQUEST_CODE_GALLERY.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "Pick any photo"),REQUEST_CODE_GALLERY);
				// Keeps onPause from clearing thumbnails while the picker covers this screen.
				isNeedToReleaseMem = false;
			}
		});

		
		// Switch Privacy Setting
		switchPrivacy.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// The activation check runs only when the flag allows it and a network is
						// present; offline, the overlay is enabled without checking.
						if(isNeedCheckSerial && isOnline()) {
							boolean activate = svLayerService.checkActivate(PrivacyActivity.this);
							if(!activate) {
								Intent it = new Intent(PrivacyActivity.this, MainActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								it.setAction("INVALID_KEY_PRIVACY");
								startActivity(it);
								// On a failed check MainActivity is opened with action
								// INVALID_KEY_PRIVACY. This return also skips saveSetting and the
								// reset of isNeedCheckSerial below.
								return;
							}
						}
						// Starts LayerService only when it is not already running, then records
						// that it is on.
						if(!isMyServiceRunning()){
							startService();
							svLayerService.setOnService(true);
						}
						svLayerService.changePrivacyState(true);		
						svLayerService.updateNotification(getApplicationContext());
						Log.i(TAG, "Privacy ON");
					}else{
						svLayerService.changePrivacyState(false);
						// When turning off, the service is stopped only if no notification is
						// shown and the blue filter is also off; otherwise it keeps running and
						// its notification is refreshed.
						if(!svLayerService.getShowNotification()){
							if(svLayerService.getBlueFilterSetting() == false){
								stopService();
								svLayerService.setOnService(false);
							}else{
								svLayerService.updateNotification(getApplicationContext());
							}
						}else{
							svLayerService.updateNotification(getApplicationContext());
						}
						Log.i(TAG, "Privacy OFF");
					}
					// Persists the privacy state for both directions, then restores the activation
					// check for the next toggle.
					svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_PRIVACY_STATE);
                    isNeedCheckSerial = true;
			}
		});
		
		//Seekbar onChangeListener	
		seekbarPrivacy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBarPrivacy, int progressPrivacy, boolean fromUser) {
				// Runs for user drags and for programmatic setProgress alike, so the service
				// opacity and label always follow the bar.
				svLayerService.setPrivacyOpacity(progressPrivacy);
				percentPrivacy.setText(progressPrivacy + "%");
				Log.i(TAG, "Set percent of transparent to" + (svLayerService.getTransparentPrivacy()) + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Opacity is saved only when a drag ends, so values set through setProgress are
				// applied but not saved by this listener.
				svLayerService.saveSetting(getApplicationContext(), BlueFilterConst.MODE_PRIVACY_OPACITY);
			}
		});
		
		// Each thumbnail handler stores its asset name, hands it with the asset prefix to the
		// service, and moves the highlight from the previous thumbnail. It then calls
		// changePrivacySetting with the same name, after setCurrentImagePath.
		imgFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Frame_FHD.png";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgFrame.setBackgroundResource(R.drawable.frameimage);
				// The identity check stops a second tap on the same thumbnail from clearing the
				// highlight just drawn.
				if(imgSelected != null && imgSelected != imgFrame){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgFrame;
				Log.i(TAG, "Filter Frame selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});
		
		imgCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Circle_FHD.png";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgCircle.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgCircle){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgCircle;
				Log.i(TAG, "Filter Circle selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});

		imgFlower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Flower_FHD.png";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgFlower.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgFlower){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgFlower;
				Log.i(TAG, "Filter Flower selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});

		imgMesh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Mesh_FHD.png";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgMesh.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgMesh){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgMesh;
				Log.i(TAG, "Filter Mesh selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});

		imgPattern2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Pattern2_FHD.jpg";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgPattern2.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgPattern2){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgPattern2;
				Log.i(TAG, "Filter Pattern2 selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});

		imgStripe3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Stripe3_FHD.png";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgStripe3.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgStripe3){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgStripe3;
				Log.i(TAG, "Filter Stripe3 selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});
		
		imgAnimation1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Animation1_FHD.gif";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgAnimation1.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgAnimation1){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgAnimation1;
				Log.i(TAG, "Filter Animation1 selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});
		
		imgAnimation2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Animation2_FHD.gif";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgAnimation2.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgAnimation2){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgAnimation2;
				Log.i(TAG, "Filter Animation2 selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});
		
		imgAnimation3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Animation3_FHD.gif";
				keyLandscape = "";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgAnimation3.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgAnimation3){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgAnimation3;
				Log.i(TAG, "Filter Animation3 selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});
		
		imgBear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentImagePath = "Bear_FHD.png";
				// Unlike the other thumbnails, this one passes "Landscape_" as the third argument
				// to setCurrentImagePath.
				keyLandscape = "Landscape_";
				svLayerService.setCurrentImagePath(defaultheadPath, currentImagePath, keyLandscape);
				imgBear.setBackgroundResource(R.drawable.frameimage);
				if(imgSelected != null && imgSelected != imgBear){
					imgSelected.setBackgroundResource(R.drawable.imagenotselected);
				}
				imgSelected = imgBear;
				Log.i(TAG, "Filter Bear selected");
				svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);
			}
		});
		
	}
	
	// result from Gallery
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_GALLERY) {
				if(data != null){
					imageUri = data.getData();
					// Kept so a failed lookup can put the previous selection back.
					String backupCurrentImagePath = currentImagePath;
					boolean isPathFound = true;
					// Returns null when the URI cannot be resolved to a file path in MediaStore.
					currentImagePath = getRealPathFromURI(imageUri);
					// On failure the earlier path is restored only if it was non-empty, and
					// isPathFound routes the flow to the error dialog.
					if(currentImagePath == null){
						if(backupCurrentImagePath != null && backupCurrentImagePath.length() > 0){
							currentImagePath = backupCurrentImagePath;							
						}
						isPathFound = false;
					}else{
						Log.d("GALLERY SELECT", "not null: " + currentImagePath);	            		            	
					}
					
		            if(isPathFound == true){
		            	if(imgSelected != null){
		            		imgSelected.setBackgroundResource(R.drawable.imagenotselected);
		            	}
		            	// A gallery image has no thumbnail, so the highlight is removed and
		            	// nothing stays selected.
		            	imgSelected = null;
		            	currentImagePath = "file://" + currentImagePath;
		            }
		            
		            if(currentImagePath != null && currentImagePath.length() > 0 && isPathFound == true){
			            // Empty prefix and key because the path is already complete.
			            svLayerService.setCurrentImagePath("", currentImagePath, "");
			            svLayerService.changePrivacySetting(getApplicationContext(), currentImagePath);	
		            }else{
		            	if (mAlertDialog != null) {
		            		mAlertDialog = null;
		            	}
		            	// A fresh builder is made for each error and the field is cleared again
		            	// when OK is pressed.
		            	mAlertDialog = new AlertDialog.Builder(PrivacyActivity.this);		       
		            	mAlertDialog.setMessage(R.string.error_pick_pic);
		    			mAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {				
		    				public void onClick(DialogInterface dialog, int which) {
		    					mAlertDialog = null;
		    				}
		    			});				
		    			mAlertDialog.create();
		    			mAlertDialog.show();	
		            }
				}
				
			}
		}
     }
	
	// Get Location Of Image
	public String getRealPathFromURI(Uri imageUri) {
		// Looks up the DATA column of MediaStore for the URI and returns the first row's value;
		// any exception, such as a missing cursor, column or row, leaves path null.
		String[] proj = { MediaStore.Images.Media.DATA };
		String path = null;
		try {
			String strUri = null;
			if(imageUri != null)
				strUri = imageUri.toString();
			
			// For URIs from the Google Photos content provider, an input stream is opened on the
			// URI before the query runs.
			if (strUri.startsWith("content://com.google.android.apps.photos.content")) {
				getContentResolver().openInputStream(Uri.parse(strUri));
				Log.i("", "");
			}
			// managedQuery lets the activity manage the cursor's lifecycle.
			Cursor cursor = managedQuery(imageUri, proj, null, null, null);
			int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch(Exception e) {
			
		}
		return path;
	}
	
	public static boolean isActive() {
		return isActive;
	}
	
	/**
	 * Does nothing when no seek bar is bound. Otherwise setProgress fires the listener, which also
	 * updates the service opacity and the label.
	 */
	public static void updateSeekBar(int opacityPrPercent){
		if(seekbarPrivacy != null) seekbarPrivacy.setProgress(opacityPrPercent);
	}
	
	/**
	 * Highlights the bear thumbnail and un-highlights any other selection, without changing the
	 * image in the service.
	 */
	public void defaultFilter(){
		imgBear.setBackgroundResource(R.drawable.frameimage);
		if(imgSelected != null && imgSelected != imgBear){
			imgSelected.setBackgroundResource(R.drawable.imagenotselected);
		}
		imgSelected = imgBear;
	}
	
	public static void updateGUI(boolean isOn){
		if(switchPrivacy == null) return;
		// Clearing the flag makes the listener skip the activation check for this programmatic
		// change. If the state does not change, the listener does not run and the flag stays false
		// until the next toggle.
		isNeedCheckSerial = false;
		if(isOn) switchPrivacy.setChecked(true);
		else switchPrivacy.setChecked(false);
	}
	
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Scans running services for one whose class name equals LayerService's; Integer.MAX_VALUE
	    // puts no limit on how many are listed.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (LayerService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private void startService(){
		// The service's privacy setting is initialised with the current image before the start
		// request is sent.
		svLayerService.initPrivacySetting(getApplicationContext(), svLayerService.getCurrentImagePath());
    	Intent intentService = new Intent(getApplicationContext(), LayerService.class);
    	startService(intentService);
	}
	
	private void stopService(){
    	Intent intentService = new Intent(getApplicationContext(), LayerService.class);
		stopService(intentService);
	}

	/**
	 * A network that is still connecting counts as online; any exception yields false.
	 */
	private boolean isOnline() {
        boolean online = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);        
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();        
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                online = true;
            } else {
                online = false;
            }
        } catch (Exception ignored) {
        }
        return online;
    }

}
