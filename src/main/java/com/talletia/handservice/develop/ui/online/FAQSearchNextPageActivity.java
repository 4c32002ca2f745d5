/*
 * Shows a paged list of FAQ search results passed in as a JSON array string in the "faqNextPage"
 * extra. The list grows by pageSize entries each time the next-page button is tapped.
 * refreshListView rebuilds the whole list from the first entry up to currentShowSize plus
 * pageSize, capped at totalSize, and sets a new TitleAdapter and item listener. It hides the
 * button once every entry is shown. Tapping a result records a hit and a click, then opens
 * FAQDetailActivity with that FAQ's id and title.
 */
package com.talletia.handservice.develop.ui.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.AutoHeightListView;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQSearchNextPageActivity extends Activity{
	
	private String TAG = "FAQSearchNextPageActivity";
	TextView all_search_next_page_button;
	AutoHeightListView all_search_result_listview;
	/**
	 * Parsed once in init and reread from index 0 on every page load, including by the
	 * loadNextPage listener.
	 */
	JSONArray array = null;
	List<FAQBean> searchFAQList = new ArrayList<FAQBean>();
	private ImageView back_img;
	private TextView title;
	
	/**
	 * totalSize is the array length, currentShowSize counts entries already listed, and pageSize
	 * is how many each tap adds.
	 */
	private int totalSize = 0;
	private int currentShowSize = 0;
	private int pageSize = 5;
	
	View.OnClickListener loadNextPage = new View.OnClickListener(){
		public void onClick(View v){
			refreshListView(array);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_search_activity);
		init();
	}

	private void init() {
		all_search_next_page_button = (TextView)findViewById(R.id.all_search_next_page_button);
		all_search_result_listview = (AutoHeightListView)findViewById(R.id.all_search_result_listview);
		searchFAQList.clear();
		String arr_str = getIntent().getStringExtra("faqNextPage");
		try {
			array = new JSONArray(arr_str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		totalSize = array.length();
		// pageSize is capped at the total, so 3 results give a page size of 3, and 0 results give
		// 0, which hides the button on the first refresh.
		pageSize = totalSize > pageSize ? pageSize : totalSize;
		Log.e(TAG, "totalSize:" + totalSize);
		Log.e(TAG, "pageSize:" + pageSize);
		refreshListView(array);
		
		//加载下一页
		all_search_next_page_button.setOnClickListener(loadNextPage);
		back_img = (ImageView)findViewById(R.id.back_image);
		back_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		title = (TextView)findViewById(R.id.title_text);
		title.setText(getString(R.string.online_hot_faq_5));
		
	}
	
	private void refreshListView(JSONArray array){
		try {
			// With 12 results and page size 5, the list shows 5, then 10, then 12 entries, and the
			// button is hidden on the last step because toSize reaches totalSize.
			int toSize = currentShowSize + pageSize;
			toSize = totalSize > toSize ? toSize:totalSize;
			Log.e(TAG, "toSize:" + toSize);
			if(toSize >= totalSize){
				all_search_next_page_button.setVisibility(View.GONE);
			} else {
				all_search_next_page_button.setVisibility(View.VISIBLE);
			}
			
			// The list is cleared and refilled from index 0 each time, so it always holds the
			// first toSize entries rather than only the new page.
			searchFAQList.clear();
			for(int i=0; i<toSize; i++){
				JSONObject jsonObject = array.getJSONObject(i);
				FAQBean faqInfo = new FAQBean();
				// Each entry must have "faq_id" and "faq_title"; a missing key throws
				// JSONException, which is caught below and leaves currentShowSize unchanged.
				faqInfo.setFaq_id(jsonObject.getInt("faq_id"));
				faqInfo.setFaq_title(jsonObject.getString("faq_title"));
				searchFAQList.add(faqInfo);
			}
			TitleAdapter searchAdapter = new TitleAdapter(this, searchFAQList, true, true);
			all_search_result_listview.setAdapter(searchAdapter);
			all_search_result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FAQBean faqBean = (FAQBean) parent.getItemAtPosition(position);
					// Placeholder beans, as reported by isNullFaqBean, are ignored, so no hit is
					// recorded and no detail page opens.
					if (!faqBean.isNullFaqBean()) {
						ComContext.addHit("faqHitArray", String.valueOf(faqBean.getFaq_id()));
						ComContext.addClickFaqRecord(String.valueOf(faqBean.getFaq_id()));
						Intent intent = new Intent();
						intent.putExtra("faqid", faqBean.getFaq_id());
						intent.putExtra("faqTitle", faqBean.getFaq_title());
						intent.setClass(FAQSearchNextPageActivity.this, FAQDetailActivity.class);
						FAQSearchNextPageActivity.this.startActivity(intent);
					}
				}
			});	
			// Updated only after the list and adapter are rebuilt, so the next tap continues from
			// the entries now shown.
			currentShowSize = toSize;
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
