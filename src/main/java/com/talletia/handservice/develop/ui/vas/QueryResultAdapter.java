/*
 * Renders a list of VASData rows, each with a name, a state label, a type icon and a hint text
 * chosen by state. Label and icon lookup tables are built once in the constructor. The isQuery
 * flag changes only the hint for state 2. For states 4, 5 and 8 the item's payload is cast to
 * ScreenServiceData to build the hint.
 */
package com.talletia.handservice.develop.ui.vas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceData;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryResultAdapter extends BaseAdapter {

	private static String TAG = "QueryResultAdapter";
	private Context context;
	private ArrayList<VASData> data;
	private HashMap<Integer, String>typeMap = new HashMap<Integer, String>();
	private HashMap<Integer, String>stateMap = new HashMap<Integer,String>();
	private HashMap<Integer, Drawable>imgMap = new HashMap<Integer, Drawable>();
	private boolean isQuery;

	public QueryResultAdapter(Context context,ArrayList<VASData> data,boolean isQuery){
		this.context = context;
		// The list is held by reference, so entries the caller appends show up after the adapter
		// is rebuilt or notified.
		this.data = data;
		this.isQuery = isQuery;
		// Only type 1 has a label and an icon; any other type looks up null.
		typeMap.put(1, context.getString(
				R.string.screen_service));
		imgMap.put(1, context.getResources().getDrawable(R.drawable.ss_phone));
		// Labels exist only for states 2, 3, 4, 5 and 8; any other state gets null from the map.
		stateMap.put(2, context.getString(
				R.string.vas_state_unactivated));
		stateMap.put(3, context.getString(
				R.string.vas_state_expired_unactivated));
		stateMap.put(4,context.getString(
				R.string.vas_state_activated));
		stateMap.put(5,context.getString(
				R.string.vas_state_expired_activated));
		stateMap.put(8,context.getString(
				R.string.vas_state_changed));
		
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the VASData, so callers index their own list, as
		// VASMainActivity's click listener does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = convertView;
		// A recycled row is reused as-is; every field is overwritten below, so no stale text
		// survives.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.vas_detail_item, null);
		}
		TextView name = (TextView) vi.findViewById(R.id.vas_detail_name);
		TextView state = (TextView) vi.findViewById(R.id.vas_detail_state);
		ImageView item_img = (ImageView)vi.findViewById(R.id.vas_detail_icon);
		TextView state_hint = (TextView) vi.findViewById(R.id.vas_detail_state_hint);
		VASData item = data.get(position);
		Log.e(TAG, item.getName());
		Log.e(TAG, ""+item.getType());
		Log.e(TAG, ""+item.getState());
		
		name.setText(item.getName());
		state.setText(stateMap.get(item.getState()));
		item_img.setImageDrawable(imgMap.get(item.getType()));
		String hint = "";
		// State 2's hint depends on isQuery, state 3 has a fixed expiry hint, states 4 and 5 get a
		// three-line summary, state 8 shows the payload's info text, and any other state leaves
		// the hint empty.
		if(item.getState()==2){
			if(isQuery)
				hint = context.getString(R.string.
						screen_service_activate_on_right_phone);
			else
				hint = context.getString(R.string.
						vas_state_click_card);
		}else if(item.getState()==3){
			hint = context.getString(R.string.
					screen_service_expired_hint);
		}else if(item.getState()==4||item.getState()==5){
			// With 3 remaining times, the hint reads "<times label>:3\n<name label>:<name>\n<phone
			// label>:<number>".
			ScreenServiceData ssData = 
					(ScreenServiceData) item.getData();
			String times = context.getString(
					R.string.screen_service_lefttimes)+":"+
					ssData.getLeftTimes()+"\n";
			String username = context.getString(
					R.string.screen_service_name)+":"+
					ssData.getName()+"\n";
			String phonenum = context.getString(
					R.string.vas_phonenum)+":"+
					ssData.getPhoneNum();
			hint = times+username+phonenum;
		}else if(item.getState() == 8){
			ScreenServiceData ssData = 
					(ScreenServiceData) item.getData();
			hint = ssData.getInfo();
		}
		state_hint.setText(hint);
		return vi;
	}
}
