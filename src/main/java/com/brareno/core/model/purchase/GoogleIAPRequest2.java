package com.brareno.core.model.purchase;

/**
 * What the server gives for a Google Play purchase to start.
 */
public class GoogleIAPRequest2 {
	private String developerPayload;
	private String payId;
	private String useType;

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getPayId() {
		return payId;
	}

	public String getUseType() {
		return useType;
	}
}
