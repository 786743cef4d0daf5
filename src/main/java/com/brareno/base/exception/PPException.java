package com.brareno.base.exception;

/**
 * Failure of an sdk task, handed to {@link com.brareno.core.task.PPTaskCallback#onFail(PPException)}.
 */
public class PPException extends Exception {
	private static final long serialVersionUID = 1L;

	public PPException() {
		super();
	}

	public PPException(String message) {
		super(message);
	}

	public PPException(String message, Throwable cause) {
		super(message, cause);
	}

	public PPException(Throwable cause) {
		super(cause);
	}
}
