package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.mopub.IntMath;

import org.json.JSONObject;

public final class EventPoster
{
	private Context appContext;
	private String eventName;

	public EventPoster(Context context, String eventName)
	{
		appContext = context.getApplicationContext();
		this.eventName = eventName;
	}

	protected final void postEvent(Object info)
	{
		LogUtils.LogDebug(decodeString(25, (byte) 95, "").intern(), decodeString(12, (byte) 5, 
		"").intern());
		LocalEventManager.post(appContext,
			EventNames.postPrefix + decodeString(1, (byte) 82, "").intern() + eventName,
			new JSONObject(), info);
	}

	private static char keyChar = '\u0005';
	private static char[] keyChars = new char[]{
	};

	// decodes pairs of chars by substitution over the key table grid
	private static String decodeString(int length, byte rotation, String in)
	{
		int i;
		char[] buf = in == null ? null : in.toCharArray();
		char[] key = EventPoster.keyChars;
		char keyChar = EventPoster.keyChar;
		char[] out = new char[length];

		if(length % 2 != 0)
		{
			i = --length;
			out[length] = (char) (buf[i] - rotation);
		}

		for (i = 0; i < length; i += 2)
		{
			char c1 = buf[i];
			char c2 = buf[i + 1];

			if (c1 == c2)
			{
				out[i] = (char) (c1 - rotation);
				out[i + 1] = (char) (c2 - rotation);
				continue;
			}

			int r1 = IntMath.divide(c1, keyChar),
				c1col = IntMath.remainder(c1, keyChar),
				r2 = IntMath.divide(c2, keyChar),
				c2col = IntMath.remainder(c2, keyChar);

			if (c1col == c2col)
			{
				r1 = IntMath.wrapDecrement(r1, keyChar);
				r2 = IntMath.wrapDecrement(r2, keyChar);
				int c1idx = IntMath.multiplyAdd(r1, c1col, keyChar),
					c2idx = IntMath.multiplyAdd(r2, c2col, keyChar);
				out[i] = key [c1idx];
				out[i + 1] = key[c2idx];
			}
			else if (r1 == r2)
			{
				c1col = IntMath.wrapDecrement(c1col, keyChar);
				c2col = IntMath.wrapDecrement(c2col, keyChar);
				int c1idx = IntMath.multiplyAdd(r1, c1col, keyChar),
					c2idx = IntMath.multiplyAdd(r2, c2col, keyChar);
				out[i] = key[c1idx];
				out[i + 1] = key[c2idx];
			}
			else
			{
				int c1idx = IntMath.multiplyAdd(r1, c2col, keyChar),
					c2idx = IntMath.multiplyAdd(r2, c1col, keyChar);
				out[i] = key[c1idx];
				out[i + 1] = key[c2idx];
			}
		}

		return new String(out);
	}
}
