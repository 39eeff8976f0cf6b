/*
 * Shows alert dialogs and opens an app's store page on behalf of native code, moving every request
 * onto the main looper through a handler. Each public call packs its arguments into a Message, and
 * the handler then runs showDialog, closeDialog or the store launcher on the UI thread. Dialogs
 * are cached by msgId in mDialogs until they are closed, so showing the same id again reuses the
 * existing dialog. Lifecycle and button events go back to native code through the stored helper
 * reference, which each showMessageBox call overwrites.
 */
package com.velsavio.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.velsavio.framework.Velsavio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBox implements DialogInterface.OnClickListener {

	/**
	 * Both fields are static, so each new MessageBox replaces the activity and handler used by
	 * every instance; the activity is read only once, in the constructor.
	 */
	private static Activity mActivity = null;
	private static Handler mHandler;

	/**
	 * Keyed by msgId; the shown code reads and writes it only from handler messages and dialog
	 * callbacks, which all run on the main looper.
	 */
	private HashMap<Integer, Dialog> mDialogs;

	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_HIDE_DIALOG = 2;
	private static final int HANDLER_CLOSE_DIALOG = 3;
	private static final int HANDLER_OPEN_MARKET = 4;
	private static final int HANDLER_EXIT_APP = 5;
	
	/**
	 * Opaque handle passed back in every native callback; the value from the most recent
	 * showMessageBox call is the one used.
	 */
	long mMessageBoxHelperObjectReference;

	MessageBox() {
		mActivity = Velsavio.getActivity();

		mDialogs = new HashMap<Integer, Dialog>();
		mHandler = new MyHandler(this);

	}

	private class MyHandler extends Handler {

		private final WeakReference<MessageBox> _messageBox;

		public MyHandler(MessageBox msgBox) {
			super(Looper.getMainLooper());

			_messageBox = new WeakReference<MessageBox>(msgBox);
		}

		public void handleMessage(Message msg) {

			// If the MessageBox has been garbage collected, queued requests are logged and dropped
			// instead of failing.
			if (_messageBox.get() == null) {
				Log.d("MessageBox",
						"MessageBox: weakReference object is null!");
				return;
			}

			DialogMessage dm;
			switch (msg.what) {
			case HANDLER_SHOW_DIALOG:
				dm = (DialogMessage) msg.obj;
				_messageBox.get().showDialog(dm.msgId, dm.title, dm.message,
						dm.cancelable, dm.buttonTitles);
				break;

			case HANDLER_HIDE_DIALOG:
				dm = (DialogMessage) msg.obj;
				_messageBox.get().hideDialog(dm.msgId);
				break;

			case HANDLER_CLOSE_DIALOG:
				dm = (DialogMessage) msg.obj;
				_messageBox.get().closeDialog(dm.msgId);
				break;
				
			case HANDLER_OPEN_MARKET:
				openAppMarketPageOnPlayStoreOrBrowser((String) msg.obj);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Safe to call off the UI thread, because the dialog is only built later, when the handler
	 * processes the message.
	 */
	public void showMessageBox(long messageBoxHelperObjectReference, int msgId,
			String title, String message, boolean cancelable,
			String[] buttonTitles) {

		mMessageBoxHelperObjectReference = messageBoxHelperObjectReference;
		
		DialogMessage dm = new DialogMessage(msgId);
		dm.title = title;
		dm.message = message;
		dm.cancelable = cancelable;
		dm.buttonTitles = buttonTitles;

		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = dm;

		mHandler.sendMessage(msg);
	}

	public void hideMessageBox(int msgId) {

		Message msg = new Message();
		msg.what = HANDLER_HIDE_DIALOG;
		msg.obj = new DialogMessage(msgId);

		mHandler.sendMessage(msg);
	}

	public void closeMessageBox(int msgId) {

		Message msg = new Message();
		msg.what = HANDLER_CLOSE_DIALOG;
		msg.obj = new DialogMessage(msgId);

		mHandler.sendMessage(msg);
	}

	/**
	 * Converts an Android button constant to the native index: positive is 0, negative is 1 and
	 * neutral is 2. Any other value also gives 0.
	 */
	int buttonValue2Int(int value) {

		int index = 0;
		switch (value) {
		case Dialog.BUTTON_POSITIVE:
			index = 0;
			break;
		case Dialog.BUTTON_NEGATIVE:
			index = 1;
			break;
		case Dialog.BUTTON_NEUTRAL:
			index = 2;
			break;
		}
		return index;
	}

	/**
	 * Inverse of buttonValue2Int. Indexes outside 0..2 fall back to BUTTON_NEGATIVE, so index 3
	 * maps to the same button as index 1.
	 */
	int int2ButtonValue(int value) {

		int buttonValue = Dialog.BUTTON_NEGATIVE;
		switch (value) {
		case 0:
			buttonValue = Dialog.BUTTON_POSITIVE;
			break;
		case 1:
			buttonValue = Dialog.BUTTON_NEGATIVE;
			break;
		case 2:
			buttonValue = Dialog.BUTTON_NEUTRAL;
			break;
		}
		return buttonValue;
	}
	
	public void openAppMarketPage(String package_id) {

		Message msg = new Message();
		msg.what = HANDLER_OPEN_MARKET;
		msg.obj = package_id;

		mHandler.sendMessage(msg);
	}
	
	private void openAppMarketPageOnPlayStoreOrBrowser(String package_id){
		
		Intent rateIntent;
		// On Amazon devices the amzn scheme targets the Amazon store; on all other devices the
		// market scheme is used.
		if ("Amazon".equals(Build.MANUFACTURER)){
			rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + package_id));
		}else{
			rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_id + "&hl=en"));
		}
		
		boolean storeOpened = false;
		
		// Lists the activities that can handle the store link without launching any of them.
		List<ResolveInfo> otherApps = mActivity.getPackageManager().queryIntentActivities(rateIntent, 0);
		// On an Amazon device, any handler is enough, and the intent starts without choosing a
		// component.
		if ("Amazon".equals(Build.MANUFACTURER) && !otherApps.isEmpty()){
			storeOpened = true;
			mActivity.startActivity(rateIntent);
		}else{
			// Otherwise only the Play Store package is accepted. Its component is pinned so that
			// no chooser appears, and NEW_TASK lets it open in its own task.
			for (ResolveInfo otherApp: otherApps) {
				if(otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")){			
					
					ActivityInfo otherAppActivity = otherApp.activityInfo;
					ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);					
				
					rateIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
									
					rateIntent.setComponent(componentName);
					mActivity.startActivity(rateIntent);
					
					// A store app was launched, Amazon or not, so the web fallback below is skipped.
					storeOpened=true;
					break;
				}
			}

			// If no store app matched, the same package page is opened as a web URL instead.
			if(!storeOpened){
				if ("Amazon".equals(Build.MANUFACTURER)){
					rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + package_id));
				}else{
					rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_id));
				}
				
				mActivity.startActivity(rateIntent);
			}
		}
	}

	private void showDialog(int msgId, String title, String message,
			boolean cancelable, String[] buttonTitles) {

		Dialog dialog;

		// A cached dialog is reused as it is, so the title, message and buttons passed in this
		// call are ignored for it.
		if (mDialogs.containsKey(msgId) == false) {

			// With up to three titles, the builder assigns them in order to positive, negative and
			// neutral. With four or more, setButton is used, and index 3 or higher maps to
			// BUTTON_NEGATIVE, the same slot as index 1.
			if (buttonTitles.length < 4) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
						.setTitle(title).setMessage(message);

				for (int i = 0; i < buttonTitles.length; ++i) {

					if (int2ButtonValue(i) == Dialog.BUTTON_POSITIVE) {
						builder.setPositiveButton(buttonTitles[i], this);
					} else if (int2ButtonValue(i) == Dialog.BUTTON_NEGATIVE) {
						builder.setNegativeButton(buttonTitles[i], this);
					} else if (int2ButtonValue(i) == Dialog.BUTTON_NEUTRAL) {
						builder.setNeutralButton(buttonTitles[i], this);
					}
				}
				dialog = builder.create();

			} else {
				dialog = new AlertDialog.Builder(mActivity).create();
				dialog.setTitle(title);
				((AlertDialog) dialog).setMessage(message);

				for (int i = 0; i < buttonTitles.length; ++i) {

					((AlertDialog) dialog).setButton(
							int2ButtonValue(i), buttonTitles[i], this);
				}
			}
			mDialogs.put(msgId, dialog);

		} else {
			dialog = mDialogs.get(msgId);
		}
		
		// The listener is set again on every show so that it uses this call's cancelable value,
		// including for a reused dialog.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event) {
                  if (cancelable && (keyCode ==  android.view.KeyEvent.KEYCODE_BACK)
                		  && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // To dismiss the dialog when the back-button is pressed.
                	  
                	Log.i("key down","KEYCODE_BACK");
                    // The msgId is found by dialog identity, so closeDialog can send the disappear
                    // callbacks and drop the cache entry.
                    for (Map.Entry<Integer, Dialog> item : mDialogs.entrySet()) {
                		if (item.getValue() == dialogInterface) {
                			
                			closeDialog(item.getKey());
                			return true;
                		}
                	}
                    return false;
                  }
                  // Otherwise, do nothing else
                  else return false;
            }
        });
		
		dialog.setCancelable(cancelable);
		// Native code gets both appear callbacks even when show throws, because the exception is
		// caught and only logged.
		ratePopupWillAppear(mMessageBoxHelperObjectReference);
		try{
			dialog.show();
		} catch(Exception exception){
			Log.d("MessageBox", "Failed to show dialog!!");
			exception.printStackTrace();
		}
		ratePopupDidAppear(mMessageBoxHelperObjectReference);
	}

	void hideDialog(int msgId) {

		closeDialog(msgId);
	}

	/**
	 * WillDisappear is sent even for an unknown id, but DidDisappear and removal from the cache
	 * happen only when the id is cached.
	 */
	void closeDialog(int msgId) {

		ratePopupWillDisappear(mMessageBoxHelperObjectReference);
		if (mDialogs.containsKey(msgId)) {
			Dialog dialog = mDialogs.get(msgId);
			if (dialog != null) {
				dialog.dismiss();
			}
			ratePopupDidDisappear(mMessageBoxHelperObjectReference);
			mDialogs.remove(msgId);
		}
	}

	/**
	 * Only dialogs in mDialogs are reported. The button index goes to native code after
	 * WillDisappear, but the entry stays cached until closeDialog runs.
	 */
	public void onClick(DialogInterface dialoginterface, int buttonId) {

		for (Map.Entry<Integer, Dialog> item : mDialogs.entrySet()) {

			if (item.getValue() == dialoginterface) {
				ratePopupWillDisappear(mMessageBoxHelperObjectReference);
				handleButtonPressNative(mMessageBoxHelperObjectReference, item.getKey(), buttonValue2Int(buttonId));
				break;
			}
		}
	}
	
	/**
	 * Implemented natively; each call receives the helper reference so native code can route the
	 * event to its own object.
	 */
	private native void handleButtonPressNative(long messageBoxHelperObjectReference, int dialogID, int button); 
	private native void ratePopupWillAppear(long messageBoxHelperObjectReference);
	private native void ratePopupDidAppear(long messageBoxHelperObjectReference);
	private native void ratePopupWillDisappear(long messageBoxHelperObjectReference);
	private native void ratePopupDidDisappear(long messageBoxHelperObjectReference);

}
