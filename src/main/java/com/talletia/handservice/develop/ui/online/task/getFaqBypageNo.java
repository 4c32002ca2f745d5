/*
 * Prepares the first page of FAQs on a background thread, clearing stored data when the app
 * version or device language changes, and reports through the Handler. run compares the stored
 * VERSIONNAME and VERSIONCODE with the current ones and resets config and the FAQ table on a first
 * run or a version change. On a language change it resets, downloads and returns at once.
 * Otherwise it reads the download status and time kept in Preferences: it downloads again when no
 * download has succeeded or the last success is at least three days old, and uses the stored rows
 * otherwise. The paths end by sending message 3, 5 or 6.
 */
package com.talletia.handservice.develop.ui.online.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.FAQListBean;
import com.talletia.handservice.develop.ui.online.bean.ResponseBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.Constant;
import com.talletia.handservice.develop.ui.online.common.FaqDataUtils;
import com.talletia.handservice.develop.ui.online.common.FaqInfoHelp;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.develop.util.Preferences;

import java.util.List;

/**
 *
 * @ClassName: getFaqBypageNo
 * @Description: TODO(通过翻页方式获取第一页FAQ，并根据版本和语言变化清理旧数据)
 */
public class getFaqBypageNo extends Thread {
	String TAG = "getFaqBypageNo";
	private Activity mContext;
	private Handler mHandler;

	public getFaqBypageNo(Activity ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	public void run() {

		String versionName = ComContext.getConfig(mContext, "VERSIONNAME"); // 获取保存到配置中的版本名
		String versionCode = ComContext.getConfig(mContext, "VERSIONCODE"); // 获取保存到配置中的版本号

		// A missing version value counts as a first run: config and the three-FAQ status are
		// reset, the current versions and language are stored, and the table is emptied; the
		// status reset then sends run to a fresh download below.
		if (versionName == null || versionCode == null) { // 首次登陆，为获取数据做准备，比如：设置配置参数，清空数据库
			Log.e(TAG, "first login");
			clearConfig(mContext);
			ComContext.writeConfig(mContext, "VERSIONNAME", ComContext.getPhoneVersion(mContext));
			ComContext.writeConfig(mContext, "VERSIONCODE", ComContext.getInnerVersion(mContext));
			// The DAO is created before the clear only so the row count can be logged before and
			// after it.
			FAQDao faqDao = new FAQDao(mContext);
			Log.e(TAG, "first login faq total a=" + faqDao.getFaqTotalCount());
			clearDatabase(mContext);
			Log.e(TAG, "first login faq total b=" + faqDao.getFaqTotalCount());

			String lastLan = mContext.getResources().getConfiguration().locale.getLanguage();
			ComContext.writeConfig(mContext, "lastLanOnline", lastLan);
		}

		else if (!versionName.equalsIgnoreCase(ComContext.getPhoneVersion(mContext))
				|| !versionCode.equalsIgnoreCase(ComContext.getInnerVersion(mContext))) { // 程序版本发生变化，为获取数据做准备，比如：设置配置参数，清空数据库

			// A version change resets and clears the same way as a first run, but it does not
			// store the current language here.
			Log.e(TAG, "first login login");
			clearConfig(mContext);
			ComContext.writeConfig(mContext, "VERSIONNAME", ComContext.getPhoneVersion(mContext));
			ComContext.writeConfig(mContext, "VERSIONCODE", ComContext.getInnerVersion(mContext));
			FAQDao faqDao = new FAQDao(mContext);
			Log.e(TAG, "first login faq total c=" + faqDao.getFaqTotalCount());
			clearDatabase(mContext);

			Log.e(TAG, "first login faq total d=" + faqDao.getFaqTotalCount());

		} else {
			Log.e(TAG, "not first login");
			// 在非第一次登录的情况下，应该判断是否语言切换，如当前语言和上次的语言设置不同，则清除掉上次的FAQ数据，获取当前语言的FAQ数据
			String lastLan = ComContext.getConfig(mContext, "lastLanOnline");
			String curLan = mContext.getResources().getConfiguration().locale.getLanguage();

			Log.e(TAG, "lastLan:" + lastLan + ":curLan:" + curLan);

			// equals(null) is false, so a missing lastLanOnline value also takes this
			// language-change path.
			if (!curLan.equals(lastLan)) {
				clearConfig(mContext);
				ComContext.writeConfig(mContext, "VERSIONNAME", ComContext.getPhoneVersion(mContext));
				ComContext.writeConfig(mContext, "VERSIONCODE", ComContext.getInnerVersion(mContext));
				FAQDao faqDao = new FAQDao(mContext);
				Log.e(TAG, "language changed");
				clearDatabase(mContext);
				// 首次获取FAQ的个数
				getNew123FaqsData(mHandler, mContext);
				// The new language is stored after the download, and the return skips the
				// three-day check below.
				ComContext.writeConfig(mContext, "lastLanOnline", curLan);
				return;
			}
		}

		//如果是新手，从网络上取数据
		Preferences preferences = new Preferences(mContext);
		boolean threeFaqsStatus = preferences.get123FaqsStatus();
		long threeFaqsTimes = preferences.get123FaqsSuccessTime();

		if (threeFaqsStatus) {
			// 259200000 ms is 72 hours, so a success stored 80 hours ago downloads again and one
			// stored 10 hours ago uses the stored rows; a stored time of -1 always takes the
			// stored-row path.
			if (threeFaqsTimes != -1 && System.currentTimeMillis() - threeFaqsTimes >= 259200000) {
				Log.e(TAG, "getFaqBypageNo > 3 days");
				getNew123FaqsData(mHandler, mContext);
			} else {
				Log.e(TAG, "getFaqBypageNo " + " < 3 days");
				getOld123FaqsData(mHandler, mContext);
			}
		} else {
			Log.e(TAG, "getFaqBypageNo " + " first request");
			getNew123FaqsData(mHandler, mContext);
		}
	}

	/**
	 * @return void
	 * @Title: clearConfig
	 * @Description: TODO(软件版本发生变化时，清除相关配置信息)
	 */
	private void clearConfig(Activity mContext) {
		// Any exception is ignored, so run continues even when the reset fails; setting the status
		// to false makes run's next check request a fresh download.
		try {
			ComContext.clearConfig(mContext);
			Preferences preferences = new Preferences(mContext);
			preferences.set123FaqsStatus(false);
			preferences.set123FaqClearTime();
		} catch (Exception e) {
		}
	}

	/**
	 * @return void
	 * @Title: clearDatabase
	 * @Description: TODO(清空数据库)
	 */
	private void clearDatabase(Activity mContext) {
		FAQDao faqDao = new FAQDao(mContext);
		faqDao.clearDB();
	}

	/**
	 * @param mHandler
	 * @param context
	 * @return void
	 * @Title: getNew123FaqsData
	 * @Description: TODO(获取新数据)
	 */
	private void getNew123FaqsData(final Handler mHandler, Context context) {
		// The save runs first and the id fetch and pruning after it, so rows from this download
		// whose ids are not supported are removed straight away.
		int flag = saveOrUpdateFaq();
		getAllSupportFaqId();

		// 删除不支持的FAQ的信息
		deleteFaqNotSupportFromDatabase();

		// Only a successful download sets the status and success time that the three-day check in
		// run reads later.
		if (flag == Constant.FAQ_NOT_NULL) {
			Preferences preferences = new Preferences(context);
			preferences.set123FaqsStatus(true);
			preferences.set123FaqsSuccessTime();
			Log.e(TAG, "getFaqBypageNo title success");
		} else if (flag == Constant.FAQ_NULL) {
			Log.e(TAG, "getFaqBypageNo FAQ_NULL");

			FAQDao faqDao = new FAQDao(mContext);
			int totalRecord = faqDao.getFaqTotalCount();
			if (totalRecord == 0) {
				mHandler.sendEmptyMessage(5);
				return;
			} else {
				Log.e(TAG, "getFaqBypageNo show old data");
			}

		} else if (flag == Constant.FAQ_NETWORK_ERROR) {
			Log.e(TAG, "getFaqBypageNo title network error ");

			FAQDao faqDao = new FAQDao(mContext);
			int totalRecord = faqDao.getFaqTotalCount();
			// After a network error, fewer than 5 stored rows (the page size requested) count as
			// too few: with 3 rows, message 6 is sent and message 3 is not.
			if (totalRecord < 5) {
				Message msg = mHandler.obtainMessage();
				msg.what = 6;
				mHandler.sendMessage(msg);
				return;
			} else {
				Log.e(TAG, "getFaqBypageNo show old data");
			}
		}

		mHandler.sendEmptyMessage(3);

	}

	/**
	 * @param mHandler
	 * @param context
	 * @return void
	 * @Title: getOld123FaqsData
	 * @Description: TODO(获取老的数据)
	 */
	private void getOld123FaqsData(Handler mHandler, Context context) {

		FAQDao faqDao = new FAQDao(mContext);
		int totalRecord = faqDao.getFaqTotalCount();
		// No network request is made here; only the stored row count decides between message 5 and
		// message 3.
		if (totalRecord == 0) {
			mHandler.sendEmptyMessage(5);
		} else {
			Log.e(TAG, "getFaqBypageNo show old data");
			mHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * @return int
	 * @Title: saveOrUpdateFaq
	 * @Description: TODO(获取FAQ列表)
	 */
	private int saveOrUpdateFaq() {
		// The result stays FAQ_NULL unless the server status says otherwise, and any exception
		// also gives FAQ_NULL.
		int flag = Constant.FAQ_NULL;

		try {
			/**
			 * 第一个参数页码，也就是要显示第几页数据给用户 第二个参数页面显示FAQ条目数
			 * 第三个参数排序方式（title），//以faq标题进行排列（注意："faq_id", "category_id" "faq_title"这些单词全部小写）
			 * 第四个参数1 根据第三个参数的值进行升序 每页显示的数据顺序，== 0 根据第三个参数的值进行逆序
			 */
			FAQListBean listBean = FaqDataUtils.getFAQList(mContext, 1, 5, "title", 0);

			if (listBean != null) {
				int status = listBean.getStatus();

				if (status == Constant.FAQ_NOT_NULL) {

					List<FAQBean> list = listBean.getFAQBeanList(); // 得到返回的所有FAQ列表
					Log.e(TAG, "getFaqBypageNo list.size()" + list.size());

					// A FAQ_NOT_NULL status with a null or empty list keeps FAQ_NULL.
					if (list != null && list.size() > 0) {

						FAQDao faqDao = new FAQDao(mContext);
						faqDao.saveDeleteOrUpdate(list);

						flag = Constant.FAQ_NOT_NULL; // 返回的FAQ列表数据不为空
						Log.e(TAG, "getFaqBypageNo flag 0");
					}

				} else if (status == Constant.FAQ_NULL) {
					flag = Constant.FAQ_NULL; // 返回FAQ列表为空
				} else if (status == Constant.FAQ_NETWORK_ERROR) {
					flag = Constant.FAQ_NETWORK_ERROR; // 网络异常的情况
				}

			} else {
				flag = Constant.FAQ_NULL;
				Log.e(TAG, "FAQ_NULL");
			}
		} catch (Exception e) {
			flag = Constant.FAQ_NULL;
			Log.e(TAG, "FAQ_NULL");
		}

		return flag;
	}

	/**
	 * @return boolean
	 * @Title: loginFeedback
	 * @Description: TODO(将用户首次登陆信息反馈给服务器)
	 */
	private boolean loginFeedback() {
		// Returns true only when the network check passes and the response code ends in "100"; no
		// network, a null response or any exception, including one from a null code, gives false.
		boolean flag;
		try {
			if (FaqInfoHelp.checkNetWork(mContext)) {
				ResponseBean bean = FaqDataUtils.LonginFeedback(mContext);
				if (bean == null) {
					flag = false;
				} else {
					if (bean.getCode().endsWith("100")) {
						flag = true;
					} else {
						flag = false;
					}
				}
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}

		return flag;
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
	 * @return void
	 * @Title: deleteFaqNotSupportFromDatabase
	 * @Description: TODO(删除所有不支持的FAQ)
	 */
	private void deleteFaqNotSupportFromDatabase() {
		// This acts on ComContext.FaqIdList as it is when called, which in getNew123FaqsData is
		// right after the id fetch.
		FAQDao dao = new FAQDao(mContext);
		dao.DeleteNotSupportFaqFromDB(ComContext.FaqIdList);
	}
}
