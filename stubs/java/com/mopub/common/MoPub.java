package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MoPub SDK's entry point (com.mopub.common.MoPub), not the real SDK: the start
 * finishes on the main looper, and the start, lifecycle and consent calls are kept in order.
 */
public class MoPub {
	private static final List<String> calls = new ArrayList<String>();
	private static boolean sdkInitialized;
	private static PersonalInfoManager personalInfoManager;

	public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
		calls.add("initializeSdk");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				personalInfoManager = new PersonalInfoManager(calls);
				sdkInitialized = true;
				listener.onInitializationFinished();
			}
		});
	}

	public static boolean isSdkInitialized() {
		return sdkInitialized;
	}

	/** Null until the start has finished. */
	public static PersonalInfoManager getPersonalInformationManager() {
		return personalInfoManager;
	}

	public static void onCreate(Activity activity) {
		calls.add("onCreate");
	}

	public static void onStart(Activity activity) {
		calls.add("onStart");
	}

	public static void onRestart(Activity activity) {
		calls.add("onRestart");
	}

	public static void onResume(Activity activity) {
		calls.add("onResume");
	}

	public static void onPause(Activity activity) {
		calls.add("onPause");
	}

	public static void onStop(Activity activity) {
		calls.add("onStop");
	}

	public static void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}

	/** The calls made since the last take, in order. */
	public static List<String> takeCalls() {
		List<String> taken = new ArrayList<String>(calls);
		calls.clear();
		return taken;
	}
}
