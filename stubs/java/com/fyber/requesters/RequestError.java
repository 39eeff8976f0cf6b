/*
 * Stand-in for the Fyber SDK's request error (the SDK is not rebuilt).
 */
package com.fyber.requesters;

public class RequestError {
	private final String description;

	RequestError(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
