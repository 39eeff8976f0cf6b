package com.facebook.ads.internal;

/** Stand-in for Facebook Audience Network's ad controller; the traceback connector reads its placement by reflection. */
public class DisplayAdController {
	private final String placementId;

	public DisplayAdController(String placementId) {
		this.placementId = placementId;
	}
}
