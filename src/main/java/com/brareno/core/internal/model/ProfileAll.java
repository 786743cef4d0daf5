package com.brareno.core.internal.model;

/**
 * All of the member's profile, handed to the game as it came.
 */
public class ProfileAll {
	private String nickname;
	private String gender;
	private long districtSrl;
	private long countySrl;
	private String profileImgUrl;
	private String feeling;
}
