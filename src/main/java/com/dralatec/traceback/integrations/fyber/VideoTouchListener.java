/*
 * Reports each touch-down on the ad's video view as a click carrying the URL found by
 * VideoLayoutListener, through handleAdClicked, which applies the 500 ms debounce. It returns
 * false, so the view's own touch handling still runs.
 */
package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoTouchListener implements View.OnTouchListener {
    private VideoLayoutListener owner;
    private String url;

    VideoTouchListener(VideoLayoutListener owner, String url) {
        this.owner = owner;
        this.url = url;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Activity activity = owner.activityRef.get();
            if(activity != null) {
                // This is the stored impression object itself, so the click URL also stays in it
                // for later events.
                JSONObject data = owner.adListener.currentJson;
                try {
                    data.put(owner.adListener.EVENT_KEY_CLICK_URL, url);
                }
                catch (JSONException e) {}

                owner.adListener.handleAdClicked(data, activity);
            }
        }
        // Not consuming the event leaves the video view's normal touch behaviour unchanged.
        return false;
    }
}
