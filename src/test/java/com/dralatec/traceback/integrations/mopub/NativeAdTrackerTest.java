package com.dralatec.traceback.integrations.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.internal.TraceUtils;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTrackerTest {
    /** As in MoPub, the native ad listens to its base ad through a listener that holds the ad. */
    static class AdsOwnListener implements BaseNativeAd.NativeEventListener {
        /**
         * Holding the ad is what lets extractNativeAd find the ad through the listener.
         */
        final NativeAd ad;
        int impressions;
        int clicks;

        AdsOwnListener(NativeAd ad) {
            this.ad = ad;
        }

        @Override
        public void onAdImpressed() {
            impressions++;
        }

        @Override
        public void onAdClicked() {
            clicks++;
        }
    }

    /**
     * The SDK's agent can't be built (its constructor stops at a hidden string); this one finds
     * fields with the agent's own TraceUtils and queues callbacks to the main looper.
     */
    private static IAgent agent() {
        return (IAgent) Proxy.newProxyInstance(IAgent.class.getClassLoader(), new Class[] {IAgent.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Returns a main-looper handler so that anything the connector posts runs
                        // when the test idles the looper.
                        if (method.getName().equals("getConnectorHandler")) {
                            return new Handler(Looper.getMainLooper());
                        }
                        // Every other call is treated as a field lookup. The first argument is the
                        // holder, as a class or an instance, and the second is the field's type.
                        Class holder = args[0] instanceof Class ? (Class) args[0] : args[0].getClass();
                        return TraceUtils.findField(holder, (Class) args[1], 0, true, 0, 0, false, 0);
                    }
                });
    }

    private static BaseNativeAd.NativeEventListener listenerOf(BaseNativeAd base) throws Exception {
        // Reads whichever listener is installed on the base ad right now, to see whether it was
        // replaced.
        return (BaseNativeAd.NativeEventListener) TraceUtils.findField(base, BaseNativeAd.NativeEventListener.class)
                .get(base);
    }

    @Test
    public void wrapsTheAdsListenerOnceAndKeepsCallingIt() throws Exception {
        // The connector's abstract methods are empty; only its agent is used by the tracker here.
        DralatecConnector connector = new DralatecConnector(RuntimeEnvironment.getApplication(), agent()) {
            @Override public void initialize() { }
            @Override public String getConnectorName() { return null; }
            @Override public String getConnectorDisplayName() { return null; }
            @Override public String getConnectorVersion() { return null; }
            @Override public String getSdkVersion() { return null; }
            @Override public String getMinAgentVersion() { return null; }
            @Override public String getMinSdkVersion() { return null; }
            @Override public String getMaxSdkVersion() { return null; }
        };
        // The tracker's lifecycle methods do nothing; only the wrapping of the listener is tested.
        NativeAdTracker tracker = new NativeAdTracker(connector) {
            @Override public void setupListeners() { }
            @Override public void register() { }
            @Override public void destroy() { }
        };
        BaseNativeAd base = new BaseNativeAd() { };
        NativeAd ad = new NativeAd("unit", base, null);
        AdsOwnListener own = new AdsOwnListener(ad);
        base.setNativeEventListener(own);

        // Running this installs the tracking wrapper in place of the ad's own listener.
        new RegisterListenerRunnable(tracker, base).run();
        BaseNativeAd.NativeEventListener wrapped = listenerOf(base);
        assertTrue(wrapped instanceof NativeAdTracker.TrackingListener);
        // the ad is still found, now through the wrapper
        assertSame(ad, tracker.extractNativeAd(base));
        // Registering a second time must not wrap the wrapper; the installed listener stays the
        // same instance.
        tracker.registerListener(base);
        assertSame(wrapped, listenerOf(base));

        // Each event passes through the wrapper and reaches the ad's own listener exactly once.
        wrapped.onAdImpressed();
        wrapped.onAdClicked();
        assertEquals(1, own.impressions);
        assertEquals(1, own.clicks);
    }
}
