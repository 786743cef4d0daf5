package com.brareno.core.model.purchase;

/**
 * Kinds of in-app products.
 */
public enum ProductType {
	CONSUMABLE, SUBSCRIPTION
}
