/*
 * Fans connectivity broadcasts out to one static listener list that all receiver instances share.
 * Adding and clearing are synchronized on the class, which is the lock onReceive takes to copy the
 * list.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each connectivity change on to the registered listeners. PayloadManager registers it for
 * ConnectivityManager.CONNECTIVITY_ACTION at run time.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

    public static synchronized void clearListeners() {
        listeners.clear();
    }

    public static synchronized void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is null when nothing is connected, so the broadcast's own extra is
        // tried next. With neither, no listener hears of the change.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        }
        if (info == null) {
            return;
        }
        // Listeners are called on a copy taken under the lock, so a listener that adds or clears
        // listeners while it is called doesn't disturb the loop.
        List<NetworkStateListener> copy;
        synchronized (NetworkStateReceiver.class) {
            copy = new ArrayList<NetworkStateListener>(listeners);
        }
        for (NetworkStateListener listener : copy) {
            listener.stateChanged(info);
        }
    }
}
