package com.brareno.core.internal.request.dto;

/**
 * The answer to one request of a composite request, already turned into its model.
 */
public class CompositeRespItem {
	private final Object resultObject;

	public CompositeRespItem(Object resultObject) {
		this.resultObject = resultObject;
	}

	public Object getResultObject() {
		return resultObject;
	}
}
