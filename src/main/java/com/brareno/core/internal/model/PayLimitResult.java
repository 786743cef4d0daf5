package com.brareno.core.internal.model;

/**
 * The member's payment limit.
 */
public class PayLimitResult {
}
