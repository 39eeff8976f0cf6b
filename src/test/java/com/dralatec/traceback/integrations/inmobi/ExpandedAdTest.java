package com.dralatec.traceback.integrations.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dralatec.traceback.Advertising.AdType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandedAdTest {
    @Test
    public void theBannerTrackerKeepsTheExpandedAdOnTheConnectorUntilItCloses() {
        InMobiConnector connector = new TracebackInMobi(RuntimeEnvironment.getApplication(), null);
        InMobiBannerTracker tracker = new InMobiBannerTracker(connector);
        JSONObject adData = new JSONObject();
        tracker.sendEvent("bannerHash", AdType.BANNER, "1234", adData, true);
        assertTrue(connector.isReady());
        assertEquals("bannerHash", connector.getLabel());
        assertEquals(AdType.BANNER, connector.getAdType());
        assertEquals("1234", connector.getPlacement());
        assertSame(adData, connector.getJsonParams());

        tracker.sendEvent("bannerHash", AdType.BANNER, "1234", adData, false);
        assertFalse(connector.isReady());
    }
}
