package com.brareno.core;

/**
 * Told of changes of the core service's state.
 */
public interface PPStatusListener {

	/** The member was logged out; message is the json result. */
	void onLogout(String message);
}
