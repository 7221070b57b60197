/*
 * Backs a list widget with Rating items, drawing each one through a FeedbackItemView. getView
 * inflates a row only when no recycled view is passed in, keeps the row's FeedbackItemView in the
 * view tag, and rebinds it on every call. setRatings swaps the whole list and asks the list to
 * redraw.
 */
package com.galrovan.feedback.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.models.buyerFeedback.Rating;
import com.galrovan.models.deals.BaseDeal;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

    private Home home;
    private List<Rating> ratings;

    private BaseDeal deal;


    public FeedbackListAdapter(Home home, ArrayList<Rating> ratings, BaseDeal deal) {
        this.home = home;
        this.ratings = ratings;
        this.deal = deal;
    }

    public void setRatings(ArrayList<Rating> ratings) {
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
        // The id is just the position, so ids do not follow a rating when setRatings changes the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FeedbackItemView view;
        if (convertView == null) {
            convertView = home.getLayoutInflater().inflate(R.layout.feedback_list_item, null);
            // Every row gets the permalink of the single deal given to the constructor.
            view = new FeedbackItemView(home, convertView, deal.getPermalink());
            convertView.setTag(view);
        } else {
            view = (FeedbackItemView) convertView.getTag();
        }
        view.bind(ratings.get(i));
        return convertView;
    }
}
