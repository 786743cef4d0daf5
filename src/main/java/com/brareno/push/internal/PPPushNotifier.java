package com.brareno.push.internal;

import android.content.Context;

import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;

import org.json.JSONException;

/**
 * Shows a push message as a notification, for callers outside this package (PPPushMessage is package-private).
 */
public class PPPushNotifier {
	private static final PPLogger logger = PPLoggerManager.getLogger(PPPushNotifier.class);

	public static void show(Context context, String from, String message) {
		try {
			PPPushMessage pushMessage = new PPPushMessage(context, from, message);
			if (pushMessage.isAvailable()) {
				pushMessage.generateNotification();
			}
		} catch (JSONException e) {
			logger.e("invalid push message : " + message, e);
		}
	}
}
