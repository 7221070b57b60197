/*
 * Shows a web page in an embedded WebView inside the Home activity, but opens cart and deal links
 * in the app's own screens instead. The two factory methods put the URL and an optional title into
 * the arguments bundle. onAttach raises clearCookiesPending, so the view built next wipes every
 * WebView cookie before its first load. onViewCreated then lowers the flag. The WebViewClient
 * keeps currentUrl and the back and forward buttons in step with navigation, and onPause writes
 * currentUrl back into the arguments. Back presses step through the WebView history before popping
 * Home's back stack.
 */
package com.galrovan.controllers.common.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.galrovan.R;
import com.galrovan.analytics.Tracker;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.header.LoadingStateView;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;

import java.util.List;

public class DynamicBrowserFragment extends BaseFragment {

    private WebView webView;
    private boolean clearCookiesPending;
    private String currentUrl;
    private String title;
    private Home homeActivity;
    private LoadingStateView loadingState;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ProgressBar progressBar;

    /**
     * With a title, setupViews shows a header whose click pops Home's back stack.
     */
    public static DynamicBrowserFragment newInstanceWithTitle(String url, String title) {
        Bundle data = new Bundle();
        data.putString("browser_url_extra", url);
        data.putString("title_extra", title);

        DynamicBrowserFragment d = new DynamicBrowserFragment();
        d.setArguments(data);

        return d;
    }

    /**
     * No title is stored, so "title_extra" reads as null and setupViews hides the header.
     */
    public static DynamicBrowserFragment newInstance(String url) {
        Bundle data = new Bundle();
        data.putString("browser_url_extra", url);

        DynamicBrowserFragment d = new DynamicBrowserFragment();
        d.setArguments(data);

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browser, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Raised on each attach and lowered at the end of onViewCreated, so a view rebuilt later
        // without a new attach keeps its cookies.
        clearCookiesPending = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must be Home; any other host makes this cast throw ClassCastException.
        homeActivity = (Home) getActivity();
        title = getArguments().getString("title_extra");
        loadingState = new LoadingStateView(view);
        setupViews(view);
        setupNavigationButtons();
        setupWebView();

        // After onPause this holds the last finished page rather than the URL given to the
        // factory.
        currentUrl = getArguments().getString("browser_url_extra");

        // For example, a path "/deals/42" has segments ["deals", "42"], so showDeal gets "42". A
        // bare "/deals" has one segment and falls through to the host check.
        Uri uri = Uri.parse(currentUrl);
        List<String> pathSegments = uri.getPathSegments();

        // Cart and deal links are shown natively; the shop's own pages get the session parameters appended
        if (!pathSegments.isEmpty() && pathSegments.get(0).equals("cart")) {
            homeActivity.getPresenter().showCart();
        } else if (pathSegments.size() > 1 && pathSegments.get(0).equals("deals")) {
            homeActivity.getPresenter().showDeal(pathSegments.get(1));
        } else if (isShopHost(uri.getHost())) {
            webView.loadUrl(buildAuthenticatedUrl(uri));
        } else {
            webView.loadUrl(currentUrl);
        }

        clearCookiesPending = false;
    }

    private void setupViews(View view) {
        if (title != null) {
            MainHeader header = new MainHeader(view);
            header.setTitleAndClick(title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeActivity.popBackStack();
                }
            });
        } else {
            view.findViewById(R.id.browser_header).setVisibility(View.GONE);
        }

        webView = (WebView) view.findViewById(R.id.browser_dialog_webview);
        backButton = (ImageButton) view.findViewById(R.id.browser_dialog_back_button);
        forwardButton = (ImageButton) view.findViewById(R.id.browser_dialog_forward_button);
        refreshButton = (ImageButton) view.findViewById(R.id.browser_dialog_refresh_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // setupViews runs before any loadUrl in onViewCreated, so the cookies are gone before the
        // first request.
        if (clearCookiesPending) {
            clearWebViewCookies(webView);
        }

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
        // A scale of 1 together with the wide viewport lets the page lay out at full width and
        // open fully zoomed out.
        webView.setInitialScale(1);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The query may carry the auth token, so it is left out of the log
                String loggedUrl = url != null ? Uri.parse(url).buildUpon().clearQuery().build().toString() : null;
                DebugLog.log("on page started  url = " + loggedUrl);
                super.onPageStarted(view, url, favicon);
                // The buttons are refreshed at both page start and page finish, so they match the
                // WebView history after each navigation.
                backButton.setEnabled(webView.canGoBack());
                forwardButton.setEnabled(webView.canGoForward());
                loadingState.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Records the last finished page; onPause saves it so a rebuilt view reopens it.
                currentUrl = url;
                super.onPageFinished(view, url);
                // Prefill the live chat name field for a signed-in user
                if (!AppUtils.getAuthToken().isEmpty() && url.contains("https://secure.livechatinc.com/licence/LIVECHAT_LICENCE_ID/open_chat.cgi")) {
                    // String.valueOf turns a null name into "null". Backslashes are escaped before
                    // quotes so that the escapes added for quotes are not doubled, which keeps the
                    // name inside the single-quoted script string. For example, O'Neil becomes
                    // O\'Neil.
                    String visitorName = String.valueOf(AppUtils.getUsername()).replace("\\", "\\\\").replace("'", "\\'");
                    final String CODE_FOR_INVOKING_JS = "javascript:document.getElementById('name').value='" + visitorName + "'";
                    // The script runs 3000 ms after the page reports finished, which gives the
                    // chat page time to build its name field.
                    webView.postDelayed(new Runnable() {
                        public void run() {
                            // evaluateJavascript exists from KitKat on; older versions run the
                            // same javascript: URL through loadUrl.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(CODE_FOR_INVOKING_JS, new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                        // The script's result is cast to String and handed to
                                        // handleValue, which ignores it.
                                        handleValue((String) value);

                                    }

                                    public void handleValue(String value) {
                                    }
                                });
                            } else {
                                webView.loadUrl(CODE_FOR_INVOKING_JS);
                            }
                        }
                    }, 3000L);
                    // The live chat screen is tracked only when the prefill branch runs, that is,
                    // for a signed-in user on the chat page.
                    Tracker.trackScreen(homeActivity, homeActivity.getString(R.string.live_chat));
                }
                backButton.setEnabled(webView.canGoBack());
                forwardButton.setEnabled(webView.canGoForward());
                loadingState.hide();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every page's location request is denied, and the false retain flag means the
                // choice is not remembered.
                callback.invoke(origin, false, false);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, 40 shows the bar filled to 40; at 100 the bar is hidden until the
                // next load reports progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    private static boolean isShopHost(String host) {
        if (host == null) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the device's locale. The exact host or any
        // subdomain matches, so "SHOP.example" and "m.shop.example" pass, while "myshop.example"
        // fails because the suffix needs the leading dot.
        String normalizedHost = host.toLowerCase(java.util.Locale.US);
        return normalizedHost.equals("shop.example") || normalizedHost.endsWith(".shop.example");
    }

    /**
     * The link's existing path and query are kept. appendQueryParameter adds to them rather than
     * replacing, so a link that already carries one of these names ends up with it twice.
     */
    private String buildAuthenticatedUrl(Uri uri) {
        // The session travels only over HTTPS, so a plain-HTTP shop link is opened as HTTPS
        return uri.buildUpon()
                .scheme("https")
                .appendQueryParameter("app", "1")
                .appendQueryParameter("is_mobile", "1")
                .appendQueryParameter("authToken", AppUtils.getAuthToken())
                .build()
                .toString();
    }

    @Override
    public boolean handleBackPress() {
        // The method always returns true, so this fragment handles every back press itself.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            homeActivity.popBackStack();
        }
        return true;
    }

    public boolean canScrollVertically(int direction) {
        // Returns false until setupViews has found the WebView.
        return webView != null && webView.canScrollVertically(direction);
    }

    @Override
    public String getFragmentTag() {
        return "DynamicBrowserFragment";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Storing the URL in the arguments bundle lets a rebuilt view load the last finished page
        // instead of the original link.
        getArguments().putString("browser_url_extra", currentUrl);
    }

    @SuppressWarnings("deprecation")
    private void clearWebViewCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, removal runs asynchronously with no callback and flush persists the
        // result. Earlier versions remove the cookies between CookieSyncManager's start and stop
        // and then sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
            cookieSyncManager.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }

    }
}
