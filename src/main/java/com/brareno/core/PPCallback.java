package com.brareno.core;

/**
 * Callback of the sdk's public api; both methods get a json message.
 */
public interface PPCallback {

	void onSuccess(String data);

	void onError(String errorMessage);
}
