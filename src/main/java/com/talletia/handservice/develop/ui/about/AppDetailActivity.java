/*
 * Shows a fixed about page: a title, a back control that finishes the activity, and one text made
 * of a summary followed by three titled points.
 */
package com.talletia.handservice.develop.ui.about;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

/**
 * The app's details from the about screen: a summary and its numbered points.
 */
public class AppDetailActivity extends SuperActivity {
	/**
	 * Each row is a title string id and a content string id; adding a row adds a point to the
	 * text.
	 */
	private static final int[][] POINTS = {{R.string.detail_NO1, R.string.detail_NO1_content},
			{R.string.detail_NO2, R.string.detail_NO2_content}, {R.string.detail_NO3, R.string.detail_NO3_content}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_details_activity);
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.app_detail));
		findViewById(R.id.back_image_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		StringBuilder text = new StringBuilder(getString(R.string.detail_summary));
		for (int[] point : POINTS) {
			// Each point adds a blank line, its title, a line break and its content, giving
			// summary, then NO1, NO2 and NO3 in turn.
			text.append("\n\n").append(getString(point[0])).append("\n").append(getString(point[1]));
		}
		((TextView) findViewById(R.id.detail_content)).setText(text);
	}
}
