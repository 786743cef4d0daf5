package com.brareno.push;

import android.app.Activity;
import android.content.Context;

import com.brareno.push.internal.PPPushLocalImpl;

/**
 * Local pushes: alarms that show a notification when they go off.
 */
public interface PPPushLocal {

	void setPushAllow(boolean isPushAllow);

	boolean isPushAllow();

	void registerAlarm(Context context, int pushId, long intervalTime, String jsonMessage);

	void cancelAlarm(Context context, int pushId);

	void cancelAllAlarm(Context context);

	boolean checkScheduleExactAlarms(Context context);

	void requestScheduleExactAlarm(Activity activity);

	class Factory {
		private static final PPPushLocal instance = new PPPushLocalImpl();

		public static PPPushLocal getInstance() {
			return instance;
		}
	}
}
