package com.mopub.common.privacy;

import java.util.List;

/**
 * Stand-in for the MoPub SDK's consent keeper (com.mopub.common.privacy.PersonalInfoManager), not
 * the real SDK: each consent given is added to the SDK's list of calls.
 */
public class PersonalInfoManager {
	private final List<String> calls;

	public PersonalInfoManager(List<String> calls) {
		this.calls = calls;
	}

	public void grantConsent() {
		calls.add("grantConsent");
	}

	public void revokeConsent() {
		calls.add("revokeConsent");
	}
}
