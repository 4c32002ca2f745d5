/*
 * Shows the privacy agreement screen and records the user's choice. onCreate inflates the layout
 * and creates the ConfigChecker, then initViews reads the PRIVACY_FIRST_RUN extra before calling
 * initPolicyText, which relies on it to show or hide the warning. Submit stores a privacy flag and
 * returns RESULT_OK; cancel and the title back button finish without writing anything.
 */
package com.talletia.handservice.ui.about;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.settings.ConfigChecker;
import com.talletia.handservice.ui.main.BaseActivity2;

public class PrivacyActivity extends BaseActivity2 implements OnClickListener {
	private boolean firstRun = false;
	/**
	 * Package-private and starting true; saveAndFinish writes the opposite of this value as the
	 * privacy flag, so true stores false.
	 */
	boolean agreed = true;
	private ConfigChecker privacyPrefs = null;

	private void saveAndFinish(){
		if(!agreed){
			privacyPrefs.setPrivacyFlag(true);
		}else{
			privacyPrefs.setPrivacyFlag(false);
		}
		setResult(RESULT_OK);
		finish();
	}
	
	private void initPolicyText()
	{
		TextView agreeText = (TextView)findViewById(R.id.comm_agree_title);

		String policyTitle = getResources().getString(R.string.comm_policy);
		String agreeBase = getResources().getString(R.string.comm_agree);

		String agreeStr = String.format(agreeBase, policyTitle);
		
		int policyIndex = agreeStr.indexOf(policyTitle);
		int policyIndexEnd = policyIndex + policyTitle.length();
		
		SpannableString spannableString = new SpannableString(agreeStr);
		PolicyLinkSpan viewSpan = new PolicyLinkSpan(this);
		spannableString.setSpan(viewSpan, policyIndex, policyIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A transparent highlight keeps a tap on the span from leaving a colored selection behind.
		agreeText.setHighlightColor(Color.TRANSPARENT);
		agreeText.setText(spannableString);  
		// LinkMovementMethod passes taps on the text to clickable spans; without it no span in
		// this text receives them.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance()); 
		
		TextView agreeTextWarning = (TextView)findViewById(R.id.comm_agree_warning);
		if(firstRun)
		{
			// The disagree label is upper-cased in the default locale before it is put into the
			// agree_desc format.
			String disagreeTitle = getResources().getString(R.string.comm_disagree).toUpperCase();
			String agreeDesc = getResources().getString(R.string.comm_agree_desc);
			String agreeDescStr = String.format(agreeDesc, disagreeTitle);

			agreeTextWarning.setText(agreeDescStr);
			agreeTextWarning.setVisibility(View.VISIBLE);
		}
		else
		{
			agreeTextWarning.setVisibility(View.GONE);
		}
	}

	/**
	 * There is no setResult call here, so the caller sees RESULT_CANCELED and no flag is written.
	 */
	private void cancel(){
		finish();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.privacy_submit:
				saveAndFinish();
				break;
			case R.id.privacy_cancel:
				cancel();
				break;
			case R.id.title_back:
				finish();
				break;
			default:
				break;
		}
	}

	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_privacy);
		privacyPrefs = new ConfigChecker(this);
		initViews();
	}


	private void initViews(){
		
		setTitleText(R.string.privacy_title);
		setBackKeyCallBack();
		
		firstRun = getIntent().getBooleanExtra("PRIVACY_FIRST_RUN", false);
		CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.privacy_agree);
		FirstRunCheckListener checkListener = new FirstRunCheckListener(this);
		agreeCheckBox.setOnCheckedChangeListener(checkListener);
		Button submit = (Button) findViewById(R.id.privacy_submit);
		View cancel = findViewById(R.id.privacy_cancel);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// Outside the first run the agreement title is hidden, while the checkbox and both buttons
		// stay visible.
		if(!firstRun){
			View privacyAgreeTitle = findViewById(R.id.privacy_agree_tittle);
			privacyAgreeTitle.setVisibility(View.GONE);
		}

		initPolicyText();
	}
}
