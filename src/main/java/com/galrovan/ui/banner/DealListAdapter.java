package com.galrovan.ui.banner;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.cart.BaseCartFragment;
import com.galrovan.controllers.common.wishlist.WishListPageFragment;
import com.galrovan.models.deals.AddToWishListResponse;
import com.galrovan.models.deals.Deal;
import com.galrovan.models.deals.LeastPricedVariant;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.galrovan.wishlist.WishListCache;
import com.galrovan.wishlist.WishListToggle;

import java.util.List;

/**
 * Deal cards for the deal listings, search results, wish list, merchant deals and the best sellers
 * of an empty cart. An optional header view comes first. A footer row comes last: a loading row
 * while more pages exist, or in the cart a continue-shopping row. Both rows span the grid; the
 * screens ask isHeader / isFooter and the like when sizing spans.
 */
public class DealListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DEAL = 1;
    private static final int TYPE_FOOTER = 2;

    private Home home;
    private List<Deal> deals;
    private boolean showFooter;
    private boolean isList;
    private boolean fullSpanHeader;
    private View headerView;
    private BaseCartFragment cartFragment;

    public DealListAdapter(Home home, List<Deal> deals, boolean hasMorePages) {
        this(home, deals, hasMorePages, false, false, null);
    }

    /**
     * isList draws one wide card per row instead of grid cells. fullSpanHeader tells the grid
     * that the header row spans every column.
     */
    public DealListAdapter(Home home, List<Deal> deals, boolean hasMorePages, boolean isList,
                           boolean fullSpanHeader, View headerView) {
        this.home = home;
        this.deals = deals;
        this.showFooter = hasMorePages;
        this.isList = isList;
        this.fullSpanHeader = fullSpanHeader;
        this.headerView = headerView;
    }

    /**
     * The cart's best sellers. The cart hides its sticky footer while they show, so with
     * showContinueShopping the last row offers the way back to the home screen instead.
     */
    public DealListAdapter(Home home, List<Deal> deals, boolean showContinueShopping,
                           BaseCartFragment cartFragment) {
        this(home, deals, showContinueShopping, false, false, null);
        this.cartFragment = cartFragment;
    }

    public void setDeals(List<Deal> deals) {
        this.deals = deals;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.showFooter = hasMorePages;
    }

    /**
     * Takes the wish-list flags from the WishListCache, which follows every toggle, so a deal
     * toggled on another screen shows its new state here too.
     */
    public void refresh() {
        WishListCache wishListCache = WishListCache.getInstance();
        for (Deal deal : deals) {
            deal.setIsAddedToWishList(wishListCache.contains(deal));
        }
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    public boolean isFooter(int position) {
        return showFooter && position == getItemCount() - 1;
    }

    public boolean isFullSpanPosition(int position) {
        return isHeader(position) || isFooter(position);
    }

    public boolean isFullSpanHeaderPosition(int position) {
        return fullSpanHeader && isHeader(position);
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + deals.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        } else if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_DEAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(home);
        if (viewType == TYPE_HEADER) {
            // The header is one view made by the screen; it may still sit in a list this adapter
            // was shown in before.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RowViewHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            if (cartFragment != null) {
                View footer = inflater.inflate(R.layout.deals_list_cart_footer, parent, false);
                footer.findViewById(R.id.deals_list_continue_shopping_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cartFragment.returnToHome();
                    }
                });
                return new RowViewHolder(footer);
            }
            return new RowViewHolder(inflater.inflate(R.layout.deals_list_footer_view, parent, false));
        }
        return new DealViewHolder(home, inflater.inflate(R.layout.deal_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) != TYPE_DEAL) {
            return;
        }
        DealViewHolder holder = (DealViewHolder) viewHolder;
        final Deal deal = deals.get(position - getHeaderCount());

        // Grid cells take the column size. A list row is as wide as two columns, and a tablet
        // fits three columns in the room of two.
        int imageWidth = AppUtils.getColumnWidth(home);
        int imageHeight = AppUtils.getDealImageHeight(home);
        if (isList) {
            imageWidth = imageWidth * 2;
            imageHeight = imageHeight * 2;
        } else if (AppUtils.isTablet(home)) {
            imageWidth = imageWidth * 2 / 3;
            imageHeight = imageHeight * 2 / 3;
        }
        // Adult content is blurred and badged, as on the deal page; deals carry no right badge.
        holder.imageHolder.bind(deal.getImage(), deal.isDisplaySoldOut(), deal.isAdultContent(), deal.isPreSale(),
                "", imageWidth, imageHeight);

        holder.title.setText(deal.getShortTitle());
        holder.location.setText(deal.getLocation());

        LeastPricedVariant variant = deal.getLeastPricedVariant();
        String currencySymbol = home.getString(R.string.naira_symbol);
        // The variant's prices come formatted already ("12,000").
        holder.price.setText(currencySymbol + variant.getDiscountedPrice());
        int discount = AppUtils.getDiscountPercent(variant.getDiscountedPrice(), variant.getListPrice());
        // The list price and the discount show only when there is something off.
        if (discount > 0) {
            holder.listPrice.setVisibility(View.VISIBLE);
            holder.listPrice.setText(currencySymbol + variant.getListPrice());
            holder.listPrice.setPaintFlags(holder.listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText(Html.fromHtml(home.getString(R.string.percent_discount, String.valueOf(discount))));
        } else {
            holder.listPrice.setVisibility(View.GONE);
            holder.discount.setVisibility(View.GONE);
        }

        holder.wishListImage.setImageResource(deal.isAddedToWishList() ? R.drawable.wishlist_selected : R.drawable.wishlist);
        holder.wishListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWishList(deal);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeal(deal);
            }
        });
    }

    private void openDeal(Deal deal) {
        // A web deal is a link to a page rather than a deal of its own.
        if (deal.isWebUrl() && StringUtils.isNotBlank(deal.getTargetUrl())) {
            home.getPresenter().showDynamicBrowser(deal.getTargetUrl(), deal.getShortTitle());
        } else {
            home.getPresenter().showDeal(deal.getId());
        }
    }

    private void toggleWishList(final Deal deal) {
        // An empty auth token means no signed-in user; the wish list needs one, so sign in opens
        // instead.
        if (AppUtils.getAuthToken().isEmpty()) {
            home.getPresenter().showSignIn();
            return;
        }
        new WishListToggle(deal, new WishListToggle.WishListListener() {
            @Override
            public void onStart() {
                // The toggle has already flipped the deal's flag; the icon follows it.
                notifyDataSetChanged();
                home.refreshHomeViewPager();
            }

            @Override
            public void onSuccess(AddToWishListResponse response) {
                MessageUtils.showMessage(home, response.getMessage());
                removeFromWishListPage(deal);
            }

            @Override
            public void onFailure(AddToWishListResponse response) {
                MessageUtils.showMessage(home, response.getErrorMessage());
                // The toggle has flipped the flag back.
                notifyDataSetChanged();
                home.refreshHomeViewPager();
            }

            @Override
            public void onError(String errorMessage) {
                MessageUtils.showMessage(home, errorMessage);
                // The toggle has flipped the flag back.
                notifyDataSetChanged();
                home.refreshHomeViewPager();
            }
        });
    }

    /**
     * On the wish list page a deal taken off the wish list leaves the list, and the shown count
     * goes down by one.
     */
    private void removeFromWishListPage(Deal deal) {
        if (!deal.isAddedToWishList()) {
            WishListPageFragment wishListPage = (WishListPageFragment) AppUtils.findFragment(home, WishListPageFragment.TAG);
            if (wishListPage != null && wishListPage.deals == deals) {
                deals.remove(deal);
                notifyDataSetChanged();
                wishListPage.decrementResultCount();
            }
        }
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        RowViewHolder(View view) {
            super(view);
        }
    }

    static class DealViewHolder extends RecyclerView.ViewHolder {
        private DealImageViewHolder imageHolder;
        private ImageView wishListImage;
        private TextView title;
        private TextView location;
        private TextView price;
        private TextView listPrice;
        private TextView discount;

        DealViewHolder(Home home, View view) {
            super(view);
            imageHolder = new DealImageViewHolder(home, view);
            wishListImage = (ImageView) view.findViewById(R.id.deal_list_item_wish_list_image);
            title = (TextView) view.findViewById(R.id.deal_list_item_title);
            location = (TextView) view.findViewById(R.id.deal_list_item_location);
            price = (TextView) view.findViewById(R.id.deal_list_item_price);
            listPrice = (TextView) view.findViewById(R.id.deal_list_item_list_price);
            discount = (TextView) view.findViewById(R.id.deal_list_item_discount);
        }
    }
}
