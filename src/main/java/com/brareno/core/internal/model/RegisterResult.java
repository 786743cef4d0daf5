package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.ArrayList;

/**
 * Result of a registration: the new member and the apps merged into it.
 */
public class RegisterResult {
	private final Member member;
	private ArrayList<App> apps;

	public RegisterResult(Member member) {
		this.member = member;
	}

	public ArrayList<App> getApps() {
		return apps;
	}

	public void setApps(ArrayList<App> apps) {
		this.apps = apps;
	}
}
