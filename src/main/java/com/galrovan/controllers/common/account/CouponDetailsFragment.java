/*
 * Shows one coupon's details, fetched by id from the server, and lets the user save the coupon's
 * PDF to the device's downloads. newInstance stores the id in the arguments bundle, and
 * onViewCreated reads it back, binds the header and views, then calls loadCoupon. The GET result
 * arrives in couponListener and is either rendered by showCoupon or turned into a retryable error
 * by showError. The download button runs downloadPdf, and pdfListener asks for storage permission
 * before writing the bytes and posting a notification. couponResponse is filled by the details
 * request and read by the download path, so a download relies on a coupon having been loaded
 * first.
 */
package com.galrovan.controllers.common.account;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.orders.CouponDetails.CouponDetailsResponse;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.ui.header.navigation.PermissionPromptView;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.MessageUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.EncodeHintType;

import net.glxn.qrgen.android.QRCode;

import permissions.runtime.core.PermissionCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class implements the coupon details fragment
 * (account_order_details.xml)
 */
public class CouponDetailsFragment extends BaseFragment {
	
	/**
	 * Hosting activity, cast in onViewCreated. It supplies strings, cart button control and the
	 * back stack, and is the context for the download, the permission prompt and the
	 * notifications.
	 */
	private Home home;
    private LoadingStateView loadingState;
    /**
     * Id read from the "coupon_id" argument. It forms the path of both the details request and the
     * PDF download.
     */
    private String couponId;
    private TextView couponNumberView;
    private TextView dealTitleView;
    private TextView dealValueView;
    private TextView dealDiscountView;
    private TextView dealSavedView;
    private TextView recipientView;
    private TextView purchasedOnView;
    private TextView expirationView;
    private TextView pickUpView;
    private TextView downloadButton;
    private ImageView qrCodeView;
    private WebView finePrintsView;
    private WebView highlightsView;
    /**
     * Last response from the details request, set by couponListener and read by showCoupon and
     * downloadPdf.
     */
    private CouponDetailsResponse couponResponse;
    /**
     * Copied from couponResponse when a download starts. pdfListener uses it after the
     * asynchronous download returns, to name the saved file and label the notifications.
     */
    private String couponNumber;
    private LayoutInflater inflater;
    
	/**
	 * The id travels in the arguments bundle rather than a field, so it survives re-creation of
	 * the fragment by the system. It is read back under the same "coupon_id" key in onViewCreated.
	 */
	public static CouponDetailsFragment newInstance(String couponId) {
		Bundle bundle = new Bundle();
		bundle.putString("coupon_id",couponId);
		CouponDetailsFragment fragment = new CouponDetailsFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_order_details, container, false);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        home = ((Home)getActivity());
        inflater = home.getLayoutInflater();
        // Wraps the root view to switch between a loading spinner, hidden, and an error with a
        // retry action.
        loadingState = new LoadingStateView(view);
        getString(R.string.naira_symbol);
        couponId = getArguments().getString("coupon_id");
        bindViews(view);
        // bindListeners must run after bindViews because it uses downloadButton. loadCoupon runs
        // last because its listener writes into the views bound here.
        bindListeners();
       
        loadCoupon();
    }
	
	@Override
    public void onStart(){
    	super.onStart();
    	home.showCartButtons();
    }
    @Override
    public void onStop(){
    	super.onStop();
    }
	
	@Override
	public boolean handleBackPress() {
		// Returns true only when the activity is attached and the back stack was popped; false
		// leaves the back press to the caller.
		if(home != null){
			home.popBackStack();
			return true;
		}
		return false;
	}
	
	private void bindViews(View view) {
        MainHeader header = new MainHeader(view);
        // A click on the header title goes through the same back handling as the system back key.
        header.setTitleResource(R.string.coupons_details_title, new View.OnClickListener() {
            public void onClick(View v) {
                handleBackPress();
            }
        });
        
        couponNumberView = (TextView) view.findViewById(R.id.coupon_number);
        dealTitleView = (TextView) view.findViewById(R.id.coupon_deal_title);
        dealValueView = (TextView) view.findViewById(R.id.coupon_deal_value);
        dealDiscountView = (TextView) view.findViewById(R.id.coupon_deal_discount);
        dealSavedView = (TextView) view.findViewById(R.id.coupon_deal_saved);
        recipientView = (TextView) view.findViewById(R.id.coupon_deal_recipient);
        purchasedOnView = (TextView) view.findViewById(R.id.coupon_deal_purchased_on);
        expirationView = (TextView) view.findViewById(R.id.coupon_deal_expiration_date);
        pickUpView = (TextView) view.findViewById(R.id.coupon_deal_pick_up);
        downloadButton = (TextView) view.findViewById(R.id.download_pdf);
        qrCodeView = (ImageView) view.findViewById(R.id.qr_code_image);
        highlightsView = (WebView) view.findViewById(R.id.highlights_webview);
        finePrintsView = (WebView) view.findViewById(R.id.fine_prints_webview);
        
    }
	
	private void bindListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	downloadPdf();
            }
        });
	}
	
	/**
	 * Also serves as the retry action in showError, so each call shows the spinner again before
	 * the request.
	 */
	private void loadCoupon(){
		loadingState.showLoading();
        
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_token", AppUtils.getAuthToken());
        
        GalroVanHttpClient client = new GalroVanHttpClient();
        // Sends a GET to "/coupons/<id>" with the auth token; the body is parsed as
        // CouponDetailsResponse and delivered to couponListener.
        client.request(GalroVanHttpClient.RequestType.GET, "/coupons/" + couponId, params, TypeToken.get(CouponDetailsResponse.class), couponListener);
	}
	
	private ServerResponseListener couponListener = new ServerResponseListener() {
        public void handleResponse(LocalError localError, Object response) {
        	// The spinner is hidden before the availability check, and a response that arrives
        	// after the fragment is gone is then dropped. Transport errors and the success path
        	// both stay inside the check.
        	loadingState.hide();
            if (!AppUtils.isFragmentUnavailable(CouponDetailsFragment.this)) {
                if (localError != null) {
                    showError(localError.errorMessage);
                } else {
                	couponResponse = (CouponDetailsResponse) response;
                	showCoupon();
                }
            }
        }
    };
    
    private void showCoupon(){
    	
    	// A response can arrive without a local error and still report failure. getSuccess chooses
    	// between rendering the coupon and showing the server's error message.
    	if(couponResponse.getSuccess()){
    		// The QR code encodes the coupon number as text, with no margin, so it fills a square
    		// qr_code_size pixels wide on each side.
    		Bitmap bitmap = QRCode.from(couponResponse.getCoupon().getCouponNumber() + "").withHint(EncodeHintType.MARGIN, 0).withSize(getResources().getDimensionPixelSize(R.dimen.qr_code_size), getResources().getDimensionPixelSize(R.dimen.qr_code_size)).bitmap();
            qrCodeView.setImageBitmap(bitmap);
    		
    		// Each value is substituted into a format resource, then Html.fromHtml renders any
    		// markup the resource text carries.
    		couponNumberView.setText(Html.fromHtml(String.format(getString(R.string.coupons_number), couponResponse.getCoupon().getCouponNumber())));
    		expirationView.setText(Html.fromHtml(String.format(getString(R.string.expiration_date), couponResponse.getCoupon().getExpirationDate())));
    		pickUpView.setText(Html.fromHtml(String.format(getString(R.string.pickup_location), couponResponse.getCoupon().getPickupLocation())));
    		
    		dealTitleView.setText(couponResponse.getCoupon().getOrderItems().getDeal().getShortTitle());
    		// The symbol is prepended with no separator, so a unit price of 5000 shows as the
    		// naira_symbol string followed by 5000.
    		dealValueView.setText(home.getString(R.string.naira_symbol) + couponResponse.getCoupon().getOrderItems().getUnitPrice());
    		dealDiscountView.setText(couponResponse.getCoupon().getOrderItems().getVariant().getDiscount());
    		dealSavedView.setText(home.getString(R.string.naira_symbol) + couponResponse.getCoupon().getOrderItems().getVariant().getSaving());
    		purchasedOnView.setText(couponResponse.getCoupon().getPurchasedOn());
    		recipientView.setText(couponResponse.getCoupon().getRecipient());
    		
    		// A web view is configured and loaded only when its text is non-empty; otherwise it is
    		// left untouched. The text is wrapped in an HTML document and loaded with the MIME
    		// type and encoding taken from resources.
    		if(!couponResponse.getCoupon().getFinePrints().isEmpty()){
                AppUtils.configureWebView(finePrintsView);
                finePrintsView.loadData(StringUtils.wrapInHtml(couponResponse.getCoupon().getFinePrints()),
                        getString(R.string.text_html_mime_type), getString(R.string.utf_8));
            }
    		
    		if(!couponResponse.getCoupon().getHighlights().isEmpty()){
                AppUtils.configureWebView(highlightsView);
                highlightsView.loadData(StringUtils.wrapInHtml(couponResponse.getCoupon().getHighlights()),
                        getString(R.string.text_html_mime_type), getString(R.string.utf_8));
            }
    	} else{
    		showError(couponResponse.getErrorMessage());
    	}
    }
    
    private void showError(String errorMessage) {
        loadingState.showErrorWithAction(errorMessage, getString(R.string.error_retry), new View.OnClickListener() {
            public void onClick(View v) {
                loadCoupon();
            }
        });
    }
    
    /**
     * Reads couponResponse, so it needs a loaded coupon. The token goes as a name-value pair, home
     * is the context for the file request, and the result goes to pdfListener.
     */
    private void downloadPdf(){
    	couponNumber = couponResponse.getCoupon().getCouponNumber();
    	ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("auth_token", AppUtils.getAuthToken()));
        GalroVanHttpClient client = new GalroVanHttpClient();
        client.downloadFile(home, GalroVanHttpClient.RequestType.GET, "/coupons/" + couponId + "/download.pdf", pairs, pdfListener);
    }
	
	private ServerResponseListener pdfListener = new ServerResponseListener() {
        // On failure it shows the message and a failed-download notification. On success the
        // response is raw PDF bytes, and the file is written only after write-storage permission
        // is granted. The file is named from the coupon number plus the pdf_extension resource;
        // coupon 12345 gives "12345" followed by that extension.
        public void handleResponse(LocalError localError, Object response) {
            if (!AppUtils.isFragmentUnavailable(CouponDetailsFragment.this)) {
                if (localError != null) {
                    MessageUtils.showMessage(home, localError.errorMessage);
                    AppUtils.showDownloadNotification(home, false, home.getString(R.string.coupon_number_downloading) + couponNumber,
                                            home.getString(R.string.coupon_download_failed), couponNumber);
                } else {
                    // Declared final so the permission callback can capture the bytes.
                    final byte[] pdfBytes = (byte[]) response;
                    PermissionPromptView permissionPrompt = PermissionPromptView.getInstance(home);
                    permissionPrompt.requestPermissions(new String[] {home.getString(R.string.save_coupon_pdf)}, 
                    								 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                    								 new PermissionCallback() {
						
						@Override
						public void onGranted() {
				        	AppUtils.saveFileToDownloads(pdfBytes, couponNumber + home.getString(R.string.pdf_extension), home);
				        	MessageUtils.showMessage(home, "Download Complete");
	                        AppUtils.showDownloadNotification(home, false, home.getString(R.string.coupon_number_downloading) + couponNumber, 
	                        						home.getString(R.string.coupon_download_complete), couponNumber);
						}
						
						@Override
						public void onDenied() {
							
						}	
					}, true);
                   
                }
            }
        }
    };
	
    @Override
    public void onResume() {
        super.onResume();
        // Hides the cart while this screen is in the foreground; onPause shows it again, so each
        // resume and pause stay paired.
        if(home != null){
        	home.hideCart();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(home != null){
        	home.showCart();
        }
    }

	@Override
	public String getFragmentTag() {
		return "couponDetailFragment";
	}	
}
