/*
 * Builds a feedback payload on the Payload base. The constructor stores the type and the device
 * and version details. The setters pass "record" and the field's own key to setString. A
 * JSONException is logged and that field is left out rather than thrown.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.Log;

import org.json.JSONException;

/**
 * A user's feedback text with the contact they left, sent with the device's details.
 */
public class FeedbackPayload extends Payload {

    public FeedbackPayload(String type) {
        super();
        try {
            setString(type, "type");
            setDeviceInfo();
            setVersionInfo();
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    public void setEmail(String email) {
        put(email, "email");
    }

    public void setPhone(String phone) {
        put(phone, "phone");
    }

    public void setFeedback(String feedback) {
        put(feedback, "feedback");
    }

    private void put(String value, String key) {
        try {
            setString(value, "record", key);
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }
}
