package com.brareno.core.exception;

/**
 * Root of the unchecked failures of core requests
 * (not {@link com.brareno.base.exception.PPException}, which is checked).
 */
public class PPException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PPException() {
		super();
	}

	public PPException(String message) {
		super(message);
	}
}
