package com.brareno.core.internal.model;

/**
 * Result of an sns OAuth authorization.
 */
public class OAuthAuthorizeResult {
}
