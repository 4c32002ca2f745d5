/*
 * Confirmation dialog for leaving the labour service. Confirm finishes with RESULT_OK. Cancel
 * finishes without setting a result, so the caller gets the default canceled result.
 */
package com.talletia.handservice.develop.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;

public class LabourServiceExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.labour_service_exit_activity);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private RelativeLayout dlg;
	private void init(){
		dlg = (RelativeLayout) findViewById(R.id.labour_service_exit_dialog);
		// Both buttons are looked up inside the dialog layout, so their ids must belong to its
		// children.
		TextView confirm =(TextView)dlg.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LabourServiceExitActivity.this.setResult(RESULT_OK, null);
				LabourServiceExitActivity.this.finish();
			}
		});
		TextView cancel =(TextView)dlg.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LabourServiceExitActivity.this.finish();
			}
		});
	}
}
