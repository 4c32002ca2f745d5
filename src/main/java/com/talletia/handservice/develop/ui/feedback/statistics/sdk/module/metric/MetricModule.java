/*
 * Builds metric payloads for app launches and custom events while keeping a running history in the
 * "STATISTICS" preferences. Each call finds the first stored key that matches, removes it,
 * decrypts it with DesUtils and parses it as JSON holding a count and the recorded times or
 * events. When the count disagrees with the parsed history, or parsing fails, the history restarts
 * from the current call. The history is then trimmed to the ConstantDefine limits. The payload
 * receives it along with the data entries and is queued on PayloadManager only when data is
 * non-null. setContext must run before either public method; ZTEStatistics.init calls it.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.module.metric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ConstantDefine;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.PayloadManager;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.Constants;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.DesUtils;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.Util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricModule {
    /**
     * Set through setContext before either public method runs; both read the preferences through
     * it.
     */
    private static Context appContext = null;

    public MetricModule() {}

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Changes the caller's data map in place: its count entry may be rewritten to "1" or to the
     * limit before the entries are copied into the payload.
     */
    public static void increaseLaunchInfo(Map<String, String> data, ConstantDefine.RecordType type) {
        SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("appConfiguration.metrics_enabled", true);
        if (enabled)//如果记录launch计数标志位为true，进行记录操作
        {
            MetricPayload increaseAppAndAddupPayload=new MetricPayload(type);

            String lastTime = null;
			boolean flag = false;

            // Takes the first stored key that contains "launch", in the map's iteration order. It
            // removes that key and treats its value as the encrypted launch history.
            Set<String> set = prefs.getAll().keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.contains("launch")) {
                    flag = true;
                    lastTime = prefs.getString(key,"");
                    prefs.edit().remove(key).commit();
                    break;
                }
            }

            String timeList = null;
            if (flag) {

                try {
                    DesUtils des = new DesUtils("DES_KEY_PLACEHOLDER");
                    lastTime = des.decrypt(lastTime);
                    // The decrypted text is JSON with a string count and a times list joined by
                    // ';'.
                    JSONObject launch = new JSONObject(lastTime);

                    int nCount = Integer.parseInt(launch.getString("count"));
                    timeList = launch.getString("times");
                    // tempTime is computed before the current time is appended and compared with
                    // the stored count.
                    int tempTime = Util.containSubs(timeList, ";") + 1;
                    timeList = timeList + ";" + Util.offsetTime();

                    // On a mismatch, the history is discarded and restarts with only the current
                    // time and a count of 1.
                    if (nCount != tempTime) {
                        timeList = faultTolerant(data);  //容错处理
                        nCount = 1;
                    }

                     // nCount is still the stored count, while timeList now has one more entry;
                     // maxTimesInvestigate allows for that.
                     timeList = maxTimesInvestigate(data,timeList,nCount);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure in decrypting or parsing resets the history in the same way as a
                    // count mismatch.
                    timeList = faultTolerant(data);  //容错处理
                }
            } else {
                // With no stored history, the list starts with just the current time.
                timeList = Util.offsetTime();
            }

            increaseAppAndAddupPayload.putTime(timeList);

            // The payload is queued only when data is non-null.
            if (data != null) {
                Iterator iterator = data.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    increaseAppAndAddupPayload.increaseAppUsePutData(key, data.get(key));
                }
                PayloadManager.getInstance().putPayload(increaseAppAndAddupPayload);
            }
        }
    }


    /*处理事件的方法*/

    public  static void onEventInfo(Map<String, String> data, ConstantDefine.RecordType type,String... arry) {
        SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("appConfiguration.event_enabled", true);
        if (enabled)//如果记录事件标志位为true，进行记录操作
        {
            MetricPayload onEventPayload= new MetricPayload(type);


            String event = null;
            boolean flag = false;


            Set<String> set = prefs.getAll().keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                // Keys starting with Constants.PREF_KEY_APP_CONFIG_PREFIX are skipped even when
                // they contain "event".
                if (key.contains("event") && !key.startsWith(Constants.PREF_KEY_APP_CONFIG_PREFIX)) {
                    flag = true;
                    event = prefs.getString(key,"");
                    prefs.edit().remove(key).commit();
                    break;
                }
            }

            JSONObject node = null;
            JSONArray eventArry = new JSONArray();
            int nCount = 0;

            node = new JSONObject();

            String nowTime =  Util.offsetTime();
            try {
                node.put("time",nowTime);
                // The node always has a time field. With three values it also gets event, prop and
                // value; with two, event and prop; with one, event. Any other count leaves only
                // the time.
                if (arry.length == 3)
                {
                    node.put("event",arry[0]);
                    node.put("prop",arry[1]);
                    node.put("value",arry[2]);
                }
                else if(arry.length == 2)
                {
                    node.put("event",arry[0]);
                    node.put("prop",arry[1]);
                }
                else if (arry.length == 1)
                {
                    node.put("event",arry[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (flag)
            {
                try {
                    DesUtils des = new DesUtils("DES_KEY_PLACEHOLDER");
                    event = des.decrypt(event);
                    JSONObject temp = new JSONObject(event);
                    // The history is JSON holding an Events array and a string count, which must
                    // equal the array length.
                    eventArry = temp.getJSONArray("Events");

                    int tempCount = eventArry.length();
                    nCount = Integer.parseInt(temp.getString("count"));

                    // On a mismatch or any parse failure the array is emptied and nCount is 0, so
                    // the new node becomes the only event.
                    if ((tempCount!= nCount)) {
                        eventArry = faultByEvent(data,eventArry);
                        nCount = 0;
                    }


                } catch (JSONException er)
                {
                    eventArry = faultByEvent(data,eventArry);
                } catch (Exception e) {
                    e.printStackTrace();
                    eventArry = faultByEvent(data,eventArry);  //容错处理
                }

            }


           try
            {
                // Below ConstantDefine.MAX_EVENT_TIME the node is appended; at or above it, the
                // oldest entries are shifted out.
                eventArry = maxTimesEvent(data,eventArry,nCount,node);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            onEventPayload.putEvent(eventArry);

            if (data != null){
                Iterator iterator = data.keySet().iterator();
                while (iterator.hasNext()) {
                    String temp = (String) iterator.next();
                    onEventPayload.increaseAppUsePutData(temp, data.get(temp));

                }

              PayloadManager.getInstance().putPayload(onEventPayload);
            }

        }
    }



    /**
     * Drops the oldest ';'-separated entries when the stored count exceeds
     * ConstantDefine.maxUseTimes. The loop runs nCount - maxTimes + 1 times because timeList
     * already holds the newly appended time. For example, a stored count of 31 means 32 entries:
     * two passes drop the two oldest and 30 remain. A count already present in data becomes the
     * limit.
     */
    private static String maxTimesInvestigate(Map<String, String> data, String timeList, int nCount) {

            int maxTimes = ConstantDefine.maxUseTimes;
            String head = timeList;

        if (nCount > maxTimes) {
            for (int i = 0; i <= nCount - maxTimes; i++) {
                int firstIndex = head.indexOf(";");
                head = head.substring(firstIndex + 1);
            }
            timeList = head;
            String maxTimesString = Integer.toString(maxTimes);

            if (data.containsKey("count")) {
                data.remove("count");
                data.put("count", maxTimesString);
            }
        }
        return timeList;
    }

    /**
     * At or above the limit, each pass shifts entries left by one and writes node into the last
     * slot, so the array length stays the same. count in data is set to the limit only when data
     * is non-null.
     */
    private static JSONArray maxTimesEvent(Map<String, String> data, JSONArray arry,int nCount,JSONObject node) throws JSONException {

        int MAX_EVENT_TIME = ConstantDefine.MAX_EVENT_TIME;

        if (nCount >= MAX_EVENT_TIME)
        {
            // Example: a stored count of 100 with a 100-entry array gives one pass. It drops the
            // first entry and puts node last, leaving 100 entries.
            for (int i = 0; i < nCount - MAX_EVENT_TIME + 1; i++)
            {
                for (int j = 0; j < arry.length() - 1; j++)
                {
                    arry.put(j, arry.optJSONObject(j + 1));
                }
                arry.put(arry.length() - 1, node);
            }

            if (data != null) {
                data.remove("count");
                data.put("count",String.valueOf(MAX_EVENT_TIME));
            }
        }else {
            arry.put(node);
        }

        return arry;

    }

    /**
     * Changes the caller's map in place, and count is rewritten only when it was already present.
     */
    private static String faultTolerant(Map<String, String> data) {
        String timeList = Util.offsetTime();
        //容错处理，如果计数与时间戳对不上，用当前时间覆盖之前时间,count复位为1;
        if (data != null && data.containsKey("count")) {
            data.remove("count");
            data.put("count", "1");
        }
        return timeList;
    }

    /**
     * Sets count to "1" when data is given and returns an empty array, discarding stored events.
     */
    private static JSONArray faultByEvent(Map<String, String> data, JSONArray arry) {

        if (data != null) {
            data.remove("count");
            data.put("count", "1");
        }

        arry = new JSONArray();
        return arry;
    }
}
