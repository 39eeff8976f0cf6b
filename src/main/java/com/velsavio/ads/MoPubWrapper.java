package com.velsavio.ads;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesInterstitial;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Static wrapper around the MoPub SDK: a single init, consent kept in sync with the SDK, and
 * lifecycle forwarding once initialization finishes.
 */
public class MoPubWrapper {
    /**
     * Set when init first runs, not when the SDK finishes; isInitialized() reports the SDK's own
     * state.
     */
    private static boolean initialized = false;
    /**
     * Defaults to no consent, so ads are requested as non-personalized ("npa" = "1") until consent
     * is given.
     */
    private static boolean userConsentGDPR = false;
    static private SdkConfiguration moPubSdkConfiguration = null;
    /**
     * Stays null until the initialization listener runs, so consent changes before then are only
     * stored.
     */
    static private PersonalInfoManager mPersonalInfoManager = null;

    public static native void onSDKInitialized();

    //returns the mopub network adapter class names from a static list that are present in the build
    private static List<String> getListOfNetworksToInitialize() {
        // Only adapters whose classes resolve are returned, so an absent network never reaches the
        // SDK's network list.
        List<String> networkAdapters = new LinkedList<>();

        //static list of mopub adapters
        networkAdapters.add("com.mopub.mobileads.AdColonyRewardedVideo");
        networkAdapters.add("com.mopub.mobileads.GooglePlayServicesRewardedVideo");
        networkAdapters.add("com.mopub.mobileads.FacebookRewardedVideo");
        networkAdapters.add("com.mopub.mobileads.IronSourceRewardedVideo");
        networkAdapters.add("com.mopub.mobileads.TapjoyRewardedVideo");
        networkAdapters.add("com.mopub.mobileads.UnityRewardedVideo");
        networkAdapters.add("com.mopub.mobileads.VungleRewardedVideo");

        List<String> classesToInit = new LinkedList<>();

        //check for mopub android adapters existence
        for (String adapter : networkAdapters) {
            try {
                Class.forName(adapter);
                //class is present, so add to list to initialize
                classesToInit.add(adapter);
            }catch (ClassNotFoundException e) {
                //class is not present, so the mopub adapter will not be initialized
                Log.w("MCAds", "Class is not present: " + adapter);
            }
        }

        return  classesToInit;
    }

    /**
     * Returns false below API 16, where the SDK is not initialized.
     */
    public static synchronized boolean init(final String adUnitId) {
        if (!initialized) {
            // Set before the work is queued, so a second call made while initialization is pending
            // queues nothing more.
            initialized = true;
            if (Build.VERSION.SDK_INT >= 16) {

                //initialization is queued to the UI thread, completion is reported through the listener
                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                    @Override
                    public void run() {
                        Bundle extras = new Bundle();
                        // Consent is read when the runnable runs, not when init is called; "npa"
                        // is "1" without consent and "0" with it.
                        extras.putString("npa", MoPubWrapper.userConsentGDPR ? "0" : "1");

                        SdkInitializationListener initializerListener = new MoPubInitializerListener();

                        MoPubWrapper.moPubSdkConfiguration = new SdkConfiguration
                                .Builder(adUnitId)
                                .withNetworksToInit(getListOfNetworksToInitialize())
                                .withMediationSettings(
                                        new GooglePlayServicesInterstitial.GooglePlayServicesMediationSettings(extras),
                                        new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras))
                                .build();
                        MoPub.initializeSdk(Velsavio.getActivity(), MoPubWrapper.moPubSdkConfiguration, initializerListener);
                    }
                });
                // True means the work was queued, not that the SDK is ready; readiness is reported
                // through onSDKInitialized.
                return true;
            } else {
                return false;
            }
        }
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isInitialized() { return MoPub.isSdkInitialized(); }

    public static void setUserConsentGDPR(boolean userConsent) {
        // Calls with an unchanged value do nothing, so grant or revoke is sent only when the value
        // changes.
        if (userConsent != MoPubWrapper.userConsentGDPR) {
            MoPubWrapper.userConsentGDPR = userConsent;

            //only try to actually change user consent on the permission system if we are initialized
            //and personal info manager has been initialized
            if (isInitialized() && MoPubWrapper.mPersonalInfoManager != null) {
                if (MoPubWrapper.userConsentGDPR) {
                    //change consent to granted
                    MoPubWrapper.mPersonalInfoManager.grantConsent();
                } else {
                    //change consent to revoked
                    MoPubWrapper.mPersonalInfoManager.revokeConsent();
                }
            }
        }
    }

    public static void setLoggingDebug(boolean enable) {
        if (enable) {
            MoPubLog.setSdkHandlerLevel(Level.FINE);
        } else {
            MoPubLog.setSdkHandlerLevel(Level.INFO);
        }
    }

    public static SdkConfiguration moPubSdkConfiguration() { return MoPubWrapper.moPubSdkConfiguration; }
    public static boolean userConsentGDPR() { return MoPubWrapper.userConsentGDPR; }

    /**
     * Runs once the SDK finishes initializing: it applies the stored consent, then starts
     * lifecycle forwarding.
     */
    private static class MoPubInitializerListener implements SdkInitializationListener {

        MoPubInitializerListener() {}

        @Override
        public void onInitializationFinished() {
            Log.d("MCAds", "MoPub initialization finished");

            //when SDK is initialized, set consent
            MoPubWrapper.mPersonalInfoManager = MoPub.getPersonalInformationManager();

            // Consent is always set explicitly, so revoke is also sent when consent was never
            // given.
            if (MoPubWrapper.userConsentGDPR) {
                //set consent to granted
                MoPubWrapper.mPersonalInfoManager.grantConsent();
            } else {
                //explicitly set that no personal information has been consented
                MoPubWrapper.mPersonalInfoManager.revokeConsent();
            }

            // The SDK is created here, after initialization, and not from the activity's own
            // onCreate.
            MoPub.onCreate(Velsavio.getActivity());

            //create activity listener for lifecycle callbacks from Velsavio SDK
            //we need this to call onResume, onPause, onStart and onStop on mopub
            MoPubActivityListener activityListener = new MoPubActivityListener();
            Velsavio.addListener(activityListener);

            // set initial status as Start and Resume because the activity will already have been resumed when adding a listener via Velsavio SDK
            activityListener.onStart();
            activityListener.onResume();

            //tells C++ MoPub is initialized
            MoPubWrapper.onSDKInitialized();
        }
    }

    //we need this to call onResume, onPause, onStart and onStop on mopub
    private static class MoPubActivityListener extends AbstractActivityListener {
        /**
         * True after onStart until onStop, so a repeated onStart, or an onRestart, is not passed
         * on.
         */
        private boolean ignoreNextStart;
        /**
         * True after onResume until onPause, so a repeated onResume is not passed on.
         */
        private boolean ignoreNextResume;

        MoPubActivityListener() {
            super();
            ignoreNextStart = false;
            ignoreNextResume = false;
        }

        @Override
        public void onPause() {
            ignoreNextResume = false;
            // Our activity is no longer in the foreground.
            MoPub.onPause(Velsavio.getActivity());
        }

        // repeated onStart and onResume calls are ignored until the matching onStop or onPause
        @Override
        public void onResume() {
            if (!ignoreNextResume) {
                ignoreNextResume = true;
                // Our activity has come to the foreground, and the user can interact with it.
                MoPub.onResume(Velsavio.getActivity());
            }
        }

        @Override
        public void onRestart() {
            if (!ignoreNextStart) {
                // Your activity will only ever call onRestart when coming back from the stopped state.
                MoPub.onRestart(Velsavio.getActivity());
            }
        }

        @Override
        public void onStart() {
            if (!ignoreNextStart) {
                ignoreNextStart = true;
                MoPub.onStart(Velsavio.getActivity());
            }
        }

        @Override
        public void onStop() {
            ignoreNextStart = false;
            MoPub.onStop(Velsavio.getActivity());
        }

        @Override
        public void onDestroy() {
            MoPub.onDestroy(Velsavio.getActivity());
        }
    }
}
