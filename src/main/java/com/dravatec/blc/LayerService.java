/*
 * Runs as a foreground service that keeps two full-screen system overlay windows: a tinted
 * LinearLayout for the blue filter, and a LinearLayout that holds a PrivacyView image. Settings
 * live in static fields. getSetting loads them from the "blue_filter_pref" preferences in
 * onCreate, setters and notification actions change them, and saveSetting writes them back one key
 * per call. Notification buttons send "bluelight" and "privacy" actions back to onStartCommand.
 * Each of those toggles first passes checkActivate, which compares a saved authentication date and
 * may call ActivateChecking and start an hourly Timer. onConfigurationChanged rebuilds both
 * overlays so their sizes follow the new display metrics.
 */
package com.dravatec.blc;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Nearly all state is static, so the instance the system starts and any instance made by
 * getService read and write the same values.
 */
public class LayerService extends Service{
	/**
	 * Reassigned by each init method. initPrivacySetting uses the previous value to remove the old
	 * layout before it fetches a new one.
	 */
	private static WindowManager windowManager;
	
	/**
	 * Null until initBlueFilterSetting first runs. After that it stays attached, and only its
	 * colour and visibility change.
	 */
	private static View mBlueFilterview;
	
	private static boolean isTurnOnBlueFilter = false;
	/**
	 * Percent in the range 0..100. getColorBg turns it into an alpha value.
	 */
	private static int opacityBfPercent = 25;
	/**
	 * Values 1 to 4 pick a tint in getColorBg. Any other value gives a black tint.
	 */
	private static int settingColor = 1;
	private static boolean isTurnOnPrivacy = false;
	/**
	 * Image location is headPath + keyLandscape + currentImagePath. In portrait the landscape
	 * prefix is left out. Before a file is opened, the first 7 characters are cut off the joined
	 * string.
	 */
	private static String headPath = "file:///android_asset/";
	private static String currentImagePath = "Bear_FHD.png";
	private static String keyLandscape = "Landscape_";
	/**
	 * Mapped to view alpha as (0.6 * percent + 10) / 100, so 0..100 gives 0.1..0.7.
	 */
	private static int opacityPrPercent = 25;
	/**
	 * The image view lives inside mLineLayout. mLineLayout is the window actually added to the
	 * WindowManager.
	 */
	private static PrivacyView mPrivacyView = null;
	private static LinearLayout mLineLayout = null;
	
	/**
	 * Width divided by height of the privacy window. It is passed to PrivacyView.UpdateContent and
	 * saved to preferences.
	 */
	private static float ratioParams = 0;
	/**
	 * Last EXIF orientation read from the privacy image. changePrivacySetting compares against it
	 * to decide between a cheap update and a full rebuild.
	 */
	private static int exifImage = 0;
	
	private static boolean isStartOnBoot = true;
	private static boolean isShowNotification = true;
	
	private static boolean isAutoSetBrn = false;
	
	/**
	 * Language cached when the service is created. onConfigurationChanged uses it to detect a
	 * locale change.
	 */
	private static String language = "";
	
	/**
	 * Set only by getSetting and saveSetting. dateFromLastAuthenticated and checkKey read it, so
	 * one of those two must have run first.
	 */
	private SharedPreferences sharedpreferences;
	
	/**
	 * Built with new by getService, so it is a separate object from the service the system starts.
	 * It sees the same settings only through the static fields.
	 */
	private static LayerService svLayerService = null;
	
	private static boolean isOnService = false;
	
	public boolean getOnService(){
		return isOnService;
    }
    public void setOnService(boolean onservice){
    	isOnService = onservice;
    }
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate() {
        super.onCreate();
        
        getSetting(getApplicationContext());
        if (isTurnOnBlueFilter){
			setBlueFilterSetting(getApplicationContext(),true,opacityBfPercent);
		}
        initPrivacySetting(getApplicationContext(),currentImagePath);
        ShowNotification(getApplicationContext());
        startForeground(NOTIFICATION_ID, mBuilder.build());
        
        // Stored so that a later locale change can be told apart from other configuration changes.
        try{
			language = Locale.getDefault().getLanguage();
		} catch(Exception e){
			e.printStackTrace();
			language = "";
		}
               
    }
	@Override
	public void onStart(Intent intent, int startid){
		super.onStart(intent, startid);
	}
	
	public static LayerService getService() {
		
        if (svLayerService== null){
        	svLayerService = new LayerService();
        }
        return svLayerService;
    }
	
    @Override
    public void onDestroy() {
    	// Sends the "PleaseDontKillMe" broadcast only when checkActivate passes and the
    	// notification or either overlay is still meant to show.
    	if (checkActivate(getApplicationContext())){
    		if (isShowNotification || isTurnOnBlueFilter || isTurnOnPrivacy){
    			sendBroadcast(new Intent("PleaseDontKillMe"));
    		}
    	}
        super.onDestroy();
    }
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private Context mContext;
    private File logFile;
    private Process logProcess;
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			String ac = intent.getAction();
			if (ac != null) {
				// Matching uses contains, so any action string that includes "bluelight" toggles
				// the filter.
				if (ac.contains("bluelight")) {
					boolean activate = checkActivate(getApplicationContext());
					// When the licence check fails, MainActivity opens with INVALID_KEY_SERVICE.
					// Returning 1 (the value of START_STICKY) here skips the saving and the
					// notification refresh below.
					if (!activate){
						Intent it = new Intent(this,MainActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setAction("INVALID_KEY_SERVICE");
						startActivity(it);
						return 1;
					}
					// Flips the current state and keeps the saved percent. The first call creates
					// the overlay view.
					setBlueFilterSetting(getApplicationContext(),!isTurnOnBlueFilter,opacityBfPercent);
					try{
						// Static call on the activity. Any exception, for example when no screen
						// is showing, is logged and the flow goes on.
						BlueLightActivity.updateGUI(isTurnOnBlueFilter);
					}
					catch (Exception e){
						e.printStackTrace();
					}
					// Stops the service when nothing is left to show. stopSelf does not end this
					// method, so the new state is still saved below.
					if (!isTurnOnBlueFilter && !isTurnOnPrivacy && !isShowNotification) {
			    		
			    		if (mBlueFilterview != null) {
			    			mBlueFilterview = null;
			    		}
			    		setOnService(false);
			        	stopSelf();
			    	}
					saveSetting(this,BlueFilterConst.MODE_BF_STATE);
					// On API below 16, and only for a few listed device models, the notification
					// is refreshed here as well as by the general refresh at the end.
					if (getShowNotification() && Build.VERSION.SDK_INT< 16 && ((Build.MODEL.contains("F-01D")) || (Build.MODEL.contains("F-05E")) || (Build.MODEL.contains("SGPT113JP/S")))){
						updateNotification(getApplicationContext());
					}
				} else if (ac.contains("privacy")){
					boolean activate = checkActivate(getApplicationContext());
					if (!activate){
						Intent it = new Intent(this,MainActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setAction("INVALID_KEY_SERVICE");
						startActivity(it);
						return 1;
					}
					changePrivacyState(!isTurnOnPrivacy);
			    	try{
			    		PrivacyActivity.updateGUI(isTurnOnPrivacy);
			    	}
			    	catch (Exception e){
						e.printStackTrace();
					}
					if (!isTurnOnBlueFilter && !isTurnOnPrivacy && !isShowNotification) {
			    		
			    		if (mBlueFilterview != null) {
			    			mBlueFilterview = null;
			    		}
			    		setOnService(false);
			        	stopSelf();
			    	}
					saveSetting(this,BlueFilterConst.MODE_PRIVACY_STATE);
					if (getShowNotification() && Build.VERSION.SDK_INT< 16 && ((Build.MODEL.contains("F-01D")) || (Build.MODEL.contains("F-05E")) || (Build.MODEL.contains("SGPT113JP/S")))){
						updateNotification(getApplicationContext());
					}
				}
				else if (ac.contains("Empty_do_nothing")){
					if (getShowNotification() && Build.VERSION.SDK_INT< 16 && ((Build.MODEL.contains("F-01D")) || (Build.MODEL.contains("F-05E")) || (Build.MODEL.contains("SGPT113JP/S")))){
						updateNotification(getApplicationContext());
					}
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Rebuilds the notification so its layout matches the new toggle states.
		if (isShowNotification || isTurnOnBlueFilter || isTurnOnPrivacy){
			updateNotification(getApplicationContext());
		}
		return Service.START_STICKY;
	}
	/**
	 * Returns the EXIF orientation tag, ORIENTATION_NORMAL when the tag is absent, and 0 when
	 * ExifInterface throws IOException.
	 */
	private int getExifOrientation(String mImagePath){
		ExifInterface exif;
		try {
			exif = new ExifInterface(mImagePath);
			return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	@SuppressWarnings("deprecation")
	private int getHeightNavigationBar(Context context) {
	    int result = 0;

	    Resources resources = context.getResources();
	    int resourceId = resources.getIdentifier("navigation_bar_height",
	            "dimen", "android");
	    if (resourceId > 0) {
	        try {
				result = resources.getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				result = 0;
			}
	    }

	    return result;
	}
	/**
	 * Same lookup as getHeightNavigationBar, but without the try, so a failing read propagates to
	 * the caller.
	 */
	public int getNavigationBarHeight(Context context){
		int navigationbarheight = 0;
		int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0){
			navigationbarheight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return navigationbarheight;
	}
	
	/**
	 * Builds window params for an image that may carry EXIF rotation, and applies that rotation to
	 * mPrivacyView. The view must therefore exist before this call. It also stores and saves the
	 * orientation it reads.
	 */
	private WindowManager.LayoutParams rotateLayoutParams(Context context,String headPath,String keyLandscape,String imgPath){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		params.format = PixelFormat.TRANSPARENT;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY ;
		int configOrientation = context.getResources().getConfiguration().orientation;
		// strip the leading "file://" scheme
		int exif = getExifOrientation((headPath + keyLandscape + imgPath).substring(7));
		exifImage = exif;
		saveSetting(context, BlueFilterConst.MODE_EXIF_IMAGE);
		// Rotations of 180 degrees and the two mirror cases keep the screen's own aspect, so the
		// window matches the display.
		if (exif == ExifInterface.ORIENTATION_ROTATE_180 || exif==ExifInterface.ORIENTATION_FLIP_HORIZONTAL || exif==ExifInterface.ORIENTATION_FLIP_VERTICAL){
			if (exif == ExifInterface.ORIENTATION_FLIP_HORIZONTAL){
				mPrivacyView.setRotationY(180f);
			}else if (exif == ExifInterface.ORIENTATION_ROTATE_180){
				mPrivacyView.setRotation(180f);
			} else {
				mPrivacyView.setRotation(180f);
				mPrivacyView.setRotationY(180f);
			}
			params.width = displayMetrics.widthPixels;
			params.height = displayMetrics.heightPixels;
			params.gravity = Gravity.BOTTOM;
		} else if (exif==ExifInterface.ORIENTATION_ROTATE_90|| exif==ExifInterface.ORIENTATION_ROTATE_270 || exif==ExifInterface.ORIENTATION_TRANSPOSE || exif==ExifInterface.ORIENTATION_TRANSVERSE){
			if (exif == ExifInterface.ORIENTATION_TRANSPOSE){
				mPrivacyView.setRotation(90f);
				mPrivacyView.setRotationY(180f);
			}else if (exif == ExifInterface.ORIENTATION_ROTATE_90){
				mPrivacyView.setRotation(90f);
			}else if (exif == ExifInterface.ORIENTATION_TRANSVERSE){
				mPrivacyView.setRotation(-90f);
				mPrivacyView.setRotationY(180f);
			}else{
				mPrivacyView.setRotation(-90f);
			}
			// In portrait the longer side is heightPixels. In landscape it is widthPixels.
			if (configOrientation == Configuration.ORIENTATION_PORTRAIT){
				params.width = displayMetrics.heightPixels; 
	            params.height = displayMetrics.heightPixels; 
	            params.gravity = Gravity.BOTTOM;

				
			}else{
				params.width = displayMetrics.widthPixels; 
	            params.height = displayMetrics.widthPixels; 
	            params.gravity = Gravity.BOTTOM;
			}
		}else{
			params.width = displayMetrics.widthPixels;
			params.height = displayMetrics.heightPixels;
			params.gravity = Gravity.BOTTOM;
		}
		return params;
	}
	
/**
 * Rebuilds the privacy overlay from scratch. The old layout is removed first, so repeated calls,
 * as on a configuration change, do not stack windows. The image path is recorded even when adding
 * the window fails.
 */
@SuppressLint("NewApi")
	public void initPrivacySetting(Context context,String imgPath){
    	currentImagePath = imgPath;
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	try {
    		if (mLineLayout != null){
    			windowManager.removeView(mLineLayout);
    		}
    		windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
    		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    		mLineLayout = new LinearLayout(context);
    		mPrivacyView = new PrivacyView(context);
    		
    		WindowManager.LayoutParams params = null;
    		// Only an empty headPath goes through rotateLayoutParams and gets EXIF rotation
    		// applied. Otherwise the EXIF value is still read and saved, but the window is simply
    		// full screen.
    		if (headPath.length() == 0){
    			params = rotateLayoutParams(context,headPath,keyLandscape,imgPath);
    		}
    		else {
    			int exif = getExifOrientation((headPath + keyLandscape + imgPath).substring(7));
    			exifImage = exif;
    			saveSetting(context, BlueFilterConst.MODE_EXIF_IMAGE);
    			params = new WindowManager.LayoutParams();
    			params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    			params.format = PixelFormat.TRANSPARENT;
    			params.windowAnimations = android.R.style.Animation_Toast;
    			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY ;
    			// For one listed model the window is made taller by the navigation bar height, so
    			// the overlay also covers that area.
    			if (Build.MODEL.contains("204SH")){
    				params.width = displayMetrics.widthPixels;
    				params.height = displayMetrics.heightPixels + getHeightNavigationBar(context);
    			}
    			else{
    				params.width = displayMetrics.widthPixels; 
    	            params.height = displayMetrics.heightPixels;
    			}
    			params.gravity = Gravity.BOTTOM;
    		}
    		// Example: a 1080x1920 window gives 1080/1920 = 0.5625.
    		ratioParams = (float)params.width/params.height;
    		saveSetting(context, BlueFilterConst.MODE_RATIO);
    		int orientation = context.getResources().getConfiguration().orientation;
    		if (orientation == Configuration.ORIENTATION_PORTRAIT) // 1
					mPrivacyView.setImagePath(headPath,"",imgPath);
    		else mPrivacyView.setImagePath(headPath,keyLandscape,imgPath);
			
			// Example: opacityPrPercent 25 gives (15 + 10) / 100 = 0.25 alpha.
			mPrivacyView.setAlpha((float)(0.6 * opacityPrPercent + 10) / 100);
			mPrivacyView.setBackgroundColor(Color.TRANSPARENT);
			mPrivacyView.UpdateContent(context, ratioParams);
			
			mLineLayout.setLayoutParams(params);
			mPrivacyView.setLayoutParams(params);
			mPrivacyView.setDrawingCacheEnabled(false);
			mLineLayout.addView(mPrivacyView);
			// The layout is added even when privacy is off, just set to GONE. That is why
			// changePrivacyState only has to switch visibility.
			windowManager.addView(mLineLayout, params);
			if (isTurnOnPrivacy){
				mLineLayout.setVisibility(View.VISIBLE);
			}
			else mLineLayout.setVisibility(View.GONE);
			saveSetting(context, BlueFilterConst.MODE_HEAD_PATH);
	    	saveSetting(context, BlueFilterConst.MODE_KEY_LANDSCAPE);
	    	saveSetting(context, BlueFilterConst.MODE_PR_IMAGE_PATH);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
    }
    /**
     * A different EXIF orientation changes the window's size and rotation, so that case, or a
     * layout that does not exist yet, goes through the full initPrivacySetting. Otherwise only the
     * image and content are swapped.
     */
    public void changePrivacySetting(Context context,String imgPath){
    	int exif = getExifOrientation((headPath + keyLandscape + imgPath).substring(7));
    	if (mLineLayout != null && exif == exifImage){
    		int orientation = context.getResources().getConfiguration().orientation;
    		if (orientation == Configuration.ORIENTATION_PORTRAIT) // 1
				mPrivacyView.setImagePath(headPath,"",imgPath);
    		else mPrivacyView.setImagePath(headPath,keyLandscape,imgPath);
    		mPrivacyView.UpdateContent(context, ratioParams);
    	}else{
    		initPrivacySetting(context,imgPath);
    	}
    	// Recorded after either branch, so the next call compares against the image just applied.
    	exifImage = exif;
    	saveSetting(context, BlueFilterConst.MODE_EXIF_IMAGE);
    	saveSetting(context, BlueFilterConst.MODE_HEAD_PATH);
    	saveSetting(context, BlueFilterConst.MODE_KEY_LANDSCAPE);
    	saveSetting(context, BlueFilterConst.MODE_PR_IMAGE_PATH);
    }
    /**
     * Updates the live view at once but does not persist. Callers save MODE_PRIVACY_OPACITY
     * themselves.
     */
    public void setPrivacyOpacity(int percent){
    	opacityPrPercent = percent;
    	float limitpercent = (float)(0.6 * percent + 10) / 100;
    	if (mPrivacyView != null) mPrivacyView.setAlpha(limitpercent);
    }
    /**
     * Needs mLineLayout, which onCreate creates through initPrivacySetting. It neither persists
     * nor refreshes the notification.
     */
    public void changePrivacyState(boolean state){
    	isTurnOnPrivacy = state;
    	if (state) mLineLayout.setVisibility(View.VISIBLE);
		else mLineLayout.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
	public void initBlueFilterSetting(Context context,int percent){
    	try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			mBlueFilterview = new LinearLayout(context);
			// Disabled, non-focusable and non-clickable, so the tint never takes input away from
			// the apps beneath it.
			mBlueFilterview.setFocusable(false);
			mBlueFilterview.setClickable(false);
			mBlueFilterview.setKeepScreenOn(false);
			mBlueFilterview.setLongClickable(false);
			mBlueFilterview.setFocusableInTouchMode(false);
			mBlueFilterview.setEnabled(false);
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			if (Build.MODEL.contains("204SH")){
				params.width = displayMetrics.widthPixels;
				params.height = displayMetrics.heightPixels + getHeightNavigationBar(context);
			}
			else{
				params.height = displayMetrics.heightPixels;
				params.width = displayMetrics.widthPixels;
			}
			params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	        params.format = PixelFormat.TRANSPARENT;
	        params.windowAnimations = android.R.style.Animation_Toast;
	        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY ;
	        params.gravity = Gravity.BOTTOM;
	        mBlueFilterview.setLayoutParams(params);
	        mBlueFilterview.setBackgroundColor(getColorBg(percent,settingColor));
	        if (isTurnOnBlueFilter) mBlueFilterview.setVisibility(View.VISIBLE);
	        else mBlueFilterview.setVisibility(View.GONE);
	        windowManager.addView(mBlueFilterview, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the tint for the blue filter overlay; color selects one of four fixed RGB tints,
     * and any other value gives black at the same alpha.
     */
    public int getColorBg(int percent,int color){
    	int fr; int fg; int fb;
    	switch (color) {
		case 1:
			fr=100; fg=46; fb=0;
			break;
		case 2:
			fr=120; fg=120; fb=0;
			break;
		case 3:
			fr=76; fg=0; fb=40;
			break;
		case 4:
			fr=30; fg=30; fb=30;
			break;
		default:
			fr=0; fg=0; fb=0;
			break;
		}
    	// A negative percent becomes 10 and anything from 100 up becomes 100.
    	if (percent < 0)
    		percent = 10;
		else if (percent >= 100)
			percent = 100;
    	
		// Alpha tops out at about half opacity. Percent 25 gives (int)31.875 + 10 = 41, percent
		// 100 gives 127 + 10 = 137, and percent 0 gives 10, out of 255.
		int opacity = (int) (2.55 * (percent) * 0.5) + 10;
		return Color.argb(opacity,fr,fg,fb);
    	
    }
    
    /**
     * Creates the filter overlay on first use; later calls only recolor and toggle it. The saved
     * setting is the percent (MODE_BF_OPACITY), not the on/off state.
     */
    public void setBlueFilterSetting(Context context,boolean isOn,int percent){
    	isTurnOnBlueFilter = isOn;
    	if (mBlueFilterview == null){
    		initBlueFilterSetting(context,percent);
    		if (!isTurnOnBlueFilter) mBlueFilterview.setVisibility(View.GONE);
    		else mBlueFilterview.setVisibility(View.VISIBLE);
    	}
    	else if (isTurnOnBlueFilter){
    		// The first colour set is immediately replaced, so the visible tint comes from the
    		// percent passed in.
    		mBlueFilterview.setBackgroundColor(getColorBg(0,settingColor));
    		mBlueFilterview.setBackgroundColor(getColorBg(percent,settingColor));
    		mBlueFilterview.setVisibility(View.VISIBLE);
    	}
    	else{
    		mBlueFilterview.setVisibility(View.GONE);
    	}
    	saveSetting(context, BlueFilterConst.MODE_BF_OPACITY);
    }

    public boolean getBlueFilterSetting(){
    	return isTurnOnBlueFilter;
    }
    
    /**
     * Changes only the flag. The overlay's visibility stays as it is until the Context overload
     * runs.
     */
    public void setBlueFilterSetting(boolean bl){
    	isTurnOnBlueFilter = bl;
    }
    
    public int getBfOpacityPercent(){
    	return opacityBfPercent;
    }
    /**
     * Neither this nor setSettingColor recolours the live overlay or persists the value.
     */
    public void setOpacityBfPercent(int percent){
    	opacityBfPercent = percent;
    }
    public void setSettingColor(int color){
    	settingColor = color;
    }
    public int getSettingColor(){
    	return settingColor;
    }
    public boolean getPrivacySetting(){
    	return isTurnOnPrivacy;
    }
    public void setPrivacySetting(boolean bl){
    	isTurnOnPrivacy = bl;
    }
    public int getTransparentPrivacy(){
    	return opacityPrPercent;
    }
    public void setTransparentPrivacy(int percent){
    	opacityPrPercent = percent;
    }
    public String getCurrentImagePath(){
    	return currentImagePath;
    }
    public String getLanscape(){
    	return keyLandscape;
    }
    /**
     * Parameter order is head, image, landscape, which differs from the head + landscape + image
     * order used to join the path.
     */
    public void setCurrentImagePath(String head,String imgPath,String landscape){
    	headPath = head;
    	currentImagePath = imgPath;
    	keyLandscape = landscape;
    }
    public void setAutoBrightness(boolean isOn){
    	isAutoSetBrn = isOn;
    }
    public boolean getAutoBrightness(){
    	return isAutoSetBrn;
    }
    public void setStartOnBoot(boolean isOn){
    	isStartOnBoot = isOn;
    }
    public boolean getStartOnBoot(){
    	return isStartOnBoot;
    }
    public void setShowNotification(boolean isShown){
    	isShowNotification = isShown;
    }
    public boolean getShowNotification(){
    	return isShowNotification;
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	// Restarting foreground rebuilds the notification in the new locale.
    	if (!newConfig.locale.getLanguage().equals(language)){
    		if (isShowNotification || isTurnOnBlueFilter || isTurnOnPrivacy){
    			stopForeground(true);
    			startForeground(NOTIFICATION_ID, mBuilder.build());
    		}
    		language = newConfig.locale.getLanguage();
    	}
		super.onConfigurationChanged(newConfig);
		if(mBlueFilterview != null){
			try{
				windowManager.removeView(mBlueFilterview);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		initBlueFilterSetting(getApplicationContext(),opacityBfPercent);
		
	    initPrivacySetting(getApplicationContext(),currentImagePath);
	}

    @SuppressLint({ "SdCardPath", "SimpleDateFormat" })
	public void createLogFile(boolean isChecked) {
    	if (isChecked){
    		try {
    			File direct = new File(Environment.getExternalStorageDirectory() + "/com.dravatec.blc");
    			
    			// The Download folder is created only when the folder named after the package is
    			// absent from external storage.
    			if(!direct.exists()) {
                    File logDirectory = new File("/sdcard/Download/");
                    logDirectory.mkdirs();
                }
    			Calendar c = Calendar.getInstance();
    			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmm");
    			String date = dateformat.format(c.getTime());
                String nameFileLog = "blc" + date + ".txt";
    			logFile = new File(new File("/sdcard/Download/"),nameFileLog);
    			logFile.setWritable(true);
    			String cmd = "logcat -f " + logFile.getAbsolutePath();
                logProcess = Runtime.getRuntime().exec(cmd);
    			
    		} catch (IOException e) {
    			e.printStackTrace();
    			return;
    		}
    	}
    	else{
    		logFile.setWritable(false);
    		if (logProcess != null) {
    			logProcess.destroy();
    		}
    	}
    	
    }
    /**
     * Rebuilt each time ShowNotification runs. startForeground and updateNotification both build
     * from mBuilder.
     */
    private static RemoteViews remoteViews;
	private static NotificationCompat.Builder mBuilder; 
	private static NotificationManager mNotificationManager;
	
	
	
	/**
	 * Shared by startForeground and notify, so each update replaces the foreground notification
	 * instead of adding a new one.
	 */
	public static int NOTIFICATION_ID = 12686;
	public RemoteViews getremoteviews()
	{
		return remoteViews;
	}
    /**
     * Writes one preference chosen by a BlueFilterConst MODE_ value; unknown modes commit nothing new.
     */
    public void saveSetting(Context context, int mode){
		// Also sets the sharedpreferences field that the licence checks read. commit writes
		// synchronously on the calling thread.
		try {
			sharedpreferences = context.getSharedPreferences("blue_filter_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedpreferences.edit();
			switch(mode){
					case BlueFilterConst.MODE_NOTIFICATION:
						edit.putBoolean("SETTING_NOTIFICATION_KEY", isShowNotification);
						break;
					case BlueFilterConst.MODE_BF_STATE:
						edit.putBoolean("BLUE_FILTER_STATE_KEY", isTurnOnBlueFilter);
						break;
					case BlueFilterConst.MODE_PRIVACY_STATE:
						edit.putBoolean("PRIVACY_STATE_KEY", isTurnOnPrivacy);
						break;
					case BlueFilterConst.MODE_BF_OPACITY:
						edit.putInt("BLUE_FILTER_PERCENT_KEY", opacityBfPercent);
						break;
					case BlueFilterConst.MODE_PRIVACY_OPACITY:
						edit.putInt("PRIVACY_PERCENT_KEY", opacityPrPercent);
						break;
					case BlueFilterConst.MODE_START_ON_BOOT:
						edit.putBoolean("SETTING_START_ON_BOOT_KEY", isStartOnBoot);
						break;
					case BlueFilterConst.MODE_BF_COLOR:
						edit.putInt("BLUE_FILTER_COLOR_KEY", settingColor);
						break;
					case BlueFilterConst.MODE_RATIO:
						edit.putFloat("PRIVACY_RATIO_PARAMS", ratioParams);
						break;
					case BlueFilterConst.MODE_AUTO_BRIGHNESS:
						edit.putBoolean("SETTING_AUTO_BRIGHTNESS_KEY", isAutoSetBrn);
						break;
					case BlueFilterConst.MODE_KEY_LANDSCAPE:
						edit.putString("PRIVACY_LANDSCAPE_KEY", keyLandscape);
						break;
					case BlueFilterConst.MODE_HEAD_PATH:
						edit.putString("PRIVACY_HEAD_PATH_KEY", headPath);
						break;
					case BlueFilterConst.MODE_PR_IMAGE_PATH:
						edit.putString("PRIVACY_IMAGE_PATH", currentImagePath );
						break;
					case BlueFilterConst.MODE_EXIF_IMAGE:
						edit.putInt("PRIVACY_EXIF_IMAGE", exifImage);
						break;
			}
			// Runs for every mode, so an unrecognised mode still performs an empty commit.
			edit.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
    /**
     * Defaults here match the field initialisers, so a fresh install behaves like the static
     * starting values. Any exception leaves the fields not yet read at their previous values.
     */
    public void getSetting(Context context){
		try {
			sharedpreferences = context.getSharedPreferences("blue_filter_pref", Context.MODE_PRIVATE);
			isTurnOnBlueFilter = sharedpreferences.getBoolean("BLUE_FILTER_STATE_KEY", false);
			opacityBfPercent = sharedpreferences.getInt("BLUE_FILTER_PERCENT_KEY", 25);
			settingColor = sharedpreferences.getInt("BLUE_FILTER_COLOR_KEY", 1);
			currentImagePath = sharedpreferences.getString("PRIVACY_IMAGE_PATH", "Bear_FHD.png");
			ratioParams = sharedpreferences.getFloat("PRIVACY_RATIO_PARAMS", 0);
			isTurnOnPrivacy = sharedpreferences.getBoolean("PRIVACY_STATE_KEY", false);
			opacityPrPercent = sharedpreferences.getInt("PRIVACY_PERCENT_KEY", 25);
			isAutoSetBrn = sharedpreferences.getBoolean("SETTING_AUTO_BRIGHTNESS_KEY", false);
			
			isShowNotification = sharedpreferences.getBoolean("SETTING_NOTIFICATION_KEY", true);
			isStartOnBoot = sharedpreferences.getBoolean("SETTING_START_ON_BOOT_KEY", true);
			headPath = sharedpreferences.getString("PRIVACY_HEAD_PATH_KEY", "file:///android_asset/");
			keyLandscape = sharedpreferences.getString("PRIVACY_LANDSCAPE_KEY", "Landscape_");
			exifImage = sharedpreferences.getInt("PRIVACY_EXIF_IMAGE", 0);
			
			// Loaded here, but dateFromLastAuthenticated reads it again from preferences on each
			// check.
			lastAuthen= sharedpreferences.getString("ACTIVE_DATE_AUTHENTICATED_KEY", "");
			// With an empty head path the image is a plain file. If that file is gone, the bundled
			// asset image and prefix are restored and saved.
			if (headPath.length() == 0){
				File file = new File((headPath + keyLandscape + currentImagePath).substring(7));
				if (!file.exists()){
			    	Log.i("Image",headPath + keyLandscape +currentImagePath+ " Image not exists");
			    	setCurrentImagePath("file:///android_asset/","Bear_FHD.png","Landscape_");
			    	saveSetting(context,BlueFilterConst.MODE_HEAD_PATH);
			    	saveSetting(context,BlueFilterConst.MODE_KEY_LANDSCAPE);
			    	saveSetting(context,BlueFilterConst.MODE_PR_IMAGE_PATH);
				}
			}
			
			// Only switches the flag on. The service is marked off elsewhere, in onStartCommand.
			if (isTurnOnBlueFilter || isTurnOnPrivacy) setOnService(true);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Picks one of four notification layouts from the two feature states, and wires each button to
	 * a service action or to ManagerActivity.
	 */
	public void ShowNotification(Context context){
		
		// The four layouts cover every combination of the two booleans: neither, blue only,
		// privacy only, and both.
		if (!isTurnOnBlueFilter && !isTurnOnPrivacy){
    		remoteViews = new RemoteViews(context.getPackageName(),R.layout.custom_notification);
    	} else if (isTurnOnBlueFilter && !isTurnOnPrivacy){
    		remoteViews = new RemoteViews(context.getPackageName(),R.layout.custom_notification_blue);
    	} else if (!isTurnOnBlueFilter && isTurnOnPrivacy){
    		remoteViews = new RemoteViews(context.getPackageName(),R.layout.custom_notification_pink);
    	} else remoteViews = new RemoteViews(context.getPackageName(),R.layout.custom_notification_blue_pink);
		
		mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContent(remoteViews);
		
		mBuilder.setOngoing(true);
		
		Intent blueLightIntent = new Intent(context,LayerService.class);
		blueLightIntent.setAction("bluelight");
		blueLightIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The service PendingIntents use request code 0 but differ in action, so they stay
		// separate.
		PendingIntent blueLightPendingIntent = PendingIntent.getService(context, 0, blueLightIntent, 0);

		Intent privacyIntent = new Intent(context,LayerService.class);
		privacyIntent.setAction("privacy");
		privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent privacyPendingIntent = PendingIntent.getService(context, 0, privacyIntent, 0);

		Intent settingIntent = new Intent(context,ManagerActivity.class);
		settingIntent.setAction("call_by_notification");
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The settings button opens ManagerActivity. FLAG_UPDATE_CURRENT refreshes the extras of
		// any existing matching PendingIntent.
		PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent emtyIt = new Intent(context,LayerService.class);
		emtyIt.setAction("Empty_do_nothing");
		PendingIntent emptyIntent = PendingIntent.getService(context, 0, emtyIt, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Tapping the body sends the Empty_do_nothing action, which onStartCommand answers by
		// refreshing the notification.
		remoteViews.setOnClickPendingIntent(R.id.lnLayout, emptyIntent);
		remoteViews.setOnClickPendingIntent(R.id.btnBlueLight, blueLightPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.btnPrivacy,   privacyPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.btnSetting,   settingPendingIntent);
				
	}
	
	/**
	 * Rebuilds the whole notification first, so the layout reflects the current toggle states
	 * before it is posted.
	 */
	public void updateNotification(Context context){
	    ShowNotification(context);
	    mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * Rounds to pl decimal places. For example, Round(3.14159f, 2) scales to 314.159, rounds to
	 * 314, and returns 3.14.
	 */
	public static float Round(float val, int pl) {
	    float p = (float)Math.pow(10,pl);
	    float tmp =  Math.round(val * p);
	    return tmp/p;
	}
	
	/**
	 * First run is one hour after the call, then every hour. mContext is stored because the
	 * TimerTask reads it on the Timer thread.
	 */
	public void StartTimer(Context context){
		try{
			mContext = context;
			timer = new Timer();
			timer.scheduleAtFixedRate(new mainTask(),3600000,3600000);
		} catch (IllegalStateException e){
			e.printStackTrace();
		}

	}
	public void StopTimer(){
		try{
			if (timer != null) timer.cancel();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private static Timer timer;	
	/**
	 * Runs on the Timer's background thread. A CheckSerialKey result of 3 cancels the timer, but
	 * unlike checkKey it saves no authentication date.
	 */
	private class mainTask extends TimerTask
	{
	   @Override
	   public void run() 
	   {
		Log.d("Timer","Start timer");
		ActivateChecking atv = new ActivateChecking(mContext);
		String mSerialKey = atv.GetSerialKey();
		int result = atv.CheckSerialKey(mSerialKey);
		if (result == 3){
			StopTimer();
		}
	   }
	}
	/**
	 * A result of -1 (no saved date, or one that cannot be parsed) means invalid. Under 10 days
	 * means valid with no key check. Ten days or more defers to checkKey. For example, a date
	 * saved 12 days ago gives 12, so checkKey runs.
	 */
	public boolean checkActivate(Context context){
		boolean isValid = true;
		Calendar c = Calendar.getInstance();
		Date currentDate = c.getTime();
		int dateFromLastAuthenticated = dateFromLastAuthenticated(currentDate);
		if (dateFromLastAuthenticated == -1){
			isValid = false;
		} else if (dateFromLastAuthenticated >= 10){
			isValid = checkKey(currentDate,context);
		}
		return isValid;
	}
	public String lastAuthen = "";
	@SuppressLint("SimpleDateFormat")
	private int dateFromLastAuthenticated(Date currentDate) {
		Date saveDate = null;
		Calendar c = Calendar.getInstance();
		try {
			lastAuthen= sharedpreferences.getString("ACTIVE_DATE_AUTHENTICATED_KEY", "");
			if (lastAuthen.equals("")) saveDate = null;
			else {
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
				saveDate = dateformat.parse(lastAuthen);
			}
		} catch(Exception ex)
		{
			ex.printStackTrace();
			saveDate = null;
		}
		int itReturn = 0;
		if (saveDate != null){
			long secondFromLastAuthenticated = (currentDate.getTime() - saveDate.getTime())/1000;
			if (secondFromLastAuthenticated > 0){
				int dateFromLastAuthenticated = (int)secondFromLastAuthenticated / 60 / 60 / 24;
				itReturn = dateFromLastAuthenticated;
				Log.d("Layer Service",String.valueOf(currentDate.getTime()) + "Date = " + dateFromLastAuthenticated);
				Log.d("Layer Service","Now: " + currentDate.getTime() + " Last saved: " + saveDate.getTime());
			}
		} else itReturn = -1; //Cannot check
		return itReturn;
	}
	@SuppressLint("SimpleDateFormat")
	private boolean checkKey(Date currentDate,Context context) {
		boolean isValid = true;
		ActivateChecking actCheck = new ActivateChecking(context);
		String mSerialKey = actCheck.GetSerialKey();
		int result = actCheck.CheckSerialKey(mSerialKey);
		if (result == 1) isValid = false;
		else if (result == 2) { // recheck hourly in the background
			StartTimer(context);
		} else if (result == 3){
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
			String strCurrentDate = dateformat.format(currentDate);
			if (sharedpreferences.edit().putString("ACTIVE_DATE_AUTHENTICATED_KEY", strCurrentDate).commit()){
				Log.d("Layer Service","Save latest authenticated: " + strCurrentDate);
			}
			else Log.d("Layer Service","Cannot save authen date");
			lastAuthen = strCurrentDate;
			StopTimer();
		}
		
		return isValid;
	}
}
