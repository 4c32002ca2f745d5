/*
 * Shows the "hottest" FAQ titles from the local FAQDao in a list, switching between a loading
 * animation, a network-failure panel and the list itself by visibility. On create it builds the
 * static mHandler and registers a receiver for the list broadcasts, then starts FAQUpdateTask with
 * that handler. A finished update can therefore arrive either as a broadcast or as a handler
 * message: success paths call initPageData and failure paths show the failure panel. Tapping the
 * panel retries, and tapping a row records the hit and opens FAQDetailActivity. Scrolling to the
 * end of the list asks the handler for the next page, coordinated through isScroll and pageNo.
 */
package com.talletia.handservice.develop.ui.online;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.StringUtils;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.develop.ui.online.task.FAQUpdateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服的问题列表界面
 *
 */
public class OnlineFaqListActivity extends Activity implements View.OnClickListener , AbsListView.OnScrollListener{

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 全部问题的标题显示的listview
     */
    ListView listview;

    /**
     * 获取最后一条记录
     */
    int lastItem = 0;

    /**
     * 是否滑动，默认true
     */
    public boolean isScroll = true;

    /**
     * title_update_start标识
     */
    public static final int TITLE_UPDATE_START = 26;

    /**
     * title_update_over标识
     */
    public static final int TITLE_UPDATE_OVER = 27;

    /**
     *列表data
     */
    List<String> str = new ArrayList<String>();

    /**
     * 当前页码
     */
    int pageNo = 1;

    /**
     * 当前页码
     */
    int currentScrollPage;
    /**
     * Sent by onScroll whenever the page that contains the last visible row changes.
     */
    public static final int UPDATE_WINDOW = 25;

    /**
     * 总页数
     */
    int totalPage = 0;

    /**
     * 总记录数
     */
    int totalRecord;

    /**
     * 标题适配器
     */
    TitleAdapter myAdapter;

    /**
     * Created in init after the handler but before requestData; initPageData and getFAQBeanList
     * read their pages through it.
     */
    public FAQDao faqDao;

    /**
     * 小圆圈动画
     */
    private ImageView loadingRound1;
    /**
     * Second of the two images that OnlineAnimationUtil animates together while data loads.
     */
    private ImageView loadingRound2;

    /**
     * 网络异常布局
     */
    private LinearLayout netLayout;

    /**
     * 小圆圈布局
     */
    private LinearLayout loadingRoundLayout;

    /**
     * 列表布局
     */
    RelativeLayout listviewLayout;

    /**
     * 标题文字
     */
    private TextView title;

    /**
     *
     * MainHandler
     */
    public static Handler mHandler = null;
    /**
     * Message codes checked in the handler built by messageDone; TITLE_UPDATE_OK makes it rebuild
     * the list from the DAO.
     */
    public static final int TITLE_UPDATE_OK = 18;
    public static final int TITLE_MOVE_OK = 19;
    public static final int CHANNEL_UPDATE_OK = 20;
    public static final int CHANNEL_CHANGE_FLAG = 21;

    private float imgHeight;

    /**
     * 每一页的条数
     */
    int pageSize = 500;

    /**
     * condition条件
     */
    String type = "hottest";

    /**
     * The list currently bound to the adapter; it is null when the DAO returned nothing, and both
     * initPageData and TITLE_UPDATE_OVER treat that as the failure state.
     */
    List<FAQBean> faqlist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faq_alltitle_layout);
        init();
    }
      /**
       * Receives the two actions registered in init. Success rebuilds the list from the DAO, and
       * error swaps the loading animation for the failure panel. The action is never null here
       * because the filter only admits those two actions.
       */
      BroadcastReceiver Receiver=new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if(action.equals("faq_list_success"))
	        {
	            Log.e("OnlineFaqListActivity", "faq_list_success");
	            initPageData() ;
	        }
	        else if (action.equals("faq_list_error"))
	        {
	            Log.e("OnlineFaqListActivity", "faq_list_error");
	            OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
	            loadingRoundLayout.setVisibility(View.GONE);
	            netLayout.setVisibility(View.VISIBLE);
	        }
	    }
	};

    protected void onDestroy() {
        // Pairs with the registerReceiver in init, which runs once from onCreate; unregistering a
        // receiver that was never registered would throw.
        unregisterReceiver(Receiver);
        super.onDestroy();
    }

    /**
     * Order matters here: messageDone must create mHandler before requestData hands it to
     * FAQUpdateTask. The receiver and faqDao must also exist before any result can come back.
     */
    public void init(){
        backButton = (ImageView) findViewById(R.id.back_image);// 返回按钮
        title = (TextView)findViewById(R.id.title_text);
        title.setText(getString(R.string.faq_common_title));
        title.setTextSize(20);
        loadingRound1 = (ImageView)findViewById(R.id.loading_round_1);
        loadingRound2 = (ImageView)findViewById(R.id.loading_round_2);
        loadingRoundLayout = (LinearLayout)findViewById(R.id.loading_data_progress_layout);
        netLayout = (LinearLayout)findViewById(R.id.network_failure_layout);
        netLayout.setOnClickListener(this);
        listviewLayout = (RelativeLayout)findViewById(R.id.listview_Layout);

        listview = (ListView) findViewById(R.id.title_listview);
        listview.setOnScrollListener(this);
        // Each row is a FAQBean from the adapter. Its id is recorded in ComContext twice, once as
        // a hit and once as a click record, before FAQDetailActivity opens with the id and title
        // as extras.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                FAQBean faqBean = (FAQBean) parent.getItemAtPosition(position);
                ComContext.addHit("faqHitArray", String.valueOf(faqBean.getFaq_id()));
                ComContext.addClickFaqRecord(String.valueOf(faqBean.getFaq_id()));
                Intent intent = new Intent();
                intent.putExtra("faqid", faqBean.getFaq_id());
                intent.putExtra("faqTitle", faqBean.getFaq_title());
                intent.setClass(OnlineFaqListActivity.this,FAQDetailActivity.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        messageDone();
        faqDao = new FAQDao(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("faq_list_success");
        intentFilter.addAction("faq_list_error");

        // Registered before requestData so that a result broadcast sent quickly by the task is not
        // missed.
        registerReceiver(Receiver, intentFilter);
        requestData();
    }
    /*
     * 启动线程更新全部问题数据
     */
    private void requestData(){
        Log.e("onlineFaqListActivity", "start a thread to update all faq data");
        // The task receives the static handler as it is at this moment; a later messageDone
        // replaces the field but not the reference the task holds.
        new FAQUpdateTask(this, mHandler).start();
    }

    /**
     * Replaces the adapter with page 1 of up to 1000 entries of the current type and always
     * returns 1. The old list is cleared first because the previous adapter still refers to it. A
     * null result shows the failure panel and hides the list; otherwise the list is shown. The
     * loading animation stops in both cases.
     */
    private int initPageData(){
        if(faqlist!=null) faqlist.clear();
        faqlist= faqDao.getFaqPage(1, 1000, type);
        myAdapter = new TitleAdapter(this, faqlist, true, true);
        listview.setAdapter(myAdapter);
        if(faqlist == null){
            OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
            loadingRoundLayout.setVisibility(View.GONE);
            netLayout.setVisibility(View.VISIBLE);
            listviewLayout.setVisibility(View.GONE);
        }else{
            OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
            loadingRoundLayout.setVisibility(View.GONE);
            listviewLayout.setVisibility(View.VISIBLE);
        }
        return 1;
    }

    @Override
    protected void onStart() {
        // Restarts the loading animation each time the activity becomes visible, including on
        // return from the detail screen; the image views already exist because init ran in
        // onCreate.
        OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
        super.onStart();
    }

    /**
     * The start is posted to the view's queue so it runs once the view is attached. The background
     * must be an AnimationDrawable or the cast throws.
     */
    public void  startLoadingAnimation(final ImageView image){
        image.post(new Runnable() {
            public void run() {
                AnimationDrawable animation = (AnimationDrawable)image.getBackground();
                animation.start();
            }
        });
    }

    public void  stopLoadingAnimation(ImageView image){
        // A null image is ignored, but a non-null image must still have an AnimationDrawable
        // background.
        if(image != null) {
            AnimationDrawable animation = (AnimationDrawable)image.getBackground();
            animation.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_failure_layout:
                // The loading state is restored only when the failure panel is showing, but the
                // request is repeated either way.
                if(netLayout.getVisibility() == View.VISIBLE)
                {
                    netLayout.setVisibility(View.GONE);
                    loadingRoundLayout.setVisibility(View.VISIBLE);
                    OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
                }
                requestData();
                break;
            case R.id.back_image:
                finish();
                break;
            default:
                break;
        }
    }

    private void messageDone() {

        // Created on the main thread, so messages sent from FAQUpdateTask's thread are handled
        // where views may be changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == TITLE_UPDATE_OK) {
                    int count = initPageData();
                    while(count != 1) {

                    }
                }else if(msg.what == TITLE_UPDATE_START){
                    // Loads page pageNo, which onScrollStateChanged has advanced. It then posts
                    // TITLE_UPDATE_OVER rather than finishing inline, so showing the list and
                    // re-enabling paging happen on a later pass of the message loop.
                    List<FAQBean> nowPageInfo = getFAQBeanList(pageNo);
                    myAdapter.setList(nowPageInfo);
                    mHandler.sendEmptyMessage(TITLE_UPDATE_OVER);

                }else if(msg.what == TITLE_UPDATE_OVER){
                    if(faqlist == null) {
                        listview.setVisibility(View.GONE);
                    }else{
                        listview.setVisibility(View.VISIBLE);//保证首页数据显示
                        refreshPageInfo();
                    }
                    // Re-enables the end-of-list check in onScrollStateChanged, which was cleared
                    // when this load was queued.
                    isScroll = true;
                }else if(msg.what == 3){
                    // Messages 3, 5 and 6 are labelled only by these log lines. Besides updating
                    // this screen, each one relays a category_list broadcast to other listeners.
                    Log.e("OnlineFaqListActivity", "Constant.TITLE_GET_SUCCESS");
                    initPageData();
                    sendBroadCastToTypeListAct("category_list_success");
                }
                else if(msg.what == 5){
                    Log.e("OnlineFaqListActivity", "Constant.NO_MOBILE_DATA");
                    OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
                    loadingRoundLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    sendBroadCastToTypeListAct("category_list_error");
                }
                else if(msg.what == 6){
                    Log.e("OnlineFaqListActivity", "Constant.UPDATE_TITLE_ERROR");
                    OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
                    loadingRoundLayout.setVisibility(View.GONE);
                    netLayout.setVisibility(View.VISIBLE);
                    sendBroadCastToTypeListAct("category_list_error");
                }
            }
        };
    }
    /**
     * Sends an implicit broadcast that carries only the action string, with no extras.
     */
    public void sendBroadCastToTypeListAct(String actionString){
        Intent intent = new Intent(actionString);
        sendBroadcast(intent);
    }
    private void refreshPageInfo() {
        StringUtils.getWordString("index_tiao");
    }
    /*
     * 滑动onScroll
     * @Override
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView v, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        int temptemps = 1;
        // Skipped while a page load is pending, so lastItem keeps the value that triggered that
        // load.
        if(isScroll)
        {
            lastItem = firstVisibleItem + visibleItemCount;
            // The page is computed with rounding up. With 500 rows per page, a first visible row
            // of 495 with 5 rows visible gives lastItem 500, which divides evenly to page 1;
            // lastItem 501 gives 500/500+1 = page 2.
            if(lastItem % pageSize == 0)
                temptemps = lastItem/pageSize;
            else
                temptemps = lastItem/pageSize +1;
            // Only a change of page is reported, so scrolling within one page sends nothing.
            if(temptemps != currentScrollPage){
                currentScrollPage = temptemps;
                mHandler.sendEmptyMessage(UPDATE_WINDOW);
            }
        }
    }
    /*
     * 滑动onScrollStateChanged
     * @Override
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView v, int state) {
        if(isScroll){
            // Detects the end of the list: when all 20 rows of a 20-row list have been scrolled
            // into view, lastItem is 20 and equals the size.
            if(lastItem == faqlist.size())
            {
                // pageNo is advanced before the bound check, so it keeps growing on each
                // end-of-list scroll state change even when no page is loaded.
                pageNo++;
                if(pageNo>totalPage)return;
                // Selecting lastItem and clearing isScroll before the load is queued keeps later
                // scroll callbacks from starting a second load.
                listview.setSelection(lastItem);
                isScroll = false;
                mHandler.sendEmptyMessage(TITLE_UPDATE_START);
            }
        }
    }
    /**
     * The pageNo parameter hides the field of the same name; rows come from faqDao using pageSize
     * and the current type.
     */
    public List<FAQBean> getFAQBeanList(int pageNo){
        List<FAQBean> list = faqDao.getFaqPage(pageNo, pageSize,type);
        return list;
    }
}
