/*
 * Fills the about screen's views by looking their ids up by name in the host app's resources, and
 * wires the close view to finish the activity. The singleton keeps no state of its own. doShow
 * must run after the activity's layout is set, because each lookup goes through findViewById, and
 * a view that isn't found is skipped rather than failing.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

/**
 * Fills the SDK's about screen (ViewActivity's layout) with the app's name and version.
 */
public class AboutModule {

    private static final AboutModule INSTANCE = new AboutModule();

    public static AboutModule getInstance() {
        return INSTANCE;
    }

    private AboutModule() {
    }

    public void doShow(final Activity activity) {
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // versionName wins, and when it is null the versionCode's digits stand in, so code 12
            // shows "12". If the lookup fails, the version shown stays empty.
            version = info.versionName != null ? info.versionName : Integer.toString(info.versionCode);
        } catch (Exception e) {
            Log.e("Unable to read the version.", e);
        }
        setText(activity, "about_app_name", name);
        setText(activity, "about_app_version", version);
        View close = activity.findViewById(id(activity, "about_close"));
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void setText(Activity activity, String name, String text) {
        TextView view = (TextView) activity.findViewById(id(activity, name));
        if (view != null) {
            view.setText(text);
        }
    }
}
