package com.brareno.base.manager;

import android.os.Environment;
import android.util.Log;

import com.brareno.base.util.PPLogger;

import java.io.File;

import org.json.JSONObject;

/**
 * Logger implementation
 */
public final class PPLoggerManager implements PPLogger {
	
	private String mTag;
	/**
	 * Static, so one level applies to every logger instance. INFO by default, which hides d()
	 * output.
	 */
	private static int mLogLevel = Log.INFO;
	/**
	 * Null until the first check; after that the result is reused for this logger's lifetime.
	 */
	private Boolean mForceDebug;

	/**
	 * A constructor of PPLoggerManager
	 * 
	 * @param tag A TAG name used for this logger.
	 */
	public PPLoggerManager(String tag) {
		mTag = tag;
	}
	
	public static PPLoggerManager getLogger(Class<?> c) {
		return new PPLoggerManager(getTag(c));
	}

	/**
	 * 현재 설정된 LogLevel을 반환한다.
	 * 
	 * @return 현재 설정된 LogLevel (int)
	 */
	public static int getLogLevel() {
		return mLogLevel;
	}

	/**
	 * 현재 설정된 LogLevel을 설정한다. 설정한 로그레벨보다 낮은 로그는 출력하지 않는다.
	 * 
	 * @param level A new {@code LogLevel}
	 */
	public static void setLogLevel(int level) {
		mLogLevel = level;
	}

	/**
	 * Make Log Tag
	 * 
	 * @param clazz A class to generate the tag of log
	 * @return A TAG of class
	 */
	private static String getTag(Class<?> clazz) {
		return "[BrareNo]" + clazz.getSimpleName();
	}

	/**
	 * 현재 설정된 LogLevel을 기준으로 Loggable한지 판별한다.
	 * 
	 * @param level The {@link Log} level to check loggable
	 * @return Whether the specified {@code level} is Loggable based on the current {@code LogLevel} or not
	 */
	public boolean isLoggable(int level) {
		// Android levels rise from VERBOSE (2) to ERROR (6). With the level at INFO (4), DEBUG (3)
		// is dropped and WARN (5) passes.
		return mLogLevel <= level;
	}

	/**
	 * 일반적인 디버그 Logging을 수행한다.
	 */
	@Override
	public void d(String msg, Object... args) {
		// The marker file bypasses the level check for every method of this logger.
		if (isForceDebug() || isLoggable(Log.DEBUG)) {
			Log.d(mTag, formatForLogging(msg, args));
		}
	}

	/**
	 * Info Logging을 수행한다.
	 */
	@Override
	public void i(String msg, Object... args) {
		if (isForceDebug() || isLoggable(Log.INFO)) {
			Log.i(mTag, formatForLogging(msg, args));
		}
	}

	/**
	 * Warning Log를 출력한다. format을 받지 않고, Throwable을 받아서 stacktrace 정보를 같이 전달할 경우 사용한다.
	 * 
	 * @param t 로그의 출력할 Exception을 담은 객체
	 */
	@Override
	public void w(Throwable t) {
		if (isForceDebug() || isLoggable(Log.WARN)) {
			Log.w(mTag, t.toString(), t);
		}
	}

	/**
	 * Warning Log를 출력한다.
	 */
	@Override
	public void w(String msg) {
		if (isForceDebug() || isLoggable(Log.WARN)) {
			Log.w(mTag, msg);
		}
	}

	/**
	 * Warning Log를 출력한다. Format을 지원한다.
	 */
	@Override
	public void w(String msg, Object... args) {
		if (isForceDebug() || isLoggable(Log.WARN)) {
			Log.w(mTag, formatForLogging(msg, args));
		}
	}

	/**
	 * Reached when a single Throwable follows the message, because Java prefers this exact
	 * overload to varargs. The message is then not formatted.
	 */
	@Override
	public void w(String msg, Throwable t) {
		if (isForceDebug() || isLoggable(Log.WARN)) {
			Log.w(mTag, msg, t);
		}
	}

	@Override
	public void w(String msg, Throwable t, Object... args) {
		if (isForceDebug() || isLoggable(Log.WARN)) {
			Log.w(mTag, formatForLogging(msg, args), t);
		}
	}

	/**
	 * Error Log를 출력한다. format을 받지 않고, Throwable을 받아서 stacktrace 정보를 같이 전달할 경우 사용한다.
	 * 
	 * @param t 로그의 출력할 Exception을 담은 객체
	 */
	@Override
	public void e(Throwable t) {
		if (isForceDebug() || isLoggable(Log.ERROR)) {
			Log.e(mTag, t.toString(), t);
		}
	}

	/**
	 * Error Log를 출력한다.
	 */
	@Override
	public void e(String msg) {
		if (isForceDebug() || isLoggable(Log.ERROR)) {
			Log.e(mTag, msg);
		}
	}

	/**
	 * Error Log를 출력한다. Format을 지원한다.
	 */
	@Override
	public void e(String msg, Object... args) {
		if (isForceDebug() || isLoggable(Log.ERROR)) {
			Log.e(mTag, formatForLogging(msg, args));
		}
	}

	/**
	 * Error Log를 출력한다. format을 사용하지 않고, Throwable 을 함께 출력할 때 사용한다.
	 */
	@Override
	public void e(String msg, Throwable t) {
		if (isForceDebug() || isLoggable(Log.ERROR)) {
			Log.e(mTag, msg, t);
		}
	}

	@Override
	public void e(String msg, Throwable t, Object... args) {
		if (isForceDebug() || isLoggable(Log.ERROR)) {
			Log.e(mTag, formatForLogging(msg, args), t);
		}
	}

	private String formatForLogging(String msg, Object... args) {
		// Null only if a caller passes a null array explicitly; an empty varargs call gives an
		// empty array.
		if (args != null) {
			try {
				for (int index = 0; index < args.length; index++) {
					Object arg = args[index];
					if (arg instanceof JSONObject) {
						// Replaces JSONObject arguments in the caller's array with text indented
						// by 2 spaces.
						args[index] = ((JSONObject) arg).toString(2);
					}
				}
				return String.format(msg, args);
			} catch (final Exception e) {
				// A bad format string or argument mismatch logs the raw message instead of
				// throwing from a log call.
				e.printStackTrace();
				return msg;
			}
		} else {
			return msg;
		}
	}

	public boolean isForceDebug() {
		if (mForceDebug != null) {
			return mForceDebug;
		}

		try {
			// Checked once per logger; removing or adding the file later has no effect on existing
			// instances. Any error reading storage means no forced debug.
			File debugFile = new File(Environment.getExternalStorageDirectory().getPath() + "/pp-debug");
			mForceDebug = debugFile.exists();
		} catch (Exception e) {
			mForceDebug = false;
		}

		return mForceDebug;
	}
}
