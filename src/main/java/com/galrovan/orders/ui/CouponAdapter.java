/*
 * Supplies the rows of a ListView of order coupons, one row per entry in the list given to the
 * constructor. Each row is inflated from coupon_block and filled by a CouponViewHolder, whose
 * constructor writes the coupon number and its status in brackets. getView builds a new holder on
 * every call, for fresh and recycled rows alike, so every row is rebound to the coupon at its
 * position.
 */
package com.galrovan.orders.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.models.orders.OrderCoupons;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The caller's list is kept by reference, so getCount and getItem reflect any later changes
     * the caller makes to it.
     */
    private ArrayList<OrderCoupons> coupons;

    public CouponAdapter(Activity activity, ArrayList<OrderCoupons> coupons) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.coupons = coupons;
    }

    public int getCount() {
        return coupons.size();
    }

    public Object getItem(int position) {
        return coupons.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so an id names a slot in the list rather than a particular
        // coupon.
        return position;
    }

    /**
     * The holder's constructor binds the coupon at that position, so a recycled row gets a new
     * holder for its new position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coupon_block, null);
            holder = new CouponViewHolder(convertView, coupons.get(position));
            convertView.setTag(holder);
        } else {
            convertView.setTag(new CouponViewHolder(convertView, coupons.get(position)));
        }
        return convertView;
    }

    class CouponViewHolder {
        private View view;
        private ImageView scissorsImage;
        private TextView numberText;
        private TextView validityText;
        
        CouponViewHolder(View view, final OrderCoupons coupon) {

            this.view = view;
            // Padding values are raw pixels, not density-independent units: 0 on the left and 30
            // on the top, right and bottom.
            view.setPadding(0, 30, 30, 30);
            scissorsImage = (ImageView) view.findViewById(R.id.scissors_image);
            numberText = (TextView) view.findViewById(R.id.coupon_number);
            validityText = (TextView) view.findViewById(R.id.coupon_validity);

            LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // getDimension returns the dimension already scaled to pixels for the device, and the
            // cast drops any fraction.
            int px = (int) activity.getResources().getDimension(
                    R.dimen.space_24_dip);
            vParam.setMargins(px, 0, 0, 0);
            scissorsImage.setLayoutParams(vParam);
            numberText.setText(coupon.getCouponNumber());
            validityText.setText(activity.getString(R.string.start_parenthesis)
                    + coupon.getStatus()
                    + activity.getString(R.string.end_parenthesis));


        }
    }

}
