package com.brareno.core.internal.request.dto;

/**
 * How a request authenticates: not at all, with the app's credentials or with the member's access token.
 */
public enum ApiAuthType {
	NO_AUTH, APP_AUTH, TOKEN_AUTH
}
