package com.brareno.ui.internal.googleplay.vo;

import java.util.ArrayList;

/**
 * The purchase that PPBillingActivity is making.
 */
public class BillingData {
	private ArrayList<String> itemList;
	private String storeInAppId;
	private String tid;
	private String userPayload;
	private String developerPayload;
	private String payid;

	public ArrayList<String> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<String> itemList) {
		this.itemList = itemList;
	}

	public String getStoreInAppId() {
		return storeInAppId;
	}

	public void setStoreInAppId(String storeInAppId) {
		this.storeInAppId = storeInAppId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUserPayload() {
		return userPayload;
	}

	public void setUserPayload(String userPayload) {
		this.userPayload = userPayload;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getPayid() {
		return payid;
	}

	public void setPayid(String payid) {
		this.payid = payid;
	}
}
