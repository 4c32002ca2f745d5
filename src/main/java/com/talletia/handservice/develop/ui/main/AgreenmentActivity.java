/*
 * Shows the user agreement screen without a title bar and sets its header text. It offers two ways
 * back: the back image runs the normal back navigation, and the back button layout finishes the
 * activity directly.
 */
package com.talletia.handservice.develop.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;

public class AgreenmentActivity extends Activity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agreement_activity);
		init();
	}
	private ImageView backImgBtn;
	private TextView title;
	LinearLayout backButtonLayout;
	/**
	 * Has to run after setContentView, because the findViewById lookups return null until the
	 * layout is set.
	 */
	private void init(){
		backImgBtn = (ImageView) findViewById(R.id.back_image);
		backImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreenmentActivity.this.onBackPressed();
			}
		});

		title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.user_agreement));
		backButtonLayout = (LinearLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button_layout:
			finish();
			break;

		default:
			break;
		}
	}
	
}
