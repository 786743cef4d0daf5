package com.brareno.base.exception;

/**
 * Thrown when the sdk is used before {@link com.brareno.base.PPBase#initialize(android.content.Context)}.
 */
public class PPInitException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PPInitException() {
		super("PP is not initialized");
	}
}
