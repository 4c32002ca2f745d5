/*
 * Opens an external repair screen for a service point code through an implicit intent, after
 * checking an account component and whether an AccountManage service is bound. The public
 * openRMAWebsite either rebinds an unbound service and shows a failure toast, or hands the code on
 * to order. bindService and rebindService let the owning activity drive the binding through its
 * lifecycle.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.account.AccountManage;

public class AccountHelper {
	private Activity context;
	private AccountManage accountManage = new AccountManage();
	public AccountHelper(Activity context){		
		this.context = context;
	}
	
	/**
	 * When AccountManage.getAccountComponent is false, the code goes straight to order with an
	 * empty token. When it is true and the service is not bound, the service is rebound and only a
	 * toast is shown, so nothing opens on that call.
	 */
	public void openRMAWebsite(String pointCode, boolean activityDirectlyGetResults){
		if(AccountManage.getAccountComponent(context)){
			if(accountManage != null && !accountManage.serviceBinded()){
				accountManage.unbindService(context.getApplicationContext());
				accountManage.bindService(context.getApplicationContext());				
				Toast.makeText(context.getApplicationContext(),
						context.getString(R.string.as_service_failed), Toast.LENGTH_SHORT).show();				
			}else{
				openRMAWebsite(context, pointCode, accountManage, activityDirectlyGetResults);
			}   
		}else{
			order(pointCode, "");			
		}
	}
	
	public void bindService(boolean bind){
		if(bind){
			if(accountManage != null){
				accountManage.bindService(context.getApplicationContext());
			}
		}else{
			if(accountManage != null){
				accountManage.unbindService(context.getApplicationContext());
			}
		}
	}
	
	//解绑服务，重新绑定
	public void rebindService(){
		if(accountManage != null){
			accountManage.rebindService(context.getApplicationContext());
		}
	}
	
	private void openRMAWebsite(Activity activity, String pointCode, AccountManage accountManage, boolean activityDirectlyGetResults){
		if(accountManage != null){
			// A null or empty point code opens nothing.
			if(pointCode != null && !"".equals(pointCode)) {
				order(pointCode, "");
			}
		}
	}
	
	private void order(String code, String token) {
		// Any exception from starting the activity, such as no handler for the action, is printed
		// and told in a toast.
		try {
			Intent intent = new Intent("com.talletia.repair");
			intent.putExtra("token", token);
			intent.putExtra("pointCode", code);
			context.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context.getApplicationContext(),
					context.getString(R.string.as_open_app_failed), Toast.LENGTH_SHORT).show();
		}
	}
}
