/*
 * Stand-in for the IronSource SDK's placement (the SDK is not rebuilt).
 */
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String name;

	public Placement(String name) {
		this.name = name;
	}
}
