/*
 * Runs one screen-service lookup on its own thread and reports the outcome to a Handler. run
 * builds a GET-style query URL from the IMEI and an optional phone number, then sends it with
 * HttpPostMethod, which retries a timeout once. The XML reply is parsed into a ScreenServiceData
 * plus a state code stored in the shared vasData field. Every branch of getVAS ends by sending
 * exactly one message (HAS_VAS, HAS_NO_VAS or NETWORK_ERROR) with vasData attached.
 */
package com.talletia.handservice.develop.ui.vas;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.ui.screenservice.ScreenServiceData;

import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VASUtils extends Thread{
	private static String TAG = "VASUtils";
	private String imei;
	private String phoneNum;
	private Handler mhandler;
	/**
	 * Stays null until a reply arrives. The NETWORK_ERROR message sent when there is no reply
	 * therefore carries a null obj; the activity's handler doesn't read obj in that case.
	 */
	private VASData vasData;
	
	/**
	 * These codes become msg.what and must match the cases in the receiving handler.
	 */
	public static final int NETWORK_ERROR = 9;
	public static final int HAS_VAS = 0;
	public static final int HAS_NO_VAS = 1;
	
	public VASUtils(Context context, Handler mhandler, String imei){		
		this.imei = imei;
		// An empty phone number makes getVAS leave the phoneNumber parameter out.
		this.phoneNum = "";
		this.mhandler = mhandler;
	}
	
	public VASUtils(Context context, Handler mhandler, String imei, String phoneNum){		
		this.imei = imei;
		this.phoneNum = phoneNum;
		this.mhandler = mhandler;
	}
	
	@Override
	public void run() {
		// The lookup runs on this thread only when start() is called. Calling run() directly would
		// block the caller.
		getVAS();
		super.run();
	}
	
	private void getVAS(){
		// 命名规则 前缀 + 方法名 + 参数
		String getURL = "http://rma.vendor.example/ems/";
		String getParam = "getbrokenScreenByImei.html";
		getURL = getURL.concat(getParam);

		// Both values are URI-encoded. For example, IMEI 123456789012345 with phone 13800000000
		// adds "?imei=123456789012345&phoneNumber=13800000000".
		String param = "?imei=" + Uri.encode(imei);
		if (!phoneNum.equals("")) {
			param += "&phoneNumber=";
			param += Uri.encode(phoneNum);
		}
		getURL += param;
		Log.e(TAG, "getURL" + getURL);

		String res = HttpPostMethod(getURL);
		Log.e(TAG, "res:" + res);
		
		// A null result covers refused connections, non-200 replies and a second timeout.
		if (res == null) {
			sendMsgToMain(NETWORK_ERROR);
			return;
		} else {
			vasData = new VASData();
			ScreenServiceData data = parseScreenServiceResult(res, vasData);
			// Malformed XML or a non-numeric CanUseTime makes parsing return null. This is
			// reported as a network error too.
			if (data == null) {
				sendMsgToMain(NETWORK_ERROR);
				return;
			}
			Log.e(TAG, data.toString());
			vasData.setData(data);
			vasData.setType(1);// 屏幕服务
			// hasScreenService picks the message. Code 8 sets it true and so arrives as HAS_VAS
			// with state 8, while Codes 1 and 6 arrive as HAS_NO_VAS.
			if (data.isHasScreenService()) {
				sendMsgToMain(HAS_VAS);
				return;
			} else {
				sendMsgToMain(HAS_NO_VAS);
				return;
			}
		}

	}
	
	public static String HttpPostMethod(String httpUrl) {	
		String resultData = null;
		HttpPost httppost = new HttpPost(httpUrl);
		int requestCount = 0;
		for(;;){
		// A fresh client is made on each pass because the finally block shuts down the previous
		// client's connection manager, and that also happens on the retry path.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpParams params = httpclient.getParams();
	        HttpConnectionParams.setConnectionTimeout(params, 6000);
	        HttpConnectionParams.setSoTimeout(params, 10000);
	      
			HttpResponse httpResponse = httpclient.execute(httppost);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			Log.e(TAG, "responseCode:" + responseCode);
			// 对http请求的返回值进行处理
			if (responseCode == HttpStatus.SC_OK) {
				resultData = EntityUtils.toString(httpResponse
						.getEntity());
				Log.e(TAG, "resultData:" + resultData);
			} 
		}
		catch(HttpHostConnectException e){
			// A connection to the host that can't be made returns null at once, with no retry.
			resultData = null;
		}
		catch (Exception e) {
			resultData = null;
			e.printStackTrace();
			Log.e(TAG, "requestCount:"+requestCount);
			// 超时只重试一次
			if (((e instanceof SocketTimeoutException) || (e instanceof ConnectTimeoutException)) && ++requestCount <= 1) {
				Log.e(TAG, "requestCount:"+requestCount);
				continue;
			}
		}
		finally {
			httpclient.getConnectionManager().shutdown();
		}
		return resultData;
	}
}
	private static List<BasicNameValuePair> setParameter(Map<String, String> map) {
		List<BasicNameValuePair> postData = null;
		if (map != null) {
			postData = new ArrayList<BasicNameValuePair>();
			for (String key : map.keySet()) {
				postData.add(new BasicNameValuePair(key, map.get(key)));
			}
		}
		return postData;
	}

	private void sendMsgToMain(int msgType) {

		// obj is whatever vasData holds at send time, which is null if no reply was parsed.
		Message msg = mhandler.obtainMessage();
		msg.what = msgType;
		msg.obj = vasData;
		mhandler.sendMessage(msg);
	}
	
	private ScreenServiceData parseScreenServiceResult(String strResult, VASData vasData) {
		ScreenServiceData ssData = new ScreenServiceData();
		ssData.setImei(imei);
		
		Log.e(TAG, "parseScreenServiceResult:"+strResult);
		try {
			StringReader read = new StringReader(strResult);
			// 创建新的输入源，用于读取XML输入
			InputSource source = new InputSource(read);
			// 创建一个新的DocumentBuilder
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejects any DOCTYPE in the reply. If the parser doesn't support this feature, it
				// falls back to not expanding entity references.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Element element = builder.parse(source).getDocumentElement();
			// Only direct children of the root are read. Whitespace text nodes have the name
			// "#text" and match no branch.
			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				System.out.println(nodeList.item(i).getNodeName());
				System.out.println(nodeList.item(i).getTextContent());
				String nodeName = nodeList.item(i).getNodeName();
				String nodeValue = nodeList.item(i).getTextContent();
				// Codes 2 to 5 mark a service present and set activated and expired from the code.
				// Each code sets the matching VASData state, except Code 1, which leaves the state
				// unset.
				if (nodeName.equals("Code")) {
					if (nodeValue.equals("1")) {// 没有保险
						ssData.setHasScreenService(false);
					} else if (nodeValue.equals("2")) {// 还没激活的保险
						setSsData(ssData, false, false);
						vasData.setState(2);
					} else if (nodeValue.equals("3")) {// 过期且没激活
						setSsData(ssData, false, true);
						vasData.setState(3);
					} else if (nodeValue.equals("4")) {// 激活但没过期
						setSsData(ssData, true, false);
						vasData.setState(4);
					} else if (nodeValue.equals("5")) {// 激活且过期
						setSsData(ssData, true, true);
						vasData.setState(5);
					} else if (nodeValue.equals("6")) {// 手机号码错误
						ssData.setHasScreenService(false);
						vasData.setState(6);
					} else if (nodeValue.equals("8")) {// 后台错误
						ssData.setHasScreenService(true);
						vasData.setState(8);
					}
				} else if (nodeName.equals("Info")){// 提示信息
					ssData.setInfo(nodeValue);
				} else if (nodeName.equals("UserName")) {// 姓名
					ssData.setName(nodeValue);
				} else if (nodeName.equals("PhoneNumber")) {// 手机号码
					ssData.setPhoneNum(nodeValue);
				} else if (nodeName.equals("Imei")) {// Imei
					ssData.setImei(nodeValue);
				} else if (nodeName.equals("CanUseTime")) {// 剩余服务次数
					// A non-numeric value throws here, and the catch below turns the whole parse
					// into null.
					ssData.setLeftTimes(Integer.parseInt(nodeValue));
				} else if (nodeName.equals("PhoneType")) {// 手机型号
					ssData.setModel(nodeValue);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return ssData;
	}
	
	/**
	 * Shared by Codes 2 to 5: it always marks a service present and records the two flags.
	 */
	private void setSsData(ScreenServiceData data, boolean activated,
			boolean expired) {
		data.setHasScreenService(true);
		data.setActivated(activated);
		data.setExpired(expired);
	}
}
