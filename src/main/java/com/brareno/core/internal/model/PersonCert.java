package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

/**
 * The member's identity certification.
 */
public class PersonCert {
	private YN regYn;

	public void setRegYn(YN regYn) {
		this.regYn = regYn;
	}
}
