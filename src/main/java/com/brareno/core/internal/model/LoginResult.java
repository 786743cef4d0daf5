package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.ArrayList;

/**
 * The server's answer to a login or a registration.
 */
public class LoginResult {
	private String accessToken;
	private Member member;
	private boolean requireAdultAuth;
	private boolean expireAdultAuth;
	private String currentAppTitle;
	private String appPublisher;
	private ArrayList<App> apps;
	private Contact contact;
	private boolean contactRequirePhoneAuth;
	private boolean contactRequireImport;
	private boolean contactFriendMapping;
	private boolean contactRequirePhoneAuthConfirm;
	private PersonCert personCert;

	public String getAccessToken() {
		return accessToken;
	}

	public Member getMember() {
		return member;
	}

	public boolean isRequireAdultAuth() {
		return requireAdultAuth;
	}

	public boolean isExpireAdultAuth() {
		return expireAdultAuth;
	}

	public String getCurrentAppTitle() {
		return currentAppTitle;
	}

	public String getAppPublisher() {
		return appPublisher;
	}

	/** Other apps whose accounts were merged into this member. */
	public ArrayList<App> getApps() {
		return apps;
	}

	public Contact getContact() {
		return contact;
	}

	public boolean isContactRequirePhoneAuth() {
		return contactRequirePhoneAuth;
	}

	public boolean isContactRequireImport() {
		return contactRequireImport;
	}

	public boolean isContactFriendMapping() {
		return contactFriendMapping;
	}

	public boolean isContactRequirePhoneAuthConfirm() {
		return contactRequirePhoneAuthConfirm;
	}

	public PersonCert getPersonCert() {
		return personCert;
	}
}
