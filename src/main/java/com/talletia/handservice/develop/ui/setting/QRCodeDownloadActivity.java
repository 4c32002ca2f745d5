/*
 * Shows the app's download QR code under a title bar, with a back area that closes the screen.
 */
package com.talletia.handservice.develop.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;

/**
 * Shares the app by its download QR code, shown for a friend to scan.
 */
public class QRCodeDownloadActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android refuses window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qrcode_download_activity);
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.share_qrcode_download_title));
        // The QR image is the background of img_layout, loaded through UIUtils.readDrawable.
        findViewById(R.id.img_layout).setBackgroundDrawable(UIUtils.readDrawable(this, R.drawable.qrcode_img_new));
        // The whole back layout, not only its icon, closes the screen.
        findViewById(R.id.back_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
