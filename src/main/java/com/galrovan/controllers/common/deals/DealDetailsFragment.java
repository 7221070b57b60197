/*
 * Shows one deal's details with variant selection: once the base class has set up the shared
 * views, initViews2 adds the price labels, a VariantSelector and a DealDetailHeader, and then
 * calls refreshDealData. When the deal arrives, onDealDetailsLoaded fills in the prices and the
 * title and hands the selector variantsResponseListener; replies that reach that listener are
 * bound back into the selector. The override callbacks onVariantSelected and onImagesUpdated
 * reprice the deal, restyle the buy button and rebuild the image pager. Page changes in the pager
 * feed selections back into the selector. A scroll listener switches the header between a
 * transparent and a solid style around toolbarHeight, which setupViews computes.
 */
package com.galrovan.controllers.common.deals;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.controllers.common.deals.variants.ProductVariantsFragment;
import com.galrovan.helpers.CartUpdateHandler;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.DealDetails.DealDetails;
import com.galrovan.models.deals.variants.ImageMatrix;
import com.galrovan.models.deals.variants.ProductVariantsResponse;
import com.galrovan.models.deals.variants.Variant;
import com.galrovan.product.variants.VariantSelector;
import com.galrovan.ui.banner.DealPagerAdapter;
import com.galrovan.ui.header.DealDetailHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;

import java.util.ArrayList;

public class DealDetailsFragment extends DealDetailsBaseFragment {
    /**
     * Created in initViews2; every later variant method, including updateBuyButton, reads the
     * current selection from it.
     */
    private VariantSelector variantsController;
    private ScrollView scrollView;
    private DealDetailHeader headerController;
    /**
     * Pixel height that setupViews gives the image pager, also used as the scroll threshold; it
     * stays 0 until setupViews runs.
     */
    private int toolbarHeight;

    private TextView strikedPriceView;
    private TextView discountedPriceView;
    private TextView fromHeaderView;

    /**
     * The permalink travels in the fragment arguments, so it survives the system recreating the
     * fragment.
     */
    public static DealDetailsFragment newInstance(String permalink) {
        DealDetailsFragment fragment = new DealDetailsFragment();
        fragment.setArguments(createArguments(permalink));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views and controllers must exist before the scroll listener is attached, because the
        // listener reads scrollView and headerController.
        initViews2(view);
        setupScrollListener();
    }

    /**
     * The base initViews runs first so the shared views exist. refreshDealData runs last, after
     * the variant and header controllers are created and the header is set as the deal header.
     */
    private void initViews2(View view) {
        initViews(view);

        strikedPriceView = (TextView) view.findViewById(R.id.deal_details_striked_value);
        fromHeaderView = (TextView) view.findViewById(R.id.deal_details_from_header);
        discountedPriceView = (TextView) view.findViewById(R.id.deal_details_from_value);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        variantsController = new VariantSelector(view, this);
        headerController = new DealDetailHeader(home, view);
        setDealHeader(headerController);

        refreshDealData();
    }

    public void setupScrollListener() {
        // The base-class listeners are set up here as well, so callers need only this one call.
        setupListeners();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int scrollY = scrollView.getScrollY();
                        // Past the pager height the header shows the title on a solid style.
                        // From 0 to toolbarHeight it hides the title and goes transparent.
                        if (scrollY > toolbarHeight) {
                            headerController.showTitle();
                            headerController.applySolidStyle();
                        } else {
                            // A negative scrollY matches neither branch and leaves the header as
                            // it was.
                            if (scrollY >= 0) {
                                headerController.hideTitle();
                                headerController.applyTransparentStyle();
                            }
                        }
                    }
                });
    }

    @Override
    public void setupViews() {
        // Resolves the theme's actionBarSize; if the attribute does not resolve, the action bar
        // counts as 0 pixels.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (home.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Example: an action bar of 168 px plus a banner width of 1080 gives 1248, so the pager is
        // 1248 px tall and the header turns solid once scrollY passes 1248.
        toolbarHeight = actionBarHeight + AppUtils.getBannerWidth(home);
        ViewGroup.LayoutParams layoutParams = imagePager.getLayoutParams();
        layoutParams.height = toolbarHeight;
        imagePager.setLayoutParams(layoutParams);
    }

    @Override
    public void setupLayout(View view) { }

    @Override
    public void onDealDetailsLoaded(final DealDetails deal) {
        // Replies to the selector's request arrive in variantsResponseListener, which binds them
        // back into the selector only while the fragment is still available.
        variantsController.showVariants(deal, variantsResponseListener, home);
        getDealHeader().setTitle(deal.getShortTitle());

        // With variants at differing prices only a starting price applies, so the label reads
        // "from" and no struck list price is set here. With variants off, or with one shared
        // price, the list price is shown struck through beside the discounted price.
        if (deal.areVariantsEnabled() && !deal.isVariantsHaveSamePrice()) {
            fromHeaderView.setText(getString(R.string.from));
            fromHeaderView.setVisibility(View.VISIBLE);

            discountedPriceView.setText(currencySymbol + deal.getDiscountedPrice());
        } else {
            strikedPriceView.setText(currencySymbol + deal.getListPrice());
            // ORing keeps the paint flags the view already has and only adds strike-through.
            strikedPriceView.setPaintFlags(strikedPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            strikedPriceView.setVisibility(View.VISIBLE);

            fromHeaderView.setVisibility(View.GONE);

            discountedPriceView.setText(currencySymbol + deal.getDiscountedPrice());
        }

        // The listener captures this deal, so each reload installs a new listener for the newly
        // loaded deal.
        getDealHeader().setShareListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        AppUtils.shareDeal(home, deal);
                    }
                });
    }

    @Override
    public void updateCountdown(int days, int hours, int minutes, int seconds) {
        // Clears the text, then appends each nonzero unit as a bold two-digit number with its
        // suffix. Zero units are left out, so 0 days, 5 hours, 3 minutes and 0 seconds show as 05H
        // 03M, and all zeros leave the view empty.
        getTimeLeftView().setText("");
        appendTimeUnit(days, "D ");
        appendTimeUnit(hours, "H ");
        appendTimeUnit(minutes, "M ");
        appendTimeUnit(seconds, "S");
    }

    private void appendTimeUnit(int value, String suffix) {
        // %02d pads one-digit values, so 7 becomes 07; values above 99 print in full.
        if (value != 0) {
            getTimeLeftView().append(StringUtils.makeBold(
                    String.format("%02d", value)));
            getTimeLeftView().append(suffix);
        }
    }

    @Override
    public void startProductVariantFlow() {
        // Without a selected variant nothing goes to the cart; the unselected options are
        // highlighted and a message is shown instead.
        if (variantsController.getSelectedVariant() == null) {
            variantsController.highlightUnselected();
            MessageUtils.showMessage(home, getString(R.string.no_variants_selected));
        } else {
            // updateBuyButton dereferences the selected variant, so it is called only in this
            // branch, where one exists.
            updateBuyButton();

            CartUpdateHandler cartUpdateHandler = new CartUpdateHandler(
                    home,
                    this,
                    getStatusView(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's button reloads the deal details.
                            fetchDealDetails();
                        }
                    },
                    addToCartPending);

            // Adds one unit of the selected variant of this deal; addToCartPending from the base
            // class is passed through to the handler.
            cartUpdateHandler.addToCart(getDealDetails().getId(), variantsController.getSelectedVariant().getId(), "1");
        }

        // The variants screen is tracked whether or not the add-to-cart went ahead.
        Tracker.trackScreen(home, ProductVariantsFragment.TAG);
    }
    
    /**
     * Precondition: a variant must be selected, since getSelectedVariant is used directly.
     */
    public void updateBuyButton() {
        if (variantsController.getSelectedVariant().hasSoldOut()){
            getBuyButton().setEnabled(false);
            getBuyButton().setBackgroundDrawable(home.getResources().getDrawable(
                    R.drawable.sold_out_button));
            getBuyButton().setText(home.getString(R.string.sold_out_caps));
            
        } else {
            getBuyButton().setEnabled(true);
            getBuyButton().setText(home.getString(R.string.buy));
        }
    }

    @Override
    public void onImagesUpdated(final ArrayList<ImageMatrix> imageMatrices,
                                final VariantSelector selector) {
        // The pager shows the selector's image URLs; the imageMatrices argument is used only to
        // map pages back to variant positions.
        ArrayList<String> images = selector.getVariantManager().getImageUrls();
        // With zero or one image the indicator is hidden and the existing adapter is left in
        // place.
        if (images.size() < 2) {
            getPageIndicator().setVisibility(View.GONE);
        } else {
            getPageIndicator().setVisibility(View.VISIBLE);

            DealPagerAdapter adapter = new DealPagerAdapter(
                    getChildFragmentManager(), images,
                    getDealDetails().isSoldOut(),
                    false,
                    false,
                    getDealDetails().getStoreRibbon());

            getImagePager().setAdapter(adapter);
            adapter.notifyDataSetChanged();
            getPageIndicator().notifyDataSetChanged();
            getPageIndicator().setViewPager(getImagePager());
            getImagePager().setCurrentItem(0);
            getImagePager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position,
                                                   float positionOffset, int positionOffsetPixels) {
                            // The indicator gets the current item with a zero offset, so it moves
                            // page by page instead of following the drag.
                            getPageIndicator().onPageScrolled(getImagePager()
                                    .getCurrentItem(), 0.0f, 0);
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // When a refresh is needed, the first matrix whose mapped index equals
                            // the selected page supplies the row and column to select, and count
                            // holds that matrix's index in the list. If no matrix maps to the
                            // page, nothing is selected. When no refresh is needed, the page
                            // change selects nothing and only sets the flag back for the next
                            // change.
                            if (selector.isRefreshNeeded()) {
                                int count = 0;
                                for (ImageMatrix matrix : imageMatrices) {
                                    if (matrix.getMappedIndex() == position) {
                                        selector.applySelection(
                                                imageMatrices.get(count).getRowPos(),
                                                imageMatrices.get(count).getColPos(),
                                                position);
                                        break;
                                    }
                                    ++count;
                                }
                            } else {
                                selector.setRefreshNeeded(true);
                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
        }
    }
    
    @Override
    public void onVariantSelected(final Variant selectedVariant, int count) {
        // Both labels always get the variant's prices; only their visibility depends on the
        // pending flag.
        strikedPriceView.setText(String.format("%s%s", currencySymbol, selectedVariant.getListPrice()));
        strikedPriceView.setPaintFlags(strikedPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        discountedPriceView.setText(String.format("%s%s",
                currencySymbol, selectedVariant.getDiscountedPrice()));
        discountedPriceView.setVisibility(View.VISIBLE);

        // A pending price update shows the "from" label and hides the struck price once, then
        // clears the flag so later selections show the struck list price.
        if (variantsController.isPriceUpdatePending()) {
            fromHeaderView.setVisibility(View.VISIBLE);
            strikedPriceView.setVisibility(View.GONE);
            variantsController.setPriceUpdatePending(false);
        } else {
            fromHeaderView.setVisibility(View.GONE);
            strikedPriceView.setVisibility(View.VISIBLE);
        }

        // Both branches set the background, so moving from a sold-out variant back to an available
        // one restores the orange button.
        if (selectedVariant.hasSoldOut()) {
            getBuyButton().setBackgroundResource(R.drawable.sold_out_button);
            getBuyButton().setText( home.getString(R.string.sold_out_caps));
            getBuyButton().setEnabled(false);
        } else {
            getBuyButton().setBackgroundResource(R.drawable.orange_button);
            getBuyButton().setText( home.getString(R.string.buy));
            getBuyButton().setEnabled(true);
        }
        showVariant(selectedVariant);
    }

    // Listeners
    private ServerResponseListener variantsResponseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            if (!AppUtils.isFragmentUnavailable(DealDetailsFragment.this)){
                if (error != null) {
                    DealDetailsFragment.this.showError(error.errorMessage);
                } else {
                    DealDetailsFragment.this.variantsController.bindVariants((ProductVariantsResponse) response, getAdditionalImages());
                }
            }
        }
    };
}
