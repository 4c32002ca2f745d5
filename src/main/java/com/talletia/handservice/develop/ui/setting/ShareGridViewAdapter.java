/*
 * Feeds the share entries built by ShareAppActivity into a grid, one cell per map. Each map
 * supplies a label under itemText and an optional Drawable under itemImage. Cells are inflated
 * once and then reused through a ViewHolder kept in the view's tag. Every cell is set to full
 * width and a fixed height of 104 dp converted to pixels.
 */
package com.talletia.handservice.develop.ui.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareGridViewAdapter extends BaseAdapter {

    private Context context;
    private AbsListView.LayoutParams params;

    /**
     * Kept by reference, so getItem positions match the list the activity uses to map positions to
     * entries.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;

    public ShareGridViewAdapter(Context context,
            ArrayList<HashMap<String, Object>> data) {

        this.context = context;
        // Computed once in the constructor, so the cell height uses the screen density read at
        // that time.
        params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                dip2px(104));

        lstImageItem = data;
    }

    @Override
    public int getCount() {
        return lstImageItem.size();
    }

    @Override
    public Object getItem(int position) {
        return lstImageItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A single shared field that getView reassigns on each call; it only holds the holder of the
     * cell being bound.
     */
    private ViewHolder viewHolder;

    private final class ViewHolder {
        LinearLayout layout;
        ImageView detectImg;
        TextView detectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view already carries its holder in the tag, so id lookups happen only for
        // newly inflated cells.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.share_gridview_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) convertView
                    .findViewById(R.id.gridview_layout);
            viewHolder.detectImg = (ImageView) convertView.findViewById(R.id.detect_img);
            viewHolder.detectItem = (TextView) convertView
                    .findViewById(R.id.detect_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.layout.setLayoutParams(params);
        HashMap<String, Object> map = lstImageItem.get(position);
        String sText = (String) map.get("itemText");
        Drawable drawable = (Drawable) map.get("itemImage");
        // A null icon, as returned when an app lookup fails, leaves a plain white background
        // instead of an image.
        if (drawable == null) {
            viewHolder.detectImg.setBackgroundColor(context.getResources().getColor(
                            android.R.color.white));
        } else {
            viewHolder.detectImg.setBackgroundDrawable((Drawable)map.get("itemImage"));
        }
        viewHolder.detectItem.setText(sText);
        return convertView;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 104 dp at density
     * 1.5 gives 156.5, which becomes 156.
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
