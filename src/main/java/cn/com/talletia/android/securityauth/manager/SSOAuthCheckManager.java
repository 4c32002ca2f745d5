/*
 * Decides at app start whether the saved login data can still be used, and if not, hands login
 * over to the MOA package. check() first tests whether MOA is installed, then reads the saved auth
 * data on a background task. On the main thread it takes one of three paths: a server token check
 * on first run, an automatic re-login with the saved crypto password when the token is expiring,
 * or direct success. Missing auth data and failed auto-logins end in appToMOALogin, which launches
 * MOA and then finishes the current Activity. The caller learns the outcome only through the
 * SSOAuthCheckCallBack, and a shared-preferences flag records that the app has run.
 */
package cn.com.talletia.android.securityauth.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

/**
 * 安全登录验证
 */
public class SSOAuthCheckManager extends SSOAuthManager {
	private static final String TAG = SSOAuthCheckManager.class.getSimpleName();
	
    /**
     * Appended to the MOA package name to build the Intent action in startActByIntent.
     */
    private static final String APP_TO_MOA_INTENT_ACTION_SUFFIX = ".sso";

    /**
     * 应用之间的广播Action，用于请求MOA登录
     */
    private static final String APP_TO_MOA_BROADCAST_ACTION = "cn.com.talletia.emm.sso.receivers.applogin";
	
	private SSOAuthCheckCallBack authCheckCallBack;	
	private SSOAuthLoginCallBack authAutoLoginCallBack;
	
	private SSOAuthLoginManager authAutoLoginManager;
	
	/**
	 * The preference key's stored int is 0 until setAppHasRun writes 1. isAppFirstRun treats only
	 * 0 as a first run.
	 */
	private static final String IS_APP_FIRST_RUN_KEY = "sso_app_first_run_flag";
	
	public SSOAuthCheckManager(Context context, String appId, SSOAuthCheckCallBack authCheckCallBack) {
		this(context, appId, authCheckCallBack, true);
	}
	
	/**
	 * The parent constructor runs first, so isShowDialogFlag is already set when
	 * initAuthAutoLoginManager passes it on.
	 */
	public SSOAuthCheckManager(Context context, String appId, SSOAuthCheckCallBack authCheckCallBack, boolean isShowDialogFlag) {
		super(context, appId, isShowDialogFlag);
		this.authCheckCallBack = authCheckCallBack;
		initAuthAutoLoginManager(context, appId);
	}
	
	private void initAuthAutoLoginManager(Context context, String appId) {
		// Adapts auto-login results to the check callback. MOA-missing and HTTP errors pass
		// straight through, and success runs the same onAuthSuccess steps as a direct check. A
		// failed auto-login sends the user to MOA instead of reporting a failure.
		authAutoLoginCallBack = new SSOAuthLoginCallBack() {
			
			@Override
			public void onMOANotInstalled() {
				Log.w(TAG, "authAutoLoginCallBack onMOANotInstalled to call authCheckCallBack");
				authCheckCallBack.onMOANotInstalled();
			}
			
			@Override
			public void onHttpError(String strCode, String strMsg) {
				Log.w(TAG, "authAutoLoginCallBack onHttpError to call authCheckCallBack");
				authCheckCallBack.onHttpError(strCode, strMsg);
			}
			
			@Override
			public void onLoginSuccess() {
				Log.i(TAG, "authAutoLoginCallBack onLoginSuccess to call authCheckCallBack onAuthSuccess");
				SSOAuthCheckManager.this.onAuthSuccess();
			}
			
			@Override
			public void onLoginFail(String strCode, String strMsg) {
				Log.w(TAG, "authAutoLoginCallBack onLoginFail to call needLoginByMOA");
				needLoginByMOA();
			}
		};
		
		// This one manager serves both the expiring-token path and the path where the server
		// rejects the token.
		authAutoLoginManager = new SSOAuthLoginManager(context, null, appId, authAutoLoginCallBack, super.isShowDialogFlag);
	}
	
	/**
	 * 验证当前是否存在有效的认证数据。
	 * 这是SSOAuthManager的入口接口
	 */
	public void check() {
		// 判断是否已安装MOA
		if(hasMOAInstalled()) {
			// 已安装MOA，验证认证数据
			checkAuthData();
		}else {
			// 没有安装MOA
			onMOANotInstalled();
		}
	}
	
	/**
	 * 当MOA没有安装时调用
	 */
	protected void onMOANotInstalled() {
		// The caller is told first. finishApp then calls onAppClosePre as well, before it finishes
		// the Activity.
		authCheckCallBack.onMOANotInstalled();
		finishApp();
	}
	
	/**
	 * 验证当前是否存在有效的认证数据
	 */
	protected void checkAuthData() { 
		AuthDataCheckTask asynTask = new AuthDataCheckTask();
		// doInBackground ignores the empty string argument; the task only moves the auth data read
		// off the main thread.
		asynTask.execute("");
	}
	
	private void authToken(SSOAuthResultData result) {
		SSOAppService ssoAppService = new SSOAppService(context);
		BaseAsyncHttpResponseHandler<SSOTokenHttpResponse> responseHandler = new BaseAsyncHttpResponseHandler<SSOTokenHttpResponse>(isShowDialogFlag) {

			@Override
			public void onSuccessTrans(SSOTokenHttpResponse responseModelVO) {
				super.onSuccessTrans(responseModelVO);
				
				Log.i(TAG, "authToken onAuthSuccess...");
				SSOAuthCheckManager.this.onAuthSuccess();
			}
			
			@Override
			public void onFailureTrans(SSOTokenHttpResponse responseModelVO) {
				super.onFailureTrans(responseModelVO);
				
				// A null response ends the flow here with no callback to the caller, so neither
				// success nor MOA login follows.
				if(responseModelVO == null) {
					Log.w(TAG, "SSOTokenHttpResponse is null");
					return;
				}
				
				// Any non-null failure response, whatever its code, is treated as a rejected token
				// and retried through the saved crypto password.
				Log.i(TAG, "authToken error, auto login By CryptoPassword ...");
				// 安全验证错误,自动登录之前的账号,并继续登录
				authAutoLoginManager.loginByCryptoPassword();
			}
			
			@Override
			public void onFailure(Throwable th, String content) {
				super.onFailure(th, content);
				// This override only logs; the caller is told about HTTP errors in
				// onPopUpHttpErrorDialogPre.
				Log.d(TAG, "authToken has http error...");
			}
			
			@Override
			public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
				// Overridden without calling super, so the parent's body does not run and the
				// error goes to the check callback instead.
				Log.d(TAG, "authToken onHttpError ...");
				authCheckCallBack.onHttpError(strCode, strMsg);
			}
		};
		
		// The user ID and token come from the saved auth data, and appId is the one given to the
		// constructor.
		ssoAppService.token(result.getUserId(), result.getToken(), appId, responseHandler);
	}
	
	/**
	 * 认证成功处理
	 * 1.启动推送服务
	 * 2.设置应用已经启动
	 */
	protected void onAuthSuccess() {  
		//登录后启动推送服务
		startPushService();
		
		//设置应用已经启动
		setAppHasRun();
		
		// The check callback gets onAuthSuccess in both branches, after the push service start and
		// the run flag have been called.
		if(ifUseGestureLock()) {
			//手势锁由调用方处理
			authCheckCallBack.onAuthSuccess();
		}else {
			authCheckCallBack.onAuthSuccess();
		}
	}

	/**
	 * 需要在MOA中重新登录
	 */
	public void needLoginByMOA() {
		appToMOALogin();  
	}
	
	private void finishApp() {
		// The callback runs before finish, so the caller can still act while the Activity is
		// alive. A non-Activity context gets the callback, but nothing is finished.
		authCheckCallBack.onAppClosePre();
		//调用Activity的finish方法，结束整个应用
		if(context instanceof Activity) {
			((Activity) context).finish();
		}
	}
	
	/**
	 * 判断应用是否第一次启动
	 * @return
	 */
	private boolean isAppFirstRun() {		
		int iAppFirstRun = SharedPreferencesUtil.getInstance(context).getInt(SSOAuthConfig.getSsoShareFileName(), IS_APP_FIRST_RUN_KEY, 0);
		// Example: on a fresh install the key is absent, getInt returns the default 0, and this
		// returns true. After setAppHasRun stores 1, it returns false.
		return iAppFirstRun == 0;
	}
	
	/**
	 * 设置应用启动标志
	 */
	private void setAppHasRun() {
		// Called after a successful auth and after the handoff to MOA, so the server token check
		// runs only until one of these happens.
		SharedPreferencesUtil.getInstance(context).addOrModifyInt(SSOAuthConfig.getSsoShareFileName(), IS_APP_FIRST_RUN_KEY, 1);
	}
	
	
	/**
	 * APP调用MOA登录
	 */
	public void appToMOALogin() {
		AppToMOALoginTask asynTask = new AppToMOALoginTask();
		asynTask.execute("");
	}
	
	/**
	 * 异步请求MOA登录，完成后结束当前应用
	 */
	private class AppToMOALoginTask extends AsyncTask<String, Integer, SSOAppToAppData> {
		public AppToMOALoginTask() {
			super();
		}
		@Override
		protected SSOAppToAppData doInBackground(String... params) {
			// Runs on a background thread. The Intent carries SSOAppToAppData under the key
			// appToAppData, naming MOA as the target, this package as the source and login as the
			// action.
			Intent intent = new Intent();
			SSOAppToAppData appData = new SSOAppToAppData();
			appData.setTargetPackageName(SSOAuthConfig.getMoaPackageName());
			appData.setSrcPackageName(context.getPackageName());
			appData.setAction("login");			
			appData.setAppId(appId);
		    intent.putExtra("appToAppData", appData);
		    
		    try {
		    	startActByIntent(intent, appData);
		    	Log.i(TAG, "AppToMOALoginTask startActByIntent success");
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "AppToMOALoginTask startActByIntent error", e);
				Log.w(TAG, "AppToMOALoginTask try to startActByBroadcast");
				startActByBroadcast(intent, appData);
			}
		    return appData;
		}

		@Override
		protected void onPostExecute(SSOAppToAppData result) {
			// Runs on the main thread whether the Activity start or the broadcast was used, so the
			// app marks itself as run and closes after asking MOA to log in.
			setAppHasRun();
			finishApp();
		}
	}
	
	/**
	 * 从当前App启动MOA，用Intent的方式
	 */
	protected void startActByIntent(Intent intent, SSOAppToAppData appData) {
		// Example: a MOA package name p gives the action p.sso. FLAG_ACTIVITY_NEW_TASK lets the
		// start work from a non-Activity context.
		String strAction = SSOAuthConfig.getMoaPackageName() + APP_TO_MOA_INTENT_ACTION_SUFFIX;	    
		intent.setAction(strAction);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 从当前App启动MOA，用广播方式
	 */
	protected void startActByBroadcast(Intent intent, SSOAppToAppData appData) {
		intent.setAction(APP_TO_MOA_BROADCAST_ACTION);
		// Both branches set the same value, since 0x00000020 equals 32. setFlags replaces the
		// flags, so FLAG_ACTIVITY_NEW_TASK, added to this same Intent in startActByIntent, does
		// not remain.
		if (Build.VERSION.SDK_INT >= 12) {
			intent.setFlags(0x00000020);
		} else {
			intent.setFlags(32);
		}

		Log.i(TAG, "send SSO Broadcast:" + JsonUtil.toJson(appData));
		context.sendBroadcast(intent);
	}
	
	/** 
	 * 查询当前保存的认证数据 异步处理任务类
	 */
	private class AuthDataCheckTask extends AsyncTask<String, Integer, SSOAuthResultData> {

		public AuthDataCheckTask() {
			super();
		}
		
		@Override
		protected SSOAuthResultData doInBackground(String... params) {
			// readAuthData is inherited from the parent class; onPostExecute treats a null result
			// as no saved auth data.
			return readAuthData();
		}

		@Override
		protected void onPostExecute(SSOAuthResultData result) {
			// A null result sends the user to MOA. A first run checks the token with the server.
			// Later runs trust the saved token unless isExpiring is true, in which case they
			// re-login with the saved crypto password.
			if (null != result) {
				// 判断是否第一次启动
				boolean isAppFirstRun = isAppFirstRun();
				if (isAppFirstRun) {
					Log.d(TAG, "App is FirstRun, authToken...");
					authToken(result);
				} else {
					Log.d(TAG, "App is not FirstRun, check token if Expiring ...");
					boolean isExpiring = result.isExpiring();
					if (isExpiring) {
						Log.d(TAG, "token is Expiring, auto loginByCryptoPassword ...");
						// token即将过期，用保存的加密密码自动登录
						authAutoLoginManager.loginByCryptoPassword();
					} else {
						Log.d(TAG, "token is not Expiring, onAuthSuccess ...");
						onAuthSuccess();
					}
				}
			} else {
				// 没有有效认证数据，转向登录
				Log.d(TAG, "needLoginByMOA...");
				needLoginByMOA();
			}
		}
	}
}
