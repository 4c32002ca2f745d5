/*
 * Sends chat-service commands as form posts through HttpHelper and turns each JSON reply into a
 * domain object. Most request methods put a "c" command key, their arguments and "istest"="true"
 * into a map, post it, and pass the HttpResponseEntity to a matching to...Msg parser. login and
 * viewMessage use sendHttpsPost; every other request uses sendPost. The parsers read the whole
 * body, build a JSONObject and copy each field inside its own try, so a missing or mistyped key
 * leaves only that field unset. Two static volatile flags let sendMsg and receiveMsg coordinate,
 * so a poll is skipped while a send is in flight or while another poll is still running.
 */
package com.talletia.handservice.develop.ui.labour.bean;

import android.util.Log;

import com.talletia.handservice.develop.ui.labour.domain.HttpResponseEntity;
import com.talletia.handservice.develop.ui.labour.domain.ItemMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveChatMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveFromMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveQueueMsg;
import com.talletia.handservice.develop.ui.labour.domain.RobotItem;
import com.talletia.handservice.develop.ui.labour.domain.RobotMsg;
import com.talletia.handservice.develop.ui.labour.domain.UserMsg;
import com.talletia.handservice.develop.ui.labour.domain.VersionMsg;
import com.talletia.handservice.develop.ui.labour.domain.ViewMessage;
import com.talletia.handservice.develop.ui.labour.domain.ViewMessageItem;
import com.talletia.handservice.develop.ui.labour.util.HttpHelper;
import com.talletia.handservice.develop.ui.labour.util.StreamTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBean {
    /**
     * Tag for local diagnostic lines such as the skipped-poll error and the raw "data" dumps.
     */
    private static final String TAG = ChatBean.class.getSimpleName();
    /**
     * Tag for request and response traces; it is public and not final, so other code can read or
     * reassign it.
     */
    public static String TAGSERVER = "SENDLOG";
	/**
	 * True only while sendMsg's post is in progress; tryStartPoll refuses to start a poll while it
	 * is set.
	 */
	private static volatile boolean is_Sending=false;
	/**
	 * Set only by tryStartPoll and cleared by receiveMsg once its post returns or throws, so at
	 * most one poll request is in flight at a time.
	 */
	private static volatile boolean is_receiveMsg=false;
	
	/**
	 * 请求客服
	 * @param cid 企业客服id
	 * @param f 指定客服组ID
	 * @param v 访客ID
	 * @param r 排队成功后生成的密钥
	 * @param chatid 聊天ID
	 */
	public static ReceiveChatMsg demandChat(String url,Integer cid,Integer f,String u,String v,String r,Integer chatid,String datas) throws Exception {
		// Builds the "req" command; refer and w are fixed to "android", and datas is passed
		// through unchanged.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "req");
		parameters.put("cid", cid);
		parameters.put("f", f);
		parameters.put("u", u);
		parameters.put("v", v);
		parameters.put("r", r);
		parameters.put("refer", "android");
		parameters.put("w", "android");
		parameters.put("chatid", chatid);
		parameters.put("istest", "true");
		parameters.put("datas", datas);
    	// The same map is logged before and after the post, so a lone "demandChat" line without
    	// "demandChatafter" means sendPost threw.
    	Log.i(TAGSERVER, "demandChat"+parameters.toString());
		// No session id is sent here; the parsed reply carries the response's jsessionid, which
		// methods such as waitqueue and sendMsg take as an argument.
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",null);
    	Log.i(TAGSERVER, "demandChatafter"+parameters.toString());
		return toChatMsg(resentity);
	}
	
	/**
	 * 请求机器人
	 */
	public static RobotMsg demandRobot(String url,Integer cid,String u,String v,String ask,int index) throws Exception{
		// index is a primitive int, so it is always sent, while the boxed values may be null.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "robot");
		parameters.put("cid", cid);
		parameters.put("u", u);
		parameters.put("v", v);
		parameters.put("ask", ask);
		parameters.put("index", index);
		parameters.put("istest", "true");
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",null);
		return toRobotMsg(resentity);
	}
	/**
	 * 请求，确定客服事否可以接通
	 * @param cid 企业客服id
	 * @param f 指定客服组ID
	 * @param v 访客ID
	 * @param r 排队成功后生成的密钥
	 * @param chatid 聊天ID
	 */
	public static void demandChatRequest(String url,Integer cid,Integer f,String u,String v,String r,Integer chatid,int actual) throws Exception {
		// Sends the "request" command with the actual flag; there is no parser, so the only
		// failure this method reports is an exception from sendPost.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "request");
		parameters.put("cid", cid);
		parameters.put("f", f);
		parameters.put("u", u);
		parameters.put("v", v);
		parameters.put("r", r);
		parameters.put("refer", "android");
		parameters.put("w", "android");
		parameters.put("chatid", chatid);
		parameters.put("actual", actual);
		parameters.put("istest", "true");
		// The returned entity is dropped without reading its stream.
		HttpHelper.sendPost(url,parameters,"UTF-8",null);
	}
	 

	 
	/**
	 * 排队号
	 */
	public static ReceiveQueueMsg waitqueue(String url,String jsessionid,Integer cid,Integer g,String v,Integer qid) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "queue");
		parameters.put("cid",cid);
		parameters.put("g", g);
		parameters.put("v", v);
		parameters.put("qid", qid);
		parameters.put("istest", "true");
		// Unlike demandChat, this post passes the caller's jsessionid to HttpHelper.
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
		return toQueueMsg(resentity);
	}

	/**
	 * 发送消息
	 */
	public static ReceiveMsg sendMsg(String url,String jsessionid,Integer cid,String v,Integer chatid,String msg,String cuid,String ty) throws Exception {
		// Sends one chat message under the "send" command; cuid and ty go through as given.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "send");
		parameters.put("cid", cid);
		parameters.put("v", v);
		parameters.put("chatid", chatid);
		parameters.put("msg", msg);
		parameters.put("cuid", cuid);
		parameters.put("ty", ty);
		parameters.put("istest", "true");
		// The flag is raised under the class lock, which is the same monitor the static
		// synchronized tryStartPoll uses, so a poll that starts after this block sees the send and
		// backs off.
		synchronized (ChatBean.class) {
			is_Sending=true;
		}
    	Log.i(TAGSERVER, "Before renturn and send before: "+parameters.toString());
		HttpResponseEntity resentity;
		try {
			resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
		} finally {
			// Cleared in finally so an exception from sendPost cannot leave polling blocked for
			// good; it is cleared before toMsg reads the body, so a poll may start while this
			// reply is still being parsed.
			is_Sending=false;
		}
    	Log.i(TAGSERVER, "Before renturn and send after: "+"");
		return toMsg(resentity);
	} 

	/**
	 * 关闭聊天
	 */
	public static ReceiveMsg endMsg(String url,String jsessionid,Integer cid,String v,Integer chatid) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "end");
		parameters.put("cid", cid);
		parameters.put("v", v);
		parameters.put("chatid", chatid);
		parameters.put("istest", "true");
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
		return toMsg(resentity);
	}	

	/**
	 * 接收消息
	 */
	public static ReceiveFromMsg receiveMsg(String url,final String jsessionid,String v,Integer chatid) throws Exception {
		// Polls with the "get" command; the result is null either when the poll is skipped or when
		// toFromMsg finds no body.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "get");
		parameters.put("v", v);
		parameters.put("chatid", chatid);
		parameters.put("istest", "true");
		ReceiveFromMsg msg= null;
		// skip polling while a message is being sent or another poll is running
		if(tryStartPoll()){
				HttpResponseEntity resentity;
				try {
					resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
				} finally {
					// Cleared as soon as the post finishes or throws and before the body is
					// parsed, so the next poll can begin while this reply is still being read.
					is_receiveMsg=false;
				}
		    	Log.i(TAGSERVER, "receiveMsg");
				msg= toFromMsg(resentity);
		}else{
			// The skipped poll is only logged; the caller receives null and can try again later.
			Log.e(TAG, "not send message");
			msg= null;
		}
		return msg;
	}

	/**
	 * Checks both flags and claims the poll slot in one step under the class monitor. For example,
	 * while sendMsg has is_Sending set, this returns false and leaves is_receiveMsg untouched.
	 * Otherwise it sets is_receiveMsg and returns true, and the caller must clear it.
	 */
	private static synchronized boolean tryStartPoll(){
		if(is_Sending||is_receiveMsg){
			return false;
		}
		is_receiveMsg=true;
		return true;
	}
	
	

	/**
	 * 接收缓存消息
	 */
	public static ReceiveFromMsg receiveOffMsg(String url,String jsessionid,String u) throws Exception {
		// Fetches messages held for user u with "offmsg"; it does not pass through tryStartPoll,
		// so it can run alongside sends and polls.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "offmsg");
		parameters.put("u", u);
		parameters.put("istest", "true");
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
    	Log.i(TAGSERVER, "receiveOffMsg");
		// toFromMsg may return null here when the response has no stream.
		return toFromMsg(resentity);
	}	
	
	/**
	 * 检测更新
	 */
	public static VersionMsg checkUpdate(String url) throws Exception {
		// Only the command and the test flag are sent, with no session id.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "ver");
		parameters.put("istest", "true");
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",null);
		return toVersionMsg(resentity);
	}

	/**
	 * 评价
	 */
	public static ReceiveMsg option(String url,String jsessionid,Integer chat,String opt,String desc) throws Exception {
		// The chat argument is sent under the "chatid" key, as the other chat commands use.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "option");
		parameters.put("chatid", chat);
		parameters.put("opt", opt);
		parameters.put("desc", desc);
		parameters.put("istest", "true");
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
		return toMsg(resentity);
	}
	

	/**
	 * 删除缓存消息
	 * @param jsessionid    jsessionid
	 */
	public static ReceiveMsg delOffMsg(String url,String jsessionid,String u) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "deloffmsg");
		parameters.put("u", u);
		parameters.put("istest", "true");
		// Sends "deloffmsg" for user u and parses the reply with the shared toMsg parser.
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
		return toMsg(resentity);
	}	
	
	/**
	 * 留言
	 * @param jsessionid  jsessionid
	 * @param companyId   企业ID
	 * @param groupId     客服组ID
	 * @param userId      用户ID
	 * @param customerId  客服ID
	 * @param category    留言类型
	 * @param name        用户姓名
	 * @param phone       用户电话
	 * @param email       用户邮箱
	 * @param subject     留言主题
	 * @param content     留言内容
	 */
	public static ReceiveMsg leaveMessage(String url,String jsessionid,Integer companyId,Integer groupId,String userId,
			String customerId,String category,String name,String phone,String email,String subject,String content) throws Exception {
		// The content argument goes out under "lmsg", and the group id goes out under "f".
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "lm");
		parameters.put("cid", companyId);
		parameters.put("f", groupId);
		parameters.put("u", userId);
		// "n" is the only optional key; all the other values are put even when they are null.
		if(customerId!=null){
			parameters.put("n", customerId);
		}
		parameters.put("category", category);
		parameters.put("name", name);
		parameters.put("phone", phone);
		parameters.put("email", email);
		parameters.put("subject", subject);
		parameters.put("lmsg", content);
		parameters.put("istest", "true");
		HttpResponseEntity resentity=HttpHelper.sendPost(url,parameters,"UTF-8",jsessionid);
		
		return toMsg(resentity);
	}	
	


	
	/**
	 * 登录
	 */
	public static UserMsg login(String url,String email,String phone,String pwd) throws Exception{
		// No "c" key is set here. email and phone are each added only when non-null, so either,
		// both or neither may be sent, while pwd is always put.
		Map<String, Object> parameters = new HashMap<String, Object>();
		if(email!=null){
			parameters.put("email", email);
		}
		if(phone!=null){
			parameters.put("phone", phone);
		}
		parameters.put("pwd", pwd);
		parameters.put("istest", "true");
		// Login and viewMessage go through sendHttpsPost; login has no session id yet. Every other
		// request here uses sendPost.
		HttpResponseEntity resentity=HttpHelper.sendHttpsPost(url,parameters,"UTF-8",null);
    	// toUserMsg keeps the response's resultCode but not its session id.
    	return toUserMsg(resentity);
	}
	
	/**
	 * 查看留言
	 */
	public static ViewMessage viewMessage(String url,String jsessionid,Integer cid,
			String u,Integer curpage,Integer pagesize) throws Exception{
		// Pages through left messages with curpage and pagesize, posted over sendHttpsPost with
		// the session id.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("c", "viewmsg");
		parameters.put("cid", cid);
		parameters.put("u", u);
		parameters.put("curpage", curpage);
		parameters.put("pagesize", pagesize);
		parameters.put("istest", "true");
		HttpResponseEntity resentity=HttpHelper.sendHttpsPost(url, parameters, "UTF-8", jsessionid);
    	return toViewMessage(resentity);
	}
	/**
	 * Builds a ViewMessage from the reply, with totals and one ViewMessageItem for each element of
	 * "data".
	 */
	public static ViewMessage toViewMessage(HttpResponseEntity resentity) throws Exception{
		ViewMessage vm = new ViewMessage();
		InputStream inStream=resentity.inStream;
		// The session id is copied before the stream check, so it is set even when the body is
		// empty.
		vm.setJsessionId(resentity.jsessionid);
		if(inStream!=null){
			byte[] data=StreamTool.read(inStream);
			// new String(data) decodes with the platform default charset.
			String json =new String(data);
			Log.i(TAGSERVER, json.toString());
			// Building the JSONObject is outside any try, so a body that is not a JSON object
			// throws out of the method.
			JSONObject obj=new JSONObject(json);
			try {
				vm.setRt(obj.getInt("rt"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				vm.setErr(obj.getString("er"));
			} catch (Exception e) {  e.printStackTrace(); }
			try {
				vm.setTotal(obj.getInt("total"));
			} catch (Exception e) {  e.printStackTrace(); }
			try {
				vm.setTotalPage(obj.getInt("totalpage"));
			} catch (Exception e) {  e.printStackTrace(); }
			{
				try {
					// org.json's getString returns the JSON text when "data" holds an embedded
					// array, so both a string of JSON and a real array parse here.
					String msgStr=obj.getString("data");
					Log.d(TAG, "data:"+msgStr);
					JSONArray msgArr =new JSONArray(msgStr);
					List<ViewMessageItem> msgs=new ArrayList<ViewMessageItem>();
					// Each item field is optional on its own. With three elements where the second
					// lacks "respdate", all three are added and only the second has no respDate.
					for(int i=0;i<msgArr.length();i++){
						JSONObject itemObj=msgArr.getJSONObject(i);
						ViewMessageItem item=new ViewMessageItem();
						try {
							item.setCreateTime(itemObj.getString("createtime"));
						} catch (Exception e) {  e.printStackTrace(); }
						try {
							item.setDeatil(itemObj.getString("detail"));
						} catch (Exception e) {  e.printStackTrace(); }
						try {
							item.setRespContent(itemObj.getString("respcon"));
						} catch (Exception e) {  e.printStackTrace(); }
						try {
							item.setRespCustomer(itemObj.getString("respcus"));
						} catch (Exception e) {  e.printStackTrace(); }
						try {
							item.setRespDate(itemObj.getString("respdate"));
						} catch (Exception e) {  e.printStackTrace(); }
						try {
							item.setSubjet(itemObj.getString("subject"));
						} catch (Exception e) {  e.printStackTrace(); }
						msgs.add(item);
					}
					// The list is assigned only after every element parses. One non-object element
					// makes getJSONObject throw, and the catch below discards every item already
					// built.
					vm.setList(msgs);
				} catch (Exception e1) { }
			}
		}
			
		return vm;
	}
	/**
	 * Builds a VersionMsg with the result fields, the version string, the download url and the
	 * robot value.
	 */
	public static VersionMsg toVersionMsg(HttpResponseEntity resentity) throws Exception{
		VersionMsg vm = new VersionMsg();
		InputStream inStream=resentity.inStream;
		vm.setJsessionId(resentity.jsessionid);
		if(inStream!=null){
			byte[] data=StreamTool.read(inStream);
			String json =new String(data);
			Log.i(TAGSERVER, json.toString());
			JSONObject obj=new JSONObject(json);
			try {
				vm.setRt(obj.getInt("rt"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				vm.setErr(obj.getString("er"));
			} catch (Exception e) {  e.printStackTrace(); }
			try {
				vm.setVersion(obj.getString("ver"));
			} catch (Exception e) {  e.printStackTrace(); }
			try {
				// Missing "dl" or "robot" is ignored silently, while the earlier fields print a
				// stack trace.
				vm.setDownloadUrl(obj.getString("dl"));
			} catch (Exception e) {   }
			try {
				vm.setRobot(obj.getString("robot"));
			} catch (Exception e) {   }
		}
			
		return vm;
	}
	public static UserMsg toUserMsg(HttpResponseEntity resentity) throws Exception{
		UserMsg um=new UserMsg();
		// resultCode is copied before the body check, so it is set even when there is no stream;
		// the body itself is not logged.
		um.setCode(resentity.resultCode);
		InputStream inStream=resentity.inStream;
		if(inStream!=null){
			byte[] data=StreamTool.read(inStream);
			String json =new String(data);
			JSONObject obj=new JSONObject(json);
			try {
				um.setUid(obj.getString("uid"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				// Only uid and device_id print stack traces when they are absent; the profile
				// fields after them fail silently.
				um.setDeviceId(obj.getString("device_id"));
			} catch (Exception e) {  e.printStackTrace(); }
			try {
				um.setEmail(obj.getString("email"));
			} catch (Exception e) {   }
			try {
				um.setModel(obj.getString("model"));
			} catch (Exception e) {   }
			try {
				um.setNickname(obj.getString("nickname"));
			} catch (Exception e) {   }
			try {
				um.setPhone(obj.getString("mobile"));
			} catch (Exception e) {   }
			try {
				um.setToken(obj.getString("token"));
			} catch (Exception e) {   }
		}
		return um;
	}
	/**
	 * Returns null when the response has no stream, while the other parsers return an empty
	 * object, so receiveMsg and receiveOffMsg callers must check for null.
	 */
	public static ReceiveFromMsg toFromMsg(HttpResponseEntity resentity) throws Exception{
		ReceiveFromMsg rfm=null;
			if(resentity.inStream!=null){
				InputStream inStream=resentity.inStream;
				rfm =new ReceiveFromMsg();
				rfm.setJsessionId(resentity.jsessionid);
				if(inStream!=null){
					byte[] data=StreamTool.read(inStream);
					String json =new String(data);
					Log.i(TAGSERVER, json.toString());
					JSONObject obj=new JSONObject(json);
					try {
						rfm.setRt(obj.getInt("rt"));
					} catch (Exception e) { e.printStackTrace(); }
					try {
						rfm.setErr(obj.getString("er"));
					} catch (Exception e) { e.printStackTrace(); }
					{
						try {
							// Each element yields an ItemMsg with fromId and msg; a bad element
							// drops the whole list, as in toViewMessage.
							String msgStr=obj.getString("data");
							Log.d(TAG, "data:"+msgStr);
							JSONArray msgArr =new JSONArray(msgStr);
							List<ItemMsg> msgs=new ArrayList<ItemMsg>();
							for(int i=0;i<msgArr.length();i++){
								JSONObject itemObj=msgArr.getJSONObject(i);
								ItemMsg item=new ItemMsg();
								try {
									item.setFromId(itemObj.getString("fromId"));
								} catch (Exception e) {  e.printStackTrace(); }
								try {
									item.setMsg(itemObj.getString("msg"));
								} catch (Exception e) {  e.printStackTrace(); }
								msgs.add(item);
							}
							rfm.setMsgs(msgs);
						} catch (Exception e1) { }
					}
				}
			}
		return rfm;
	}
	/**
	 * Every field failure is silent here, and the body is not logged.
	 */
	public static RobotMsg toRobotMsg(HttpResponseEntity resentity) throws Exception{
		RobotMsg rfm=new RobotMsg();
		InputStream inStream=resentity.inStream;
		rfm.setJsessionId(resentity.jsessionid);
		if(inStream!=null){
			byte[] data=StreamTool.read(inStream);
			String json =new String(data);
			JSONObject obj=new JSONObject(json);
			try {
				rfm.setRt(obj.getInt("rt"));
			} catch (Exception e) { }
			try {
				rfm.setErr(obj.getString("er"));
			} catch (Exception e) { }
			try {
				// The paging keys are camel-cased "totalPage" and "totalRows", unlike the
				// lower-case "totalpage" read by toViewMessage.
				rfm.setTotalPage(obj.getInt("totalPage"));
			} catch (Exception e) { }
			try {
				rfm.setTotalRows(obj.getInt("totalRows"));
			} catch (Exception e) { }
			try {
					String msgStr=obj.getString("data");
					Log.d(TAG, msgStr);
					JSONArray msgArr =new JSONArray(msgStr);
					List<RobotItem> items=new ArrayList<RobotItem>();
					for(int i=0;i<msgArr.length();i++){
						JSONObject itemObj=msgArr.getJSONObject(i);
						RobotItem item=new RobotItem();
						try {
							item.setId(itemObj.getInt("id"));
						} catch (Exception e) {   }
						try {
							item.setQuestion(itemObj.getString("question"));
						} catch (Exception e) {   }
						try {
							item.setAnswer(itemObj.getString("answer"));
						} catch (Exception e) {   }
						// Every item is stamped with the device clock at parse time, since the
						// reply is not read for a time.
						item.setCreateTime(Calendar.getInstance().getTime());
						// Every parsed robot item is marked left.
						item.setLeft(true);
						items.add(item);
					}
					rfm.setItems(items);
			} catch (Exception e1) {  }
		}
		
		return rfm;
	}
	/**
	 * Shared parser for commands whose reply is read only for rt and er: send, end, option,
	 * deloffmsg and lm.
	 */
	public static ReceiveMsg toMsg(HttpResponseEntity resentity) throws Exception{
		ReceiveMsg rm=new ReceiveMsg();
		InputStream inStream=resentity.inStream;
		rm.setJsessionId(resentity.jsessionid);
    	// This line is logged before the stream check, whether or not a body follows.
    	Log.i(TAGSERVER, "After: null");
		if(inStream!=null){
			byte[] data=StreamTool.read(inStream);
			String json =new String(data);
	    	Log.i(TAGSERVER, "After no null: "+json.toString());
			JSONObject obj=new JSONObject(json);
			try {
				rm.setRt(obj.getInt("rt"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rm.setErr(obj.getString("er"));
			} catch (Exception e) { e.printStackTrace(); }
		}
		return rm;
	}
	/**
	 * Parses the queue reply into a ReceiveQueueMsg with the chat and customer fields and the sip
	 * fields.
	 */
	private static ReceiveQueueMsg toQueueMsg(HttpResponseEntity resentity) throws Exception{
		ReceiveQueueMsg rqm=new ReceiveQueueMsg();
		InputStream inStream=resentity.inStream;
		rqm.setJsessionId(resentity.jsessionid);
		if(inStream!=null){
			byte[] data=StreamTool.read(inStream);
			String json =new String(data);
			JSONObject obj=new JSONObject(json);
			try {
				rqm.setRt(obj.getInt("rt"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rqm.setErr(obj.getString("er"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				// Fields from "chid" onward are optional and fail without a trace; only rt and er
				// print one.
				rqm.setChatId(obj.getInt("chid"));
			} catch (Exception e) {   }
			try {
				rqm.setCustomerId(obj.getString("cuid"));
			} catch (Exception e) {   }
			try {
				rqm.setCustomerName(obj.getString("cn"));
			} catch (Exception e) {   }
			try {
				rqm.setSiphost(obj.getString("siphost"));
			} catch (Exception e) {   }
			try {
				rqm.setSipport(obj.getString("sipport"));
			} catch (Exception e) {   }
			try {
				rqm.setSipvname(obj.getString("sipvname"));
			} catch (Exception e) {   }
			try {
				rqm.setSipvpwd(obj.getString("sipvpwd"));
			} catch (Exception e) {   }
			try {
				rqm.setSipcustomer(obj.getString("sipcustomer"));
			} catch (Exception e) {   }
		}
		return rqm;
	}


	/**
	 * Parses demandChat's reply into a ReceiveChatMsg; the keys are abbreviations matched one to
	 * one with the setters.
	 */
	private static ReceiveChatMsg toChatMsg(HttpResponseEntity resentity) throws Exception{
		ReceiveChatMsg rcm=new ReceiveChatMsg();
		InputStream inStream=resentity.inStream;
		rcm.setJsessionId(resentity.jsessionid);
		if(inStream!=null){
			byte[] data=StreamTool.read(inStream);
			String json =new String(data);
			JSONObject obj=new JSONObject(json);
			try {
				rcm.setRt(obj.getInt("rt"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setErr(obj.getString("er"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setChatId(obj.getInt("chid"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setCustomerId(obj.getString("cuid"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setGroupId(obj.getInt("gid"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setQueue(obj.getInt("qu"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setUserId(obj.getString("uid"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setVisitorId(obj.getString("vid"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setWaitIndex(obj.getInt("wi"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setWaitqueueId(obj.getInt("wid"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setCustomerName(obj.getString("cn"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setUploadPath(obj.getString("up"));
			} catch (Exception e) { e.printStackTrace(); }
			try {
				rcm.setGreeting(obj.getString("gr"));
			} catch (Exception e) { e.printStackTrace(); }
			// Only the sip fields fail silently; every earlier key prints a stack trace when
			// absent.
			try {
				rcm.setSiphost(obj.getString("siphost"));
			} catch (Exception e) {   }
			try {
				rcm.setSipport(obj.getString("sipport"));
			} catch (Exception e) {   }
			try {
				rcm.setSipvname(obj.getString("sipvname"));
			} catch (Exception e) {   }
			try {
				rcm.setSipvpwd(obj.getString("sipvpwd"));
			} catch (Exception e) {   }
			try {
				rcm.setSipcustomer(obj.getString("sipcustomer"));
			} catch (Exception e) {   }
		}
		return rcm;
	}

}
