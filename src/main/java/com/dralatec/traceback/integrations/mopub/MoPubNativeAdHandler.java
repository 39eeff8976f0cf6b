/*
 * Finds the MoPub native ad behind a view by reading, through reflection, the ad object held by
 * the view's MoPub click listener. setupListeners asks the agent to watch ViewGroups carrying such
 * a listener, and register subscribes to the ad-displayed event, which posts an AdUpdateRunnable
 * for the shown view. That runnable calls nativeAdFor and wrapRendererViewCache, after which the
 * renderer's view cache is a FrameAwareAdMap whose frame listeners call nativeAdFor again. destroy
 * removes the listeners that setupListeners added, using an equal config.
 */
package com.dralatec.traceback.integrations.mopub;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ClickInterface;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubCustomEventVideoNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeClickHandler;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the MoPub native ads behind displayed views and registers listeners for them.
 */
final class MoPubNativeAdHandler extends NativeAdTracker {

    /**
     * Field of the video click listener that holds the video ad. It is looked up on the first
     * matching listener and then shared by every later lookup.
     */
    private static Field videoAdField;
    /**
     * Field of type ClickInterface in the NativeClickHandler listener, cached the same way. It
     * stays null until a listener that has such a field is seen.
     */
    private static Field clickInterfaceField;

    // Counters for the branch checks below; evenCounter always stays even and
    // oddCounter always stays odd, so the trapping branches never run.
    static int evenCounter = 0;
    static int oddCounter = 1;

    private static long decodeKey = -2704068880186144592L;
    private static char[] encodedChars = {};

    MoPubNativeAdHandler(MoPubConnector connector) {
        super(connector);
    }

    /**
     * Static entry to the private findNativeAd, used by AdFrameListener and AdUpdateRunnable. It
     * yields null when the view has no recognised MoPub click listener or when reflection fails.
     */
    static BaseNativeAd nativeAdFor(MoPubNativeAdHandler handler, ViewGroup viewGroup) {
        int next = oddCounter + 87;
        evenCounter = next % 128;
        BaseNativeAd ad = handler.findNativeAd(viewGroup);
        if (next % 2 != 0) {
            ((MoPubNativeAdHandler) null).superHashCode();
        }
        return ad;
    }

    /**
     * The filter keeps a view only if it is a ViewGroup other than MediaLayout and its click
     * listener is one of the two MoPub listener kinds. For example, a LinearLayout with a
     * NativeClickHandler listener is kept, while a TextView never is.
     */
    @Override
    public final void setupListeners() {
        getAgent().setupViewListeners(buildConfig(), (new ViewFilter() {
            @Override
            public final boolean shouldKeep(View view) {
                int next = evenCounter + 51;
                oddCounter = next % 128;
                if (next % 2 == 0) {
                    boolean isViewGroup = view instanceof ViewGroup;
                    int length = ((Object[]) null).length;
                    if (!isViewGroup) {
                        return false;
                    }
                } else if (!(view instanceof ViewGroup)) {
                    return false;
                }
                // MediaLayout is itself a ViewGroup, so it has to be rejected explicitly before
                // its listener is read.
                if (view instanceof MediaLayout) {
                    return false;
                }
                ViewGroup vg = (ViewGroup) view;
                // The listener is read through the agent because View offers no public getter for
                // its click listener.
                View.OnClickListener onClickListener = MoPubNativeAdHandler.this.getAgent().getOnClickListener(vg);
                if (isNativeClickListener(onClickListener)) {
                    return true;
                }
                next = evenCounter + 83;
                oddCounter = next % 128;
                if (next % 2 == 0) {
                    boolean isVideo = isVideoClickListener(onClickListener);
                    ((MoPubNativeAdHandler) null).superHashCode();
                    if (isVideo) {
                        return true;
                    }
                } else if (isVideoClickListener(onClickListener)) {
                    return true;
                }
                next = evenCounter + 51;
                oddCounter = next % 128;
                if (next % 2 == 0) {
                    int unreachable = 12 / 0;
                    return false;
                }
                return false;
            }
        }));
        int next = oddCounter + 17;
        evenCounter = next % 128;
        if (next % 2 != 0) {
            ((MoPubNativeAdHandler) null).superHashCode();
        }
    }

    @Override
    public final void register() {
        // The event name is the shared ad-displayed constant with two decoded parts appended. The
        // second part is the same decoded string that buildConfig stores as a value.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode('\uce49', 0, 1).intern() + decode('\u5f01', 1, 11).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject metadata, Object... args) {
                // The first event argument must be the shown ViewGroup; an argument of any other
                // type fails this cast.
                ViewGroup viewGroup = (ViewGroup) getParam(0, args);
                // The ad lookup and the wrapping of the renderer cache run later on the main
                // thread through AdUpdateRunnable, not inside this callback.
                MoPubNativeAdHandler.this.postOnMainThread(new AdUpdateRunnable(MoPubNativeAdHandler.this, viewGroup));
                int next = oddCounter + 25;
                evenCounter = next % 128;
                if (next % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
            }
        });
        int next = evenCounter + 13;
        oddCounter = next % 128;
        if (next % 2 == 0) {
            int unreachable = 84 / 0;
        }
    }

    @Override
    public final void destroy() {
        int next = evenCounter + 63;
        oddCounter = next % 128;
        // A fresh config is built here instead of a stored one. Removal relies on it matching the
        // config from setupListeners, since buildConfig puts the same entries on each call.
        getAgent().removeViewListeners(buildConfig());
        next = oddCounter + 41;
        evenCounter = next % 128;
    }

    /**
     * Holds six entries with decoded keys: the ViewGroup class name, two true flags, the
     * TracebackMoPub class name and two decoded values.
     */
    private static JSONObject buildConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put(decode('\0', 12, 15).intern(), ViewGroup.class.getName());
            config.put(decode('\u349e', 27, 14).intern(), decode('\u5f01', 1, 11).intern());
            config.put(decode('\uabc0', 41, 10).intern(), true);
            config.put(decode('\ud699', 51, 9).intern(), true);
            config.put(decode('\ua2b1', 60, 11).intern(), TracebackMoPub.class.getName());
            config.put(decode('\u4249', 71, 12).intern(), decode('\0', 83, 1).intern());
            int next = evenCounter + 9;
            oddCounter = next % 128;
        } catch (JSONException e) {
            // A JSONException is only logged, and the config is still returned with whatever
            // entries were added before the failure.
            LogUtils.LogError(decode('\0', 84, 26).intern(), decode('\u19ef', 110, 29).intern() + e + decode('\ua0a9', 139, 3).intern() + e.getLocalizedMessage());
        }
        int next = evenCounter + 21;
        oddCounter = next % 128;
        return config;
    }

    /**
     * True only for a non-null listener whose class is declared inside NativeClickHandler. A
     * top-level listener class has no enclosing class, so it gives false.
     */
    private static boolean isNativeClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            int next = evenCounter + 39;
            oddCounter = next % 128;
            boolean hasEnclosingClass;
            if (next % 2 == 0) {
                Class<?> enclosingClass = onClickListener.getClass().getEnclosingClass();
                int length = ((Object[]) null).length;
                hasEnclosingClass = enclosingClass != null;
            } else {
                hasEnclosingClass = onClickListener.getClass().getEnclosingClass() != null;
            }
            if (hasEnclosingClass && onClickListener.getClass().getEnclosingClass().equals(NativeClickHandler.class)) {
                return true;
            }
        }
        int next = evenCounter + 23;
        oddCounter = next % 128;
        return false;
    }

    /**
     * Same test as isNativeClickListener, with MoPubVideoNativeAd as the required enclosing class.
     */
    private static boolean isVideoClickListener(View.OnClickListener onClickListener) {
        if (onClickListener == null) {
            return false;
        }
        if (onClickListener.getClass().getEnclosingClass() == null) {
            return false;
        }
        int next = oddCounter + 119;
        evenCounter = next % 128;
        if (!onClickListener.getClass().getEnclosingClass().equals(MoPubCustomEventVideoNative.MoPubVideoNativeAd.class)) {
            return false;
        }
        next = oddCounter + 113;
        evenCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return true;
    }

    /**
     * Given a view finds the ad for the view if any
     * and returns it
     *
     * @param viewGroup the view to use for the extraction
     * @return the base ad if any
     */
    private BaseNativeAd findNativeAd(ViewGroup viewGroup) {
        // Any reflection or cast failure is reported to the agent as an integration error, and the
        // method then returns null.
        try {
            View.OnClickListener onClickListener = getAgent().getOnClickListener(viewGroup);

            if (isNativeClickListener(onClickListener)) {
                int next = oddCounter + 29;
                evenCounter = next % 128;
                boolean cached;
                if (next % 2 != 0) {
                    Field field = clickInterfaceField;
                    int unreachable = 34 / 0;
                    cached = field != null;
                } else {
                    cached = clickInterfaceField != null;
                }
                // The ClickInterface field is searched for only on the first listener of this
                // kind. setAccessible is applied once, at that point, and the field is reused for
                // every later view.
                if (!cached) {
                    next = evenCounter + 21;
                    oddCounter = next % 128;
                    Field field;
                    if (next % 2 != 0) {
                        field = clickInterfaceField = getAgent().getFirstFieldOfType(onClickListener, ClickInterface.class);
                    } else {
                        field = clickInterfaceField = getAgent().getFirstFieldOfType(onClickListener, ClickInterface.class);
                        ((MoPubNativeAdHandler) null).superHashCode();
                    }
                    // When the listener has no such field nothing is cached, so the next call
                    // searches again.
                    if (field == null) {
                        next = oddCounter + 41;
                        evenCounter = next % 128;
                        return null;
                    }
                    clickInterfaceField.setAccessible(true);
                }
                // The ClickInterface held by the listener is taken to be the ad itself. A value of
                // any other type throws here and ends in the catch below.
                return (BaseNativeAd) clickInterfaceField.get(onClickListener);
            } else {
                if (!isVideoClickListener(onClickListener)) {
                    return null;
                }
                int next = evenCounter + 39;
                oddCounter = next % 128;
                // Cached like clickInterfaceField, except that here the field's declared type is
                // already the ad class.
                if (videoAdField == null) {
                    next = evenCounter + 73;
                    oddCounter = next % 128;
                    if (next % 2 == 0) {
                        Field field = videoAdField = getAgent().getFirstFieldOfType(onClickListener, MoPubCustomEventVideoNative.MoPubVideoNativeAd.class);
                        int length = ((Object[]) null).length;
                        if (field == null) {
                            return null;
                        }
                    } else if ((videoAdField = getAgent().getFirstFieldOfType(onClickListener, MoPubCustomEventVideoNative.MoPubVideoNativeAd.class)) == null) {
                        return null;
                    }
                }
                return (BaseNativeAd) videoAdField.get(onClickListener);
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\0', 84, 26).intern(), decode('\u50b2', 142, 33).intern(), decode('\0', 175, 5).intern(), e);
        }
        return null;
    }

    /**
     * Replaces the view cache of the ad's renderer with a map that watches every cached view.
     */
    static void wrapRendererViewCache(MoPubNativeAdHandler handler, NativeAd nativeAd) {
        try {
            Field viewCacheField = null;
            // Only the static and the video renderers are handled. For any other renderer
            // viewCacheField stays null, the read below throws, and the failure is reported.
            MoPubAdRenderer adRenderer = nativeAd.getMoPubAdRenderer();
            if (adRenderer instanceof MoPubStaticNativeAdRenderer) {
                int next = evenCounter + 103;
                oddCounter = next % 128;
                // The first WeakHashMap-typed field declared by the renderer class is taken to be
                // its view cache.
                viewCacheField = handler.getAgent().getFirstFieldOfType(MoPubStaticNativeAdRenderer.class, WeakHashMap.class);
                if (next % 2 == 0) {
                    int unreachable = 87 / 0;
                }
            } else if (adRenderer instanceof MoPubVideoNativeAdRenderer) {
                int next = oddCounter + 83;
                evenCounter = next % 128;
                viewCacheField = handler.getAgent().getFirstFieldOfType(MoPubVideoNativeAdRenderer.class, WeakHashMap.class);
                if (next % 2 != 0) {
                    ((MoPubNativeAdHandler) null).superHashCode();
                }
            }
            WeakHashMap map = (WeakHashMap) viewCacheField.get(adRenderer);
            // The current cache is passed to the wrapper, and the wrapper is written back into the
            // field. Every view the renderer caches afterwards goes through FrameAwareAdMap.put
            // and gets a frame listener.
            viewCacheField.set(adRenderer, new FrameAwareAdMap(handler, map));
        } catch (Exception e) {
            handler.getAgent().sendErrorForIntegration(decode('\0', 84, 26).intern(), decode('\0', 180, 36).intern(), decode('\0', 175, 5).intern(), e);
        }
    }

    /**
     * Builds a string of length chars read from encodedChars starting at offset. Each char is
     * XORed with index times decodeKey, cut to 16 bits, and with key, so the same stored char
     * gives a different result at each position.
     */
    static String decode(char key, int offset, int length) {
        int next = evenCounter + 27;
        oddCounter = next % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            next = oddCounter + 119;
            evenCounter = next % 128;
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
            index++;
        }
        return new String(chars);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
