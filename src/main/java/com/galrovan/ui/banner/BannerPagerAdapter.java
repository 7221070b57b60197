/*
 * Creates one full-size ImageView per banner and fills it through Picasso. Each view gets a tap
 * handler that stores the banner's page id, page type and link in preferences, asks the owning
 * fragment to launch the page, then logs the click. Pages are keyed by their own ImageView, and
 * returning POSITION_NONE makes the pager rebuild every page after a data change.
 */
package com.galrovan.ui.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.deals.HomeViewPagerFragment;
import com.galrovan.models.deals.BannerImage;
import com.galrovan.utils.PrefsUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * This class simply doesn't know whether it is being used for showing event banners or store
 * banners, it works the same way for both situations.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private Home home;

    private ArrayList<BannerImage> banners;
    private FrameLayout.LayoutParams layoutParams;
    private HomeViewPagerFragment fragment;

    public BannerPagerAdapter(HomeViewPagerFragment fragment, ArrayList<BannerImage> banners) {
        this.banners = banners;

        this.fragment = fragment;
        // The fragment must already be attached to a Home activity, because the ImageViews and the
        // tracker use it as their Context.
        this.home = (Home) fragment.getActivity();

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .MATCH_PARENT);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (ImageView) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerImage bannerImage = banners.get(position);

        ImageView img = new ImageView(home);
        container.addView(img, layoutParams);

        img.setAdjustViewBounds(true);
        // An empty URL skips the load, leaving only the white background set below.
        if (!bannerImage.getImage().equals("")) {
            Picasso.get().load(bannerImage.getImage()).fit()
                   .placeholder(R.drawable.deal_image_placeholder).error(R.drawable
                    .deal_image_placeholder).into(img);
        }

        img.setBackgroundResource(R.color.white);
        bindClick(img, bannerImage);

        return img;
    }

    private void bindClick(ImageView img, final BannerImage bannerImage) {
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The three values are written before handleLaunchPage runs, so they are already
                // stored when it is called.
                PrefsUtils.setString("value_page_id", bannerImage.getPageId());
                PrefsUtils.setString("value_page_type", bannerImage.getPageType());
                PrefsUtils.setString("value_content_url", bannerImage.getLink());

                fragment.handleLaunchPage();

                // The parts are joined without a separator, so id 12 and type store log as Page
                // Id: 12Page Type: store.
                logBannerClick(home,
                        "Page Id: " + bannerImage.getPageId() + "Page Type: " +
                                bannerImage.getPageType());
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void logBannerClick(Context context, String details) {
        // The tracker is initialized on every click before the screen and event are recorded.
        Tracker.initialize(context);
        Tracker.trackScreen(context, context.getString(R.string.galrovan_banner_clicked));
        Tracker.trackEvent(context, "Details: " + details);
    }
}
