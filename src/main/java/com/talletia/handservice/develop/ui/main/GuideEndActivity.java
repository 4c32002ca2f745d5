/*
 * Final guide page, where the user must tick an agreement box before the start button works. The
 * agreement link opens AgreenmentActivity. Tapping the box flips its background between
 * checkbox_off and checkbox_on and enables start only when ticked. Start records in Preferences
 * that the guide should no longer show, then asks a hosting MainActivity or WelcomeActivity to
 * close it.
 */
package com.talletia.handservice.develop.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.talletia.handservice.MainActivity;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.util.Preferences;

/**
 * 引导结束 - 条款确认
 *
 */
public class GuideEndActivity extends Activity implements OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_end_page);
		init();
	}
	private ImageView agree;
	private Button startBtn;
	private void init() {
		agree = (ImageView)findViewById(R.id.agree);
		agree.setOnClickListener(this);
		findViewById(R.id.agreement).setOnClickListener(this);
		startBtn = (Button)findViewById(R.id.start_btn);
		// Starts disabled so that the guide cannot end before the box is ticked.
		startBtn.setEnabled(false);
		startBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement:
			Intent intent = new Intent(this,AgreenmentActivity.class);
			startActivity(intent);
			break;
		case R.id.agree:
			Log.d("handservice", "R.id.agree");
			Drawable agreeBackground = agree.getBackground();
			Resources res = getResources();
			// The checked state is read from the drawable itself: a background matching
			// checkbox_off becomes ticked, and any other background is treated as ticked and
			// cleared.
			if(agreeBackground.getConstantState().equals(res.getDrawable(R.drawable.checkbox_off)
					.getConstantState())){
				agree.setBackgroundDrawable(res.getDrawable(R.drawable.checkbox_on));
				startBtn.setEnabled(true);
			}else{
				agree.setBackgroundDrawable(res.getDrawable(R.drawable.checkbox_off));
				startBtn.setEnabled(false);
			}
			break;
		case R.id.start_btn:
			Preferences prefs = new Preferences(this);
			prefs.setGuideVisiable(false);
			
			// getParent is null unless this activity is embedded in another, and then neither
			// branch matches, so nothing closes the guide.
			Activity act = this.getParent();
			if(act instanceof MainActivity){
				((MainActivity)this.getParent()).closeGuide();
			}else if(act instanceof WelcomeActivity){
				((WelcomeActivity)this.getParent()).closeGuide();
			}
			break;
		default:
			break;
		}
	}
}
