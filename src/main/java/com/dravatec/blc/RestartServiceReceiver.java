/*
 * Restarts LayerService on any broadcast received, first storing whatever
 * LayerService.getService() returns in a static field.
 */
package com.dravatec.blc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Overwritten on each broadcast; this class never reads it.
	 */
	static LayerService svLayerService;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		svLayerService = LayerService.getService();
		context.startService(new Intent(context.getApplicationContext(), LayerService.class));
	}
}
