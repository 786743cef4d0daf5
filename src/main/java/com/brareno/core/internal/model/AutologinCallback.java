package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Result of an automatic login.
 */
public interface AutologinCallback {

	void onLoginSuccess(Member member);

	/** Logged in, but the member must pass the adult authentication first. */
	void onAdultAuthRequired(Member lastlogintMember);

	void onFail(Throwable throwable);
}
