/*
 * Shows web content inside the app with back, forward and refresh buttons. A URL ending in the
 * terms suffix is fetched with the HTTP client and rendered from its HTML; any other URL is loaded
 * directly. The web client watches navigation. A URL holding the order marker triggers an
 * order-details request, which leads to order tracking and the order-complete screen. Close or
 * app-scheme URLs pop the fragment. After each page finishes, injected script passes the page's
 * flash message to FlashErrorBridge, which shows it as an error. The bridge posts back through
 * handler, so onViewCreated must create handler before any page can load.
 */
package com.galrovan.controllers.common.browser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.galrovan.AppConfig;
import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.GalroVanHttpClient;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.models.orders.OrderDetails.OrderDetailsResponse;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class BrowserFragment extends BaseFragment {

    private Home home;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton backButton, forwardButton, refreshButton;
    private LoadingStateView loadingStateView;
    private String url, title;
    /**
     * Created on the UI thread in onViewCreated. FlashErrorBridge uses it to move script callbacks
     * onto that thread before touching views.
     */
    private Handler handler;

    /**
     * The argument keys set here are the ones onViewCreated reads back.
     */
    public static BrowserFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString("browser_url_extra", url);
        args.putString("title_extra", title);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (home != null) {
            home.popBackStack();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home = (Home) getActivity();
        // Read before bindViews because the header title is set there.
        title = getArguments().getString("title_extra");
        handler = new Handler();
        loadingStateView = new LoadingStateView(view);
        bindViews(view);
        setupNavigationButtons();
        setupWebView();
        url = getArguments().getString("browser_url_extra");
        // Example: a URL ending in TERMS_URL_SUFFIX goes through loadRemoteUrl, then
        // htmlResponseListener, then loadHtml. Any other URL loads directly. The URL is read after
        // setupWebView, so the clients are in place before the first load.
        if (url.endsWith(AppConfig.TERMS_URL_SUFFIX)) {
            loadRemoteUrl();
        } else {
            webView.loadUrl(url);
        }
    }

    private void bindViews(View view) {
        MainHeader header = new MainHeader(view);
        header.setTitleAndClick(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.popBackStack();
            }
        });
        webView = (WebView) view.findViewById(R.id.browser_dialog_webview);
        backButton = (ImageButton) view.findViewById(R.id.browser_dialog_back_button);
        forwardButton = (ImageButton) view.findViewById(R.id.browser_dialog_forward_button);
        refreshButton = (ImageButton) view.findViewById(R.id.browser_dialog_refresh_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    private void setupNavigationButtons() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    private void setupWebView() {
        // Scale 1 percent together with the wide viewport starts the page zoomed out as far as the
        // view allows.
        webView.setInitialScale(1);
        WebSettings webSettings = webView.getSettings();

        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        // Exposed to pages as window.FLASH_ERROR. The name must match the script injected in
        // onPageFinished.
        webView.addJavascriptInterface(new FlashErrorBridge(), "FLASH_ERROR");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are ignored here.
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.log("should override url loading url = " + url);
                if (url.contains(AppConfig.ORDER_URL_MARKER)) {
                    openOrderFromUrl(url);
                    return true;
                }
                if (url.contains("cwv://close_web_view") || url.contains("galrovan://")) {
                    home.popBackStack();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugLog.log("on page started  url = " + url);
                if (url.contains(AppConfig.ORDER_URL_MARKER)) {
                    openOrderFromUrl(url);
                } else if (url.contains("cwv://close_web_view") || url.contains("galrovan://")) {
                    home.popBackStack();
                }
                super.onPageStarted(view, url, favicon);
                // The navigation buttons follow the history state at each page start and finish.
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                loadingStateView.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hand the page's flash message over to the FLASH_ERROR bridge
                webView.loadUrl("javascript:window.FLASH_ERROR.processHTML(document.getElementById(\"flash\").getElementsByTagName('div')[0].getElementsByTagName('p')[0].innerHTML);");
                super.onPageFinished(view, url);
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                loadingStateView.hide();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Denies geolocation to every origin and asks the web view not to remember that
                // answer.
                callback.invoke(origin, false, false);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress is a percentage. At 100 the bar is hidden; below that it shows the
                // current value.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    /**
     * JavaScript calls processHTML on a web view thread, not the UI thread, so the call is posted
     * to handler. The HTML from the page becomes the error text, and its OK action closes the
     * browser.
     */
    class FlashErrorBridge {

        @JavascriptInterface
        public void processHTML(final String html) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isFragmentUnavailable(BrowserFragment.this)) {
                        return;
                    }
                    loadingStateView.showErrorWithAction(html, getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            home.popBackStack();
                        }
                    });
                }
            });
        }
    }

    private void openOrderFromUrl(String url) {
        // Takes the text after the first marker, up to the next slash. Example: if "42/receipt"
        // follows the marker, orderId is "42"; if "42" follows it, the whole "42" is used.
        int indexMarker = AppConfig.ORDER_URL_MARKER.length();
        String remainingUrl = url.substring(url.indexOf(AppConfig.ORDER_URL_MARKER) + indexMarker);
        int indexSlash = remainingUrl.indexOf('/');
        String orderId = indexSlash == -1 ? remainingUrl : remainingUrl.substring(0, indexSlash);
        fetchOrder(true, orderId);
    }

    private void goHomeAfterOrder(boolean isPhoneVerified) {
        // Returns to the home pager if it is on the stack, resets the cart badge to "0", then
        // opens order complete with the verification flag.
        home.popBackStackIfExists("homeViewPagerFragment");
        home.updateCartCount("0");
        home.getPresenter().showOrderComplete(isPhoneVerified);
    }

    private ServerResponseListener htmlResponseListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            // Loading is hidden before the availability check, so it is cleared even when the
            // result is then dropped.
            loadingStateView.hide();
            if (AppUtils.isFragmentUnavailable(BrowserFragment.this)) {
                return;
            }
            if (error != null) {
                loadingStateView.showMessage(error.errorMessage);
            } else {
                // The body's string form is rendered as HTML through loadHtml.
                loadHtml(response.toString());
            }
        }
    };

    private void loadRemoteUrl() {
        loadingStateView.showLoading();
        new GalroVanHttpClient().getRequest(url, new HashMap<String, String>(), null, htmlResponseListener);
    }

    /**
     * true shows the full-screen loader and false shows the inline one. openOrderFromUrl always
     * passes true.
     */
    private void fetchOrder(boolean showContainerLoading, String orderId) {
        if (showContainerLoading) {
            home.showFullScreenLoader();
        } else {
            loadingStateView.showLoading();
        }
        HashMap<String, String> params = new HashMap<>();
        // For this GET the token goes in the request parameters.
        params.put("auth_token", AppUtils.getAuthToken());
        new GalroVanHttpClient().request(GalroVanHttpClient.RequestType.GET, "/orders/" + orderId, params, TypeToken.get(OrderDetailsResponse.class), orderDetailsListener);
    }

    private ServerResponseListener orderDetailsListener = new ServerResponseListener() {
        @Override
        public void handleResponse(LocalError error, Object response) {
            loadingStateView.hide();
            // Both loaders are hidden because fetchOrder may have shown either one.
            home.hideFullScreenLoader();
            if (AppUtils.isFragmentUnavailable(BrowserFragment.this)) {
                return;
            }
            if (error != null) {
                loadingStateView.showMessage(error.errorMessage);
            } else {
                OrderDetailsResponse orderDetailsResponse = (OrderDetailsResponse) response;
                Tracker.trackOrder(home.getApplicationContext(), orderDetailsResponse);
                // The user's mobile verification state on the fetched order decides what the
                // order-complete screen shows.
                boolean isMobileVerified = orderDetailsResponse.getOrder().getUser().isMobileVerified();
                goHomeAfterOrder(isMobileVerified);
            }
        }
    };

    void loadHtml(String body) {
        // Fetched HTML is shown in a single column at the largest text size, with 10 dip side
        // margins. Using BASE_URL as both base and history URL lets relative links and resources
        // resolve against the server.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        params.leftMargin = (int) home.getResources().getDimension(R.dimen.space_10_dip);
        params.rightMargin = (int) home.getResources().getDimension(R.dimen.space_10_dip);
        webView.setLayoutParams(params);
        webView.loadDataWithBaseURL(AppConfig.BASE_URL, body, "text/html", "utf-8", AppConfig.BASE_URL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On tablets the cart is hidden and the search icon collapsed each time the browser
        // resumes.
        if (home != null && AppUtils.isTablet(home)) {
            home.hideCart();
            home.collapseSearchIcon();
        }
    }

    @Override
    public String getFragmentTag() {
        return "BrowserFragment";
    }
}
