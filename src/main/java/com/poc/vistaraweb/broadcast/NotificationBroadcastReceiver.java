/*
 * Syncs tracking on every broadcast it receives. Then, for the "notificationOpen" action in any
 * case and a non-empty "id" extra, it reports that id with status "dismissed" through
 * ApiClient.trackGcm.
 */
package com.poc.vistaraweb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.poc.vistaraweb.service.ApiClient;
import com.brasavan.network.service.TrackingSync;
import com.brasavan.network.util.StringUtils;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		TrackingSync.getInstance().syncTracking(context);
		
		if ("notificationOpen".equalsIgnoreCase(intent.getAction())) {
			String id = intent.getStringExtra("id");
			if (!StringUtils.isEmpty(id)) {
				ApiClient.getInstance().trackGcm(context,id, "dismissed");
			}
		}
	}

}
