package com.brareno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brareno.push.internal.PPPushLocalImpl;
import com.brareno.push.internal.PPPushNotifier;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;

/**
 * Receives the local push alarms (shown as notifications) and the clicks on push notifications (the app is
 * opened with the message in the extra "push_click_info"; a running SDK hands it to its delegate).
 */
public class PPReceiver extends BroadcastReceiver {
	private static final String ACTION_PUSH_CLICK = "com.brareno.push.click";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PPPushLocalImpl.ACTION_PUSH_LOCAL.equals(intent.getAction())) {
			PPPushNotifier.show(context, "local", intent.getStringExtra("message"));
		} else if (ACTION_PUSH_CLICK.equals(intent.getAction())) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch != null) {
				launch.putExtra("push_click_info", intent.getStringExtra("push_click_info"));
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(launch);
			}
			PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();
			if (pp != null && pp.getDelegate() != null) {
				pp.getDelegate().onReceiveNotification(JSONManager.composeDelegateMsgWithValue(0, intent.getStringExtra("push_click_info")));
			}
		}
	}
}
