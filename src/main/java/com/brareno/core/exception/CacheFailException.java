package com.brareno.core.exception;

/**
 * Information that the sdk keeps locally (e.g. the last sns connection) is missing.
 */
public class CacheFailException extends ApiFailException {
	private static final long serialVersionUID = 1L;

	public CacheFailException() {
		super(null, null, null, null);
	}
}
