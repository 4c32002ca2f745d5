/*
 * Shows a list of device facts, one inflated row each: battery health, charging status, level,
 * voltage and temperature, internal and external storage totals, Wi-Fi and Bluetooth state, and
 * one or two SIM states. Storage and SIM rows are filled once. A receiver registered in init
 * rebuilds the battery rows on each battery broadcast, and the Wi-Fi or Bluetooth row when
 * connectivity or Bluetooth state changes. The finish button either hands control to
 * DetectController in one-key mode or closes the screen.
 */
package com.talletia.handservice.develop.ui.detect.other;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.text.DecimalFormat;

public class OtherInfoActivity extends SuperActivity implements OnClickListener {
	private LinearLayout infoLayout;
	private LinearLayout back;
	private StorageManager storageManager;
	private DataFormat dataFormat;
	/**
	 * Loaded once in init, before the receiver is registered, since onReceive picks one of them
	 * for the status row.
	 */
	private String chargeStr, dischargeStr, notChargeStr, fullStr, unknowStr;
	private boolean onekeyDetect;
	private DetectController detectController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.otherinfo_activity);
		init();
	}

	private void init() {
		detectController = DetectController.getInstance();
		onekeyDetect = getIntent()
				.getBooleanExtra("onekey_detect", false);
		storageManager = new StorageManager(this);
		dataFormat = new DataFormat();

		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.other_info));
		infoLayout = (LinearLayout) findViewById(R.id.info_layout);

		back = (LinearLayout) findViewById(R.id.back_image_layout);
		back.setOnClickListener(this);

		TextView finish = (TextView) findViewById(R.id.finish);
		finish.setOnClickListener(this);
		chargeStr = getString(R.string.battery_charging);
		dischargeStr = getString(R.string.battery_discharging);
		notChargeStr = getString(R.string.battery_not_charging);
		fullStr = getString(R.string.battery_full);
		unknowStr = getString(R.string.unknown);
		// Rows must exist before the receiver runs, because it removes and re-adds rows by index.
		// The battery broadcast is sticky, so registering delivers the current battery state at
		// once and fills the battery rows that start empty.
		addInfoViews();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBroadcastReceiver, mFilter);
	}

	// Row order matters: the receiver replaces rows 0-4, 7 and 8 by index
	private void addInfoViews() {
		infoLayout.addView(getOtherInfoView(getString(R.string.battery_running_status), ""));
		infoLayout.addView(getOtherInfoView(getString(R.string.battery_status), ""));
		infoLayout.addView(getOtherInfoView(getString(R.string.battery_capacity), ""));
		infoLayout.addView(getOtherInfoView(getString(R.string.battery_voltage), ""));
		infoLayout.addView(getOtherInfoView(getString(R.string.battery_temperature), ""));
		String inner_val;
		String outside_val;
		long inner_l = storageManager.getDeviceStorage().internalStorage.total;
		// A total of 0 is shown as the nothing text instead of 0.0B.
		if (inner_l == 0) {
			inner_val = getString(R.string.nothing);
		} else {
			inner_val = dataFormat.formatSize(inner_l);
		}
		long outside_l = storageManager.getDeviceStorage().externalStorage.total;
		if (outside_l == 0) {
			outside_val = getString(R.string.nothing);
		} else {
			outside_val = dataFormat.formatSize(outside_l);
		}
		// Storage rows land at indices 5 and 6 after the five battery rows, which puts Wi-Fi at 7
		// and Bluetooth at 8.
		infoLayout.addView(getOtherInfoView(getString(R.string.inner_card), inner_val));
		infoLayout.addView(getOtherInfoView(getString(R.string.outside_card), outside_val));
		infoLayout.addView(getOtherInfoView(getString(R.string.wifi_state), getWifiInfo(this)));
		infoLayout.addView(getOtherInfoView(getString(R.string.bluetooth_state), getBluetoothInfo(this)));

		SimCardsInfo simInfo = new SimCardsInfo();
		int mSimNum = simInfo.getSIMCount();
		// Only counts of 1 or 2 add SIM rows after index 8; any other count adds none.
		if (mSimNum == 1) {
			String sim_result;
			boolean sim1InsertStatus = simInfo.isSIM1Enabled();
			if (sim1InsertStatus) {
				sim_result = getString(R.string.normal);
			} else {
				sim_result = getString(R.string.not_insert);
			}
			infoLayout.addView(getOtherInfoView(getString(R.string.SIM), sim_result));
		} else if (mSimNum == 2) {
			String sim1_result;
			boolean sim1InsertStatus = simInfo.isSIM1Enabled();
			if (sim1InsertStatus) {
				sim1_result = getString(R.string.normal);
			} else {
				sim1_result = getString(R.string.not_insert);
			}
			infoLayout.addView(getOtherInfoView(getString(R.string.SIM1), sim1_result));
			String sim2_result;
			boolean sim2InsertStatus = simInfo.isSIM2Enabled();
			if (sim2InsertStatus) {
				sim2_result = getString(R.string.normal);
			} else {
				sim2_result = getString(R.string.not_insert);
			}
			infoLayout.addView(getOtherInfoView(getString(R.string.SIM2), sim2_result));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			if (onekeyDetect) {
				// In one-key mode the step moves on through setDetectIndex with 274 and the screen
				// is not finished here; otherwise this case falls through to finish.
				detectController.setDetectIndex(this, 274);
				break;
			}
		case R.id.back_image_layout:
			finish();
			break;
		default:
			break;
		}
	}

	private String getWifiInfo(Context context) {
		String wifi_open = context.getString(R.string.connect_open);
		String wifi_close = context.getString(R.string.open_close);
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String mWifiResult;
		// Reports only whether Wi-Fi is switched on, not whether it is connected.
		if (wifiManager.isWifiEnabled()) {
			mWifiResult = wifi_open;
		} else {
			mWifiResult = wifi_close;
		}
		return mWifiResult;
	}

	public String getBluetoothInfo(Context context) {
		String bluetooth_open = context.getString(R.string.connect_open);
		String bluetooth_close = context.getString(R.string.open_close);
		// Stays the unavailable text when there is no default adapter or the query throws.
		String bluetoothResult = getString(R.string.unAvailable);
		try {
			BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			if (bluetooth != null) {
				boolean mBluetoothStatus = bluetooth.isEnabled();
				if (mBluetoothStatus) {
					bluetoothResult = bluetooth_open;
				} else {
					bluetoothResult = bluetooth_close;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bluetoothResult;
	}

	private View getOtherInfoView(String infoItem, String infoResult) {
		// Inflated without a parent; the caller adds it to infoLayout at the right position.
		View view = LayoutInflater.from(this).inflate(
				R.layout.otherinfo_activity_layout, null);
		TextView infoItemText = (TextView) view.findViewById(R.id.info_item);
		infoItemText.setText(infoItem);
		TextView infoResultText = (TextView) view.findViewById(R.id.info_result);
		infoResultText.setText(infoResult);
		return view;
	}
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Holds the last charging status text and is overwritten on every battery broadcast.
		private String status;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(android.content.Intent.ACTION_BATTERY_CHANGED)) {
				int statusReault = intent.getIntExtra(
						android.os.BatteryManager.EXTRA_HEALTH, 0);
				// Health values outside the listed cases, including the default 0 when the extra
				// is missing, leave row 0 as it is.
				switch (statusReault) {
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				case BatteryManager.BATTERY_HEALTH_DEAD:
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					infoLayout.removeViewAt(0);
					// Each row is replaced by removing the view at its index and inserting a new
					// one there, so the other rows keep their positions.
					infoLayout.addView(getOtherInfoView(getString(R.string.battery_running_status), getString(R.string.battery_status_exception)), 0);
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					infoLayout.removeViewAt(0);
					infoLayout.addView(getOtherInfoView(getString(R.string.battery_running_status), getString(R.string.battery_status_ok)), 0);
					break;
				}

				// A missing status extra defaults to unknown, and any value not listed also shows
				// the unknown text.
				switch (intent.getIntExtra(
						android.os.BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					status = chargeStr;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					status = dischargeStr;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					status = notChargeStr;
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					status = fullStr;
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					status = unknowStr;
					break;
				default:
					status = unknowStr;
					break;
				}
				infoLayout.removeViewAt(1);
				infoLayout.addView(getOtherInfoView(getString(R.string.battery_status), status), 1);

				// The raw level extra is printed with a percent sign; a missing extra gives 0%.
				int level = intent.getIntExtra("level", 0);
				infoLayout.removeViewAt(2);
				infoLayout.addView(getOtherInfoView(getString(R.string.battery_capacity), level + "%"), 2);

				int voltage = intent.getIntExtra(
						android.os.BatteryManager.EXTRA_VOLTAGE, 0);
				infoLayout.removeViewAt(3);
				// Voltage is shown as the raw extra followed by the millivolt text; a missing
				// extra gives 0.
				infoLayout.addView(getOtherInfoView(getString(R.string.battery_voltage), voltage + getString(R.string.millivolt)), 3);

				// The extra is in tenths of a degree
				double temperature = intent.getIntExtra(
						android.os.BatteryManager.EXTRA_TEMPERATURE, 0);
				DecimalFormat df = new DecimalFormat("#0.00");
				// Example: an extra of 315 gives 31.50 before the centigrade text.
				String temp = df.format(0.1 * temperature);
				infoLayout.removeViewAt(4);
				infoLayout.addView(getOtherInfoView(getString(R.string.battery_temperature), temp + getString(R.string.centigrade)), 4);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A connectivity change refreshes only the Wi-Fi row, using the enabled state.
				infoLayout.removeViewAt(7);
				infoLayout.addView(getOtherInfoView(getString(R.string.wifi_state), getWifiInfo(OtherInfoActivity.this)),7);
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// Bluetooth state changes rebuild row 8 with the same text getBluetoothInfo
				// returns.
				infoLayout.removeViewAt(8);
				infoLayout.addView(getOtherInfoView(getString(R.string.bluetooth_state), getBluetoothInfo(OtherInfoActivity.this)),8);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in init; the receiver must be removed before the activity
		// goes away, or Android reports it as leaked.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

}
