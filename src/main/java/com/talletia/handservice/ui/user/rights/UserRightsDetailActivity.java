/*
 * Shows one service right that arrives in the launching intent as a Serializable UserRight under
 * the extra key content, filling in its title, validity period and content text.
 */
package com.talletia.handservice.ui.user.rights;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;

public class UserRightsDetailActivity extends BaseActivity2 {
	private LinearLayout contentLayout;
	private UserRight rightItem = new UserRight();

	private void initViews() {
		setTitleText(R.string.user_rights);
		setBackKeyCallBack();

		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		Intent intent = getIntent();
		if (intent != null) {
			// The default UserRight created at the field is replaced by the deserialized extra,
			// and the resource title set just above is then overwritten with the item's own title.
			rightItem = (UserRight) intent.getSerializableExtra("content");

			setTitleText(rightItem.getTitle());

			// The period is shown as the start and end joined by a tilde, e.g. A ~ B.
			String effectDate = rightItem.getStartDate() + " ~ " + rightItem.getEndDate();
			TextView effectTime = (TextView) findViewById(R.id.effect_date_content);
			effectTime.setText(effectDate);

			TextView serviceContent = (TextView) findViewById(R.id.service_content_content);
			serviceContent.setText(rightItem.getContent());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, and initViews must follow it so that findViewById can find
		// the detail layout's views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_right_detail);
		initViews();
	}

}
