/*
 * Fills a grid with the cities offered for selection, read from the site_province_city table of
 * the database that DataBaseHelper opens, and stores the city a user taps. loadCitys caches the
 * shown cities in mCitys, then rebuilds mCitysGrid from that cache and adds the saved current city
 * when it is not among them. The item listener writes the new city and its province through
 * MiscHelper, sets result 1 when the city changed, and finishes the activity.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.base.CityGridAdapter;

import java.util.ArrayList;

public class CityGridHelper {
	private Activity activity;
	View layout;
	/**
	 * The number is only an initial capacity, not a limit on the list.
	 */
	private ArrayList<String> mCitysGrid = new ArrayList<String>(21);
	private ArrayList<String> mCitys = null;

	public CityGridHelper(Activity activity, View layout){
		this.activity = activity;
		this.layout = layout;
	}
	
	public GridView inflateCityGrid() {
		loadCitys();
		
		GridView grid = (GridView)layout.findViewById(R.id.as_citys_grid);
		grid.setAdapter(new CityGridAdapter(activity, mCitysGrid));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Log.d("aeon", "position: "+position+" mCitysGrid.size(): "+mCitysGrid.size());
					// Taps on positions beyond the list are ignored.
					if (position < mCitysGrid.size()) {
						int index = position;
						String city = mCitysGrid.get(index);
						String province = DataBaseHelper.getProvince(activity.getApplicationContext(), city);
						MiscHelper dataHelper = new MiscHelper(activity);
						// The activity finishes even when the city is unchanged, and in that case
						// no result is set.
						if (dataHelper.isCityChanged(city)) {
							dataHelper.writeProvinceCity(province, city);
							activity.setResult(1);
						}
						activity.finish();
					}
				}
			}
		);
		
		return grid;
	}

	private void loadCitys() {
		// The query runs only while the cache is null or empty, so later calls reuse the cities
		// already loaded.
		if (mCitys == null || mCitys.size() == 0) {
			SQLiteDatabase db = null;
			Cursor c = null;
			
			try{
				db = DataBaseHelper.getDb(activity.getApplicationContext());
				
				// Rows are grouped by city and sorted by row count, highest first; for example, a
				// city with 5 rows comes before one with 2.
				c = db.query("site_province_city", new String[] {"city", "province", "show"},
					  	   null, null, "city", null, "count(*) DESC", null);
				if (c != null && c.moveToFirst()) {
					String city;
					
					mCitys = new ArrayList<String>(19);
					do {
						city = c.getString(0);
						// only cities flagged as shown go into the grid
						if ("Y".equalsIgnoreCase(c.getString(2))) {
							mCitys.add(city);
						}
					} while(c.moveToNext());
				}
			} catch (Exception e) {
				Log.e("test", "load zte service centers failed", e);
			} finally {
				if (c != null) c.close();
				// The cursor and database are closed on every path, including a failed query,
				// which can leave mCitys null or partly filled.
				if (db != null) db.close();
			}
		}
		
		// If loading failed and the cache stayed null, mCitysGrid keeps its previous contents,
		// which are empty on the first call.
		if (mCitys != null) {
			mCitysGrid.clear();
			mCitysGrid.addAll(mCitys);
			
			String mCurCity = new MiscHelper(activity).readCity("");
			boolean curInCitys = false;
			for (int i = 0; i < mCitys.size(); i++) {
				if (mCurCity.equals(mCitys.get(i))) {
					curInCitys = true;
					break;
				}
			}
			
			// Example: with a cache of [A, B] and saved city C, the grid becomes [A, B, C]; with
			// saved city A, it stays [A, B].
			if (!curInCitys) mCitysGrid.add(mCurCity);
		}
	}
}
