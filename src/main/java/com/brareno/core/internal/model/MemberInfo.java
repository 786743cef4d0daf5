package com.brareno.core.internal.model;

/**
 * A member's profile.
 */
public class MemberInfo {
	private String nickname;
	private String feeling;
	private String profileImgUrl;
	private Contact contact;

	public String getNickname() {
		return nickname;
	}

	public String getFeeling() {
		return feeling;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public Contact getContact() {
		return contact;
	}
}
