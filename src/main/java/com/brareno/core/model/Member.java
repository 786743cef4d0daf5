package com.brareno.core.model;

/**
 * A platform member.
 */
public class Member {
	private long memberId;
	private String email;
	private String nickname;
	private String feeling;
	private String profileImgUrl;
	private String regPath;
	private YN anonymousYn;

	public long getMemberId() {
		return memberId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFeeling() {
		return feeling;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}

	/** How the member registered: empty for a platform id, else a {@link SnsService} name. */
	public String getRegPath() {
		return regPath;
	}

	public YN getAnonymousYn() {
		return anonymousYn;
	}
}
