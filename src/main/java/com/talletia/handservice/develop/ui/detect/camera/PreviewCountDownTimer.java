package com.talletia.handservice.develop.ui.detect.camera;

import android.os.CountDownTimer;

/**
 * Counts the preview time of CameraTest down in time_text. A preview that runs its full time
 * without a fault reported passes the test.
 */
class PreviewCountDownTimer extends CountDownTimer {

    private final CameraTest act;

    PreviewCountDownTimer(CameraTest act, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.act = act;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (act.hintText != null)
            act.hintText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        act.isTouchLocked = true;
        act.passAndFinish();
    }
}
