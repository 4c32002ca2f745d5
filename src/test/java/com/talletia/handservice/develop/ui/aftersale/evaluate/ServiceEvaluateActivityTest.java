package com.talletia.handservice.develop.ui.aftersale.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.labour.bean.ChatBean;
import com.talletia.handservice.develop.ui.labour.domain.ReceiveChatMsg;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;
import com.talletia.handservice.host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ServiceEvaluateActivityTest {
	private static JSONObject agent(String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://livechat.example/api/agent").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		return new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void ratingOfTheLastChatReachesTheServer() throws Exception {
		Device.setUp();
		agent("a=reset");
		Application app = RuntimeEnvironment.getApplication();
		SharePreferenceUtil spu = new SharePreferenceUtil(app);
		ReceiveChatMsg chat = ChatBean.demandChat("http://livechat.example/api/chat", 1, 59, "visitor2", "visitor2",
				"#params:refer_page_url,android", 0, "");
		spu.saveSharedPreferences("CHATID", chat.getChatId());
		spu.saveSharedPreferences("JSESSIONID", chat.getJsessionId());

		ServiceEvaluateActivity activity = Robolectric.buildActivity(ServiceEvaluateActivity.class).setup().get();
		((RatingBar) activity.findViewById(R.id.as_ratingbar)).setRating(5);
		((EditText) activity.findViewById(R.id.as_evaluate_edit)).setText("solved at once");
		activity.findViewById(R.id.as_commit).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(app.getString(R.string.opt_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		JSONObject record = agent("a=list").getJSONArray("chats").getJSONObject(0);
		assertEquals(5, record.getInt("rating"));
		assertEquals("solved at once", record.getString("desc"));
	}
}
