/*
 * Lets the user pick a country or region from a list of string resource ids held in the static
 * selectedRegions. onCreate opens the citysPreference store and, once per process as tracked by
 * AppFlags.regionsLoaded, rebuilds the list from saved keys. It then attaches RegionAdapter and,
 * unless AppFlags.regionListFetched is set, posts a country-list request handled by
 * RegionFetchCallback. parseRegionList replaces both the stored keys and the list with the
 * server's codes. Both paths keep only codes found in AfterSaleUtils.regionCodeMap, sort them with
 * RegionComparator and append asrs_region_default last.
 */
package com.talletia.handservice.ui.aftersale;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.talletia.handservice.MyApplication;
import com.talletia.handservice.R;
import com.talletia.handservice.config.AppFlags;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.ui.main.BaseActivity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 国家地区列表选择界面
 *
 */
public class RegionChooseActivity extends BaseActivity2 {
	
	int selectedIndex;
	SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	Context context = this;
	/**
	 * Static, so the list outlives this activity; the adapter is given this same list object.
	 */
	public static ArrayList<Integer> selectedRegions = new ArrayList<Integer>();
	RegionAdapter adapter;
	private ListView listView;
	
	private void initView() {
		setTitleText(R.string.comm_select_country_region);
		setBackKeyCallBack();
		listView = (ListView) findViewById(R.id.lv_regin);
		adapter = new RegionAdapter(RegionChooseActivity.this, selectedRegions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RegionItemClick(RegionChooseActivity.this));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_region_choose);
		
	    prefs = getSharedPreferences("citysPreference", 0);
		
	    if (!AppFlags.regionsLoaded) {
	    	loadSavedRegions();
		}
	    
		initView();
		
		//判断是否首次更新列表
		if (!AppFlags.regionListFetched) {
			fetchRegionList();
		}
	}

	private void loadSavedRegions() {
		if (null == prefs) {
			return;
		}

		@SuppressWarnings("unchecked")
		HashMap<String, ?> regions = (HashMap<String, ?>) prefs.getAll();
		
		// The sixteen defaults are added only when the list is empty; if saved keys exist, the
		// list is cleared and rebuilt from them instead.
		fillDefaultRegions();
		
		if (null != prefs && regions.size() > 0) {
			selectedRegions.clear();
			for (Map.Entry<String, ?> entry : regions.entrySet()) {
				String code = entry.getKey();
				// Saved keys are the quoted tokens written by parseRegionList: a key of "AA" with
				// its quotes loses its first and last character and is lower-cased to aa.
				String region = code.substring(1, code.length() - 1);

				region = region.toLowerCase();

				if (AfterSaleUtils.regionCodeMap.containsKey(region)) {
					selectedRegions.add(AfterSaleUtils.regionResMap.get(region));
				}
			}
		}
		
		sortRegions(selectedRegions);
		
		// Appended after sorting, so the default entry is always last.
		selectedRegions.add(R.string.asrs_region_default);
		
		// Later instances skip loadSavedRegions, and the static list keeps its contents.
		AppFlags.regionsLoaded = true;
	}

	private void fillDefaultRegions() {
		if (selectedRegions.size() > 0) {
			return;
		}
		
		selectedRegions.add(R.string.asrs_region_na);
		selectedRegions.add(R.string.asrs_region_euro);
		selectedRegions.add(R.string.asrs_region_uk);
		selectedRegions.add(R.string.asrs_region_nordic);
		selectedRegions.add(R.string.asrs_region_ru);
		selectedRegions.add(R.string.asrs_region_in);
		selectedRegions.add(R.string.asrs_region_tw);
		selectedRegions.add(R.string.asrs_region_asean);
		selectedRegions.add(R.string.asrs_region_cn);
		selectedRegions.add(R.string.asrs_region_br);
		selectedRegions.add(R.string.asrs_region_zemlin);
		selectedRegions.add(R.string.asrs_region_caribbe);
		selectedRegions.add(R.string.asrs_region_austral);
		selectedRegions.add(R.string.asrs_region_japan);
		selectedRegions.add(R.string.asrs_region_me);
		selectedRegions.add(R.string.asrs_region_south_korea);
	}

	Handler handler = new RegionHandler(this);
	
	private final int codeOne = 1;
	private final int codeTwo = 2;
	
	/**使用OkHttp网络框架请求国家地区列表*/
	private void fetchRegionList() {	
		//服务器的url
		String url = MyApplication.serverUrl + "GetServiceData&type=countrylist";
		
		Request request = CommonRequest.createPostRequest(url, null, null);
		
		CommonOkHttpClient.post(request,
                new DisposeDataHandle(new RegionFetchCallback(this)));

	}

	/**国家地区列表解析
	 */
	private void parseRegionList(Object object) {
		String source = (String)object;

		// Convert string to string[], like "123", "345"
		int sourceLength = source.length();

		if (null == prefs) {
			return;
		}
		prefsEditor = prefs.edit();
		// Old keys are removed and committed synchronously before the new set is written, and the
		// list is emptied; an empty source leaves both empty, with no default entry.
		prefsEditor.clear();
		prefsEditor.commit();
		selectedRegions.clear();

		if (sourceLength > 0) {
			// For example, a source of ["AA","BB"] loses its brackets and splits into the tokens
			// "AA" and "BB"; each token then loses its quotes, which is why tokens under two
			// characters are skipped.
			String[] regions = source.substring(1, sourceLength - 1).split(",");

			for (int i = 0; i < regions.length; i++) {
				if (regions[i].length() < 2) {
					continue;
				}
				String region = regions[i].substring(1, regions[i].length() - 1);
				region = region.toLowerCase();

				if (AfterSaleUtils.regionCodeMap.containsKey(region)) {
					selectedRegions.add(AfterSaleUtils.regionResMap.get(region));
					
					// The key keeps its quotes so that loadSavedRegions can strip them the same
					// way; the value is the lower-case code.
					prefsEditor.putString(regions[i], region);
				}
			}
			
			sortRegions(selectedRegions);
			selectedRegions.add(R.string.asrs_region_default);
			
			// apply writes asynchronously, while the list itself is already updated.
			prefsEditor.apply();
		}
	}

	private void sortRegions(ArrayList<Integer> regions) {
		
		if (null == regions) {
			return;
		}
		Collections.sort(regions, new RegionComparator(this));
	}
}
