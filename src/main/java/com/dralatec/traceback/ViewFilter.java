package com.dralatec.traceback;

import android.view.View;

/**
 * Chooses the views a view listener config keeps.
 */
public interface ViewFilter {
    /**
     * Return true to keep the view; false drops it from the config.
     */
    boolean shouldKeep(View view);
}
