/*
 * Builds the account overflow menu as a modal ListPopupWindow anchored to a header view, and sends
 * each tapped label to the matching action on the Home screen. The caller supplies the label
 * strings. createMenu joins a popup from createPopupWindow, a view-holder adapter from
 * createAdapter and a click listener. Actions are chosen by comparing the tapped text with labels
 * read once from the application context, so the caller's list must use those same strings for a
 * tap to do anything.
 */
package com.galrovan.ui.header;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galrovan.GalroVanApplication;
import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.LogoutHelper;
import com.galrovan.utils.MessageUtils;

import java.util.ArrayList;

public class AccountMenuPopup {
    /**
     * Read when the class is first loaded, so the application context must already exist before
     * any field here is touched; the labels below are fixed at that moment.
     */
    public static Context context = GalroVanApplication.getContext();
    public static final String changeStateItem = context.getString(R.string.change_state);
    public static final String signInItem = context.getString(R.string.sign_in);
    public static final String walletItem = context.getString(R.string.wallet);
    public static final String logoutItem = context.getString(R.string.logout);
    public static final String ordersItem = context.getString(R.string.orders);
    public static final String transactionsItem = context.getString(R.string.transactions);
    public static final String changePasswordItem = context.getString(R.string.change_password);
    public static final String liveChatItem = context.getString(R.string.live_chat);
    public static final String myWishListItem = context.getString(R.string.my_wish_list);

    /**
     * Home supplies the presenter used for navigation, plus the inflater, resources and strings
     * used by the adapter and popup.
     */
    private Home home;
    private View anchorView;

    public AccountMenuPopup(Home home, View anchorView) {
        this.home = home;
        this.anchorView = anchorView;
    }

    /**
     * Returns the configured popup without showing it, so the caller decides when to call show().
     * A tapped label that matches no branch closes the popup and does nothing else.
     */
    public ListPopupWindow createMenu(final ArrayList<String> menuItems) {
        ListPopupWindow popupWindow = createPopupWindow();
        ArrayAdapter<String> adapter = createAdapter(menuItems);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the action runs, so the popup is already gone when a new
                // screen, overlay or message appears.
                popupWindow.dismiss();
                String item = menuItems.get(position);
                // Change state and logout use contains rather than equals, so an item that only
                // includes those labels, such as a label with extra text appended, still matches;
                // the others need an exact match. Branches are tried in order and the first match
                // wins.
                if(item.contains(changeStateItem)) {
                    home.getPresenter().showChangeState();
                } else if(item.equals(signInItem)) {
                    home.getPresenter().showSignIn();
                } else if(item.equals(myWishListItem)) {
                    home.getPresenter().showWishList();
                } else if(item.equals(liveChatItem)) {
                    // Opens the live chat page in the in-app browser screen, titled with the live
                    // chat label.
                    home.getPresenter().showDynamicBrowser("https://secure.livechatinc.com/licence/LIVECHAT_LICENCE_ID/open_chat.cgi", home.getString(R.string.live_chat));
                } else if(item.equals(walletItem)) {
                    home.getPresenter().showWallet();
                } else if(item.contains(logoutItem)) {
                    // Runs the logout, then resets the search bar and pops back to the home pager
                    // before confirming with a message.
                    new LogoutHelper().logout(home);
                    home.resetSearch();
                    home.popBackStackIfExists("homeViewPagerFragment");
                    MessageUtils.showMessage(home, home.getString(R.string.logged_out_successfully));
                } else if(item.equals(ordersItem)) {
                    home.getPresenter().showOrdersPlaced();
                } else if(item.equals(transactionsItem)) {
                    home.getPresenter().showTransactions();
                } else if(item.equals(changePasswordItem)) {
                    home.getPresenter().showChangePasswordOverlay();
                }
            }
        });
        popupWindow.setAdapter(adapter);
        // Colors the pressed or selected row with the primary dark color.
        popupWindow.setListSelector(new ColorDrawable(home.getResources().getColor(R.color.color_primary_dark)));
        return popupWindow;
    }

    /**
     * The superclass is given the same row layout and text view id, but getView is overridden so
     * each row can be given a fixed height.
     */
    private ArrayAdapter<String> createAdapter(final ArrayList<String> menuItems) {
        return new ArrayAdapter<String>(home,
                R.layout.dropdown_list_item_no_divider,
                R.id.dropdown_list_item_text_view,
                menuItems) {
            // Shared by every getView call and reassigned each time, so it only holds the holder
            // of the row currently being bound.
            ItemViewHolder itemViewHolder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when there is no recycled view; the lookups and the fixed
                // height are done once here and kept in the tag, and recycled rows reuse them.
                if (convertView == null) {
                    convertView = home.getLayoutInflater()
                            .inflate(R.layout.dropdown_list_item_no_divider, null);
                    itemViewHolder = new ItemViewHolder();
                    itemViewHolder.parentView = convertView.findViewById(R.id.dropdown_list_item_parent_view);
                    itemViewHolder.textView = (TextView) convertView.findViewById(R.id.dropdown_list_item_text_view);
                    itemViewHolder.textView.setHeight((int) home.getResources()
                            .getDimension(R.dimen.overflow_popup_list_item_height));
                    convertView.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (ItemViewHolder) convertView.getTag();
                }
                // Text is set on every call, fresh or recycled, because a recycled row still shows
                // its previous item.
                itemViewHolder.textView.setText(menuItems.get(position) + "");
                return convertView;
            }
        };
    }

    /**
     * Width and content width come from the same dimension, so the list is laid out exactly as
     * wide as the window.
     */
    private ListPopupWindow createPopupWindow() {
        ListPopupWindow popupWindow = new BackDismissPopup(home);
        // Modal, so the popup takes focus and an outside touch closes it instead of reaching the
        // views beneath.
        popupWindow.setModal(true);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setWidth((int) home.getResources()
                .getDimension(R.dimen.overflow_menu_popup_window_width));
        popupWindow.setContentWidth((int) home.getResources()
                .getDimension(R.dimen.overflow_menu_popup_window_width));
        // Devices before Lollipop and Lollipop-or-later devices each use their own horizontal and
        // vertical offset dimensions relative to the anchor.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setHorizontalOffset((int) home.getResources().getDimension(R.dimen.popup_window_horizontal_offset));
            popupWindow.setVerticalOffset((int) home.getResources()
                    .getDimension(R.dimen.overflow_menu_popup_window_vertical_offset));
        } else {
            popupWindow.setHorizontalOffset((int) home.getResources().getDimension(R.dimen.overflow_menu_popup_window_horizontal_offset_lollipop));
            popupWindow.setVerticalOffset((int) home.getResources().getDimension(R.dimen.overflow_menu_popup_window_vertical_offset_lollipop));
        }
        return popupWindow;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class ItemViewHolder {
        private View parentView;
        private TextView textView;
    }
}
