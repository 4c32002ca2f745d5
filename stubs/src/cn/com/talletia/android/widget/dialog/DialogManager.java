/*
 * Stand-in for the maker's dialog widget library (outside code that cannot be had): a plain
 * AlertDialog with a confirm and a cancel button. The two int arguments the callers pass are
 * accepted and not used.
 */
package cn.com.talletia.android.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class DialogManager {
	private DialogManager() {
	}

	public abstract static class CommonOnClickListener {
		protected abstract void onConfirm(View view);

		protected abstract void onCancel(View view);
	}

	public static AlertDialog showConfirmCancelDialog(Activity activity, String title, Object icon,
			String message, String confirmText, String cancelText, int confirmStyle, int cancelStyle,
			final CommonOnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(false).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				listener.onConfirm(dialog.getButton(which));
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				listener.onCancel(dialog.getButton(which));
			}
		});
		dialog.show();
		return dialog;
	}
}
