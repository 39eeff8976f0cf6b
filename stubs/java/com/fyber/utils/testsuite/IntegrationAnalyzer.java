/*
 * Stand-in for the Fyber SDK's integration test suite (the SDK is not rebuilt): it starts the
 * test suite's Activity, an empty screen here.
 */
package com.fyber.utils.testsuite;

import android.app.Activity;
import android.content.Intent;

public class IntegrationAnalyzer {
	public static void showTestSuite(Activity activity) {
		activity.startActivity(new Intent(activity, TestSuiteActivity.class));
	}

	public static class TestSuiteActivity extends Activity {
	}
}
