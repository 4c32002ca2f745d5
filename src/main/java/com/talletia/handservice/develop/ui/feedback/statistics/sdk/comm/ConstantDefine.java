/*
 * Holds the SDK's send modes, record types and shared settings. Several fields are non-final
 * statics, and ZTEStatistics.setProxyPackageName replaces proxyPackage at run time.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm;

public final class ConstantDefine {

    public static enum SendMode {
        ONLYBYSELF, ONLYBYPROXY,BYAI
    }

    /**
     * Each constant carries the string that MetricPayload writes under "type". Only EVENT's value
     * makes MetricPayload leave out the device model.
     */
    public static enum RecordType {
        FEEDBACK("feedback"),
        EXCEPTION("exception"),
        LAUNCH("launch"),
        HOST_ACTION("host_action"),
        EVENT("event");

        private final String mTypeValue;

        private RecordType(String type) {
            this.mTypeValue = type;
        }

        public String getTypeValue() {
            return mTypeValue;
        }
    }


    public static long interval = 10 * 60;

    public static int maxUseTimes = 30;			//最多能存储的启动信息条数

    public static int MAX_EVENT_TIME = 100 ;    //最多能存储的事件条数

    public static String defualtUrl = "https://cloud.feedback-service.example/dcs/";

    public static String proxyPackage = "com.talletia.aliveupdate";

    public static String proxyUrl = "content://com.talletia.statistics/message";

    public static String defualtIMEI = "999999999999999";
}
