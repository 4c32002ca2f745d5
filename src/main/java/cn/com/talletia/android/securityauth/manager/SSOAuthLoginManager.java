/*
 * Drives an SSO login: it encrypts a user ID with a typed or cached password, sends it through
 * SSOAppService only when the MOA package is installed, and routes the reply either to device
 * authentication or to success handling. Device outcomes return through an anonymous
 * SSOAuthDeviceCallBack built in the constructor, which can show a dialog to add a new device or
 * open a browser page to unbind the current one. On success it restarts the push service, stores
 * the result, then notifies the caller or relaunches the source app named in appToAppData, and
 * finally downloads EMM configuration. Results reach the caller through the SSOAuthLoginCallBack
 * given at construction.
 */
package cn.com.talletia.android.securityauth.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.com.talletia.android.emm.config.EMMConfigManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthDeviceCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.widget.dialog.DialogManager;
import cn.com.talletia.crypto.encdec.Encrypt;

public class SSOAuthLoginManager extends SSOAuthManager {
	private static final String TAG = SSOAuthLoginManager.class.getSimpleName();

	

	/**
	 * When non-null, a successful login hands control to the app named as its source package
	 * instead of only notifying the caller.
	 */
	private SSOAppToAppData appToAppData;

	/**
	 * These values are sent to the server as loginFlag by login.
	 */
	public static final String LOGIN_TYPE_USERNAME_PSW = "0";// 用户名和密码登录
	public static final String LOGIN_TYPE_CRYPTO_PASSWORD = "1";// 缓存密码登录

	private SSOAuthDeviceCallBack authDeviceCallBack;
	private SSOAuthLoginCallBack authLoginCallBack;
	private SSOAuthDeviceManager authDeviceManager;

	/**
	 * Compared with strCode in onDeviceRegFail; only this code leads to the add-or-unbind dialog.
	 */
	public static final String DEVICE_REG_RESULT_CODE = "2";//需要添加新设备或解绑当前设备

	public SSOAuthLoginManager(Context context, SSOAppToAppData appToAppData,
			String appId, SSOAuthLoginCallBack authLoginCallBack) {
		// Delegates with the dialog flag set to true.
		this(context, appToAppData, appId, authLoginCallBack, true);
	}

	public SSOAuthLoginManager(Context context, SSOAppToAppData appToAppData,
			String appId, SSOAuthLoginCallBack authLoginCallBack,boolean isShowDialogFlag) {
		super(context, appId,isShowDialogFlag);
		this.appToAppData = appToAppData;
		this.authLoginCallBack = authLoginCallBack;
		// Must run after super, because it reads context, resourceUtil and isShowDialogFlag, which
		// the base constructor sets.
		initAuthDeviceManager(context, appId);
	}

	private void initAuthDeviceManager(final Context context, String appId) {
		authDeviceCallBack = new SSOAuthDeviceCallBack() {
			@Override
			public void onMOANotInstalled() {
				Log.w(TAG, "authDeviceCallBack onMOANotInstalled, call authLoginCallBack");
				authLoginCallBack.onMOANotInstalled();
			}

			@Override
			public void onHttpError(String strCode, String strMsg) {
				Log.w(TAG, "authDeviceCallBack onHttpError, call authLoginCallBack");
				// A null code or message is replaced by generic resource strings, so this path
				// never forwards null to the caller.
				if (strCode == null) {
					strCode = resourceUtil
							.getResourceString("error_sso_common_code");
				}

				if (strMsg == null) {
					strMsg = resourceUtil
							.getResourceString("error_sso_common_msg");
				}
				authLoginCallBack.onHttpError(strCode, strMsg);
			}

			@Override
			public void onDeviceRegSuccess(String userId) {
				Log.i(TAG, 
						"authDeviceCallBack onDeviceRegSuccess, call authLoginCallBack  onLoginSuccess");
				// Device registration success is reported as login success directly; this path
				// does not go through onAuthLoginSucess.
				authLoginCallBack.onLoginSuccess();
				
			}

			@Override
			public void onDeviceRegFail(final String userId, String strCode,
					String strMsg,final SSOLoginHttpResponse loginHttpResponse) {
				Log.w(TAG, "authDeviceCallBack onDeviceRegFail ...");

            	//需要添加新设备或解绑当前设备
            	if (DEVICE_REG_RESULT_CODE.equals(strCode)) {
            		String strMessage = resourceUtil.getResourceString("warn_sso_auth_hint_add_device_or_unreg_device");
            		//提示
            		String strTitle = resourceUtil.getResourceString("common_dialog_title_info");
            		//添加新设备
            		String strBtnConfirm = resourceUtil.getResourceString("login_add_new_device_text");
            		//解绑当前设备
            		String strBtnCancel = resourceUtil.getResourceString("login_unreg_current_device_text");
            		// The dialog needs an Activity; for any other context, the server code and
            		// message go to onLoginFail.
            		if (context instanceof Activity) {
            			Activity act = (Activity) context;
            			// Confirm repeats device authentication in add-new-device mode with the
            			// original login response; cancel opens the unbind URL and finishes the
            			// Activity.
            			DialogManager.showConfirmCancelDialog(act, strTitle, null,
            					strMessage, strBtnConfirm, strBtnCancel, 
            					3, 5,
            					new DialogManager.CommonOnClickListener() {
            						
            						@Override
            						protected void onConfirm(View view) {
            							//添加新设备
            							addRegNewDevice(userId,loginHttpResponse);
            						}
            						
            						@Override
            						protected void onCancel(View view) {
            							//解绑当前设备
            							openBrowser(SSOAuthConfig.getDeviceUnregUrl());
            						}
            					});
					} else {
						authLoginCallBack.onLoginFail(strCode, strMsg);
					}
            		
				}else {
					Log.w(TAG, "authDeviceCallBack onDeviceRegFail, call authLoginCallBack onLoginFail");
					authLoginCallBack.onLoginFail(strCode,strMsg);
				}
				
			}
		};
		authDeviceManager = new SSOAuthDeviceManager(context, appId,
				authDeviceCallBack,isShowDialogFlag);
	}

	/**
	 * 用户名和密码登录
	 * 
	 * @param userID
	 * @param strPsw
	 */
	public void loginByUserAndPsw(String userID, String strPsw) {
		Log.i(TAG, "loginByUserAndPsw...");

		// Only the encrypted token is passed on, never the plain password.
		String eToken = Encrypt.EncryptEmployeeNoAndPasword(userID, strPsw);
		login(userID,eToken, LOGIN_TYPE_USERNAME_PSW);
	}

	/**
	 * 使用缓存密码登录
	 */
	public void loginByCryptoPassword() {
		// If no saved auth data exists, it returns without calling any callback.
		SSOAuthResultData objLocalData = readAuthData();
		if (objLocalData == null) {
			Log.w(TAG, "local SSOAuthResultData is null");
			return;
		} else {
			Log.i(TAG, "loginByCryptoPassword...");

			// The cached password is the one stored by saveSSOAuthResultData after an earlier
			// success; it is encrypted with the user ID the same way as a typed password.
			String strDesAccPsw =Encrypt.EncryptEmployeeNoAndPasword(
					objLocalData.getUserId(), objLocalData.getCryptoPassword());
			
			login(objLocalData.getUserId(),strDesAccPsw, LOGIN_TYPE_CRYPTO_PASSWORD);
		}
	}
/**
 * 登陆，判断MOA是否安装，如果安装，则进行SSO登录；如果没有安装，则回调onMOANotInstalled
 * @param userID
 * @param eToken 已经加密的token
 * @param loginFlag 登录标识   0：代表帐号密码登录 1：代表密码后台直接登录
 */
	public void login(String userID,String eToken,String loginFlag) {
		// The MOA check runs before any network request, so no request is sent when the package is
		// missing.
		if (hasMOAInstalled()) {
			authLogin(userID, eToken, loginFlag);
		} else {
			Log.w(TAG,"login onMOANotInstalled...");
			authLoginCallBack.onMOANotInstalled();
		}
	}

	private void authLogin(final String userID, String eToken,
			String loginFlag) {
		// 当前登录的设备是否已经存在，如果不存在则要进行绑定操作

		SSOAppService ssoAppService = new SSOAppService(context);
		BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> loginResponseHandler = new BaseAsyncHttpResponseHandler<SSOLoginHttpResponse>(isShowDialogFlag) {

			@Override
			public void onSuccessTrans(
					SSOLoginHttpResponse responseModelVO) {
				super.onSuccessTrans(responseModelVO);
				Log.i(TAG, "authLogin onSuccessTrans...");

				// needReg sends the flow to device authentication in mode "0" and passes the
				// response along, so a later add-device request can reuse it.
				if (responseModelVO.needReg()) {
					Log.i(TAG,"authLogin onSuccessTrans,  needReg");
					// 认证设备
					authDeviceManager.authDevice(userID, "0", responseModelVO);
					
				} else {
					onAuthLoginSucess(userID,responseModelVO);
				}
			}

			@Override
			public void onFailureTrans(
					SSOLoginHttpResponse responseModelVO) {

				super.onFailureTrans(responseModelVO);
				Log.w(TAG,"authLogin onFailureTrans...");
				
				// A null response yields the generic code and message instead of the server's RC
				// and RM.
				if (responseModelVO == null) {
					Log.w(TAG, "SSOLoginHttpResponse is null");
					String strCode = resourceUtil
							.getResourceString("error_sso_common_code");
					String strMsg = resourceUtil
							.getResourceString("error_sso_common_msg");
					authLoginCallBack.onLoginFail(strCode, strMsg);
				}else {
					authLoginCallBack.onLoginFail(responseModelVO.getRC(), responseModelVO.getRM());
				}
				
			}

			@Override
			public void onPopUpHttpErrorDialogPre(String strTitle,
					String strCode,
					String strMsg) {
				// The HTTP error code and message go to the caller; the title is not passed on.
				Log.w(TAG,"authLogin onHttpError...");
				authLoginCallBack.onHttpError(strCode,strMsg);
			}
		};

		ssoAppService.login(eToken, appId, loginFlag,
				loginResponseHandler);

	}

	/**
	 * Order matters: the result is saved before downloadEMMConfig, because that method reads the
	 * token back from the saved file through getToken.
	 */
	protected void onAuthLoginSucess(final String userID,
			final SSOLoginHttpResponse responseModelVO) {
		//重启push服务
		restartPushService();
		saveSSOAuthResultData(userID, responseModelVO);
		
		if (appToAppData != null) {
			Log.i(TAG,"authLogin onSuccessTrans,  backToApp");
			// When this app is itself the MOA package and the request's source and target packages
			// are equal, the caller is notified in place instead of relaunching an app.
			if (context.getPackageName().equals(SSOAuthConfig.getMoaPackageName()) 
					&& appToAppData.getSrcPackageName().equals(appToAppData.getTargetPackageName())) {
	    	  authLoginCallBack.onLoginSuccess();
			}else {
				backToApp();
			}
		}else {
			Log.i(TAG, "authLogin onSuccessTrans,  call authLoginCallBack onLoginSuccess");
			
			authLoginCallBack.onLoginSuccess();
		}
		
		
		downloadEMMConfig();
	}


	/**
	 * 下载并保存EMM相关配置文件
	 */
	protected void downloadEMMConfig() {
		// Any failure is logged and swallowed, so the login outcome already reported is not
		// affected.
		try {
			String token = getToken();
			boolean serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
			// The IP and port are chosen by the inner or outer network flag in SSOAuthConfig.
			String authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
			String authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());
			EMMConfigManager emmConfigManager = new EMMConfigManager(context);
			emmConfigManager.downloadConfig(token, serverHttpsFlag, authServerIp, authServerPort);
		} catch (Exception e) {
			Log.w(TAG, "downloadEMMConfig error",e);
		}
		
	}

	

	

	/**
	 * 添加新设备
	 * @param userID
	 */
	private void addRegNewDevice(String userID,SSOLoginHttpResponse loginHttpResponse){
		// Mode "1" marks an add-new-device request, unlike the "0" used when the login reply first
		// asks for registration.
		authDeviceManager.authDevice(userID, "1", loginHttpResponse);
	}

	
	/**
	 * 认证通过后跳转到appToAppData.srcPackageName对应的应用
	 */
	private void backToApp() {
		if (appToAppData != null) {
			// Builds the reply with this app as source, the original source as target, and the
			// action "checkVersion".
			SSOAppToAppData objSSOAppToAppData = new SSOAppToAppData();
			objSSOAppToAppData.setAction("checkVersion");
			objSSOAppToAppData.setSrcPackageName(context.getPackageName());//当前应用
			objSSOAppToAppData.setTargetPackageName(appToAppData.getSrcPackageName());
			// 跳转到源应用
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(
							objSSOAppToAppData.getTargetPackageName());
			// If the source app has no launch intent, the caller gets onLoginSuccess instead.
			if (launchIntent == null) {
				Log.w(TAG, "launch intent is null, call authLoginCallBack onLoginSuccess");
				authLoginCallBack.onLoginSuccess();
				return;
			}
			launchIntent.putExtra("appToAppData", objSSOAppToAppData);
			context.startActivity(launchIntent);
			
			// Finishing the Activity leaves the user in the source app; on this path the caller
			// receives no onLoginSuccess.
			if (context instanceof Activity) {
				Activity act = (Activity)context;
				act.finish();
			}
		}

	}
	
	/**
	 * 打开浏览器
	 * @param url
	 */
	private void openBrowser(String url){
		// A null URL is only logged, and no login callback is called.
		if (url == null) {
			Log.w(TAG, "url is null !");
			return;
		}
		
		Uri uri = Uri.parse(url);
       Intent intent = new Intent(Intent.ACTION_VIEW,uri);
       context.startActivity(intent);
       if (context instanceof Activity) {
			Activity act = (Activity)context;
			act.finish();
		}
	}


}
