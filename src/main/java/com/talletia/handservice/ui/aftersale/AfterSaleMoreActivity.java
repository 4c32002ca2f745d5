/*
 * Shows the after-sale service contacts for the current region. onCreate prepares the
 * AfterSaleUtils region tables and current region, binds views and shows the loading indicator. It
 * then calls refreshList on the main thread, which loads entries through OverseaInfoLoader, copies
 * each one into five parallel arrays and rebuilds the list adapter from them. Tapping the region
 * title starts RegionChooseActivity through the parent activity with request code 3. A result of 1
 * updates the shown region and AfterSaleUtils.currentRegion, shows loading and runs loadRunnable
 * on a new thread.
 */
package com.talletia.handservice.ui.aftersale;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.aftersale.adapter.AfterSaleAdapter;
import com.talletia.handservice.ui.aftersale.helper.AfterSaleHelper;
import com.talletia.handservice.ui.aftersale.helper.OverseaInfoLoader;
import com.talletia.handservice.ui.aftersale.common.AfterSaleItem;
import com.talletia.handservice.ui.aftersale.common.OverseaInfo;
import com.talletia.handservice.ui.main.BaseActivity;

import java.util.ArrayList;

/**
 * 获取售后服务列表，并布局显示
 *
 */
public class AfterSaleMoreActivity extends BaseActivity implements OnClickListener {
	private TextView regionView;
	Context context;
	String region;
	private LinearLayout loadingLayout;
	private ListView listView;
	ArrayList<OverseaInfo> overseaList;
	/**
	 * Parallel arrays: index i of each describes the same entry, and every code path here assigns
	 * all five together with the same length.
	 */
	private String[] names;
	private String[] details;
	private Drawable[] icons;
	private String[] types;
	private String[] tags;

	private void showListView() {
		listView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds the list from the two built-in entries without calling the loader; unlike
	 * refreshList, it wires AfterSaleItemClickListener for item clicks.
	 */
	final void initDefaultList() {
		ArrayList<OverseaInfo> overseaInfoList = new ArrayList<OverseaInfo>();
		OverseaInfo info0 = new OverseaInfo();
		info0.setTitle(getString(R.string.comm_asu_onca));
		info0.setContent("http://www.service.example/");
		info0.setMode("URL");
		info0.setBrand("URL");
		overseaInfoList.add(info0);
		OverseaInfo info1 = new OverseaInfo();
		info1.setTitle(getString(R.string.comm_asu_email));
		info1.setContent("support@service.example");
		info1.setMode("EMAIL");
		info1.setBrand("EMAIL");
		overseaInfoList.add(info1);
		names = new String[overseaInfoList.size()];
		details = new String[overseaInfoList.size()];
		icons = new Drawable[overseaInfoList.size()];
		types = new String[overseaInfoList.size()];
		tags = new String[overseaInfoList.size()];
		for (int i = 0; i < overseaInfoList.size(); i++) {
			names[i] = overseaInfoList.get(i).getTitle();
			details[i] = overseaInfoList.get(i).getContent();
			icons[i] = AfterSaleUtils.getIcon(AfterSaleMoreActivity.this, overseaInfoList.get(i).getBrand());
			types[i] = overseaInfoList.get(i).getMode();
			tags[i] = overseaInfoList.get(i).getType();
		}

		showListView();
		ListView listView = (ListView) findViewById(R.id.lv_oversea);
		ArrayList<AfterSaleItem> list = new ArrayList<AfterSaleItem>();
		for (int i = 0; i < names.length; i++) {
			list.add(new AfterSaleItem(names[i], details[i], icons[i], types[i] , tags[i] ));
		}
		listView.setOnItemClickListener(new AfterSaleItemClickListener(AfterSaleMoreActivity.this, list));
		listView.setAdapter(new AfterSaleAdapter(getApplicationContext(), list));
	}
	
	private void showLoading()
	{
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/* 点击地区后，返回更新数据 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 matches the one used in onClick; any other request code or result leaves
		// the list unchanged.
		if (3 == requestCode && 1 == resultCode) {
			refreshRegion();
			showLoading();
			new Thread(loadRunnable).start();
		}
	}
	private final int statusOk = 1;
	private final int statusError = 2;
	/**
	 * Each reload hands this same Runnable to a new Thread; the runnable and uiHandler both
	 * receive this activity at construction.
	 */
	private Runnable loadRunnable = new ReloadRunnable(this);
	Handler uiHandler = new AfterSaleHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_choose_second_tab:
			// The intent is started through getParent(), so this activity has to be embedded in a
			// parent activity for the click to work.
			Intent intent = new Intent(context.getApplicationContext(), RegionChooseActivity.class);
			// 选择国家地区后，返回
			 this.getParent().startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_aftersale_more);
		context = AfterSaleMoreActivity.this;
		
		// These set up AfterSaleUtils state, including currentRegion, which bindViews shows in the
		// title and loadOverseaList passes to the loader.
		AfterSaleUtils.initRegionCodes(AfterSaleMoreActivity.this);
		AfterSaleUtils.initRegionNames(AfterSaleMoreActivity.this);
		AfterSaleUtils.initCurrentRegion(AfterSaleMoreActivity.this);
		
		// bindViews must come before showLoading, which uses the listView and loadingLayout fields
		// that bindViews assigns.
		bindViews();
		showLoading(); // 显示loading 标识
		// refreshList loads synchronously and ends by calling showListView, so the loading
		// indicator is already replaced when it returns.
		refreshList();
	}
	
	/** 加载区域服务列表 */
	private void loadOverseaList() {
		try {
			// A null or empty result falls back to the same two defaults as initDefaultList. An
			// exception is printed; the arrays then keep their previous contents, or are set empty
			// if there were none, and refreshList reads names.length.
			overseaList = OverseaInfoLoader.load(AfterSaleMoreActivity.this, AfterSaleUtils.currentRegion, "");
			if (overseaList == null || overseaList.size() <= 0) {
				if (overseaList == null) {
					overseaList = new ArrayList<OverseaInfo>();
				}
				OverseaInfo info0 = new OverseaInfo();
				info0.setTitle(getString(R.string.comm_asu_onca));
				info0.setContent("http://www.service.example/");
				info0.setMode("URL");
				info0.setBrand("URL");
				overseaList.add(info0);
				OverseaInfo info1 = new OverseaInfo();
				info1.setTitle(getString(R.string.comm_asu_email));
				info1.setContent("support@service.example");
				info1.setMode("EMAIL");
				info1.setBrand("EMAIL");
				overseaList.add(info1);
			}
			// After the fallback, size is at least 1.
			int size = overseaList.size();
			names = new String[size];
			details = new String[size];
			icons = new Drawable[size];
			types = new String[size];
			tags = new String[size];
			for (int i = 0; i < overseaList.size(); i++) {
				OverseaInfo info = overseaList.get(i);
				names[i] = info.getTitle();
				details[i] = info.getContent();
				// The icon is picked by brand, which is "URL" or "EMAIL" for the built-in entries.
				icons[i] = AfterSaleUtils.getIcon(AfterSaleMoreActivity.this, info.getBrand());
				types[i] = info.getMode();
				tags[i] = info.getType();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (names == null) {
				names = new String[0];
				details = new String[0];
				icons = new Drawable[0];
				types = new String[0];
				tags = new String[0];
			}
		}
	}
	
	private void bindViews()
	{
		findViewById(R.id.title_choose_second_tab).setOnClickListener(this);
		loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
		listView = (ListView)findViewById(R.id.lv_oversea);
		TextView tv = (TextView)findViewById(R.id.title_name_second_tab);
		tv.setText(AfterSaleUtils.currentRegion);
	}

	/** 真正更新数据显示 */
	final void refreshList() {
		loadOverseaList(); //加载区域服务列表
		showListView();
		// This local listView is the same R.id.lv_oversea view that the field holds.
		ListView listView = (ListView) findViewById(R.id.lv_oversea);
		ArrayList<AfterSaleItem> list = new ArrayList<AfterSaleItem>();
		// One AfterSaleItem is made per index: with the two fallback entries the list holds two
		// items, and with empty arrays it stays empty.
		for (int i = 0; i < names.length; i++) {
			list.add(new AfterSaleItem(names[i], details[i], icons[i], types[i], tags[i] ));
		}
		// Item clicks go to RegionItemClickListener, which gets the same list the adapter shows.
		listView.setOnItemClickListener(new RegionItemClickListener(this, list));
		listView.setAdapter(new AfterSaleAdapter(getApplicationContext(), list));
	}

	/** 地区切换时，重置显示地区 */
	private void refreshRegion() {
		AfterSaleHelper helper = new AfterSaleHelper(getApplicationContext());
		regionView = (TextView) findViewById(R.id.title_name_second_tab);
		// getRegionNameRes is given asrs_region_cn as its default; the resource it returns is
		// shown in the title, and its string becomes currentRegion, the key the next load passes
		// to OverseaInfoLoader.
		int NameResId = helper.getRegionNameRes(R.string.asrs_region_cn);
		regionView.setText(NameResId);
		AfterSaleUtils.currentRegion = getResources().getString(NameResId);
	}

	/**
	 * Starts loadRunnable on a background thread; reloadIfNeeded does the same, but only when
	 * needed is true.
	 */
	@Override
	public void reloadData() {
		new Thread(loadRunnable).start();
	}
	public void reloadIfNeeded(boolean needed){
		if(needed)
		{
			new Thread(loadRunnable).start();
		}
	}
}
