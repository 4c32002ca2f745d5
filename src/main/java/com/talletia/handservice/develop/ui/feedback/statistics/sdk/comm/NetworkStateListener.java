/*
 * Callback registered through NetworkStateReceiver.addListener; implementations receive a
 * NetworkInfo in stateChanged.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm;

import android.net.NetworkInfo;

public interface NetworkStateListener {
    void stateChanged(NetworkInfo networkInfo) ;
}
