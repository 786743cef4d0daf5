package com.brareno.core.model;

/**
 * Result codes of a purchase's verification; the same codes as the {@link ErrorCode} of the same name.
 */
public enum PayErrorCode {
	API_ERR_PAY_VERIFY(ErrorCode.API_ERR_PAY_VERIFY.code),
	API_ERR_PAY_ITEM_ALREADY_OWNED("2007"),
	API_ERR_PAY_WRONG_MEMBER("2008");

	public final String code;

	PayErrorCode(String code) {
		this.code = code;
	}
}
