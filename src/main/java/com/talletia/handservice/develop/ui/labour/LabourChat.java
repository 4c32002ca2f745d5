/*
 * Runs a live-agent chat session on top of a bound ChatService. Service replies arrive on the
 * internal handler as numbered codes, and the class turns them into chat bubbles and status events
 * for the caller's handler. The constructor resets the stored session keys and binds the service.
 * When the service connects, the class requests a chat. The reply then either starts a queue poll
 * every six seconds or a receive loop every three seconds, and the receive loop also sends a
 * keep-alive about once a minute. Session data such as chat id, agent name, upload path and
 * greeting lives in shared preferences, which both reply handling and message display read.
 */
package com.talletia.handservice.develop.ui.labour;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.labour.bean.MessageSendBean;
import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;
import com.talletia.handservice.develop.ui.labour.domain.ItemMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveChatMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveFromMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveQueueMsg;
import com.talletia.handservice.develop.ui.labour.service.ChatService;
import com.talletia.handservice.develop.ui.labour.util.ResultCode;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;
import com.talletia.handservice.develop.ui.labour.util.StreamTool;
import com.talletia.handservice.develop.util.EmotIcon;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.develop.util.ViewIdGenerator;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Create one instance per chat session: the constructor binds the service, and closeChat sets a
 * one-way flag and unbinds.
 */
public class LabourChat {
	private static final String TAG = "SENDLOG";
	public static String TAGSERVER="SENDTOSERVER";
	private Context context;
	private Intent chatIntent = null;
	private SharePreferenceUtil spu = null;// 配置文件工具类对象
	/**
	 * Every event leaving this class goes to this caller-supplied handler, tagged with a
	 * ResultCode constant.
	 */
	private Handler onlinehandler;// main中的handler句柄
	// 等待的任务
	private Runnable waitQueueTask = null;
	/**
	 * Both loop tasks are built in domandTask and re-post themselves from their own run methods.
	 * Removing them with clearTasks stops a loop before its next run.
	 */
	private Runnable chatTask = null;
	
	/**
	 * Holds the session id from the latest sendMsg call. Case 9 puts it into any send result whose
	 * bean carries -1.
	 */
	private int sessionID;

	/**
	 * Time of the last keep-alive, or of chat start. chatTask measures the 60 second interval from
	 * it.
	 */
	private Long createTime = null;
	List<Map<String, Object>> listItems = null;

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * LabourChat. The service passes it into its calls and posts replies here, with msg.what as
	 * the code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 等待队列
				case 1: {
					// Queue position update, shown only while no chat id is assigned. For example,
					// waitIndex 3 displays the msg_queue text, then "3", then msg_queue_end as a
					// system message. targetChat also posts this code itself.
					ReceiveChatMsg rcm = (ReceiveChatMsg) msg.obj;
					Log.i(TAG,"ResultCode.QUEUE"+rcm.getWaitIndex()+rcm.getChatId());
					if (rcm != null && rcm.getWaitIndex() != null
							&& rcm.getChatId() == null) {
						String msg1 = context.getString(R.string.msg_queue)+ rcm.getWaitIndex()+ context.getString(R.string.msg_queue_end);
						sendCustomerMsg(msg1, context.getString(R.string.msg_system), null, rcm.getRt());
					}
					break;
				}
				// An agent took the chat from the queue. The code announces the agent, stops queue
				// polling, forgets the stored queue position and starts the receive loop.
				case 2: {
					ReceiveQueueMsg rqm = (ReceiveQueueMsg) msg.obj;
					Log.i(TAG,"QUEUE_SUCCESS");
					if (rqm != null) {
						sendCustomerMsg(rqm.getCustomerName()+ context.getString(R.string.msg_receive), context.getString(R.string.msg_system), null, rqm.getRt());
						if (handler != null) {
							// Removing the pending post is enough to stop the queue poll, because
							// the task only continues by re-posting itself.
							handler.removeCallbacks(waitQueueTask);
						}
						spu.removeKey("WAITQUEUEID");
						spu.removeKey("WAITINDEX");
						startChat(rqm.getRt());
					}

					break;
				}
				// Reply to the chat request; targetChat decides whether to start, queue or report
				// an error.
				case 4: {
					ReceiveChatMsg rcm = (ReceiveChatMsg) msg.obj;
					Log.i(TAG,"LabourChat-handler:ResultCode.INVITE_SUCCESS");
					if (rcm != null) {
						targetChat(rcm);
					}
					break;
				}
				// A batch of received messages. Each item passes through doReceiveMsg, and a null
				// result means nothing is shown. The stored agent name is preferred over the
				// item's sender id as the display name.
				case 3: {
					ReceiveFromMsg rfm = (ReceiveFromMsg) msg.obj;
					String customerName = spu.loadStringSharedPreference("CUSTOMERNAME");

					Log.i(TAG,"RECEIVE_SUCCESS");
					if (rfm != null) {
						List<ItemMsg> msgs = rfm.getMsgs();
						if (msgs != null) {
							for (ItemMsg item : msgs) {
								Log.i(TAG,"RECEIVE_SUCCESS"+item.getFromId()+item.getMsg()+item.getType());
								String tempMsg = doReceiveMsg(item.getMsg(), item);
								if (tempMsg != null) {
									Log.i(TAG,"RECEIVE_SUCCESS: "+tempMsg+"type: "+(item.getType() == null ?"":item.getType()) );
									sendCustomerMsg(tempMsg,
											customerName == null ? item.getFromId() : customerName,
											item.getType(), rfm.getRt());
								}
								// A close marker also tells the UI to close the chat. doReceiveMsg
								// has already stopped the loops and the service for this item.
								if (-1 != item.getMsg().indexOf("<CLOSE>")) {
									//关闭聊天，服务保持心跳
									onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.CLOSE_CHAT));

								}
							}

						}
					}

					break;
				}
				// Asks again, sending remsg with the new chat request; btnRight rebuilds both loop
				// tasks first.
				case 6: {// 询问是受理还是拒绝？
					String remsg = (String) msg.obj;
					Log.i(TAG,"ResultCode.INVITE"+remsg);
					btnRight(null, remsg);
					break;
				}
				// Failure reply. The code clears the pending-invite key, pauses 500 ms on this
				// handler's thread, then shows the error text, or an empty string if none came,
				// with status 9999.
				case 9999: {
					String error = (String) msg.obj;
					if(msg.obj == null){
						error = "";
					}               
					Log.i(TAG,"ResultCode.FAILED"+error);
					spu.removeKey("INVITEING");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						 e.printStackTrace();
					}
					sendCustomerMsg(error, context.getString(R.string.msg_system), null, 9999);
					break;
				}
				// Send result from the service. Results whose current time is 0 are dropped. A "q"
				// type maps to the offline event. Other types except "e" go out as SENDRESULT. "e"
				// results go out only when they carry a screenshot link, so keep-alive sends stay
				// hidden from the UI.
				case 9: {
					MessageSendBean bean =(MessageSendBean) msg.obj;
					if(-1 == bean.getSessionID()){
						bean.setSessionID(sessionID);
					}
					Log.i(TAG, bean.getSessionID()+" : "+ bean.getMsgtype()+" : "+bean.getMsg());
					if(0 != bean.getCurrentTime()){
						if(bean.getMsgtype() != null && bean.getMsgtype() ==  "q")//退出消息
						{
							onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.NOACCTIVETOOFFLINE, bean));
						}else if(bean.getMsgtype() != "e"){
							onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.SENDRESULT, bean));
						}else if(true){
						
							Log.i(TAGSERVER, "importent"+": "+bean.getSessionID()+" : "+ bean.getMsgtype()+" : "+bean.getMsg() + (bean.getMsgtype() == "e") + (bean.getMsg().startsWith("<SCREENSHOTS>http")));
							if(bean.getMsgtype() == "e" && bean.getMsg().startsWith("<SCREENSHOTS>http")){
								onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.SENDRESULT, bean));//把img传出去
							}
						}
					}
					
					break;
				}
				// Connection failure is forwarded with the whole Message as the payload.
				case 113: {
					onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.FAILD_CONNECT_LABOUR,msg ));
					break;
				}
				// Plain system text with status 10; null text becomes empty.
				case 10:
				{
					String text=msg.obj==null ? "" :(String)msg.obj;
					sendCustomerMsg(text, context.getString(R.string.msg_system), null, 10);
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	private ChatService service = null;

	/**
	 * A chat request is made as soon as the binding completes. After a disconnect, service is
	 * null, and each caller here checks it before use.
	 */
	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cname, IBinder binder) {
			service = ((ChatService.LocalBinder) binder).getService();

			btnRight(null, null);
			Log.e(TAG,"onServiceConnected");
		}

		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};

	/**
	 * Keys from any earlier session are removed before the new ids are written. A fresh lowercase
	 * generated id is then stored as both VISITORID and USERID.
	 */
	public LabourChat(Context labourContext, Handler onlineHandler)
	{
		context = labourContext;
		onlinehandler = onlineHandler;
        spu = new SharePreferenceUtil(context);
        //保存之前先清空聊天session
        spu.removeKey("INVITEING");
		spu.removeKey("SIPCUSTOMER");
		spu.removeKey("CHATID");
		spu.removeKey("CUSTOMERNAME");
		spu.removeKey("VISITORID");
		spu.removeKey("USERID");
		spu.removeKey("WAITQUEUEID");
		spu.removeKey("WAITINDEX"); 
		
        String deviceId = ViewIdGenerator.generateViewId().toLowerCase();
        spu.saveSharedPreferences("VISITORID", deviceId);
        spu.saveSharedPreferences("USERID", deviceId);
        
        chatIntent = new Intent(context, ChatService.class);        
        // BIND_AUTO_CREATE starts the service if needed. The chat request follows later, in
        // onServiceConnected.
        context.bindService(chatIntent, sc, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Set only by closeChat. Once true, neither loop task re-posts itself, and waitqueue and
	 * startChat stop scheduling.
	 */
	private boolean isCloseChat  = false;
	/**
	 * Sends a quit message ("q") only when a nonzero chat id is stored. It then blocks the calling
	 * thread for one second before removing the loops and unbinding, so the quit has time to go
	 * out.
	 */
	public void closeChat(boolean created)
	{
		isCloseChat = true;
		 Integer chatId = spu.loadIntSharedPreference("CHATID");
			if (service != null && chatId !=0) {
				service.sendMsg("", "q", created,
						handler, Calendar.getInstance().getTime());
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			clearTasks();
			context.unbindService(sc); //解绑定连接
	}

	// 处理邀请结果：开始聊天、进入等待队列或显示错误
	private void targetChat(ReceiveChatMsg rcm) {

		// For rt 0 and queue 0 with a chat id other than -1, the code saves the session, starts
		// the chat and sends remsg as the first message. For queue 0 without a usable id, it
		// reports that no agent is free. For a nonzero queue, it saves and shows the position,
		// then either starts the chat or begins queue polling. For a nonzero rt, it shows the
		// error, and rt 105 also signals no service time. Any exception is printed and swallowed.
		try {
			if (rcm != null) {
				if (rcm.getRt() != null && rcm.getRt() == 0) {
					if (rcm.getQueue() == 0) {
						if (rcm.getChatId() != null && rcm.getChatId() != -1) {
							saveChatInfo(rcm);
							
							startChat(rcm.getRt());
							if (rcm.getRemsg() != null && service != null) {
								service.sendMsg(rcm.getRemsg(), "m", true,
										handler, Calendar.getInstance().getTime());
							}
						} else {
							spu.removeKey("INVITEING");
							sendCustomerMsg(
									context.getString(R.string.msg_nocustomer),
									context.getString(R.string.msg_system), null, rcm.getRt());
						}
					}
					else {
						saveChatInfo(rcm);
						// Reuses the code 1 display, which shows the position only when no chat id
						// was assigned.
						handler.sendMessage(handler.obtainMessage(1, rcm));
						if (rcm.getChatId() != null) {
							startChat(rcm.getRt());
							if (rcm.getRemsg() != null && service != null) {
								service.sendMsg(rcm.getRemsg(), "m", true,
										handler, Calendar.getInstance().getTime());
							}
						} else {

							// Starts polling, then tells the UI the visitor is waiting in the
							// queue.
							waitqueue();

								onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.CUSTERTOM_QUEUE_WAIT));
							

						}
					}
				} else {
					spu.removeKey("INVITEING");
					Log.i(TAG,"ERROR: "+(rcm.getErr() == null ? "":rcm.getErr()));
					sendCustomerMsg(rcm.getErr() == null ? "":rcm.getErr(), context.getString(R.string.msg_system), null, rcm.getRt());
					if(105 == rcm.getRt())
					{
						onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.NO_SERVICE_TIME));
						
					}
				}
			}
		}

		catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	/**
	 * Copies only non-null fields, so a field missing from this reply keeps any value already
	 * stored under its key.
	 */
	private void saveChatInfo(ReceiveChatMsg rcm){
		if (rcm.getChatId() != null) {
			spu.saveSharedPreferences("CHATID", rcm.getChatId());
		}
		if (rcm.getCustomerId() != null) {
			spu.saveSharedPreferences("CUSTOMERID",
					rcm.getCustomerId());
		}
		if (rcm.getGroupId() != null) {
			spu.saveSharedPreferences("GROUPID", rcm.getGroupId());
		}
		if (rcm.getVisitorId() != null) {
			spu.saveSharedPreferences("VISITORID",
					rcm.getVisitorId());
		}

		if (rcm.getWaitIndex() != null) {
			spu.saveSharedPreferences("WAITINDEX",
					rcm.getWaitIndex());
		}

		if (rcm.getWaitqueueId() != null) {
			spu.saveSharedPreferences("WAITQUEUEID",rcm.getWaitqueueId());
		}

		if (rcm.getJsessionId() != null) {
			spu.saveSharedPreferences("JSESSIONID",
					rcm.getJsessionId());
		}

		if (rcm.getCustomerName() != null) {
			spu.saveSharedPreferences("CUSTOMERNAME",
					rcm.getCustomerName() == null ? rcm.getCustomerId()
							: rcm.getCustomerName());
		}

		if (rcm.getUploadPath() != null) {
			spu.saveSharedPreferences("UPLOADPATH",
					rcm.getUploadPath());
		}

		if (rcm.getGreeting() != null) {
			spu.saveSharedPreferences("GREETING",
					rcm.getGreeting());
		}

		if (rcm.getSiphost() != null) {
			spu.saveSharedPreferences("SIPHOST", rcm.getSiphost());
		}

		if (rcm.getSipport() != null) {
			spu.saveSharedPreferences("SIPPORT", rcm.getSipport());
		}

		if (rcm.getSipvname() != null) {
			spu.saveSharedPreferences("SIPVNAME", rcm.getSipvname());
		}

		if (rcm.getSipvpwd() != null) {
			spu.saveSharedPreferences("SIPVPWD", rcm.getSipvpwd());
		}

		if (rcm.getSipcustomer() != null) {
			spu.saveSharedPreferences("SIPCUSTOMER", rcm.getSipcustomer());
		}
	}
	// 等待队列
	private void waitqueue() throws Exception {
		// Posts the queue task immediately. clearTasks runs first so that no earlier copy of
		// either loop keeps running beside it.
		if (service != null) {
			clearTasks();
			if(!isCloseChat)
				handler.post(waitQueueTask);
		}
	}

	// 发第一个问候语
	private void startChat(int statusCode) {
		// The greeting is skipped when empty or the literal text "null".
		String greeting = spu.loadStringSharedPreference("GREETING");
		spu.removeKey("HASOPTIONED");
		spu.removeKey("INVITEING");

		if (greeting != null && !greeting.equals("") && !greeting.equals("null")) {
			Log.i(TAG, "startChat,sendCustomer"+greeting);
			sendCustomerMsg(greeting, context.getString(R.string.msg_system), null, statusCode);
		}

		if (service != null) {
			// Resets the keep-alive clock so that the first ACK_REQUEST comes about 60 s after the
			// chat starts. The receive loop begins one second later.
			createTime = System.currentTimeMillis();
			clearTasks();
			if(!isCloseChat)
				handler.postDelayed(chatTask, 1000);
		}
	}
	
	 /**
	  * Tells the UI, one second later, that the visitor may type. The post goes through this
	  * class's handler.
	  */
	 private void sendUserInput(){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
						onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.CAN_SEND_USER_INPUT));
					
				}
			},1000);
	 }

	/**
	 * Nothing is sent if the service is not bound. The session id is recorded so that case 9 can
	 * fill in results that lack one.
	 */
	public void sendMsg(String msg,long currentTime,boolean saved,int sessionID) { // 拿到Msg信息，通过service的sendMsg直接发送
		Date d = new Date(currentTime);
		this.sessionID = sessionID;
		if (service != null) {
			Log.i(TAG,"Get messaget from the UI: "+msg);
			service.sendMsg(msg, "m", true,
					handler, d,sessionID);
		}
	}

	/**
	 * Uploads only when a "path" extra is present and an upload path is stored; the file actually
	 * attached comes from "compresspath". It always returns 0 at once. The outcome reaches the UI
	 * later as SENDRESULT, either through case 9 after the link is sent or directly as a failure
	 * bean.
	 */
	public synchronized  int sendMsg(Intent data,long currentTime,int sessionID) {
		String compressPathValue = "";
		String picturePath = "";
		if (data.getStringExtra("path") == null) {
			picturePath = "";
		} else {
			picturePath = data.getStringExtra("path");
		}
		if (data.getStringExtra("compresspath") == null) {
			compressPathValue = "";
		} else {
			compressPathValue = data.getStringExtra("compresspath");
		}
		this.sessionID = sessionID;
		
		final String compressPath = compressPathValue;
		final String uploadPath = spu.loadStringSharedPreference("UPLOADPATH"); //获取uploadpath
		if (!picturePath.equals("")) {
			if (uploadPath != null && !uploadPath.equals("")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// If compresspath is empty, the post carries an empty multipart body.
						MultipartEntity mpEntity = new MultipartEntity();// 文件传输
						FileBody file = null;
						if(!compressPath.equals(""))
						{
							file = new FileBody(new File(compressPath)); // 压缩后的图片
							mpEntity.addPart("file", file);
						}

						HttpPost post = new HttpPost(uploadPath);
						post.setEntity(mpEntity);
						DefaultHttpClient dhc = new DefaultHttpClient(); // 发送请求
						try {
							HttpResponse response = dhc.execute(post);
							if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK)
							{
								Log.i(TAGSERVER, "<SCREENSHOTS>"+sessionID);
								Date d = new Date(currentTime);
								if (file != null) {
									// The compressed file is deleted once the server answers 200,
									// before the body is parsed.
									file.getFile().delete();
								}
								HttpEntity entity = response.getEntity();

								// The body is split on single quotes and only element 1 is used.
								// For example, a'httpX'b splits into a, httpX and b, so
								// "<SCREENSHOTS>httpX" is sent as an "e" message.
								String[] arr = new String(StreamTool.read(entity.getContent())).split("'");
								for(int i=0;i<arr.length;i++)
								{
									if (service != null && 1 == i) {
										// Matches any text that starts with http.
										if(arr[i].matches("http([\\d\\D])*"))//接口异常的时候不传消息
										{
											Log.i(TAGSERVER, "<SCREENSHOTS>"+arr[i]+sessionID);
											service.sendMsg("<SCREENSHOTS>"+arr[i], "e", true,
													handler, d,sessionID);
										}else
										{
											// A failure bean carries result false, a null message
											// and type, and the caller's time and session id.
											MessageSendBean bean = new MessageSendBean();
											bean.setCurrentTime(currentTime);
											bean.setMsg(null);
											bean.setResult(false);
											bean.setMsgtype(null);
											bean.setSessionID(sessionID);
											onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.SENDRESULT,bean));
										}
									
									}
								}

							}
							else
							{
								// Any status other than 200 is reported the same way as an
								// unusable link.
								MessageSendBean bean = new MessageSendBean();
								bean.setCurrentTime(currentTime);
								bean.setMsg(null);
								bean.setResult(false);
								bean.setMsgtype(null);
								bean.setSessionID(sessionID);
								bean.setSessionID(sessionID);
								onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.SENDRESULT,bean));
							}
						} catch (Exception e) {
							MessageSendBean bean = new MessageSendBean();
							bean.setCurrentTime(currentTime);
							bean.setMsg(null);
							bean.setResult(false);
							bean.setSessionID(sessionID);
							bean.setMsgtype(null);
							bean.setSessionID(sessionID);
							onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.SENDRESULT,bean));
							e.printStackTrace();
						} finally {
							// The connection manager is shut down whatever the outcome.
							dhc.getConnectionManager().shutdown();
						}
					}
				}).start();
			}
		}
		return 0;
	}

	/**
	 * Builds a left-side bubble from prefs: sender, chat id and visitor id. The display name is
	 * defName when given, otherwise the stored agent name. The bubble goes to the UI as SUCCESS.
	 */
	private void sendCustomerMsg(String msg, String defName, String msgType, Integer statusCode) {
		Intent notifyIntent = new Intent("com.talletia.handservice.SHOW_NOTIFICATION");

		ChatMessage cm = new ChatMessage();
		cm.setLeft(true);
		cm.setMessage(msg);
		cm.setCreateTime(Calendar.getInstance().getTime());
		String customerName = spu.loadStringSharedPreference("CUSTOMERNAME");

		cm.setShowName(defName != null ? defName : customerName);
		cm.setFromId(spu.loadStringSharedPreference("CUSTOMERID"));
		cm.setChatId(spu.loadIntSharedPreference("CHATID"));
		cm.setToId(spu.loadStringSharedPreference("VISITORID"));
	
		
		// "NET" messages keep their raw text. Others keep the raw text as textMessage and get
		// emoticon processing for the displayed message.
		if (msgType != null && msgType.equals("NET")) {
			cm.setMessage(msg);
			cm.setTy("NET");
		} else {
			cm.setTextMessage(msg);
			EmotIcon emotIcon = EmotIcon.getInstance(context);
			cm.setMessage(emotIcon.process(msg, cm, true));
		}
		
		notifyIntent.putExtra("cm", cm);
		// Off the CN setting, statuses 101 to 103 replace the text with msg_service_exception and
		// 105 with msg_service_unsupport. For example, status 102 hides the server's error text. A
		// null status leaves the text unchanged.
		if (!new Preferences(context.getApplicationContext()).isSupportedCN() && null != statusCode) {
			String msgException = null;
			if(101 == statusCode || 102 == statusCode || 103 == statusCode){
				//服务异常
				msgException = context.getString(R.string.msg_service_exception);
				cm.setTextMessage(msgException);
				cm.setMessage(msgException);
			}else if(105 == statusCode){
				//不支持
				msgException = context.getString(R.string.msg_service_unsupport);
				cm.setTextMessage(msgException);
				cm.setMessage(msgException);
			}
		}
		
		onlinehandler.sendMessage(onlinehandler.obtainMessage(ResultCode.SUCCESS, cm));
	}

	/**
	 * Turns a received text into display text, or null to hide it. Markers are found by substring
	 * and checked in order, so the first match wins: text containing both <END> and <CLOSE> shows
	 * only the end message and skips the shutdown. Text without any known marker is shown
	 * unchanged.
	 */
	private String doReceiveMsg(String msg, ItemMsg item) {
		String str = null;
		if (msg.indexOf("<END>") != -1) {
			// 结束对话 //断开连接
			str = context.getString(R.string.msg_end);
		} else if (msg.indexOf("<CLOSE>") != -1) {
			// 强制关闭连接
			str = context.getString(R.string.msg_chatclose);
            // A forced close stops both loops and the service itself, not just the binding.
            clearTasks();
            Intent intent = new Intent(context,ChatService.class);
            context.stopService(intent);
			return str;
		} else if (msg.indexOf("<ACCEPT>") != -1) {
			// 受理用户:同意接受此用户的会话
			// 进入了聊天状态，输入问题，提交就可以了
			sendUserInput();

		} else if (msg.indexOf("<REMOVE>") != -1
				|| msg.indexOf("<REFUSE>") != -1) {
			// 用户拒绝受理此用户的会话
		} else if (msg.indexOf("<TRANSCHAT>") != -1) {
			Log.i(TAG,"对话转移："+ msg);
			// 对话转移
			// <TRANSCHAT>,customerId,chatId,customerName,sipCustomer

			String[] msgs = msg.split(",");
			// Expected fields: marker, agent id, chat id, agent name, and an optional SIP name.
			// Fewer than four fields leaves the transfer unapplied and shows nothing.
			if (msgs.length < 4) {
				return str;
			}
			int transChatId;
			try {
				// A non-numeric chat id drops the whole transfer before any preference is written.
				// For "<TRANSCHAT>,c7,42,Agent", the stored values become c7, 42 and Agent, and
				// the text shown is msgTransChatTo followed by "Agent".
				transChatId = Integer.parseInt(msgs[2]);
			} catch (NumberFormatException e) {
				Log.i(TAG, "TRANSCHAT chatId: " + msgs[2]);
				return str;
			}
			spu.saveSharedPreferences("CUSTOMERID", msgs[1]);
			spu.saveSharedPreferences("CHATID", transChatId);
			spu.saveSharedPreferences("CUSTOMERNAME", msgs[3]);
			str = context.getString(R.string.msgTransChatTo) + msgs[3];

			spu.removeKey("HASOPTIONED");

			// The fifth field, when present, replaces the stored SIP customer.
			if (msgs.length > 4 && msgs[4] != null) {
				spu.saveSharedPreferences("SIPCUSTOMER", msgs[4]);
			}

		} else if (msg.indexOf("<TRANS>") != -1) {

		} else if(msg.indexOf("<FILE>") != -1){
			// File messages are shown with their marker intact.
			str = msg;
		}
		else if (msg.indexOf("<REQUESTVIDEO>") != -1        //音视频
				|| msg.indexOf("<ACCEPTVIDEO>") != -1
				|| msg.indexOf("<REFUSEVIDEO>") != -1
				|| msg.indexOf("<ACK_REQUEST>") != -1
				|| msg.indexOf("<ACK_RESPONSE>") != -1
				|| msg.indexOf("<GETFOCUS>") != -1
				|| msg.indexOf("<STARTCOST>") != -1
				|| msg.indexOf("<REQ_CHECK_USER>") != -1
				|| msg.indexOf("<CHECK_USER_INFO>") != -1
				|| msg.indexOf("<ROBOTCHAT>") != -1
				) //自带的
		{

		} else if(msg.indexOf("<SCREENSHOTS>") != -1)
		{
			// Screenshot links are shown raw for the UI to render.
			str = msg;
			Log.i(TAG,msg);
		}
		else if (msg.indexOf("<OPINION>") != -1       //自带的
				|| msg.indexOf("<SENDPAGE>") != -1
				|| msg.indexOf("<SENDMAIL>") != -1
				|| msg.indexOf("<SENDPHOTO>") != -1) //自带的
		{

		} else {
			str = msg;
		}
		return str;
	}
	
	/**
	 * Builds new instances of both loops. The queue poll repeats every 6 s and the receive poll
	 * every 3 s, each re-posting only while isCloseChat is false.
	 */
	private void domandTask() {
		waitQueueTask = new Runnable() {
			@Override
			public void run() {
				service.waitQueue(handler);
				if(!isCloseChat)
					handler.postDelayed(waitQueueTask, 1000 * 6);
			}
		};
		
		chatTask = new Runnable() {
			@Override
			public void run() {
				if (service != null) {
					// Integer seconds since the last keep-alive. With a 3 s period, an ACK_REQUEST
					// goes out every 60 to 63 s.
					if ((System.currentTimeMillis() - createTime) / 1000 >= 60) {
						service.sendMsg("<ACK_REQUEST>", "e", true,
								handler, Calendar.getInstance().getTime());
						createTime = System.currentTimeMillis();
					}
					service.startReceiveMsg(handler);
					if(!isCloseChat)
						handler.postDelayed(chatTask, 1000 * 3);
				}

			}

		};
	}

	/**
	 * The View argument is not read. remsg is null on the first request after binding.
	 */
	private void btnRight(View v, String remsg) {
		if (service != null) {

			domandTask();
			service.demandChat(handler, remsg);

		}
	}
	
	/**
	 * Removes pending posts of the current task instances from this handler.
	 */
	private void clearTasks() {
		if (handler != null) {
			handler.removeCallbacks(chatTask);
			handler.removeCallbacks(waitQueueTask);
		}
	}
}
