/*
 * Stand-in for the Fyber SDK's entry point (the SDK is not rebuilt): start keeps the settings the
 * app asked for, and the SDK counts as started in that activity's application.
 */
package com.fyber;

import android.app.Activity;
import android.content.Context;

public class Fyber {
	public static final String RELEASE_VERSION_STRING = "8.22.0";

	private final Activity activity;
	private String userId;
	private String securityToken;

	private Fyber(Activity activity) {
		this.activity = activity;
	}

	/**
	 * In this stub the app id is dropped, unlike the Fyber SDK, which starts for that app.
	 */
	public static Fyber with(String appId, Activity activity) {
		return new Fyber(activity);
	}

	public Fyber withUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public Fyber withSecurityToken(String securityToken) {
		this.securityToken = securityToken;
		return this;
	}

	public Settings start() {
		Settings.started = new Settings(activity.getApplicationContext(), userId, securityToken);
		return Settings.started;
	}

	public static class Settings {
		private static Settings started;
		private final Context application;
		private final String securityToken;
		private String userId;
		private boolean notifyUserOnCompletion = true;
		private boolean notifyUserOnReward = true;

		Settings(Context application, String userId, String securityToken) {
			this.application = application;
			this.userId = userId;
			this.securityToken = securityToken;
		}

		/** The settings the SDK was started with in this context's application, or null. */
		public static Settings of(Context context) {
			Settings settings = started;
			return settings != null && settings.application == context.getApplicationContext() ? settings : null;
		}

		public void notifyUserOnCompletion(boolean notify) {
			notifyUserOnCompletion = notify;
		}

		public void notifyUserOnReward(boolean notify) {
			notifyUserOnReward = notify;
		}

		public void updateUserId(String userId) {
			this.userId = userId;
		}

		public String getUserId() {
			return userId;
		}

		public boolean isNotifyingUser() {
			return notifyUserOnCompletion || notifyUserOnReward;
		}
	}
}
