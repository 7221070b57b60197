/*
 * Shows a modal list popup of option strings under a variant button. It marks the current pick and
 * greys out options missing from a given availability list. showPopup stores that list, builds the
 * window and its adapter, and returns the window unshown, so the caller must call show(). An
 * accepted click closes the popup, writes the option into the button, recolours the button by
 * whether the index 0 entry was chosen, and reports the position to the listener.
 */
package com.galrovan.product.variants;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.ui.header.BackDismissPopup;

import java.util.ArrayList;

public class VariantDropdown {
    private Activity activity;
    private Button anchorButton;

    private int extraWidth = 0;
    int count;
    /**
     * Values that may be picked right now; an empty list makes every option pickable. It is
     * replaced on each showPopup call.
     */
    private ArrayList<String> availableOptions;

    public VariantDropdown(Activity activity, Button anchorButton) {
        this.activity = activity;
        this.anchorButton = anchorButton;
    }

    public ListPopupWindow showPopup(ArrayList<String> availableOptions, final ArrayList<String> options, final int selectedIndex, final OptionSelectionListener  listener) {
        this.availableOptions = availableOptions;
        count= options.size();
        final ListPopupWindow window = createPopupWindow();
        ArrayAdapter<String> adapter = createAdapter(options, selectedIndex);
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first entry or options still available for the other selection can be picked
                if (VariantDropdown.this.availableOptions.size() == 0 || VariantDropdown.this.availableOptions.contains(options.get(position)) || position == 0) {
                    window.dismiss();
                    anchorButton.setText("" + options.get(position));
                    listener.onOptionSelected(position);
                    if (position > 0)
                        anchorButton.setTextColor(activity.getResources().getColor(R.color.text_title_color));
                    else
                        anchorButton.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
                }
            }
        });
        window.setAdapter(adapter);
        return window;
    }

    private ArrayAdapter<String> createAdapter(final ArrayList<String> items, final int selectedIndex) {
        return new ArrayAdapter<String>(activity, R.layout.dropdown_list_item_no_divider, R.id.dropdown_list_item_text_view, items) {
            // One holder field serves all rows; every getView call reassigns it from the new row
            // or the recycled row's tag, so it is valid only within that call.
            ViewHolder holder;

            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflates its own row layout rather than the resource given to the super
                    // constructor, and caches both subviews in the tag so recycled rows skip
                    // findViewById.
                    convertView = activity.getLayoutInflater().inflate(R.layout.product_variant_dropdown_list_item, null);
                    holder = new ViewHolder();
                    holder.parentView = convertView.findViewById(R.id.dropdown_list_item_parent_view);
                    holder.textView = (TextView) convertView.findViewById(R.id.dropdown_list_item_text_view);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (position == selectedIndex) {
                    holder.parentView.setBackgroundColor(activity.getResources().getColor(R.color.color_primary_dark));
                    holder.textView.setTextColor(activity.getResources().getColor(android.R.color.white));
                } else {
                    holder.parentView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.text_title_color));
                }
                // Runs after the selection colours, so an unavailable option is greyed even when
                // it is the selected index; index 0 and an empty availability list never grey a
                // row.
                if (!availableOptions.contains(items.get(position)) && availableOptions.size() != 0 && position!=0){
                    holder.parentView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
                }
                holder.textView.setText("" + items.get(position));
                return convertView;
            }
        };
    }

    class ViewHolder {
        private View parentView;
        private TextView textView;

    }

    private ListPopupWindow createPopupWindow() {
        ListPopupWindow window = new BackDismissPopup(activity);
        window.setModal(true);
        // Anchoring and width both come from the button's parent, so the button must sit directly
        // in a LinearLayout that has been laid out, since getWidth is 0 before layout.
        window.setAnchorView((LinearLayout) anchorButton.getParent());
        int minWidth = ((LinearLayout) anchorButton.getParent()).getWidth() + extraWidth;
        window.setWidth(minWidth);
        window.setContentWidth(minWidth);
        // Offsets apply only below Lollipop; later versions keep the default position under the
        // anchor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.setVerticalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_vertical_offset));
            window.setHorizontalOffset((int) (activity.getResources().getDimension(R.dimen.popup_window_horizontal_offset)));
        }
        return window;
    }

    public interface OptionSelectionListener {
        public void onOptionSelected(int variantTypePosition);
    }
}
