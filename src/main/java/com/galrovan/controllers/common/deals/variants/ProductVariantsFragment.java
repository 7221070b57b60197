/*
 * Fetches the variant groups of one deal and shows a loader, then any error text, while the
 * request runs. onCreate reads the deal id, short title and add-to-cart flag from the fragment
 * arguments. onViewCreated builds the header and loading helpers and starts a VariantSelector
 * fetch unless a response and a non-empty group list are already held. The anonymous listener then
 * hides the loader and either stores the groups or shows the message.
 */
package com.galrovan.controllers.common.deals.variants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.product.variants.VariantSelector;
import com.galrovan.ui.header.DealDetailsHeaderHolder;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.variants.ProductVariantsResponse;
import com.galrovan.models.deals.variants.Variant;
import com.galrovan.utils.AppUtils;

import java.util.ArrayList;

public class ProductVariantsFragment extends BaseFragment {
    public static String TAG = "productVariantsFragment";
    private static String dealIdKey = "dealId";
    private static String dealShortTitleKey = "dealShortTitle";
    private static String showAddToCartKey = "showAddToCart";
    private String dealId;
    private String dealShortTitle;
    private boolean showAddToCart;

    private Home home;
    private LoadingStateView loadingStateView;
    private DealDetailsHeaderHolder viewHolder;
    private LinearLayout variantsContainer;
    private ArrayList<ArrayList<Variant>> variantGroups;
    private ProductVariantsResponse variantsResponse;
    /**
     * Errors come in two forms. A network failure arrives as a non-null error, and a server-side
     * failure arrives as data whose isSuccess() is false. Both end with a message shown in place
     * of the loader.
     */
    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            // Responses that arrive after the fragment is gone are dropped.
            if (!AppUtils.isFragmentUnavailable(ProductVariantsFragment.this)) {
                loadingStateView.hide();
                if (error != null) {
                    loadingStateView.showMessage(error.errorMessage);
                } else {
                    // The cast relies on VariantSelector delivering a ProductVariantsResponse. The
                    // response is kept on the fragment so onViewCreated can tell whether a refetch
                    // is needed.
                    variantsResponse = (ProductVariantsResponse) data;
                    if (variantsResponse.isSuccess()) {
                        variantGroups = variantsResponse.getVariants();
                    } else {
                        loadingStateView.showMessage(variantsResponse.getErrorMessage());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry these keys. Bundle.getBoolean yields false when the add-to-cart
        // flag is absent.
        dealId = getArguments().getString(dealIdKey);
        dealShortTitle = getArguments().getString(dealShortTitleKey);
        showAddToCart = getArguments().getBoolean(showAddToCartKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.inflateCachedView(inflater, container, savedInstanceState, R.layout.product_variants);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must be a Home. onViewCreated runs before onStart, so home is set
        // before onStart calls showCartButtons.
        home = (Home) getActivity();
        viewHolder = new DealDetailsHeaderHolder(view);
        loadingStateView = new LoadingStateView(view);
        bindViews(view);

        // Fields outlive the view while the fragment instance lives, so returning with groups
        // already loaded skips a second request. An empty group list (size 0) is fetched again.
        if (variantsResponse == null || variantGroups == null || variantGroups.size() == 0) {
            loadVariants();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        home.showCartButtons();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private void bindViews(View v) {
        variantsContainer = (LinearLayout) v.findViewById(R.id.product_variants_linear_layout_for_view_pagers);
    }

    private void loadVariants() {
        // The loader is shown before the request so the listener's hide() clears it whatever the
        // outcome.
        loadingStateView.showLoading();
        VariantSelector request = new VariantSelector();
        request.fetchVariants(dealId, responseListener);
    }

    /**
     * Always returns false, so this fragment does no back handling of its own.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }
}
