package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Which page of a list to ask for: the index of its first item and its size.
 */
public class PagingParam {
	public final long start;
	public final int size;

	public PagingParam(long start, int size) {
		this.start = start;
		this.size = size;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("size", size);
		return map;
	}
}
