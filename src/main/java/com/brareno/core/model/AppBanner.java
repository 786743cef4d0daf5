package com.brareno.core.model;

/**
 * A promotion banner of the app: the keyword a game opens it by, its image and the link it opens.
 */
public class AppBanner {
	private String keyword;
	private String imgUrl;
	private String linkUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
