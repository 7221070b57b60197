/*
 * Shows a modal list popup of areas beneath an anchor TextView. Picking an area dismisses the
 * popup, writes the area's name into the anchor in the title color, and passes its index to the
 * listener. On tablets each row also gets a ripple wrapper with its own click handler, which maps
 * the row's text back to an index through indexOfArea. Every show call builds a new popup and
 * keeps it in popupWindow, which selectArea dismisses.
 */
package com.galrovan.ui.locality;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.models.locality.Area;
import com.galrovan.ui.header.BackDismissPopup;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;

public class AreaDropdown {
    private Activity activity;
    private TextView anchorText;
    private ListPopupWindow popupWindow;
    /**
     * Stays 0 except on tablets below Lollipop, where the constructor's value widens the popup.
     */
    private int widthOffset = 0;

    public AreaDropdown(Activity activity, TextView anchorText, int widthOffset) {
        this.activity = activity;
        this.anchorText = anchorText;

        if (AppUtils.isTablet(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.widthOffset = widthOffset;
        }
    }

    public ListPopupWindow show(final ArrayList<Area> areas, final OnAreaSelectedListener listener) {
        popupWindow = createPopupWindow();

        // -1 matches no position, so no row is highlighted.
        ArrayAdapter<Area> areaAdapters = createAdapter(areas, -1, listener);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                popupWindow.dismiss();
                // These are the same steps as selectArea. Concatenating with an empty string shows
                // a null name as the text null.
                anchorText.setText("" + areas.get(pos).getName());
                anchorText.setTextColor(activity.getResources().getColor(R.color.text_title_color));
                listener.onSelected(pos);
            }
        });

        popupWindow.setAdapter(areaAdapters);
        popupWindow.setListSelector(new ColorDrawable(activity.getResources().getColor(R.color.color_primary_dark)));

        return popupWindow;
    }

    /**
     * Stored in each row's tag so a recycled row skips the view lookups.
     */
    class AreaViewHolder {
        public View parentView;
        private TextView textView;
    }

    private ArrayAdapter<Area> createAdapter(final ArrayList<Area> areas, final int selectedItem, final OnAreaSelectedListener listener) {
        return new ArrayAdapter<Area>(activity, R.layout.dropdown_list_item_no_divider, R.id.dropdown_list_item_text_view, areas) {
            // Shared by all rows, but reassigned at the start of each getView call before it is
            // used.
            AreaViewHolder holder;

            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                View view = convertView;
                // The ripple and its click handler are set up only when a row is inflated, not
                // when it is recycled.
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.dropdown_list_item_no_divider, null);
                    holder = new AreaViewHolder();
                    holder.textView = (TextView) view.findViewById(R.id.dropdown_list_item_text_view);
                    holder.parentView = view
                            .findViewById(R.id.dropdown_list_item_parent_view);

                    // rippel view
                    if (AppUtils.isTablet(activity)) {
                        // The handler reads the row's current text instead of capturing position,
                        // because a recycled row shows a different area from the one it was
                        // inflated for.
                        RippleHelper.applyRipple(holder.textView).setId(
                                R.id.ripple_layout_wrapper);
                        view.findViewById(R.id.ripple_layout_wrapper).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vi) {
                                TextView textView = (TextView) vi.findViewById(R.id.dropdown_list_item_text_view);
                                // indexOfArea returns 0 when no name matches, so unmatched text
                                // selects the first area.
                                selectArea(areas, indexOfArea(areas, textView.getText().toString()), listener);
                            }
                        });
                    }
                    view.setTag(holder);
                } else {
                    holder = (AreaViewHolder) view.getTag();
                }
                // With the -1 passed by show, every row takes the transparent style.
                if (position == selectedItem) {
                    // determining what will be the style
                    holder.parentView.setBackgroundColor(activity.getResources().getColor(R.color.color_primary_dark));
                    holder.textView.setTextColor(activity.getResources().getColor(android.R.color.white));
                } else {
                    holder.parentView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.text_title_color));
                }

                holder.textView.setText("" + areas.get(position).getName());
                return view;
            }
        };
    }

    private void selectArea(ArrayList<Area> areas, int pos, OnAreaSelectedListener listener) {
        popupWindow.dismiss();
        anchorText.setText("" + areas.get(pos).getName());
        anchorText.setTextColor(activity.getResources().getColor(R.color.text_title_color));
        listener.onSelected(pos);
    }

    private ListPopupWindow createPopupWindow() {
        // Modal means the popup takes touch and key input while it is open.
        ListPopupWindow popup = new BackDismissPopup(activity);
        popup.setModal(true);
        popup.setAnchorView(anchorText);
        // The width is the anchor width plus widthOffset, for example 300 + 40 = 340 px on a
        // tablet below Lollipop, plus the background's padding. The anchor must already be laid
        // out, or getWidth() returns 0.
        popup.setWidth(anchorText.getWidth() + widthOffset);
        popup.setContentWidth(anchorText.getWidth() + widthOffset);
        // The popup is five rows tall: a 48 px row height gives 240 px.
        popup.setHeight((int) activity.getResources().getDimension(R.dimen.popup_list_item_height) * 5);

        // Below Lollipop the popup is also shifted by fixed vertical and horizontal offsets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            popup.setVerticalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_vertical_offset));
            popup.setHorizontalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_horizontal_offset));
        }
        return popup;
    }

    /**
     * Compares trimmed names and returns the first match, so ' Uptown ' matches 'Uptown'. No match
     * returns 0, the same as a match on the first area.
     */
    public int indexOfArea(ArrayList<Area> areas, String areaName) {
        int index = 0;
        for (Area area : areas) {
            if (area.getName().trim().equals(areaName.trim())) {
                return index;
            } else {
                index++;
            }
        }
        return 0;
    }

    /**
     * Receives an index into the list passed to show.
     */
    public interface OnAreaSelectedListener {
        void onSelected(int position);

    }
}
