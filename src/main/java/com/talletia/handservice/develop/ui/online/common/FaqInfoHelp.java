/*
 * Wraps the Apache HTTP client for the help screens' network calls, plus checks for storage and
 * connectivity. Each request method adds a millisecond timestamp parameter to the URL and attaches
 * device headers through setHeaders. It picks a WAP proxy when ComContext reports a WAP access
 * point, then runs the call with a 6 s connect and 10 s read timeout. A response counts only when
 * its status is 200 and checkState finds no error header in it. A connect or read timeout causes
 * one more attempt, and any other failure ends the call at once.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求的帮助
 */
public class FaqInfoHelp {

    /**
     * 是否有sd卡
     */
    public static boolean ISEXISTSD = isExistSD();
    /**
     * 最热
     */
    public final static String BEST_HOT = "hottest";
    /**
     * 最新
     */
    public final static String BEST_NEW = "newest";
    /**
     * android
     */
    public final static String ANDROID_VERSION = "android";
    /**
     * 图片保存目录
     */
    public final static String IMAGE_URL = "/sdcard/ztefaq/image";
    /**
     * 日志
     */
    public static String LOG_TAG = "FaqInfoHelp";
    /**
     * 表示网络不正常
     */
    public static String NETWORK_FAILURE = "newwork_failure";
    /**
     * 请求成功返回的数据标识
     */
    public static String DATA_NOT_NULL = "data_not_null";
    /**
     * 请求没有得到数据的标识
     */
    public static String DATA_NULL = "data_null";
    /**
     * Response header names that checkState reads, compared without regard to case. A non-empty
     * value in either one marks the response as failed.
     */
    private static final String ERRORCODE = "ErrorCode";
    private static final String FAQ_STATECODE = "FAQStateCode";

    /**
     * True only when the external storage state string equals MEDIA_MOUNTED, so any other state,
     * including a read-only mount, gives false. ISEXISTSD takes this value once when the class is
     * loaded and is not updated afterwards.
     */
    public static boolean isExistSD() {
        boolean flag = false;
        String str = Environment.getExternalStorageState();
        if (str.equals(Environment.MEDIA_MOUNTED)) {
            flag = true; // 存在
        }
        return flag;
    }

    /**
     * 检查网络能否连接
     * @param context 上下文
     * @return 网络不可用返回false
     */
    public static boolean checkNetWork(Context context) {
        boolean newWorkOK = false;
        try {
            // Any exception here, such as one from a null context, is logged and yields false
            // instead of propagating.
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectManager.getActiveNetworkInfo();
            // With no active network getActiveNetworkInfo returns null, which leaves the result
            // false.
            if (network != null) {
                newWorkOK = network.isAvailable();
            }
        } catch (Exception ex) {
            newWorkOK = false;
            LogUtils.error(ex.getMessage(), ex, LOG_TAG);
        }
        return newWorkOK;
    }

    /**
     * 机型支持列表
     */
    private static boolean isSupportModel(String model) {
        // A null model is rejected before the list is built. Otherwise the match is an exact,
        // case-sensitive equals against each entry.
        if (model == null) {
            return false;
        } else {
            // The list is rebuilt on every call.
            ArrayList<String> supportModelArrayList = new ArrayList<String>();
            supportModelArrayList.add("Z998");
            supportModelArrayList.add("ZTE Q705U");
            supportModelArrayList.add("G717C");
            supportModelArrayList.add("ZTE Q301C");
            supportModelArrayList.add("ZTE Q503U");
            supportModelArrayList.add("ZTE N919");
            supportModelArrayList.add("Grand S");
            supportModelArrayList.add("N9120");
            supportModelArrayList.add("Z740");
            supportModelArrayList.add("N9511");
            supportModelArrayList.add("N800");
            supportModelArrayList.add("N910");
            supportModelArrayList.add("N860");
            supportModelArrayList.add("Z740G");
            supportModelArrayList.add("N9810");
            supportModelArrayList.add("Z992");
            supportModelArrayList.add("Z993");
            supportModelArrayList.add("N9510");
            supportModelArrayList.add("N861");
            supportModelArrayList.add("ZTE S291");
            supportModelArrayList.add("ZTE S2002");
            supportModelArrayList.add("ZTE N900");
            supportModelArrayList.add("ZTE N798+");
            supportModelArrayList.add("ZTE N799D");
            supportModelArrayList.add("ZTE N900D");
            return supportModelArrayList.contains(model);
        }
    }

    /**
     * 设置请求头
     * @param request 请求
     */
    private static void setHeaders(HttpGet request, Activity mAct) {
        // Each header value comes from ComContext and is also written to the error log.
        // getPhoneAgent, getPhoneVersion and getInnerVersion are each called twice, once for the
        // header and once for the log line.
        request.setHeader("PHONEAGENT", ComContext.getPhoneAgent(mAct));
        Log.e("setHeaders", "PHONEAGENT:" + ComContext.getPhoneAgent(mAct));
        String imeiString = ComContext.getIMEI(mAct);
        // A null or empty IMEI is replaced by a fixed fifteen-digit value, so the IMEI header is
        // always set on GET requests.
        if (imeiString == null || imeiString.length() <= 0) {
            request.setHeader("IMEI", "123456789012345");
            Log.e("setHeaders", "IMEI:" + "123456789012345");
        } else {
            request.setHeader("IMEI", imeiString);
            Log.e("setHeaders", "IMEI:" + imeiString);
        }

        request.setHeader("VERSION", ComContext.getPhoneVersion(mAct));
        Log.e("setHeaders", "VERSION:" + ComContext.getPhoneVersion(mAct));
        request.setHeader("INNERVERSION", ComContext.getInnerVersion(mAct));
        Log.e("setHeaders", "INNERVERSION:" + ComContext.getInnerVersion(mAct));
    }

    /**
     * 设置请求头
     * @param request 请求
     */
    private static void setHeaders(HttpPost request, Activity mAct) {
        // Uses the same four header names as the GET variant, but the IMEI goes out exactly as
        // ComContext returns it, with no replacement for null or empty.
        request.setHeader("PHONEAGENT", ComContext.getPhoneAgent(mAct));
        request.setHeader("IMEI", ComContext.getIMEI(mAct));
        request.setHeader("VERSION", ComContext.getPhoneVersion(mAct));
        request.setHeader("INNERVERSION", ComContext.getInnerVersion(mAct));
    }

    /**
     * 检查http的链接的状态
     * @param heads 响应头
     * @return 响应头中没有错误码时返回true
     */
    private static boolean checkState(Header[] heads) {
        // Starts as success. Only a non-empty error header turns it false.
        boolean isSuc = true;
        String errorCode = null;
        String faqStateCode = null;
        // A null or empty header array is logged and treated as success, since neither code gets
        // set.
        if (heads != null && heads.length > 0) {
            for (Header header : heads) {
                // If a header name repeats, the last value seen wins.
                if (header.getName().equalsIgnoreCase(ERRORCODE)) {
                    errorCode = header.getValue();
                    Log.e("checkState", "ErrorCode=" + errorCode);
                } else if (header.getName().equalsIgnoreCase(FAQ_STATECODE)) {
                    faqStateCode = header.getValue();
                    Log.e("checkState", "faqStateCode=" + faqStateCode);
                }
            }
        } else {
            Log.e("checkState", "heads == null or hands.length = 0");
        }
        // Example: ErrorCode with an empty value and no FAQStateCode header leave both codes
        // empty, so the result stays true. FAQStateCode with value 3 makes it false.
        if ((errorCode == null || "".equals(errorCode)) && (faqStateCode == null || "".equals(faqStateCode))) {

        } else {
            isSuc = false;
            Log.e("checkState", "ErrorCode1=" + errorCode);
            Log.e("checkState", "FaqStateCode1=" + faqStateCode);
        }
        return isSuc;
    }

    /**
     * 发送和接受数据
     */
    public static String[] GethttpResponse(String httpUrl, Activity mAct) {
        // The result slots are [0] the body text, [1] the first currenttime header value, and [2]
        // one of NETWORK_FAILURE, DATA_NULL or DATA_NOT_NULL. Slots 0 and 1 stay null unless a
        // non-empty body is read.
        String[] resultData = new String[3];
        resultData[2] = NETWORK_FAILURE;
        // The timestamp is joined with an ampersand, so httpUrl must already carry a query string.
        // Each call then gets a URL that differs by the current millisecond.
        String rt = "&rt=" + System.currentTimeMillis();
        String requestUrl = httpUrl.concat(rt);
        // 实例化HttpGet对象
        HttpGet request = new HttpGet(requestUrl);
        setHeaders(request, mAct);
        Log.e("GethttpResponse", "httpUrl=" + requestUrl);
        Header[] hands = null;
        HttpEntity reposeData = null;
        HttpResponse response = null;
        BufferedInputStream input = null;
        ByteArrayOutputStream out = null;
        int len;
        byte[] buffer = new byte[1024];
        // Counts timeout retries across loop passes, which limits the loop to at most two
        // attempts.
        int requestCount = 0;
        while (true) {
            boolean requestAgain = false;
            try {
                // A fresh client and parameter set are built on every attempt, so proxy and
                // timeout settings are applied again each time.
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParams = httpClient.getParams();
                if (ComContext.isWap(mAct)) {
                    HttpHost proxy = null;
                    // The system default proxy is used only when both its port and host are set.
                    // Otherwise a fixed address on port 80 is used.
                    if (Proxy.getDefaultPort() != -1 && Proxy.getDefaultHost() != null) {
                        LogUtils.debug("代理host=" + android.net.Proxy.getDefaultHost() + ";" + "port=" + android.net.Proxy.getDefaultPort(), LOG_TAG);
                        proxy = new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
                    } else {
                        proxy = new HttpHost("10.0.0.172", 80);
                    }
                    httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    Log.e("GethttpResponse", "access point： wap");
                } else {
                    Log.e("GethttpResponse", "access point： not wap");
                }
                // Timeouts are in milliseconds: 6000 to open the connection and 10000 between
                // reads. Exceeding either throws one of the two exception types that the catch
                // block retries on.
                HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                response = httpClient.execute(request);
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    Log.e("GethttpResponse", "code : " + code);
                    // Any non-200 status, including other 2xx codes, ends the loop with DATA_NULL.
                    // The break still passes through finally, where requestAgain is false.
                    if (code != HttpStatus.SC_OK) {
                        resultData[2] = DATA_NULL;
                        Log.e("GethttpResponse", "server response data null");
                        break;
                    }
                    hands = response.getAllHeaders();
                    // Returning here leaves slot 2 at its initial NETWORK_FAILURE and slots 0 and
                    // 1 null.
                    if (!checkState(hands)) {
                        Log.e("GethttpResponse", "check state error");
                        return resultData;
                    }
                    reposeData = response.getEntity();
                    if (reposeData != null) {
                        Log.e("GethttpResponse", "reposeData != null");
                        input = new BufferedInputStream(reposeData.getContent());
                        out = new ByteArrayOutputStream();
                        // Copies the body in 1024-byte chunks until read returns -1 at end of
                        // stream.
                        while ((len = input.read(buffer, 0, 1024)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        // A 200 response with an empty body skips this block, so slot 2 stays
                        // NETWORK_FAILURE.
                        if (out.size() > 0) {
                            byte[] data = out.toByteArray();
                            // Bytes are decoded with the platform default charset.
                            String jsonData = new String(data);
                            resultData[0] = jsonData;
                            Log.e("GethttpResponse", "jsonData=" + jsonData);
                            Header[] tempHand = response.getHeaders("currenttime");
                            if (tempHand != null && tempHand.length > 0) {
                                resultData[1] = tempHand[0].getValue();
                                Log.e("GethttpResponse", "响应更新时间：" + resultData[1]);
                            }
                            resultData[2] = DATA_NOT_NULL;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("GethttpResponse", "获取数据时出错:" + ex.getMessage());
                // Only connect and read timeouts set requestAgain. Every other exception marks
                // NETWORK_FAILURE and leaves the loop through the break after finally.
                if (ex instanceof SocketTimeoutException || ex instanceof ConnectTimeoutException) {
                    //如果是连接超时，再重新连接一次
                    requestAgain = true;
                } else {
                    resultData[2] = NETWORK_FAILURE;
                }
            } finally {
                // A failure closing either stream overwrites slot 2 with NETWORK_FAILURE, even
                // after a successful read.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ioex) {
                    resultData[2] = NETWORK_FAILURE;
                    Log.e("GethttpResponse", "关闭流时出错:" + ioex.getMessage());
                }
                // Trace: a first timeout makes requestCount 1, which is not over 1, so continue
                // starts a second attempt. A second timeout makes it 2, which breaks out with
                // NETWORK_FAILURE.
                if (requestAgain) {
                    requestCount++;
                    if (requestCount > 1) { //请求次数大于1次就不在请求
                        resultData[2] = NETWORK_FAILURE;
                        break;
                    } else {
                        Log.e("GethttpResponse", "获取数据时请求失败超时,重新请求次数" + requestCount);
                        continue;
                    }
                }
            }
            // Reached after any attempt that did not ask for a retry, ending the loop.
            break;
        }
        Log.e("GethttpResponse", "GethttpResponse over");
        return resultData;
    }

    /**
     * 发送和接受数据
     */
    public static String SendHttpRequest(String httpUrl, Map<String, String> pMap, Activity mAct) {
        // Holds the response body as a string. It stays null for a non-200 status, an error
        // header, or any exception.
        String resultData = null;
        String rt = "&rt=" + System.currentTimeMillis();
        String requestUrl = httpUrl.concat(rt);
        LogUtils.info("发送数据请求地址:" + requestUrl, LOG_TAG);
        HttpPost request = new HttpPost(requestUrl);
        setHeaders(request, mAct);
        HttpResponse response;
        HttpClient httpClient;
        HttpParams httpParams;
        HttpEntity httpEntity;
        int requestCount = 0; //判断连接超时之后 连接次数；超时后再请求一次
        while (true) {
            boolean requestAgain = false; // 遇到连接超时再请求一次
            try {
                // The form entity is rebuilt from pMap on every attempt. A null map gives null
                // here, and the POST is then sent with no body.
                List<BasicNameValuePair> params = setParameter(pMap);
                if (params != null) {
                    // Parameters are form-encoded as UTF-8.
                    httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
                    request.setEntity(httpEntity);
                }
                httpClient = new DefaultHttpClient();
                httpParams = httpClient.getParams();
                if (ComContext.isWap(mAct)) {
                    HttpHost proxy = null;
                    if (android.net.Proxy.getDefaultPort() != -1 && android.net.Proxy.getDefaultHost() != null) {
                        proxy = new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
                    } else {
                        proxy = new HttpHost("10.0.0.172", 80);
                    }
                    httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    LogUtils.info("发送数据时接入方式： WAP", LOG_TAG);
                } else {
                    LogUtils.info("发送数据时接入方式： 非 WAP", LOG_TAG);
                }
                HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);

                response = httpClient.execute(request);
                int code = response.getStatusLine().getStatusCode();
                LogUtils.debug("下载时响应码:" + code, LOG_TAG);
                // A non-200 status leaves resultData null and ends the loop without a retry.
                if (code == HttpStatus.SC_OK) {
                    Header[] hands = response.getAllHeaders();
                    if (checkState(hands)) {
                        // EntityUtils.toString decodes with the entity's declared charset, falling
                        // back to ISO-8859-1 when none is given.
                        resultData = EntityUtils.toString(response.getEntity());
                        LogUtils.info("发送数据时响应结果：" + resultData, LOG_TAG);
                    } else {
                        resultData = null;
                    }
                }
            } catch (Exception e) {
                // Any exception clears the result, but only the two timeout types ask for a second
                // attempt.
                resultData = null;
                LogUtils.error("发送数据时出错：" + e.getMessage(), e, LOG_TAG);
                if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                    //如果是连接超时，再重新连接一次
                    requestAgain = true;
                }
            } finally {
                // Retries follow the same count as GethttpResponse: at most two attempts, and a
                // second timeout returns null.
                if (requestAgain) {
                    requestCount++;
                    if (requestCount > 1) { //请求次数大于1次就不在请求
                        break;
                    } else {
                        LogUtils.error("发送数据时请求失败超时,重新请求次数" + requestCount, LOG_TAG);
                        continue;
                    }
                }
            }
            break;
        }
        return resultData;
    }

    /**
     * 构造请求参数的map
     */
    private static List<BasicNameValuePair> setParameter(Map<String, String> map) {
        // Returns null for a null map, which the caller treats as no body. Pairs follow the map's
        // key iteration order, and a null value is passed through as is.
        List<BasicNameValuePair> params = null;
        if (map != null) {
            params = new ArrayList<BasicNameValuePair>();
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                params.add(new BasicNameValuePair(key, map.get(key)));
            }
        }
        return params;
    }

    /**
     * 发送FAQ点击记录
     */
    public static String[] SendHintRecord(String httpUrl, int faqId, Activity mAct) {
        // Stays null unless a 200 response with no error headers and a non-empty body is read.
        String[] resultData = null;
        String rt = "&rt=" + System.currentTimeMillis();
        String value = "";
        JSONObject obj = new JSONObject();
        try {
            // The id is stored as a string, so a faqId of 42 gives the JSON object faqHitArray
            // mapped to the text 42.
            obj.put("faqHitArray", Integer.toString(faqId));
            Log.e("SendHintRecord", "faqHitArray=" + obj.toString());
            // If building or encoding fails, value stays empty and the request is sent without the
            // value parameter.
            value = "&value=" + URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL is httpUrl, then the value parameter, then the rt timestamp, both joined with
        // ampersands.
        String requestUrl = httpUrl.concat(value).concat(rt);
        HttpGet request = new HttpGet(requestUrl);
        Log.e("SendHintRecord", "httpUrl=" + requestUrl);
        setHeaders(request, mAct);

        Header[] hands = null;
        HttpEntity reposeData = null;
        HttpResponse response = null;
        BufferedInputStream input = null;
        ByteArrayOutputStream out = null;
        int len;
        byte[] buffer = new byte[1024];
        int requestCount = 0;

        while (true) {
            boolean requestAgain = false; // 遇到连接超时再请求一次
            try {
                // 实例化HttpClient对象
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParams = httpClient.getParams();
                if (ComContext.isWap(mAct)) {
                    HttpHost proxy = null;
                    if (android.net.Proxy.getDefaultPort() != -1 && android.net.Proxy.getDefaultHost() != null) {
                        LogUtils.debug("代理host=" + android.net.Proxy.getDefaultHost() + ";" + "port=" + android.net.Proxy.getDefaultPort(), LOG_TAG);
                        proxy = new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
                    } else {
                        proxy = new HttpHost("10.0.0.172", 80);
                    }
                    httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    Log.e("SendHintRecord", "请求数据时接入方式： WAP");
                } else {
                    Log.e("SendHintRecord", "发送数据时接入方式： 非 WAP");
                }
                HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);

                // 取得HttpResponse
                response = httpClient.execute(request);
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    Log.e("SendHintRecord", "下载时响应码:" + code);
                    // A non-200 status ends the loop, and the method returns null.
                    if (code != HttpStatus.SC_OK) {
                        Log.e("SendHintRecord", "reposeData == null");
                        break;
                    }
                    hands = response.getAllHeaders();
                    // On a failed check the method returns null at once. Finally still runs, but
                    // requestAgain is false, so no retry follows.
                    if (!checkState(hands)) {
                        Log.e("SendHintRecord", "check state error");
                        resultData = null;
                        return resultData;
                    }
                    reposeData = response.getEntity();
                    if (reposeData != null) {
                        Log.e("SendHintRecord", "reposeData != null");
                        input = new BufferedInputStream(reposeData.getContent());
                        out = new ByteArrayOutputStream();
                        while ((len = input.read(buffer, 0, 1024)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        if (out.size() > 0) {
                            byte[] data = out.toByteArray();
                            // Only two slots here: [0] the body text and [1] the currenttime
                            // header value, which stays null when that header is absent.
                            resultData = new String[2];
                            String jsonData = new String(data);
                            resultData[0] = jsonData;
                            Log.e("SendHintRecord", "jsonData=" + jsonData);
                            Header[] tempHand = response.getHeaders("currenttime");
                            if (tempHand != null && tempHand.length > 0) {
                                resultData[1] = tempHand[0].getValue();
                                Log.e("SendHintRecord", "响应更新时间：" + resultData[1]);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("SendHintRecord", "获取数据时出错:" + ex.getMessage());
                // Non-timeout exceptions leave resultData as it was and stop after this pass.
                if (ex instanceof SocketTimeoutException || ex instanceof ConnectTimeoutException) {
                    //如果是连接超时，再重新连接一次
                    requestAgain = true;
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ioex) {
                    Log.e("SendHintRecord", "关闭流时出错:" + ioex.getMessage());
                }
                // A second timeout breaks out and returns whatever resultData holds, which is null
                // unless an earlier pass filled it.
                if (requestAgain) {
                    requestCount++;
                    if (requestCount > 1) { //请求次数大于1次就不在请求
                        break;
                    } else {
                        Log.e("SendHintRecord", "获取数据时请求失败超时,重新请求次数" + requestCount);
                        continue;
                    }
                }
            }
            break;
        }
        Log.e("SendHintRecord", "SendHintRecord over");
        return resultData;
    }

}
