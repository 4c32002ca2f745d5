/*
 * Holds integer codes and a helper that hides the soft keyboard of an activity's focused view;
 * both signup tasks call the helper before their requests.
 */
package com.talletia.handservice.develop.ui.user;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UserUtil {
	public static final int CODE_SIGNUP = 100;
	public static final int CODE_ADDRESS_ADD = 101;
	public static final int CODE_ADDRESS_MODIFY = 102;
	public static final int CODE_UPDATE_PASSWORD = 103;
	public static final int CODE_FORGET_PASSWORD = 104;
	/**
	 * Does nothing when the input method service is unavailable or no view in the activity has
	 * focus.
	 */
	public static void closeInputMethod(Activity context) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			View view = context.getCurrentFocus();
			if (view != null) {
				inputManager.hideSoftInputFromWindow(
						view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
