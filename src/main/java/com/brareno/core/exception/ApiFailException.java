package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * The platform server answered with a result code other than {@link ErrorCode#API_OK}.
 */
public class ApiFailException extends PPException {
	private static final long serialVersionUID = 1L;

	public String resultCode;
	public String resultMsg;
	public Map<String, Object> errorParams;
	private String errorHost;
	private String errorTimestamp;
	private String errorMessage;

	/**
	 * @param result the server's answer, may be null
	 */
	public ApiFailException(JsonResult<?> result) {
		super(result == null ? null : result.getResultMsg());
		if (result != null) {
			resultCode = result.getResultCode();
			resultMsg = result.getResultMsg();
			errorParams = result.getErrorParams();
			errorHost = result.getErrorHost();
			errorTimestamp = result.getErrorTimestamp();
			errorMessage = result.getErrorMessage();
		}
	}

	public ApiFailException(ErrorCode errorCode) {
		this(errorCode.code, errorCode.name(), null, null);
	}

	public ApiFailException(String resultCode, String resultMsg, Map<String, Object> errorParams,
			String errorMessage) {
		super(resultMsg);
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.errorParams = errorParams;
		this.errorMessage = errorMessage;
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

	/**
	 * The message to show to the user; null when the server gave none.
	 */
	public String getErrorMessageDetail() {
		return resultMsg;
	}
}
