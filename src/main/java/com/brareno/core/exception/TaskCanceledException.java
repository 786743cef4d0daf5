package com.brareno.core.exception;

/**
 * A request was not made because its task was canceled.
 */
public class TaskCanceledException extends PPException {
	private static final long serialVersionUID = 1L;
}
