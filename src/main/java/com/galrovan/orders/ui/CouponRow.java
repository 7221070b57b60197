/*
 * Builds one coupon line inside a container supplied by the caller and wires its gestures. The
 * constructor inflates coupon_block, takes the view with id coupon_block_layout and appends it to
 * the container at once, so every CouponRow created adds a line. bind then fills in the number and
 * the bracketed status, attaches the listeners and returns that same, already added view. A long
 * press copies the coupon number, and a tap opens the coupon through the Home presenter.
 */
package com.galrovan.orders.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.orders.OrderCoupons;
import com.galrovan.utils.MessageUtils;

public class CouponRow {
    View blockView;
    private Home activity;
    TextView numberText;
    TextView validityText;

    public CouponRow(Home activity, LinearLayout couponLayout) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.
                getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Passing the container with attachToRoot false lets the inflater build layout params
        // suited to the container without adding anything; the explicit addView below does the
        // attaching.
        blockView = inflater
                .inflate(
                        R.layout.coupon_block, couponLayout, false) // we are not attaching to root
                .findViewById(R.id.coupon_block_layout);
        numberText = (TextView) blockView
                .findViewById(R.id.coupon_number);
        validityText = (TextView) blockView
                .findViewById(R.id.coupon_validity);
        couponLayout.addView(blockView);
    }

    public View bind(final OrderCoupons coupon) {
        numberText.setText(coupon.getCouponNumber());
        validityText.setText(activity.getString(R.string.start_parenthesis)
                + coupon.getStatus()
                + activity.getString(R.string.end_parenthesis));

        // The long press reads the text from the clicked view at that moment and trims it, so the
        // copied value is the displayed number without surrounding whitespace; it then vibrates
        // for 50 ms and shows a confirmation message.
        numberText
                .setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View clickedView) {
                        TextView tv = (TextView) clickedView;
                        String text = tv.getText().toString()
                                .trim();
                        ClipboardManager clipboard = (ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(
                                activity.getString(R.string.coupon_number),
                                text);
                        clipboard.setPrimaryClip(clip);
                        Vibrator v = (Vibrator) activity
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(50);
                        MessageUtils.showMessage(activity, activity
                                .getString(R.string.copied_clipboard));
                        // Returning true consumes the long press, so the click listener below
                        // does not also open the coupon when the finger lifts.
                        return true;
                    }
                });

        numberText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // coupon is the one passed to this bind call, so each rebind installs a listener
                // for the new coupon.
                activity
                        .getPresenter()
                        .showCoupon(coupon.getId());
            }
        });
        return blockView;
    }
}
