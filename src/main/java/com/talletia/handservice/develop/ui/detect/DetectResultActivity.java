/*
 * Shows a detection report in one of two modes, chosen by the IS_LASTDETECT extra. One mode shows
 * the run just completed, read from DetectController's lists. The other shows the first stored
 * history record from ProviderCommon, parsed back from JSON. Each mode fills the normal, problem
 * and skipped sections with inflated rows. For a fresh run, onDestroy packs the three lists into
 * JSON and inserts them as a HistoryInfo on a background thread, then clears the controller.
 * Normal results are stored as an array of item strings, and problem and skipped results as arrays
 * of {"item","itemResult"} objects, the same shapes updateLastDetectInfo reads back.
 */
package com.talletia.handservice.develop.ui.detect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.db.HistoryInfo;
import com.talletia.handservice.develop.ui.online.db.ProviderCommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测报告
 */
@SuppressLint("SimpleDateFormat")
public class DetectResultActivity extends SuperActivity implements
		View.OnClickListener {

	public static final String IS_LASTDETECT = "is_lastdetect";
	private LinearLayout back;
	private TextView finish;
	private TextView restart;
	private LinearLayout normalLayout;
	private LinearLayout otherLayout;
	private LinearLayout problemLayout;
	private DetectController detectController;
	private ArrayList<String[]> normalReportList;
	private ArrayList<String[]> problemReportList;
	private ArrayList<String[]> otherReportList;
	/**
	 * Captured once in init, so a saved record carries the time the report was opened, not when it
	 * was closed.
	 */
	private long systemTime;
	private String date;
	private boolean isLastDetect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detect_result_activity);
		
		init();
	}
	
	private void init(){
		detectController = DetectController.getInstance();

		isLastDetect = getIntent().getBooleanExtra(IS_LASTDETECT, false);

		systemTime = System.currentTimeMillis();

		// Local time in 24-hour form with seconds; this string is what gets stored as the record's
		// date.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		date = df.format(new Date());

		// These are the controller's live lists, not copies, so the clear in storeDetectInfo
		// empties them too.
		normalReportList = detectController.getNormalDetectData();
		problemReportList = detectController.getProblemDetectData();
		otherReportList = detectController.getSkipDetectData();

		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.detect_report));
		back = (LinearLayout) findViewById(R.id.back_image_layout);
		back.setOnClickListener(this);
		normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
		problemLayout = (LinearLayout) findViewById(R.id.problem_layout);
		otherLayout = (LinearLayout) findViewById(R.id.other_layout);
		restart = (TextView) findViewById(R.id.restart);
		restart.setOnClickListener(this);
		finish = (TextView) findViewById(R.id.finish);
		finish.setOnClickListener(this);

		if (isLastDetect) {
			updateLastDetectInfo();
		} else {
			updateDetectResult();
		}
	}
	

	private void updateDetectResult() {

		try {
			// 正常的检测项
			int normalSize = normalReportList.size();
			// An empty section hides its title, divider and container together.
			if (normalSize == 0) {
				normalLayoutHandle(View.GONE);
			}
			for (int i = 0; i < normalSize; ++i) {
				String[] normalContents = normalReportList.get(i);
				// Normal entries use only element 0; problem and skipped entries also read element
				// 1. A shorter array throws and is caught below, which abandons the sections not
				// yet built.
				normalLayout.addView(getNormalView(normalContents[0]));
			}

			// 异常的检测项
			int problemSize = problemReportList.size();
			if (problemSize == 0) {
				problemLayoutHandle(View.GONE);
			}
			for (int i = 0; i < problemSize; ++i) {
				String[] problemContents = problemReportList.get(i);
				problemLayout.addView(getProblemView(problemContents[0],
						problemContents[1]));
			}

			// 跳过的检测项
			int otherSize = otherReportList.size();
			if (otherSize == 0) {
				otherLayoutHandle(View.GONE);
			}
			for (int i = 0; i < otherSize; ++i) {
				String[] otherContents = otherReportList.get(i);
				// Skipped items reuse the problem row layout, showing both the item and its result
				// text.
				otherLayout.addView(getProblemView(otherContents[0],
						otherContents[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateLastDetectInfo() {

		// The date header appears only in this history mode.
		findViewById(R.id.last_detect_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.last_detect_date_text))
				.setVisibility(View.VISIBLE);

		ArrayList<HistoryInfo> datas = ProviderCommon
				.getDetectHistoryInfos(this);

		// Requires at least one stored record; get(0) takes the first one the provider returns.
		HistoryInfo detectInfo = datas.get(0);

		JSONArray normalArray;
		try {
			// Each stored string is parsed in the shape that the matching pack method below
			// produced.
			normalArray = new JSONArray(detectInfo.getNormalReport());
			int normalLength = normalArray.length();
			for (int m = 0; m < normalLength; ++m) {
				normalLayout.addView(getNormalView(normalArray.getString(m)));
			}

			JSONArray problemArray = new JSONArray(
					detectInfo.getProblemReport());
			int problemLength = problemArray.length();
			for (int m = 0; m < problemLength; ++m) {
				JSONObject problemJson = problemArray.getJSONObject(m);
				problemLayout.addView(getProblemView(problemJson.getString("item"), problemJson.getString("itemResult")));
			}
			
			JSONArray otherArray = new JSONArray(
					detectInfo.getSkipReport());
			int otherLength = otherArray.length();
			for (int m = 0; m < otherLength; ++m) {
				JSONObject otherJson = otherArray.getJSONObject(m);
				otherLayout.addView(getProblemView(otherJson.getString("item"), otherJson.getString("itemResult")));
			}
			((TextView) findViewById(R.id.last_detect_date_text))
					.setText(String.format(
							getString(R.string.detect_time),
							detectInfo.getDate()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void normalLayoutHandle(int visible) {
		((TextView) findViewById(R.id.normal_title)).setVisibility(visible);
		findViewById(R.id.normal_view).setVisibility(visible);
		((LinearLayout) findViewById(R.id.normal_layout))
				.setVisibility(visible);
	}

	private void problemLayoutHandle(int visible) {
		((TextView) findViewById(R.id.problem_title)).setVisibility(visible);
		findViewById(R.id.problem_view).setVisibility(visible);
		((LinearLayout) findViewById(R.id.problem_layout))
				.setVisibility(visible);
	}
	
	private void otherLayoutHandle(int visible) {
		((TextView) findViewById(R.id.other_title)).setVisibility(visible);
		findViewById(R.id.other_view).setVisibility(visible);
		((LinearLayout) findViewById(R.id.other_layout))
				.setVisibility(visible);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back_image_layout:
			this.finish();
			break;

		case R.id.restart:
			// Finishes this screen and opens LcdStartActivity. Finishing triggers onDestroy, which
			// saves this run before the controller lists are cleared.
			detectController.setDetectIndex(this,DetectController.START_DETECT);
			break;

		case R.id.finish:
			this.finish();
			break;
		}
	}

	private View getNormalView(String infoItem) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.detect_result_normal_layout, null);
		TextView infoItemText = (TextView) view
				.findViewById(R.id.normal_content);
		infoItemText.setText(infoItem);
		return view;
	}

	private View getProblemView(String item, String itemResult) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.detect_result_problem_layout, null);
		TextView itemText = (TextView) view.findViewById(R.id.item);
		itemText.setText(item);
		TextView itemResultText = (TextView) view
				.findViewById(R.id.item_result);
		itemResultText.setText(itemResult);
		return view;

	}

	/**
	 * Produces a JSON array of item names only, for example ["Display","Camera"], which
	 * updateLastDetectInfo reads back with getString.
	 */
	private String packNormalDetectResult() {
		JSONArray normalJsonArray = new JSONArray();
		int normalReportSize = normalReportList.size();
		for (int m = 0; m < normalReportSize; ++m) {
			normalJsonArray.put(normalReportList.get(m)[0]);
		}
		return normalJsonArray.toString();
	}

	/**
	 * Each entry becomes {"item": element 0, "itemResult": element 1}, the keys
	 * updateLastDetectInfo expects.
	 */
	private String packProblemDetectResult() {
		JSONArray problemJsonArray = new JSONArray();
		int problemReportSize = problemReportList.size();
		for (int m = 0; m < problemReportSize; ++m) {
			JSONObject problemJson = new JSONObject();
			try {
				problemJson.put("item", problemReportList.get(m)[0]);
				problemJson.put("itemResult", problemReportList.get(m)[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			problemJsonArray.put(problemJson);
		}
		return problemJsonArray.toString();
	}
	
	private String packSkipDetectResult() {
		JSONArray skipJsonArray = new JSONArray();
		int skipReportSize = otherReportList.size();
		for (int m = 0; m < skipReportSize; ++m) {
			JSONObject skipJson = new JSONObject();
			try {
				skipJson.put("item", otherReportList.get(m)[0]);
				skipJson.put("itemResult", otherReportList.get(m)[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			skipJsonArray.put(skipJson);
		}
		return skipJsonArray.toString();
	}
	
	/**
	 * The insert runs on a new thread so the database write does not block the main thread during
	 * destroy. The lists are cleared only after the insert, so the packed data is complete.
	 */
	private void storeDetectInfo(){
		new Thread(){
			@Override
			public void run(){
				HistoryInfo historyInfo = new HistoryInfo();
				historyInfo.setSystemTime(systemTime);
				historyInfo.setDate(date);
				historyInfo.setNormalReport(packNormalDetectResult());
				historyInfo.setSkipReport(packSkipDetectResult());
				historyInfo.setProblemReport(packProblemDetectResult());
				
				ProviderCommon.insertDetectHistoryInfo(DetectResultActivity.this, historyInfo);
				detectController.clearDetectData();
			}
		}.start();
	}
	
	
	@Override
	public void onDestroy(){
		// Only a fresh run is saved; viewing a stored report saves nothing and leaves the
		// controller lists untouched.
		if(!isLastDetect){
			storeDetectInfo();
		}
		super.onDestroy();
	}
}
