package com.dravatec.blc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class ShutDownReceiver extends BroadcastReceiver {
	
	private static LayerService svLayerService = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the system shutdown broadcast is handled; any other action reaching this receiver
		// does nothing.
		if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())){
			
			svLayerService = LayerService.getService();
			
			//*****Write log*****
			Log.i("Start on boot", "On shut down");
        	//*****End write log*****
			
			//*****Enable or disable auto receiver on boot*****			
        	/**
        	 * Initiate package manager
        	 */
        	PackageManager pm = context.getPackageManager();
        	
        	/**
        	 * Create component name
        	 */
        	ComponentName compName = new ComponentName(context, StartOnBootReceiver.class);
        	
        	/**
        	 * Enable or disable component
        	 */
        	if (svLayerService.getStartOnBoot() == true){
        		// Toggling the boot receiver component means it only runs at next boot when
        		// start-on-boot is on; DONT_KILL_APP keeps this process running.
        		pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        	}
        	else{
        		pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        	}
        	
        	/**
        	 * Store setting
        	 */
        	svLayerService.saveSetting(context, BlueFilterConst.MODE_AUTO_BRIGHNESS);
        	// Both settings are stored before power-off, in this order.
        	svLayerService.saveSetting(context, BlueFilterConst.MODE_NOTIFICATION);
        	//*****End enable or disable auto receiver on boot*****
		}
	}

}
