/*
 * Turns an alarm intent into a notification. It reads the title, description, id, image URL,
 * subcategory and an int image extra, and calls NotificationHelper.showNotification only when
 * title, description and subcategory are all non-empty.
 */
package com.poc.vistaraweb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.poc.vistaraweb.helper.NotificationHelper;
import com.brasavan.network.util.StringUtils;

public class AlarmBroadcast extends BroadcastReceiver {
	

		@Override
		public void onReceive(Context context, Intent intent) {
			
		String title = intent.getStringExtra("title");
		String description = intent.getStringExtra("description");
		String id = intent.getStringExtra("id");
		// Is 0 when the intent carries no such extra.
		int timebombImage=intent.getIntExtra("timebombImage",0);
		String subcategory=intent.getStringExtra("subcategory");
		String imageUrl = intent.getStringExtra("imageurl");

		if(!StringUtils.isEmpty(title) && !StringUtils.isEmpty(description)&&!StringUtils.isEmpty(subcategory)) {

			// The match ignores case, so "Sticky" also passes false as the sixth argument; every
			// other subcategory passes true.
			if (subcategory.equalsIgnoreCase("sticky")) {
				NotificationHelper.showNotification(context, title, description, id, imageUrl, false,timebombImage);
			} else {
				NotificationHelper.showNotification(context, title, description,id,imageUrl, true,timebombImage);
			}
			}
		
		}
	
	}
