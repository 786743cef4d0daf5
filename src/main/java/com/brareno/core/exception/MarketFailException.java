package com.brareno.core.exception;

import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * A purchase failed in the market (Google Play, ONE store) or in its verification.
 */
public class MarketFailException extends ApiFailException {
	private static final long serialVersionUID = 1L;

	public MarketFailException(ErrorCode errorCode) {
		super(errorCode);
	}

	public MarketFailException(ErrorCode errorCode, Map<String, Object> errorParams) {
		super(errorCode.code, errorCode.name(), errorParams, null);
	}
}
