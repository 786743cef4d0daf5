package com.brareno.core.model.purchase;

/**
 * What the server gives for a Google Play purchase to start (old billing screen).
 */
public class GoogleIAPRequest {
	private String developerPayload;
	private String useType;

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getUseType() {
		return useType;
	}
}
