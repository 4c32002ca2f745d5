/*
 * Grid adapter that renders items with the as_grid_item layout and marks the city returned by
 * MiscHelper.readCity with the as_view_style background and white text. Because item views are
 * recycled, each TextView keeps its original background and text colors in a tag and gets them
 * back when it shows any other city.
 */
package com.talletia.handservice.develop.ui.aftersale.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;

import java.util.ArrayList;
import java.util.List;

public class CityGridAdapter<T> extends ArrayAdapter<T> {
	private Context context;
	float mTextSizeSmall;// 小字体
	float mTextSizeMedium;// 中字体

	public CityGridAdapter(Context context) {
		// Starts with an empty list; items can be added later through ArrayAdapter's add methods.
		this(context, new ArrayList<T>());
		this.context = context;
	}

	public CityGridAdapter(Context context, List<T> objects) {
		super(context, R.layout.as_grid_item, R.id.city_item, objects);
		this.context = context;
		// getDimension returns pixel values already scaled for the screen density.
		mTextSizeSmall = context.getResources().getDimension(
				R.dimen.text_size_fixed_grid);
		mTextSizeMedium = context.getResources().getDimension(
				R.dimen.text_size_fixed_16dp);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates or reuses the view and puts the item's text into city_item.
		View view = super.getView(position, convertView, parent);
		TextView cityItem = (TextView) view.findViewById(R.id.city_item);
		CharSequence cityText = cityItem.getText();

		/**
		 * judge whether current city is in the grid view if so draw the city
		 * grid view with express style
		 */
		String mCurCity = new MiscHelper(context).readCity("");
		// The tag is filled the first time this TextView is bound, before any highlight is
		// applied. Example: a view first shows city A (not current), and its plain look is saved;
		// reused for the current city, it is highlighted; reused again for city B, it gets the
		// saved look back.
		Object[] defaults = (Object[]) cityItem.getTag(R.id.city_item);
		if (defaults == null) {
			defaults = new Object[] { cityItem.getBackground(),
					cityItem.getTextColors() };
			cityItem.setTag(R.id.city_item, defaults);
		}
		// The match ignores case.
		if (mCurCity.equalsIgnoreCase(cityText.toString())) {
			cityItem.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.as_view_style));
			cityItem.setTextColor(context.getResources()
					.getColor(R.color.white));
		} else {
			cityItem.setBackgroundDrawable((Drawable) defaults[0]);
			cityItem.setTextColor((ColorStateList) defaults[1]);
		}
		return view;
	}
}
