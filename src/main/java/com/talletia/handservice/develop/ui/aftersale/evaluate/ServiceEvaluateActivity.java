/*
 * Service rating screen that sends the stars and trimmed text to the chat service on a background
 * thread. commit opens the loading activity, then the thread waits one second and reads the
 * session id and chat id from shared preferences. It posts either an error under code 9999 or the
 * ChatBean.option result under code 0. The handler is created on the main thread, so its toasts,
 * preference write and finish run there. On success it records HASOPTIONED as 1 and finishes;
 * every other path closes the loading screen and keeps the page open.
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
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.ui.labour.bean.ChatBean;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveMsg;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;

public class ServiceEvaluateActivity extends EvaluateActivity {
    private ProgressDialog progressBar;
    private SharePreferenceUtil spu;
    private String option;

    public void progressBarDisMiss() {
        Intent intent = new Intent("close_loading_dialog");
        sendBroadcast(intent);
    }

    /**
     * A success needs a non-null rt equal to 0. Any other rt shows the server's err text if it has
     * any, and a null result does nothing, leaving the loading screen open.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ReceiveMsg rm = (ReceiveMsg) msg.obj;
                    if (rm != null) {
                        if (rm.getRt() != null && rm.getRt() == 0) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.opt_success),
                                    Toast.LENGTH_SHORT).show();
                            // The preference is written before finishing, so the flag is set even
                            // though this screen then goes away.
                            spu.saveSharedPreferences("HASOPTIONED", 1);

                            progressBarDisMiss(); // 关闭对话框
                            backfinish();
                        } else {

                            if (null != rm.getErr() && 0 != rm.getErr().length()) {
                                Toast.makeText(getApplicationContext(),
                                        rm.getErr(), Toast.LENGTH_SHORT).show();
                            }
                            progressBarDisMiss(); // 关闭对话框
                        }
                    }
                    break;
                // Used both when no chat exists and when the thread throws. The thrown case
                // prefixes err_invite to the exception message, which may be null.
                case 9999:
                    progressBarDisMiss(); // 关闭对话框
                    String err = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), err,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Leave finishes at once; commit does not, so the screen stays open until the handler reports
     * a result.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.as_leave:
                finish();
                break;
            case R.id.as_commit:
                commit();
                break;
        }
    }

    @Override
    public void commit() {
        // Null content becomes "", and other text is trimmed of leading and trailing whitespace
        // before it is sent.
        String content = getCommitContent() == null ? "" : getCommitContent()
                .toString().trim();
        // The star level goes out as text, so 4 stars becomes "4".
        option = "" + getStarLevel();
        Intent intent = new Intent(ServiceEvaluateActivity.this, UpdateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_key", 259);
        ServiceEvaluateActivity.this.startActivity(intent);
        // The anonymous Runnable can only capture final locals, hence this copy of content.
        final String option1 = content;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    String JSESSIONID = spu
                            .loadStringSharedPreference("JSESSIONID");
                    Integer CHATID = spu.loadIntSharedPreference("CHATID");
                    // A stored chat id of 0 skips the request and reports opt_nochat under code
                    // 9999.
                    if(0 == CHATID)
                    {
                    	handler.sendMessage(handler.obtainMessage(9999, getString(R.string.opt_nochat)));
                    }
                    else
                    {
                    ReceiveMsg to = ChatBean.option("http://livechat.example/api/chat", JSESSIONID,
                                    CHATID, option, option1);


                    handler.sendMessage(handler.obtainMessage(0, to));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(9999,
                            getString(R.string.err_invite) + e.getMessage()));
                }
            }
        }).start();

        Log.d("accountlog", getStarLevel() + " " + getCommitContent()
        );
    }

    @Override
    public void init() {
        // init runs inside onCreate before any click, so spu is set before commit's thread reads
        // preferences.
        spu = new SharePreferenceUtil(this);
        String titleString = getString(R.string.as_service_evaluate_label);
        String descriptionString = getString(R.string.as_service_evaluate_description);
        super.initData(titleString, descriptionString);

    }

    private void backfinish() {
        finish();

    }

}
