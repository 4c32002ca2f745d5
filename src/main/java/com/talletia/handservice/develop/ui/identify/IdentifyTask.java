/*
 * Runs one device lookup off the main thread. It reads the device ID, appends a computed check
 * character when asked to and the ID has 14 characters, and builds the request URL. It then either
 * hands the URL and handler to HttpUtil.getRequest or, with no network, posts code 396387 to the
 * same handler. Results reach the caller only through that handler.
 */
package com.talletia.handservice.develop.ui.identify;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.handservice.develop.http.HttpUtil;
import com.talletia.handservice.develop.ui.online.common.FaqInfoHelp;

public class IdentifyTask extends Thread {
    public static String TAG = "IdentifyTask";
    private Activity mAct;
    private Handler imeiHandler;
    private boolean addCheckNum = false;

    public IdentifyTask(Activity ctx, Handler handler) {
        mAct = ctx;
        imeiHandler = handler;
        addCheckNum = false;
    }

    public IdentifyTask(Activity ctx, Handler handler, boolean add) {
        mAct = ctx;
        imeiHandler = handler;
        addCheckNum = add;
    }

    @Override
    public void run() {
        TelephonyManager telephonyManager = (TelephonyManager) mAct
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // Only the three-argument constructor can set addCheckNum, and only a 14-character ID gets
        // the check character, making 15.
        if (addCheckNum && imei != null && imei.length() == 14) {
            char checkNum = calcMEIDEndNumber(imei);
            imei = imei + checkNum;
            Log.i(TAG, "addCheckNum checkNum-->" + checkNum + " //imei-->" + imei);
        }
        String url = "http://mobsupport.example/Eagent/Interface/MobBarService.asmx/GetMobBarInfo?imei=" + imei;
        Log.e("*****", "begin to execute get method: " + url);
        if (FaqInfoHelp.checkNetWork(mAct)) {
            HttpUtil.getRequest(url, imeiHandler);
        } else {
            sendNoNetWorkMessage(imeiHandler);
        }
    }

    public void sendNoNetWorkMessage(Handler handler) {
        Log.e(TAG, "send no network message");
        Message msg = handler.obtainMessage();
        msg.what = 396387;
        handler.sendMessage(msg);
    }

    /**
     * 计算MEID最后一位的方法，输入14位数字，输出最后一位
     * 
     * @param MEID 14位MEID
     * @return 校验位字符
     */
    public static char calcMEIDEndNumber(String MEID) {
        int sum = 0;
        String param;
        String[] myStr = {
                "a", "b", "c", "d", "e", "f"
        };
        for (int i = 0; i < MEID.length(); i++) {

            param = MEID.substring(i, i + 1);
            for (int j = 0; j < myStr.length; j++) {
                if (param.equalsIgnoreCase(myStr[j])) {
                    // Letters a to f, in either case, become "10" to "15" so parseInt reads 10 to
                    // 15; any other non-digit makes parseInt throw NumberFormatException out of
                    // the method.
                    param = "1" + String.valueOf(j);
                }
            }
            // 偶数下标直接累加
            if (i % 2 == 0) {
                sum += Integer.parseInt(param);
            } else { // 奇数下标乘2后按十六进制各位累加
                // A doubled digit is at most 30, so these two lines add its base-16 digits: 9
                // doubles to 18, giving 2 + 1 = 3.
                sum += Integer.parseInt(param) * 2 % 16;// 个位
                sum += Integer.parseInt(param) * 2 / 16;// 十位

            }
        }
        char c = 0;
        // For example, 'f' at index 0 adds 15 and '9' at index 1 adds 3. If the full total is 37,
        // then 37 % 16 = 5, 16 - 5 = 11, and 11 + 55 = 66 is 'B'. A total divisible by 16 gives
        // '0'.
        if (sum % 16 == 0) {
            c = '0';
        } else {
            int result = 16 - sum % 16;
            if (result > 9) {
                result = result + 55;
                c = (char) result;
            } else {
                c = String.valueOf(result).charAt(0);
            }
        }
        return c;
    }
}
