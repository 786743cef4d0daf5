package com.brareno.core.internal.model;

/**
 * The member's agreement to the terms and policies.
 */
public class PolicyStatus {
}
