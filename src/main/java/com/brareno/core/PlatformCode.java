package com.brareno.core;

/**
 * External platforms whose session the game may hand over.
 */
public enum PlatformCode {
	KAKAO("KAKAO");

	public final String platformCode;

	PlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}
}
