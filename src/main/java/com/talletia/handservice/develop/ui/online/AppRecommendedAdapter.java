/*
 * Fills a list with recommended-app rows built from four parallel resource arrays: names,
 * introductions, download URLs and icons. The constructor loads these arrays once. getView builds
 * one row per position and reuses recycled rows through a ViewHolder tag. Tapping a row's download
 * text opens that position's URL in whatever app handles ACTION_VIEW. The row count comes from the
 * names array alone, so the other three arrays must be at least as long.
 */
package com.talletia.handservice.develop.ui.online;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;

public class AppRecommendedAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	private Context context;
	private String[] appNameList;
	private String[] appIntroduceList;
	private String[] appUrlList;
    /**
     * Icon resource ids, read by position in getView; index i belongs to the same app as index i
     * of the string arrays.
     */
    TypedArray image;
	
	
	public AppRecommendedAdapter(Context context){
		this.context = context;
		appNameList = context.getResources().getStringArray(R.array.hot_app_names_array);
		appIntroduceList = context.getResources().getStringArray(R.array.hot_app_introduces_array);
		appUrlList = context.getResources().getStringArray(R.array.hot_app_urls_array);
		image = context.getResources().obtainTypedArray(R.array.hot_app_icons_array);	
	}

	public void addData(int i, String name, String progressdata,String iddata){
		notifyDataSetChanged();
	}
	public void removeData(int i){
		notifyDataSetChanged();
	}
	public void update(int i ,String progressdata, String iddata){
		
	}
	
	@Override
	public int getCount() {
		// The names array alone sets the row count; introductions, URLs and icons are indexed with
		// the same position.
		return appNameList.length;
	}

	@Override
	public Object getItem(int position) {
		return appNameList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view; a recycled view already carries
		// its ViewHolder as the tag, so the findViewById lookups run once per row view.
		if(convertView==null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.hot_app_recommened_adapter,null);
			holder = new ViewHolder();
			holder.appIcon = (ImageView)convertView.findViewById(R.id.app_icon);
			holder.appName = (TextView)convertView.findViewById(R.id.app_name);
			holder.appIntroduce = (TextView)convertView.findViewById(R.id.app_introduce);
			holder.appDownload = (TextView)convertView.findViewById(R.id.app_download); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The -1 passed to getResourceId is only its default for a missing or non-resource entry.
		holder.appIcon.setImageResource(image.getResourceId(position, -1));
		holder.appName.setText(appNameList[position]);
		holder.appIntroduce.setText(appIntroduceList[position]);
		// A fresh listener is set on every bind because a recycled row may now show a different
		// position, and the listener must carry the current one.
		holder.appDownload.setOnClickListener(new ButtonOnClickListener(position));
		return convertView;
	}
	
	class ViewHolder { 
		ImageView appIcon;
		TextView appName;
		TextView appIntroduce;
		TextView appDownload;
	}
	
	 public Object getData(int i, String type){
			return null;
	 }
	 
	/**
	 * Captures the row position when it is bound, so a click opens the URL at that index of
	 * appUrlList.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		
		private int position;
		public ButtonOnClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// Only the download text triggers an action; clicks from any other view id fall to
				// the default branch and do nothing.
				switch(v.getId()){
				case R.id.app_download:
					try {
						Log.e("AppRecommendedAdapter", "click to download hot app");
						String url = appUrlList[position];
						Log.e("AppRecommendedAdapter", "download appUrl: " + url);
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// NEW_TASK lets startActivity work when the adapter's context is not an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch(Exception e){
						Log.e("AppRecommendedAdapter", "app download error");
						e.printStackTrace();
					}
					break;

					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
