/*
 * Payload for launch and event metrics. The constructor fills in the record type, the device model
 * for every type except event, and the version info. The put methods add fields and log failures
 * instead of throwing.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.module.metric;

import android.os.Build;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.Log;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ConstantDefine;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.Payload;

import org.json.JSONArray;
import org.json.JSONException;

public class MetricPayload extends Payload {

    /**
     * A JSONException during setup is printed, and the fields already set are kept.
     */
    MetricPayload(ConstantDefine.RecordType type) {
        super();
        try {
            setString(type.getTypeValue(), "type");
            if (!type.getTypeValue().equals("event"))
            {
                setString(Build.MODEL, "model");
            }
            setVersionInfo();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    public void putData(String key, String... strings) {
        try {
            setString(key, strings);
        } catch (Exception e) {
            Log.e("Unable to add data to metric: " + strings + " = " + key);
        }
    }

    /**
     * Parameter names do not match their roles. MetricModule passes the map key first and the
     * value second. setString takes the value first and the name second, as the constructor's
     * calls show, so the map key becomes the field name.
     */
    void increaseAppUsePutData(String strings, String key) {
        try {
            setString(key, strings);
        } catch (Exception e) {
            Log.e("Unable to add data to metric: " + strings + " = " + key);
        }
    }
    void putTime(String timeList) {
        try {
            setString(timeList, "times");
        } catch (Exception e) {
            Log.e("Unable to add data to metric: " + "times" + " = " + timeList);
        }
    }

    /**
     * Delegates straight to Payload.putEventArray and, unlike the other put methods, catches
     * nothing here.
     */
    void putEvent(JSONArray arry) {

                putEventArray(arry);
    }

}
