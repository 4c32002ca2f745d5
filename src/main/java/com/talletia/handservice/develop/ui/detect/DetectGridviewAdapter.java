/*
 * Supplies the cells of the detection grid. Labels come from the detect_items string array, and
 * icons come from the detect_imgs typed array at the same index. Every cell gets a fixed height of
 * 104dp. getView reuses recycled cells through a ViewHolder kept in the view tag, and
 * setViewContent fills whichever holder getView last selected.
 */
package com.talletia.handservice.develop.ui.detect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.GetScreenInfo;
import com.talletia.handservice.develop.ui.main.UIUtils;

/**
 * 检测功能界面的gridview适配器,显示各检测项目
 */
public class DetectGridviewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * A single shared field reassigned on every getView call; setViewContent reads it, so it is
	 * only valid directly after getView sets it.
	 */
	private ViewHolder viewHolder;
	private String[] items;
	private TypedArray imgArray;
	private GetScreenInfo getScreenInfo;
	private AbsListView.LayoutParams params;

	@SuppressLint("Recycle")
	public DetectGridviewAdapter(Context context) {
		this.context = context;
		// The label array alone decides getCount; icons are looked up by the same position.
		items = context.getResources().getStringArray(R.array.detect_items);
		imgArray = context.getResources().obtainTypedArray(R.array.detect_imgs);
		getScreenInfo = new GetScreenInfo();
		getScreenInfo.getWidth(context);
			
		// GridView每项的宽高设置
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				UIUtils.dip2px(context,104));

	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A fresh cell is inflated and given a new holder; a recycled cell gets its holder back
		// from the tag instead of repeating the findViewById lookups.
		if (null == convertView) {
			view = LayoutInflater.from(context).inflate(
					R.layout.detect_gridview_adapter_item, null);
			viewHolder = new ViewHolder();
			setView(view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		setViewContent(position);
		return view;
	}

	/**
	 * 各项目的控件
	 */
	private void setView(View view) {
		viewHolder.layout = (LinearLayout) view.findViewById(R.id.gridview_layout);
		viewHolder.detectImg = (ImageView) view.findViewById(R.id.detect_img);
		viewHolder.detectItem = (TextView) view.findViewById(R.id.detect_item);
	}

	/**
	 * 设置各项目文字及背景
	 */
	private void setViewContent(int position) {
		// Reapplied on every bind so recycled cells also keep the 104dp height.
		viewHolder.layout.setLayoutParams(params);
		int imgId = imgArray.getResourceId(position, -1);
		// -1 is the fallback when the entry at this position is not a resource reference; such
		// cells get a plain white background instead of an icon.
		if (imgId == -1) {
			viewHolder.detectImg.setBackgroundColor(context.getResources()
					.getColor(android.R.color.white));
		} else {
			viewHolder.detectImg.setBackgroundResource(imgId);
		}
		viewHolder.detectItem.setText(items[position]);
	}

	/**
	 * 类ViewHolder
	 */
	class ViewHolder {
		LinearLayout layout;
		ImageView detectImg;
		TextView detectItem;
	}

}
