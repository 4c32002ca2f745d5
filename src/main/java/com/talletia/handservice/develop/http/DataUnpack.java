/*
 * Parses JSON server replies. unpackResult treats a reply as success when Result.Code equals "0",
 * ignoring case. It returns false for null input, a missing field or any parse error.
 * unpackSiteList turns a body into a JSONArray, or null when it is not a JSON array. unpackSite
 * reads each site's fields with the opt accessors, which give 0 or an empty string for absent
 * keys.
 */
package com.talletia.handservice.develop.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUnpack {

	public static boolean unpackResult(JSONObject obj){
		boolean result = false;
		if (obj != null) {
			try {
				// A missing Result or Code throws JSONException, which is caught and leaves false.
				// {"Result":{"Code":"0"}} gives true and {"Result":{"Code":"1"}} gives false.
				JSONObject resultObj = obj.getJSONObject("Result");
				String code = resultObj.getString("Code");
				if(code.equalsIgnoreCase("0")){
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static JSONArray unpackSiteList(String data) {
		JSONArray arr = null;
		try {
			// Input that is a JSON object rather than an array also fails here and returns null.
			arr = new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr;
	}

	public static void unpackSite(JSONArray siteList) {
		if (siteList != null) {
			for (int j = 0; j < siteList.length(); j++) {
				JSONObject siteObj = siteList.optJSONObject(j);
				long id = siteObj.optLong("id");
				String orgCode = siteObj.optString("orgCode");
				String orgName = siteObj.optString("orgName");
				String dotAddress = siteObj.optString("dotAddress");
				String dotProvinces = siteObj.optString("dotProvinces");
				String dotCity = siteObj.optString("dotCity");
				String dotDistrict = siteObj.optString("dotDistrict");
				String contTelPhone = siteObj.optString("contTelPhone");
				String email = siteObj.optString("email");
				String reciveServiceAble = siteObj.optString("reciveServiceAble");
				String reciveCenterAble = siteObj.optString("reciveCenterAble");
				String enableFlag = siteObj.optString("enableFlag");
				String isOperation = siteObj.optString("isOperation");
				String longitude = siteObj.optString("longitude");
				String latitude = siteObj.optString("latitude");
				String serviceObject = siteObj.optString("serviceObject");
				String introdce = siteObj.optString("introdce");
				String isVirtual = siteObj.optString("isVirtual");
				String praiseRate = siteObj.optString("praiseRate");
				String businessHours = siteObj.optString("businessHours");
			}
		}
	}
}
