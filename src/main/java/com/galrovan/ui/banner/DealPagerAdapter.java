package com.galrovan.ui.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.galrovan.controllers.common.deals.DealImageFragment;

import java.util.ArrayList;

/** Supplies a DealImageFragment for each deal id and keeps the instantiated fragments by position. */
public class DealPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each position maps to the deal id at the same index. The three flags and the source are
     * passed unchanged to every page.
     */
    private ArrayList<String> dealIds;
    private boolean isFeatured;
    private boolean isNewDeal;
    private boolean isSponsored;
    private String source;

    public DealPagerAdapter(FragmentManager fragmentManager, ArrayList<String> dealIds,
            boolean isFeatured, boolean isNewDeal, boolean isSponsored, String source) {

        super(fragmentManager);

        this.dealIds = dealIds;
        this.isFeatured = isFeatured;
        this.isNewDeal = isNewDeal;
        this.isSponsored = isSponsored;
        this.source = source;
    }

    @Override
    public Fragment getItem(int position) {
        return DealImageFragment.newInstance(dealIds.get(position), isFeatured, isNewDeal,
                isSponsored, source);
    }

    @Override
    public int getCount() {
        return dealIds.size();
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
