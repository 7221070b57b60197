/*
 * Shows each main category's name in one RecyclerView row and marks at most one tapped row,
 * drawing its name in the primary colour and the others in the title colour. Each created holder
 * gets a single click listener that stores the holder's current position and then rebinds every
 * row.
 */
package com.galrovan.views.adapters.drawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.models.configuration.MainCategory;

import java.util.List;

/**
 * Main categories in the navigation drawer, one row each. A tapped row is marked as selected;
 * what the selection shows is left to the drawer's own touch listener.
 */
public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryViewHolder> {

    private Context context;
    private List<MainCategory> mainCategories;
    /**
     * -1 matches no row, so nothing is highlighted until the first tap.
     */
    private int selectedPosition = -1;

    public MainCategoryAdapter(Context context, List<MainCategory> mainCategories) {
        this.context = context;
        this.mainCategories = mainCategories;
    }

    @Override
    public MainCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_main_category_item, parent, false);
        final MainCategoryViewHolder holder = new MainCategoryViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, because a recycled holder shows
                // different positions; NO_POSITION means the row has no current place in the
                // adapter, and such taps are dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    selectedPosition = position;
                    // Rebinding every row clears the colour from the previously selected row as
                    // well as setting it on the new one.
                    notifyDataSetChanged();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MainCategoryViewHolder holder, int position) {
        holder.name.setText(mainCategories.get(position).getName());
        holder.name.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.color_primary : R.color.text_title_color));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return mainCategories == null ? 0 : mainCategories.size();
    }

    static class MainCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        MainCategoryViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.drawer_main_category_name);
        }
    }
}
