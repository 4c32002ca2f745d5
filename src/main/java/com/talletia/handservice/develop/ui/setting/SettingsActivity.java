/*
 * Shows the settings screen, with two on/off toggles and three rows that open other screens. On
 * creation it reads the notification and auto-update flags from Preferences into boolean fields
 * and paints each toggle with the on or off checkbox drawable. After that, each tap on a toggle
 * flips its field, writes it back to Preferences and repaints, which keeps the field, the stored
 * value and the image in step. The other rows launch the update dialog, the about screen or
 * ShareAppActivity, and the back row finishes the activity.
 */
package com.talletia.handservice.develop.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.about.AboutActivity;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.develop.util.statistics;

/**
 * The activity is its own click listener for every tappable view, so all clicks arrive in onClick
 * and are routed there by view id.
 */
public class SettingsActivity extends SuperActivity implements View.OnClickListener {
    private final String TAG = "SettingsActivity";

    private LinearLayout backView;

    // notification switch
    private ImageView notificationSwitch;
    /**
     * Cached copy of the stored notification flag. Only refreshSwitchImage changes it after
     * startup, and it saves the new value each time, so the two stay equal.
     */
    private boolean bNotificationSwitch = false;

    // check update or not switch
    private ImageView updateSwitch;
    private boolean bUpdateSwitch = false;

    // check update setting button
    private LinearLayout checkView;

    // show instructions about this application
    private LinearLayout instructionView;

    // share this app to someone else
    private LinearLayout shareView;

    /**
     * Created in onCreate before init runs, because init reads both flags from it.
     */
    private Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_activity);
        preferences = new Preferences(this);
        init();
    }

    private void init() {
		((TextView)findViewById(R.id.title_text)).setText(getString(R.string.setting_title));
        backView = (LinearLayout) findViewById(R.id.back_image_layout);
        backView.setOnClickListener(this);

        notificationSwitch = (ImageView) findViewById(R.id.notification_switch);
        notificationSwitch.setOnClickListener(this);

        updateSwitch = (ImageView) findViewById(R.id.update_switch);
        updateSwitch.setOnClickListener(this);

        checkView = (LinearLayout) findViewById(R.id.check_update_setting);
        checkView.setOnClickListener(this);

        instructionView = (LinearLayout) findViewById(R.id.instruction_setting);
        instructionView.setOnClickListener(this);

        shareView = (LinearLayout) findViewById(R.id.share_setting);
        shareView.setOnClickListener(this);

        // The starting state is read from storage, so each toggle keeps its value across visits to
        // this screen.
        bNotificationSwitch = preferences.isNotification();
        bUpdateSwitch= preferences.isAutoUpdate();
        if (bNotificationSwitch) {
            notificationSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_on));
        } else {
            notificationSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_off));
        }

        if (bUpdateSwitch) {
            updateSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_on));
        } else {
            updateSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_off));
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through to default and are ignored.
        switch (view.getId()) {
        case R.id.back_image_layout:
            finish();
            break;
        case R.id.notification_switch:
            refreshSwitchImage(R.id.notification_switch);
            break;
        case R.id.update_switch:
            refreshSwitchImage(R.id.update_switch);
            break;
        case R.id.check_update_setting:
            checkUpdate();
            break;
        case R.id.instruction_setting:
            showInstructions();
            break;
        case R.id.share_setting:
            Intent intent = new Intent(SettingsActivity.this, ShareAppActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void checkUpdate() {
        Intent udpdateDialogIntent = new Intent(this, UpdateDialogActivity.class);
        // The update check opens as a separate screen, and the dialog_key extra is the only input
        // this code gives it.
        udpdateDialogIntent.putExtra("dialog_key", 256);
        startActivity(udpdateDialogIntent);
    }

    private void showInstructions() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
		// Passes the tag about to statistics each time the instructions row opens the about
		// screen.
		statistics.sendStatisticsInfo("about");
    }

    /**
     * Handles a toggle tap by flipping the field, saving the new value and drawing checkbox_on for
     * true or checkbox_off for false. For example, a stored false becomes true, is saved, and the
     * on image is drawn. Any id other than the two switches changes nothing.
     */
    private void refreshSwitchImage(int id) {
        if (id == R.id.notification_switch) {
            bNotificationSwitch = !bNotificationSwitch;
            preferences.setNotification(bNotificationSwitch);
            if (bNotificationSwitch) {
                notificationSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_on));
            } else {
                notificationSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_off));
            }
        } else if (id == R.id.update_switch) {
            bUpdateSwitch = !bUpdateSwitch;
            preferences.setAutoUpdate(bUpdateSwitch);
            if (bUpdateSwitch) {
                updateSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_on));
            } else {
                updateSwitch.setBackgroundDrawable(UIUtils.readDrawable(this,R.drawable.checkbox_off));
            }
        }
    }
}
