package com.brareno.core;

/**
 * {@link ApiCallback} that does nothing; subclasses override what they need.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(T result) {
	}

	@Override
	public void onError(Throwable e) {
	}

	@Override
	public void onAlreadyRunning() {
	}
}
