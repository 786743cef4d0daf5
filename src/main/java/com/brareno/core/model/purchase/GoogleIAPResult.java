package com.brareno.core.model.purchase;

/**
 * The server's verification of a Google Play purchase.
 */
public class GoogleIAPResult {
	private boolean result;
	private boolean isEffected;
	private long wrongMember;
	private String productId;
	private String orderId;
	private String productType;
	private String payId;
	private String developerPayload;
	private String userPayload;
	private String purchaseToken;
	private String googlePurchaseToken;
	private long time;
	private String subs_auto_renewing_yn;
	private String subs_start_datetime;
	private String subs_expire_datetime;

	public boolean getResult() {
		return result;
	}

	public boolean getIsEffected() {
		return isEffected;
	}

	public long getWrongMember() {
		return wrongMember;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductType() {
		return productType;
	}

	public String getPayId() {
		return payId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getUserPayload() {
		return userPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}

	public long getTime() {
		return time;
	}

	public String getSubs_auto_renewing_yn() {
		return subs_auto_renewing_yn;
	}

	public String getSubs_start_datetime() {
		return subs_start_datetime;
	}

	public String getSubs_expire_datetime() {
		return subs_expire_datetime;
	}

	@Override
	public String toString() {
		return "GoogleIAPResult [result=" + result + ", isEffected=" + isEffected + ", wrongMember=" + wrongMember
				+ ", productId=" + productId + ", orderId=" + orderId + ", payId=" + payId + "]";
	}
}
