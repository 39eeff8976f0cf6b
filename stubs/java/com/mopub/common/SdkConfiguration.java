package com.mopub.common;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the MoPub SDK's start configuration (com.mopub.common.SdkConfiguration), not the
 * real SDK: it keeps the ad unit, the network adapters to start and the mediation settings.
 */
public class SdkConfiguration {
	private final String adUnitId;
	private final List<String> networksToInit;
	private final List<MediationSettings> mediationSettings;

	private SdkConfiguration(Builder builder) {
		adUnitId = builder.adUnitId;
		networksToInit = builder.networksToInit;
		mediationSettings = builder.mediationSettings;
	}

	public List<String> getNetworksToInit() {
		return networksToInit;
	}

	public List<MediationSettings> getMediationSettings() {
		return mediationSettings;
	}

	public static class Builder {
		private final String adUnitId;
		private List<String> networksToInit;
		private List<MediationSettings> mediationSettings;

		public Builder(String adUnitId) {
			this.adUnitId = adUnitId;
		}

		public Builder withNetworksToInit(List<String> networksToInit) {
			this.networksToInit = networksToInit;
			return this;
		}

		public Builder withMediationSettings(MediationSettings... mediationSettings) {
			this.mediationSettings = Arrays.asList(mediationSettings);
			return this;
		}

		public SdkConfiguration build() {
			return new SdkConfiguration(this);
		}
	}
}
