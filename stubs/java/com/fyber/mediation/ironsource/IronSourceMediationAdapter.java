/*
 * Stand-in for the Fyber SDK's IronSource mediation adapter (the SDK is not rebuilt), which
 * Fyber hands to the IronSource video adapter.
 */
package com.fyber.mediation.ironsource;

public class IronSourceMediationAdapter {
}
