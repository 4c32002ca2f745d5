/*
 * Turns two broadcast actions into messages on the Handler passed to the three-argument
 * constructor. The action is trimmed and compared ignoring case. A notification broadcast with a
 * ChatMessage becomes what 0. The exit-chat broadcast becomes what 8 with its integer "EVENT"
 * extra, or 0 when that extra is absent. Any other action is ignored.
 */
package com.talletia.handservice.develop.ui.labour.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;

/**
 * 广播接收类
 *
 */
public class ChatBroadcastReceiver extends BroadcastReceiver {

    private Handler handler = null;

    private Context context = null;
    private Handler onlinehandler = null;

    public ChatBroadcastReceiver() {

    }

    public ChatBroadcastReceiver(Context context, Handler handler,
                                 Handler onlinehandler) {

        this.handler = handler;
        this.context = context;
        this.onlinehandler = onlinehandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.trim().equalsIgnoreCase("com.talletia.handservice.SHOW_NOTIFICATION")) {
            ChatMessage cm = (ChatMessage) intent.getSerializableExtra("cm");
            // A broadcast whose "cm" extra is absent yields null here and is dropped without
            // notifying the handler.
            if (cm != null) {
                Log.i("sendcast ChatBroadcastReceiver", cm.getMessage());
                handler.sendMessage(handler.obtainMessage(0, cm));
            }


        } else if (action.trim().equalsIgnoreCase("com.doyoo.zte.exit_chat")) {
            handler.sendMessage(handler.obtainMessage(8, Integer.valueOf(intent.getIntExtra("EVENT", 0))));
        }
    }


}
