package cn.com.talletia.android.securityauth.manager;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthDeviceCallBack;

/**
 * Registers this device to the signed-in user. On success the login's auth data is saved and the
 * push service restarted before the callback runs, so the caller can read the data at once.
 */
public class SSOAuthDeviceManager extends SSOAuthManager {
	private static final String TAG = SSOAuthDeviceManager.class.getSimpleName();

	private SSOAuthDeviceCallBack authDeviceCallBack;

	public SSOAuthDeviceManager(Context context, String appId,
			SSOAuthDeviceCallBack authDeviceCallBack, boolean isShowDialogFlag) {
		super(context, appId, isShowDialogFlag);
		this.authDeviceCallBack = authDeviceCallBack;
	}

	/**
	 * @param flag "0" check and bind, "1" add this device at the user's request
	 * @param loginHttpResponse the login reply whose data is saved once the device is accepted
	 */
	public void authDevice(final String userID, String flag, final SSOLoginHttpResponse loginHttpResponse) {
		if (!hasMOAInstalled()) {
			Log.i(TAG, "authDevice onMOANotInstalled");
			authDeviceCallBack.onMOANotInstalled();
			return;
		}
		SSOAppService ssoAppService = new SSOAppService(context);
		ssoAppService.regDevice(userID, loginHttpResponse.getToken(), appId, flag,
				new BaseAsyncHttpResponseHandler<SSODeviceHttpResponse>(isShowDialogFlag) {
					@Override
					public void onSuccessTrans(SSODeviceHttpResponse responseModelVO) {
						super.onSuccessTrans(responseModelVO);
						saveSSOAuthResultData(userID, loginHttpResponse);
						restartPushService();
						authDeviceCallBack.onDeviceRegSuccess(userID);
					}

					@Override
					public void onFailureTrans(SSODeviceHttpResponse responseModelVO) {
						super.onFailureTrans(responseModelVO);
						String strCode = responseModelVO == null ? null : responseModelVO.getRC();
						String strMsg = responseModelVO == null ? null : responseModelVO.getRM();
						authDeviceCallBack.onDeviceRegFail(userID, strCode, strMsg, loginHttpResponse);
					}

					@Override
					public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
						authDeviceCallBack.onHttpError(strCode, strMsg);
					}
				});
	}
}
