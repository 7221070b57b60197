/*
 * Builds an anchored popup list of quantities under a cart item's quantity button. show records
 * the item count and builds the popup. It then builds an adapter that highlights the preselected
 * index. It wires a click that updates the button text and reports the choice as a string. show
 * returns the popup without showing it, so the caller must call show and set the selection.
 */
package com.galrovan.cart.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.ui.header.BackDismissPopup;

import java.util.ArrayList;

public class QuantityDropdown {

    private Activity activity;

    private Button quantityButton;

    /**
     * Set in show before createPopupWindow reads it to choose the popup height.
     */
    private int itemCount;

    public QuantityDropdown(Activity activity, Button quantityButton) {
        this.activity = activity;
        this.quantityButton = quantityButton;
    }

    public ListPopupWindow show(final ArrayList<Integer> quantities, final int selected,
                                final QuantitySelectionListener listener) {

        itemCount = quantities.size();

        final ListPopupWindow popup = createPopupWindow();
        ArrayAdapter<Integer> adapter = createAdapter(quantities, selected);

        // A click dismisses the popup and writes the value onto the button before telling the
        // listener.
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                quantityButton.setText("" + quantities.get(position));
                listener.onQuantitySelected("" + quantities.get(position));
            }
        });

        popup.setAdapter(adapter);
        popup.setListSelector(new ColorDrawable(activity.getResources()
                .getColor(R.color.color_primary_dark)));

        return popup;
    }

    private ArrayAdapter<Integer> createAdapter(final ArrayList<Integer> quantities, final int selected) {

        return new ArrayAdapter<Integer>(activity, R.layout.dropdown_list_item_no_divider,
                R.id.dropdown_list_item_text_view, quantities) {

            // One holder field is shared by all calls. It is reassigned on each getView, so it
            // always refers to the row being drawn.
            DropdownItemHolder holder;

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.dropdown_list_item_no_divider, null);
                    holder = new DropdownItemHolder();
                    holder.parentView = convertView.findViewById(R.id.dropdown_list_item_parent_view);
                    holder.label = (TextView) convertView.findViewById(R.id.dropdown_list_item_text_view);
                    convertView.setTag(holder);
                } else {
                    holder = (DropdownItemHolder) convertView.getTag();
                }

                // Only the index passed as selected is highlighted. Both branches set colors
                // because rows are recycled.
                if (position == selected) {
                    holder.parentView.setBackgroundColor(activity.getResources()
                            .getColor(R.color.color_primary_dark));
                    holder.label.setTextColor(activity.getResources()
                            .getColor(android.R.color.white));
                } else {
                    holder.parentView.setBackgroundColor(activity.getResources()
                            .getColor(android.R.color.transparent));
                    holder.label.setTextColor(activity.getResources()
                            .getColor(R.color.text_title_color));
                }

                holder.label.setText("" + quantities.get(position));
                return convertView;
            }
        };
    }


    private ListPopupWindow createPopupWindow() {

        ListPopupWindow popup = new BackDismissPopup(activity);
        popup.setModal(true);

        popup.setAnchorView(quantityButton);
        // The width comes from the button's width, so the button must already be laid out for the
        // popup to have a width.
        popup.setWidth(quantityButton.getWidth());
        popup.setContentWidth(quantityButton.getWidth());

        // Fewer than five quantities wrap to their content. Five or more are capped at five rows
        // and scroll. The cast applies before the multiply, so a row height of 48.5 gives 48 × 5 =
        // 240 pixels.
        if (itemCount < 5) {
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popup.setHeight((int) activity.getResources().getDimension(R.dimen.popup_list_item_height) * 5);
        }

        // The offsets are applied only below Lollipop.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            popup.setVerticalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_vertical_offset));
            popup.setHorizontalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_horizontal_offset));
        }

        return popup;
    }

    class DropdownItemHolder {
        private View parentView;
        private TextView label;
    }

    /**
     * The chosen quantity is delivered as text, matching the string quantities used by the cart
     * items.
     */
    interface QuantitySelectionListener {
        public void onQuantitySelected(String quantity);
    }
}
