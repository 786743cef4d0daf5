package com.brareno.core.internal.request.dto;

import java.util.Map;

/**
 * The platform server's answer: a result code and message, the value, and details of a failure.
 */
public class JsonResult<T> {
	private String resultCode;
	private String resultMsg;
	private T value;
	private Map<String, Object> errorParams;
	private String errorHost;
	private String errorTimestamp;
	private String errorMessage;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public T getValue() {
		return value;
	}

	public Map<String, Object> getErrorParams() {
		return errorParams;
	}

	public String getErrorHost() {
		return errorHost;
	}

	public String getErrorTimestamp() {
		return errorTimestamp;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
