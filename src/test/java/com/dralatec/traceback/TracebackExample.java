package com.dralatec.traceback;

import android.app.Activity;

import com.dralatec.traceback.internal.DralatecTracebackImpl;
import com.velsavio.ads.DralatecTracebackWrapper;
import com.velsavio.framework.VelsavioActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's example: the game starts it through DralatecTracebackWrapper from its running Activity,
 * then the app calls the public API; it prints what comes back and what was reported. Most of the
 * SDK's paths stop at its hidden strings, so little is reported. Run: mvn -B test -Dtest=TracebackExample
 */
@RunWith(RobolectricTestRunner.class)
public class TracebackExample {
    private static void print(String line) {
        System.out.println("traceback: " + line);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
        // The wrapper is given no activity; it works from the VelsavioActivity started above.
        DralatecTracebackWrapper.initialize("example project", "example user", true);
        DralatecTracebackWrapper.setUserConsentGDPR(true);
        // The wrapper's initialize is queued on the main looper; idling runs it before isActive is
        // read.
        ShadowLooper.idleMainLooper();
        DralatecTraceback sdk = DralatecTraceback.getInstance();
        // The cast is needed because isActive is on the implementation, not on the public type.
        print("active after initialize: " + ((DralatecTracebackImpl) sdk).isActive());

        sdk.setAdListener(new AdListener() {
            @Override
            public void adDisplayed(String source, Advertising.AdType type) {
                print("ad displayed: " + source + " " + type);
            }

            @Override
            public void adClosed(String source, Advertising.AdType type) {
                print("ad closed: " + source + " " + type);
            }
        });
        DralatecTracebackWrapper.setUserId("another user");
        // setUserId is queued on the UI thread as well, so the looper is idled before going on.
        ShadowLooper.idleMainLooper();
        sdk.addTags(Arrays.asList("example", "robolectric"));
        sdk.overrideCountryCode("DE");
        sdk.onInAppPurchaseCompleted("coins", 0.99, "EUR");
        // Any object may stand for the cross-promotion ad here; the same object type is passed to
        // displayed and closed.
        sdk.onCrossPromotionAdDisplayed(new Object(), Advertising.AdType.INTERSTITIAL, "promotion");
        sdk.onCrossPromotionAdClosed(new Object(), Advertising.AdType.INTERSTITIAL, "promotion");

        final String[] uid = {null};
        sdk.getGAIDWithFallbackAsync(activity, new UidReadyCallback() {
            @Override
            public void onUidReady(String id) {
                uid[0] = id;
            }
        });
        // Uses the same poll as the tests: at most 200 rounds of 10 ms, idling the main looper
        // each time.
        for (int i = 0; i < 200 && uid[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        print("device id: " + uid[0]);
        sdk.getUserAdActions(new UserAdActionsCallback() {
            @Override
            public void onUserAdActions(List<AdAction> actions) {
                print("user ad actions: " + actions.size());
            }
        });

        sdk.shutdown();
        // Prints the state after shutdown, to compare with the line printed after initialize.
        print("active after shutdown: " + ((DralatecTracebackImpl) sdk).isActive());
    }
}
