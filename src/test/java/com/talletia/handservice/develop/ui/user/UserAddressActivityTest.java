/*
 * Tests for the address list and its add or edit form against the UserRoutes stub. The user id set
 * on the UserLoginController singleton picks the data: "10001" has two addresses, "10002" starts
 * with none, and an empty id makes the load fail. submitForm runs the form from the intent the
 * list started and hands its result back through receiveResult, since Robolectric does not deliver
 * activity results by itself. serverList reads the stored address JSON through the controller to
 * check what the server keeps.
 */
package com.talletia.handservice.develop.ui.user;

import static com.talletia.handservice.host.Device.waitFor;
import static com.talletia.handservice.develop.ui.user.UserLoginActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.RegionChooseActivity;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.UserRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAddressActivityTest {
	@Before
	public void setUp() {
		Device.setUp();
		UserRoutes.reset();
		ShadowToast.reset();
		// Every test starts as user "10001" unless it sets another id first.
		UserLoginController.getInstance().setIdMsg("10001");
	}

	/**
	 * Opens the list and returns only after the loading view is hidden.
	 */
	private UserAddressActivity openList() throws Exception {
		UserAddressActivity list = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
		awaitLoaded(list);
		return list;
	}

	private static void awaitLoaded(UserAddressActivity list) throws Exception {
		waitFor(() -> list.findViewById(R.id.loading_data_progress_layout).getVisibility() == View.GONE);
	}

	/**
	 * The scroll layout holds one child view per address, in list order.
	 */
	private static LinearLayout items(Activity list) {
		return (LinearLayout) list.findViewById(R.id.address_scrollayout);
	}

	/** Fills and submits the form started by the list, and hands its result back. */
	private static AddAddressActivity submitForm(UserAddressActivity list, IntentForResult started, String name,
			String phone, String street) throws Exception {
		// Built from the list's intent, the form gets the extras that mark it as add or modify.
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, started.intent).setup().get();
		((EditText) form.findViewById(R.id.name)).setText(name);
		((EditText) form.findViewById(R.id.phone)).setText(phone);
		((EditText) form.findViewById(R.id.detail_address)).setText(street);
		form.findViewById(R.id.submit).performClick();
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The started intent is returned with RESULT_OK and no data, and the list then reloads,
		// which awaitLoaded waits out.
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
		awaitLoaded(list);
		return form;
	}

	private static JSONArray serverList() throws Exception {
		// The stored addresses sit under the "address" key, and their positions match the children
		// of the list.
		return new JSONObject(UserLoginController.getInstance().getAddress()).getJSONArray("address");
	}

	@Test
	public void listShowsAddressesAndTheDefaultOne() throws Exception {
		UserAddressActivity list = openList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.add_address_layout).getVisibility());
		// User "10001" has two addresses, and only the first shows the default label.
		assertEquals(2, items(list).getChildCount());
		TextView first = items(list).getChildAt(0).findViewById(R.id.default_address);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(string(R.string.user_info_default_address), first.getText().toString());
		assertEquals(View.GONE, items(list).getChildAt(1).findViewById(R.id.default_address).getVisibility());
		// The detail line joins province, city, district and street with no separators.
		assertEquals("BeijingBeijingHaidianZhongguancun Street 8",
				((TextView) items(list).getChildAt(1).findViewById(R.id.detail_address)).getText().toString());
	}

	@Test
	public void addWithChosenCityThenEdit() throws Exception {
		UserAddressActivity list = openList();
		list.findViewById(R.id.add_address_layout).performClick();
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(UserUtil.CODE_ADDRESS_ADD, started.requestCode);

		// the city chooser leaves its choice in the region store
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, started.intent).setup().get();
		// nothing stored yet: the after-sale default region
		assertEquals("Beijing · Beijing", ((TextView) form.findViewById(R.id.city_name)).getText().toString());
		// This form is used only to test the city chooser and is finished below; submitForm then
		// builds a fresh form from the same intent.
		form.findViewById(R.id.province_city_layout).performClick();
		IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(RegionChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
		// The chooser activity is not run: the test writes the region store directly, then
		// delivers result code 1 so the form re-reads it.
		new MiscHelper(form).writeProvinceCity("Zhejiang", "Hangzhou");
		shadowOf(form).receiveResult(chooser.intent, 1, null);
		assertEquals("Zhejiang · Hangzhou", ((TextView) form.findViewById(R.id.city_name)).getText().toString());
		form.finish();

		// The street contains a newline, which the list shows removed: "WestLake\nRoad9" after
		// "Zhejiang" and "Hangzhou" gives "ZhejiangHangzhouWestLakeRoad9".
		submitForm(list, started, "WangWu", "13512345678", "WestLake\nRoad9");
		assertEquals(3, items(list).getChildCount());
		JSONObject added = serverList().getJSONObject(2);
		assertEquals("ZhejiangHangzhouWestLakeRoad9", ((TextView) items(list).getChildAt(2)
				.findViewById(R.id.detail_address)).getText().toString());
		// The new record has an empty area and isDefault "0", since the list already had a
		// default.
		assertEquals("", added.getString("userArea"));
		assertEquals("0", added.getString("isDefault"));

		// Clicking an existing item opens the same form in modify mode.
		items(list).getChildAt(2).performClick();
		started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(UserUtil.CODE_ADDRESS_MODIFY, started.requestCode);
		AddAddressActivity edit = submitForm(list, started, "WangWu", "13512345678", "LakeRoad10");
		assertEquals(string(R.string.user_info_modify_address), ((TextView) edit.findViewById(R.id.title)).getText().toString());
		assertEquals(string(R.string.user_modify_address_success), ShadowToast.getTextOfLatestToast());
		assertEquals(3, items(list).getChildCount());
		// The edit keeps three items and rewrites the stored street of the third record.
		assertEquals("LakeRoad10", serverList().getJSONObject(2).getString("userAddress"));
	}

	@Test
	public void firstAddressIsDefaultAndFiveIsTheLimit() throws Exception {
		// User "10002" starts with no addresses, so the empty-list view shows.
		UserLoginController.getInstance().setIdMsg("10002");
		UserAddressActivity list = openList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_address_layout).getVisibility());

		list.findViewById(R.id.add_address_layout).performClick();
		submitForm(list, shadowOf(list).getNextStartedActivityForResult(), "Zhou", "13900139000", "Road1");
		// The first address added becomes the default.
		assertEquals(View.VISIBLE, items(list).getChildAt(0).findViewById(R.id.default_address).getVisibility());

		// Four more are added straight through the controller for i from 2 to 5, giving five in
		// all.
		for (int i = 2; i <= 5; i++) {
			AddressInfo info = new AddressInfo();
			info.setName("Zhou");
			info.setPhone("13900139000");
			info.setAddress("Road" + i);
			UserLoginController.getInstance().addAddress(info);
		}

		// The list is opened again so it reloads and shows all five.
		list = openList();
		assertEquals(5, items(list).getChildCount());
		list.findViewById(R.id.add_address_layout).performClick();
		assertEquals(string(R.string.user_info_address_limit), ShadowToast.getTextOfLatestToast());
		// At five, the add button only shows a toast, and no form is started.
		assertNull(shadowOf(list).getNextStartedActivityForResult());
	}

	@Test
	public void formChecksItsInput() {
		// Built without an intent, the form runs its local checks only.
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		((EditText) form.findViewById(R.id.name)).setText("Zhou");
		form.findViewById(R.id.submit).performClick();
		// A name with no street is refused first.
		assertEquals(string(R.string.user_incorrect_address), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.detail_address)).setText("Road1");
		((EditText) form.findViewById(R.id.phone)).setText("1390013");
		form.findViewById(R.id.submit).performClick();
		// A seven-digit phone is refused next, and the loading view stays hidden because no
		// request is sent.
		assertEquals(string(R.string.user_username_less_length), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, form.findViewById(R.id.forget_pwd_loading).getVisibility());
	}

	@Test
	public void failedLoadOffersARetry() throws Exception {
		// An empty id makes the load fail, and the add button is hidden along with the retry view
		// shown.
		UserLoginController.getInstance().setIdMsg("");
		UserAddressActivity list = openList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.network_failure_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.add_address_layout).getVisibility());

		UserLoginController.getInstance().setIdMsg("10001");
		// With a valid id set, tapping the failure view reloads the list, which then shows user
		// "10001"'s two addresses.
		list.findViewById(R.id.network_failure_layout).performClick();
		awaitLoaded(list);
		assertEquals(View.GONE, list.findViewById(R.id.network_failure_layout).getVisibility());
		assertEquals(2, items(list).getChildCount());
	}
}
