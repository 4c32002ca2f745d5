/*
 * Stand-in for the maker's http library (outside code that cannot be had): receives the reply of
 * a request sent off the main thread and reports it on the main thread. A reply whose RC field is
 * SUCCESS_CODE is read into the response bean T (the type argument of the caller's subclass) and
 * goes to onSuccessTrans; any other reply to onFailureTrans (the bean, or null when the body is not
 * one); an I/O error or a non-2xx status to onFailure and then onPopUpHttpErrorDialogPre.
 */
package cn.com.talletia.android.http.handler;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.talletia.android.common.util.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class BaseAsyncHttpResponseHandler<T> {
	private static final String TAG = "BaseAsyncHttpResponseHandler";
	/** The RC of a request that succeeded. */
	public static final String SUCCESS_CODE = "0";

	protected boolean isShowDialogFlag;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int statusCode;

	public BaseAsyncHttpResponseHandler(boolean isShowDialogFlag) {
		this.isShowDialogFlag = isShowDialogFlag;
	}

	/** From the sending thread: the body of a 2xx reply. */
	public void sendSuccessMessage(final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(content);
			}
		});
	}

	/** From the sending thread: the status (0 when there is none), the error and any body. */
	public void sendFailureMessage(final int statusCode, final Throwable error, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BaseAsyncHttpResponseHandler.this.statusCode = statusCode;
				onFailure(error, content);
			}
		});
	}

	public void onSuccess(String content) {
		T responseModelVO = JsonUtil.fromJson(content, responseType());
		String rc = null;
		try {
			rc = new JSONObject(content).optString("RC", null);
		} catch (Exception e) {
			Log.w(TAG, "reply is not JSON: " + content);
		}
		if (responseModelVO != null && SUCCESS_CODE.equals(rc)) {
			onSuccessTrans(responseModelVO);
		} else {
			onFailureTrans(responseModelVO);
		}
	}

	public void onSuccessTrans(T responseModelVO) {
		Log.i(TAG, "onSuccessTrans");
	}

	public void onFailureTrans(T responseModelVO) {
		Log.w(TAG, "onFailureTrans");
	}

	public void onFailure(Throwable error, String content) {
		Log.w(TAG, "onFailure " + statusCode, error);
		String code = statusCode > 0 ? String.valueOf(statusCode) : null;
		String msg = content != null && content.length() > 0 ? content : (error != null ? error.getMessage() : null);
		onPopUpHttpErrorDialogPre(null, code, msg);
	}

	/** Before an HTTP error is shown; subclasses pass it on to their caller. */
	public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
		Log.w(TAG, "http error " + strCode + ": " + strMsg);
	}

	@SuppressWarnings("unchecked")
	private Class<T> responseType() {
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType) && type instanceof Class) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
		return (Class<T>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
	}
}
