package com.brareno.base.exception;

import com.brareno.core.PPConfig;
import com.brareno.core.model.purchase.ProductType;

/**
 * A purchase was not verified; {@link #getResultCode()} is a {@link com.brareno.core.model.PayErrorCode} code.
 */
public class PPPurchaseException extends PPException {
	private static final long serialVersionUID = 1L;

	private final String resultCode;

	public PPPurchaseException(PPConfig.PG pg, String resultCode, ProductType productType, String productId,
			String message) {
		this(pg, resultCode, productType, productId, message, null);
	}

	/**
	 * @param wrongMember id of the member who made the purchase, when it is not the logged in one
	 */
	public PPPurchaseException(PPConfig.PG pg, String resultCode, ProductType productType, String productId,
			String message, String wrongMember) {
		super(message + " (" + pg + ", " + productType + " " + productId
				+ (wrongMember == null ? "" : ", member " + wrongMember) + ")");
		this.resultCode = resultCode;
	}

	public String getResultCode() {
		return resultCode;
	}
}
