/*
 * Drives an expandable list of placed orders: each group is one order, shown with its date, number
 * and total, and its children are that order's line items. Taps on a group header are not handled
 * here but passed to an OnGroupClickListener with the expansion state and the position, so the
 * owner decides whether to expand or collapse. Child rows reuse an OrderViewHolder stored in the
 * view's tag; its bind fills in the item's details and lists up to five coupons as CouponRow
 * lines, plus a view-all link that opens a dialog listing every coupon through CouponAdapter. The
 * activity must be a Home, whose presenter handles navigation.
 */
package com.galrovan.orders.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.orders.OrderCoupons;
import com.galrovan.models.orders.OrderDeal;
import com.galrovan.models.orders.OrderItems;
import com.galrovan.models.orders.OrdersPlaced;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrdersAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference; setOrders replaces it and refreshes the list.
	 */
	ArrayList<OrdersPlaced> orders;
	private LayoutInflater inflater;
	Home home;
	/**
	 * Optional; while it is null, taps on a group header do nothing.
	 */
	private OnGroupClickListener groupClickListener;

	public void setGroupClickListener(OnGroupClickListener listener) {
		groupClickListener = listener;
	}

	public OrdersAdapter(Activity activity,
			ArrayList<OrdersPlaced> orderedItems) {

		inflater = LayoutInflater.from(activity);
		orders = orderedItems;
        // The cast requires the activity to be a Home, or construction fails with
        // ClassCastException; Home supplies the strings and the presenter that the rows use.
        home = (Home) activity;

	}

	public void setOrders(ArrayList<OrdersPlaced> orderedItems) {
		orders = orderedItems;
		notifyDataSetChanged();
	}

	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		OrdersPlaced orderedItem = orders.get(groupPosition);
		// A new group row is inflated on every call and convertView is not reused, so the click
		// listener and the arrow set below always belong to a fresh view.
		convertView = inflater.inflate(R.layout.account_orders_item, parent,
				false);
		TextView dateText = (TextView) convertView
				.findViewById(R.id.order_date);
		TextView titleText = (TextView) convertView
				.findViewById(R.id.order_name);
		TextView priceText = (TextView) convertView
				.findViewById(R.id.order_amount);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.order_details_selector_image);
        View viewForPress = convertView.findViewById(R.id.order_placed_list_view_header);
        RippleHelper.applyRipple(viewForPress);
        viewForPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures isExpanded as it was when this row was built, so the
                // receiver learns the group's state at the time of the tap and can toggle it.
                if (groupClickListener != null) {
                    groupClickListener.onGroupClick(isExpanded, groupPosition);
                }
            }
        });
		if (isExpanded) {
			imageView.setImageResource(R.drawable.up_arrow);
		} else {
			imageView
					.setImageResource(R.drawable.down_arrow);
		}
		dateText.setText(AppUtils.formatDmyAsLongDate(orderedItem
				.getCreatedAt()));
		titleText.setText(String.format("%s%s", home.getString(R.string.order_text),
				orderedItem.getOrderNumber()));
		// The total appears as the naira symbol followed directly by the whole-number formatted
		// total, with no space between them.
		priceText.setText(String.format("%s%s", home.getString(R.string.naira_symbol),
                StringUtils.formatWholeNumber(orderedItem
                .getTotalPrice())));

        return convertView;
    }

    @Override
    public View getChildView(final int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        final OrdersPlaced orderedItem = orders.get(i);
        OrderViewHolder holder;
        // Child rows are recycled: only a fresh view gets a new holder, and a recycled view reuses
        // the holder in its tag, so bind must reset every field it might have changed.
        if (view == null) {
            view = inflater.inflate(R.layout.account_order_details_item, viewGroup, false);
            holder = new OrderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (OrderViewHolder) view.getTag();
        }
        holder.bind(orderedItem, i1);
        return view;
    }

    @Override
	public Object getChild(int i, int i1) {
        // The children of group i are that order's item list, and i1 indexes into it.
        return orders.get(i).getOrderItems().get(i1);
	}

	@Override
	public long getChildId(int i, int i1) {
		return i1;
	}

	@Override
	public int getChildrenCount(int i) {
        // A null item list counts as no children, so such an order shows only its header.
        return orders.get(i).getOrderItems() != null ? orders.get(i).getOrderItems().size() : 0;
	}

	@Override
	public Object getGroup(int i) {
        return orders.get(i);
	}

	@Override
	public int getGroupCount() {
		return orders.size();
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// A null order list is reported as empty, the same as a list with no entries.
		return orders == null || orders.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
        return true;
    }


	public interface OnGroupClickListener {
		public void onGroupClick(final boolean isExpanded,
				final int groupPosition);
	}

    class OrderViewHolder {
        private TextView titleTextView;
        private TextView priceText;
        private TextView showMoreText;
        private TextView qtyText;
        private TextView addressText;
        private TextView cancelledText;
        private TextView feedbackText;
        private View dividerView;
        private LinearLayout headerView;
        private LinearLayout couponLayout;
        private ImageView couponImage;
        private Dialog dialog;
        private ListView couponList;
        /**
         * Views of the coupon lines currently in couponLayout, rebuilt on every addCouponViews
         * call.
         */
        private ArrayList<View> couponViews = new ArrayList<View>();
        /**
         * Item from the most recent bind. The show-more listener reads this field when clicked, so
         * a recycled holder opens the coupons of the item it now shows.
         */
        private OrderItems orderItems;

        OrderViewHolder(View view) {
            titleTextView = (TextView) view.findViewById(R.id.coupon_title);
            priceText = (TextView) view.findViewById(R.id.coupon_price);
            showMoreText = (TextView) view.findViewById(R.id.coupon_show_more);
            qtyText = (TextView) view.findViewById(R.id.coupon_qty);
            addressText = (TextView)view.findViewById(R.id.shipping_address_value);
            cancelledText = (TextView) view.findViewById(R.id.cancelled);
            feedbackText = (TextView)view.findViewById(R.id.leave_feedback);
            dividerView = view.findViewById(R.id.child_divider);
            headerView = (LinearLayout) view.findViewById(R.id.order_details_header_view);
            couponLayout = (LinearLayout)view.findViewById(R.id.order_coupon_linear_layout);
            couponImage = (ImageView)view.findViewById(R.id.coupon_image_view);

        }

        public void bind(final OrdersPlaced orderedItem, int position) {

            // position is the child index within the order; this local shadows the field, which is
            // updated further down.
            final OrderItems orderItems = orderedItem.getOrderItems().get(position);

            //display delivery address for 1st child view of each parent only (first item)
            if (position == 0 && orderedItem.getShippingAddress() != null
                    && !orderedItem.getShippingAddress().trim().equals("")) {
                headerView.setVisibility(View.VISIBLE);
                addressText.setText(orderedItem.getShippingAddress());
            }else{
                headerView.setVisibility(View.GONE);
            }

            //display divider between items except the last item
            if(position == orderedItem.getOrderItems().size() - 1){
                dividerView.setVisibility(View.GONE);
            }else {
                dividerView.setVisibility(View.VISIBLE);
            }

            //display cancelled text for cancelled items.
            if(orderItems.getCancelled()){
                cancelledText.setVisibility(View.VISIBLE);
            }else{
                cancelledText.setVisibility(View.GONE);
            }

            this.orderItems = orderItems;

            // Builds symbol + price + space + opening bracket + paid or unpaid text + closing
            // bracket, choosing paid or unpaid from the whole order rather than from this item.
            priceText.setText(home.getString(R.string.naira_symbol)+orderItems.getPrice()+" "+
            home.getString(R.string.start_parenthesis)+(orderedItem.getPaid() ? home.getString(R.string.order_paid): home.getString(R.string.order_unpaid))+
                    home.getString(R.string.end_parenthesis));

            qtyText.setText(orderItems.getQuantity());

            final OrderDeal orderDeal = orderItems.getDeal();
            titleTextView.setText(orderDeal.getShortTitle());

            if(orderDeal.canAddFeedback()){
                feedbackText.setVisibility(View.VISIBLE);
            }else {
                feedbackText.setVisibility(View.GONE);
            }
            feedbackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order's id is stored on the deal as its line item id before the feedback
                    // screen is opened, so that screen receives it along with the deal.
                    orderDeal.setOrderLineItemId(orderedItem.getId());
                    home.getPresenter().showAddFeedback(orderDeal, 0);
                }
            });

            String showText = home.getString(R.string.view_all);
            SpannableString content = new SpannableString(showText);
            content.setSpan(new UnderlineSpan(), 0, showText.length(), 0);
            showMoreText.setText(content);
            // setupShowMore replaces the link's click listener on each bind; the listener reads
            // the orderItems field when clicked.
            setupShowMore();

            // Picasso shows the placeholder while the image loads and also when loading fails.
            Picasso.get().load(orderItems.getImage()).placeholder(R.drawable.deal_image_placeholder).
                    error(R.drawable.deal_image_placeholder).into(couponImage);

            couponImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    home.getPresenter().showDeal(orderDeal.getId());
                }
            });

            titleTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    home.getPresenter().showDeal(orderDeal.getId());
                }
            });

            ArrayList<OrderCoupons> coupons = orderItems.getCoupons();
            // Up to five coupons are shown inline. Example: 8 coupons give five rows plus the
            // visible link, whose dialog lists all 8; exactly 5 give five rows and no link; none
            // hides both the container and the link.
            if (coupons.size() > 0) {
                couponLayout.setVisibility(View.VISIBLE);
                if (coupons.size() > 5) {
                    showMoreText.setVisibility(View.VISIBLE);
                    addCouponViews(coupons, 5);
                } else {
                    showMoreText.setVisibility(View.GONE);
                    addCouponViews(coupons, coupons.size());
                }
            } else {
                couponLayout.setVisibility(View.GONE);
                showMoreText.setVisibility(View.GONE);
            }
        }

        private void addCouponViews(ArrayList<OrderCoupons> coupons, int size) {
            // Clearing first is required because each CouponRow appends itself to couponLayout in
            // its constructor; without it, a recycled holder would keep the previous item's rows
            // and add the new ones below them.
            couponViews.clear();
            couponLayout.removeAllViews();
            couponLayout.setVisibility(View.VISIBLE);

            // size must not exceed coupons.size(); bind passes at most the size of the list.
            for (int i = 0; i < size; i++) {
                OrderCoupons coupon = coupons.get(i);
                CouponRow blockView = new CouponRow(home,
                        couponLayout);
                View view = blockView.bind(coupon);
                couponViews.add(view);
            }
        }

        private void setupShowMore() {

            showMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = showMoreText.getText().toString().trim();
                    // The dialog opens only while the link shows the view_all text; the trimmed
                    // displayed text is compared with the string resource.
                    if (text.equals(home.getString(R.string.view_all))) {
                        showAllCoupons(orderItems.getCoupons());
                    }
                }

            });
        }

        private void showAllCoupons(final ArrayList<OrderCoupons> coupons) {
            // Each call creates and shows a new Dialog, which is stored in the dialog field.
            dialog = new Dialog(home);
            dialog.setTitle(home.getString(R.string.coupons_text));

            LayoutInflater inflater = (LayoutInflater) home
                    .getSystemService(Home.LAYOUT_INFLATER_SERVICE);
            View listLayout = inflater
                    .inflate(R.layout.coupon_list_view, null, false);

            dialog.setContentView(listLayout);
            dialog.setCancelable(true);

            couponList = (ListView) dialog
                    .findViewById(R.id.coupon_list);
            couponList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int itemPosition, long itemId) {
                            // Item positions match the coupons list because the same list backs
                            // the CouponAdapter set below; the dialog is closed before the
                            // presenter opens the coupon.
                            String couponId = coupons.get(itemPosition).getId();
                            dialog.cancel();
                            home.getPresenter().showCoupon(couponId);
                        }

                    });

            couponList
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View itemView, int itemPosition, long itemId) {
                            // The copied number comes from the row's coupon_number view, which
                            // CouponAdapter's holder fills in.
                            TextView tv = (TextView) itemView
                                    .findViewById(R.id.coupon_number);
                            String text = tv.getText().toString().trim();
                            ClipboardManager clipboard = (ClipboardManager) home
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData
                                    .newPlainText(
                                            home.getString(R.string.coupon_number),
                                            text);
                            clipboard.setPrimaryClip(clip);
                            Vibrator v = (Vibrator) home
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(50);
                            MessageUtils.showMessage(home, home
                                    .getString(R.string.copied_clipboard));
                            // Returning true consumes the long press, so no item click follows.
                            return true;
                        }

                    });
            // The dialog lists every coupon, not just the five shown inline.
            BaseAdapter customAdapter = new CouponAdapter(home, coupons);

            couponList.setAdapter(customAdapter);

            dialog.show();

        }
    }
}
