/*
 * Lists service points for one chosen province and city, read from a bundled JSON data file.
 * onCreate restores the saved choice, wires the list adapter and starts loadData. loadData parses
 * the file on a worker thread into orgList, then runs fillData on the main thread to filter it
 * into the adapter. Messages posted through handler drive the rest: the empty tip, a cache refresh
 * after a parse, or a download prompt whose bytes are saved to cache before loadData runs again.
 * Picking a city persists the choice and refilters, and the screen closes on resume when no user
 * id is stored.
 */
package com.talletia.station.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.station.bean.OrgBean;
import com.talletia.station.lib.BaseActivity;
import com.talletia.station.lib.BeanAdapter;
import com.talletia.station.lib.CacheInputStream;
import com.talletia.station.lib.NetWorkCache;
import com.talletia.station.lib.Ref;
import com.talletia.station.lib.Store;
import com.talletia.station.net.HttpCallBack;
import com.talletia.station.net.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetWorkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * MENUE_INFO is a menu item id and the MSG_ values are message codes, so sharing the value 0
	 * causes no clash: each is matched in its own switch.
	 */
	public static final int MENUE_INFO = 0;
	public static final int MSG_TIP_ERROR = 0;
	public static final int MSG_CHECK_EMPTY = 1;
	public static final int MSG_UPDATE_CACHE = 2;

	private TextView buttonCity;
	BeanAdapter<OrgBean> adapter;
	private ListView listView;
	private String province;
	private String city;
	public CacheInputStream cache;
	/**
	 * Holds every parsed entry across all provinces and is added to only while it is empty; the
	 * adapter holds the filtered subset.
	 */
	List<OrgBean> orgList = new ArrayList<OrgBean>();

	/**
	 * Matching uses contains, not equals, so a choice that is part of a longer name also matches
	 * that name. It runs on the main thread, where the list view reads the adapter's list; the
	 * refresh and the empty check go through the handler.
	 */
	final void fillData() {
		List<OrgBean> tempList = new ArrayList<OrgBean>();
		for (OrgBean orgBean : orgList) {
			if (orgBean.dotProvinces.contains(province)
					&& orgBean.dotCity.contains(city))
				tempList.add(orgBean);
		}
		adapter.list().clear();
		adapter.list().addAll(tempList);
		tempList.clear();
		handler.handNotifyDatasetChanged(adapter);
		handler.sendEmptyMessage(MSG_CHECK_EMPTY);
	}

	final void loadData(final CacheInputStream cache) {
		// Shows progress and hides the tip before loading; MSG_CHECK_EMPTY reverses this only when
		// the filter matches nothing.
		findViewById(Ref.id(context, "progress")).setVisibility(View.VISIBLE);
		findViewById(Ref.id(context, "tips")).setVisibility(View.GONE);

		new Thread() {

			@Override
			public void run() {
				try {
					// Parsing happens only while orgList is empty, so a later call after a
					// download keeps the entries already held and just refilters.
					if (orgList.isEmpty()) {
						StringBuffer sb = new StringBuffer();

						// Reads the bundled asset file, while the cache stream passed in is only
						// closed. Lines are joined without separators, which the JSON parser
						// tolerates.
						InputStream open = getAssets().open("rma_data.json");
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(open));
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						reader.close();
						cache.close();

						// The data is keyed by province, then by city, each holding an array of entries
						JSONObject jsonObject = new JSONObject(sb.toString());
						Iterator<String> keys = jsonObject.keys();
						while (keys.hasNext()) {
							String province = keys.next();
							JSONObject cityObject = jsonObject
									.getJSONObject(province);

							Iterator<String> cityKeys = cityObject.keys();
							while (cityKeys.hasNext()) {

								String city = cityKeys.next();
								JSONArray cityArray = cityObject
										.getJSONArray(city);

								for (int i = 0; i < cityArray.length(); i++) {
									OrgBean orgBean = OrgBean.fromJsonArray(
											province, city,
											(JSONArray) cityArray.get(i));
									// Entries that fromJsonArray cannot turn into an OrgBean come
									// back null and are skipped.
									if (orgBean == null)
										continue;
									orgList.add(orgBean);
								}
							}
						}
						// Sent only after a full parse without an exception.
						handler.sendEmptyMessage(MSG_UPDATE_CACHE);
					}

				} catch (Exception e) {
					// A failure is reported as a toast, yet the filter below still runs, so an
					// empty result ends in the tip view.
					handler.handToast("Exception " + e.getMessage());
					e.printStackTrace();
				}
				// fillData changes the adapter's list, so it is posted to the main thread after
				// parsing has finished or failed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fillData();
					}
				});
			}
		}.start();
	}

	/**
	 * Drives the data download. onStart shows the progress dialog that onResult later dismisses,
	 * so onStart must run first; the two share the dialog field.
	 */
	HttpCallBack downCallBack = new HttpCallBack() {

		Dialog dialog;

		@Override
		public void onResult(AsyncTask asyncTask, byte[] results) {
			dialog.dismiss();
			// A null result means no data arrived, so the download prompt is shown again.
			if (results == null) {
				handler.sendEmptyMessage(MSG_TIP_ERROR);
			} else {
				try {
					// A failed save is only logged; loadData still runs.
					cache.save(results);
				} catch (IOException e) {
					e.printStackTrace();
				}
				loadData(cache);
			}
		}

		@Override
		public void onStart(final AsyncTask asyncTask) {
			dialog = ProgressDialog.show(context, "提示", "正在准备数据...");
			dialog.setCancelable(true);
			// Cancelling stops the task and brings the download prompt back, since MSG_TIP_ERROR
			// is what shows it.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					asyncTask.cancel(true);
					handler.handToast("用户取消.");
					handler.sendEmptyMessage(MSG_TIP_ERROR);
				}
			});
		}
	};

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case MSG_TIP_ERROR:
			// The prompt cannot be dismissed; its only button starts the download, whose outcome
			// is handled by downCallBack.
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("第一次使用需要准备数据文件,请耐心等待.")
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new HttpGetAsyncTask(context, downCallBack)
											.execute("http://service.example/palm/sendDot.html");
								}
							}).setCancelable(false).show();
			break;
		case MSG_CHECK_EMPTY:
			// When the filter matched nothing, progress is hidden and the tip shown; a non-empty
			// list leaves both views as they are.
			if (adapter.list().isEmpty()) {
				findViewById(Ref.id(context, "progress")).setVisibility(
						View.GONE);
				findViewById(Ref.id(context, "tips")).setVisibility(
						View.VISIBLE);
			}
			break;
		case MSG_UPDATE_CACHE:
			// Starts a NetWorkCache once a parse has filled orgList.
			new NetWorkCache(context).start();
			break;
		}
	}

	/**
	 * Request code matched in onActivityResult to recognise the city picker's reply.
	 */
	int REQUEST_PICK_CITY = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_CITY && resultCode == RESULT_OK) {
			// The picker answers with Province and City extras. These are shown as province/city,
			// saved in Store for the next onCreate and applied by refiltering.
			province = data.getExtras().getString("Province");
			city = data.getExtras().getString("City");

			buttonCity.setText(province + "/" + city);
			Store.getInstance(context).putString("province", province);
			Store.getInstance(context).putString("city", city);
			fillData();
		}
	}

	@Override
	public void onClick(View view) {
		// City picking is ignored until orgList has entries, and the picker opens on the current
		// choice.
		if (view.getId() == Ref.id(context, "city") && !orgList.isEmpty()) {

			Intent intent = new Intent(context, CityPickActivity.class);
			intent.putExtra("Province", province);
			intent.putExtra("City", city);
			startActivityForResult(intent, REQUEST_PICK_CITY);
		}
	}

	View.OnClickListener mapClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each of these row listeners reads the OrgBean that onGetView or onItemClick put in
			// the clicked view's tag.
			OrgBean orgBean = (OrgBean) v.getTag();
			Intent intent = new Intent(context, MapActivity.class);
			intent.putExtra("name", orgBean.orgName);
			intent.putExtra("latitude", orgBean.getLatitude());
			intent.putExtra("longitude", orgBean.getLongitude());
			startActivity(intent);
		}
	};

	View.OnClickListener callClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OrgBean orgBean = (OrgBean) v.getTag();
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + orgBean.contTelPhone));
			startActivity(intent);
		}
	};

	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrgBean orgBean = (OrgBean) v.getTag();
			Intent intent = new Intent(context, NetDetailsActivity.class);
			intent.putExtra("name", orgBean.orgName);
			intent.putExtra("serviceObject", orgBean.serviceObject);
			intent.putExtra("phone", orgBean.contTelPhone);
			intent.putExtra("address", orgBean.dotAddress);
			intent.putExtra("latitude", orgBean.getLatitude());
			intent.putExtra("longitude", orgBean.getLongitude());
			// Saves the chosen entry's id in Store before the details screen opens; the extras use
			// the keys NetDetailsActivity reads.
			Store.getInstance(context).putString("dotId", orgBean.id);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Ref.layout(context, "rma_activity_network"));

		buttonCity = (TextView) findViewById(Ref.id(context, "city"));

		// Restores the last choice, falling back to a fixed default province and city on first
		// use.
		province = Store.getInstance(context).getString("province", "广东");
		city = Store.getInstance(context).getString("city", "深圳");
		buttonCity.setText(province + "/" + city);

		listView = (ListView) findViewById(Ref.id(context, "list"));
		listView.setEmptyView(findViewById(Ref.id(context, "empty_layout")));
		adapter = new BeanAdapter<OrgBean>(this, "rma_org_item") {
			@Override
			protected void onGetView(int position, View convertView,
					ViewGroup parent, OrgBean bean) {
				TextView tvName = (TextView) convertView
						.findViewById(Ref.id(context, "name"));
				TextView tvAddress = (TextView) convertView
						.findViewById(Ref.id(context, "address"));
				TextView tvCall = (TextView) convertView
						.findViewById(Ref.id(context, "call"));

				tvName.setText(bean.orgName);
				tvAddress.setText(bean.dotAddress);
				tvCall.setText(bean.contTelPhone);

				Button button = (Button) convertView.findViewById(Ref.id(
						context, "button"));

				// A focusable button inside a list row would keep the row from receiving item
				// clicks, so it is made non-focusable.
				button.setFocusable(false);
				button.setTag(bean);
				button.setOnClickListener(itemClick);

				tvCall.setTag(bean);
				tvCall.setOnClickListener(callClick);

				// A zero latitude means no location: the address keeps only the position icon and
				// its click handler is cleared. Otherwise the address gets the map icon on the
				// right and opens the map when tapped.
				if (bean.getLatitude() == 0) {
					tvAddress.setOnClickListener(null);
					int d = Ref.drawable(context, "rma_position");
					tvAddress.setCompoundDrawablesWithIntrinsicBounds(d, 0,
							0, 0);
				} else {
					tvAddress.setTag(bean);
					tvAddress.setOnClickListener(mapClick);
					int p = Ref.drawable(context, "rma_position");
					int m = Ref.drawable(context, "rma_map");
					tvAddress.setCompoundDrawablesWithIntrinsicBounds(p, 0,
							m, 0);
				}
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View imageView,
					int position, long arg3) {
				// Row clicks reuse itemClick by tagging the row view with the entry at that
				// position.
				imageView.setTag(adapter.list().get(position));
				itemClick.onClick(imageView);
			}
		});
		// The cache stream is created before the first load and is where downloaded bytes are
		// saved.
		cache = new CacheInputStream(context, "new_data.json");
		loadData(cache);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one action-bar item whose id MENUE_INFO opens InfoActivity.
		MenuItem menuItem = menu.add(0, MENUE_INFO, 0, "个人中心");
		menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem.setIcon(Ref.drawable(context, "rma_person"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENUE_INFO:
			startActivity(InfoActivity.class);
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing userId reads as the empty default, so an absent or empty id closes the screen
		// on every resume.
		if (TextUtils.isEmpty(Store.getInstance(context).getString("userId", "")))
			finish();
	}
}
