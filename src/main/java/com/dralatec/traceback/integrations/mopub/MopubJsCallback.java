package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class MopubJsCallback implements JsCallback {

	private String payload;
	private JsonResultListener listener;
	private JSONObject event;
	private MopubEventBuilder outer;

	MopubJsCallback(MopubEventBuilder outer, JSONObject event, String payload, JsonResultListener listener) {
		this.outer = outer;
		this.event = event;
		this.payload = payload;
		this.listener = listener;
	}
	
    @Override
    public final void onResult(String jsonResult) {
    	
    	try {
            JSONObject jsResults = new JSONObject(jsonResult);
			if (jsResults.has(decodeString("").intern())) {
				outer.getAgent().sendErrorForIntegration(decodeString("").intern(),
						(String) jsResults.remove(decodeString("").intern()),
						decodeString("").intern(),
						null, jsResults);
			} else {
				jsResults.remove(this.outer.EVENT_KEY_EMPTY);
				this.outer.getAgent().copyJSONEntries(this.event, jsResults);
			}
        } catch (Exception e) {
        	outer.getAgent().sendErrorForIntegration(decodeString("").intern(),
					decodeString("").intern() + this.payload, decodeString("").intern(), e);
        }
    	

        listener.onResult(event);
    }
    
    @Override
    public final void onError(String msg) {
    	outer.getAgent().sendErrorForIntegration(decodeString("").intern(), msg, decodeString("").intern(), null);
        listener.onResult(event);
    }

	private static String decodeString(String code) {

		char[] chars = code.toCharArray();
		char key = chars[0];

		char[] decoded = new char[chars.length - 1];
		for (int i = 1; i < chars.length; i++) {
			decoded[i - 1] = (char) ((key * i) ^ chars[i] ^ xorKey);
		}

		return new String(decoded);
	}

	private static long xorKey = -892451852371423103L;
}
