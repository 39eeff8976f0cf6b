/*
 * Stand-in for the Fyber SDK's listener of user activity on a mediated ad (the SDK is not rebuilt);
 * the traceback connector finds the ad's views and fields by this type.
 */
package com.fyber.mediation;

public interface MediationUserActivityListener {
}
