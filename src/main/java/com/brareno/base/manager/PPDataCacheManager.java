/*
 * Keeps one process-wide key/value store that writes each value both to an in-memory Bundle and to
 * a private SharedPreferences file, and reads the Bundle first, falling back to the file.
 * initialize must run before any other method, because the others reach the singleton's Bundle or
 * file through the static field. Every static method is synchronized on the class, so the Bundle
 * is touched only under that lock.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.util.PPLogger;

/**
 * Manage data cache 
 * - memory & file cache
 */
public final class PPDataCacheManager {
	protected static PPLogger logger = PPLoggerManager.getLogger(PPDataCacheManager.class);
	
	/**
	 * Name of the private SharedPreferences file behind every put, get, remove and clear here.
	 */
	protected static final String KEY_SHARED_PREF = "pp_shared";
	public static final String KEY_FIREBASE_CURRENT_PROVIDER = "current_firebase_provider";

	/**
	 * Null until initialize runs, then fixed for the life of the process.
	 */
	private static volatile PPDataCacheManager cache;
	private final SharedPreferences mFile;
	/**
	 * Read-through copy of the file: it holds only keys that were put here or found in the file.
	 */
	private final Bundle mMemory = new Bundle();
	
	private PPDataCacheManager(Context context) {
		Context appContext = context.getApplicationContext();
		// Uses the application context when there is one, and otherwise the context that was
		// passed in.
		mFile = (appContext != null ? appContext : context).getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	public static synchronized void initialize(Context context) {
		// A repeated call is ignored, so the context from the first call keeps backing the store.
		if(cache != null) return;
		Context appContext = context.getApplicationContext();
		cache = new PPDataCacheManager(appContext != null ? appContext : context);
	}

	public static synchronized SharedPreferences getSharedPreferences() {
		if(cache != null) return cache.mFile;
		throw new PPInitException();
	}
	
	public static synchronized SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	public static synchronized void putBoolean(final String key, final boolean value) {
		cache.mMemory.putBoolean(key, value);
		// apply() queues the disk write in the background, so later getters read the Bundle value
		// set just above.
		getEditor().putBoolean(key, value).apply();
	}

	public static synchronized void putInt(final String key, final int value) {
		cache.mMemory.putInt(key, value);
		getEditor().putInt(key, value).apply();
	}

	public static synchronized void putLong(final String key, final long value) {
		cache.mMemory.putLong(key, value);
		getEditor().putLong(key, value).apply();
	}

	public static synchronized void putString(final String key, final String value) {
		cache.mMemory.putString(key, value);
		getEditor().putString(key, value).apply();
	}

	public synchronized static String getString(final String key, final String defaultValue) {
		// if key-value pair is not in memory cache, get the value from file and set it to memory
		String str = cache.mMemory.getString(key);
		if(str == null) {
			str = getSharedPreferences().getString(key, defaultValue);
			// Caches only when the file really holds the key, so defaults are never cached: with
			// "k" absent, getString("k", "x") returns "x" and a later getString("k", "y") returns
			// "y".
			if(getSharedPreferences().contains(key)) cache.mMemory.putString(key, str);
		}

		return str;
	}
	
	public synchronized static int getInt(final String key, final int defaultValue) {
		// The typed getters test containsKey rather than a null result, because primitive values
		// cannot be null.
		if(cache.mMemory.containsKey(key)) {
			return cache.mMemory.getInt(key);
		}
		int value = getSharedPreferences().getInt(key, defaultValue);
		if(getSharedPreferences().contains(key)) cache.mMemory.putInt(key, value);

		return value;
	}
	
	public synchronized static long getLong(final String key, final long defaultValue) {
		if(cache.mMemory.containsKey(key)) {
			return cache.mMemory.getLong(key);
		}

		long value = getSharedPreferences().getLong(key, defaultValue);
		if(getSharedPreferences().contains(key)) cache.mMemory.putLong(key, value);

		return value;
	}
	
	public synchronized static boolean getBoolean(final String key, final boolean defaultValue) {
		if(cache.mMemory.containsKey(key)) {
			return cache.mMemory.getBoolean(key);
		}
		boolean value = getSharedPreferences().getBoolean(key, defaultValue);
		if(getSharedPreferences().contains(key)) cache.mMemory.putBoolean(key, value);

		return value;
	}

	public static synchronized void remove(String key) {
		getEditor().remove(key).apply();
		cache.mMemory.remove(key);
	}
	
	/**
	 * Empties the whole pp_shared file, including keys that were never loaded into memory.
	 */
	public static synchronized void clear() {
		getEditor().clear().apply();
		cache.mMemory.clear();
	}
}
