package com.brareno.core.model.purchase;

/**
 * The server's verification of a ONE store purchase, or a purchase kept on the device.
 */
public class IAPResult {
	private boolean result;
	private boolean isEffected;
	private boolean canceled;
	private long wrongMember;
	private String productId;
	private String orderId;
	private String productType;
	private String payId;
	private String developerPayload;
	private String userPayload;
	private String purchaseToken;
	private long time;

	public boolean getResult() {
		return result;
	}

	public boolean getIsEffected() {
		return isEffected;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public long getWrongMember() {
		return wrongMember;
	}

	public String getProductId() {
		return productId;
	}

	/** The in-app id is the product's id in the store. */
	public void setInappId(String inappId) {
		this.productId = inappId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	/**
	 * CONSUMABLE for "CONSUMABLE" (kept on the device), "inapp" (the server's name) or none; else SUBSCRIPTION.
	 */
	public ProductType getProductTypeEnum() {
		if (productType == null || "CONSUMABLE".equals(productType) || "inapp".equals(productType)) {
			return ProductType.CONSUMABLE;
		}
		return ProductType.SUBSCRIPTION;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setUserPayload(String userPayload) {
		this.userPayload = userPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "IAPResult [result=" + result + ", isEffected=" + isEffected + ", canceled=" + canceled
				+ ", wrongMember=" + wrongMember + ", productId=" + productId + ", orderId=" + orderId
				+ ", productType=" + productType + ", payId=" + payId + ", time=" + time + "]";
	}
}
