package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A district (city/province) or a county in it, as the profile area lists them.
 */
public class District implements Parcelable {
	private int districtSrl;
	private String districtName;
	private int countySrl;
	private String countyName;

	public District() {
	}

	private District(Parcel in) {
		districtSrl = in.readInt();
		districtName = in.readString();
		countySrl = in.readInt();
		countyName = in.readString();
	}

	public int getDistrictSrl() {
		return districtSrl;
	}

	public void setDistrictSrl(int districtSrl) {
		this.districtSrl = districtSrl;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public int getCountySrl() {
		return countySrl;
	}

	public String getCountyName() {
		return countyName;
	}

	/**
	 * Chosen as it is, without counties: the current position (-100), global (0) and 9999.
	 */
	public boolean isSpecialDistrict() {
		return districtSrl <= 0 || districtSrl == 9999;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(districtSrl);
		dest.writeString(districtName);
		dest.writeInt(countySrl);
		dest.writeString(countyName);
	}

	public static final Creator<District> CREATOR = new Creator<District>() {
		@Override
		public District createFromParcel(Parcel in) {
			return new District(in);
		}

		@Override
		public District[] newArray(int size) {
			return new District[size];
		}
	};
}
