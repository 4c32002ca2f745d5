/*
 * Backs a ListView of FAQ titles with a list of FAQBean objects. Every constructor chains down to
 * the two-argument one, which stores the list and gets the layout inflater. setList appends to the
 * current list. setSearchList replaces the list, and when a search finds nothing it substitutes a
 * one-row placeholder list. getView reuses row views through a ViewHolder kept in the view's tag,
 * and hides the icon on the placeholder row.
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
import com.talletia.handservice.develop.ui.online.bean.FAQBean;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ列表展示
 */
public class TitleAdapter extends BaseAdapter {

    /**
     * Stored by reference, not copied. setList adds into this same object and setSearchList clears
     * it, so the caller's list changes as well.
     */
    private List<FAQBean> list;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * ListView是否显示顶部阴影
     */
    private boolean isShowTop = true;
    /**
     * ListView是否记录历史浏览记录
     */
    private boolean isRecord = false;
    
    private String[] keys;

    /**
     * Every other constructor chains here, so the inflater always comes from the context passed
     * in.
     */
    public TitleAdapter(Context context, List<FAQBean> list) {
        this.list = list;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public TitleAdapter(Context context, List<FAQBean> list,boolean isShowTop) {
        this(context,list);
        this.isShowTop = isShowTop;
    }
    
    public TitleAdapter(Context context, List<FAQBean> list,boolean isShowTop,boolean isRecord) {
        this(context,list,isShowTop);
        this.isRecord = isRecord;
    }
    
    public TitleAdapter(Context context, List<FAQBean> list,String[] keys) {
        this(context,list);
        this.keys = keys;
    }

    public TitleAdapter(Context context, List<FAQBean> list,String[] keys,boolean isShowTop) {
        this(context,list,keys);
        this.isShowTop = isShowTop;
    }
    
    /**
     * A null list counts as zero rows, so the ListView stays empty instead of failing.
     */
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * No null check here: the ListView only asks for positions below getCount, which is 0 while
     * the list is null.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends the new items to the current list rather than replacing it. If addAll throws,
     * notifyDataSetChanged is skipped and the exception is dropped.
     */
    public synchronized void setList(List<FAQBean> list) {
        try {
            if (list != null) {
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * 搜索页面,显示搜索结果
     * 
     * @param list
     */
    public synchronized void setSearchList(List<FAQBean> list) {
        try {
            // Three cases. An empty result becomes a one-row placeholder. A null or non-empty
            // result replaces the list directly, and null then makes getCount return 0. For
            // example, zero matches gives one row titled with faq_search_result_null.
            if (list != null && list.size() == 0) {
                // 查询出来的结果为空，为了遍历显示“查询结果为空”的提示信息,刻意的构建了list对象
                ArrayList<FAQBean> tempArrayList = new ArrayList<FAQBean>();
                FAQBean tempFaqBean = new FAQBean();
                tempFaqBean.setFaq_title(mContext
                        .getString(R.string.faq_search_result_null));
                tempFaqBean.setNullFaqBean(true);
                tempArrayList.add(tempFaqBean);
                // Clearing before the swap also empties the old list object for any other holder
                // of it.
                if (this.list != null) {
                    this.list.clear();
                }
                this.list = tempArrayList;
            } else {
                if (this.list != null) {
                    this.list.clear();
                }
                this.list = list;
            }
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated only when the ListView has no recycled view. Otherwise the holder
        // saved in the tag avoids repeating the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.titleitem, null);
            holder = new ViewHolder();
            holder.titleIcon = (ImageView) convertView
                    .findViewById(R.id.title_icon);
            holder.titleContentText = (TextView) convertView
                    .findViewById(R.id.titleContext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            FAQBean bean = list.get(position);
            String title = bean.getFaq_title();

            holder.titleContentText.setText(title);

            // The icon is reset on every bind, because a recycled row may come from any earlier
            // position.
            holder.titleIcon.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.icon_list_question));
            
            // The VISIBLE branch is needed: a recycled row that once showed the placeholder would
            // otherwise keep its icon hidden.
            if(bean.isNullFaqBean()){
            	holder.titleIcon.setVisibility(View.GONE);
            }else{
            	holder.titleIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    // 放置组件，和convertView绑定
    static class ViewHolder {
        ImageView titleIcon;
        TextView titleContentText;
    }

}
