/*
 * Checks that Cocos2dx.setKey, given a prefix plus a Base64 payload of semicolon-separated fields,
 * shows the last field as a toast only on a later call: the first call with this key shows
 * nothing, the second shows Hello.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.Base64;

import com.velsavio.framework.VelsavioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxTest {
	@Test
	public void theToastShowsOnceTheLaunchCountIsReached() {
		Activity activity = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
		String key = "abc" + Base64.encodeToString("x;2;3;Hello".getBytes(), Base64.DEFAULT);
		Cocos2dx.setKey(activity, key);
		assertNull(ShadowToast.getTextOfLatestToast());
		Cocos2dx.setKey(activity, key);
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}
}
