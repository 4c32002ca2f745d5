/*
 * Shows one service point's name, network labels, phone and address from the launching intent's
 * extras. From here the user can call the phone, open a repair request or, when a latitude was
 * passed, view the spot on a map. onCreate fills the fields that onClick and the map listener
 * later read.
 */
package com.talletia.station.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talletia.station.lib.BaseActivity;
import com.talletia.station.lib.Ref;

public class NetDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	String name = "";
	private String phone = "";
	private String address = "";
	double latitude;
	double longitude;

	/**
	 * Replaces each digit 1, 2 and 3 with a fixed label and keeps every other character. For
	 * example "1,3" becomes the first label, a comma, then the third label. Null or empty input
	 * yields all three labels joined by commas.
	 */
	private String embo(String s) {
		if (TextUtils.isEmpty(s))
			return "移动,联通,电信";
		s = s.replace("1", "移动");
		s = s.replace("2", "联通");
		s = s.replace("3", "电信");
		return s;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == Ref.id(context, "button")) {
			// Passes the stored name, phone and address to the repair screen and closes this one,
			// so back navigation does not return here.
			Intent intent = new Intent(context, ZteRepairActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("phone", phone);
			intent.putExtra("address", address);
			startActivity(intent);
			finish();
		} else if (view.getId() == Ref.id(context, "contact")) {
			// ACTION_CALL places the call at once instead of opening the dialer.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phone));
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Ref.layout(context, "rma_activity_net_details"));
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		// Any exception in this block is swallowed, leaving whichever views were already filled.
		try {
			name = getIntent().getStringExtra("name");
			String serviceObject = getIntent().getStringExtra("serviceObject");
			phone = getIntent().getStringExtra("phone");
			address = getIntent().getStringExtra("address");
			latitude = getIntent().getDoubleExtra("latitude", 0);
			longitude = getIntent().getDoubleExtra("longitude", 0);

			((TextView) findViewById(Ref.id(context, "name"))).setText(name);
			((TextView) findViewById(Ref.id(context, "service_target")))
					.setText(embo(serviceObject));
			((TextView) findViewById(Ref.id(context, "contact")))
					.setText(phone);
			TextView textView = ((TextView) findViewById(Ref.id(context,
					"address")));
			textView.setText(address);
			// A zero latitude counts as no location, so the address gets neither the map icon nor
			// a click handler, whatever the longitude is.
			if (getIntent().getDoubleExtra("latitude", 0) != 0) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						Ref.drawable(context, "rma_map"), 0);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MapActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						startActivity(intent);
					}
				});
			}

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
