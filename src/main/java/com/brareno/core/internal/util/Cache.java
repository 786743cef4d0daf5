package com.brareno.core.internal.util;

import com.brareno.base.PPBase;

import java.io.File;

/**
 * Temporary files of the sdk in the app's cache dir.
 */
public final class Cache {

	private Cache() {
	}

	/**
	 * Deletes what earlier runs left: downloads (pp*.tmp) and images written for upload (seconds.ext).
	 */
	public static void cleanup() {
		File[] files = PPBase.getAppContext().getCacheDir().listFiles();
		if (files == null) return;
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && (name.matches("pp.*\\.tmp") || name.matches("\\d+\\.\\w+"))) {
				file.delete();
			}
		}
	}
}
