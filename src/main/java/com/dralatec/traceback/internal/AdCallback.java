/*
 * Declares one callback that receives a ConfigStore when an ad event fires.
 */
package com.dralatec.traceback.internal;

public interface AdCallback {

    void onAdEvent(ConfigStore configStore);
}
