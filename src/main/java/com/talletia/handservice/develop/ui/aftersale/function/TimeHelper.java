package com.talletia.handservice.develop.ui.aftersale.function;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tells whether the sites of a city are due for a refresh.
 */
public class TimeHelper {
    /** DataBaseHelper.writeTime's stamp (ASConstant.AS_TIME_FORMAT) in SimpleDateFormat form */
    private static final String TIME_PATTERN = "yyyyMMdd'T'HHmmss";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * True when the last refresh time is empty or unreadable, or more than period days ago.
     */
    public boolean exceedTheDefaultTimeInterval(String lastTime, long period) {
        if (TextUtils.isEmpty(lastTime)) {
            return true;
        }
        Date last;
        try {
            last = new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(lastTime);
        } catch (ParseException e) {
            return true;
        }
        return System.currentTimeMillis() - last.getTime() > period * DAY_MILLIS;
    }
}
