/*
 * Shows a merchant's page: a header with the name, an initial badge coloured by rating, address,
 * deals sold, followers, a rating chart and a follow button, above a two-tab pager of live deals
 * and buyer feedback. The merchant comes from the arguments, either as a full Merchant or only as
 * an id. With only an id, most of the header stays empty until updateWithListing supplies a
 * MerchantDealsListing, which then becomes the merchant and also sets the tab counts and the
 * header height. The ScrollableLayout collapses the header through a delegate that asks the
 * adapter whether the visible tab's list can still scroll.
 */
package com.galrovan.controllers.common.merchant;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.galrovan.R;
import com.galrovan.AppConfig;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.banner.MerchantFollowButton;
import com.galrovan.ui.components.rating.MerchantRatingChart;
import com.galrovan.ui.header.DealDetailHeader;
import com.galrovan.models.deals.FollowMerchantResponse;
import com.galrovan.models.deals.Merchant;
import com.galrovan.models.merchantPage.MerchantDealsListing;
import com.galrovan.utils.AppUtils;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

public class MerchantPageFragment extends BaseFragment {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private MerchantPagerAdapter pagerAdapter;
    private DealDetailHeader titleBar;
    private ScrollableLayout scrollableLayout;
    private View headerView;
    private View greyLineView;
    private MerchantRatingChart ratingChart;
    private Home activity;
    private TextView merchantNameView;
    private TextView addressView;
    private TextView dealsSoldView;
    private TextView merchantIconView;
    private TextView followersCountView;
    private TextView followersLabelView;
    private MerchantFollowButton followButton;
    private String merchantId;
    private Merchant merchant;
    private MerchantDealsListingFragment dealsFragment;
    private MerchantFeedbackListingFragment feedbackFragment;
    private MerchantDealsListing dealsListing;
    private int headerHeight;
    private int headerHeightCompact;
    private int totalEntries;
    private int totalFeedback;

    /**
     * Stores the whole merchant, so the header can be filled at once; onViewCreated takes
     * merchantId from this merchant.
     */
    public static MerchantPageFragment newInstance(Merchant merchant) {
        MerchantPageFragment merchantPage = new MerchantPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("merchant_extra", merchant);
        merchantPage.setArguments(args);
        return merchantPage;
    }

    /**
     * Stores only the id, so the name, badge and share button wait until updateWithListing
     * provides a listing.
     */
    public static MerchantPageFragment newInstanceForMerchantId(String merchantId) {
        MerchantPageFragment merchantPage = new MerchantPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("merchant_id_extra", merchantId);
        merchantPage.setArguments(args);

        return merchantPage;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.merchant_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (Home) getActivity();
        // Arguments are read only while merchant is null, so a merchant already set on this
        // instance by an earlier listing is kept when the view is rebuilt.
        if(merchant == null){
            merchant  =  (Merchant) getArguments().getSerializable("merchant_extra");
            merchantId = getArguments().getString("merchant_id_extra");
            // With the id-only factory, merchant is null and the given id is kept; with the
            // merchant factory, the id argument is absent, getString returns null, and the
            // merchant's own id is used.
            merchantId = merchantId == null ? merchant.getId() : merchantId;
        }
        // Order matters: setupViews creates titleBar and the pager, bindViews finds the follow
        // button and the header views, and only then can the header use them.
        setupViews(view);
        bindViews(view);
        populateHeader();
    }

    private void setupViews(View view) {
        // The child fragment manager makes the deals and feedback fragments children of this
        // fragment.
        pagerAdapter = new MerchantPagerAdapter(getChildFragmentManager());
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.merchant_page_view_pager_categories_tabs);
        tabStrip.setTypeface(Typeface.create(getString(R.string.sans), Typeface.NORMAL), Typeface.NORMAL);
        viewPager = (ViewPager) view.findViewById(R.id.merchant_page_view_pager);
        tabStrip.setTextSize((int) activity.getResources().getDimension(R.dimen.text_bigger_subscript));
        tabStrip.setTextColor(activity.getResources().getColor(R.color.text_subtitle_color));
        // The scrollable layout is looked up in the activity's view hierarchy, not in this
        // fragment's view.
        scrollableLayout = (ScrollableLayout) activity.findViewById(R.id.scrollable_layout);
        // The header only scrolls away once the visible tab's list cannot scroll further
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // The position and direction are handed to the adapter, which answers false while
                // the tab's fragment does not exist yet.
                return pagerAdapter.isTabScrollable(viewPager.getCurrentItem(), direction);
            }
        });
        // Two header heights: the full one when a rating graph is shown and a compact one without
        // it; updateWithListing picks between them.
        headerHeight = (int) getResources().getDimension(R.dimen.merchant_page_info_height);
        headerHeightCompact = (int) getResources().getDimension(R.dimen.merchant_page_info_height_without_graph);

        viewPager.setAdapter(pagerAdapter);
        // The strip builds its tabs from the pager's adapter, so the adapter has to be set first.
        tabStrip.setViewPager(viewPager);

        titleBar = new DealDetailHeader(activity, view);
        titleBar.setTitle(getString(R.string.store_first_letter_caps));
        titleBar.applySolidStyle();
        titleBar.showTitle();
        // This only attaches a listener when the merchant is known; populateHeader calls it again,
        // so an id-only page gets sharing once a listing arrives.
        setupShareButton();
    }

    private void setupShareButton(){
        if(merchant != null){
            titleBar.setShareListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // For a merchant with id 42 the link part is AppConfig.BASE_URL followed by
                    // "/merchants/42", formatted into the message after the name.
                    String message = String.format(activity.getString(R.string.merchant_share_message),
                            merchant.getMerchantName(),
                            AppConfig.BASE_URL + "/merchants/" + merchant.getId());
                    AppUtils.shareText(activity, message);
                }
            });
        }
    }

    public void bindViews(View view) {
        headerView = view.findViewById(R.id.merchant_page_header);
        merchantNameView = (TextView) view.findViewById(R.id.merchant_name);
        addressView = (TextView) view.findViewById(R.id.merchant_address);
        dealsSoldView = (TextView) view.findViewById(R.id.deals_sold);
        merchantIconView = (TextView) view.findViewById(R.id.merchant_icon);
        followersCountView = (TextView) view.findViewById(R.id.following_count);
        followersLabelView = (TextView) view.findViewById(R.id.followers);
        // The follow button is subclassed so that every follow change refreshes the follower count
        // and its plural label from the response.
        followButton = new MerchantFollowButton(activity, view) {
            @Override
            protected void onFollowChanged(FollowMerchantResponse response) {
                // A count of 1 shows "1" and the label's one-item plural form; other counts choose
                // their own plural form.
                followersCountView.setText(String.format("%d", response.getFollowersCount()));
                followersLabelView.setText(getResources().getQuantityString(R.plurals.followers_cap, response.getFollowersCount()));
            }
        };
        greyLineView = view.findViewById(R.id.grey_line);
        ratingChart = new MerchantRatingChart(activity, view.findViewById(R.id.merchant_rating_chart));
    }

    private void populateHeader(){
        if(merchant != null){
            // The empty check stops substring(0,1) from throwing; a name like "Acme" gives the
            // badge "A".
            if(!merchant.getMerchantName().isEmpty())
                merchantIconView.setText(merchant.getMerchantName().substring(0,1));
            merchantNameView.setText(merchant.getMerchantName());
            // A rating of zero or below leaves the badge background as it was.
            if(merchant.getMerchantRating() > 0)
                updateRatingBackground(merchant.getMerchantRating());
            ratingChart.bind(merchant);
            followButton.updateFollowButton(merchant.isFollowing());
            // A listing received earlier is applied again, so a rebuilt view gets back its
            // address, counts and header height.
            if(dealsListing != null) {
                updateWithListing(dealsListing);
            }
            setupShareButton();
        }
    }

    public void refreshDeals(){
        // dealsFragment is only assigned in the adapter's getItem, so this relies on the first tab
        // having been created.
        dealsFragment.onRefresh();
    }

    public void updateWithListing(MerchantDealsListing merchantDealsListing) {
        // On an id-only page this is where the merchant first becomes known; dealsListing is
        // assigned only further down, so populateHeader does not call back into this method here.
        if(merchant == null){
            merchant = merchantDealsListing;
            populateHeader();
        }
        addressView.setText(merchantDealsListing.getAddress());
        dealsSoldView.setText(String.format("%d", merchantDealsListing.getTotalSoldDeals()));
        followersCountView.setText(String.format("%d", merchantDealsListing.getFollowersCount()));
        followersLabelView.setText(getResources().getQuantityString(R.plurals.followers_cap, merchantDealsListing.getFollowersCount()));
        totalFeedback = merchantDealsListing.getTotalFeedback();
        totalEntries = merchantDealsListing.getTotalEntries();
        // A positive rating shows the grey line and the full header; otherwise the compact height
        // is used. The maximum scroll equals the header height, so the header can scroll fully out
        // of view.
        if(merchantDealsListing.getMerchantRating() > 0){
            greyLineView.setVisibility(View.VISIBLE);
            scrollableLayout.setMaxScrollY(headerHeight);
            headerView.getLayoutParams().height = headerHeight;
        }
        else{
            greyLineView.setVisibility(View.GONE);
            scrollableLayout.setMaxScrollY(headerHeightCompact);
            headerView.getLayoutParams().height = headerHeightCompact;
        }
        ratingChart.bind(merchantDealsListing);
        // This must follow the updates to totalEntries and totalFeedback, because rebuilding the
        // tabs reads those counts in getCustomTabView.
        tabStrip.notifyDataSetChanged();
        // Kept so that populateHeader can apply it again after the view is recreated.
        dealsListing = merchantDealsListing;
        followButton.bind(merchantDealsListing);
    }

    private void updateRatingBackground(float rating){
        // The badge background is assumed to be a GradientDrawable. The rating is banded in steps
        // of 20, so 45 gets less_than_60 and exactly 100 gets less_than_100; a value above 100
        // sets no colour.
        GradientDrawable drawable = (GradientDrawable) merchantIconView.getBackground();
        if(rating < 20)
            drawable.setColor(getResources().getColor(R.color.less_than_20));
        else if(rating < 40)
            drawable.setColor(getResources().getColor(R.color.less_than_40));
        else if(rating < 60)
            drawable.setColor(getResources().getColor(R.color.less_than_60));
        else if(rating < 80)
            drawable.setColor(getResources().getColor(R.color.less_than_80));
        else if(rating <= 100)
            drawable.setColor(getResources().getColor(R.color.less_than_100));
    }

    @Override
    public void onStart() {
        // The cart buttons are shown before the superclass start runs.
        activity.showCartButtons();
        super.onStart();
    }

    @Override
    public boolean handleBackPress(){
        // activity is only set in onViewCreated; before that this returns false and the back press
        // is left to the caller.
        if(activity != null){
            activity.popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public String getFragmentTag(){
        return "merchantPageFragment";
    }

    /**
     * Feeds the pager exactly two tabs, deals at position 0 and feedback at every other position,
     * and draws each tab as a count above a plural label.
     */
    public class MerchantPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        /**
         * Each tab header view is inflated once and reused; getCustomTabView only refreshes its texts.
         */
        private View firstTabHeaderView = getLayoutInflater().inflate(R.layout.merchant_page_tab_header, null);
        /**
         * Both headers are inflated without a parent when the adapter is built in setupViews.
         */
        private View secondTabHeaderView = getLayoutInflater().inflate(R.layout.merchant_page_tab_header, null);

        public MerchantPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                // FragmentPagerAdapter calls getItem only when its manager has no fragment for the
                // position yet, so these fields are set only on that path.
                dealsFragment = MerchantDealsListingFragment.newInstance(merchantId);
                return dealsFragment;
            } else {
                feedbackFragment = MerchantFeedbackListingFragment.newInstance(merchantId);
                return feedbackFragment;
            }
        }

        /**
         * When a tab's fragment is not created yet the answer is false, so the scrollable layout
         * does not treat that list as scrollable.
         */
        public boolean isTabScrollable(int position, int direction) {
            if (position == 0) {
                return dealsFragment != null && dealsFragment.canScrollVertically(direction);
            }
            return feedbackFragment != null && feedbackFragment.canScrollVertically(direction);
        }

        @Override
        public int getCount() {
            // The count is fixed at two, matching the two branches of getItem and
            // getCustomTabView.
            return 2;
        }

        // Builds the custom tab header: a count above its plural label
        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            if (position == 0) {
                TextView headerCountTextView = (TextView) firstTabHeaderView.findViewById(R.id.header_count);
                TextView headerDescTextView = (TextView) firstTabHeaderView.findViewById(R.id.header_desc);
                // With totalEntries at 3 the count reads "3" and the label uses the plural form
                // for 3; before any listing both totals are 0.
                headerCountTextView.setText(String.format("%d", totalEntries));
                headerDescTextView.setText(getResources().getQuantityString(R.plurals.plural_live_deals, totalEntries));
                return firstTabHeaderView;
            } else {
                TextView headerCountTextView = (TextView) secondTabHeaderView.findViewById(R.id.header_count);
                TextView headerDescTextView = (TextView) secondTabHeaderView.findViewById(R.id.header_desc);
                // The feedback tab uses totalFeedback in the same way, with the buyers-feedback
                // plurals.
                headerCountTextView.setText(String.format("%d", totalFeedback));
                headerDescTextView.setText(getResources().getQuantityString(R.plurals.plural_buyers_feedback, totalFeedback));
                return secondTabHeaderView;
            }
        }
    }
}
