/*
 * Asks the network for FAQs matching one question text on its own thread and reports the outcome
 * to a handler. It sends message 300 on failure, 301 with an empty list when nothing matches, and
 * 8 (the value SearchActivity uses for SEARCH_OK) with the returned list on a match. The static
 * isSearch flag is claimed under the class lock, so at most one search runs at a time; a thread
 * that finds the flag set exits without sending anything.
 */
package com.talletia.handservice.develop.ui.online;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.FAQListBean;
import com.talletia.handservice.develop.ui.online.common.FaqDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SearchViaNetwork extends Thread{

    private String key = "";
    private Handler mHandler;

    private Activity mAct;

    /**
     * Set at the start of run and cleared at its end, after whichever path of the try has sent its
     * message.
     */
    public static volatile boolean isSearch = false;

    public SearchViaNetwork(String key, Handler mHandler, Activity act) {
        super();
        this.key = key;
        this.mHandler = mHandler;
        this.mAct = act;
    }

    private void sendFailureMessage(){
        Message msg = mHandler.obtainMessage();
        msg.what = 300;
        mHandler.sendMessage(msg);
    }

    private void sendNotMatchMessage(){
        Message msg = mHandler.obtainMessage();
        msg.what = 301;
        msg.obj = new ArrayList<FAQBean>();
        mHandler.sendMessage(msg);
    }

    private void sendSuccessMessage(List<FAQBean> list) {
        Message msg = mHandler.obtainMessage();
        msg.what = 8;
        msg.obj = list;
        mHandler.sendMessage(msg);
    }

    public void run() {
        synchronized (SearchViaNetwork.class) {
            if(isSearch == false) {
                isSearch = true;
            } else {
                return;
            }
        }
        JSONObject ask = new JSONObject();
        try {
            ask.put("ask_title", key);
            ask.put("ask_time",
                    System.currentTimeMillis());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // A null result from FaqDataUtils is treated as no connection, and any exception also
            // produces the failure message.
            FAQListBean bean = FaqDataUtils.getFAQByAsk(key, mAct);
            if (bean == null) {
                // 网络无法连接
                Log.e("SearchViaNetwork",
                        "network failure");
                sendFailureMessage();
            } else {
                // 网络可以连接
                int total = bean.getTotalcount();

                // A total count of zero is reported as no match, regardless of any list the bean
                // carries.
                if (total == 0){
                    Log.e("SearchViaNetwork",
                            "NotMatch");
                    sendNotMatchMessage();
                } else {
                    Log.e("SearchViaNetwork",
                            "Match");
                    List<FAQBean> list = bean.getFAQBeanList();
                    sendSuccessMessage(list);
                }
            }
        } catch (Exception e) {
            sendFailureMessage();
            e.printStackTrace();
        }
        isSearch = false;
    }

}
