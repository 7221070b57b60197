/*
 * Looks up the back area, title and share views of the deal-details secondary header inside the
 * given view and keeps them, setting no text or listeners.
 */
package com.galrovan.ui.header;

import android.view.View;
import android.widget.TextView;

import com.galrovan.R;

public class DealDetailsHeaderHolder {
    private View backLayout;
    private TextView shareTextView;
    private TextView titleTextView;

    public DealDetailsHeaderHolder(View v) {
        backLayout = v.findViewById(R.id.deal_details_sec_header_back_layout);
        titleTextView = (TextView) v.findViewById(R.id.deal_details_sec_header_title_text_view);
        shareTextView = (TextView) v.findViewById(R.id.deal_details_share_text_view);
    }
}
