package com.brareno.base.exception;

/**
 * The user cancelled the task.
 */
public class PPCancelException extends PPException {
	private static final long serialVersionUID = 1L;

	public PPCancelException(String message) {
		super(message);
	}
}
