package com.talletia.feedback.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Helpers of the feedback client's install path: whether it is installed, copying the bundled
 * installer out of the assets and asking the user to install it.
 */
public class GeneralUtils {

	/**
	 * Whether the package is installed, read from whether its data directory exists.
	 */
	public static boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Copies the asset to the path, readable by the installer; false when it can't.
	 */
	public static boolean retrieveApkFromAssets(Context context, String assetName, String path) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			File file = new File(path);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			file.setReadable(true, false);
			return true;
		} catch (Exception e) {
			LogHelper.i("retrieveApkFromAssets failed.", e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks to install the feedback client; declined, the feedback opens on the web instead.
	 */
	public static void showInstallConfirmDialog(final Activity activity, final String apkPath,
			final FeedbackManager manager) {
		boolean zh = "zh".equals(Locale.getDefault().getLanguage());
		new AlertDialog.Builder(activity)
				.setMessage(zh ? "意见反馈需要安装反馈客户端，是否安装？"
						: "Feedback needs the feedback client. Install it now?")
				.setPositiveButton(zh ? "安装" : "Install", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(apkPath)),
								"application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(zh ? "取消" : "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						manager.launchWebFeedback(true);
					}
				})
				.show();
	}
}
