package com.brareno.core.exception;

/**
 * A request could not reach the platform server.
 */
public class RequestFailException extends PPException {
	private static final long serialVersionUID = 1L;
}
