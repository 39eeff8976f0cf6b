/*
 * Exposes a MoPub interstitial to native code, which is identified by nativeReference. The
 * constructor creates the interstitial on the UI thread and registers this object both as its ad
 * listener and as an activity listener. load, show and setKeywords queue their calls onto that
 * same thread. Each ad event is forwarded to a native method together with a provider name found
 * by inspecting the interstitial through reflection. Below Android API 16 no interstitial is
 * created: load reports failure at once, show and setKeywords do nothing, and isReady returns
 * false.
 */
package com.velsavio.ads;

import android.os.Build;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

/**
 * Wraps a MoPub interstitial and reports its events to native code.
 * The name of the underlying adapter used for the ad is deduced through
 * reflection; unrecognised custom event adapters are reported as 'MoPub'.
 */
public class MoPubInterstitialWrapper extends AbstractActivityListener implements MoPubInterstitial.InterstitialAdListener {
	/**
	 * Reported when reflection finds no custom event object at all, as opposed to 'MoPub' for an
	 * unrecognised one.
	 */
	private static final String UNKNOWN_PROVIDER = "error_unknown_provider";
	private static final String TAG = MoPubInterstitialWrapper.class.getSimpleName();

	/**
	 * Handle passed back in every native callback; nativeDestroyed sets it to 0.
	 */
	private long nativeReference;
	private MoPubInterstitial interstitial;

	public MoPubInterstitialWrapper(long nativeReference_, final String adUnitId) {
		nativeReference = nativeReference_;

		if (Build.VERSION.SDK_INT >= 16) {
			TapjoyHelper.init();
			Velsavio.addListener(this);

			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					interstitial = new MoPubInterstitial(Velsavio.getActivity(), adUnitId);
					interstitial.setInterstitialAdListener(MoPubInterstitialWrapper.this);
				}
			});
		}
	}

	public void nativeDestroyed() {
		nativeReference = 0;

		// Removes the activity listener first, then tears down the interstitial on the UI thread.
		// The ad listener is detached before destroy so that no further events reach native code.
		if (Build.VERSION.SDK_INT >= 16) {
			Velsavio.removeListener(this);
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					// The null check lets a repeated teardown, for example from both native code
					// and onDestroy, skip the second destroy.
					if (interstitial != null) {
						interstitial.setInterstitialAdListener(null);
						interstitial.destroy();
						interstitial = null;
					}
				}
			});
		}
	}

	public void load() {
		if (Build.VERSION.SDK_INT >= 16) {
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					interstitial.load();
				}
			});
		} else {
			// Reported synchronously on the calling thread with provider 'MoPub', since no
			// interstitial exists below API 16.
			onInterstitialLoadFailed(nativeReference, "MoPub");
		}
	}

	public void show() {
		if (Build.VERSION.SDK_INT >= 16) {
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					interstitial.show();
				}
			});
		}
	}

	public void setKeywords(final String keywords) {
		if (Build.VERSION.SDK_INT >= 16) {
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					interstitial.setKeywords(keywords);
				}
			});
		}
	}

	public boolean isReady() {
		// Read into a local so the null check and isReady use the same object even if the UI
		// thread clears the field in between.
		MoPubInterstitial current = interstitial;
		return Build.VERSION.SDK_INT >= 16 && current != null && current.isReady();
	}

	@Override
	public void onDestroy() {
		nativeDestroyed();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		onInterstitialLoaded(nativeReference, getProviderName(interstitial));
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		onInterstitialLoadFailed(nativeReference, getProviderName(interstitial));
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		onInterstitialShown(nativeReference, getProviderName(interstitial));
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		onInterstitialClicked(nativeReference, getProviderName(interstitial));
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		onInterstitialDismissed(nativeReference, getProviderName(interstitial));
	}

	private static String getProviderName(MoPubInterstitial interstitial) {
		String providerName = null;

		try {
			// Any exception thrown by the reflection is logged and treated the same as a missing
			// name.
			providerName = findProviderName(interstitial);
		} catch (Throwable thr) {
			Log.d(TAG, "Unable to deduce provider name", thr);
		}

		if (providerName == null) {
			Log.d(TAG, "Unable to deduce provider name");
			providerName = UNKNOWN_PROVIDER;
		}

		return providerName;
	}

	private static String findProviderName(Object interstitial) throws Exception {
		String providerName;

		// Matches on the lower-cased simple class name, and the first match in this order wins.
		// For example, GooglePlayServicesInterstitial becomes googleplayservicesinterstitial,
		// which contains google and yields Google.
		if (interstitial instanceof CustomEventInterstitial) {
			String classNameLower = interstitial.getClass().getSimpleName().toLowerCase();

			if (classNameLower.contains("adcolony")) {
				providerName = "AdColony";
			} else if (classNameLower.contains("facebook")) {
				providerName = "Facebook";
			} else if (classNameLower.contains("google")) {
				providerName = "Google";
			} else if (classNameLower.contains("inmobi")) {
				providerName = "InMobi";
			} else if (classNameLower.contains("millennial")) {
				providerName = "Millennial";
			} else if (classNameLower.contains("tapjoy")) {
				providerName = "Tapjoy";
			} else if (classNameLower.contains("vungle")) {
				providerName = "Vungle";
			} else {
				providerName = "MoPub";
			}
		} else {
			// Scans only the fields declared by the object's own class, not its superclasses, for
			// one typed CustomEventInterstitial or CustomEventInterstitialAdapter, and recurses
			// into that field's value. An adapter field therefore leads to a scan of the adapter's
			// own fields. A null field value makes the recursive call throw, and the inner catch
			// swallows that so the scan continues.
			Field[] fields = interstitial.getClass().getDeclaredFields();

			for (Field field : fields) {
				try {
					field.setAccessible(true);
					String fieldClassName = field.getType().getSimpleName();

					if (fieldClassName.equals("CustomEventInterstitial")
							|| fieldClassName.equals("CustomEventInterstitialAdapter")) {
						providerName = findProviderName(field.get(interstitial));
						if (providerName != null) {
							return providerName;
						}
					}
				} catch (Exception ignored) {
				}
			}

			// No matching field yielded a name, so null is returned and getProviderName
			// substitutes UNKNOWN_PROVIDER.
			providerName = null;
		}

		return providerName;
	}

	private native void onInterstitialLoaded(long nativeReference, String providerName);
	private native void onInterstitialLoadFailed(long nativeReference, String providerName);
	private native void onInterstitialShown(long nativeReference, String providerName);
	private native void onInterstitialClicked(long nativeReference, String providerName);
	private native void onInterstitialDismissed(long nativeReference, String providerName);
}
