/*
 * Lists a deal's service variants under a header with a close icon and lets a variant be added to
 * the cart. newInstance packs the deal id, short title and add-to-cart flag into arguments, which
 * onCreate reads back. onViewCreated binds the list, wires a tap on the list's parent to a back
 * press, then either requests /deals/{id}/variants/ or rebuilds the adapter from variants still
 * held. The response listener sends errors to a retry message and data to handleVariantsData,
 * which fills the list or shows an empty or failure message.
 */
package com.galrovan.controllers.common.deals.variants;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.variants.ServiceVariantAdapter;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.helpers.CartUpdateHandler;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.variants.ServiceVariantsResponse;
import com.galrovan.models.deals.variants.Variant;
import com.galrovan.utils.AppUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceVariantsFragment extends BaseFragment {
    public static String TAG = "serviceVariantsFragment";
    private static String dealIdKey = "dealId";
    private static String dealShortTitleKey = "dealShortTitle";
    private static String showAddToCartKey = "showAddToCart";
    private String dealId;
    private String dealShortTitle;
    private boolean showAddToCart;

    private ServiceVariantAdapter variantsAdapter;
    private ArrayList<Variant> variants = new ArrayList<Variant>();
    private Home home;
    private LoadingStateView loadingStateView;
    private boolean isTablet;
    private ServiceVariantsResponse variantsResponse;
    private ListView listView;
    private ImageView closeIcon;
    private View listHeader;

    /**
     * The values go into the arguments Bundle rather than fields, because Android restores
     * arguments when it recreates the fragment.
     */
    public static ServiceVariantsFragment newInstance(String dealId, String dealShortTitle, boolean showAddToCart) {
        ServiceVariantsFragment serviceVariantFragment = new ServiceVariantsFragment();
        Bundle args = new Bundle();
        args.putString(dealIdKey, dealId);
        args.putString(dealShortTitleKey, dealShortTitle);
        args.putBoolean(showAddToCartKey, showAddToCart);
        serviceVariantFragment.setArguments(args);
        return serviceVariantFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealId = getArguments().getString(dealIdKey);
        dealShortTitle = getArguments().getString(dealShortTitleKey);
        showAddToCart = getArguments().getBoolean(showAddToCartKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_variants, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();
        loadingStateView = new LoadingStateView(view);
        // isTablet must be known before bindViews, which uses it to tint the progress layout.
        isTablet = AppUtils.isTablet(home);

        bindViews(view);
        setupBackClick();
        // variants starts as an empty list, so the first view creation always loads. Later view
        // creations reuse a non-empty list, and showVariants then needs variantsResponse for the
        // deal's same-price flag.
        if (variantsResponse == null || variants == null || variants.size() == 0) {
            loadVariants();
        } else{
            showVariants();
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

    private void bindViews(View view) {
        if (isTablet) {
            // On tablets the progress area gets a translucent dark background.
            loadingStateView.getProgressBarLayout().setBackgroundResource(R.color.background_light_translucent_black);
        }
        listView = (ListView) view.findViewById(R.id.service_variants_list_view);
        LayoutInflater layoutInflater = (LayoutInflater) home.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent because addHeaderView attaches it. As a ListView
        // header it occupies list position 0, ahead of the adapter's rows.
        listHeader = layoutInflater.inflate(R.layout.service_variants_list_header, null, false);
        closeIcon = (ImageView) listHeader.findViewById(R.id.service_variant_cross_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.popBackStack();
            }
        });
        listView.addHeaderView(listHeader);
    }

    public void setupBackClick() {
        // This needs bindViews to have run so listView is set, and the list's direct parent must
        // be a RelativeLayout. A tap on that parent outside the list acts as a back press.
        RelativeLayout parentLayout = (RelativeLayout) listView.getParent();
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.onBackPressed();
            }
        });
    }

    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object data) {
            if(!AppUtils.isFragmentUnavailable(ServiceVariantsFragment.this)) {
                // Only the data path calls loadingStateView.hide(), inside handleVariantsData. The
                // error path goes straight to showErrorWithAction.
                home.hideFullScreenLoader();
                if (error != null) {
                    showError(error.errorMessage);
                } else {
                    // The response is kept because showVariants reads its deal and the reuse check
                    // in onViewCreated tests it.
                    variantsResponse = (ServiceVariantsResponse) data;
                    handleVariantsData(variantsResponse);
                }
            }
        }
    };

    private void showVariants() {
        // A new adapter is built on each call from the current variants list. The adapter receives
        // this fragment, the deal's same-price flag and showAddToCart.
        variantsAdapter = new ServiceVariantAdapter(home, ServiceVariantsFragment.this,
                variants, variantsResponse.getDeal().getVariantsHaveSamePrice(), showAddToCart);
        listView.setAdapter(variantsAdapter);
    }

    private void loadVariants() {
        loadingStateView.showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        GalroVanHttpClient client = new GalroVanHttpClient();
        // No query parameters are sent, and the deal id goes into the path. For example, dealId
        // "42" requests "/deals/42/variants/".
        client.request(GalroVanHttpClient.RequestType.GET,
                "/deals/" + dealId + "/variants/",
                params,
                TypeToken.get(ServiceVariantsResponse.class),
                responseListener
        );
    }

    private void handleVariantsData(ServiceVariantsResponse data) {
        loadingStateView.hide();
        if (data == null) {
            loadingStateView.showMessage("For Developer: Service Variants Response is null in handleVariantsData.");
        } else {
            if (data.isSuccess()) {
                // A successful response with no variants shows the no-variants text and leaves the
                // variants list as it was.
                if (data.getVariants().size() > 0) {
                    variants = data.getVariants();
                    showVariants();
                } else {
                    loadingStateView.showMessage(getString(R.string.no_variants_available));
                }
            } else {
                loadingStateView.showMessage(data.getErrorMessage());
            }
        }
    }

    public void addVariantToCart(String variantID) {
        // The dialog callback reloads the variant list when a button of CartUpdateHandler's dialog
        // is pressed.
        CartUpdateHandler handler = new CartUpdateHandler(home, ServiceVariantsFragment.this, loadingStateView, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadVariants();
            }
        }, showAddToCart);
        // The quantity is always "1".
        handler.addToCart(dealId, variantID, "1");
    }

    private void showError(String message) {
        // Retry calls loadVariants again, which shows the loader before sending a fresh request.
        loadingStateView.showErrorWithAction(message, getString(R.string.error_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVariants();
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
