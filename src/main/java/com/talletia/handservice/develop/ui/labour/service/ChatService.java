/*
 * Runs the client side of a chat session as a bound, same-process service: every network call
 * through ChatBean happens off the main thread, and results return as Handler messages with
 * numeric what codes (2 queue result, 3 incoming or robot messages, 4 invite result, 5 version
 * info, 6 restart chat, 9 send result, 10 invite-pending notice, 9999 and 113 invite failure).
 * Session state is kept in SharePreferenceUtil rather than in fields, so call order matters:
 * demandChat sets INVITEING, waitQueue stores CHATID and CUSTOMERID, and later receive and send
 * calls read them back. Receive and send jobs go through the TaskExecutor queue, while the other
 * calls each start a new thread.
 */
package com.talletia.handservice.develop.ui.labour.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.labour.bean.ChatBean;
import com.talletia.handservice.develop.ui.labour.bean.MessageSendBean;
import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveChatMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveFromMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveMsg;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveQueueMsg;
import com.talletia.handservice.develop.ui.labour.domain.RobotMsg;
import com.talletia.handservice.develop.ui.labour.domain.VersionMsg;
import com.talletia.handservice.develop.ui.labour.task.TaskExecutor;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;
import com.talletia.handservice.develop.ui.main.HandServiceMainActivity;
import com.talletia.handservice.develop.ui.user.UserLoginController;
import com.talletia.handservice.develop.util.Constant;
import com.talletia.handservice.develop.util.DeviceUtil;
import com.talletia.handservice.develop.util.Preferences;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 聊天后台service
 */
public class ChatService extends Service {
    private static final String TAG = "SENDLOG";
    /**
     * Class used for the client Binder. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Clients cast the IBinder from onBind to LocalBinder and call this to reach the public
         * methods of the running instance.
         */
        public ChatService getService() {
            return ChatService.this;
        }
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    private SharePreferenceUtil spu = null; // 用于设置及获取设置信息

    /**
     * Built in onCreate. startReceiveMsg and the two queued sendMsg overloads put work on it, so
     * they need onCreate to have run first.
     */
    private TaskExecutor taskExecutor = null; // 线程池

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Both helpers are created here rather than at field initialisation, so every method below
        // depends on onCreate having run.
        taskExecutor = new TaskExecutor();
        spu = new SharePreferenceUtil(
                ChatService.this);

    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy ChatService");
        // Releases the queue built in onCreate. The null check covers a destroy without a matching
        // create.
        if (taskExecutor != null)
            taskExecutor.close();
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Only adds logging and then delegates unchanged.
        Log.d(TAG, "unbindService");
        super.unbindService(conn);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind");
        // Every bind returns the same LocalBinder instance.
        return mBinder;
    }

    /**
     * 点击聊天执行函数
     *
     * @param handler
     */
    public void demandChat(final Handler handler, final String remsg) {

        // The invite runs on its own thread because ChatBean makes a blocking network call. On
        // success the handler gets what 4 with the ReceiveChatMsg. Any exception, including one
        // from a null result at setRemsg, posts two error-string messages and clears INVITEING.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Integer chatId = spu.loadIntSharedPreference("CHATID");
                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");
                    // The parameter string is "#params:" followed by comma-separated key,value
                    // pairs. For example, with only a nickname "Li" and a model "X1" set, it
                    // becomes "#params:visitor_name,Li,visitor_device,X1,refer_page_url,android".
                    StringBuffer reseveKey = new StringBuffer("#params:");
                    String nickName = spu
                            .loadStringSharedPreference("NICKNAME");
                    String email = spu.loadStringSharedPreference("EMAIL");
                    String mobile = spu.loadStringSharedPreference("MOBILE");
                    String uid = spu.loadStringSharedPreference("UID");
                    String deviceid = spu.loadStringSharedPreference("DEVICEID");
                    String model = spu.loadStringSharedPreference("MODEL");

                    // The stored MODEL and NICKNAME are replaced here. The model comes from
                    // Build.MODEL, and the nickname comes from
                    // HandServiceMainActivity.moaUserName, then from the logged-in username when
                    // that is non-empty.
                    model = Build.MODEL;
                    nickName = HandServiceMainActivity.moaUserName;
                    if(!UserLoginController.getInstance().getUsername().isEmpty()){
                        nickName=UserLoginController.getInstance().getUsername();
                    }

                    Log.d(TAG, "nickName:" + nickName);
                    Log.d(TAG, "email:" + email);
                    Log.d(TAG, "mobile:" + mobile);
                    Log.d(TAG, "uid:" + uid);
                    Log.d(TAG, "deviceid:" + deviceid);
                    Log.d(TAG, "model:" + model);

                    // Each field is added only when it is non-null and non-empty, so a missing
                    // value leaves out its key entirely instead of sending an empty pair.
                    if (nickName != null && !nickName.equals("")) {
                        reseveKey.append("visitor_name").append(",")
                                .append(nickName).append(",");
                    }

                    if (email != null && !email.equals("")) {
                        reseveKey.append("visitor_email").append(",")
                                .append(email).append(",");
                    }

                    if (mobile != null && !mobile.equals("")) {
                        reseveKey.append("visitor_tel").append(",")
                                .append(mobile).append(",");
                    }

                    if (uid != null && !uid.equals("")) {
                        reseveKey.append("visitor_uid").append(",")
                                .append(uid).append(",");
                    }

                    if (deviceid != null && !deviceid.equals("")) {
                        reseveKey.append("visitor_imei").append(",")
                                .append(deviceid).append(",");
                    }

                    if (model != null && !model.equals("")) {
                        reseveKey.append("visitor_device").append(",")
                                .append(model).append(",");
                    }

                    // This pair is always appended last and has no trailing comma, so the string
                    // never ends with a comma.
                    reseveKey.append("refer_page_url").append(",")
                            .append("android");


                    // The device description (inner version, Build.DISPLAY and device id) is
                    // passed as the last argument of ChatBean.demandChat. Only this invite path
                    // sends it.
                    String datas = "内部版本：" + DeviceUtil.getInnerVersion() + "，外部版本：" + Build.DISPLAY + "，串号：" + DeviceUtil.getDeviceId(ChatService.this);
                    Log.d(TAG, "reseveKey:" + reseveKey);

                    // 邀请请求，用于标识，在邀请请求过程中点击发送按钮不可用
                    spu.saveSharedPreferences("INVITEING", 1);
                    // INVITEING is set before the network call, so while it is pending both queued
                    // sendMsg overloads reject every message type except "q". In this method, only
                    // the exception path removes it again.
                    ReceiveChatMsg rcm = ChatBean.demandChat("" +
                                    "http://livechat.example/api/chat"
                            , 1, getFID(),
                            visitorId, visitorId, reseveKey.toString(),
                            chatId, datas);

                    // The caller's remsg travels on the result object, so the handler for what 4
                    // receives it together with the invite result.
                    rcm.setRemsg(remsg);
                    handler.sendMessage(handler.obtainMessage(
                            4, rcm));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same error text is posted under two codes, 9999 and 113, so handlers
                    // listening for either one are notified.
                    handler.sendMessage(handler.obtainMessage(
                            9999, getResources().getString(
                                    R.string.err_invite)));//邀请失败！
                    handler.sendMessage(handler
                            .obtainMessage(
                                    113, getResources().getString(
                                            R.string.err_invite))); //邀请失败！
                    // Removing the flag lets sendMsg accept messages again after a failed invite.
                    spu.removeKey("INVITEING");
                }
            }
        }).start();
    }

    /**
     * 点击聊天执行函数
     *
     * @param actual
     */
    public void demandChatRequest(final int actual) {
        // Builds the same parameter string as demandChat, but uses the stored NICKNAME and MODEL
        // unchanged and adds no device description. It passes actual instead of a message, takes
        // no handler, and never touches INVITEING, so success and failure are both silent to
        // callers.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Integer chatId = spu.loadIntSharedPreference("CHATID");
                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");
                    StringBuffer reseveKey = new StringBuffer("#params:");
                    String nickName = spu
                            .loadStringSharedPreference("NICKNAME");
                    String email = spu.loadStringSharedPreference("EMAIL");
                    String mobile = spu.loadStringSharedPreference("MOBILE");
                    String uid = spu.loadStringSharedPreference("UID");
                    String deviceid = spu.loadStringSharedPreference("DEVICEID");
                    String model = spu.loadStringSharedPreference("MODEL");

                    if (nickName != null && !nickName.equals("")) {
                        reseveKey.append("visitor_name").append(",")
                                .append(nickName).append(",");
                    }

                    if (email != null && !email.equals("")) {
                        reseveKey.append("visitor_email").append(",")
                                .append(email).append(",");
                    }

                    if (mobile != null && !mobile.equals("")) {
                        reseveKey.append("visitor_tel").append(",")
                                .append(mobile).append(",");
                    }

                    if (uid != null && !uid.equals("")) {
                        reseveKey.append("visitor_uid").append(",")
                                .append(uid).append(",");
                    }

                    if (deviceid != null && !deviceid.equals("")) {
                        reseveKey.append("visitor_imei").append(",")
                                .append(deviceid).append(",");
                    }

                    if (model != null && !model.equals("")) {
                        reseveKey.append("visitor_device").append(",")
                                .append(model).append(",");
                    }

                    reseveKey.append("refer_page_url").append(",")
                            .append("android");

                    ChatBean.demandChatRequest("http://livechat.example/api/chat",
                            1, getFID(),
                            visitorId, visitorId, reseveKey.toString(),
                            chatId, actual);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * 排队函数
     *
     * @param handler
     */
    public void waitQueue(final Handler handler) {
        // Asks for the queued chat and, on success, persists the assignment that later receive and
        // send calls depend on.
        Log.d(TAG, "ChatService.waitQueue()");
        new Thread(new Runnable() {
            public void run() {
                try {
                    String jsessionid = spu
                            .loadStringSharedPreference("JSESSIONID");
                    Integer groupId = spu.loadIntSharedPreference("GROUPID");
                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");
                    Integer waitqueueId = spu
                            .loadIntSharedPreference("WAITQUEUEID");

                    // JSESSIONID, GROUPID, VISITORID and WAITQUEUEID are read from preferences, so
                    // an earlier step must have saved them for this request to be meaningful.
                    ReceiveQueueMsg rqm = ChatBean.waitqueue("http://livechat.example/api/chat",
                            jsessionid, Constant.COMPANYID, groupId, visitorId, waitqueueId);

                    // Only an accepted assignment is stored. rt 0 with chatId 12 saves CHATID 12
                    // and posts what 2. rt 0 with a null chatId, any non-zero rt, or an exception
                    // posts nothing, so the caller gets no reply on failure.
                    if (rqm != null && rqm.getRt() != null
                            && rqm.getRt().intValue() == 0
                            && rqm.getChatId() != null) {

                        // CHATID and CUSTOMERID are what startReceiveMsg and both queued sendMsg
                        // overloads read, so they must be saved before what 2 reaches the handler.
                        spu.saveSharedPreferences("CHATID", rqm.getChatId().intValue());
                        spu.saveSharedPreferences("CUSTOMERID",
                                rqm.getCustomerId());

                        spu.saveSharedPreferences("CUSTOMERNAME",
                                rqm.getCustomerName());

                        // A null SIP field skips its save and leaves whatever value an earlier
                        // call stored.
                        if (rqm.getSiphost() != null)// sip主服务器地址
                            spu.saveSharedPreferences("SIPHOST", rqm.getSiphost());
                        if (rqm.getSipport() != null)// 端口号
                            spu.saveSharedPreferences("SIPPORT", rqm.getSipport());
                        if (rqm.getSipvname() != null)// sip账号
                            spu.saveSharedPreferences("SIPVNAME", rqm.getSipvname());
                        if (rqm.getSipvpwd() != null)// sip密码
                            spu.saveSharedPreferences("SIPVPWD", rqm.getSipvpwd());
                        if (rqm.getSipcustomer() != null)// 客户sip
                            spu.saveSharedPreferences("SIPCUSTOMER", rqm.getSipcustomer());

                        // Posted only after all preference writes above, so a handler reading
                        // preferences on what 2 sees the new values.
                        handler.sendMessage(handler.obtainMessage(
                                2, rqm));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * 接收消息线程使用队列处理
     *
     * @param handler
     */
    public void startReceiveMsg(final Handler handler) {
        // 线程执体
        Callable<Boolean> receiveRunnable = new Callable<Boolean>() {
            // This is one poll per call. The Callable is queued, not repeated here, so continuous
            // receiving needs the caller to invoke startReceiveMsg again.
            @Override
            public Boolean call() throws Exception {
                try {

                    String jsessionid = spu
                            .loadStringSharedPreference("JSESSIONID");

                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");
                    // CHATID comes from waitQueue, so polling before a chat is assigned sends
                    // whatever chat id was stored earlier.
                    Integer chatId = spu.loadIntSharedPreference("CHATID");

                    ReceiveFromMsg rfm = ChatBean.receiveMsg("http://livechat.example/api/chat",
                            jsessionid, visitorId, chatId);
                    // The inner try keeps a failure in logging from skipping the dispatch check
                    // below.
                    try {
                        if (rfm != null)
                            Log.i(TAG, "接收消息" + rfm.getRt() + "-" + rfm.getErr() + "--" + chatId);
                        else {
                            Log.i(TAG, "FATAL ERROR");
                            Log.i(TAG, "接收消息frm消息为空或者未发送直接返回");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only rt 0 is forwarded, as what 3 carrying the ReceiveFromMsg. Other results
                    // and exceptions are logged and dropped.
                    if (rfm != null && rfm.getRt() != null
                            && rfm.getRt().intValue() == 0) {
                        handler.sendMessage(handler.obtainMessage(
                                3, rfm));

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Returns false on every path, and nothing here reads the result.
                return false;
            }
        };
        Log.d("SENDTOSERVER", "ReceiveFromMsg add get");
        // Receive jobs are queued with index 0, sends with 1 and quit messages with 2. How the
        // index orders work is up to TaskExecutor's queue.
        taskExecutor.getTaskQuene().put(receiveRunnable, 0);
    }

    /**
     * 获取离线消息
     *
     * @param handler
     */
    public void getOffMsg(final Handler handler) {
        // Offline messages use the same what 3 code as live ones, so the handler processes them
        // the same way.
        Log.d(TAG, "getOffMsg");
        new Thread(new Runnable() {
            public void run() {
                try {
                    String jsessionid = spu
                            .loadStringSharedPreference("JSESSIONID");

                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");

                    ReceiveFromMsg rfm = ChatBean.receiveOffMsg("http://livechat.example/api/chat",
                            jsessionid, visitorId);
                    // As in startReceiveMsg, the inner try isolates logging from the dispatch
                    // below.
                    try {
                        if (rfm != null)
                            Log.i(TAG, "receive off message null" + rfm.getRt() + "-" + rfm.getErr());
                        else {
                            Log.i(TAG, "FATAL ERROR");
                            Log.i(TAG, "receive off message no null" + rfm.getRt() + "-" + rfm.getErr());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (rfm != null && rfm.getRt() != null
                            && rfm.getRt().intValue() == 0) {
                        // The offline messages are handed to the handler first. delOffMsg then
                        // runs on yet another thread, so deletion is requested only after a
                        // successful fetch and never after a failed one.
                        handler.sendMessage(handler.obtainMessage(
                                3, rfm));

                        delOffMsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送机器人问题
     *
     * @param handler
     */
    public void sendRobotMsg(final Handler handler, final String ask,
                             final int index) {
        // Sends a question to the robot using the stored USERID and VISITORID. A reply is
        // delivered only when rt is 0.
        Log.d(TAG, "getRobotMsg");
        new Thread(new Runnable() {
            public void run() {
                try {
                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");

                    String userId = spu
                            .loadStringSharedPreference("USERID");

                    RobotMsg rfm = ChatBean.demandRobot("http://livechat.example/api/chat",
                            1, userId, visitorId, ask, index);
                    if (rfm != null && rfm.getRt() != null
                            && rfm.getRt().intValue() == 0) {
                        // The original question and index are copied onto the reply before posting
                        // what 3, so the handler gets them together with the answer.
                        rfm.setKeyWord(ask);
                        rfm.setIndex(index);
                        handler.sendMessage(handler.obtainMessage(
                                3, rfm));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 删除离线消息
     */
    public void delOffMsg() {
        // Fire-and-forget. The network result is ignored, and errors are only printed.
        Log.d(TAG, "delOffMsg");
        new Thread(new Runnable() {
            public void run() {
                try {
                    String jsessionid = spu
                            .loadStringSharedPreference("JSESSIONID");

                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");

                    ChatBean.delOffMsg("http://livechat.example/api/chat", jsessionid, visitorId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送消息
     *
     * @param handler
     */
    public void sendMsg(final String msg, final String type,
                        final boolean created, final Handler handler, final Date d) {
        // 线程执体
        Callable<Boolean> sendRunnable = new Callable<Boolean>() {
            // The job is queued rather than run on a new thread. Exactly one what 9
            // MessageSendBean is posted on every path, so the caller can always settle the
            // message's state.
            @Override
            public Boolean call() throws Exception {
                try {
                    // The bean starts with result true and session -1. The branches below decide
                    // the final result.
                    MessageSendBean bean = new MessageSendBean();
                    bean.setCurrentTime(d.getTime());
                    bean.setMsg(msg);
                    bean.setResult(true);
                    bean.setMsgtype(type);
                    bean.setSessionID(-1);
                    int inviteing = spu.loadIntSharedPreference("INVITEING");
                    String jsessionid = spu
                            .loadStringSharedPreference("JSESSIONID");

                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");
                    Integer chatId = spu.loadIntSharedPreference("CHATID");
                    String customerId = spu
                            .loadStringSharedPreference("CUSTOMERID");
                    // A stored INVITEING of 0, or a quit message "q", goes to the server. Any
                    // other value means an invite is pending: what 10 and a failed what 9 are
                    // posted and no network call is made.
                    if (inviteing == 0 || "q".equals(type)) {
                        Log.e(TAG, "ChatService send quit message...");
                        ReceiveMsg rm = ChatBean.sendMsg("http://livechat.example/api/chat",
                                jsessionid, Constant.COMPANYID, visitorId,
                                chatId, msg, customerId, type);
                        if (rm != null) {
                            Log.e(TAG, getClass().getName() + ",rt:" + rm.getRt() + ",err:" + rm.getErr()
                                    + ",chatId:" + chatId + ",msg:" + msg);
                        }
                        // rt 1, or rt 101 when created is true, counts as a failure that asks for
                        // a new chat: type "m" also posts what 6 with the text. For example, rt
                        // 101 with created false falls through to the next branch instead.
                        if ((rm != null && rm.getRt() != null && rm.getRt().intValue() == 1)
                                || (rm != null && rm.getRt() != null && rm.getRt().intValue() == 101 && created)) {
                            if ("m".equals(type)) {
                                Log.e(TAG, "重新发起对话");
                                handler.sendMessage(handler.obtainMessage(
                                        6, msg));
                            }
                            bean.setResult(false);

                        } else if (rm == null || rm.getRt() == null || rm.getRt().intValue() != 0) {
                            // The message's Date d identifies it to DbService.updateChatRecorder.
                            // This branch covers a null response, a null rt and any rt other than
                            // 0, 1 or the created-101 case.
                            DbService.getInstance(ChatService.this)
                                    .updateChatRecorder(d);
                            // 发送失败时
                            bean.setResult(false);
                        } else if (rm != null && rm.getRt().intValue() == 0) {
                            bean.setResult(true);
                            Log.e(TAG, "ChatService quit success.");
                        }

                        handler.sendMessage(handler.obtainMessage(
                                9, bean));
                    } else {
                        handler.sendMessage(handler.obtainMessage(
                                10, getString(R.string.msg_inviteing)));//邀请中不可以发送数据
                        bean.setResult(false);
                        handler.sendMessage(handler.obtainMessage(
                                9, bean));
                        return false;
                    }
                } catch (Exception e) {
                    // The bean from the try block is out of scope, so a fresh failed bean is built
                    // with the same fields. INVITEING is cleared, so a send error also unblocks
                    // later sends.
                    spu.removeKey("INVITEING");
                    DbService.getInstance(ChatService.this)
                            .updateChatRecorder(d);
                    MessageSendBean bean = new MessageSendBean();
                    bean.setCurrentTime(d.getTime());
                    bean.setMsg(msg);
                    bean.setResult(false);
                    bean.setMsgtype(type);
                    bean.setSessionID(-1);
                    handler.sendMessage(handler.obtainMessage(
                            9, bean));
                }
                return false;
            }
        };
        Log.d("SENDTOSERVER", "sendMsg add send e");
        // Quit messages ("q") go in with index 2 and all other types with 1.
        int index = 1;
        if(type.equals("q")){// 聊完退出
            index = 2;
        }
        taskExecutor.getTaskQuene().put(sendRunnable,index);
    }

    /**
     * 发送消息
     *
     * @param handler
     */
    public void sendMsg(final String msg, final String type,
                        final boolean created, final Handler handler, final Date d,
                        final int sessionID) {
        // 线程执体
        Callable<Boolean> sendRunnable = new Callable<Boolean>() {
            // Same flow as the overload above, except that the caller's sessionID is carried on
            // the bean on every path, including the exception path.
            @Override
            public Boolean call() throws Exception {
                try {
                    MessageSendBean bean = new MessageSendBean();
                    bean.setCurrentTime(d.getTime());
                    bean.setMsg(msg);
                    bean.setResult(true);
                    bean.setMsgtype(type);
                    bean.setSessionID(sessionID);

                    // The same INVITEING gate applies: a nonzero value blocks every type except
                    // "q".
                    int inviteing = spu.loadIntSharedPreference("INVITEING");
                    String jsessionid = spu
                            .loadStringSharedPreference("JSESSIONID");

                    String visitorId = spu
                            .loadStringSharedPreference("VISITORID");
                    Integer chatId = spu.loadIntSharedPreference("CHATID");
                    String customerId = spu
                            .loadStringSharedPreference("CUSTOMERID");
                    if (inviteing == 0 || "q".equals(type)) {
                        ReceiveMsg rm = ChatBean.sendMsg("http://livechat.example/api/chat", jsessionid,
                                Constant.COMPANYID, visitorId, chatId, msg, customerId, type);
                        if (rm != null) {
                            Log.e(TAG, getClass().getName() + ",rt:" + rm.getRt() + ",err:" + rm.getErr()
                                    + ",chatId:" + chatId + ",msg:" + msg);
                        }
                        // Outcome mapping matches the other overload: rt 1, or rt 101 with
                        // created, means restart (what 6 for "m") and failure. Any other non-zero
                        // or missing rt updates the record and fails, and rt 0 succeeds.
                        if ((rm != null && rm.getRt() != null && rm.getRt().intValue() == 1)
                                || (rm != null && rm.getRt() != null && rm.getRt().intValue() == 101 && created)) {
                            if ("m".equals(type)) {
                                Log.e(TAG, "重新发起对话");
                                handler.sendMessage(handler.obtainMessage(
                                        6, msg));
                            }
                            bean.setResult(false);
                        } else if (rm == null || rm.getRt() == null || rm.getRt().intValue() != 0) {
							DbService.getInstance(ChatService.this)
                                    .updateChatRecorder(d);
                            // 发送失败时
                            bean.setResult(false);
                        } else if (rm != null && rm.getRt().intValue() == 0) {
                            bean.setResult(true);
                        }
                        handler.sendMessage(handler.obtainMessage(
                                9, bean));
                    } else {
                        handler.sendMessage(handler.obtainMessage(
                                10, getString(R.string.msg_inviteing)));//邀请中不可以发送数据
                        bean.setResult(false);
                        handler.sendMessage(handler.obtainMessage(
                                9, bean));
                        return false;
                    }

                } catch (Exception e) {
                    // Clears the invite flag and posts a failed what 9 that keeps sessionID,
                    // mirroring the other overload.
                    spu.removeKey("INVITEING");
                    DbService.getInstance(ChatService.this)
                            .updateChatRecorder(d);
                    MessageSendBean bean = new MessageSendBean();
                    bean.setCurrentTime(d.getTime());
                    bean.setMsg(msg);
                    bean.setResult(false);
                    bean.setMsgtype(type);
                    bean.setSessionID(sessionID);
                    handler.sendMessage(handler.obtainMessage(
                            9, bean));
                }
                return false;
            }
        };
        Log.d("SENDTOSERVER", "sendMsg add send m");
        int index = 1;
        // Quit messages get index 2 and every other type index 1, as in the other overload.
        if(type.equals("q")){// 聊完退出
            index = 2;
        }
        taskExecutor.getTaskQuene().put(sendRunnable,index);
    }

    /**
     * 发送聊天消息
     *
     * @param handler
     */
    public void sendMsg(final ChatMessage cm, final Handler handler) {
        // Sends the fields of an existing ChatMessage directly on a new thread. It bypasses the
        // task queue, the INVITEING check and all result reporting.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String jsessionid = spu
                            .loadStringSharedPreference("JSESSIONID");
                    ChatBean.sendMsg("http://livechat.example/api/chat", jsessionid,
                            Constant.COMPANYID, cm.getFromId(), cm.getChatId(),
                            cm.getMessage(), cm.getToId(), cm.getTy());
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * 根据更新查找最新APK
     *
     * @param handler
     */
    public void checkUpdate(final Handler handler) {
        // Posts what 5 only when rt is 0. Other responses and exceptions are silent.
        new Thread(new Runnable() {
            public void run() {
                try {

                    VersionMsg vm = ChatBean.checkUpdate("http://livechat.example/api/chat");

                    if (vm != null && vm.getRt() != null
                            && vm.getRt().intValue() == 0) {
                        // VERSION, DOWNLOAD and ROBOT are saved before what 5 is posted, so the
                        // handler can read them from preferences right away.
                        spu.saveSharedPreferences("VERSION", vm.getVersion());
                        spu.saveSharedPreferences("DOWNLOAD",
                                vm.getDownloadUrl());
                        spu.saveSharedPreferences("ROBOT", vm.getRobot());
                        handler.sendMessage(handler.obtainMessage(
                                5, vm));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * Picks the id passed to the invite calls: Constant.FID when Preferences reports CN support,
     * Constant.FID_USA otherwise, and Constant.FID if the check throws.
     */
    public int getFID() {
        int fid = Constant.FID;
        try {
            if (new Preferences(getApplicationContext()).isSupportedCN()) {
                fid = Constant.FID;
                Log.d("SENDTOSERVER", "fid zh");
            } else {
                fid = Constant.FID_USA;
                Log.d("SENDTOSERVER", "fid en");
            }

        } catch (Exception e) {
            fid = Constant.FID;
            e.printStackTrace();
        }
        return fid;
    }
}
