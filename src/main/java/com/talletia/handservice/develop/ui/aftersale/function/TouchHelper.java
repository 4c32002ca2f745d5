/*
 * A single listener instance drives one popup tip for the one view whose id matches: a press shows
 * the tip, and a release or cancel hides it. The popup is built on the first press and reused for
 * every later press, so the tip text and layout stay as they were when the helper was constructed.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.handservice.R;

/**
 * Shows a short tip above a button while it is pressed. It never consumes the touch, so the
 * button's click still fires.
 */
public class TouchHelper implements View.OnTouchListener {
    private Context mContext;
    private int viewId;
    private String tip;
    private PopupWindow popup;

    public TouchHelper(Context context, int viewId, String tip) {
        this.mContext = context;
        this.viewId = viewId;
        this.tip = tip;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on views with any other id are passed over untouched, so the helper reacts to
        // only the id given in the constructor.
        if (view.getId() != viewId) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showTip(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideTip();
                break;
            default:
                break;
        }
        return false;
    }

    private void showTip(View anchor) {
        // The popup is inflated lazily once; later presses reuse it, so changing the tip needs a
        // new helper.
        if (popup == null) {
            View tipView = LayoutInflater.from(mContext).inflate(R.layout.as_popup_tip, null);
            ((TextView) tipView.findViewById(R.id.as_popup_textview)).setText(tip);
            popup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A view with no window token is not attached, and a popup cannot be shown on it; the
        // isShowing check keeps a repeated ACTION_DOWN from showing it twice.
        if (anchor.getWindowToken() != null && !popup.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // The y offset puts the popup one view height above the anchor's top; for example, an
            // anchor at y=500 that is 120 tall gives a popup top of 380.
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - anchor.getHeight());
        }
    }

    private void hideTip() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
