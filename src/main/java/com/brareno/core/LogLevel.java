package com.brareno.core;

import android.util.Log;

/**
 * Log level of the sdk; {@link #logLevel} is the matching android.util.Log priority.
 */
public enum LogLevel {
	DEBUG(Log.DEBUG),
	WARN(Log.WARN);

	public final int logLevel;

	LogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
}
