/*
 * Shows the page named by the "site" intent extra in a full-screen WebView, or closes at once with
 * a toast when that extra is missing or empty. Both the bar's back button and the hardware back
 * key step back through page history first and close the screen only when there is none. When
 * offline the page is not loaded and an error view with a retry listener is shown instead;
 * showWebView and showError switch the visible views.
 */
package com.talletia.handservice.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.utils.NetworkUtils;
import com.talletia.handservice.utils.Validator;

public class CommonWebActivity extends BaseActivity2 implements View.OnClickListener {
	private final String TAG = "CommonWebActivity";
	WebView webView;
	ProgressBar progressBar;
	/**
	 * Stays empty unless a non-empty "site" extra is given, which makes onCreate close the screen.
	 */
	String url = "";
	private View errorView;
	private View topBar;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.common_bar_back) {

			if (this.webView != null && this.webView.canGoBack()) {
				this.webView.goBack();
				return;
			}

			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_common_webview);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("site")) {
			String site = intent.getStringExtra("site");
			if (site != null && !site.equals("")) {
				url = site;
				Log.e(TAG, url);
			}
		}

		// Returning before initViews leaves webView null, which is why onDestroy and the back
		// handlers check it.
		if (Validator.isEmpty(url)) {
			Toast.makeText(this, "Empty Url.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Child views are removed before destroy so the WebView releases them before its own
			// resources go.
			webView.removeAllViews();
			webView.destroy();
		}
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// Key code 4 is the back key; with no history to go back to, the default handling closes
		// the activity.
		if ((paramInt == 4)) {
			Log.e("CommonWebActivity", "BackPress");
			if ((this.webView != null) && (this.webView.canGoBack())) {
				this.webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	private void initViews() {
		findViewById(R.id.common_bar_back).setOnClickListener(this);
		setTitleText("");
		progressBar = (ProgressBar) findViewById(R.id.common_progressBar);
		topBar = findViewById(R.id.common_top_bar);
		errorView = findViewById(R.id.common_webview_error);
		errorView.setOnClickListener(new ErrorRetryListener(this));
		webView = (WebView) findViewById(R.id.common_webview);
		webView.setWebViewClient(new CommonWebViewClient(this));
		webView.setWebChromeClient(new CommonWebChromeClient(this));

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		// setMixedContentMode exists only from API 21, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 21)
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// Offline start shows the error view; the connection is checked once here, not again
		// later.
		if (NetworkUtils.isConnected(this))
			webView.loadUrl(url);
		else
			showError();
	}

	final void showWebView() {
		// The top bar is hidden in both states; the views here only switch between the page and
		// the error view.
		this.topBar.setVisibility(8);
		this.errorView.setVisibility(8);
		this.progressBar.setVisibility(8);
		this.webView.setVisibility(0);
	}

	final void showError() {
		this.topBar.setVisibility(8);
		this.errorView.setVisibility(0);
		this.progressBar.setVisibility(8);
		this.webView.setVisibility(8);
	}
}
