/*
 * Shows the outcome of a one-key detection in three sections (basic names, extra item results and
 * main results). When opened with is_lastdetect, it shows the first saved record from
 * DetectRecordDao instead. Fresh results come from the DetectManager singleton as lists of String
 * arrays, with the label at index 0 and the result text at index 1. Saved results are JSON strings
 * made of "item"/"itemResult" objects, and the ToJson helpers build those same shapes from the
 * lists. On destroy, a fresh run starts UploadResultTask on a new thread, while a replayed record
 * is not uploaded.
 */
package com.talletia.handservice.ui.detect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.db.DetectRecord;
import com.talletia.handservice.ui.online.db.DetectRecordDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by a SimpleDateFormat built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class DetectResultActivity extends BaseActivity2 implements View.OnClickListener{

	private LinearLayout backButton;
	private LinearLayout basicInfoLayout;
	private LinearLayout resultLayout;
	private LinearLayout itemsLayout;
	private TextView doneButton;
	private ArrayList<String[]> results;
	/**
	 * Set from the intent extra. It selects replay or fresh results and skips the upload in
	 * onDestroy.
	 */
	private boolean lastDetect = false;
	private ArrayList<String[]> extraResults;
	private ArrayList<String[]> names;
	/**
	 * Captured once in initViews: startTime holds milliseconds since the epoch, and detectDate
	 * holds the same moment as a local "yyyy-MM-dd HH:mm:ss" string.
	 */
	long startTime;
	String detectDate;
	DetectManager manager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detect_result_lay);
        initViews();
    }
   
    @Override
    public void onDestroy(){
    	// The upload happens however the screen closes (back, confirm or system destroy), but only
    	// for a fresh run.
    	if(!lastDetect)
    		uploadResults();
    	super.onDestroy();
    }

    private void initViews(){
    	manager = DetectManager.getInstance();
    	lastDetect = getIntent().getBooleanExtra("is_lastdetect", false);
    	startTime = System.currentTimeMillis();
	 	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 	detectDate = format.format(new Date());
    	names = manager.getNames();
    	extraResults = manager.getExtraResults();
    	results = manager.getResults();
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.onekey_results));
    	backButton = (LinearLayout) findViewById(R.id.back);
    	backButton.setOnClickListener(this);
    	basicInfoLayout = (LinearLayout) findViewById(R.id.basic_layout);
    	itemsLayout = (LinearLayout) findViewById(R.id.items_layout);
    	resultLayout = (LinearLayout) findViewById(R.id.result_layout);
    	doneButton = (TextView) findViewById(R.id.bottom_button);
    	doneButton.setText(R.string.confirm);
    	doneButton.setOnClickListener(this);
    	if(lastDetect) {
    		showLastResult();
    	} else {
        	showDetectResults();
    	}
    }
    
    private void showLastResult(){
    	findViewById(R.id.online_layout).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.online_tips)).setVisibility(View.VISIBLE);
    	// The history icon that leads here is shown only when DetectRecordDao.getCount is
    	// non-zero, so the list holds at least one record.
    	DetectRecord record = (DetectRecord) DetectRecordDao.getRecords(this).get(0);
    	JSONArray names;
		// A JSONException stops the remaining sections, leaves the rows already added on screen
		// and never sets the date tip.
		try {
			names = new JSONArray(record.getNames());
			int length = names.length();
	    	for(int i = 0;i < length;i++) {
	    		basicInfoLayout.addView(createNameView(names.getString(i), i==length-1));
	    	}
	    	JSONArray items = new JSONArray(record.getItems());
	    	JSONObject item;
	    	length = items.length();
	    	for(int i = 0;i < length;i++) {
	    		item = items.getJSONObject(i);
	    		itemsLayout.addView(createResultView(item.getString("item"),item.getString("itemResult"), i==length-1));
	    	}
			JSONArray result = new JSONArray(record.getResults());
			length = result.length();
			for(int i = 0;i < length;i++) {
				item = result.getJSONObject(i);
				resultLayout.addView(createResultView(item.getString("item"),item.getString("itemResult"), i==length-1));
			}
			((TextView) findViewById(R.id.online_tips)).setText(String.format(getString(R.string.last_detect), record.getDetectDate()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.bottom_button:
			finish();
			break;
		}
	}
	
	private void showDetectResults(){
        try {
			int length = names.size();
	    	// An empty names list hides the basic-info title, and the loop then adds no rows.
	    	if(length == 0) {
	    		setNamesVisibility(View.GONE);
	    	}
	    	String name[];
	    	for(int i = 0;i < length;i++) {
	    		name = names.get(i);
	    		basicInfoLayout.addView(createNameView(name[0], i==length-1));
	    	}
	    	String[] extra;
	    	length = extraResults.size();
	    	// An empty extra list hides the items_layout_title_layout header.
	    	if(length == 0) {
	    		setResultsVisibility(View.GONE);
	    	}
	    	for(int i = 0;i < length;i++) {
	    		extra = extraResults.get(i);
	    		itemsLayout.addView(createResultView(extra[0], extra[1], i==length-1));
	    	}
	    	String[] result;
	    	length = results.size();
	    	// An empty results list hides the result_title_layout header.
	    	if(length == 0) {
	    		setExtraVisibility(View.GONE);
	    	}
	    	for(int i = 0;i < length;i++) {
	    		result = results.get(i);
	    		resultLayout.addView(createResultView(result[0], result[1], i==length-1));
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setExtraVisibility(int visibility) {
		((LinearLayout) findViewById(R.id.result_title_layout)).setVisibility(visibility);
	}
	
	private void setResultsVisibility(int visibility) {
		((LinearLayout) findViewById(R.id.items_layout_title_layout)).setVisibility(visibility);
	}
	
	private void setNamesVisibility(int visibility) {
		((LinearLayout) findViewById(R.id.basic_info_title_layout)).setVisibility(visibility);
	}
	
	/**
	 * Builds a JSON array of {"item","itemResult"} objects from results. For example, the entry
	 * {"Camera","Pass"} gives [{"item":"Camera","itemResult":"Pass"}]. If a put fails, the partly
	 * filled object is still appended.
	 */
	final String resultsToJson(){
		JSONArray records = new JSONArray();
		JSONObject record;
		int length = results.size();
		for(int i = 0;i < length;i++){
			record = new JSONObject();
			try {
				record.put("item", results.get(i)[0]);
				record.put("itemResult", results.get(i)[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			records.put(record);
		}
		return records.toString();
	}
	
	/**
	 * Keeps only index 0 of each names entry, which gives the plain string array that
	 * showLastResult reads back.
	 */
	final String namesToJson() {
		JSONArray record = new JSONArray();
		int length = names.size();
		for(int i = 0;i < length;i++){
			record.put(names.get(i)[0]);
		}
		return record.toString();
	}
	
	/**
	 * Produces the same object shape as resultsToJson, but from extraResults.
	 */
	final String extraToJson() {
		JSONArray records = new JSONArray();
		JSONObject record;
		int length = extraResults.size();
		for(int i = 0;i < length;i++){
			record = new JSONObject();
			try {
				record.put("item", extraResults.get(i)[0]);
				record.put("itemResult", extraResults.get(i)[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			records.put(record);
		}
		return records.toString();
	}
	
	private View createNameView(String name, boolean last){
		// Inflates with a null root, so the XML root's layout params are not applied, and addView
		// supplies default LinearLayout params.
		View nameView = LayoutInflater.from(this).inflate(R.layout.basic_info_item, null);
		((TextView) nameView.findViewById(R.id.txt)).setText(name);
		return nameView;
	}
	
	private View createResultView(String item, String result, boolean last){
		View nameView = LayoutInflater.from(this).inflate(R.layout.result_item, null);
		((TextView) nameView.findViewById(R.id.item)).setText(item);
		((TextView) nameView.findViewById(R.id.result)).setText(result);
		return nameView;
	}
	
	private void uploadResults(){
		// Runs the upload off the UI thread and gives UploadResultTask this activity.
		Thread uploadThread = new UploadResultTask(this); 
		uploadThread.start();
	}
	
}
