package com.brareno.core.model;

import java.util.List;

/**
 * Maintenance (inspection) state of the platform and the apps it concerns.
 */
public class Inspection {
	private YN openYn;
	private String notiUrl;
	private List<String> disableApps;
	private List<String> nonKillApps;

	public YN getOpenYn() {
		return openYn;
	}

	public String getNotiUrl() {
		return notiUrl;
	}

	/** The app is left out of the inspection. */
	public boolean isDisableApps(String appId) {
		return disableApps != null && disableApps.contains(appId);
	}

	/** The app may keep running during the inspection. */
	public boolean isNonKillApps(String appId) {
		return nonKillApps != null && nonKillApps.contains(appId);
	}
}
