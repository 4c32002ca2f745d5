/*
 * Lists the FAQ entries of one category. The "classid" and "className" extras come from the
 * launching intent, and FaqCache loads the items for that id into a FaqAdapter. The header shows
 * the category name, or a default title when no name is given. Item taps go to
 * FaqItemClickListener, and the back area finishes the activity.
 */
package com.talletia.handservice.ui.online;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.faq.FaqItem;
import com.talletia.handservice.ui.online.service.FaqCache;

import java.util.List;

/*
 * 描述：FAQ详情页
 */

public class TypeDetailListAct extends BaseActivity2 implements OnClickListener{

    ListView listView = null;
    private FaqAdapter adapter;
    /**
     * Created in onCreate and used once there to load the items for the category.
     */
    private FaqCache dataManager = null;
    private List<FaqItem> items = null;

    private LinearLayout mBackView;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.type_detail_list);

        listView = (ListView) findViewById(R.id.faq_list);
        listView.setOnItemClickListener(new FaqItemClickListener(this));

        mBackView = (LinearLayout) findViewById(R.id.metro_head_back);
        mBackView.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.metro_head_title);

        // The launching intent must carry extras. getInt returns 0 when "classid" is absent, so
        // the items for id 0 are requested.
        Bundle bundle1 = getIntent().getExtras();
        int classId = bundle1.getInt("classid");

        String className = getIntent().getExtras().getString("className");
        // A null name is turned into "" so the single empty check when the title is set covers
        // both cases.
        if(null == className || "".equals(className)){
            className = "";
        }

        // For example, className "Battery" becomes the title; an empty name shows the default FAQ
        // detail title.
        mTitleView.setText("".equals(className) ? getString(R.string.main_faq_faqdetail_title) : className);

        dataManager = new FaqCache(this);
        items = dataManager.getFaqItems(classId);

        // When FaqCache returns null, no adapter is set and the list stays empty.
        if (items != null) {
            adapter = new FaqAdapter(this, items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.metro_head_back:
            finish();
            break;

        default:
            break;
        }
    }
}
