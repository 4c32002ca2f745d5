/*
 * Backs the FAQ category ListView with a list of CategoryBean. The adapter starts empty and shows
 * rows only after setList supplies a list and triggers a refresh. Each row shows a 1-based running
 * number, the category name and its total, and rows are reused through a ViewHold stored in the
 * view's tag.
 */
package com.talletia.handservice.develop.ui.online;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.online.bean.CategoryBean;

import java.util.List;

/**
 * FAQ分类列表展示
 */
public class TypeAdapter extends BaseAdapter {

    private List<CategoryBean> list;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * No list is set here, so getCount returns 0 until setList is called.
     */
    public TypeAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold mViewHold;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.typeitem, null);
            mViewHold = new ViewHold();
            mViewHold.titleNumber = (TextView) convertView
                    .findViewById(R.id.title_number);
            mViewHold.typeContext = (TextView) convertView
                    .findViewById(R.id.typeContext);
            mViewHold.typeNumber = (TextView) convertView
                    .findViewById(R.id.type_number);
            mViewHold.titleIcon = (ImageView) convertView
                    .findViewById(R.id.title_icon);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHold) convertView.getTag();
        }
        // Guards against a recycled view whose tag is not a ViewHold holder.
        if (mViewHold != null) {
            try {
                CategoryBean b = list.get(position);

                mViewHold.titleIcon.setBackgroundDrawable(mContext
                        .getResources().getDrawable(
                                R.drawable.icon_list_question));

                // The number comes from the row position, not from the bean, so position 0 shows
                // "1".
                mViewHold.titleNumber.setText((position + 1) + "");

                // A null name clears the text left from a recycled row.
                if (b.getClass_name() != null) {
                    mViewHold.typeContext.setText(b.getClass_name());
                } else {
                    mViewHold.typeContext.setText("");
                }

                // Concatenating with "" makes a String. Passing the bare int to setText would be
                // read as a string resource id.
                mViewHold.typeNumber.setText(b.getTotal()+"");

            } catch (Exception e) {
            }
        }
        return convertView;
    }

    class ViewHold {
        ImageView titleIcon;
        TextView titleNumber;
        TextView typeContext;
        TextView typeNumber;
    }

    /**
     * Replaces the reference outright with no copy. Passing null empties the list view through
     * getCount.
     */
    public void setList(List<CategoryBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
