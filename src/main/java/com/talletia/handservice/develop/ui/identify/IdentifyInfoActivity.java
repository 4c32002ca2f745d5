/*
 * Shows a device lookup screen: it starts on a loading layout, runs IdentifyTask on a worker
 * thread, and reacts on the main thread to the Messages that arrive on imeiHandler. A 396384
 * message carries a response that getImeiResult reads as XML. Non-empty text of the form
 * "model,date" swaps in a success layout, while empty text either retries once with a check
 * character added to a 14-character ID or swaps in a failure layout. Codes 396386 and 396387
 * reveal the network failure view, whose tap starts a new lookup. The requestFlag,
 * requestAddCheckNum and destroyed fields carry state between these callbacks.
 */
package com.talletia.handservice.develop.ui.identify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IdentifyInfoActivity extends SuperActivity implements View.OnClickListener {
    public static final String TAG = "IdentifyInfoActivity";
    public LinearLayout networkFail;
    private RelativeLayout headerLayout;
    public static final String IDENTIFY_RECEIVER_ACTION = "identify_receiver";
    private RelativeLayout loadingLayout;

    /**
     * Set once a 396384 message has been handled; while it stays false, onWhichScreen starts
     * another lookup.
     */
    private boolean requestFlag = false;// 默认无请求返回
    // 手机imei码最后加1位校验码中间变量
    private boolean requestAddCheckNum = false;
    // 页面销毁后不再处理返回消息
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.identify_loading);
        headerLayout = (RelativeLayout) findViewById(R.id.title);
        if (UIUtils.isSupportDetect()) {
            headerLayout.setVisibility(View.VISIBLE);
        }
        headerLayout.setOnClickListener(this);
        networkFail = (LinearLayout) findViewById(R.id.network_failure_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.identify_loading);
        init();

    }
    
    /**
     * Starts another lookup only while no response has been handled, resetting the retry flag so
     * the new attempt sends the plain device ID first.
     */
    public void onWhichScreen(int which) {
    	Log.e(TAG, "init:" + requestFlag);
        if (!requestFlag) { // 表示没有接受到请求返回
            requestAddCheckNum = false;
            IdentifyTask identify = new IdentifyTask(IdentifyInfoActivity.this, imeiHandler);
            identify.start();
        }
    }

    private void init() {
        Log.e(TAG, "init:" + UIUtils.isSupportDetect());
        LinearLayout netFailure = (LinearLayout) findViewById(R.id.network_failure_layout);
        netFailure.setOnClickListener(this);
        requestAddCheckNum = false;
        IdentifyTask identify = new IdentifyTask(IdentifyInfoActivity.this, imeiHandler);
        identify.start();
    }

    /**
     * Created during activity construction, so it is bound to the main thread's Looper;
     * IdentifyTask runs on its own thread, and the UI changes below happen here on the main
     * thread.
     */
    private Handler imeiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A task still running after onDestroy can post a message after
            // removeCallbacksAndMessages has run, so this flag drops it before any view is
            // touched.
            if (destroyed) {
                return;
            }

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            switch (msg.what) {
                case 396384:
                    requestFlag = true;
                    String result = (String) msg.obj;
                    // An empty string here means the response could not be read as XML or had no
                    // usable first child.
                    result = getImeiResult(result);
                    if ("".equals(result)) {// 若返回串imei不合法,则跳到failure,若imei长度为14,
                        // 再以15的imei访问一次
                        String imei = telephonyManager.getDeviceId();
                        // Retries only once: the flag set next makes a second empty reply with a
                        // 14-character ID fall through to the failure layout, and the new task
                        // appends the computed check character to make 15 characters.
                        if (null != imei && imei.length() == 14 && !requestAddCheckNum) {// 第一次尝试,且长度为14
                            // 是否可以加正确的校验码
                            requestAddCheckNum = true;
                            Log.i(TAG, "imei.length == 14, imei-->" + imei);
                            IdentifyTask identify = new IdentifyTask(IdentifyInfoActivity.this,
                                    imeiHandler, true);
                            identify.start();
                        } else {
                            requestAddCheckNum = false;
                            setContent(R.layout.identifyinfo_failure);
                            // setContentView replaced the whole view tree, so the header and its
                            // click listener must be looked up and attached again; the old
                            // reference points to a detached view.
                            headerLayout = (RelativeLayout)findViewById(R.id.title);
                            headerLayout.setOnClickListener(IdentifyInfoActivity.this);
                            TextView identifyResult = (TextView) findViewById(R.id.identify_result);
                            identifyResult.setText(String.format(getString(R.string.imei_unnormal),
                                    telephonyManager.getDeviceId()));
                            LinearLayout locationLayout = (LinearLayout) findViewById(R.id.hints_location_layout);
                            ImageView hotlineLayout = (ImageView) findViewById(R.id.image_hotline);
                            hotlineLayout.setOnClickListener(IdentifyInfoActivity.this);
                            locationLayout.setOnClickListener(IdentifyInfoActivity.this);
                            TextView mGuideInfoTv = (TextView) findViewById(R.id.identify_guide_info);
                            MySpan span = new MySpan();
                            if (mGuideInfoTv.getText() instanceof Spannable) {
                                Spannable s = (Spannable) mGuideInfoTv.getText();
                                String content = s.toString();
                                // Underlines the hotline number by finding where "400-" starts and
                                // covering the 12 characters of the hotline string; if it starts
                                // at index 20, the span covers 20 to 32, end excluded.
                                int pre = content.indexOf("400-");
                                int post = pre + "400-555-0100".length();
                                s.setSpan(span, pre, post, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                    } else {
                        requestAddCheckNum = false;
                        // A successful result has the form "model,date", where the date is in
                        // yyyy-MM-dd form for getGuaranteeDay.
                        String[] split = result.split(",");
                        String typeContent = split[0];
                        String productContent = split[1];
                        setContent(R.layout.identifyinfo_success);
                        headerLayout = (RelativeLayout)findViewById(R.id.title);
                        headerLayout.setOnClickListener(IdentifyInfoActivity.this);

                        TextView imei = (TextView) findViewById(R.id.imei);
                        imei.setText(String.format(getString(R.string.imei), telephonyManager.getDeviceId()));

                        TextView model = (TextView) findViewById(R.id.model);
                        model.setText(String.format(getString(R.string.phone_type), typeContent));

                        TextView product = (TextView) findViewById(R.id.product);
                        product.setText(String.format(getString(R.string.product_time),
                                getGuaranteeDay(productContent)));
                    }
                    if (!UIUtils.isSupportDetect()) {
                        headerLayout.setVisibility(View.GONE);
                    } else {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 396386:
                    networkFail.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    if (UIUtils.isSupportDetect()) {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // 396387 is the code both sendNoNetWorkMessage methods post; this branch looks the
                // failure view up again before showing it.
                case 396387:
                    networkFail = (LinearLayout) findViewById(R.id.network_failure_layout);
                    networkFail.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    if (UIUtils.isSupportDetect()) {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    
    /**
     * Parses the response as XML and returns the value of the root's first child node, so
     * "<string>abc,def</string>" gives "abc,def". Any exception, whether from malformed XML, null
     * input or a root with no children, yields an empty string instead.
     */
    private String getImeiResult(String result) {
    	Log.e(TAG, "getImeiResult:" + result);
        try {
        	StringReader read = new StringReader(result);
        	InputSource source = new InputSource(read);
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	try {
        		// Makes the parser reject any document that declares a DOCTYPE; a parser that
        		// lacks this feature throws here and keeps its defaults.
        		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        	} catch (ParserConfigurationException e) {
        		// 解析器不支持该特性时沿用默认设置
        	}
        	DocumentBuilder builder;
        	builder = factory.newDocumentBuilder();

        	Document doc;
        	doc = builder.parse(source);
        	Element element = doc.getDocumentElement();
        	NodeList chilNodes = element.getChildNodes();
        	Node childNode = chilNodes.item(0);
        	result = childNode.getNodeValue();
        	Log.e(TAG, "result:" + result);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Parses a yyyy-MM-dd string and returns the date 15 months later in the same form;
     * unparseable input is logged and gives an empty string.
     */
    private String getGuaranteeDay(String time) {
        String day = "";
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sf.parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // The lenient Calendar carries month values past December into later years: January is
            // month 0, and 0 + 15 = 15 becomes April of the next year.
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 15);
            day = sf.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    public void sendNoNetWorkMessage(Handler handler) {
        Log.e(TAG, "send no network message");
        Message msg = handler.obtainMessage();
        msg.what = 396387;
        handler.sendMessage(msg);
    }

    /**
     * Puts the loading view back in front and starts a new lookup with the plain device ID.
     */
    private void reLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        networkFail.setVisibility(View.GONE);
        IdentifyTask identify = new IdentifyTask(IdentifyInfoActivity.this, imeiHandler);
        identify.start();
    }

    /**
     * The title closes the screen, the hotline image dials, the location hint broadcasts
     * IDENTIFY_RECEIVER_ACTION and closes only when detection is supported, and the failure view
     * retries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                finish();
                break;
            case R.id.image_hotline:
                MiscHelper mHelp = new MiscHelper(IdentifyInfoActivity.this);
                mHelp.dial("4005550100");
                break;
            case R.id.hints_location_layout:
                Intent intent = new Intent(IDENTIFY_RECEIVER_ACTION);
                sendBroadcast(intent);
                if (UIUtils.isSupportDetect()) {
                    finish();
                }
                break;
            case R.id.network_failure_layout:
                reLoading();
                break;
            default:
                break;
        }
    }

    public class MySpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.as_font_blue));
            ds.setUnderlineText(true);
        }
    }

    public void setContent(int layout) {
        setContentView(layout);
    }

    @Override
    public void onDestroy() {
        // The flag is set before queued messages are cleared, so messages already queued are
        // removed and any posted later are ignored.
        destroyed = true;
        imeiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
