package com.talletia.handservice.develop.ui.detect.camera;

import android.content.DialogInterface;

/**
 * "No" in CameraTest's abandon dialog: the test goes on and the countdown starts again.
 */
class AbandonCancelListener implements DialogInterface.OnClickListener {

    private final CameraTest act;

    AbandonCancelListener(CameraTest act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (act.countDownTimer != null)
            act.countDownTimer.start();
    }
}
