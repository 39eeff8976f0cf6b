package com.dralatec.traceback.internal;

import android.content.Context;

public interface AgentInitializer {

    void configure(Context context, AttributionCallback callback);

}
