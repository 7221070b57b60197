/*
 * Robolectric tests that start the Home activity against the stub backend and drive the home
 * screen: the tabbed deal listings, the banners, deep links, drawer categories, search, deal
 * details, variants, the deal map, the wish list and web pages. Each test begins with
 * launchAtHome. It then acts through taps, presenter calls or direct listener calls, and asserts
 * on what the screen or a fragment's fields show once runUntil's condition holds. The home
 * activity (home) and the stub server (server) come from the base class, and one test edits the
 * server's data before launch. Private state such as the pager's page fragments, the refresh
 * listener and the map's markers is read by reflection through field().
 */
package com.galrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.browser.DynamicBrowserFragment;
import com.galrovan.controllers.common.deals.DealMapFragment;
import com.galrovan.controllers.common.deals.CategoryDealsListingFragment;
import com.galrovan.controllers.common.wishlist.WishListPageFragment;
import com.galrovan.models.deals.Deal;
import com.galrovan.utils.AppUtils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import host.Screen;
import stubserver.BackendServer;

/** Jobs 5-13: home tabs and listings, banners and deep links, drawer, search, deal details, variants, map, wish list, web pages. */
public class BrowseTest extends HomeTestBase {

    // ---- job 5: home tabs, paging, pull to refresh ----------------------------------------------

    @Test
    public void homeTabsListTheServersDealsOnceWithPricesAndRefresh() {
        launchAtHome();
        // Each tab title is checked on its own, and the assertion message is the tab's name, so a
        // failure names the missing tab.
        for (String tab : new String[]{"ALL", "Food & Drinks", "Health & Beauty", "Fashion", "Tech Store", "Gift Guide"}) {
            assertTrue(tab, shows(tab));
        }
        // Position 0 of the pager is ALL, following the tab order checked above: ALL 0, Food &
        // Drinks 1, Health & Beauty 2, Fashion 3, Tech Store 4, Gift Guide 5.
        CategoryDealsListingFragment all = (CategoryDealsListingFragment) page(0);
        assertTrue(runUntil(() -> !all.isLoading() && !all.deals.isEmpty()));
        List<String> titles = titles(all.deals);
        // A set drops repeated titles, so equal sizes mean no title repeats; twelve titles with
        // one repeated would give a set of eleven.
        assertEquals("each deal once", new HashSet<>(titles).size(), titles.size());
        assertEquals(12, titles.size());
        assertFalse("one page holds them all", all.hasMorePages());
        // No price may render as ₦0, which guards against deals drawn before or without their
        // price.
        assertTrue(shows("₦3,900") && shows("₦6,000") && !shows("₦0"));

        // pull to refresh: the list is fetched again and still holds each deal once
        RecyclerView list = (RecyclerView) all.getView().findViewById(R.id.deals_listing_recycler_view);
        // A one-element array lets the anonymous observer bump a counter that the lambdas below
        // can still read.
        int[] redrawn = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        // The refresh listener is called directly rather than through a drag gesture.
        pullToRefresh(all.getView());
        // All three conditions are needed: a redraw alone could come before loading ends, and
        // loading alone could end before the list is redrawn.
        assertTrue(runUntil(() -> redrawn[0] > 0 && !all.isLoading() && all.deals.size() == 12));
        // Comparing the title lists, not just their sizes, also checks that the refresh keeps the
        // order.
        assertEquals(titles, titles(all.deals));

        // a store tab (/stores/60/deals) and the web page tab next to it
        tap("Tech Store");
        // Page 4 is the Tech Store tab; it may not exist until tapped, hence the instanceof check
        // inside the wait.
        assertTrue(runUntil(() -> page(4) instanceof CategoryDealsListingFragment && titles(((CategoryDealsListingFragment) page(4)).deals)
                .containsAll(List.of("Smartphone 64GB", "Wireless Earbuds", "Blender 1.5L"))));
        tap("Gift Guide");
        // Page 5, Gift Guide, is a web page tab rather than a listing.
        assertTrue(runUntil(() -> pager().getCurrentItem() == 5 && page(5) instanceof DynamicBrowserFragment));
        tap("ALL");
        assertTrue(runUntil(() -> pager().getCurrentItem() == 0));
    }

    // ---- job 6: banners and their targets, deep links ---------------------------------------------

    @Test
    public void bannersOpenTheirTargetsAndDeepLinksOpenTheirPages() {
        launchAtHome();
        ViewPager events = (ViewPager) root().findViewById(R.id.event_banner_view_pager);
        // The banners load after the home screen, so this waits until the adapter exists and holds
        // all three.
        assertTrue(runUntil(() -> events.getAdapter() != null && events.getAdapter().getCount() == 3));
        // the event banners stop turning while a store tab hides them
        tap("Tech Store");
        int shown = events.getCurrentItem();
        // Thirty seconds of main-looper time pass; an unchanged current item shows that
        // auto-advance is paused while the store tab is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(shown, events.getCurrentItem());
        tap("ALL");

        // a category banner moves the tabs to Fashion
        tapBanner(events, 1);
        // Item 3 is the Fashion tab.
        assertTrue(runUntil(() -> pager().getCurrentItem() == 3));
        // a store tab shows the store banners instead
        tap("Tech Store");
        ViewPager stores = (ViewPager) root().findViewById(R.id.store_banner_view_pager);
        assertTrue(runUntil(() -> stores.isShown() && !events.isShown() && stores.getAdapter().getCount() == 2));
        tap("ALL");
        assertTrue(runUntil(events::isShown));

        // a link banner on the shop's host opens the merchant's page
        tapBanner(events, 2);
        // The jump to banner 2 is not smoothed, so ViewPager keeps only pages within its default
        // offscreen limit of one, here items 1 and 2, and item 0 is removed.
        assertEquals("the first page, out of reach, leaves the pager", 2, events.getChildCount());
        assertTrue(runUntil(() -> shows("Adire Threads")));
        // Back pops the merchant page so the next banner tap starts from home.
        home.onBackPressed();
        assertTrue(runUntil(() -> !shows("Adire Threads")));
        // a deal banner opens the deal
        tapBanner(events, 0);
        assertTrue(runUntil(() -> shows("Weekend at Zuma Rock")));

        // a deep link the app is started with
        closeApp();
        // The activity is rebuilt with a VIEW intent, and setup() takes it through create, start
        // and resume, the way a launch from a link would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/deals/snack-hamper"));
        home = Robolectric.buildActivity(Home.class, link).setup().get();
        tap("Later"); // a later launch asks for a rating first
        assertTrue(runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dealDetailFragment") != null
                && Screen.find(root(), "Assorted Snack Hamper") != null && Screen.find(root(), "₦7,000") != null));

        // a category link whose slug holds no tab's name lists that category's deals
        closeApp();
        home = Robolectric.buildActivity(Home.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/categories/health-beauty"))).setup().get();
        tap("Later");
        // The heading names the category path and counts three deals.
        assertTrue(runUntil(() -> shows("3 results for categories/health-beauty")));
    }

    @Test
    public void aBannerLinkToAnotherSiteOpensInTheBrowserAsWritten() {
        // The server data is changed before launchAtHome so the banner list fetched at launch
        // already carries the external link.
        server.data().getAsJsonArray("banners").get(2).getAsJsonObject().addProperty("link", "https://workshop.example/Classes/Pottery");
        launchAtHome();
        ViewPager events = (ViewPager) root().findViewById(R.id.event_banner_view_pager);
        assertTrue(runUntil(() -> events.getAdapter() != null && events.getAdapter().getCount() == 3));
        tapBanner(events, 2);
        // The started intent must carry the link with its case and path untouched.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://workshop.example/Classes/Pottery", String.valueOf(opened.getData()));
    }

    // ---- job 7: drawer sub-categories ----------------------------------------------------------

    @Test
    public void aLeafInTheDrawerReloadsItsTabFiltered() {
        launchAtHome();
        // a tab not built yet lists just the leaf's deals at the first pick, and so does a built one
        pickLeaf("Health & Beauty", "Spa", "Facials", 2, "Deep Cleansing Facial");
        pickLeaf("Food & Drinks", "Restaurants", "Grills", 1, "Grilled Chicken Platter");
    }

    /** Picks main > sub > leaf in the drawer, then waits until the leaf's tab lists just its one deal. */
    private void pickLeaf(String main, String sub, String leaf, int tab, String onlyDeal) {
        // The menu button opens the drawer before its lists are read.
        root().findViewById(R.id.nav_menu_button).performClick();
        RecyclerView mains = (RecyclerView) root().findViewById(R.id.drawer_list);
        View subs = root().findViewById(R.id.sub_category_expandable_list_view);
        // the drawer slides in as frames are drawn, with a category open
        assertTrue(runUntil(() -> drawFrame() && Screen.find(mains, main) != null && !Screen.texts(subs).isEmpty()));
        // A dispatched touch is used because the drawer reads taps through its touch listener,
        // which performClick would bypass.
        touch(mains, Screen.find(mains, main));
        tap(sub);
        tap(leaf);
        assertTrue(runUntil(() -> pager().getCurrentItem() == tab));
        CategoryDealsListingFragment listing = (CategoryDealsListingFragment) page(tab);
        // Equality with a one-element list means the tab lists that deal and nothing else.
        assertTrue(runUntil(() -> !listing.isLoading() && titles(listing.deals).equals(List.of(onlyDeal))));
    }

    // ---- job 8: search -------------------------------------------------------------------------

    @Test
    public void searchSuggestsAsYouTypeCountsResultsAndOffersBestSellers() {
        launchAtHome();
        root().findViewById(R.id.search_icon_not_expanded).performClick();
        EditText input = (EditText) root().findViewById(R.id.search_edit_text);
        ListView suggestions = home.getSearchListView();
        // a reply that comes once the field is cleared suggests nothing for it
        input.setText("burger");
        // One second of looper time lets the lookup for "burger" start, so its reply arrives only
        // after the field has been emptied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        input.setText("");
        // assertFalse passes only if the suggestions stay hidden for the whole limit of 3000 given
        // to Screen.runUntil.
        assertFalse(Screen.runUntil(suggestions::isShown, 3000));
        input.setText("massage");
        // Exactly one suggestion must match "massage".
        assertTrue(runUntil(() -> suggestions.isShown() && suggestions.getCount() == 1 && Screen.find(suggestions, "Full Body Massage") != null));

        // The keyboard's search action submits the query; the singular "1 result" heading checks
        // the count wording.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(runUntil(() -> shows("1 result for massage")));
        assertTrue(shows("Full Body Massage"));

        // A query for which, as the test's name says, best sellers are offered; the screen must
        // still name the query and show a best seller.
        home.getPresenter().showSearch("xylophone");
        assertTrue(runUntil(() -> Screen.texts().toString().contains("xylophone") && shows("Burger & Fries Combo")));
    }

    // ---- job 9: deal details -------------------------------------------------------------------

    @Test
    public void dealDetailsShowImagesFeedbackAndMerchantAndShare() {
        launchAtHome();
        signIn();
        home.getPresenter().showDeal("1006");
        assertTrue(runUntil(() -> shows("Men's Ankara Shirt") && shows("Adire Threads")));
        ViewPager images = (ViewPager) root().findViewById(R.id.deal_details_images_view_pager);
        // At least two images must be paged for the deal.
        assertTrue(runUntil(() -> images.getAdapter() != null && images.getAdapter().getCount() >= 2));

        home.getPresenter().showDeal("1001");
        assertTrue(runUntil(() -> shows("Grilled Chicken Platter") && shows("Bukka Hut Grill") && shows("Best grilled chicken in Ikeja.")));
        // follow the merchant from its block; a fresh load of the deal shows what the server holds
        tap("FOLLOW");
        assertTrue(runUntil(() -> shows("FOLLOWING")));
        // Leaving the deal and loading it again makes the FOLLOWING state come from the server
        // rather than from the button's local state.
        home.onBackPressed();
        home.getPresenter().showDeal("1001");
        assertTrue(runUntil(() -> shows("Bukka Hut Grill") && shows("FOLLOWING")));

        // share hands the deal's title and link to a chooser
        View share = root().findViewById(R.id.header_share_icon);
        share.performClick();
        // The chooser intent wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Grilled Chicken Platter"));
        // The shared text must hold both the title and the deal's path.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/deals/grilled-chicken-platter"));

        // a merchant no one has rated yet is followed the same way
        home.getPresenter().showDeal("1012");
        // The merchant of deal 1012 has no ratings yet, so its block is drawn without them.
        assertTrue(runUntil(() -> shows("Fresh Mart") && shows("FOLLOW")));
        tap("FOLLOW");
        assertTrue(runUntil(() -> shows("Fresh Mart") && shows("FOLLOWING")));
    }

    @Test
    public void aDealLeftBeforeItsDetailsArriveCountsDownOnReturn() {
        launchAtHome();
        home.getPresenter().showDeal("1002");
        // Committing the transaction at once puts the first deal's page in place before its
        // details can arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        // another deal is opened at once, and the person comes back a few seconds later
        home.getPresenter().showDeal("1001");
        // The second deal is committed on top, so the first page is left while its details are
        // still loading.
        home.getSupportFragmentManager().executePendingTransactions();
        // Five seconds pass on the system clock before returning.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        home.onBackPressed();
        // The regex wants two digits, a D and a space at the start of the countdown, e.g. "05D
        // ..."; a timer that was never started would fail it.
        assertTrue(runUntil(() -> shows("Burger & Fries Combo") && root().findViewById(R.id.timer_container).isShown()
                && ((TextView) root().findViewById(R.id.deal_details_time_left_text_view)).getText().toString().matches("\\d\\dD .*")));
    }

    // ---- job 10: variants ----------------------------------------------------------------------

    @Test
    public void productVariantsPickPriceAndServiceVariantsListOptions() {
        launchAtHome();
        signIn();
        home.getPresenter().showDeal("1006");
        assertTrue(runUntil(() -> shows("Men's Ankara Shirt") && shows("Select Colour")));
        tap("Select Colour");
        tap("Blue");
        tap("Select Size");
        tap("XL");
        TextView price = (TextView) root().findViewById(R.id.deal_details_from_value);
        TextView colour = (TextView) root().findViewById(R.id.select_style_product_variant_button);
        TextView size = (TextView) root().findViewById(R.id.select_size_product_variant_button);
        // Blue in XL is priced at ₦6,500.
        assertTrue(runUntil(() -> price.getText().toString().equals("₦6,500")));
        assertEquals("Blue XL", colour.getText() + " " + size.getText());
        tap("ADD TO CART");
        assertTrue(runUntil(() -> shows("The deal has been added to your cart.")));
        // another colour keeps the chosen size, with that variant's price
        colour.performClick();
        tap("Green");
        // Switching to Green keeps XL, and that variant's price is also ₦6,500.
        assertTrue(runUntil(() -> price.getText().toString().equals("₦6,500")));
        assertEquals("Green XL", colour.getText() + " " + size.getText());
        // a size on the same picture, then a picture swiped by hand picks its variant: the blue
        // shirt's is the third
        size.performClick();
        tap("M");
        // M on the same picture costs ₦6,000.
        assertTrue(runUntil(() -> price.getText().toString().equals("₦6,000")));
        ((ViewPager) root().findViewById(R.id.deal_details_images_view_pager)).setCurrentItem(2);
        assertTrue(runUntil(() -> colour.getText().toString().equals("Blue")));
        assertEquals("Blue M ₦6,000", colour.getText() + " " + size.getText() + " " + price.getText());
        root().findViewById(R.id.header_cart_icon).performClick();
        // The cart still shows Blue, XL, because that was the variant added before colour and size
        // were changed.
        assertTrue(runUntil(() -> shows("Men's Ankara Shirt") && shows("Blue, XL")));

        // Deal 1003 is a service, so its buy button lists options instead of product variants.
        home.getPresenter().showDeal("1003");
        assertTrue(runUntil(() -> Screen.find(root().findViewById(R.id.home_full_screen_container_frame_layout), "Full Body Massage") != null));
        root().findViewById(R.id.deal_details_buy_button).performClick();
        // The two option names must both be listed.
        assertTrue(runUntil(() -> shows("60 minutes") && shows("90 minutes")));
    }

    // ---- job 11: deal map ----------------------------------------------------------------------

    @Test
    public void theMapShowsTheDealsTitleAndPosition() throws Exception {
        launchAtHome();
        home.getPresenter().showDeal("1001");
        assertTrue(runUntil(() -> shows("Grilled Chicken Platter") && root().findViewById(R.id.deal_details_see_on_map_button).isShown()));
        root().findViewById(R.id.deal_details_see_on_map_button).performClick();
        assertTrue(runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("mapFragment") != null));
        DealMapFragment map = (DealMapFragment) home.getSupportFragmentManager().findFragmentByTag("mapFragment");
        assertTrue(runUntil(() -> Screen.find(map.getView(), "Grilled Chicken Platter") != null));
        // The map fragment is taken as the first child fragment of the deal map page.
        SupportMapFragment mapView = (SupportMapFragment) map.getChildFragmentManager().getFragments().get(0);
        // the stand-in keeps what the code set on the map
        MarkerOptions marker = ((List<MarkerOptions>) field(field(mapView, "map"), "markers")).get(0);
        assertEquals("Grilled Chicken Platter", field(marker, "title"));
        LatLng position = (LatLng) field(marker, "position");
        // A tolerance of 1e-6 lets the coordinates match despite floating-point rounding.
        assertEquals(6.6018, position.latitude, 1e-6);
        assertEquals(3.3515, position.longitude, 1e-6);
    }

    // ---- job 12: wish list ---------------------------------------------------------------------

    @Test
    public void theHeartAddsToTheWishListPage() {
        launchAtHome();
        signIn();
        CategoryDealsListingFragment all = (CategoryDealsListingFragment) page(0);
        RecyclerView list = (RecyclerView) all.getView().findViewById(R.id.deals_listing_recycler_view);
        assertTrue(runUntil(() -> list.getChildCount() > 0));
        // The heart of the first row in the ALL listing is tapped.
        list.getChildAt(0).findViewById(R.id.deal_list_item_wish_list_image).performClick();
        assertTrue(runUntil(() -> shows("Added to your wish list.")));

        home.getPresenter().showWishList();
        assertTrue(runUntil(() -> home.getSupportFragmentManager().findFragmentByTag(WishListPageFragment.TAG) != null));
        WishListPageFragment page = (WishListPageFragment) home.getSupportFragmentManager().findFragmentByTag(WishListPageFragment.TAG);
        // The wish list must hold exactly the deal whose heart was tapped, matched by its short
        // title.
        assertTrue(runUntil(() -> titles(page.deals).equals(List.of(((Deal) all.deals.get(0)).getShortTitle()))));
    }

    @Test
    public void aHeartTappedWhileTheBackendIsDownGoesBackOff() {
        launchAtHome();
        signIn();
        RecyclerView list = (RecyclerView) page(0).getView().findViewById(R.id.deals_listing_recycler_view);
        assertTrue(runUntil(() -> list.getChildCount() > 0));
        // The static flag makes the backend fail, and the message shows a 503 answer.
        BackendServer.down = true;
        list.getChildAt(0).findViewById(R.id.deal_list_item_wish_list_image).performClick();
        assertTrue(runUntil(() -> shows("The server answered with an error (503). Please try again.")));
        // Drawables are compared by constant state because each getDrawable call returns a new
        // object; a differing state means the heart no longer shows as selected.
        assertTrue("the heart goes back off", runUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.deal_list_item_wish_list_image))
                .getDrawable().getConstantState() != home.getDrawable(R.drawable.wishlist_selected).getConstantState()));
    }

    // ---- job 13: web pages ---------------------------------------------------------------------

    @Test
    public void webPagesLoadAndShopLinksOpenInTheApp() {
        launchAtHome();
        tap("Gift Guide");
        // The page's view is created after the tab is selected, so both the type and the view are
        // waited for.
        assertTrue(runUntil(() -> page(5) instanceof DynamicBrowserFragment && page(5).getView() != null));
        WebView tab = (WebView) page(5).getView().findViewById(R.id.browser_dialog_webview);
        assertTrue(shadowOf(tab).getLastLoadedUrl().endsWith("/pages/gift-guide"));

        // a shop page gets the app's session; a deal link opens the deal itself
        signIn();
        home.getPresenter().showDynamicBrowser("http://shop.example/about", "About");
        assertTrue(runUntil(() -> shows("About")));
        WebView about = (WebView) home.getSupportFragmentManager().findFragmentByTag("DynamicBrowserFragment").getView()
                .findViewById(R.id.browser_dialog_webview);
        String loaded = shadowOf(about).getLastLoadedUrl();
        // The http link must load over https with app=1 and the signed-in session's token added as
        // query parameters.
        assertTrue(loaded, loaded.startsWith("https://shop.example/about?") && loaded.contains("app=1") && loaded.contains("authToken=" + AppUtils.getAuthToken()));
        assertFalse("a page is not given the location unasked", givesLocation(about));
        // the deals page itself opens as a shop page; a deal link opens the deal itself
        home.getPresenter().showDynamicBrowser("http://shop.example/deals", "Deals");
        // /deals itself is loaded in the web view, unlike the deal link below.
        assertTrue(runUntil(() -> shows("Deals") && String.valueOf(shadowOf((WebView) home.getSupportFragmentManager()
                .findFragmentByTag("DynamicBrowserFragment").getView().findViewById(R.id.browser_dialog_webview)).getLastLoadedUrl())
                .startsWith("https://shop.example/deals?")));
        home.getPresenter().showDynamicBrowser("http://shop.example/deals/snack-hamper", "Snacks");
        // A link to a single deal opens the app's own deal page.
        assertTrue(runUntil(() -> shows("Assorted Snack Hamper")));

        // the terms page is fetched and shown
        home.getPresenter().showBrowser(AppConfig.TERMS_URL_SUFFIX, "Terms");
        assertTrue(runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("BrowserFragment") != null));
        WebView terms = (WebView) home.getSupportFragmentManager().findFragmentByTag("BrowserFragment").getView()
                .findViewById(R.id.browser_dialog_webview);
        // The terms page is loaded as data with a base URL rather than by URL, so that call is
        // waited for.
        assertTrue(runUntil(() -> shadowOf(terms).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Terms"));
        assertFalse("a page is not given the location unasked", givesLocation(terms));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private ViewPager pager() {
        return (ViewPager) root().findViewById(R.id.fragments_view_pager);
    }

    /** The page the home pager made for this tab. */
    private Fragment page(int position) {
        // The home pager fragment keeps its pages in a private SparseArray; get returns null for a
        // position not built yet, which the instanceof checks above rely on.
        try {
            return ((android.util.SparseArray<Fragment>) field(home.getSupportFragmentManager()
                    .findFragmentByTag("homeViewPagerFragment"), "pageFragments")).get(position);
        } catch (Exception e) {
            // Reflection failures become AssertionError so callers inside runUntil lambdas need
            // not handle checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Titles keep the deals' order and repeats, which the order and duplicate checks depend on.
     */
    private static List<String> titles(List<Deal> deals) {
        List<String> titles = new ArrayList<>();
        for (Deal d : deals) {
            titles.add(d.getShortTitle());
        }
        return titles;
    }

    /** Taps the banner at this position as it shows. */
    private void tapBanner(ViewPager banners, int position) {
        // The jump is not animated, so the target page is current at once; the no-op runUntil lets
        // pending layout run.
        banners.setCurrentItem(position, false);
        runUntil(() -> true);
        for (int i = 0; i < banners.getChildCount(); i++) {
            View child = banners.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scroll offset; with
            // pages 1080 wide, item 2 sits at scroll 2160 and its child's left is 2160.
            if (child.getLeft() == banners.getScrollX()) {
                child.performClick();
                return;
            }
        }
        // No child at the scroll offset means the pager has not laid the banner out.
        throw new AssertionError("no banner at " + position);
    }

    /** Whether the web view hands the device's location to a page that asks for it. */
    private static boolean givesLocation(WebView web) {
        boolean[] given = {false};
        // The callback records what the chrome client grants; if the client never calls it, given
        // stays false.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example", (origin, allow, retain) -> given[0] = allow);
        return given[0];
    }

    private boolean drawFrame() {
        View decor = root();
        // The decor view is drawn onto a bitmap of its own size, so frame-driven work such as the
        // drawer's slide moves on.
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        // Always true, so the call can be chained inside a runUntil condition.
        return true;
    }

    /** A finger put down and lifted on the row, as the drawer's touch listener reads taps. */
    private void touch(ViewGroup list, View row) {
        int[] at = new int[2];
        int[] origin = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The row's centre relative to the list: window positions are subtracted, then half the
        // row's size is added. A row at (0, 300), a list at (0, 200) and a 1080×120 row give (540,
        // 160).
        float x = at[0] - origin[0] + row.getWidth() / 2f, y = at[1] - origin[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it reads as a tap, not a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        runUntil(() -> true);
    }

    /** What the refresh layout calls when a person pulls the list down. */
    private void pullToRefresh(View listing) {
        try {
            ((SwipeRefreshLayout.OnRefreshListener) field(listing.findViewById(R.id.deal_listing_swipe_refresh_layout), "mListener")).onRefresh();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
