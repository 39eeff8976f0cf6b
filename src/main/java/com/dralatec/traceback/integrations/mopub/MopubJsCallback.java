/*
 * Routes the answer of a utils script call back into the Mopub integration, choosing its path by
 * which constructor ran: a set owner means the MopubAdHandler path, otherwise the
 * MopubEventBuilder path. On the builder path, an answer carrying one particular key is reported
 * as an integration error, and any other answer is merged into the held event; the listener then
 * gets the event. On the handler path, the answer is merged into the owner's eventData and may
 * fill its missing adUnitId, and the Runnable then runs. A parse or merge failure is reported
 * through the agent, and the final listener or Runnable call still follows.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

/**
 * Takes the answer of a utils script call: built by MopubEventBuilder with the event and a listener,
 * or by MopubAdHandler with a Runnable. Each constructor keeps its own onResult and onError path.
 */
final class MopubJsCallback implements JsCallback {

	/**
	 * Only the four-argument constructor sets the first four fields, and only the handler
	 * constructor sets owner and callback; the rest stay null.
	 */
	private String functionName;
	private JsonResultListener listener;
	private JSONObject event;
	private MopubEventBuilder eventBuilder;
    /**
     * stringKey and stringTable feed the three-argument decodeString.
     */
    private static long stringKey = 4189005334106214118L;
    private static char[] stringTable = {};
    private MopubAdHandler owner;
    private Runnable callback;

	MopubJsCallback(MopubEventBuilder eventBuilder, JSONObject event, String functionName, JsonResultListener listener) {
		this.eventBuilder = eventBuilder;
		this.event = event;
		this.functionName = functionName;
		this.listener = listener;
	}

    MopubJsCallback(MopubAdHandler owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }
	
    @Override
    public final void onResult(String jsonResult) {
    	
        if (owner != null) {
            onHandlerResult(jsonResult);
            return;
        }
    	try {
            JSONObject jsResults = new JSONObject(jsonResult);
			// When the error key is present, its removed value becomes the message and the
			// remaining entries go along as context. A non-string value fails the cast and lands
			// in the catch below.
			if (jsResults.has(decodeString("").intern())) {
				eventBuilder.getAgent().sendErrorForIntegration(decodeString("").intern(),
						(String) jsResults.remove(decodeString("").intern()),
						decodeString("").intern(),
						null, jsResults);
			} else {
				// Otherwise the EVENT_KEY_EMPTY entry is dropped before the remaining entries are
				// copied into the event.
				jsResults.remove(this.eventBuilder.EVENT_KEY_EMPTY);
				this.eventBuilder.getAgent().copyJSONEntries(this.event, jsResults);
			}
        } catch (Exception e) {
        	eventBuilder.getAgent().sendErrorForIntegration(decodeString("").intern(),
					decodeString("").intern() + this.functionName, decodeString("").intern(), e);
        }
    	

        // Reached after either branch and after the catch, so the listener always gets the event,
        // merged or not.
        listener.onResult(event);
    }
    
    @Override
    public final void onError(String msg) {
        if (owner != null) {
            onHandlerError(msg);
            return;
        }
    	// The error is reported, and the unchanged event still goes to the listener so the caller
    	// can carry on.
    	eventBuilder.getAgent().sendErrorForIntegration(decodeString("").intern(), msg, decodeString("").intern(), null);
        listener.onResult(event);
    }

    private void onHandlerResult(String resultString) {
        try {
            final JSONObject resultObject = new JSONObject(resultString);
            if (resultObject.has(decodeString('\0', 0, 5).intern())) {
                String msg = (String)resultObject.remove(decodeString('\0', 0, 5).intern());
                owner.getAgent().sendErrorForIntegration(
                        decodeString('\u7b05', 5, 36).intern(),
                        msg,
                        decodeString('\0', 41, 5).intern(),
                        null,
                        resultObject);
            } else {
                owner.getAgent().copyJSONEntries(owner.eventData, resultObject);
                // adUnitId is filled only while it is still null and the merged eventData holds
                // the key.
                if (owner.adUnitId == null) {
                    if (owner.eventData.has(decodeString('\0', 46, 6).intern())) {
                        owner.adUnitId = owner.eventData.optString(decodeString('\0', 46, 6).intern(), null);
                    }
                }
            }
        } catch (Exception e) {
            owner.getAgent().sendErrorForIntegration(
                    decodeString('\u7b05', 5, 36).intern(),
                    decodeString('\0', 52, 49).intern(),
                    decodeString('\0', 41, 5).intern(),
                    e);
        }
        // Runs whether the merge succeeded or failed.
        callback.run();
    }

    private void onHandlerError(String error) {
        owner.getAgent().sendErrorForIntegration(
                decodeString('\u7b05', 5, 36).intern(),
                error,
                decodeString('\0', 41, 5).intern(),
                null);
        callback.run();
    }

	/**
	 * The first character is the key. Each following character i is XORed with key times i and
	 * with xorKey, so the output is one character shorter than the input.
	 */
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

    // decodes an entry of the obfuscated string table
    private static String decodeString(char seed, int offset, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ seed);
        }
        return new String(result);
    }
}
