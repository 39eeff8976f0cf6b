package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

/**
 * Runs the SDK's scripts in a WebView of its own, on the main thread; each result comes back as
 * JSON text.
 */
final class JsBridge {
    private final Context context;
    /**
     * Bound to the main looper, because the WebView may only be used on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;

    JsBridge(Context context) {
        this.context = context.getApplicationContext();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Calls the function with the arguments as JS values; call on the main thread. */
    public void invokeFunction(JsCallback callback, String function, Object... args) {
        StringBuilder call = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // JSONObject.wrap turns maps, collections and arrays into JSON. Strings are quoted and
            // escaped, and an unwrappable value prints as null.
            Object value = JSONObject.wrap(args[i]);
            call.append(i > 0 ? "," : "").append(value instanceof String ? JSONObject.quote((String) value) : value);
        }
        evaluate(call.append(')').toString(), callback);
    }

    /** Runs the script; its value goes to the callback, an error when it has none. */
    void evaluate(String script, final JsCallback callback) {
        // The WebView is created lazily on the first call, so that call must also be on the main
        // thread.
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript reports the result as JSON text, so a script with no value
                // arrives as "null".
                if (value == null || "null".equals(value)) {
                    callback.onError(value);
                } else {
                    callback.onResult(value);
                }
            }
        });
    }
}
