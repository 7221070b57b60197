/*
 * Shows one deal's details screen: it fetches the deal by id over HTTP, binds its images, title,
 * discount, sold count, HTML sections, shipping or map text, ratings, feedback, merchant and
 * wishlist state into views looked up in initViews, and runs a countdown for timed deals.
 * Subclasses supply the layout-specific parts through the abstract hooks and must call initViews,
 * and setupListeners, since the listeners and the binding read the views and home set there. The
 * cached response lets refreshDealData rebind without a new request, and dealDetails stays null
 * until a successful reply is bound, which buy taps check. The timer is cancelled in onStop and
 * restarted in onStart with the stopped time deducted.
 */
package com.galrovan.controllers.common.deals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.animation.RippleHelper;
import com.galrovan.animation.ScaleTransition;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.CartUpdateHandler;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.deals.AddToWishListResponse;
import com.galrovan.models.deals.DealDetails.DealDetails;
import com.galrovan.models.deals.DealDetails.DealDetailsResponse;
import com.galrovan.models.deals.variants.ImageMatrix;
import com.galrovan.models.deals.variants.Variant;
import com.galrovan.models.locality.State;
import com.galrovan.ui.banner.DealPagerAdapter;
import com.galrovan.feedback.ui.FeedbackListController;
import com.galrovan.feedback.ui.MerchantInfoView;
import com.galrovan.ui.header.DealDetailHeader;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.wishlist.WishListToggle;
import com.galrovan.product.variants.VariantSelector;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for the deal screen; subclasses choose the layout, show the countdown, and handle variant
 * selection and image updates.
 */
public abstract class DealDetailsBaseFragment extends BaseFragment {

    public ViewPager imagePager;
    public String currencySymbol;
    public static Boolean sInitialized = false;
    /**
     * Hosting activity, cast in initViews; it is null before that, which is why onResume and
     * onDestroyView check it.
     */
    public Home home;

    private TextView titleView;
    private TextView discountView;
    private TextView soldCountView;
    private TextView timeLeftView;
    private TextView seeOnMapButton;
    private CirclePageIndicator pageIndicator;
    private Button buyButton;
    private Button addToCartButton;
    private View timerContainer;
    private CountDownTimer countDownTimer;
    /**
     * Remaining time in milliseconds; -1 means it has not yet been read from the deal. After the
     * first read each tick overwrites it, so a later rebind keeps the running value instead of the
     * server's.
     */
    private long timeLeftMillis = -1;
    /**
     * Wall-clock time of the last onStop, or 0 if the screen has not been stopped yet.
     */
    private long pausedAt;
    /**
     * Last reply from the deal request, kept even when it reports failure; refreshDealData reuses
     * it rather than fetching again.
     */
    private DealDetailsResponse dealDetailsResponse;
    /**
     * Null until bindDealDetails runs, so click handlers that read it must run after a successful
     * bind.
     */
    private DealDetails dealDetails;

    private WebView highlightWebView;
    private WebView finePrintsWebView;
    private WebView descriptionWebView;
    private View descriptionHeader;
    private View highlightHeader;
    private View finePrintsHeader;
    private ImageView highlightArrow;
    private ImageView finePrintsArrow;
    private ImageView descriptionArrow;
    private RatingBar averageRatingBar;
    private RatingBar feedbackRatingBar;
    private View addFeedbackLayout;
    private FeedbackListController latestFeedbackView;
    private MerchantInfoView merchantInfoView;
    private LoadingStateView loadingStateView;
    private TextView wishListText;

    private DealDetailHeader dealHeader;
    private String dealId;

    private ImageView wishListImage;
    /**
     * Whether the latest purchase tap was add to cart (true) or buy (false); set before the route
     * is chosen, so it holds even when the tap only leaves the screen.
     */
    protected boolean addToCartPending;
    private TextView moreOptionsText;
    private ImageView topWishListImage;
    private View topWishListContainer;

    /**
     * The key written here must match the one initViews reads back.
     */
    public static Bundle createArguments(String dealId) {
        Bundle args = new Bundle();
        args.putString("deal_id_extra", dealId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.deal_details, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        home.showCartButtons();
        // pausedAt is 0 until the first onStop, so the first start uses timeLeftMillis as bound.
        // Later starts deduct the wall-clock time spent stopped: 60000 ms left at stop and 15000
        // ms away leaves 45000 ms. A time not yet read from the deal (-1) stays unread.
        if (pausedAt != 0 && timeLeftMillis != -1) {
            long elapsedTime = System.currentTimeMillis() - pausedAt;
            timeLeftMillis -= elapsedTime;
        }
        // Before the deal is bound, dealDetails is null and startTimer only hides the timer
        // container; the countdown then starts from bindDealDetails.
        startTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // home is set in initViews, so a resume before that skips hiding the cart.
        if(home!= null) {
            home.hideCart();
        }
    }

    @Override
    public void onStop() {
        // Cancelling stops ticks while the screen is stopped; timeLeftMillis keeps the value of
        // the last tick for onStart to resume from.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        pausedAt = System.currentTimeMillis();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the hideCart done in onResume once the view is gone.
        if (home != null) {
            home.showCart();
        }
    }

    public void initViews(View view) {

        AppUtils.setScreenWidth(0);
        AppUtils.setBannerWidth(0);
        // Stored for subclasses; not used by the binding in this class.
        currencySymbol = getString(R.string.naira_symbol);

        // Throws ClassCastException if the hosting activity is not a Home.
        home = ((Home) getActivity());

        // Needs arguments built by createArguments; a fragment created without them has no
        // arguments bundle and this line fails.
        dealId = getArguments().getString("deal_id_extra");

        loadingStateView = new LoadingStateView(view);

        imagePager = (ViewPager) view.findViewById(R.id.deal_details_images_view_pager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        titleView = (TextView) view.findViewById(R.id.deal_details_deal_title_text_view);
        discountView = (TextView) view.findViewById(R.id.deal_details_discount_value);
        soldCountView = (TextView) view.findViewById(R.id.deal_details_sold_value);
        seeOnMapButton = (TextView) view.findViewById(R.id.deal_details_see_on_map_button);
        timeLeftView = (TextView) view.findViewById(R.id.deal_details_time_left_text_view);

        buyButton = (Button) view.findViewById(R.id.deal_details_buy_button);
        addToCartButton = (Button) view.findViewById(R.id.deal_details_add_to_cart);
        timerContainer = view.findViewById(R.id.timer_container);
        wishListImage = (ImageView) view.findViewById(R.id.deal_details_wish_list_image);
        wishListText = (TextView) view.findViewById(R.id.deal_details_wish_list_text_view);
        moreOptionsText = (TextView) view.findViewById(R.id.deal_details_more_options);

        highlightWebView = (WebView) view.findViewById(R.id.deal_details_highlight_webview);
        finePrintsWebView = (WebView) view.findViewById(R.id.deal_details_fine_prints_webview);
        descriptionWebView = (WebView) view.findViewById(R.id.deal_details_description_webview);

        highlightHeader = view.findViewById(R.id.deal_details_highlight_header);
        finePrintsHeader = view.findViewById(R.id.deal_details_fine_prints_header);
        descriptionHeader = view.findViewById(R.id.deal_details_header);

        highlightArrow = (ImageView) view.findViewById(R.id.deal_highlight_selector_image);
        finePrintsArrow = (ImageView) view.findViewById(R.id.deal_fine_prints_selector_image);
        descriptionArrow = (ImageView) view.findViewById(R.id.deal_details_selector_image);

        averageRatingBar = (RatingBar) view.findViewById(R.id.deal_rating_bar);
        feedbackRatingBar = (RatingBar) view.findViewById(R.id.leave_feedback_rating_bar);

        addFeedbackLayout = view.findViewById(R.id.add_feedback_layout);
        topWishListContainer = view.findViewById(R.id.top_wishList_image_container);
        topWishListImage = (ImageView) view.findViewById(R.id.top_wishList_image);

        // Both helper views are built on sub-layouts of the inflated view and use home for
        // navigation.
        latestFeedbackView = new FeedbackListController(home,
                view.findViewById(R.id.latest_feedback_layout), this);

        merchantInfoView = new MerchantInfoView(home, view.findViewById(R.id.merchant_info_layout));

        // The collapsible-section ripples are applied only when the layout has the description
        // arrow; setupListeners likewise wires the section headers only when the highlight arrow
        // exists.
        if (descriptionArrow != null){
            RippleHelper.applyRipple(descriptionHeader);
            RippleHelper.applyRipple(highlightHeader);
            RippleHelper.applyRipple(finePrintsHeader);
            RippleHelper.applyRipple(wishListImage);
        }
        RippleHelper.applyRipple(seeOnMapButton);
        RippleHelper.applyRipple(topWishListImage);
        RippleHelper.applyRipple(topWishListContainer);

        AppUtils.configureWebView(highlightWebView);
        AppUtils.configureWebView(finePrintsWebView);
        AppUtils.configureWebView(descriptionWebView);

        // The subclass hooks run last, after every field above is set, so they can use the getters
        // and views safely.
        setupViews();
        setupLayout(view);
    }

    /**
     * The first call fetches from the server; later calls rebind the cached reply, including a
     * failed one, which shows its error dialog again.
     */
    public void refreshDealData() {
        if (dealDetailsResponse == null) {
            fetchDealDetails();
        } else {
            handleDetailsResponse();
        }
    }

    public abstract void setupLayout(View view);

    /**
     * Not called by this class; a subclass calls it after initViews, because every listener here
     * dereferences views found there.
     */
    public void setupListeners() {
        ((LinearLayout) feedbackRatingBar.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.getPresenter().showAddFeedback(dealDetails,(int)feedbackRatingBar.getRating() );
            }
        });
        feedbackRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The > 0 test ignores the zero set by the reset below, so only a real star choice
                // opens the feedback screen.
                if (rating > 0) {
                    home.getPresenter().showAddFeedback(dealDetails,(int)rating);
                    feedbackRatingBar.setRating(0);
                }
            }
        });

        // The three headers work as an accordion: opening one section hides the other two and
        // points its arrow up and theirs down; closing an open section hides all three and resets
        // only its own arrow.
        if (highlightArrow != null) {
            highlightHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is also false while an ancestor is hidden, in which case a tap opens
                    // this section.
                    if (!highlightWebView.isShown()) {
                        highlightWebView.setVisibility(View.VISIBLE);
                        finePrintsWebView.setVisibility(View.GONE);
                        descriptionWebView.setVisibility(View.GONE);
                        highlightArrow.setImageResource(R.drawable.up_arrow);
                        finePrintsArrow.setImageResource(R.drawable.down_arrow);
                        descriptionArrow.setImageResource(R.drawable.down_arrow);
                    } else {
                        highlightWebView.setVisibility(View.GONE);
                        finePrintsWebView.setVisibility(View.GONE);
                        descriptionWebView.setVisibility(View.GONE);
                        highlightArrow.setImageResource(R.drawable.down_arrow);
                    }
                }
            });
            finePrintsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finePrintsWebView.isShown()) {
                        highlightWebView.setVisibility(View.GONE);
                        finePrintsWebView.setVisibility(View.VISIBLE);
                        descriptionWebView.setVisibility(View.GONE);
                        highlightArrow.setImageResource(R.drawable.down_arrow);
                        finePrintsArrow.setImageResource(R.drawable.up_arrow);
                        descriptionArrow.setImageResource(R.drawable.down_arrow);
                    } else {
                        highlightWebView.setVisibility(View.GONE);
                        finePrintsWebView.setVisibility(View.GONE);
                        descriptionWebView.setVisibility(View.GONE);
                        finePrintsArrow.setImageResource(R.drawable.down_arrow);
                    }
                }
            });
            descriptionHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!descriptionWebView.isShown()) {
                        highlightWebView.setVisibility(View.GONE);
                        finePrintsWebView.setVisibility(View.GONE);
                        descriptionWebView.setVisibility(View.VISIBLE);
                        highlightArrow.setImageResource(R.drawable.down_arrow);
                        finePrintsArrow.setImageResource(R.drawable.down_arrow);
                        descriptionArrow.setImageResource(R.drawable.up_arrow);
                    } else {
                        highlightWebView.setVisibility(View.GONE);
                        finePrintsWebView.setVisibility(View.GONE);
                        descriptionWebView.setVisibility(View.GONE);
                        descriptionArrow.setImageResource(R.drawable.down_arrow);
                    }
                }
            });
        }
        seeOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With neither coordinate set there is no map to show: a signed-out user is sent
                // to sign in, matching the login text bindDealDetails puts on this button, and a
                // signed-in user's tap does nothing.
                if (StringUtils.isBlank(dealDetails.getLatitude()) &&  StringUtils.isBlank(dealDetails.getLongitude())) {
                    if(AppUtils.getAuthToken().isEmpty()){
                        home.getPresenter().showSignIn();
                    }
                } else {
                    home.getPresenter().showMap(dealDetails.getLatitude(), dealDetails.getLongitude(),
                            dealDetails.getPermalink(), dealDetails.getShortTitle());
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(false);
            }
        });
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(true);
            }
        });

        wishListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWishList(wishListImage);
            }
        });
        topWishListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWishList(topWishListImage);
            }
        });
        topWishListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWishList(topWishListImage);
            }
        });
    }

    /**
     * Routes a buy or add-to-cart tap: unavailable deals return to the home pager, deals without
     * variants add their master variant straight to the cart, product deals with variants go to
     * the subclass flow, and the rest open the service variant screen.
     */
    private void startPurchase(boolean isForAddToCart) {
        // A tap before the deal's details have arrived does nothing.
        if (dealDetails == null) {
            return;
        }
        addToCartPending = isForAddToCart;
        home.hideKeyboard();
        // For these deals bindDealDetails has relabelled this button as see more deals, so the tap
        // goes back to the home pager fragment if it is on the back stack.
        if(dealDetails.isSoldOut() || !dealDetails.isAvailable() || dealDetails.isCancelled()){
            home.popBackStackIfExists("homeViewPagerFragment");
        }else if (!dealDetails.areVariantsEnabled()) {
            CartUpdateHandler cartUpdateHandler = new CartUpdateHandler(home, this, loadingStateView,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchDealDetails();
                        }
                    }, isForAddToCart);
            cartUpdateHandler.addToCart(dealDetails.getId(), dealDetails.getMasterVariantId(), "1");
        } else if (dealDetails.isProductDeal()) {
            startProductVariantFlow();
        } else {
            home.getPresenter().showServiceVariants(dealDetails.getId(), dealDetails.getShortTitle(), isForAddToCart);
        }
    }

    /**
     * Signed-out users are sent to sign in. Otherwise WishListToggle works on dealDetails and its
     * listener redraws both wishlist icons and the label from dealDetails.isAddedToWishList() as
     * it stands in each callback, then refreshes the home pager.
     */
    private void toggleWishList(final ImageView imageView){
        if(!AppUtils.getAuthToken().isEmpty()) {
            final ScaleTransition scaleTransition = new ScaleTransition(imageView);
            new WishListToggle(dealDetails, new WishListToggle.WishListListener() {

                @Override
                public void onStart() {
                    // Animates the tapped icon while the request runs; the icons already show the
                    // new state before the server answers.
                    scaleTransition.start();
                    // The selected state updates only the tapped icon, while the unselected state
                    // resets both icons, each to its own drawable.
                    if (dealDetails.isAddedToWishList()) {
                        imageView.setImageResource(R.drawable.wishlist_selected);
                        wishListText.setText(R.string.added_to_wishlist);
                    }else{
                        wishListImage.setImageResource(R.drawable.wishlist_white);
                        topWishListImage.setImageResource(R.drawable.wishlist);
                        wishListText.setText(R.string.add_to_wishlist);
                    }
                    home.refreshHomeViewPager();
                }

                @Override
                public void onSuccess(AddToWishListResponse response) {
                    MessageUtils.showMessage(home, response.getMessage());
                }

                @Override
                public void onFailure(AddToWishListResponse responseModel) {
                    MessageUtils.showMessage(home, responseModel.getErrorMessage());
                    // On a failed reply the icon is brought back after a delay and the icons are
                    // redrawn from the flag again.
                    scaleTransition.showAfterDelay();
                    if (dealDetails.isAddedToWishList()) {
                        imageView.setImageResource(R.drawable.wishlist_selected);
                        wishListText.setText(R.string.added_to_wishlist);
                    }else{
                        wishListImage.setImageResource(R.drawable.wishlist_white);
                        topWishListImage.setImageResource(R.drawable.wishlist);
                        wishListText.setText(R.string.add_to_wishlist);
                    }
                    home.refreshHomeViewPager();
                }

                @Override
                public void onError(String errorMessage) {
                    MessageUtils.showMessage(home, errorMessage);
                    // The toggle has flipped the flag back; the icons follow it again.
                    if (dealDetails.isAddedToWishList()) {
                        imageView.setImageResource(R.drawable.wishlist_selected);
                        wishListText.setText(R.string.added_to_wishlist);
                    }else{
                        wishListImage.setImageResource(R.drawable.wishlist_white);
                        topWishListImage.setImageResource(R.drawable.wishlist);
                        wishListText.setText(R.string.add_to_wishlist);
                    }
                    home.refreshHomeViewPager();
                }
            });
        }else{
            home.getPresenter().showSignIn();
        }
    }

    public abstract void setupViews();

    /**
     * dealDetails is set first because the subclass hook, the timer and every click handler read
     * it.
     */
    private void bindDealDetails() {
        dealDetails = dealDetailsResponse.getDealDetails();
        onDealDetailsLoaded(dealDetails);

        ArrayList<String> imageUrls = new ArrayList<>();

        // The main image is always first in the pager, followed by the additional images in their
        // given order.
        imageUrls.add(0, dealDetails.getMainImage());
        imageUrls.addAll(dealDetails.getAdditionalImages());
        DealPagerAdapter dealPagerAdapter = new DealPagerAdapter(getChildFragmentManager(),
                imageUrls, dealDetails.isSoldOut(), false, false, dealDetails.getStoreRibbon());
        imagePager.setAdapter(dealPagerAdapter);
        pageIndicator.setViewPager(imagePager);

        // A single image, e.g. a deal with no additional images, needs no page dots.
        if (imageUrls.size() < 2) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        titleView.setText(dealDetails.getShortTitle());
        discountView.setText(Html.fromHtml(getString(R.string.percent_discount, dealDetails.getPercentDiscount())));
        if (dealDetails.shouldDisplaySoldQuantity()) {
            // The count is a string, so zero is tested as "0"; a zero count hides the label rather
            // than showing none sold.
            if (dealDetails.getBoughtCount().equals("0")) {
                soldCountView.setVisibility(View.GONE);
            } else {
                soldCountView.setVisibility(View.VISIBLE);
                soldCountView.setText(getString(R.string.sold, dealDetails.getBoughtCount()));
            }
        } else {
            soldCountView.setVisibility(View.GONE);
        }

        // An empty section leaves its web view unloaded; each filled one is wrapped as HTML and
        // loaded with the MIME type and charset from resources.
        if (!dealDetails.getHighlights().isEmpty()) {
            highlightWebView.loadData(StringUtils.wrapInHtml(dealDetails.getHighlights()),
                    getString(R.string.text_html_mime_type), getString(R.string.utf_8));
        }

        if (!dealDetails.getFinePrints().isEmpty()) {
            finePrintsWebView.loadData(StringUtils.wrapInHtml(dealDetails.getFinePrints()),
                    getString(R.string.text_html_mime_type), getString(R.string.utf_8));
        }

        if (!dealDetails.getDescription().isEmpty()) {
            descriptionWebView.loadData(StringUtils.wrapInHtml(dealDetails.getDescription()),
                    getString(R.string.text_html_mime_type), getString(R.string.utf_8));
        }

        // With no coordinates the map button shows shipping text instead: an empty message asks
        // the user to log in; a message containing the add-address prompt keeps the button style
        // but drops its icons; any other message is restyled as plain subtitle text. With
        // coordinates the button keeps its layout text and opens the map.
        if(StringUtils.isBlank(dealDetails.getLatitude()) &&  StringUtils.isBlank(dealDetails.getLongitude())) {
            String shippingMessage = dealDetails.getShippingChargeMessage();
            if (shippingMessage.isEmpty()) {
                seeOnMapButton.setText(R.string.login_to_view_shipping_charge);
            } else {
                if(shippingMessage.contains(home.getString(R.string.add_address_to_view_shipping_fee))){
                    seeOnMapButton.setText(dealDetails.getShippingChargeMessage());
                    seeOnMapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }else{
                    seeOnMapButton.setText(dealDetails.getShippingChargeMessage());
                    seeOnMapButton.setTextColor(getResources().getColor(R.color.text_subtitle_color));
                    seeOnMapButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    seeOnMapButton.setPadding(5,0,5,0);
                    seeOnMapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }

        // A zero average is treated as no ratings and hides the bar.
        if (dealDetails.getAverageRating() == 0) {
            averageRatingBar.setVisibility(View.GONE);
        } else {
            averageRatingBar.setRating(dealDetails.getAverageRating());
            averageRatingBar.setVisibility(View.VISIBLE);
        }

        if (dealDetails.canAddFeedback()) {
            addFeedbackLayout.setVisibility(View.VISIBLE);
        } else {
            addFeedbackLayout.setVisibility(View.GONE);
        }

        // Without feedback the latest-feedback view is left as it was.
        if (dealDetails.hasFeedback()) {
            latestFeedbackView.loadFeedback(dealDetails);
        }

        merchantInfoView.bind(dealDetails.getMerchant());

        // The time is read only on the first bind, while timeLeftMillis is still -1. Seconds
        // become milliseconds, e.g. "3600" gives 3600000; zero, negative or unparseable values
        // (parsed as 0) are kept, and startTimer then shows time up.
        if (timeLeftMillis == -1) {
            timeLeftMillis = AppUtils.parseLongOrZero(dealDetails.getTimeLeft());
            if (timeLeftMillis > 0) {
                timeLeftMillis = timeLeftMillis * 1000;
            }
            startTimer();
        }
        // The selected look is used only for a signed-in user; otherwise the top icon shows the
        // plain wishlist and the bottom icon and label keep whatever they show already.
        if (dealDetails.isAddedToWishList() && !AppUtils.getAuthToken().isEmpty()) {
            wishListImage.setImageResource(R.drawable.wishlist_selected);
            wishListText.setText(R.string.added_to_wishlist);
            topWishListImage.setImageResource(R.drawable.wishlist_selected);
        }else{
            topWishListImage.setImageResource(R.drawable.wishlist);
        }

        // The reason shown follows this order: sold out, then not available, then cancelled. The
        // wishlist moves to the bottom row, add to cart is hidden, and the buy button becomes see
        // more deals, which startPurchase handles by leaving the screen.
        if(dealDetails.isSoldOut() || !dealDetails.isAvailable() || dealDetails.isCancelled()){
            if(dealDetails.isSoldOut()){
                moreOptionsText.setText(String.format(getString(R.string.proceed_with_more_options),getString(R.string.sold_out)));
            }else if(!dealDetails.isAvailable()){
                moreOptionsText.setText(String.format(getString(R.string.proceed_with_more_options),getString(R.string.not_available)));
            }else if(dealDetails.isCancelled()){
                moreOptionsText.setText(String.format(getString(R.string.proceed_with_more_options),getString(R.string.cancelled_small_caps)));
            }
            ((LinearLayout) moreOptionsText.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout) wishListText.getParent()).setVisibility(View.VISIBLE);
            wishListImage.setVisibility(View.VISIBLE);
            wishListText.setVisibility(View.VISIBLE);
            topWishListImage.setVisibility(View.GONE);
            topWishListContainer.setVisibility(View.GONE);
            addToCartButton.setVisibility(View.GONE);
            buyButton.setBackgroundResource(R.drawable.green_button);
            buyButton.setText(getString(R.string.see_more_deals));
        }
    }

    /**
     * Three cases: a timed deal counts down or shows time up; an untimed deal that is available
     * and not sold out shows the limited-time label; anything else, including an unbound deal,
     * hides the timer.
     */
    private void startTimer() {
        if (dealDetails != null && dealDetails.shouldShowTimer()) {
            timerContainer.setVisibility(View.VISIBLE);
            if (timeLeftMillis > 0) {
                // A timer started while the screen was stopped gives way to this one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 1000 ms from the stored remaining time, so a restart continues from
                // the last tick minus any stopped time.
                countDownTimer = new CountDownTimer(timeLeftMillis, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks after the fragment is detached are skipped, since getString and
                        // the views need an attached fragment.
                        if (isAdded()) {
                            // Splits the remaining time into parts, e.g. 90061000 ms gives 1 day,
                            // 1 hour, 1 minute and 1 second; 86400000 ms per day still fits in an
                            // int.
                            int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                            int hours = (int) (millisUntilFinished / (1000 * 60 * 60) % 24);
                            int minutes = (int) (millisUntilFinished / (1000 * 60) % 60);
                            int seconds = (int) (millisUntilFinished / 1000) % 60;
                            updateCountdown(days, hours, minutes, seconds);
                            // Saved after each tick so onStop and onStart resume from this value.
                            timeLeftMillis = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isAdded()) {
                            timeLeftView.setText(getString(R.string.time_up));
                        }
                    }
                };
                countDownTimer.start();
            } else {
                timeLeftView.setText(getString(R.string.time_up));
            }
        } else if (dealDetails != null && dealDetails.isAvailable() && !dealDetails.isSoldOut()) {
            // The container appears after a one-second delay while the label is set at once.
            timerContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerContainer.setVisibility(View.VISIBLE);
                }
            }, 1000);
            timeLeftView.setText(getString(R.string.limited_time_offer));
        } else {
            timerContainer.setVisibility(View.GONE);
        }
    }

    public abstract void updateCountdown(int days, int hours, int minutes, int seconds);

    /**
     * Sends GET /deals/<dealId> with the selected state and the auth token, each only when
     * present; the reply arrives in responseListener.
     */
    public void fetchDealDetails() {
        loadingStateView.showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        String stateId = State.getSelectedStateId();
        if (StringUtils.isNotBlank(stateId)) {
            params.put("state_id", stateId);
        }
        String authToken = AppUtils.getAuthToken();
        if (!authToken.isEmpty()) {
            params.put("auth_token", authToken);
        }
        GalroVanHttpClient galroVanHttpClient = new GalroVanHttpClient();
        galroVanHttpClient.request(GalroVanHttpClient.RequestType.GET, "/deals/" + dealId, params, TypeToken.get(DealDetailsResponse.class), responseListener);
    }

    private ServerResponseListener responseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object object) {
            // A reply for a fragment that is no longer available is dropped without touching
            // views.
            if (AppUtils.isFragmentUnavailable(DealDetailsBaseFragment.this)) {
                return;
            }
            // A network error shows the retry state in the loading view and leaves the cached
            // response as it was.
            if (error != null) {
                showError(error.errorMessage);
                home.hideFullScreenLoader();
            } else {
                dealDetailsResponse = (DealDetailsResponse) object;
                // The full-screen loader is kept only for product deals with variants enabled;
                // every other reply hides it here.
                if(!dealDetailsResponse.getDealDetails().isProductDeal() || !dealDetailsResponse.getDealDetails().areVariantsEnabled()){
                    home.hideFullScreenLoader();
                }
                handleDetailsResponse();
            }
        }
    };

    /**
     * Hides the loading state, then binds a successful reply or shows its error in a dialog whose
     * button refetches the deal.
     */
    private void handleDetailsResponse() {
        DebugLog.log("11111111111 handleDealDetailsData");
        loadingStateView.hide();
        if (dealDetailsResponse == null) {
            loadingStateView.showMessage("For Developer: Deal Details Response is null in handleDealDetailData.");
        } else {
            dealDetailsResponse.print();
            if (dealDetailsResponse.isSuccess()) {
                bindDealDetails();
            } else {
                AppUtils.showErrorDialog(home,
                        dealDetailsResponse.getErrorMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchDealDetails();
                            }
                        });
            }
        }
    }

    public abstract void startProductVariantFlow();

    /**
     * Shows the chosen variant's discount, formatted as a whole number, and its sold count under
     * the same rules as the deal; whether to show the count at all is still read from the deal.
     */
    public void showVariant(Variant selectedVariant) {
        discountView.setText(Html.fromHtml(getString(R.string.percent_discount,
                StringUtils.formatWholeNumber(selectedVariant.getPercentDiscount()))));
        // dealDetails must be bound before a variant is shown, or this line fails.
        if (dealDetails.shouldDisplaySoldQuantity()) {
            if (selectedVariant.getBoughtCount().equals("0")) {
                soldCountView.setVisibility(View.GONE);
            } else {
                soldCountView.setVisibility(View.VISIBLE);
                soldCountView.setText(getString(R.string.sold,
                        selectedVariant.getBoughtCount()));
            }
        } else {
            soldCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Never returns null: an unbound deal or a deal without an image list gives an empty list.
     */
    public ArrayList<String> getAdditionalImages() {
        if (dealDetails == null) {
            return new ArrayList<String>();
        }
        if(dealDetails.getAdditionalImages() == null){
            return new ArrayList<String>();
        }
        return dealDetails.getAdditionalImages();
    }

    public abstract void onImagesUpdated(ArrayList<ImageMatrix> images,
            VariantSelector currentSelection);

    public abstract void onVariantSelected(Variant selectedVariant, int remainingOptions);

    /**
     * The retry action repeats the whole deal request.
     */
    public void showError(String errorMessage) {
        loadingStateView.showErrorWithAction(errorMessage, getString(R.string.error_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchDealDetails();
            }
        });
    }

    public abstract void onDealDetailsLoaded(DealDetails dealDetails);

    public void setDealHeader(DealDetailHeader header) {
        dealHeader = header;
    }

    /**
     * setDealHeader must have been called first; there is no null check.
     */
    public void updateCartCount(String cartCount) {
        dealHeader.updateCartCount(cartCount);
    }

    public DealDetailHeader getDealHeader() {
        return dealHeader;
    }

    /**
     * Returning false leaves the back press to the host.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public String getFragmentTag() {
        // Fixed tag under which this screen is identified in the host's fragment handling.
        return "dealDetailFragment";
    }

    public DealDetails getDealDetails() {
        return dealDetails;
    }

    public Button getBuyButton() {
        return buyButton;
    }

    public TextView getTimeLeftView() {
        return timeLeftView;
    }

    public CirclePageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public ViewPager getImagePager() {
        return imagePager;
    }

    public LoadingStateView getStatusView() {
        return loadingStateView;
    }


    /**
     * Unlike refreshDealData, this always sends a new request and ignores the cached reply.
     */
    public void reloadDeal() {
        fetchDealDetails();
    }
}
