/*
 * Holds the JSON object given at construction and returns that same reference from getAction,
 * without copying it.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.AdAction;

import org.json.JSONObject;

public final class AdActionImpl implements AdAction {

    private JSONObject action;
    
    public AdActionImpl(JSONObject action) {
    	this.action = action;
    }

	@Override
	public JSONObject getAction() {
		return this.action;
	}
}
