package com.brareno.core.internal.model;

import android.util.Patterns;

/**
 * Checks the format of member attributes before they are sent.
 */
public final class MemberValidator {

	private MemberValidator() {
	}

	/**
	 * EMAIL: an email address; PASSWORD: 6 to 16 characters; NICKNAME: 2 to 12 characters.
	 */
	public static boolean isValidMemberAttrFormat(MemberAttribute attr, String value) {
		if (value == null) {
			return false;
		}
		switch (attr) {
			case EMAIL:
				return Patterns.EMAIL_ADDRESS.matcher(value).matches();
			case PASSWORD:
				return value.length() >= 6 && value.length() <= 16;
			default:
				return value.length() >= 2 && value.length() <= 12;
		}
	}
}
