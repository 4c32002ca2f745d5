package com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.Log;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.ZTEStatistics;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.NetworkStateReceiver;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ZTEStatisticsClient;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.Constants;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.DesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps every payload, DES-encrypted, in the "STATISTICS" preferences under
 * "payload.&lt;type&gt;.&lt;n&gt;" until the server has taken it (written with apply(): the
 * sender thread never waits on the disk while it holds the SDK's sync lock). MetricModule and
 * ActivityLifecycleManager read the launch and event records back from there to add to them.
 */
public class PayloadManager {

    private static final PayloadManager INSTANCE = new PayloadManager();
    private static final String KEY_PREFIX = "payload.";
    private static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    private Context appContext = null;
    private boolean receiverRegistered = false;
    private Thread sender = null;
    private boolean sendAgain = false;
    private long sequence = 0;

    public static PayloadManager getInstance() {
        return INSTANCE;
    }

    private PayloadManager() {
    }

    public void setContext(Context context) {
        appContext = context;
    }

    /**
     * Registers the connectivity receiver once per process.
     */
    public void init() {
        if (!receiverRegistered) {
            appContext.registerReceiver(new NetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public void putPayload(Payload payload) {
        store(payload);
        ensureRunning();
    }

    public void feedBackPutPayload(FeedbackPayload payload) {
        store(payload);
        ensureRunning();
    }

    private SharedPreferences getPrefs() {
        return appContext.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    private void store(Payload payload) {
        if (appContext == null) {
            Log.e("Payload dropped: not initialized.");
            return;
        }
        String json = payload.getAsJSON();
        try {
            String type = new JSONObject(json).optString(Constants.TYPE, "payload");
            String key = KEY_PREFIX + type + "." + System.currentTimeMillis() + "." + (sequence++);
            getPrefs().edit().putString(key, new DesUtils(DES_KEY).encrypt(json)).apply();
        } catch (Exception e) {
            Log.e("Unable to store payload.", e);
        }
    }

    /**
     * Starts sending the stored payloads while a network is connected, unless a send is already
     * running (that one goes round once more).
     */
    public void ensureRunning() {
        if (appContext == null || !isConnected()) {
            return;
        }
        synchronized (this) {
            if (sender != null && sender.isAlive()) {
                sendAgain = true;
                return;
            }
            sender = new Thread("StatisticsSender") {
                @Override
                public void run() {
                    boolean again;
                    do {
                        sendStored();
                        synchronized (PayloadManager.this) {
                            again = sendAgain;
                            sendAgain = false;
                        }
                    } while (again);
                }
            };
            sender.start();
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends each stored payload, taking it out first so that MetricModule cannot fold it into a
     * newer record meanwhile; a payload the server did not take goes back, and the rest stay
     * for a later round.
     */
    private void sendStored() {
        List<String> keys = new ArrayList<String>();
        synchronized (ZTEStatistics.sync) {
            for (Map.Entry<String, ?> e : getPrefs().getAll().entrySet()) {
                if (e.getKey().startsWith(KEY_PREFIX)) {
                    keys.add(e.getKey());
                }
            }
        }
        ZTEStatisticsClient client = new ZTEStatisticsClient();
        DesUtils des = new DesUtils(DES_KEY);
        for (String key : keys) {
            String stored;
            synchronized (ZTEStatistics.sync) {
                stored = getPrefs().getString(key, null);
                getPrefs().edit().remove(key).apply();
            }
            if (stored == null) {
                continue;
            }
            String json;
            try {
                json = des.decrypt(stored);
            } catch (Exception e) {
                Log.e("Dropping unreadable payload " + key, e);
                continue;
            }
            if (!client.sendPayload(json)) {
                synchronized (ZTEStatistics.sync) {
                    getPrefs().edit().putString(key, stored).apply();
                }
                return;
            }
        }
    }
}
