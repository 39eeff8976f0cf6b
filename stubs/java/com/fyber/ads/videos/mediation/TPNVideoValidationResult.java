/*
 * Stand-in for the Fyber SDK's mediation validation results (the SDK is not rebuilt).
 */
package com.fyber.ads.videos.mediation;

public enum TPNVideoValidationResult {
	Success,
	NoVideoAvailable
}
