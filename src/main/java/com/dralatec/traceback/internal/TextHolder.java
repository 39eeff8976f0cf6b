/*
 * Holds mutable text, a label, an enabled flag and a URL; only the label accessors are
 * synchronized, and the label's default comes from decodeString.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

public final class TextHolder
{
	private static int charOffset = 131;

	private String text = "";
	private String label = decodeString("", true, 212, 6, 7).intern();
	private boolean enabled = true;
	private String url = null;

	public String getText()
	{
		return text;
	}

	public void setText(String t)
	{
		this.text = t;
	}

	public boolean hasText()
	{
		return !TextUtils.isEmpty(text);
	}

	public synchronized String getLabel()
	{
		return label;
	}

	public synchronized void setLabel(String t)
	{
		this.label = t;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String u)
	{
		this.url = u;
	}

	// shifts each char, then rotates the result and optionally reverses it
	private static String decodeString(String s, boolean reverse, int shift, int rotateBy, int len)
	{
		char[] buf = s == null? null : s.toCharArray();
		char[] dec = new char[len];
		for (int i = 0; i < len; i++)
		{
			// The net change per char is shift minus charOffset; s must hold at least len chars.
			dec[i] = (char) (buf[i] + shift);
			dec[i] = (char) (dec[i] - TextHolder.charOffset);
		}
		if(rotateBy > 0)
		{
			char[] tmp = new char[len];
			System.arraycopy(dec, 0, tmp, 0, len);
			// Rotates left by rotateBy, which must not exceed len: with len 5 and rotateBy 2,
			// abcde becomes cdeab.
			System.arraycopy(tmp, 0, dec, len - rotateBy, rotateBy);
			System.arraycopy(tmp, rotateBy, dec, 0, len - rotateBy);
		}

		if(reverse)
		{
			char[] tmp = new char[len];
			for (int i = 0; i < len; i++)
			{
				// Reversal runs after rotation, so cdeab from the example above becomes baedc.
				tmp[i] = dec[len - i - 1];
			}
			dec = tmp;
		}

		return new String(dec);
	}
}
