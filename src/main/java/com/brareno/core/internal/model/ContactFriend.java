package com.brareno.core.internal.model;

/**
 * A friend found through the contacts.
 */
public class ContactFriend {
	private long memberId;
	private String nickname;
	private boolean block;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isBlock() {
		return block;
	}
}
