package com.brareno.push.model;

/**
 * A registered local push, kept so that it can be registered again.
 */
public class PushSaveData {
	private final int pushId;
	private final long aliveTime;
	private final String jsonMessage;

	public PushSaveData(int pushId, long aliveTime, String jsonMessage) {
		this.pushId = pushId;
		this.aliveTime = aliveTime;
		this.jsonMessage = jsonMessage;
	}

	public long getAliveTime() {
		return aliveTime;
	}

	public String getJsonMessage() {
		return jsonMessage;
	}
}
