/*
 * Reads, by reflection, whatever conversion listener the AppsFlyer singleton already holds, wraps
 * it in a ConversionListener and registers the wrapper. It then marks the tracker as registered.
 * RetryTask returns at once while listenerRegistered is false, so a failure here also disables the
 * stored-data fallback.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

/** 메인 스레드에서 AppsFlyer 리스너 등록 */
final class RegistrationTask extends SafeRunnable {
    private AttributionTracker owner;
    private TracebackCore callback;
    private Context context;

    RegistrationTask(AttributionTracker tracker, Context ctx, TracebackCore cb) {
        owner = tracker;
        context = ctx;
        callback = cb;
    }

    @Override
    public final void safeRun() {
        try {
            AppsFlyerConversionListener existing;

            // 이미 등록된 리스너를 찾아 감싸서 다시 등록한다
            Field field = TraceUtils.findField(AppsFlyerLib.getInstance(), AppsFlyerConversionListener.class);
            // The field may be private, so access is opened before reading; the listener read may
            // be null, and the wrapper then forwards nothing.
            field.setAccessible(true);
            existing = (AppsFlyerConversionListener) field.get(AppsFlyerLib.getInstance());
            // An existing wrapper is left alone rather than wrapped again.
            if (!(existing instanceof AttributionTracker.ConversionListener)) {
                AppsFlyerLib.getInstance().registerConversionListener(
                        context,
                        owner.new ConversionListener(context, existing, callback)
                );
            }

            // This is reached only if nothing above threw.
            owner.listenerRegistered = true;

        } catch (Throwable e) {
            String aliasKey = AttributionTracker.decodeString('\0', 3, 25).intern();
            String errorKey = AttributionTracker.decodeString('\0', 226, 28).intern();
            String detailSuffix = AttributionTracker.decodeString('\u3009', 82, 9).intern();
            ErrorReporter.logErrorWithJson(aliasKey, errorKey, detailSuffix, e, null);
        }
    }
}
