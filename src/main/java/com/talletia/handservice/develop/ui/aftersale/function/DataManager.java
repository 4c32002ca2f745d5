/*
 * Keeps the local table of service sites for the current city in step with the server and hands a
 * filtered, sorted list to a MessageHandler. loadData reads the stored city and its last sync
 * time, fetches that city's sites through Requester when the network is up, merges them into the
 * database with updateDB, records a new time, then reads the table back through loadDataFromDB.
 * loadDataFromDB builds the site objects and works out each site's distance from longiLatiPair,
 * which setMyPositionInfo or setLongiLatiPair must fill first; -1 in either slot means the
 * position is unknown. It then keeps only sites accepted by MiscHelper.isEffectiveSite, sorts them
 * and passes them to the handler as message 1. updateDBBatch and updateDBBatchReplace do the same
 * merge with one list call per kind of change.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.http.Requester;
import com.talletia.handservice.develop.map.LocationInfo;
import com.talletia.handservice.develop.map.MapUtil;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;
import com.talletia.handservice.develop.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

	MessageHandler handler;
	Activity mContext;
	/**
	 * User position as {longitude, latitude}; -1 in either slot means unknown and turns off
	 * distance calculation in loadDataFromDB.
	 */
	double[] longiLatiPair = {-1, -1};
	
	public DataManager(Activity mContex, MessageHandler handler) {
		this.mContext = mContex;
		this.handler = handler;
	}

	/**
	 * With a location, stores its coordinates and writes its province and city to preferences, so
	 * the next loadData queries that city. With null, resets both coordinates to -1 and writes the
	 * default province and city from resources only when the stored city and province both read
	 * back empty; a city already stored is kept.
	 */
	public void setMyPositionInfo(LocationInfo myLocationInfo) {
		MiscHelper preference = new MiscHelper(mContext);
		String mCurCity = "";
		if (myLocationInfo != null) {
			Log.e("city", "mCurCity: " + myLocationInfo.getLongitude());
			longiLatiPair[0] = myLocationInfo.getLongitude();
			longiLatiPair[1] = myLocationInfo.getLatitude();
			mCurCity = myLocationInfo.getCity();
			String mCurProvince = myLocationInfo.getProvince();
			preference.writeProvinceCity(mCurProvince, mCurCity);
			Log.e("city", "mCurCity: " + myLocationInfo.getCity());
			Log.e("city", "myLocationInfo.getProvince(): "
					+ myLocationInfo.getProvince());
		} else {
			longiLatiPair[0] = -1;
			longiLatiPair[1] = -1;
			
			String default_city = "";
			String default_province = "";
			if ("".equals(preference.readCity(default_city)) 
					&& "".equals(preference.readProvince(default_province))) {
				mCurCity = mContext.getString(R.string.as_default_city);
				String mCurProvince = mContext.getString(R.string.as_default_province);
				preference.writeProvinceCity(mCurProvince, mCurCity);
			}
		}
		
		Log.e("city", "longiLatiPair[0]: " + longiLatiPair[0] + 
				" longiLatiPair[1]: " + longiLatiPair[1]);
	}
	
	/**
	 * Keeps the caller's array itself rather than a copy, so MessageHandler and this class share
	 * one position array after this call.
	 */
	public void setLongiLatiPair(double[] longiLatiPair) {
		this.longiLatiPair = longiLatiPair;
	}

	/**
	 * Runs network and database work on the calling thread; MessageHandler calls it from a new
	 * worker thread.
	 */
	public void loadData() {

		String mCurCity = new MiscHelper(mContext).readCity(mContext.getString(R.string.as_default_city));

		// An empty string here means no sync time is stored for the city; it is passed to the
		// server request unchanged.
		String lastDate = DataBaseHelper.readTime(mContext, mCurCity);
		boolean hasDB = !"".equals(lastDate);

		boolean isConnected = NetUtil.isConnected(mContext);

		if (isConnected) {
			Log.d("dbdata", "get data from service start");
			Log.d("dbdata", "loadData lastDate: " + lastDate + "city: " + mCurCity);
			JSONArray jsonArray = Requester.getSiteList(mCurCity, lastDate);

			Log.d("dbdata", "get data from service end");

			// Only a non-empty response updates the table and the stored time; a failed or empty
			// reply leaves both alone, so the next call sends the same lastDate.
			if (jsonArray != null && jsonArray.length() > 0) {
				updateDB(jsonArray, mCurCity);

				DataBaseHelper.writeTime(mContext, mCurCity);
			}
		} else {
			Log.d("dbdata", "will get data from local");
		}

		// Runs whether or not the network step happened, so the view always gets a message 1,
		// offline with whatever the table already holds.
		loadDataFromDB();
	}

	/**
	 * Merges one row at a time: a code already stored for the city is updated, a new code is
	 * added, then every stored code missing from the response is deleted. Example: table {A, B},
	 * response {B, C}: B updated, C added, A deleted.
	 */
	public void updateDB(JSONArray jsonArray, String city) {

		// Returning early here means an empty response never reaches the delete step, so it cannot
		// empty the city's table.
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}

		ArrayList<String> codeListFromServser = new ArrayList<String>();

		ArrayList<String> codeListFromDB = DataBaseHelper.getCodes(mContext,
				city);

		if (codeListFromDB == null) {
			codeListFromDB = new ArrayList<String>();
		}

		Log.d("dbdata", "codeListFromDB len: "
				+ codeListFromDB.size());

		int len = jsonArray.length();
		Log.d("dbdata", "jsonArray len: " + len);

		for (int i = 0; i < len; i++) {
			ServiceSiteInfo site = getSiteInfo(jsonArray, i);

			String code = site.getCode();
			if (codeListFromDB.contains(code)) {
				DataBaseHelper.updateSite(mContext, code, site);
				Log.d("dbdata", "update: " + code);
			} else {
				DataBaseHelper.addSite(mContext, site);
				Log.d("dbdata", "add: " + code);
			}

			codeListFromServser.add(code);
		}

		// This delete step treats the response as the complete list for the city; any stored code
		// absent from it is removed.
		for (String code : codeListFromDB) {
			if (!codeListFromServser.contains(code)) {
				DataBaseHelper.deleteSite(mContext, code);

				Log.d("dbdata", "delete: " + code);
			}
		}
	}

	/**
	 * Same classification as updateDB, but updates and additions are collected and sent as one
	 * updateSite and one addSite call, and deletions as one deleteSite call that is skipped when
	 * nothing is to be removed. The update and add lists may be empty when passed.
	 */
	public void updateDBBatch(JSONArray jsonArray, String city) {

		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}

		ArrayList<String> codeListFromServser = new ArrayList<String>();
		ArrayList<ServiceSiteInfo> siteListFromServserForUpdate = new ArrayList<ServiceSiteInfo>();
		ArrayList<ServiceSiteInfo> siteListFromServserForAdd = new ArrayList<ServiceSiteInfo>();

		ArrayList<String> codeListFromDB = DataBaseHelper.getCodes(mContext,
				city);

		if (codeListFromDB == null) {
			codeListFromDB = new ArrayList<String>();
		}

		Log.d("dbdata", "codeListFromDB len: "
				+ codeListFromDB.size());

		int len = jsonArray.length();
		Log.d("dbdata", "jsonArray len: " + len);

		for (int i = 0; i < len; i++) {
			ServiceSiteInfo site = getSiteInfo(jsonArray, i);

			String code = site.getCode();
			if (codeListFromDB.contains(code)) {
				siteListFromServserForUpdate.add(site);
				Log.d("dbdata", "update: " + code);
			} else {
				siteListFromServserForAdd.add(site);
				Log.d("dbdata", "add: " + code);
			}
			Log.d("dbdata", "site code: " + site.getCode());
			codeListFromServser.add(code);
		}

		DataBaseHelper.updateSite(mContext, siteListFromServserForUpdate);
		DataBaseHelper.addSite(mContext, siteListFromServserForAdd);
		ArrayList<String> codeListRemove = new ArrayList<String>();

		for (String code : codeListFromDB) {
			if (!codeListFromServser.contains(code)) {
				codeListRemove.add(code);

				Log.d("dbdata", "delete: " + code);
			}
		}

		if (codeListRemove.size() > 0) {
			DataBaseHelper.deleteSite(mContext, codeListRemove);
		}
	}

	/**
	 * Does not split by existing codes: every site from the response goes to replaceSite in one
	 * call, then stored codes missing from the response are deleted together.
	 */
	public void updateDBBatchReplace(JSONArray jsonArray, String city) {

		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}

		ArrayList<String> codeListFromServser = new ArrayList<String>();
		ArrayList<ServiceSiteInfo> siteListFromServser = new ArrayList<ServiceSiteInfo>();

		ArrayList<String> codeListFromDB = DataBaseHelper.getCodes(mContext,
				city);

		if (codeListFromDB == null) {
			codeListFromDB = new ArrayList<String>();
		}

		Log.d("dbdata", "codeListFromDB len: "
				+ codeListFromDB.size());

		int len = jsonArray.length();
		Log.d("dbdata", "jsonArray len: " + len);

		for (int i = 0; i < len; i++) {
			ServiceSiteInfo site = getSiteInfo(jsonArray, i);
			siteListFromServser.add(site);

			Log.d("dbdata", "site code: " + site.getCode());

			String code = site.getCode();
			codeListFromServser.add(code);
		}

		DataBaseHelper.replaceSite(mContext, siteListFromServser);
		ArrayList<String> codeListRemove = new ArrayList<String>();

		for (String code : codeListFromDB) {
			if (!codeListFromServser.contains(code)) {
				codeListRemove.add(code);

				Log.d("requestData dbdata", "delete: " + code);
			}
		}

		if (codeListRemove.size() > 0) {
			DataBaseHelper.deleteSite(mContext, codeListRemove);
		}
	}

	/**
	 * Maps the object at index i to a ServiceSiteInfo. optString returns an empty string for a
	 * missing key, so absent fields become empty strings rather than null.
	 */
	private ServiceSiteInfo getSiteInfo(JSONArray jsonArray, int i) {
		JSONObject obj = jsonArray.optJSONObject(i);

		ServiceSiteInfo site = new ServiceSiteInfo();

		String OrgId = obj.optString("id");
		String OrgCode = obj.optString("orgCode");
		String OrgName = obj.optString("orgName");
		String OrgAddress = obj.optString("dotAddress");
		String Provinces = obj.optString("dotProvinces");
		String City = obj.optString("dotCity");
		String District = obj.optString("dotDistrict");
		String ContTelephone = obj.optString("contTelPhone");
		String Email = obj.optString("email");
		String ReciveServiceAble = obj.optString("reciveServiceAble");
		String ReciveCenterAble = obj.optString("reciveCenterAble");
		String Enabled = obj.optString("enableFlag");
		String IsOperation = obj.optString("isOperation");

		String Longitude = obj.optString("longitude");
		String Latitude = obj.optString("latitude");

		String ServiceObject = obj.optString("serviceObject");
		String introdce = obj.optString("introdce");
		String isVirtual = obj.optString("isVirtual");
		String praiseRate = obj.optString("praiseRate");
		String businessHours = obj.optString("businessHours");

		site.setOrgId(OrgId);
		site.setCode(OrgCode);
		site.setName(OrgName);
		site.setAddr(OrgAddress);
		site.setProvince(Provinces);
		site.setCity(City);
		site.setDistrict(District);
		site.setPhone(ContTelephone);
		site.setEmail(Email);
		site.setReciveServiceAble(ReciveServiceAble);
		site.setReciveCenterAble(ReciveCenterAble);
		site.setEnabled(Enabled);
		site.setIsOperation(IsOperation);

		site.setLongitude(Longitude);
		site.setLatitude(Latitude);

		site.setObject(ServiceObject);
		site.setIntroduce(introdce);
		site.setRate(praiseRate);
		site.setIsVirtual(isVirtual);
		site.setBusinessHours(businessHours);
		return site;
	}

	/**
	 * Reads every row of service_centers whose city matches the stored city (default from
	 * resources) and builds one site per row through the DataBaseHelper column getters. An
	 * exception is logged and whatever was built before it is still sent on, so the view gets a
	 * message even after a failure.
	 */
	public void loadDataFromDB() {
		ArrayList<ServiceSiteInfo> mHeaders = new ArrayList<ServiceSiteInfo>();
		String mCurCity = new MiscHelper(mContext).readCity(mContext.getString(R.string.as_default_city));
		ServiceSiteInfo h;
		
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DataBaseHelper.getDb(mContext);

			c = db.rawQuery("select * from service_centers where city = ?", 
					new String[]{mCurCity});

			// An empty result skips the loop, and an empty list is still sent to the view.
			if (c != null && c.moveToFirst()) {
				do {
					h = new ServiceSiteInfo();
					h.setCity(DataBaseHelper.getCityFromDB(c));
					h.setProvince(DataBaseHelper.getProvinceFromDB(c));
					h.setName(DataBaseHelper.getNameFromDB(c));
					h.setAddr(DataBaseHelper.getAddrFromDB(c));

					String phonenums = DataBaseHelper.getPhoneFromDB(c);
					h.setPhone(phonenums);
					ArrayList<CharSequence> phonelist = getPhoneList(phonenums);
					h.setPhoneList(phonelist);

					// Stays Double.MAX_VALUE unless both the user's and the site's coordinates
					// differ from -1; for example a user position of {-1, -1} gives every site
					// MAX_VALUE instead of a real distance.
					double distance = Double.MAX_VALUE;
					double longitude = DataBaseHelper.getLongitudeFromDB(c);
					double latitude = DataBaseHelper.getLatitudeFromDB(c);
					h.setLongitude(longitude);
					h.setLatitude(latitude);

					if (-1 != longiLatiPair[0] && -1 != longiLatiPair[1]
							&& -1 != longitude && -1 != latitude) {
						distance = MapUtil.getDistance(longiLatiPair[0],
								longiLatiPair[1], longitude, latitude);
					}
					h.setDistance(distance);

					h.setCode(DataBaseHelper.getCodeFromDB(c));

					h.setObject(DataBaseHelper.getObjectFromDB(mContext, c));

					h.setReciveServiceAble(DataBaseHelper
							.getRecevieServiceAbleFromDB(c));

					h.setReciveCenterAble(DataBaseHelper
							.getRecevieCenterAbleFromDB(c));

					h.setOrgId(DataBaseHelper.getOrgIdFromDB(c));

					h.setDistrict(DataBaseHelper.getDistrictFromDB(c));

					h.setEmail(DataBaseHelper.getEmailFromDB(c));

					h.setEnabled(DataBaseHelper.getEnabledFromDB(c));
					h.setIsOperation(DataBaseHelper.getIsOperationFromDB(c));

					h.setIntroduce(DataBaseHelper.getIntroduceFromDB(c));
					h.setRate(DataBaseHelper.getRateFromDB(c));
					h.setIsVirtual(DataBaseHelper.getIsVirtualFromDB(c));
					h.setBusinessHours(DataBaseHelper.getBusinessHoursFromDB(c));

					Log.d("aeon", "getBusinessHoursFromDB db: "+DataBaseHelper.getBusinessHoursFromDB(c));
					Log.d("aeon", "isvirtual db: " + DataBaseHelper.getIsVirtualFromDB(c) + " city: "+ h.getCity());

					mHeaders.add(h);
				} while (c.moveToNext());
			}

		} catch (Exception ex) {
			Log.e("datahandler", "load data from db failed", ex);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		
		Log.i("dbdata", "loadDataFromDB.count" + mHeaders.size());

		prepareToUpdateView(mHeaders);
	}

	/**
	 * Splits on any one of these separators: ideographic comma, fullwidth comma, comma, semicolon,
	 * fullwidth semicolon or backslash. Example: "123,456；789" gives three numbers. String.split
	 * drops trailing empty pieces but keeps inner ones, so "1,,2" gives "1", "", "2".
	 */
	private ArrayList<CharSequence> getPhoneList(String phonenums) {
		String[] telStrings = phonenums.split("[、，,;；\\\\]");
		ArrayList<CharSequence> TempTelList = new ArrayList<CharSequence>();
		for (int i = 0; i < telStrings.length; i++) {
			TempTelList.add(telStrings[i]);
		}

		return TempTelList;
	}
	
	/**
	 * Runs on the worker thread; the handler's sendMessage(int, list) stores the list first and
	 * then posts message 1, which the handler's own thread draws.
	 */
	private void prepareToUpdateView(ArrayList<ServiceSiteInfo> mHeaders) {
		ArrayList<ServiceSiteInfo> siteListToView = getEffectiveSites(mHeaders);
		MiscHelper.sortSites(siteListToView);
		
		handler.sendMessage(1, siteListToView);
	}
	
	/**
	 * Filters the given list in place and returns the same object. Rejected sites are gathered
	 * first and removed afterwards, so the index loop never runs over a list that is shrinking;
	 * remove(Object) drops the first element equal to each one. A null input returns null.
	 */
	private ArrayList<ServiceSiteInfo> getEffectiveSites(
			ArrayList<ServiceSiteInfo> mHeaders) {
		if (null == mHeaders) {
			return null;
		}
		
		int mHeasersCount = mHeaders.size();
		int j = 0;

		ArrayList<ServiceSiteInfo> removeSiteList = new ArrayList<ServiceSiteInfo>();
		while (j < mHeasersCount) {
			ServiceSiteInfo siteHeader = mHeaders.get(j);
			if (!new MiscHelper(mContext).isEffectiveSite(siteHeader)) {
				removeSiteList.add(siteHeader);
			}
			j++;
		}

		for (int i = 0; i < removeSiteList.size(); i++) {
			mHeaders.remove(removeSiteList.get(i));
		}
		
		return mHeaders;
	}
}
