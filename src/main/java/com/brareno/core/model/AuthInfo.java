package com.brareno.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adult authentication state and the other member ids that share it.
 */
public class AuthInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean requireAdultAuth;
	private ArrayList<String> pmangidList;
	private boolean pmangidLimit;
	private int limitCount;
	private String token;

	public boolean getRequireAdultAuth() {
		return requireAdultAuth;
	}

	public ArrayList<String> getPmangidList() {
		return pmangidList;
	}

	public void setPmangidList(ArrayList<String> pmangidList) {
		this.pmangidList = pmangidList;
	}

	/** The ids joined with commas; empty when there are none. */
	public String getPmangidListStr() {
		return pmangidList == null ? "" : TextUtils.join(",", pmangidList);
	}

	public boolean getPmangidLimit() {
		return pmangidLimit;
	}

	public void setPmangidLimit(boolean pmangidLimit) {
		this.pmangidLimit = pmangidLimit;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public String token() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
