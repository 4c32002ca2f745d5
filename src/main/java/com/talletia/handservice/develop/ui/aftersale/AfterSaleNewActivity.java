/*
 * Shows a grid of after-sales entries built from paired title and icon resource arrays. A tap is
 * routed by its grid position to a service-site screen, an RMA page through RMAUrlUtil with a page
 * code, a value-added services screen, the feedback SDK or a browser view. The position switch
 * therefore depends on the order of the resource arrays. The FeedbackManager is created in init
 * and destroyed in onDestroy.
 */
package com.talletia.handservice.develop.ui.aftersale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.aftersale.function.RMAUrlUtil;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.develop.util.statistics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * After Sales service information entry
 *
 */
public class AfterSaleNewActivity extends Activity {

    private Context mContext;
    private GridView grid_main;

    private String TAG = "AfterSaleNewActivity";

    private int screen = 0;

    /**
     * Stays null until init runs; onDestroy calls destroy on it without a check, so init must run
     * from onCreate.
     */
    private FeedbackManager feedbackManger = null;

    // main layout onCreate
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.as_main_new);
        mContext = this;
       
        init();

    }

    private void init() {
        grid_main = (GridView) findViewById(R.id.as_main_grid);

        // Each map holds an "itemImg" drawable and an "itemTitle" string, the keys and types the
        // adapter's getView casts back.
        ArrayList<HashMap<String, Object>> infos = new ArrayList<HashMap<String, Object>>();
        String titles[] = getResources().getStringArray(R.array.as_new_title);
        TypedArray icons = getResources().obtainTypedArray(R.array.as_new_icon);

        // Bounded by titles; icons are read at the same index, so both arrays must line up.
        for (int index = 0; index < titles.length; index++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("itemImg",
                    MiscHelper.readDrawable(getApplicationContext(), icons.getResourceId(index, -1)));
            map.put("itemTitle", titles[index]);

            infos.add(map);
        }
        // Recycled after all ids are read, before the adapter is built.
        icons.recycle();

        BaseAdapter simpleAdapter = new asMainAdapter(mContext, infos);
        grid_main.setAdapter(simpleAdapter);

        // This field is assigned during construction, before onCreate, so it is already set here.
        grid_main.setOnItemClickListener(onClickListener);
        
        feedbackManger = new FeedbackManager(this);

    }

    AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e(TAG,"onItemClick:"+position);
            // Positions follow the resource array order; moving an array entry changes which
            // action a cell runs.
            switch (position) {
                case 0:
                    Intent service = new Intent(AfterSaleNewActivity.this, ServiceSiteActivity.class);
                    startActivity(service);
                    break;
                case 1:
                    RMAUrlUtil.openRMAUrl(AfterSaleNewActivity.this, 2);
                    break;
                case 2:
                    // Page codes are passed to RMAUrlUtil as is; positions 2 and 3 use codes 4 and
                    // 3, so code and position differ.
                    RMAUrlUtil.openRMAUrl(AfterSaleNewActivity.this, 4);
                    break;
                case 3:
                    RMAUrlUtil.openRMAUrl(AfterSaleNewActivity.this, 3);
                    break;
                case 4:
                    Intent vas = new Intent(AfterSaleNewActivity.this,VASMainActivity.class);
                    startActivity(vas);
                    break;
                case 5:
                    // feedback
                    feedbackManger.feedback(false);
                    statistics.sendStatisticsInfo("feedback");
                    break;
                case 6:
                    // The new-task flag is set, and any failure to start a viewer, such as no
                    // handling app, is caught and printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://service.example/wx/qrparts.html"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                        startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }

    };

    public void onWhichScreen(int whichScreen) {
        // Records the screen index; a repeated 1 returns before the assignment, which leaves the
        // value unchanged.
        if (screen == 1 && whichScreen == 1) {
            return;
        }
        screen = whichScreen;

    }

    @Override
    public void onDestroy() {
        feedbackManger.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public with a View parameter so it can serve as a click handler; opens the hotline screen.
     */
    public void onMoreClick(View v) {
        Intent hotline = new Intent(getApplicationContext(), HotlineActivity.class);
        startActivity(hotline);
    }

    /**
     * Binds the maps built in init to grid cells.
     */
    class asMainAdapter extends BaseAdapter {

        private Context context;

        private ArrayList<HashMap<String, Object>> data;

        public asMainAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
            super();
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = convertView;

            // A view is inflated only when none can be recycled, but title and image are rebound
            // on every call, so a reused cell shows the current position.
            if (convertView == null)
                vi = inflater.inflate(R.layout.as_main_grid_item, null);

            TextView title = (TextView) vi.findViewById(R.id.as_main_title);
            ImageView item_img = (ImageView) vi.findViewById(R.id.as_main_img);
            HashMap<String, Object> info = data.get(position);

            title.setText((String) info.get("itemTitle"));
            item_img.setImageDrawable((Drawable) info.get("itemImg"));

            return vi;
        }

    }

}
