/*
 * Expandable list adapter that shows provinces as groups and cities as children, reading the same
 * group and child lists the activity fills. A city whose name matches the current city, ignoring
 * case, is drawn in city_text_color, and so is the province that contains it; every other row uses
 * as_text_main_color. The current city is read once, at construction, with as_default_city as the
 * fallback.
 */
package com.talletia.handservice.develop.ui.aftersale.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data adapter for expandableListView
 */
public class ReignChooseAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The constructor replaces these empty lists with the caller's list objects, so rows the
     * activity adds later are seen here without copying.
     */
    private List<Map<String, String>> mGroupData = new ArrayList<>();
    private List<List<Map<String, String>>> mChildData = new ArrayList<>();
    private ChildViewHolder childViewHolder;
    private GroupViewHolder groupViewHolder;
    /**
     * Read only once, so a city saved after construction does not change the highlighting while
     * this adapter is in use.
     */
    private String currentCity;

    public ReignChooseAdapter(Context context, List<Map<String, String>> groupData, List<List<Map<String, String>>> childData) {
        this.context = context;
        mGroupData = groupData;
        mChildData = childData;
        // read current city, it can be a default city when startup first time
        currentCity = new MiscHelper(context).readCity(context.getResources().getString(R.string.as_default_city));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The null checks cover null lists and entries, but a position out of range still throws
        // from List.get.
        if (mChildData != null) {
            List<Map<String, String>> groupData = mChildData.get(groupPosition);
            if (groupData != null) {
                Map<String, String> map = groupData.get(childPosition);
                if (map != null) {
                    return map;
                }
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.as_region_list_item, null);
            childViewHolder = new ChildViewHolder();
            setChildView(view);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        // Content and color are set on every bind, so a recycled row never keeps the color of the
        // city it showed before.
        setChildViewContent(groupPosition, childPosition);
        return view;
    }

    private void setChildView(View view) {
        childViewHolder.cityName = (TextView) view.findViewById(R.id.title);
    }

    private void setChildViewContent(int groupPosition, int childPosition) {
        // to paint with express style for current city located
        String cityName = mChildData.get(groupPosition).get(childPosition).get(BaseReginChooseActivity.NAME);
        // A child without a name falls to the main color instead of being compared.
        if (cityName != null && cityName.equalsIgnoreCase(currentCity)) {
            childViewHolder.cityName.setTextColor(context.getResources().getColor(R.color.city_text_color));
        } else {
            childViewHolder.cityName.setTextColor(context.getResources().getColor(R.color.as_text_main_color));
        }
        childViewHolder.cityName.setText(mChildData.get(groupPosition).get(childPosition).get(BaseReginChooseActivity.NAME));
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mChildData != null) {
            List<Map<String, String>> data = mChildData.get(groupPosition);
            if(data != null) {
                return data.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        if(mGroupData != null) {
            return mGroupData.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.as_region_list_group_item, null);
            groupViewHolder = new GroupViewHolder();
            setGroupView(view);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        setGroupViewContent(groupPosition);
        return view;
    }

    private void setGroupView(View view) {
        groupViewHolder.provinceName = (TextView) view.findViewById(R.id.title);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever groups or children are inserted.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void setGroupViewContent(int groupPosition) {
        /**
         * check if contains current city in this province
         */
        boolean isContainedCity = false;
        // Scans the group's children until the first match; null child maps are skipped.
        // currentCity is the receiver of the comparison, so a child with no name simply does not
        // match.
        for (int i = 0, size = getChildrenCount(groupPosition); i < size; i++) {
            Map<String, String> childrenData = mChildData.get(groupPosition).get(i);
            if(childrenData == null) {
                continue;
            }
            if (currentCity.equalsIgnoreCase(childrenData.get(BaseReginChooseActivity.NAME))) {
                isContainedCity = true;
                break;
            }
        }
        String provinceName = mGroupData.get(groupPosition).get(BaseReginChooseActivity.NAME);
        // Text is set before the color, and both are set on every bind, so recycled group rows are
        // fully refreshed.
        groupViewHolder.provinceName.setText(provinceName);
        // to paint with express style for province in which current city reside
        if (isContainedCity) {
            groupViewHolder.provinceName.setTextColor(context.getResources().getColor(R.color.city_text_color));
        } else {
            groupViewHolder.provinceName.setTextColor(context.getResources().getColor(R.color.as_text_main_color));
        }
    }

    class ChildViewHolder {
        TextView cityName;
    }

    class GroupViewHolder {
        TextView provinceName;
    }
}
