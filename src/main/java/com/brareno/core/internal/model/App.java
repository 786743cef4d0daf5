package com.brareno.core.internal.model;

/**
 * An app of the platform.
 */
public class App {
	private String publisher;

	public String getPublisher() {
		return publisher;
	}

	@Override
	public String toString() {
		return "App [publisher=" + publisher + "]";
	}
}
