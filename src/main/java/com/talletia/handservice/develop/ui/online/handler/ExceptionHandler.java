/*
 * Single lazily created handler for uncaught throwables: init stores the Context later passed to
 * ComContext.killAccess, and a non-null throwable is logged as fatal, both ComContext kill steps
 * run, and the process exits with status 0.
 */
package com.talletia.handservice.develop.ui.online.handler;

import android.content.Context;

import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.LogUtils;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler exceptionHandler = null;
	private Context mContext = null;

	public static ExceptionHandler getInstance() {
		if (exceptionHandler == null) {
			exceptionHandler = new ExceptionHandler();
		}
		return exceptionHandler;
	}

	public void init(Context context) {
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null) {
			// An Error is wrapped so that it still reaches the log as an Exception.
			LogUtils.fatal("程序发生异常:" + ex.getMessage(), ex instanceof Exception ? (Exception) ex : new Exception(ex), ExceptionHandler.class.getName());
			ComContext.killAccess(mContext);
			ComContext.killActivity();
			System.exit(0);
		}
	}
}
