/*
 * Explains the one-key run before it starts. It initialises the DetectManager singleton with the
 * application context, stores detectStage and orderNo from the intent, and adds one step row per
 * queued detect item. The description is rendered as HTML with inline images when the onekey_hk
 * string contains icon_back, and each image is looked up by mipmap resource name. The start button
 * resets the manager and calls startDetect. The history icon, shown only when saved records exist,
 * opens DetectResultActivity in replay mode and closes this screen.
 */
package com.talletia.handservice.ui.detect;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.db.DetectRecordDao;

public class OnekeyDetectDescriptionActivity extends BaseActivity2 implements View.OnClickListener{
	private DetectManager detectManager;
	private TextView descriptionText;
	private LinearLayout stepsContainer;
	private TextView startButton;
	/**
	 * getIdentifier returns 0 when this package has no mipmap with that name, so callers treat
	 * only values above 0 as found.
	 */
	public int getMipmapResId(Context context, String mipMapName) {
		Resources resources = context.getResources();
		int mipMapResId = resources.getIdentifier(mipMapName, "mipmap",
				context.getPackageName());
		return mipMapResId;
	}
	
	/**
	 * Html.fromHtml calls this for each img tag with its src value, and it returns null when no
	 * mipmap of that name exists.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			 Drawable drawable = null;
			int i = getMipmapResId(OnekeyDetectDescriptionActivity.this, source);
			Log.i("img_dbg", "getMipmapResId is " + i);
			if(i > 0) {
			drawable = OnekeyDetectDescriptionActivity.this.getResources().getDrawable(i); // 根据资源图片文件名获取本地drawable图片
			// Sets the bounds to the drawable's intrinsic size, because a drawable without bounds
			// has zero size and would not appear in the text.
			Rect rect = new Rect(0, 0, drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight()) ;
			drawable.setBounds(rect);
			}
			return drawable;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onekey_detect_description);
		initViews();
	}
	
	private void initViews(){
		detectManager = DetectManager.getInstance();
		// Gives the long-lived singleton the application context rather than this activity.
		detectManager.init(getApplicationContext());
		String stage = getIntent().getStringExtra("detectStage");
		// stage is null when the intent has no detectStage extra and is passed on unchanged, as is
		// orderNo.
		detectManager.setDetectStage(stage);
		
		String orderNo = getIntent().getStringExtra("orderNo");
		detectManager.setOrderNo(orderNo);
		descriptionText = (TextView) findViewById(R.id.description);
		stepsContainer = (LinearLayout) findViewById(R.id.steps_container);
		addSteps();
		((TextView) findViewById(R.id.title)).setText(getString(R.string.detect_onekey));
		((RelativeLayout) findViewById(R.id.back_layout)).setOnClickListener(this);
		startButton = (TextView) findViewById(R.id.bottom_button);
		startButton.setText(R.string.start_onekey_detect);
		startButton.setOnClickListener(this);
		setDescription();
		updateHistoryIcon();
	}
	
    private void updateHistoryIcon() {
    	// With no saved records, the history icon is hidden and gets no click listener.
    	if(DetectRecordDao.getCount(this)==0) {
    		((ImageView) findViewById(R.id.history)).setVisibility(View.GONE);
    	} else {
    		((ImageView) findViewById(R.id.history)).setVisibility(View.VISIBLE);
    		((ImageView) findViewById(R.id.history)).setOnClickListener(this);
    	}
    }
	
	private void setDescription() {
		String hk = getString(R.string.onekey_hk);
		// Parses the string as HTML only when it contains icon_back, and shows any other text
		// as-is, so tags in it would appear literally.
		if(hk.contains("icon_back")) {
		    Spanned span = Html.fromHtml(hk, imgGetter, null);		
			descriptionText.setText(span);
		} else {
			descriptionText.setText(hk);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_layout:
			finish();
			break;
		case R.id.bottom_button:
			// Calls reset first, then startDetect with this activity and 256.
			detectManager.reset();
		    detectManager.startDetect(this, 256);	    
			break;
		case R.id.history:
			Intent intent = new Intent(this, DetectResultActivity.class);
			intent.putExtra("is_lastdetect", true);
			startActivity(intent);
			// Closes this screen after opening the results, so going back from there does not
			// return here.
			finish();
			break;
		}
	}

	private void addSteps(){
		View stepView;		
		// Adds one row per item in the manager's current list, and sets no content on these rows.
		for(int i = 0;i < detectManager.getDetectItems().size();i++){			
			stepView = LayoutInflater.from(this).inflate(R.layout.onekey_step_item, null);
			stepsContainer.addView(stepView);
		}
	}

}
