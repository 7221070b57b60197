package com.galrovan.ui.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.galrovan.controllers.common.deals.DealImageFragment;

import java.util.ArrayList;

/** Supplies a DealImageFragment for each image URL and keeps the instantiated fragments by position. */
public class DealPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each position maps to the image URL at the same index. The three flags and the badge URL
     * are passed unchanged to every page.
     */
    private ArrayList<String> imageUrls;
    private boolean isSoldOut;
    private boolean isAdultContent;
    private boolean isPreSale;
    private String rightBadgeUrl;

    public DealPagerAdapter(FragmentManager fragmentManager, ArrayList<String> imageUrls,
            boolean isSoldOut, boolean isAdultContent, boolean isPreSale, String rightBadgeUrl) {

        super(fragmentManager);

        this.imageUrls = imageUrls;
        this.isSoldOut = isSoldOut;
        this.isAdultContent = isAdultContent;
        this.isPreSale = isPreSale;
        this.rightBadgeUrl = rightBadgeUrl;
    }

    @Override
    public Fragment getItem(int position) {
        return DealImageFragment.newInstance(imageUrls.get(position), isSoldOut, isAdultContent,
                isPreSale, rightBadgeUrl);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * This holds the fragment currently instantiated at each position. An entry is overwritten
     * when that position is created again.
     */
    SparseArray<Fragment> fragmentCache = new SparseArray<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass call, so the cache never outlives the page's
        // instantiation.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }
}
