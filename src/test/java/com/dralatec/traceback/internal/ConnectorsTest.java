package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;

import com.dralatec.traceback.IDralatecConnector;
import com.facebook.ads.BuildConfig;
import com.fyber.Fyber;
import com.inmobi.sdk.InMobiSdk;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectorsTest {
    @Test
    public void theCoreCreatesTheConnectorsOfTheSdksPresentAndEachTellsItsSdksVersion() {
        TracebackCore core = new TracebackCore();
        // The context is set directly, without going through initialize.
        core.appContext = RuntimeEnvironment.getApplication();
        // Every name in CONNECTORS is started. Only the connectors that get created end up in
        // core.connectors.
        for (String name : TracebackCore.CONNECTORS) {
            new TracebackCore.ConnectorStart(core, name).run();
        }
        Map<String, String> versions = new HashMap<String, String>();
        for (IDralatecConnector connector : core.connectors) {
            // The map is keyed by simple class name, so a later connector with the same name would
            // overwrite an earlier one.
            versions.put(connector.getClass().getSimpleName(), connector.getSdkVersion());
        }
        // Each connector must report the version constant of the SDK present on the test
        // classpath.
        assertEquals(Fyber.RELEASE_VERSION_STRING, versions.get("TracebackFyber"));
        assertEquals(BuildConfig.VERSION_NAME, versions.get("TracebackFacebookAN"));
        assertEquals(InMobiSdk.getVersion(), versions.get("TracebackInMobi"));
        assertEquals(Tapjoy.getVersion(), versions.get("TracebackTapjoy"));
    }
}
