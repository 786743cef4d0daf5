package com.brareno.core;

/**
 * Callback of an api request of {@link com.brareno.core.internal.PPCore}.
 */
public interface ApiCallback<T> {

	/** Called before the request is sent. */
	void onPrepare();

	void onSuccess(T object);

	void onError(Throwable e);

	/** Called instead of sending when the same request is still running. */
	void onAlreadyRunning();
}
