package com.brareno.core.model;

/**
 * Sns services a member can register with; the names are the member's reg_path.
 */
public enum SnsService {
	facebook, guest
}
