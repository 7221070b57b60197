/*
 * Backs a list widget with MerchantPageRating items, drawing each one through a
 * MerchantFeedbackItemView. getView inflates a row only when no recycled view is given, stores its
 * item view in the tag, and rebinds it on every call. setRatings swaps the list and triggers a
 * redraw.
 */
package com.galrovan.merchant.follow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.merchantPage.MerchantPageRating;

import java.util.ArrayList;
import java.util.List;

public class MerchantFeedbackAdapter extends BaseAdapter {

    private Home home;
    /**
     * This empty list is replaced by the constructor argument, so a null argument makes getCount
     * throw.
     */
    private List<MerchantPageRating> ratings = new ArrayList<MerchantPageRating>();

    public MerchantFeedbackAdapter(Home home, ArrayList<MerchantPageRating> ratings) {
        this.home = home;
        this.ratings = ratings;
    }

    public void setRatings(ArrayList<MerchantPageRating> ratings) {
        this.ratings = ratings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ratings.size();
    }

    @Override
    public Object getItem(int i) {
        return ratings.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable across setRatings.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MerchantFeedbackItemView view;
        if (convertView == null) {
            convertView = home.getLayoutInflater().inflate(R.layout.merchant_page_feedback_list_item, null);
            // The item view is created once per inflated row and then reused through the tag.
            view = new MerchantFeedbackItemView(home, convertView);
            convertView.setTag(view);
        } else {
            view = (MerchantFeedbackItemView) convertView.getTag();
        }
        view.bind(ratings.get(i));
        return convertView;
    }
}
