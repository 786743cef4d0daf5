package com.brareno.core.internal.model;

/**
 * The member's payment limit: the limit (0 when there is none) and what remains of it.
 */
public class PayLimitResult {
	private long payLimit;
	private long payRemainingAmount;

	public long getPayLimit() {
		return payLimit;
	}

	public long getPayRemainingAmount() {
		return payRemainingAmount;
	}
}
