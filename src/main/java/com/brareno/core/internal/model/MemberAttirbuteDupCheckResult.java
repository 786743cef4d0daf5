package com.brareno.core.internal.model;

/**
 * The server's answer whether a member attribute (e.g. an email) is still free.
 */
public enum MemberAttirbuteDupCheckResult {
	AVAILABLE
}
