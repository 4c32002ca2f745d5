/*
 * Offers a grid of ways to share the app and starts the one the user picks. init asks
 * PackageManager which activities accept a plain-text ACTION_SEND and finds, among them, the
 * packages listed in the sms, bluetooth, email and weixin name arrays. It then builds six
 * candidate entries of icon and label, and only the available ones go into the grid.
 * funOrderInGridview records which of the six entries each grid position holds, and onItemClick
 * uses it to choose the share method. Each method builds its own intent, aimed either at a package
 * and class found by a query or at a fixed component.
 */
package com.talletia.handservice.develop.ui.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.talletia.handservice.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The click handlers read fields that init fills, so init must finish before any item is clicked.
 */
public class ShareAppActivity extends Activity implements AdapterView.OnItemClickListener {
    private final String TAG = "ShareAppActivity";
    private GridView gridView = null;
    private String[] texts = null;
    /**
     * Sized for all six entries. Only the first p slots are filled, one per grid position, and
     * each holds an index from 0 to 5 into images and texts.
     */
    private int[] funOrderInGridview = new int[6];
    private Drawable[] images = null;
    private String smsPkgName = null;
    private String smsClassName = null;
    private String bluetoothPkgName = null;
    private String bluetoothClassName = null;
    private String emailPkgName = null;
    private String emailClassName = null;
    private String weixinPkgName = null;
    private String weixinClassName = null;
    /**
     * Matched exactly against the package names of resolved activities. The first query result
     * whose package is in the array wins, whatever its place in the array.
     */
    private String[] bluetoothName = { "com.mediatek.bluetooth", "com.android.bluetooth" };
    private String[] emailName = { "com.android.email" };
    private String[] smsName = { "com.android.mms" };
    private String[] weixinName = { "com.tencent.mm" };
    /**
     * Set to true only when init finds a weixin activity class.
     */
    private boolean hasWeixin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.share_app_dialog);
        init();
    }

    private void init() {
        // This probe intent is never started; it only finds out which apps handle a plain-text
        // send.
        Intent check = new Intent();
        check.setAction(Intent.ACTION_SEND);
        check.setType("text/plain");
        check.putExtra(Intent.EXTRA_TEXT, "http://apk-download.example/HandService.apk");
        PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept implicit launches. An empty result
        // leaves every package and class field null.
        List<ResolveInfo> matches = pm.queryIntentActivities(check, PackageManager.MATCH_DEFAULT_ONLY);
        List bluetoothList = Arrays.asList(bluetoothName);
        List emailList = Arrays.asList(emailName);
        List smsList = Arrays.asList(smsName);
        List weixinList = Arrays.asList(weixinName);

        ResolveInfo info = null;
        // sms for share
        for (ResolveInfo tmpInfo : matches) {
            String packageName = tmpInfo.activityInfo.applicationInfo.packageName;
            if (smsList.contains(packageName)) {
                info = tmpInfo;
                smsPkgName = packageName;
                Log.d("share smsPkgName",smsPkgName);
                break;
            }
        }
        if (info != null) {
            smsClassName = info.activityInfo.name;
        }
        // bluetooth for share
        info = null;
        for (ResolveInfo tmpInfo : matches) {
            String packageName = tmpInfo.activityInfo.applicationInfo.packageName;
            if (bluetoothList.contains(packageName)) {
                info = tmpInfo;
                bluetoothPkgName = packageName;
                Log.d("share bluetoothPkgName",bluetoothPkgName);
                break;
            }
        }
        if (info != null) {
            bluetoothClassName = info.activityInfo.name;
        }
        // email for share
        info = null;
        for (ResolveInfo tmpInfo : matches) {
            String packageName = tmpInfo.activityInfo.applicationInfo.packageName;
            if (emailList.contains(packageName)) {
                info = tmpInfo;
                emailPkgName = packageName;
                Log.d("share emailPkgName",emailPkgName);
                break;
            }
        }
        if (info != null) {
            emailClassName = info.activityInfo.name;
        }
        // weixin for share
        info = null;
        // Unlike the other three searches, a hit here also sets hasWeixin, which the grid filter
        // checks for the sixth entry.
        for (ResolveInfo tmpInfo : matches) {
            String packageName = tmpInfo.activityInfo.applicationInfo.packageName;
            if (weixinList.contains(packageName)) {
                info = tmpInfo;
                weixinPkgName = packageName;
                Log.d("share weixinPkgName",weixinPkgName);
                break;
            }
        }
        if (info != null) {
            weixinClassName = info.activityInfo.name;
            hasWeixin = true;
        }
        // init share methods
        images = new Drawable[] {
                getResources().getDrawable(R.drawable.qrcode_img_new),
                getAppIcon(bluetoothPkgName),
                getAppIcon(smsPkgName),
                getAppIcon(emailPkgName),
                getAppIcon(weixinPkgName),
                getResources().getDrawable(R.drawable.circle_friends)
        };

        texts = new String[] { getResources().getString(R.string.share_qrcode),
                getAppName(bluetoothPkgName), getAppName(smsPkgName), getAppName(emailPkgName),
                getAppName(weixinPkgName), getResources().getString(R.string.share_moments) };
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // p counts the entries added so far, so it is also the grid position of the next entry.
        int p = 0;
        // Walks the six entries and skips those whose target is unavailable; index 1 is always
        // skipped. Example: with no sms class but email and weixin found, indexes 0, 3, 4 and 5
        // are kept. funOrderInGridview then starts 0, 3, 4, 5, and tapping position 1 shares by
        // email.
        for (int i = 0; i < 6; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (i == 1) {
                continue;
            }
            if (i == 2 && smsClassName == null) {
                Log.e("ShareAppActivity", "can't find sms class");
                continue;
            }
            if (i == 3 && emailClassName == null) {
                Log.e("ShareAppActivity", "can't find email class");
                continue;
            }
            if (i == 4 && weixinClassName == null) {
                Log.e("ShareAppActivity", "can't find weixin class");
                continue;
            }
            // The moments entry is dropped only when no weixin package was found and hasWeixin is
            // false. It does not depend on the class name.
            if (i == 5 && weixinPkgName == null && hasWeixin == false) {
                Log.e("ShareAppActivity", "can't find weixin pengyouquan class");
                continue;
            }
            // Position p maps back to entry i. The map stores the entry under itemImage and
            // itemText, the keys the adapter reads.
            funOrderInGridview[p] = i;
            p++;
            map.put("itemImage", images[i]);
            map.put("itemText", texts[i]);
            lstImageItem.add(map);
        }
        gridView = (GridView) findViewById(R.id.gridview);
        ShareGridViewAdapter adapter = new ShareGridViewAdapter(this, lstImageItem);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Looks up the installed application and loads its icon. On NameNotFoundException it prints
     * the trace and returns null, which the adapter shows as a white background.
     */
    public Drawable getAppIcon(String packname) {
        Drawable drawable = null;
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            drawable = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Same lookup as getAppIcon, but returns the app's label as text, or null when the package is
     * not installed.
     */
    public String getAppName(String packname) {
        String appName = null;
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            appName = info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItem returns the entry map itself, so this cast matches what init put
        // in the list.
        HashMap<String, Object> selectedItem = (HashMap<String, Object>) parent
                .getItemAtPosition(position);
        String text = (String) selectedItem.get("itemText");
        selectedItem.get("itemImage");

        // Grid positions close up around skipped entries, so the position is translated back to
        // the fixed 0 to 5 entry id before the switch.
        int shareType = funOrderInGridview[position];
        switch (shareType) {
        case 0:
            Log.d(TAG, "share by qrcode");
            shareByQRCode();
            break;
        case 1:
            Log.d(TAG, "share by bluetooth");
            shareByBluetooth();
            break;
        case 2:
            Log.d(TAG, "share by sms");
            shareBySms();
            break;
        case 3:
            Log.d(TAG, "share by email");
            shareByEmail();
            break;
        case 4:
            Log.d(TAG, "share by weixin");
            shareByWeixin();
            break;
        case 5:
            Log.d(TAG, "share by weixin Pengyouquan");
            shareToTimeLine();
            break;
        default:
            break;
        }
    }

    /**
     * Scans the installed packages and returns the first one whose source path contains
     * handservice, or null if none does. The query flag also lists packages that were removed but
     * kept their data.
     */
    private File getHeartyServiceAPK() {
        File f = null;
        List<PackageInfo> pack = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < pack.size(); i++) {
            PackageInfo p = pack.get(i);
            String s = p.applicationInfo.sourceDir;
            if (s.indexOf("handservice") != -1) {
                Log.e(TAG, "apk path:" + s);
                f = new File(s);
                break;
            }
        }
        return f;
    }

    /**
     * Sends the APK file as a stream to the first activity from a package in bluetoothName. It
     * returns without doing anything when no APK path or no such activity is found.
     */
    private void shareByBluetooth() {
        File f = getHeartyServiceAPK();
        if (null != f) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // A wildcard MIME type is used so that the query returns file-sharing activities, not
            // only text handlers.
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(f));

            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            List bluetoothList = Arrays.asList(bluetoothName);
            String packageName = null;
            ResolveInfo info = null;
            for (ResolveInfo tmpInfo : matches) {
                packageName = tmpInfo.activityInfo.applicationInfo.packageName;
                Log.d(TAG, packageName);
                if (bluetoothList.contains(packageName)) {
                    info = tmpInfo;
                    break;
                }
            }

            if (info == null) {
                Log.d(TAG, "No bluetooth ");
                return;
            } else {
                Log.d(TAG, "info.activityInfo.name" + info.activityInfo.name);
                // packageName still holds the matched entry's package, because the loop breaks
                // right after the match.
                intent.setClassName(packageName, info.activityInfo.name);
                startActivity(intent);
            }
        }
    }

    private void shareByQRCode() {
        Intent intentQR = new Intent(ShareAppActivity.this, QRCodeDownloadActivity.class);
        startActivity(intentQR);
    }

    private void shareBySms() {
        // No recipient is given, so only the message body is supplied, through sms_body.
        // setDataAndType then sets the same URI again together with the MIME type.
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", getResources().getString(R.string.share_info));
        sendIntent.setDataAndType(smsToUri, "vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

    private void shareByEmail() {
        // Queries plain-text senders again rather than using the email fields from init, then
        // targets the first one from a package in emailName. Nothing happens when none is found.
        Intent check = new Intent();
        check.setAction(Intent.ACTION_SEND);
        check.setType("text/plain");
        check.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(check,
                PackageManager.MATCH_DEFAULT_ONLY);
        List emailList = Arrays.asList(emailName);
        ResolveInfo info = null;
        String packageName = null;
        for (ResolveInfo tmpInfo : matches) {
            packageName = tmpInfo.activityInfo.applicationInfo.packageName;
            Log.d(TAG, packageName);
            if (emailList.contains(packageName)) {
                info = tmpInfo;
                break;
            }
        }
        if (info == null) {
            Log.d(TAG, "No email ");
            return;
        } else {
            Log.d(TAG, "info.activityInfo.name" + info.activityInfo.name);
            check.setClassName(packageName, info.activityInfo.name);
            startActivity(check);
        }
    }

    /**
     * Uses the package and class that init found. When no class was found it only logs and
     * returns.
     */
    private void shareByWeixin() {
        Intent check = new Intent();
        check.setAction(Intent.ACTION_SEND);
        check.setType("text/plain");
        // A trailing space is appended to the share text before it is sent.
        check.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info) + " ");

        if (weixinClassName == null) {
            Log.d("xxx", "No weixin ");
            return;
        } else {
            Log.d("xxx", "info.activityInfo.name" + weixinClassName);
            check.setClassName(weixinPkgName, weixinClassName);
            startActivity(check);
        }
    }

    /**
     * Copies the QR2Friends.png asset to the root of external storage, then sends that file as an
     * image to the fixed component named below. This runs only when external storage is mounted;
     * otherwise it shows the share_error_pengyouquan toast.
     */
    private void shareToTimeLine() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            String FILE_PATH = android.os.Environment.getExternalStorageDirectory().toString()
                    + File.separator + "QR2Friends.png";

            InputStream fosfrom = null;
            OutputStream fosto = null;
            try {
                fosfrom = this.getAssets().open("QR2Friends.png");
                File des = new File(FILE_PATH);
                // createNewFile runs only when the file is absent. FileOutputStream then truncates
                // and rewrites it, so an older copy is overwritten each time.
                if (!des.exists()) {
                    des.createNewFile();
                }
                fosto = new FileOutputStream(FILE_PATH);
                int c;
                byte bt[] = new byte[1024];
                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // only the c bytes actually read, so a short final block is not padded.
                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                } // 将内容写到新文件当中
                fosfrom.close();
                fosto.close();

            } catch (FileNotFoundException e) {
                Log.e(TAG, "[FileNotFoundException] exception: " + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "[IOException] exception: " + e.toString());
                e.printStackTrace();
            } finally {
                // Both streams are closed again here so they are released even if the copy throws
                // partway. Each close has its own try, so a failure on one still lets the other
                // close.
                try {
                    if (fosfrom != null) {
                        fosfrom.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fosto != null) {
                        fosto.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ComponentName componetName = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            // The send is attempted even if the copy above failed. Any exception from
            // startActivity, such as the target component not being installed, is caught and
            // logged instead of ending the app.
            try {
                Intent check = new Intent();
                check.setAction(Intent.ACTION_SEND);
                check.setType("image/*");
                check.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FILE_PATH)));
                check.setComponent(componetName);
                startActivity(check);

            } catch (Exception e) {
                Log.e(TAG, "[Exception] exception: " + e.toString());
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.share_error_pengyouquan), Toast.LENGTH_SHORT)
                    .show();
        }

    }
}
