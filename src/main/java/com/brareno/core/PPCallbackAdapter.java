package com.brareno.core;

import com.brareno.core.task.PPTaskCallback;

/**
 * {@link PPTaskCallback} that is also told when a request failed without an exception.
 */
public class PPCallbackAdapter<T> extends PPTaskCallback<T> {

	public PPCallbackAdapter() {
		super();
	}

	public PPCallbackAdapter(PPTaskCallback<T> callback) {
		super(callback);
	}

	/**
	 * Request failed; does nothing unless overridden.
	 * @param data what is known of the failed item, may be null
	 */
	public void onError(T data) {
	}
}
