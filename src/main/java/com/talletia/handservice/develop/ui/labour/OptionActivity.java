/*
 * Collects a star rating and a required text description, then submits them for the chat whose id
 * is held in shared preferences. opt() checks the input, shows a progress dialog and runs the
 * request on a new thread. Results return to the UI thread through handler, either as what 0
 * carrying a ReceiveMsg or as what 9999 carrying an error string. On success the handler stores
 * HASOPTIONED as 1, shows a toast and finishes the activity; every other outcome dismisses the
 * dialog and keeps the screen open.
 */
package com.talletia.handservice.develop.ui.labour;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.labour.bean.ChatBean;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveMsg;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionActivity extends Activity implements View.OnClickListener{
	private static final String TAG = OptionActivity.class.getSimpleName();
	private Button btn_opt_back = null;
	private EditText et_opt_desc = null;
	private Button btn_opt = null;
	private RatingBar rg_option = null;
	List<String> list = new ArrayList<String>();
	List<String> listvalue = new ArrayList<String>();
	/**
	 * Created in opt() and dismissed by progressBarDisMiss from the handler; null until the first
	 * submission.
	 */
	private ProgressDialog progressBar;
	private SharePreferenceUtil spu = null;
	/**
	 * Set on the UI thread before the worker thread starts, then read by that thread.
	 */
	private String option;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.labouractivity_option);
		btn_opt_back = (Button)findViewById(R.id.btn_opt_back);
		et_opt_desc = (EditText)findViewById(R.id.et_opt_desc);
		btn_opt = (Button)findViewById(R.id.btn_opt);
		rg_option = (RatingBar)findViewById(R.id.rg_option);
		
		btn_opt_back.setOnClickListener(this);
		btn_opt.setOnClickListener(this);
		
		spu = new SharePreferenceUtil(this);
	}
	
	/**
	 * The null and isShowing checks let every handler branch call this safely, even before a
	 * dialog exists.
	 */
	public void progressBarDisMiss(){
		if(progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_opt_back:
				back();
				break;
			case R.id.btn_opt:
				opt();
				break;
		}
		
	}
	private void back(){
		this.finish();
	}
	private void opt(){
		// Trimming makes whitespace-only input count as empty, so it only shows the opt_nodesc
		// toast and sends nothing.
		final String desc = et_opt_desc.getText().toString().trim();
		if(desc.length() == 0){
			Toast.makeText(this, getText(R.string.opt_nodesc), Toast.LENGTH_SHORT).show();
		}else{
			// Half stars are rounded down: 3.5 becomes 3.0, and 0.5 becomes 0.0, which the next
			// step turns into -1.
			Double d = Math.floor(rg_option.getRating());
			// a rating of zero is submitted as -1
			if(d.intValue()==0){
				d = -1.0;
			}
			// intValue gives "3" rather than "3.0".
			option = String.valueOf(d.intValue());
			progressBar = ProgressDialog.show(this, getText(R.string.app_name), getText(R.string.opt_submiting));
			new Thread(new Runnable(){
				public void run(){
					try{
						String jsessionid = spu.loadStringSharedPreference("JSESSIONID");
						final Integer chatId = spu.loadIntSharedPreference("CHATID");
						// A stored chat id of 0 means there is no chat, so it reports opt_nochat
						// instead of sending the request.
						if(chatId.intValue() ==0){
							handler.sendMessage(handler.obtainMessage(9999, getString(R.string.opt_nochat)));
						}else{
							final ReceiveMsg rm = ChatBean.option("https://chat-service.example/api/chat", jsessionid, chatId,option, desc);
							// The result is posted even when it is null; the handler treats a null
							// result as a generic error.
							handler.sendMessage(handler.obtainMessage(
									0, rm));
						}
					}catch(Exception e){
						e.printStackTrace();
						// Any failure becomes a 9999 message: the err_invite text followed by the
						// exception message.
						handler.sendMessage(handler
								.obtainMessage(
										9999,
										getString(R.string.err_invite) + e.getMessage()));

					}
				}
			}).start();
		}
	}
	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs there and can show
	 * toasts and touch the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ReceiveMsg rm = (ReceiveMsg) msg.obj;
				if (rm != null) {
					// Only an rt of exactly 0 counts as success. A null rt or any other value goes
					// to the else branch, which shows err only when it is non-empty.
					if (rm.getRt() != null && rm.getRt() == 0) {
						Toast.makeText(getApplicationContext(), OptionActivity.this.getString(R.string.opt_success), Toast.LENGTH_SHORT).show();
						spu.saveSharedPreferences("HASOPTIONED",1);
						back();
						progressBarDisMiss();
					}else{
						if(rm.getErr()!=null && rm.getErr().length()!=0){
							Toast.makeText(getApplicationContext(), rm.getErr(), Toast.LENGTH_SHORT).show();
						}
						progressBarDisMiss();
					}
				}else{
					progressBarDisMiss();
					Toast.makeText(getApplicationContext(), OptionActivity.this.getString(R.string.err_invite), Toast.LENGTH_SHORT).show();
				}
				break;
			case 9999:
				progressBarDisMiss();
				String err = (String) msg.obj;
				Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
}
