/*
 * Maintenance rating screen that sends the stars, the text and the number extra from the starting
 * intent through Requester. It then waits for the reply on the main-thread handler under code
 * 4097. commit turns off the button and opens a separate loading activity. The reply either shows
 * success, closes the loading screen and finishes, or goes to commitFail, which closes the loading
 * screen and turns the button back on. alreadyExit records that the user has left, so late replies
 * skip that screen work but still show their toast.
 */
package com.talletia.handservice.develop.ui.aftersale.evaluate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.http.Requester;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.util.Configuration;

import org.json.JSONObject;

public class MaintanenceActivity extends EvaluateActivity {
    public static final String TAG = "HandService3.0";
    public String titleString;
    public String descriptionString;
    private ProgressDialog progressBar;
    /**
     * Set only by backfinish, which means the screen is finishing and reply handling should not
     * touch its views.
     */
    private boolean alreadyExit = false;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Matches the request code that commit passes to Requester, so only that reply
                // reaches respEvaluate.
                case 4097:
                    respEvaluate(msg);
                    break;
                default:
                    break;
            }
        }
    };

    void respEvaluate(Message msg) {
        if (msg == null) {
            Log.i(TAG, "commit evaluate null");
            commitFail();
        } else {
            // arg1 of 0 leads to JSON parsing, and only a "result" of 1 counts as success. A bad
            // payload, a missing "result" or a non-int value throws and is caught, so it ends in
            // commitFail like any other failure.
            if (msg.arg1 == 0) {
                try {
                    String data = (String) msg.obj;
                    JSONObject jobj = new JSONObject(data);
                    if (jobj.getInt("result") == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.commit_success), Toast.LENGTH_SHORT).show();
                        // The success toast appears even after the user has left; closing the
                        // loading screen and finishing happen only if the screen is still open.
                        if (!alreadyExit) {
                            closeProgressBar();
                            backfinish();
                        }
                    } else {
                        Log.i(TAG, "commit evaluate result fail");
                        commitFail();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "commit evaluate err");
                    commitFail();
                }
            } else {
                Log.i(TAG, "commit evaluate fail");
                commitFail();
            }
        }

    }

    /**
     * The failure toast always shows, while the loading screen is closed and the button turned
     * back on only if the user has not left.
     */
    void commitFail() {
        if (!alreadyExit) {
            closeProgressBar();
            super.setCommitBtn(true);
        }
        Toast.makeText(getApplicationContext(), getString(R.string.commit_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * The loading screen runs as its own activity, so it is closed with a broadcast carrying the
     * action close_loading_dialog rather than by a direct call.
     */
    void closeProgressBar() {
        Intent intent = new Intent("close_loading_dialog");
        sendBroadcast(intent);
    }

    void openProgressBar() {
        Intent intent = new Intent(MaintanenceActivity.this, UpdateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_key", 259);
        MaintanenceActivity.this.startActivity(intent);


    }

    private void backfinish() {
        alreadyExit = true;
        finish();
    }


    /**
     * Commit no longer finishes here; the screen stays open until the reply comes, and leaving
     * goes through backfinish so late replies know the user has gone.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.as_leave:
                backfinish();
                break;
            case R.id.as_commit:
                commit();
                break;

        }
    }

    @Override
    public void commit() {
        String number = "";
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent lacks this extra, number becomes null instead of keeping the ""
            // default.
            number = intent.getStringExtra("number");
        }
        int rating = getStarLevel();
        String content = getCommitContent();
        // Before any typing commitContent is null, so an empty string is sent instead.
        if (content == null)
            content = "";
        String data = Configuration.getEvaluateCommitParam(rating, content, number);
        Log.d(TAG, "CommitParam: " + data);
        // The button is turned off right after sending, so a second tap can't send twice until
        // commitFail turns it back on.
        Requester.requst(getApplicationContext(), handler, 4097, 0, 0, data);
        super.setCommitBtn(false);
        openProgressBar();
    }

    @Override
    public void init() {
        String titleString = getString(R.string.as_maintanence_evaluate);
        String descriptionString = getString(R.string.as_evaluate_request);
        super.initData(titleString, descriptionString);
    }
}
