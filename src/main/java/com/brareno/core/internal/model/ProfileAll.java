package com.brareno.core.internal.model;

/**
 * All of the member's profile.
 */
public class ProfileAll {
}
