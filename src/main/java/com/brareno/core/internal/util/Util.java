package com.brareno.core.internal.util;

import android.content.Context;
import android.os.Build;

import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.device.PPDevice;
import com.brareno.device.model.LocalCd;
import com.brareno.device.util.PPDeviceUtil;
import com.google.gson.Gson;

import java.io.Closeable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers of the core; device facts come from {@link PPDeviceUtil}, gson from {@link PPGsonManager}.
 */
public final class Util {

	private Util() {
	}

	/**
	 * @param keyValues key, value, key, value...
	 */
	public static Map<String, Object> newMap(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return map;
	}

	@SafeVarargs
	public static <T> List<T> newList(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	public static Map<String, Object> copyMap(Map<String, Object> map) {
		return new HashMap<String, Object>(map);
	}

	public static Gson getGson() {
		return PPGsonManager.getInstance();
	}

	public static void closeQuietly(Closeable closeable) {
		PPStreamUtil.closeQuietly(closeable);
	}

	public static String getLocale() {
		return PPDeviceUtil.getLocale();
	}

	public static LocalCd getLocaleCode() {
		return PPDeviceUtil.getLocaleCode();
	}

	public static boolean isVM() {
		return PPDeviceUtil.isVM();
	}

	public static boolean isRootedDevice() {
		return PPDeviceUtil.isRootedDevice();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			PPLog.w("getAppVersion", e);
			return "";
		}
	}

	public static String makeUserAgentInfo(String sdkVersion) {
		return sdkVersion + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * The device's id salted with the app's package, for the game's own requests.
	 */
	public static String getSaltSecureId(Context context) {
		return getMd5(PPDevice.getAndroidId() + context.getPackageName());
	}

	public static String getMd5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
