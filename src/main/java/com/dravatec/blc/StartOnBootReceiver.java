package com.dravatec.blc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartOnBootReceiver extends BroadcastReceiver {

	/**
	 * Static, so it keeps the last service reference between broadcasts in the same process.
	 */
	private static LayerService svLayerService = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

			svLayerService = LayerService.getService();
			// Loads the settings first, because the check below reads them.
			svLayerService.getSetting(context);

			// MainActivity loads the settings and closes itself on this action.
			Intent intentMain = new Intent(context, MainActivity.class);
			// Required because a receiver's context is not an Activity. Without a new task,
			// startActivity throws.
			intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentMain.setAction("Start From Boot");
			context.startActivity(intentMain);

			// Same rule as MainActivity.onResume: a stored serial and a feature that needs the
			// service.
			ActivateChecking actCheck = new ActivateChecking(context);
			if (actCheck.IsSerialExist() && (svLayerService.getShowNotification()
					|| svLayerService.getBlueFilterSetting() || svLayerService.getPrivacySetting())) {
				context.startService(new Intent(context, LayerService.class));
			}
		}
	}
}
