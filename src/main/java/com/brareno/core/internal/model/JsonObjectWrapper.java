package com.brareno.core.internal.model;

import com.google.gson.JsonObject;

/**
 * Keeps a JSON object of the server's answer as it is (see PPGsonManager).
 */
public class JsonObjectWrapper {
	private JsonObject jsonObject;

	public JsonObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JsonObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	@Override
	public String toString() {
		return String.valueOf(jsonObject);
	}
}
