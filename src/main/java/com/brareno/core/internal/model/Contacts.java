package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts, as they are sent to the server.
 */
public class Contacts {
	@Expose
	public List<Object> friend = new ArrayList<Object>();
}
