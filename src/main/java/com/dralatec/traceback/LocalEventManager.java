package com.dralatec.traceback;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.internal.StringTable;
import com.dralatec.traceback.internal.TraceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the SDK's local events: the name is the intent's action, the data travels as JSON and each
 * object under a numbered key, in the form the activity tracker sends its lifecycle events.
 */
public final class LocalEventManager {

    private LocalEventManager() {
    }

    public static void post(Context context, String name, JSONObject data, Object... params) {
        // data must not be null. It travels as JSON text and is parsed again on receipt.
        Intent intent = new Intent(name).putExtra(StringTable.extraActivityInfo, data.toString());
        for (int i = 0; i < params.length; i++) {
            // Objects go under prefix+0, prefix+1 and so on. readParams stops at the first missing
            // number, so the numbering must have no gaps.
            intent.putExtra(StringTable.extraObjectPrefix + i, TraceUtils.storeObject(params[i], name));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static JSONObject readData(Intent intent) throws JSONException {
        String data = intent.getStringExtra(StringTable.extraActivityInfo);
        // An intent without data gives an empty object, not null.
        return data != null ? new JSONObject(data) : new JSONObject();
    }

    static Object[] readParams(Intent intent) {
        List<Object> params = new ArrayList<Object>();
        // For example, three posted objects are read back from the keys ending in 0, 1 and 2, in
        // that order.
        for (int i = 0; intent.hasExtra(StringTable.extraObjectPrefix + i); i++) {
            params.add(TraceUtils.restoreObject(intent.getStringExtra(StringTable.extraObjectPrefix + i)));
        }
        return params.toArray();
    }
}
