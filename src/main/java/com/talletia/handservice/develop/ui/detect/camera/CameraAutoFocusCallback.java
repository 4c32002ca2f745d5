package com.talletia.handservice.develop.ui.detect.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Focus result of CameraTest's one autofocus; it is only logged.
 */
class CameraAutoFocusCallback implements Camera.AutoFocusCallback {

    private final CameraTest act;

    CameraAutoFocusCallback(CameraTest act) {
        this.act = act;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.i("camera_ing", "onAutoFocus: " + success + ", previewing: " + act.isPreviewing);
    }
}
