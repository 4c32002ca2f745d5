/*
 * Builds an exception report body: the base appid, the exception record type under "type", device
 * and SDK version fields, and then the caller's type and info nested under record.exception. A
 * JSON error is only logged, leaving a partly filled payload.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.Log;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ConstantDefine;

import org.json.JSONException;

public class ExceptionPayload extends Payload {

    public ExceptionPayload(String type, String info) {
        super();
        try {
            setString(ConstantDefine.RecordType.EXCEPTION.getTypeValue(), "type");
            setDeviceInfo();
            setVersionInfo();
            setString(type, "record", "exception", "type");
            setString(info, "record", "exception", "info");
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }
}
