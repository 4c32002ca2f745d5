/*
 * Shows the FAQ category list with a loading view and a tap-to-refresh view. onCreate binds a
 * CategoryAdapter and CategoryClickListener to the list and registers a receiver for the
 * "category_list_success" and "category_list_error" actions. onDestroy unregisters that receiver.
 * Tapping refresh swaps the refresh view for the progress view and starts a CategoryUpdateThread
 * that reports through the shared CategoryHandler. The inner loader thread fills the categories
 * list from CategoryService and posts successWhat or errorWhat to the same handler.
 */
package com.talletia.handservice.ui.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.online.faq.Category;
import com.talletia.handservice.ui.online.service.CategoryService;
import com.talletia.handservice.ui.online.thread.CategoryUpdateThread;

import java.util.ArrayList;
import java.util.List;

/*
 * 描述：FAQ数据页面
 */

public class TypeListAct extends Activity implements OnClickListener {

    ListView listView = null;
    LinearLayout progressLayout;
    private ProgressBar progressBar;
    LinearLayout refreshLayout;

    CategoryAdapter adapter;

    /**
     * Message codes posted by the loader thread: 0 means categories loaded, 1 means loading
     * failed.
     */
    public final int successWhat = 0;
    public final int errorWhat = 1;

    /**
     * Replaced as a whole by the loader thread on its background thread; the success message is
     * sent only after the new list is assigned.
     */
    List<Category> categories = new ArrayList<>();

    /**
     * Built when the activity object is constructed, before onCreate runs.
     */
    Handler handler = new CategoryHandler(this);

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.faq_type_refresh:
            // The view swap happens only while the refresh view is showing, but a new update
            // thread starts on every tap, even a repeated one.
            if (refreshLayout.getVisibility() == View.VISIBLE) {
                refreshLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            startCategoryUpdate();
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.type_list);
        progressLayout = (LinearLayout) findViewById(R.id.faq_type_loading);
        progressBar = (ProgressBar) findViewById(R.id.faq_type_loadingbar);

        refreshLayout = (LinearLayout) findViewById(R.id.faq_type_refresh);
        refreshLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.faq_list);
        adapter = new CategoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CategoryClickListener(this));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("category_list_success");
        intentFilter.addAction("category_list_error");
        // The receiver field is initialized when the activity is constructed, so it already exists
        // here. It must be unregistered in onDestroy to match this call.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Receives the two category actions registered in onCreate.
     */
    CategoryReceiver receiver = new CategoryReceiver(this);

    /**
     * Sends a global broadcast with the given action, such as one of the two category actions the
     * receiver above listens for.
     */
    public void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
    /**
     * Keeps the context and handler it is given, but run posts its messages through the activity's
     * own handler field.
     */
    class CategoryLoaderThread extends Thread {
        Context context;
        Handler handler;

        public CategoryLoaderThread(Context ctx, Handler handler) {
            context = ctx;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                CategoryService categoryService = new CategoryService(
                        TypeListAct.this);
                // loadCategories runs on this background thread; the activity sees the new list
                // through the categories field.
                categories = categoryService.loadCategories();
                Message message = TypeListAct.this.handler.obtainMessage();
                message.what = successWhat;
                TypeListAct.this.handler.sendMessage(message);
            } catch (Exception e) {
                Message errorMessage = TypeListAct.this.handler.obtainMessage();
                errorMessage.what = errorWhat;
                TypeListAct.this.handler.sendMessage(errorMessage);
            }
        }
    }

    /**
     * Starts CategoryUpdateThread, not the inner loader thread, and hands it the activity's
     * handler for its results.
     */
    private void startCategoryUpdate() {
        String tag = "TypeListAct";
        // Logged at error level even though this is a normal start.
        Log.e(tag, "start a thread to update all faq data");
        CategoryUpdateThread thread = new CategoryUpdateThread(this, handler);
        thread.start();
    }
}
