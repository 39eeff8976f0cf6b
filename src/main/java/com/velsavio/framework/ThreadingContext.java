package com.velsavio.framework;

/**
 * The thread that Velsavio.queueEvent runs work on.
 */
public enum ThreadingContext {
	/**
	 * Velsavio.queueEvent ignores this value; all work goes to the main looper.
	 */
	AndroidUi
}
