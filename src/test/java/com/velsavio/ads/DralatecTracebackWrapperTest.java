package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralatec.traceback.internal.DralatecTracebackImpl;
import com.velsavio.framework.VelsavioActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DralatecTracebackWrapperTest {
	@After
	public void shutdown() {
		DralatecTracebackImpl.getInstance().shutdown();
	}

	/** A field of the SDK's core, which has no getter for what the game told it. */
	private static Object core(String name) throws Exception {
		Field coreField = DralatecTracebackImpl.class.getDeclaredField("core");
		coreField.setAccessible(true);
		// The core is private, so it is read through reflection.
		Object core = coreField.get(DralatecTracebackImpl.getInstance());
		Field field = core.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(core);
	}

	@Test
	public void initializeAndUserIdRunOnTheUiThreadConsentOnTheCallersThread() throws Exception {
		Robolectric.buildActivity(VelsavioActivity.class).setup();
		DralatecTracebackWrapper.initialize("project", "first user", false);
		DralatecTracebackWrapper.setUserId("second user");
		// Both calls were queued on the UI thread, so neither has taken effect before the looper
		// is idled.
		assertFalse(DralatecTracebackImpl.getInstance().isActive());
		assertFalse("second user".equals(core("userId")));

		// Running the queued tasks applies initialize first and then the user id.
		ShadowLooper.idleMainLooper();
		assertTrue(DralatecTracebackImpl.getInstance().isActive());
		assertEquals("project", core("gameId"));
		assertEquals("second user", core("userId"));

		DralatecTracebackWrapper.setUserConsentGDPR(false);
		// Consent takes effect at once on the calling thread, without idling the looper.
		assertEquals(Boolean.FALSE, core("consent"));
	}
}
