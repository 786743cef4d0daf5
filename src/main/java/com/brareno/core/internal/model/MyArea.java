package com.brareno.core.internal.model;

/**
 * The area of the member's profile.
 */
public class MyArea {
	private long districtSrl;
	private long countySrl;

	public long getDistrictSrl() {
		return districtSrl;
	}

	public long getCountySrl() {
		return countySrl;
	}
}
