package com.talletia.handservice.develop.ui.detect.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The phone information alone: battery rows from the battery broadcast, then storage, Wi-Fi and Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class OtherInfoActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}

	private static String row(LinearLayout info, int index) {
		LinearLayout row = (LinearLayout) info.getChildAt(index);
		return ((TextView) row.findViewById(R.id.info_item)).getText() + "=" + ((TextView) row.findViewById(R.id.info_result)).getText();
	}

	@Test
	public void showsBatteryStorageWifiAndBluetooth() {
		OtherInfoActivity a = Robolectric.buildActivity(OtherInfoActivity.class).setup().get();
		LinearLayout info = (LinearLayout) a.findViewById(R.id.info_layout);
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Battery health=Abnormal", row(info, 0));
		assertEquals("Charging state=Charging", row(info, 1));
		assertEquals("Battery level=57%", row(info, 2));
		assertEquals("Battery voltage=4012 mV", row(info, 3));
		assertEquals("Internal storage=None", row(info, 5));
		assertEquals("SD card=None", row(info, 6));
		assertEquals("Wi-Fi=On", row(info, 7));
		assertEquals("Bluetooth=Off", row(info, 8));
	}

	/** A dual-SIM state with the second slot still empty ("READY,") shows both slots. */
	@Test
	public void dualSimStateWithAnEmptySecondSlot() {
		ShadowSystemProperties.override("gsm.sim.state", "READY,");
		try {
			LinearLayout info = (LinearLayout) Robolectric.buildActivity(OtherInfoActivity.class).setup().get()
					.findViewById(R.id.info_layout);
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < info.getChildCount(); i++) {
				rows.add(row(info, i));
			}
			assertTrue(rows.toString(), rows.contains("SIM card 1=Normal") && rows.contains("SIM card 2=Not inserted"));
		} finally {
			ShadowSystemProperties.reset();
		}
	}
}
