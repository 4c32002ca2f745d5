/*
 * Shows the screen-service agreement text under a title bar without the window title, and closes
 * when back is tapped.
 */
package com.talletia.handservice.develop.ui.screenservice;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

/**
 * Shows the screen-service agreement under the title bar; back leaves the screen.
 */
public class ScreenServiceAgreementActivity extends SuperActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses a window feature requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_service_agreement);
		ImageView back = (ImageView) findViewById(R.id.back_image);
		// The activity itself handles the click, and onClick only acts on the back image.
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.screen_service_agreenment_title));
		TextView content = (TextView) findViewById(R.id.ss_agreement_content);
		content.setText(getString(R.string.screen_service_agreement_content));
	}

	@Override
	public void onClick(View v) {
		// Other views that reach this listener are ignored.
		if (v.getId() == R.id.back_image) {
			finish();
		}
	}
}
