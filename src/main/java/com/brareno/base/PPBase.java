package com.brareno.base;

import android.content.Context;

import com.brareno.base.manager.PPDataCacheManager;

/**
 * Holds the application context that the whole sdk shares.
 */
public final class PPBase {
	private static volatile Context appContext;

	private PPBase() {
	}

	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		PPDataCacheManager.initialize(appContext);
	}

	public static Context getAppContext() {
		return appContext;
	}
}
