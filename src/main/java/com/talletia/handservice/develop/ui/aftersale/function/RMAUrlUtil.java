package com.talletia.handservice.develop.ui.aftersale.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talletia.handservice.develop.http.Requester;

/**
 * Opens the repair (RMA) website in the browser: booking at a service site (type 1), online
 * repair (2), sending the phone by express (3) and the repair progress query (4).
 */
public class RMAUrlUtil {
    private static final String TAG = "RMAUrlUtil";

    public static final int TYPE_ONLINE_REPAIR = 2;
    public static final int TYPE_EXPRESS = 3;
    public static final int TYPE_REPAIR_QUERY = 4;

    private static final String BOOKING_ACTION = "actionType=makeAppointment";

    public static void openRMAUrl(Context context, int type) {
        String action;
        switch (type) {
            case TYPE_ONLINE_REPAIR:
                action = "onlineRepair";
                break;
            case TYPE_EXPRESS:
                action = "expressRepair";
                break;
            case TYPE_REPAIR_QUERY:
                action = "repairQuery";
                break;
            default:
                return;
        }
        // The same request as a booking (device, model, token), for another action and no site
        String url = Requester.getPreOrderUri(context, "", "").replace(BOOKING_ACTION, "actionType=" + action);
        open(context, url);
    }

    public static void openRMAUrlSiteBooking(Context context, int type, String pointCode) {
        open(context, Requester.getPreOrderUri(context, pointCode, ""));
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "open " + url, e);
        }
    }
}
