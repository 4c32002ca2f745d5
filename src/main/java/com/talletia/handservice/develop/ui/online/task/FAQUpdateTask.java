/*
 * Refreshes the locally stored FAQ list and categories on a background thread and reports through
 * the Handler. run fetches the supported FAQ ids, clears the FAQ table when the stored language
 * differs from the device language, prunes unsupported rows, downloads up to 1000 FAQs and prunes
 * again. It then either stops with message 5 or 6 when the table is empty after a failed download,
 * or updates the categories and sends message 3. Both pruning helpers hand ComContext.FaqIdList to
 * FAQDao, so they act on whatever id list is held there when they run.
 */
package com.talletia.handservice.develop.ui.online.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.CategoryBean;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.FAQListBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.Constant;
import com.talletia.handservice.develop.ui.online.common.FaqDataUtils;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.dao.CategoryDao;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;

import java.util.List;

/**
 *
 * @ClassName: FAQUpdateTask
 * @Description: TODO(用于更新FAQ内容、FAQ类别内容和支持的FAQ的ID)
 */
public class FAQUpdateTask extends Thread {

    private static String LOG_TAG = "FAQUpdateTask";
    private Activity mContext;
    private Handler mHandler;

    public FAQUpdateTask(Activity ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    @Override
    public void run() {

        // The flag is read before the update, so a value still null here is set to ON only after a
        // successful download.
        String loginFlag = ComContext.getConfig(mContext, "firstLogin"); // 判断是否首次登陆标志

        try {
            getAllSupportFaqId(); // 获取支持的FAQ的ID
        } catch (Exception e) {

        }

        String lastLan = ComContext.getConfig(mContext, "lastLanFaq");
        String curLan = mContext.getResources().getConfiguration().locale.getLanguage();

        // Only a previously stored language that differs from the device language updates
        // lastLanFaq and clears the table; a null stored value skips this step entirely.
        if (lastLan != null) {

            if (!curLan.equals(lastLan)) {
                ComContext.writeConfig(mContext, "lastLanFaq", curLan);
                deleteAllFaqFromDatabase();
            }
        }

        // 删除不支持的FAQ的信息
        deleteFaqNotSupportFromDatabase();

        int flag = saveOrUpdateFaq(); // 获取FAQ信息
        // Pruning again after the save removes rows the download just added whose ids are outside
        // the supported list.
        deleteFaqNotSupportFromDatabase();

        // Both failure results fall through to the category update when the table still holds
        // FAQs, so the run ends with message 3 just as on success; only an empty table stops it
        // with message 5 or 6.
        if (flag == Constant.FAQ_NOT_NULL) {
            Log.e(LOG_TAG, "FAQUpdateTask title success");

            if (loginFlag == null) {
                ComContext.writeConfig(mContext, "firstLogin", "ON");
            }

        } else if (flag == Constant.FAQ_NULL) {
            Log.e(LOG_TAG, "FAQUpdateTask FAQ_NULL");

            FAQDao faqDao = new FAQDao(mContext);
            int totalRecord = faqDao.getFaqTotalCount();
            if (totalRecord == 0) {
                mHandler.sendEmptyMessage(5);
                return;
            }

        } else if (flag == Constant.FAQ_NETWORK_ERROR) {
            Log.e(LOG_TAG, "FAQUpdateTask title network error ");

            FAQDao faqDao = new FAQDao(mContext);
            int totalRecord = faqDao.getFaqTotalCount();
            if (totalRecord == 0) { // 提示用户网络出错了，并不影响查看已存入的FAQ信息，所以此处在没有FAQ记录时才通知用户
                Message msg = mHandler.obtainMessage();
                msg.what = 6;
                mHandler.sendMessage(msg);
                return;
            }
        }

        // The category result is only logged, and message 3 is sent either way.
        if (saveOrUpdateFAQCate()) {
            Log.e("FaqUpdateTask", "FAQUpdateTask category success");
        } else {
            Log.e("FaqUpdateTask", "FAQUpdateTask category failure");
        }
        mHandler.sendEmptyMessage(3);
    }

    /**
     * @return void
     * @Title: getAllSupportFaqId
     * @Description: TODO(调用FaqDataUtils的getAllFaqIdFromServer函数)
     */
    private void getAllSupportFaqId() {
        try {
            FaqDataUtils.getAllFaqIdFromServer(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return boolean
     * @Title: saveOrUpdateFAQCate
     * @Description: TODO(更新FAQ类别)
     */
    private boolean saveOrUpdateFAQCate() {
        // Returns true only when a non-empty category list was saved; a null or empty list or any
        // exception gives false.
        boolean isSuc = false;
        try {
            List<CategoryBean> list = FaqDataUtils.getFAQClass(mContext); // 获取所有类别数据
            if (list != null && list.size() > 0) {
                CategoryDao dao = new CategoryDao(mContext);
                dao.saveOrUpdateCate(list);
                isSuc = true;
            }
        } catch (Exception ex) {
            isSuc = false;
            LogUtils.error(ex.getMessage(), ex, LOG_TAG);
        }
        return isSuc;
    }

    /**
     * @return int
     * @Title: saveOrUpdateFaq
     * @Description: TODO(更新FAQ列表)
     */
    private int saveOrUpdateFaq() {
        // The result starts as FAQ_NULL, so a status outside the three handled ones, or
        // FAQ_NOT_NULL with an empty list, also returns FAQ_NULL.
        int flag = Constant.FAQ_NULL;

        try {
            /**
             * 第一个参数页码，也就是要显示第几页数据给用户 第二个参数页面显示FAQ条目数
             * 第三个参数排序方式（title），//以faq标题进行排列（注意："faq_id", "category_id" "faq_title"这些单词全部小写）
             * 第四个参数1 根据第三个参数的值进行升序 每页显示的数据顺序，== 0 根据第三个参数的值进行逆序,==2 根据faq_id从小到大排列；
             */
            FAQListBean listBean = FaqDataUtils.getFAQList(mContext, 1, 1000, "title", 1);
            if (listBean != null) {
                int status = listBean.getStatus();

                if (status == Constant.FAQ_NOT_NULL) {

                    List<FAQBean> list = listBean.getFAQBeanList(); // 得到返回的所有FAQ列表
                    Log.e(LOG_TAG, "FAQUpdateTask list.size()" + list.size());

                    if (list != null && list.size() > 0) {

                        FAQDao faqDao = new FAQDao(mContext);
                        faqDao.saveDeleteOrUpdate(list);

                        flag = Constant.FAQ_NOT_NULL; // 返回的FAQ列表数据不为空
                        Log.e(LOG_TAG, "FAQUpdateTask flag 0");
                    }

                } else if (status == Constant.FAQ_NULL) {
                    flag = Constant.FAQ_NULL; // 返回FAQ列表为空
                } else if (status == Constant.FAQ_NETWORK_ERROR) {
                    flag = Constant.FAQ_NETWORK_ERROR; // 网络异常的情况
                }

            } else {
                flag = Constant.FAQ_NULL;
                Log.e(LOG_TAG, "Constant.FAQ_NULL");
            }
        } catch (Exception e) {
            // An exception maps to FAQ_NULL, not to the network error, so a failed request with an
            // empty table leads run to send message 5 rather than 6.
            flag = Constant.FAQ_NULL;
            Log.e(LOG_TAG, "Constant.FAQ_NULL");
        }

        return flag;
    }

    /**
     * @return void
     * @Title: deleteFaqNotSupportFromDatabase
     * @Description: TODO(删除所有不支持的FAQ)
     */
    private void deleteFaqNotSupportFromDatabase() {
        FAQDao dao = new FAQDao(mContext);
        dao.DeleteNotSupportFaqFromDB(ComContext.FaqIdList);
    }

    /**
     * This is used only after a language change, once the supported ids have been fetched at the
     * start of run.
     */
    private void deleteAllFaqFromDatabase() {
        FAQDao dao = new FAQDao(mContext);
        dao.DeleteAllFaqFromDB(ComContext.FaqIdList);
    }

}
