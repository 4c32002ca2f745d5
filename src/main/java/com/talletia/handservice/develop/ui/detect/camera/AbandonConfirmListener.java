package com.talletia.handservice.develop.ui.detect.camera;

import android.content.DialogInterface;

/**
 * "Yes" in CameraTest's abandon dialog: the camera test ends as failed.
 */
class AbandonConfirmListener implements DialogInterface.OnClickListener {

    private final CameraTest act;

    AbandonConfirmListener(CameraTest act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        act.cancelAndFinish();
    }
}
