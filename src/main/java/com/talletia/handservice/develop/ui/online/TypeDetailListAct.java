/*
 * Lists every FAQ in one category. It reads classid from the launching intent's extras and loads
 * that category's FAQs through FAQDao.getFaqPage into a TitleAdapter. Tapping a row records the
 * FAQ id in ComContext, then opens FAQDetailActivity with the id in a bundle and the title as a
 * string extra.
 */
package com.talletia.handservice.develop.ui.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;

import java.util.List;

/**
 * 分类下所有FAQ
 */
public class TypeDetailListAct extends SuperActivity implements View.OnClickListener {

    private LinearLayout backImgBtnLayout;// 导航条返回按钮

    private TextView title;

    private TitleAdapter myAdapter;

    private ListView typeList = null;

    private FAQDao faqDao = null;

    private List<FAQBean> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設置啟動APK無標題無工具條
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.typedetaillistview);
        ComContext.addStackList(this);
        typeList = (ListView) findViewById(R.id.type_detail_listview);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                // getItemAtPosition returns TitleAdapter.getItem, which is the FAQBean at that
                // row.
                final FAQBean faqBean = (FAQBean) typeList
                        .getItemAtPosition(position);
                ComContext.addHit("faqHitArray",
                        String.valueOf(faqBean.getFaq_id()));
                /*
                 * 将点击的faqid放入点击集合
                 */
                ComContext.addClickFaqRecord(String.valueOf(faqBean.getFaq_id()));
                // The id goes in through a Bundle and the title as a plain extra. putExtras merges
                // both into the same intent extras.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("faqid", faqBean.getFaq_id());
                intent.putExtra("faqTitle", faqBean.getFaq_title());
                intent.putExtras(bundle);
                intent.setClass(TypeDetailListAct.this, FAQDetailActivity.class);
                startActivity(intent);

            }
        });
        backImgBtnLayout = (LinearLayout) findViewById(R.id.back_image_layout);
        backImgBtnLayout.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_text);
        // getExtras() must not be null: TypeListAct always sets both "classid" and "className". A
        // missing classid reads as 0.
        int classid = this.getIntent().getExtras().getInt("classid");
        String className = this.getIntent().getExtras().getString("className");
        if (className != null && !className.equals("")) {

        }
        // The heading is always the generic category title, whatever className was passed.
        title.setText(this.getString(R.string.faq_category_title));
        faqDao = new FAQDao(this);
        list = faqDao.getFaqPage(classid);
        // If the DAO returns null, no adapter is set and the ListView stays blank.
        if (list != null) {
            // Passes isShowTop false and isRecord true.
            myAdapter = new TitleAdapter(this, list, false, true);
            typeList.setAdapter(myAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_image_layout: {
            finish();
        }
            break;
        default:
            break;
        }
    }
}
