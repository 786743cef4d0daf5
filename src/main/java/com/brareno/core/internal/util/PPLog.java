package com.brareno.core.internal.util;

import com.brareno.base.manager.PPLoggerManager;
import com.brareno.core.internal.PPConstant;

/**
 * Static log facade over {@link PPLoggerManager}; the tag defaults to {@link PPConstant#LOG_TAG}.
 */
public final class PPLog {
	private static final PPLoggerManager logger = new PPLoggerManager(PPConstant.LOG_TAG);

	private PPLog() {
	}

	private static PPLoggerManager tagged(String tag) {
		return new PPLoggerManager(tag);
	}

	public static boolean checkForcedDebugMode() {
		return logger.isForceDebug();
	}

	public static void v(String tag, String msg) {
		tagged(tag).d(msg, (Object[]) null);
	}

	public static void d(String msg) {
		logger.d(msg, (Object[]) null);
	}

	public static void d(String tag, String msg) {
		tagged(tag).d(msg, (Object[]) null);
	}

	public static void i(String msg) {
		logger.i(msg, (Object[]) null);
	}

	public static void i(String tag, String msg) {
		tagged(tag).i(msg, (Object[]) null);
	}

	public static void w(String msg) {
		logger.w(msg);
	}

	public static void w(String tag, String msg) {
		tagged(tag).w(msg);
	}

	public static void w(String msg, Throwable t) {
		logger.w(msg, t);
	}

	public static void w(String tag, String msg, Throwable t) {
		tagged(tag).w(msg, t);
	}

	public static void e(String msg) {
		logger.e(msg);
	}

	public static void e(String tag, String msg) {
		tagged(tag).e(msg);
	}

	public static void e(String msg, Throwable t) {
		logger.e(msg, t);
	}

	public static void e(String tag, String msg, Throwable t) {
		tagged(tag).e(msg, t);
	}
}
