package com.talletia.handservice.develop.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.talletia.handservice.R;

/**
 * The data-use prompt shown before the main screen. Confirm goes on to the main screen and,
 * with "don't remind" ticked, stores "dialog" = false in "file_name" so later starts skip the
 * prompt; cancel leaves.
 */
public class TrafficPromptShowActivity extends SuperActivity implements OnClickListener {
	private CheckBox alertCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.traffic_prompt_show_layout);
		alertCheckbox = (CheckBox) findViewById(R.id.alert_checkbox);
		Button cancel = (Button) findViewById(R.id.dialog_cancel_btn);
		cancel.setOnClickListener(this);
		Button confirm = (Button) findViewById(R.id.dialog_confirm_btn);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_confirm_btn:
			if (alertCheckbox.isChecked()) {
				SharedPreferences sp = getSharedPreferences("file_name", MODE_PRIVATE);
				sp.edit().putBoolean("dialog", false).commit();
			}
			startActivity(new Intent(this, HandServiceMainActivity.class));
			finish();
			break;
		case R.id.dialog_cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
