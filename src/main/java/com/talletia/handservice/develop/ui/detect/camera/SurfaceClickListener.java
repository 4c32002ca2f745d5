package com.talletia.handservice.develop.ui.detect.camera;

import android.view.View;

/**
 * A tap on the preview reports a bad picture: the countdown stops and CameraTest asks whether to
 * abandon the test.
 */
class SurfaceClickListener implements View.OnClickListener {

    private final CameraTest act;

    SurfaceClickListener(CameraTest act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        if (act.isPreviewing) {
            if (act.countDownTimer != null)
                act.countDownTimer.cancel();
            act.showExitDialog();
        }
    }
}
