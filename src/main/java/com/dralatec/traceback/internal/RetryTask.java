package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

/** 리스너가 데이터를 전달하지 않았으면 저장된 어트리뷰션 데이터를 5초 간격으로 다시 확인 (최대 20회) */
final class RetryTask extends SafeRunnable {
    private AttributionTracker owner;
    private TracebackCore callback;
    private Context context;

    RetryTask(AttributionTracker tracker, Context ctx, TracebackCore cb) {
        owner = tracker;
        context = ctx;
        callback = cb;
    }

    @Override
    public final void safeRun() {
        if (!owner.listenerRegistered || owner.attributionReported) return;

        try {
            owner.retryCount++;

            // AppsFlyer referrer 또는 SharedPreferences에서 어트리뷰션 데이터 로드 후 전달
            AttributionTracker.reportAttribution(owner, context, AttributionTracker.loadStoredAttribution(context), callback);

        } catch (Exception e) {
            if (e instanceof RuntimeException && owner.retryCount < 20) {
                new Handler().postDelayed(this, 5000L);
            }
        }
    }
}
