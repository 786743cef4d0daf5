package com.brareno.core.internal.model;

/**
 * Member attributes that are checked and set one by one.
 */
public enum MemberAttribute {
	EMAIL, NICKNAME, PASSWORD
}
