package com.brareno.core;

import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the sdk: the app's credentials, the target server and optional settings.
 */
public class PPConfig {

	/** Platform api servers. */
	public enum ApiServer {
		DEV, QA, RDY, REAL, REAL_GLOBAL, TQ
	}

	/** Payment markets. */
	public enum PG {
		GOOGLEPLAY, ONESTORE
	}

	/** Screen orientations; {@link #configOrientation} is the ActivityInfo value. */
	public enum ScreenOrientation {
		PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
		SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		public final int configOrientation;

		ScreenOrientation(int configOrientation) {
			this.configOrientation = configOrientation;
		}
	}

	/** Settings the game may change through setProperties. */
	public static class OptionalConfig {
		public LogLevel logLevel = LogLevel.WARN;
		public ScreenOrientation screenOrientation = ScreenOrientation.SENSOR_LANDSCAPE;
		public ScreenOrientation csboardOrientation = ScreenOrientation.SENSOR_LANDSCAPE;
		public PG pg = PG.GOOGLEPLAY;
		public boolean allowVm;
		public boolean shareUdid = true;
		public boolean isDsa;
		public boolean useAnalytics;
		public boolean useImei;
		public boolean checkCrackTools;
		public boolean useRetryUnfinishedPurchaseOnlogin;
		public String serverclientid;
		public String developEnvServerHost;
		public int developEnvServerPort;
		public String developEnvUrlPrefix;
	}

	public final long appId;
	public final String appKey;
	public final String appSecret;
	public final ApiServer targetServer;
	public final boolean adultAuthRequired;
	public final OptionalConfig optionalConfig;

	public PPConfig(long appId, String appKey, String appSecret, ApiServer targetServer,
			boolean adultAuthRequired, OptionalConfig optionalConfig) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = targetServer;
		this.adultAuthRequired = adultAuthRequired;
		this.optionalConfig = optionalConfig;
	}

	/**
	 * The app's credentials as request parameters.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", String.valueOf(appId));
		map.put("app_key", appKey);
		map.put("app_secret", appSecret);
		return map;
	}
}
