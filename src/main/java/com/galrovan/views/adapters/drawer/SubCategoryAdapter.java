/*
 * Feeds an ExpandableListView from a list of sub categories, each a group whose leaf categories
 * are its children. Group rows send their taps to an optional toggle listener, with the group's
 * expanded state from the last bind, and leave expanding or collapsing to that listener. Child
 * rows stay selectable, so their taps go to the list's own child click handling.
 */
package com.galrovan.views.adapters.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.models.configuration.Category;
import com.galrovan.models.configuration.SubCategory;

import java.util.List;

/**
 * Sub categories of the selected main category as groups, their leaf categories as children. A tap
 * on a group row goes to the toggle listener, which expands or collapses it; taps on children go
 * to the list's child click listener.
 */
public class SubCategoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<SubCategory> subCategories;
    /**
     * Null until setToggleListener is called; group taps before then do nothing.
     */
    private SubCategoryToggleListener toggleListener;

    public interface SubCategoryToggleListener {
        /**
         * isExpanded is the group's state before the tap.
         */
        void onToggle(boolean isExpanded, int position);
    }

    public SubCategoryAdapter(Context context, List<SubCategory> subCategories) {
        this.context = context;
        this.subCategories = subCategories;
    }

    public void setToggleListener(SubCategoryToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public int getGroupCount() {
        // Unlike getChildrenCount, this has no null guard, so the sub category list must be
        // non-null.
        return subCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Category> leafCategories = subCategories.get(groupPosition).getLeafCategories();
        // A sub category with a null leaf list counts as having no children, so no child rows are
        // requested for it.
        return leafCategories == null ? 0 : leafCategories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subCategories.get(groupPosition).getLeafCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which change when the list changes, so hasStableIds reports
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused, but its views are looked up again on each bind and every
            // field is rewritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_sub_category_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.drawer_sub_category_name);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.drawer_sub_category_arrow);
        name.setText(subCategories.get(groupPosition).getName());
        arrow.setImageResource(isExpanded ? R.drawable.up_arrow : R.drawable.down_arrow);
        // The row's own click listener replaces the list's default group click handling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleListener != null) {
                    // isExpanded and groupPosition are the values captured when this row was last
                    // bound, so a collapsed group reports false.
                    toggleListener.onToggle(isExpanded, groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_leaf_category_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.drawer_leaf_category_name);
        name.setText(((Category) getChild(groupPosition, childPosition)).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on leaf rows reach the list's child click listener.
        return true;
    }
}
