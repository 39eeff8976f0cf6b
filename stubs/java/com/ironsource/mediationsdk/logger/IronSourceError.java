/*
 * Stand-in for the IronSource SDK's error (the SDK is not rebuilt).
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
	private final String message;

	public IronSourceError(String message) {
		this.message = message;
	}
}
