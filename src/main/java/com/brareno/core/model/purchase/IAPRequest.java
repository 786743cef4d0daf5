package com.brareno.core.model.purchase;

/**
 * A ONE store purchase to make or to verify.
 */
public class IAPRequest {
	private String inappId;
	private String payDt;
	private String payId;
	private String payload;
	private ProductType useType;

	public String getInappId() {
		return inappId;
	}

	public void setInappId(String inappId) {
		this.inappId = inappId;
	}

	public String getPayDt() {
		return payDt;
	}

	public void setPayDt(String payDt) {
		this.payDt = payDt;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public ProductType getUseType() {
		return useType;
	}

	public void setUseType(ProductType useType) {
		this.useType = useType;
	}
}
