package com.brareno.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brareno.base.manager.PPDataCacheManager;

/**
 * The count on the app's launcher icon.
 */
public class PPBadge {
	private static final String KEY_BADGE_COUNT = "pp_badge_count";

	public int getBadgeCount() {
		return PPDataCacheManager.getInt(KEY_BADGE_COUNT, 0);
	}

	/**
	 * Keeps the count and tells the launcher through the badge broadcast of launchers that show counts.
	 * The last argument is not used (the callers pass 0).
	 */
	public void setBadgeCount(Context context, int count, int unused) {
		PPDataCacheManager.putInt(KEY_BADGE_COUNT, count);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launch == null ? null : launch.getComponent();
		if (launcher != null) {
			Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badge.putExtra("badge_count", count);
			badge.putExtra("badge_count_package_name", launcher.getPackageName());
			badge.putExtra("badge_count_class_name", launcher.getClassName());
			context.sendBroadcast(badge);
		}
	}

	public static class Factory {
		private static final PPBadge instance = new PPBadge();

		public static PPBadge getInstance() {
			return instance;
		}
	}
}
