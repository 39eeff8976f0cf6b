package com.velsavio.rate;

/**
 * What MessageBox hands its handler for one dialog: the id, and for a show the dialog's content.
 */
class DialogMessage {
	final int msgId;
	/**
	 * Filled only for a show; other messages leave these null and false.
	 */
	String title;
	String message;
	boolean cancelable;
	String[] buttonTitles;

	DialogMessage(int msgId) {
		this.msgId = msgId;
	}
}
