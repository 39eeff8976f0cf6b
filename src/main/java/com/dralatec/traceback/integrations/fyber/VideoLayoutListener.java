/*
 * Watches layout changes of an ad activity's content view to hook the ad's video view and to
 * notice the embedded browser. When a non-WebView child that is a MediationUserActivityListener
 * exposes a VideoView, it installs a VideoTouchListener carrying the URL from findUrl. It reports
 * the browser appearing and disappearing through adListener's browser handlers on its callback
 * path. videoReplaced and browserShown persist across layout passes, so each transition is
 * reported once.
 */
package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.fyber.mediation.MediationUserActivityListener;
import com.dralatec.traceback.CallbackSafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

final class VideoLayoutListener implements View.OnLayoutChangeListener {

    /*package*/ final FyberAdListener adListener;
    /*package*/ final WeakReference<Activity> activityRef;

    /**
     * Mixed with each character position in decode to produce this class's string constants.
     */
    private static long xorKey = -83596570304281701L;
    private static char[] encodedChars = {};


    /*package*/ VideoLayoutListener(FyberAdListener adListener,
                                    WeakReference<Activity> activityRef) {
        this.adListener = adListener;
        this.activityRef = activityRef;
        this.videoReplaced = false;
        this.browserShown = false;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        boolean foundBrowser = false;
        if(!(v instanceof ViewGroup)) {
            return;
        }

        try {
            ViewGroup group = (ViewGroup) v;

            // Children are only scanned when there is more than one; with one or none, a browser
            // marked as shown is reported closed below.
            if(group.getChildCount() > 1) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);

                    // A child holding the ad's video view
                    if(!videoReplaced && !(child instanceof WebView)
                            && child instanceof MediationUserActivityListener) {
                        // Looks up a VideoView-typed field on the child's class through the
                        // agent's field search.
                        Field videoViewField = adListener.getAgent().getField(child.getClass(),
                                adListener.getAgent().createFieldDefBuilder().setTypeToFind(VideoView.class).build());

                        VideoView videoView = videoViewField != null ? ((VideoView) videoViewField.
                                get(child)) : null;
                        if(videoView != null) {
                            String url = findUrl(child);

                            if(!TextUtils.isEmpty(url)) {
                                adListener.getAgent().replaceOnTouchListener(videoView,
                                        new VideoTouchListener(this, url));
                            }
                            // The flag is set even when no URL was found, so the view is not
                            // retried; it is reset only when the VideoView is missing, which lets
                            // later passes try again.
                            videoReplaced = true;
                        } else {
                            videoReplaced = false;
                        }
                    } else if(decode(12, '\0', 0).equals(child.getContentDescription())) {
                        // The embedded browser
                        if(child.getVisibility()==View.VISIBLE) {
                            foundBrowser = true;
                            if(!browserShown) {
                                adListener.onCallbackReceived(new CallbackSafeRunnable() {
                                    @Override
                                    public final void safeRun() {
                                        // currentJson is read when the callback runs, not when it
                                        // is queued.
                                        adListener.handleBrowserDisplayed(adListener.currentJson);
                                    }
                                });
                                browserShown = true;
                            }
                        }
                    }
                }
            }

            // A browser that was shown but is not found visible on this pass is reported closed
            // once.
            if(browserShown && !foundBrowser) {
                adListener.onCallbackReceived(new CallbackSafeRunnable() {
                    @Override
                    public final void safeRun() {
                        adListener.handleBrowserClosed(adListener.currentJson);
                    }
                });
                browserShown = false;
            }
        }
        catch (Exception e) {
            adListener.getAgent().sendErrorForIntegration(decode(22, '\0', 12), decode(44, '\ue847'
                            , 34), decode(5, '\u9202', 78),
                    e);
        }

    }

    private boolean videoReplaced;
    private boolean browserShown;

    /**
     * Returns the first non-null String field whose value starts with a 4-character prefix and
     * does not end with a 4-character suffix, or null when none matches or an error is reported.
     */
    private String findUrl(View view) {

        try {
            List<Field> fields = adListener.getAgent().getFields(view.getClass(),
                    adListener.getAgent().createFieldDefBuilder().setTypeToFind(String.class).build());

            String value;
            for(Field field : fields) {
                value = (String) field.get(view);
                if(value == null) {
                    continue;
                }

                if(value.startsWith(decode(4, '\0', 83))) {
                    if(!value.endsWith(decode(4, '\0', 87))) {
                        return value;
                    }
                }
            }
        }
        catch (Exception e) {
            adListener.getAgent().sendErrorForIntegration(decode(22, '\0', 12), decode(33, '\0',
                            91),
                    decode(5, '\u9202', 78), e);
        }

        return null;

    }

    /**
     * Each output character is encodedChars[start + i] XOR (i * xorKey) XOR seed, truncated to 16
     * bits; start + size must not exceed the array length.
     */
    private static String decode(int size, char seed, int start) {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ ((long) i * xorKey) ^ (long) seed);
        }
        return new String(chars).intern();
    }
}
