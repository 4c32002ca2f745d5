/*
 * Lists basic device facts as label and value rows: five rows with empty values, ROM and RAM
 * sizes, Wi-Fi and Bluetooth state, and one row per SIM slot when the checker reports one or two
 * slots. setupViews builds the rows once and then registers stateReceiver for battery, Wi-Fi and
 * Bluetooth state broadcasts; onDestroy unregisters it. The action button moves to the next
 * detection step in a one-key run and otherwise just closes the screen.
 */
package com.talletia.handservice.ui.detect.other;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class OtherInfoActivity extends BaseActivity2 implements View.OnClickListener {
    private StorageInfoProvider usageTracker;
    private DataSizeFormatter sizeFormatter;
    private TextView actionButton;
    private LinearLayout backLayout;
    private DetectManager detectManager;
    private boolean onekeyDetect;
    String infoLabel1;
    String infoLabel2;
    String infoLabel3;
    String infoLabel4;
    String infoLabel5;
    LinearLayout infoContainer;
    /**
     * Built around this activity; it is registered in setupViews and unregistered in onDestroy,
     * and those two calls must stay paired.
     */
    public BroadcastReceiver stateReceiver = new DeviceStateReceiver(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131230778:
                finish();
                return;
            case 2131231035:
                // In a one-key run the screen is not finished here; only the standalone path
                // closes it.
                if (this.onekeyDetect) {
                    this.detectManager.startNextDetect(this, 274);
                    return;
                } else {
                    finish();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131361935);
        setupViews();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made during onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(this.stateReceiver);
        super.onDestroy();
    }

    private void setupViews() {
        this.detectManager = DetectManager.getInstance();
        // getBooleanExtra gives false when the one-key extra is absent.
        this.onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        this.usageTracker = new StorageInfoProvider(this);
        this.sizeFormatter = new DataSizeFormatter();
        ((TextView) findViewById(2131231204)).setText(getString(2131559019));
        this.infoContainer = (LinearLayout) findViewById(2131230950);
        this.backLayout = (LinearLayout) findViewById(2131230778);
        this.backLayout.setOnClickListener(this);
        this.actionButton = (TextView) findViewById(2131231035);
        this.actionButton.setText(2131558706);
        this.actionButton.setOnClickListener(this);
        // These five labels are loaded once into fields; populateInfo itself does not read them.
        this.infoLabel1 = getString(2131558595);
        this.infoLabel2 = getString(2131558599);
        this.infoLabel3 = getString(2131558602);
        this.infoLabel4 = getString(2131558600);
        this.infoLabel5 = getString(2131559198);
        populateInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(this.stateReceiver, filter);
    }

    private void populateInfo() {
        // The first five rows are added with an empty value text.
        this.infoContainer.addView(createInfoRow(getString(2131558603), ""));
        this.infoContainer.addView(createInfoRow(getString(2131558604), ""));
        this.infoContainer.addView(createInfoRow(getString(2131558592), ""));
        this.infoContainer.addView(createInfoRow(getString(2131558611), ""));
        this.infoContainer.addView(createInfoRow(getString(2131558608), ""));
        String romDisplay;
        String ramDisplay;
        long romBytes = this.usageTracker.getStorageInfo().rom.size;
        // A size of zero is shown as a fixed string rather than a formatted value; any other byte
        // count goes through DataSizeFormatter.
        if (romBytes == 0) {
            romDisplay = getString(2131558976);
        } else {
            romDisplay = this.sizeFormatter.formatSize(this, romBytes);
        }
        // getStorageInfo is queried a second time for RAM instead of reusing the first result.
        long ramBytes = this.usageTracker.getStorageInfo().ram.size;
        if (ramBytes == 0) {
            ramDisplay = getString(2131558976);
        } else {
            ramDisplay = this.sizeFormatter.formatSize(this, ramBytes);
        }
        this.infoContainer.addView(createInfoRow(getString(2131558874), romDisplay));
        this.infoContainer.addView(createInfoRow(getString(2131559021), ramDisplay));
        this.infoContainer.addView(createInfoRow(getString(2131559232), getWifiState(this)));
        this.infoContainer.addView(createInfoRow(getString(2131558613), getBluetoothState(this)));
        SimCardChecker simStateChecker = new SimCardChecker();

        int slotCount = simStateChecker.getSimCount();
        String simState;
        // One slot gives one row and two slots give one row each, with separate labels; any other
        // count, zero included, adds no SIM row. For each slot the ready string is the default and
        // is replaced by the other string when the slot is not ready.
        if (slotCount == 1) {
            boolean isSimOn = simStateChecker.isSim1Ready();
            simState = getString(2131558971);
            if (!isSimOn) {
                simState = getString(2131558974);
            }
            this.infoContainer.addView(createInfoRow(getString(2131558408), simState));
        } else if (slotCount == 2) {
            boolean isSim1On = simStateChecker.isSim1Ready();
            simState = getString(2131558971);
            if (!isSim1On) {
                simState = getString(2131558974);
            }
            this.infoContainer.addView(createInfoRow(getString(2131558409), simState));
            boolean isSim2On = simStateChecker.isSim2Ready();
            String simState2 = getString(2131558971);
            if (!isSim2On) {
                simState2 = getString(2131558974);
            }
            this.infoContainer.addView(createInfoRow(getString(2131558410), simState2));
        }
    }

    final String getWifiState(Context context) {
        String ON = context.getString(2131558649);
        String OFF = context.getString(2131559002);
        // "wifi" is the Wi-Fi system service name, and the result is used without a null check.
        WifiManager wm = (WifiManager) context.getSystemService("wifi");
        if (wm.isWifiEnabled()) {
            return ON;
        }
        return OFF;
    }

    public String getBluetoothState(Context context) {
        String ON = context.getString(2131558649);
        String OFF = context.getString(2131559002);
        String NOTEXIST = getString(2131559197);
        try {
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth, which gets its own string;
            // any exception raised while asking is reported the same way.
            if (mAdapter == null) {
                return NOTEXIST;
            }
            String state = OFF;
            if (mAdapter.isEnabled()) {
                state = ON;
            }
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            return NOTEXIST;
        }
    }

    final View createInfoRow(String labelText, String valueText) {
        // Inflating with a null parent returns a detached row, and the caller attaches it with
        // addView.
        View row = LayoutInflater.from(this).inflate(2131361936, null);
        ((TextView) row.findViewById(2131230949)).setText(labelText);
        ((TextView) row.findViewById(2131230951)).setText(valueText);
        return row;
    }
}
