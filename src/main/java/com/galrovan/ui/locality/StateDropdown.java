/*
 * Shows a modal list popup of states under an anchor TextView, highlighting the row at the index
 * passed to show. A list item click and, on tablets, a ripple wrapper's click both end in
 * selectState. selectState dismisses the popup, writes the state's name into the anchor in the
 * title color and passes the index to the listener. The ripple handler finds that index by
 * matching the row's text through indexOfState. Each show call builds a new popup and keeps it in
 * popupWindow for selectState to dismiss.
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
import com.galrovan.models.locality.State;
import com.galrovan.ui.header.BackDismissPopup;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;

public class StateDropdown {

    private Activity activity;
    private TextView anchorText;
    private ListPopupWindow popupWindow;
    /**
     * Used only on tablets below Lollipop; elsewhere the popup is exactly as wide as the anchor.
     */
    private int widthOffset = 0;

    public StateDropdown(Activity activity, TextView anchorText, int widthOffset) {
        this.activity = activity;
        this.anchorText = anchorText;

        if (AppUtils.isTablet(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.widthOffset = widthOffset;
        }
    }

    public ListPopupWindow show(final ArrayList<State> states, int selectedTextIndex,
            final OnStateSelectedListener listener) {
        popupWindow = createPopupWindow();

        // An index outside the list, such as -1, leaves every row unhighlighted.
        ArrayAdapter<State> stateAdapters = createAdapter(states, selectedTextIndex, listener,
                AppUtils.isTablet(activity));

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                selectState(states, pos, listener);
            }
        });

        popupWindow.setAdapter(stateAdapters);
        popupWindow.setListSelector(new ColorDrawable(activity.getResources().getColor(R.color.color_primary_dark)));

        return popupWindow;
    }

    /**
     * Cached in each row's tag so recycled rows skip the view lookups.
     */
    class StateViewHolder {
        private View parentView;
        private TextView textView;
    }

    private ArrayAdapter<State> createAdapter(final ArrayList<State> states, final int selectedTextIndex,
            final OnStateSelectedListener listener, final boolean rippleEffect) {
        return new ArrayAdapter<State>(activity, R.layout.dropdown_list_item_no_divider, R.id.dropdown_list_item_text_view, states) {
            // One field for all rows, reassigned by each getView call before use.
            StateViewHolder holder;

            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.dropdown_list_item_no_divider, null);
                    holder = new StateViewHolder();
                    holder.parentView = view
                            .findViewById(R.id.dropdown_list_item_parent_view);
                    holder.textView = (TextView) view.findViewById(R.id.dropdown_list_item_text_view);

                    // rippel view
                    if (AppUtils.isTablet(activity)) {
                        RippleHelper.applyRipple(holder.textView).setId(R.id.ripple_layout_wrapper);
                        // Set once per inflated row. Reading the current text rather than a
                        // captured position keeps a recycled row mapped to the state it now shows.
                        view.findViewById(R.id.ripple_layout_wrapper).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vi) {
                                TextView textView = (TextView) vi.findViewById(R.id.dropdown_list_item_text_view);
                                // An unmatched name maps to index 0, which selects the first
                                // state.
                                selectState(states, indexOfState(states, textView.getText().toString()), listener);
                            }
                        });
                    }
                    view.setTag(holder);
                } else {
                    holder = (StateViewHolder) view.getTag();
                }
                // Only the selected row gets the dark background and white text. Every other row
                // is reset, since a recycled row may still carry the highlight.
                if (position == selectedTextIndex) {
                    // determining what will be the style
                    holder.parentView.setBackgroundColor(activity.getResources().getColor(R.color.color_primary_dark));
                    holder.textView.setTextColor(activity.getResources().getColor(android.R.color.white));
                } else {
                    holder.parentView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.text_title_color));
                }
                // Concatenating with an empty string shows a null name as the text null.
                holder.textView.setText("" + states.get(position).getName());
                return view;
            }
        };
    }

    private void selectState(ArrayList<State> states, int pos, OnStateSelectedListener listener) {
        popupWindow.dismiss();
        anchorText.setText("" + states.get(pos).getName());
        anchorText.setTextColor(activity.getResources().getColor(R.color.text_title_color));
        listener.onSelected(pos);
    }

    private ListPopupWindow createPopupWindow() {
        ListPopupWindow popup = new BackDismissPopup(activity);
        popup.setModal(true);
        popup.setAnchorView(anchorText);
        // The anchor must already be laid out, or getWidth returns 0 and the popup width is just
        // the offset.
        popup.setWidth(anchorText.getWidth() + widthOffset);
        popup.setContentWidth(anchorText.getWidth() + widthOffset);
        // The height is five rows of the state row height, for example 5 × 40 = 200 px.
        popup.setHeight((int) activity.getResources().getDimension(R.dimen.states_popup_list_item_height)
                * 5);

        // Older platforms also shift the popup by fixed offsets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            popup.setVerticalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_vertical_offset));
            popup.setHorizontalOffset((int) activity.getResources().getDimension(R.dimen.popup_window_horizontal_offset));
        }
        return popup;
    }

    public int indexOfState(ArrayList<State> states, String stateName) {
        int index = 0;
        for (State state : states) {
            // Names are compared after trimming, and the first match wins.
            if (state.getName().trim().equals(stateName.trim())) {
                return index;
            } else {
                index++;
            }
        }
        // No match returns 0, which cannot be told apart from a match on the first state.
        return 0;
    }

    public interface OnStateSelectedListener {
        void onSelected(int position);

    }

}
