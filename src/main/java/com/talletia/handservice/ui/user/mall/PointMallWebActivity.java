/*
 * Shows the points mall as a web page in a WebView. The page address is the static baseUrl
 * followed by the user's token, and it is loaded only when the network is up and the address
 * passes a scheme and host check. The activity switches between the progress, error and web views.
 * The web and Chrome client objects are given this activity, so they can call its package-level
 * helpers to classify URLs, serve assets, run URL commands and change views. Page scripts reach
 * native code through a bridge named "android". The back key either closes the activity or hands
 * navigation to the page's own goBack() script.
 */
package com.talletia.handservice.ui.user.mall;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.user.data.AccountHolder;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.util.NetworkUtils;

public class PointMallWebActivity extends BaseActivity2 {

    private final String logTag = "PointMallWebActivity";
    /**
     * Static and empty by default, so it has to be set before this activity is created. If it is
     * left empty, currentUrl is only the token, which isAllowedUrl rejects unless the token alone
     * parses as an http or https URL on the mall domain.
     */
    public static String baseUrl = "";


    WebView webView;
    ProgressBar progressBar;
    private View errorView;

    String currentUrl = "";
    boolean pageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_point_mall_web);

        // The token is appended directly, with no separator or encoding, so baseUrl has to end
        // exactly where the token value should begin.
        currentUrl = baseUrl + UserManager.getInstance().getToken();

        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blank content is loaded first, and then the history and cache are cleared (disk
            // files included, since the flag is true) before the WebView is destroyed. Nulling
            // webView afterwards makes hideAllViews and onKeyDown skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the WebView has history. On main.html or netfail.html the
        // activity closes. On any other page the page's goBack() script decides, and its result
        // goes to JsResultCallback. With no history, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(logTag, "BackPress");

            if (webView != null && webView.canGoBack()) {
                if (isMainPage(webView.getUrl())) {
                    finish();
                } else {
                    webView.evaluateJavascript("javascript:goBack()", new JsResultCallback(this));
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    final void loadPage() {
        // When offline, the error view is shown without checking the URL. When online, only URLs
        // accepted by isAllowedUrl are loaded; any other URL just shows a toast and leaves the
        // views unchanged.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (isAllowedUrl(currentUrl)) {
                webView.loadUrl(currentUrl);
            } else {
                Toast.makeText(this, "非法Url.", Toast.LENGTH_SHORT).show();
            }
        } else {
            showErrorView();
        }
    }

    final void showMainView() {
        Log.i(logTag, "showMainView");

        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    final void hideAllViews() {
        // Returns early when a call comes after onDestroy has nulled webView, or before
        // initWebView has found the views.
        if (errorView == null || webView == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    final void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    private boolean isAllowedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // One fixed address prefix is accepted as it stands, before any parsing.
            if (url.startsWith("http://203.0.113.15/")) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return false;
            }
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            // The host is compared case-insensitively. Because the suffix test includes the
            // leading dot, "shop.mall.example" passes but "othermall.example" does not.
            host = host.toLowerCase();
            return host.equals("mall.example") || host.endsWith(".mall.example");
        }
    }

    private void initWebView() {
        setTitleText(R.string.point_mall);
        setBackListener(new BackClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorView = findViewById(R.id.includeNoInternet);
        errorView.setOnClickListener(new ErrorRetryClickListener(this));

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript must be on for the goBack() call and the bridge. Zoom and windows opened by
        // script stay off.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        String ua = webView.getSettings().getUserAgentString();
        // Adds a fixed marker and a device suffix to the stock user agent, joined by "/".
        webView.getSettings().setUserAgentString(ua + "/acmecares_" + DeviceInfo.getAgentSuffix(this));

        // Exposes JsBridge to page scripts as window.android; only its @JavascriptInterface
        // methods can be called from the page.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));

        webView.setOnLongClickListener(new LongClickListenerImpl(this));

        loadPage();
    }

    final void handleUrlCommand(String url) {
        // the command follows the first ':'
        int brk = url.length() + 1;
        final int len = url.length();
        for (int i = 0; i < len; ++i) {
            if (url.charAt(i) == ':') {
                brk = i + 1;
                break;
            }
        }

        // For "app:exit", the first ":" is at index 3, so brk is 4 and cmd is "exit", which
        // finishes the activity. Any other command is ignored.
        String cmd = url.substring(brk);
        if ("exit".equals(cmd)) {
            this.finish();
        }
    }

    final boolean isStaticResource(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // The suffix test is case-sensitive and does not strip query strings, so "a.PNG" and
            // "a.png?v=2" both return false.
            return url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif")
                    || url.endsWith(".bmp") || url.endsWith(".webp")
                    || url.endsWith(".xml") || url.endsWith(".icon") || url.endsWith(".ico")
                    || url.endsWith(".jpeg") || url.endsWith(".css") || url.endsWith(".js")
                    || url.endsWith(".jspf") || url.endsWith(".properties");
        }
    }

    final WebResourceResponse loadAssetResponse(String url) {
        if (url == null || url.length() == 0)
            return null;
        try {
            // Only the last path segment is used as the asset name. For example,
            // ".../img/logo.png" opens the asset "logo.png", and the directories are dropped.
            int index = url.lastIndexOf("/") + 1;
            String fileUrl = url.substring(index, url.length());
            // Every asset is served as application/octet-stream. If the asset cannot be opened,
            // the exception is printed and the method returns null.
            WebResourceResponse mWebResourceResponse = new WebResourceResponse(
                    "application/octet-stream", "UTF8", getAssets().open(fileUrl));
            return mWebResourceResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    final boolean isLoginCallbackUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // This is a plain substring test, so the match can sit anywhere in the URL.
            return url.contains("/main.html?token");
        }
    }

    final boolean isMainPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // netfail.html also counts as a main page, so pressing back on it closes the activity
            // instead of calling goBack().
            return url.contains("/main.html") || url.contains("/netfail.html");
        }
    }

    /**
     * These methods are called from page JavaScript on a WebView background thread, not on the UI
     * thread.
     */
    private final class JsBridge {
        @JavascriptInterface
        public String getCon() {
            Log.i(logTag, "getCon called.");
            return AccountHolder.getInstance().getCon();
        }

        @JavascriptInterface
        public void back() {
            Log.i(logTag, "finish by web.");
            PointMallWebActivity.this.finish();
        }

        @JavascriptInterface
        public String getModel() {
            return Build.MODEL;
        }

        @JavascriptInterface
        public String getDeviceId() {
            return DeviceInfo.getDeviceId((Context) PointMallWebActivity.this);
        }
    }

}
