/*
 * Counts app launches and custom events and hands each new count to MetricModule, using the
 * "STATISTICS" SharedPreferences store as persistent state. Both public entry points call init
 * first, because getPrefs needs appContext to be set. Launch counting is throttled: the time of
 * the last counted launch is kept under "ITL", and a launch counts only once
 * ConstantDefine.interval has passed. getUseTimes reads the current count from a stored record,
 * decrypted with DesUtils and parsed as JSON, and removes any duplicate records.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.GlobalInfo;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ConstantDefine;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.module.metric.MetricModule;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.Constants;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.DesUtils;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLifecycleManager {
    /**
     * Shared by every call and set only once, to the application context rather than the caller's
     * context.
     */
    private static Context appContext = null;

    /**
     * The first context passed wins and later ones are ignored; a null context on that first call
     * throws.
     */
    private static void init(Context c) {
         if (appContext == null) {
         appContext =c.getApplicationContext();
         }
    }

    private static SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
    }

    public static void increaseAppUse(Context c) {
        init(c);
        // Defaults to 0, so the first launch counts once offsetTime reaches the interval.
        long lastIncreasetime = getPrefs().getLong("ITL", 0);
        long currentIncreaseTime = Integer.valueOf(Util.offsetTime());
        // For example, with interval 30 and ITL 100, a time of 125 gives 25 and is skipped, while
        // 130 gives 30 and is recorded.
        if (currentIncreaseTime - lastIncreasetime >= ConstantDefine.interval) {
            int count = getUseTimes("launch");
            count++;
            // The time is committed before MetricModule is called, so a later launch within the
            // interval is skipped even if the report fails.
            getPrefs().edit().putLong("ITL", currentIncreaseTime).commit();
            Map<String, String> data = new HashMap<String, String>();
            data.put("count", "" + count);
            data.put("market", GlobalInfo.market);
            data.put("app_version", GlobalInfo.version);
            data.put("did", GlobalInfo.imei);
            MetricModule.increaseLaunchInfo(data, ConstantDefine.RecordType.LAUNCH);
        }
    }

    /**
     * Not throttled, so every call yields a new count; the key/value pairs go to MetricModule
     * unchanged.
     */
    public static void onEvent(Context c, String... keyValuePairs) {
        init(c);
        int count = getUseTimes("event");
        count++;
        Map<String, String> data = new HashMap<String, String>();
        data.put("count", "" + count);
        data.put("did", GlobalInfo.imei);
        MetricModule.onEventInfo(data, ConstantDefine.RecordType.EVENT, keyValuePairs);
    }

    // Reads the stored count from the first matching record and removes any further matching records.
    private static int getUseTimes(String type) {
        Set<String> key = getPrefs().getAll().keySet();
        int count = 0;
        boolean hasLauchInfoRecord = false;
        // Keys match by substring, so any preference key containing the type text, other than the
        // appConfiguration.* switches, is treated as a record.
        for (String k : key) {
            if (k.contains(type) && !k.startsWith(Constants.PREF_KEY_APP_CONFIG_PREFIX)) {
                // Only the first matching key supplies the count.
                if (!hasLauchInfoRecord) {
                    String lauchInfo = getPrefs().getString(k, "");
                    DesUtils des = new DesUtils("DES_KEY_PLACEHOLDER");
                    try {
                        // If decryption fails, the raw stored text is parsed as it is.
                        lauchInfo = des.decrypt(lauchInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hasLauchInfoRecord = true;
                    try {
                        JSONObject json = new JSONObject(lauchInfo);
                        count = Integer.parseInt(json.getString("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The first match has already set the flag, so a corrupt first record
                        // leaves the count at 0 and any later matches are still deleted.
                        getPrefs().edit().remove(k).commit();
                        continue;
                    }
                } else {
                    getPrefs().edit().remove(k).commit();
                }
            }
        }
        // Returns 0 when no key matches.
        return count;
    }
}
