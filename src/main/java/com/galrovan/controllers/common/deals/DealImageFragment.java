/*
 * Renders one image page for a deal pager. newInstance packs the image URL, three flags and a
 * badge URL into arguments, onCreate reads them back, and onCreateView hands them to a
 * DealImageViewHolder along with the screen width and a toolbar height. That height uses the same
 * formula as DealDetailsFragment.setupViews, action bar height plus AppUtils.getBannerWidth, so
 * the image gets the same height the details screen gives its pager.
 */
package com.galrovan.controllers.common.deals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.banner.DealImageViewHolder;
import com.galrovan.utils.AppUtils;

public final class DealImageFragment extends Fragment {
    private Home activity;

    private DealImageViewHolder imageController;

    private String imageUrl;
    private boolean isSoldOut;
    private boolean isAdultContent;
    private boolean isPreSale;
    private String rightBadgeUrl;

    /**
     * Values travel as arguments rather than fields so they survive recreation of the fragment;
     * the keys must match the ones read in onCreate.
     */
    public static DealImageFragment newInstance(String imageUrl, boolean isSoldOut, boolean isAdultContent, boolean isPreSale, String rightBadgeUrl) {
        DealImageFragment fragment = new DealImageFragment();

        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        args.putBoolean("isSoldOut", isSoldOut);
        args.putBoolean("isAdultContent", isAdultContent);
        args.putBoolean("isPreSale", isPreSale);
        args.putString("rightBadgeUrl", rightBadgeUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be Home, or this cast throws ClassCastException.
        activity = (Home) this.getActivity();

        imageUrl = getArguments().getString("imageUrl");
        isSoldOut = getArguments().getBoolean("isSoldOut");
        isAdultContent = getArguments().getBoolean("isAdultContent");
        isPreSale = getArguments().getBoolean("isPreSale");
        rightBadgeUrl = getArguments().getString("rightBadgeUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deal_image, null);
        int screenWidth = AppUtils.getScreenWidth(activity);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If actionBarSize does not resolve, the action bar counts as 0 pixels in the height
        // passed to bind.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        int toolbarHeight = actionBarHeight + AppUtils.getBannerWidth(activity);

        imageController = new DealImageViewHolder(activity, view);
        imageController.bind(imageUrl, isSoldOut, isAdultContent, isPreSale, rightBadgeUrl, screenWidth, toolbarHeight);

        return view;
    }
}
