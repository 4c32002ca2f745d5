/*
 * Sends one question to the FAQ server on its own thread and reports the outcome through the
 * Handler and the online history table. run first builds an ask object holding the question and
 * the current time, then calls FaqDataUtils.getFAQByAsk and picks one of three paths: a null
 * result or any exception leads to sendFailureMessage, a total count of zero to
 * sendNotMatchMessage, and anything else to sendSuccessMessage with the matched FAQ ids and
 * titles. Each send method posts its message with the session id in arg1, then inserts a history
 * row built from the same ask object.
 */
package com.talletia.handservice.develop.ui.online.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.FAQListBean;
import com.talletia.handservice.develop.ui.online.common.FaqDataUtils;
import com.talletia.handservice.develop.ui.online.db.HistoryInfo;
import com.talletia.handservice.develop.ui.online.db.ProviderCommon;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索相关问题通过网络获取返回的结果：
 *  1）不匹配
 *  2）网络出错（包括异常情况）
 *  3）匹配并且返回ID
 * @ClassName: AskAndAnswerTask
 * @Description: TODO(通过网络从服务器获取FAQ，并根据返回结果做进一步处理)
 */
public class AskAndAnswerTask extends Thread {
	private Activity mContext;
	private Handler mHandler;
	private String key;
	private int sessionId;
	// 构造函数
	public AskAndAnswerTask(Activity ctx, Handler handler,String key,int sessionId) {
		mContext = ctx;
		mHandler = handler;
		this.key =key;
		this.sessionId = sessionId;
	}

	@Override
	public void run() {
		// The ask object is built before the request so that every path, failure included, can
		// record the question; a JSONException here is only printed, and the object is used as far
		// as it was filled.
		JSONObject ask = new JSONObject();
		try {
			ask.put("ask_title", key);
			ask.put("ask_time",System.currentTimeMillis());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			// 从服务器拉取FAQ相关信息
			FAQListBean bean = FaqDataUtils.getFAQByAsk(key,mContext);

			if(bean == null) {
				Log.e("AskAndAnswerTask", "network failure");
				sendFailureMessage(ask);
			} else {
				int total = bean.getTotalcount();
				if(total == 0) { // 不匹配
					Log.e("AskAndAnswerTask", "NotMatch");
					sendNotMatchMessage(ask);
				} else { // 匹配并且返回匹配FAQ ID
					Log.e("AskAndAnswerTask", "Match");
					// A null list here throws and ends in the catch below, so the failure path
					// runs.
					List<FAQBean> list = bean.getFAQBeanList();

					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						FAQBean fb = list.get(i);
						JSONObject js = new JSONObject();

						js.put("faq_id", fb.getFaq_id());
						js.put("faq_title", fb.getFaq_title());
						jsonArray.put(js);
					}
					// The posted object has an ask part and an answer part, and the answer's faq
					// list holds one id and title pair per match, in the order the server returned
					// them.
					JSONObject answer = new JSONObject();
					answer.put("answer_faqlist", jsonArray);
					answer.put("answer_time",System.currentTimeMillis());

					JSONObject askAnswerObject = new JSONObject();
					askAnswerObject.put("ask", ask);
					askAnswerObject.put("answer", answer);

					sendSuccessMessage(askAnswerObject);

				}
			}
		} catch (Exception e) { // 返回数据解析异常
			sendFailureMessage(ask);
			e.printStackTrace();
		}
	}

	// 一次会话中,再次请求服务器，返回成功的message
	public void sendSuccessMessage(JSONObject js) {
		Message msg = mHandler.obtainMessage();
		msg.what = 9;
		msg.obj = js;
		msg.arg1 = sessionId;
		mHandler.sendMessage(msg);

		//把数据添加到数据库中，以便加载到历史记录中
		HistoryInfo historyInfo = new HistoryInfo();
		// The success row uses identity 20 and stores the same object that was posted in the
		// message.
		historyInfo.setIndentity(20);
		historyInfo.setConversations(js.toString());
		historyInfo.setTime(System.currentTimeMillis());
		historyInfo.setText("");
		ProviderCommon.insertOnlineHistoryInfo(mContext, historyInfo);
	}

	// 一次会话中，再次请求服务器，返回不匹配的message
	public void sendNotMatchMessage(JSONObject ask) {

		Message msg = mHandler.obtainMessage();
		msg.what = 10;
		msg.arg1 = sessionId;
		mHandler.sendMessage(msg);

		// The no-match row stores an answer with an empty faq list under identity 21, so it has
		// the same shape as a success row.
		try {
			JSONArray jsonArray = new JSONArray();

			JSONObject answer = new JSONObject();
			answer.put("answer_faqlist", jsonArray);
			answer.put("answer_time",System.currentTimeMillis());

			final JSONObject askAnswerObject = new JSONObject();
			askAnswerObject.put("ask", ask);
			askAnswerObject.put("answer", answer);
			HistoryInfo historyInfo = new HistoryInfo();
			historyInfo.setIndentity(21);
			historyInfo.setConversations(askAnswerObject.toString());
			historyInfo.setTime(System.currentTimeMillis());
			historyInfo.setText("");
			ProviderCommon.insertOnlineHistoryInfo(mContext, historyInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//一次会话中，再次请求服务器返回错误结果的message
	public void sendFailureMessage(JSONObject ask) {

		Message msg = mHandler.obtainMessage();
		msg.what = 12;
		msg.arg1 = sessionId;
		mHandler.sendMessage(msg);

		try {
			// The failure row stores only the ask part, with no answer, under identity 11.
			final JSONObject askAnswerObject = new JSONObject();
			askAnswerObject.put("ask", ask);

			HistoryInfo historyInfo = new HistoryInfo();
			historyInfo.setIndentity(11);
			historyInfo.setConversations(askAnswerObject.toString());
			historyInfo.setTime(System.currentTimeMillis());
			historyInfo.setText("");
			ProviderCommon.insertOnlineHistoryInfo(mContext, historyInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
