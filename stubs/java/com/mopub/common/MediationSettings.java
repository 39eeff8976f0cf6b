package com.mopub.common;

/** Stand-in for the MoPub SDK's per-network settings type (com.mopub.common.MediationSettings), not the real SDK. */
public interface MediationSettings {
}
