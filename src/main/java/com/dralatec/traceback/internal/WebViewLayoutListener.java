/*
 * Reruns the bridge's page-finished handling for the stored WebView on every layout change, not
 * for the view passed in. Any Throwable is caught and handed to ErrorReporter.logError with a
 * false flag, so it never leaves the layout callback.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

final class WebViewLayoutListener implements View.OnLayoutChangeListener
{
	private WebViewBridge bridge;
	private WebView webView;
	private EventRouter eventRouter;

	WebViewLayoutListener(EventRouter eventRouter, WebViewBridge bridge, WebView webView)
	{
		this.eventRouter = eventRouter;
		this.bridge = bridge;
		this.webView = webView;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
							   int oldBottom)
	{
		try
		{
			bridge.onPageFinished(webView);
		}
		catch (Throwable e)
		{
			ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
		}
	}

	private static long serialKey = 7784595927302534183L;

	// the first char seeds the XOR applied to the remaining chars
	private static String decodeString(String in)
	{
		char[] buf = in.toCharArray();
		char key = buf[0];
		char[] out = new char[buf.length - 1];
		for (int i = 1; i < buf.length; i++)
		{
			// The XOR yields a long and the char cast keeps only its low 16 bits, so only the low
			// 16 bits of serialKey matter; output is one char shorter than input.
			out[i - 1] = (char) (buf[i] ^ (i * key) ^ WebViewLayoutListener.serialKey);
		}
		return new String(out);
	}
}
