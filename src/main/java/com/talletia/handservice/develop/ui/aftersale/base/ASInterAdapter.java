/*
 * Supplies list rows for InternationalInfo entries, each row showing a name, an underlined address
 * and an icon from the as_inter_item layout. The constructor copies the given entries into a list
 * of its own, so later additions or removals in the caller's list do not reach the adapter.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag.
 */
package com.talletia.handservice.develop.ui.aftersale.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.common.InternationalInfo;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;

import java.util.ArrayList;

public class ASInterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<InternationalInfo> infos;
    /**
     * Holder of the row being bound; the private getView(View) writes into this field, so it must
     * be assigned before that helper runs.
     */
    private ViewHolder viewHolder;

    public ASInterAdapter(Context context, ArrayList<InternationalInfo> interList) {
        this.context = context;
        // infos has no initializer, so it is always null here and a fresh list is created before
        // the copy.
        if (infos == null) {
            infos = new ArrayList<>();
        }
        // A null interList would throw here.
        infos.addAll(new ArrayList<>(interList));
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int i) {
        return infos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.as_inter_item, null);
            viewHolder = new ViewHolder();
            // Calls the private overload, not this method again: it looks up the three child views
            // of the new row and stores them in viewHolder.
            getView(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        InternationalInfo info = infos.get(i);
        viewHolder.nameTextView.setText(info.getName());
        viewHolder.addrTextView.setText(info.getAddr());
        // Runs on every bind, so recycled rows get the same treatment as newly inflated ones.
        MiscHelper.addUnderlineForTextView(context, viewHolder.addrTextView);
        viewHolder.iconImageView.setImageDrawable(info.getIcon());
        return view;
    }

    class ViewHolder {
        TextView nameTextView;
        TextView addrTextView;
        ImageView iconImageView;
    }

    private void getView(View view) {
        viewHolder.nameTextView = (TextView) view.findViewById(R.id.as_inter_name);
        viewHolder.addrTextView = (TextView) view.findViewById(R.id.as_inter_addr);
        viewHolder.iconImageView = (ImageView) view.findViewById(R.id.as_inter_icon);
    }
}
