/*
 * Robolectric tests of buying against the stub backend: adding deals to the cart, editing
 * quantities, pickup places and promo codes, choosing or adding a shipping address, and paying
 * from the wallet, by card or through a payment gateway in the web view. Most tests first call
 * launchAtHome and signIn, then build a cart with addToCart, which opens the deal's page, taps ADD
 * TO CART and waits until the header badge shows the new count. webViewLoadsThePage replays the
 * web view's page load over HTTP against the server, so the app's WebViewClient sees starts,
 * redirects and finishes. Tests change the server's behaviour by editing its data or setting
 * BackendServer.paid before the payment page loads.
 */
package com.galrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import host.LaunchHome;
import host.Screen;
import stubserver.BackendServer;

/**
 * Jobs 21-25: add to cart and buy now, the cart, checkout with a shipping address, payment options
 * and pay by wallet, pay by card or GTPay through the web view.
 */
public class CartTest extends HomeTestBase {

    /**
     * The saved address exactly as the screen writes it, line breaks included; it is both tapped
     * and matched as one string.
     */
    private static final String ADA_ADDRESS = "Ada Obi,\n4 Bode Thomas Street,\nNear the roundabout, Surulere, Lagos";

    private String cartCount() {
        return text(R.id.header_cart_item_count);
    }

    private String text(int id) {
        TextView view = (TextView) root().findViewById(id);
        // An empty string for a missing view lets comparisons inside runUntil fail quietly until
        // the screen is built, instead of throwing.
        return view == null ? "" : String.valueOf(view.getText());
    }

    /** Opens the deal's page and waits until it shows the deal. */
    private void openDeal(String dealId, String title) {
        home.getPresenter().showDeal(dealId);
        // The title is looked for only in the full-screen container, so the same title in the
        // listing behind does not count.
        assertTrue(runUntil(() -> Screen.find(root().findViewById(R.id.home_full_screen_container_frame_layout), title) != null));
    }

    /** Taps ADD TO CART on the deal's page, then waits until the header counts the new items. */
    private void addToCart(String dealId, String title, String countAfter) {
        openDeal(dealId, title);
        tap("ADD TO CART");
        assertTrue("the header counts " + countAfter, runUntil(() -> countAfter.equals(cartCount())));
    }

    /** The header's cart icon. */
    private void openCart() {
        root().findViewById(R.id.header_cart_icon).performClick();
        // Either button shows an open cart, depending on whether a shipping address is still
        // needed; a delete button means the items have been drawn.
        assertTrue(runUntil(() -> (Screen.find(root(), "CHECKOUT") != null || Screen.find(root(), "SELECT SHIPPING ADDRESS") != null)
                && root().findViewById(R.id.cart_item_delete_button) != null));
    }

    /** Changes the mobile number on the number screen; the new number waits for its SMS code. */
    private void changeMobileWithoutVerifying(String mobile) {
        home.getPresenter().showEnterPhoneNumber(false);
        assertTrue(runUntil(() -> shows("SEND CODE")));
        List<View> windows = Screen.windows();
        ((EditText) windows.get(windows.size() - 1).findViewById(R.id.enter_new_number_edit_text)).setText(mobile);
        tap("SEND CODE");
        // SEND CODE disappearing means the number was sent and the screen closed.
        assertTrue(runUntil(() -> !shows("SEND CODE")));
    }

    private void checkout() {
        root().findViewById(R.id.header_cart_icon).performClick();
        tap("CHECKOUT");
        // The payment screen must list both card and gateway options.
        assertTrue(runUntil(() -> shows("Payment method") && shows("Card payment") && shows("GTPay")));
    }

    /**
     * Robolectric's WebView loads nothing by itself; this does what the device's WebView does with
     * the URL BrowserFragment loaded: tells its client the page started, fetches it from the
     * server, hands redirects to shouldOverrideUrlLoading, and on a loaded page tells the client it
     * finished and runs the script the client then loads (the page's flash message to the
     * FLASH_ERROR bridge; without a #flash element the script fails and calls nothing).
     */
    private void webViewLoadsThePage() throws Exception {
        assertTrue(runUntil(() -> root().findViewById(R.id.browser_dialog_webview) != null
                && shadowOf((WebView) root().findViewById(R.id.browser_dialog_webview)).getLastLoadedUrl() != null));
        WebView web = (WebView) root().findViewById(R.id.browser_dialog_webview);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        String url = shadow.getLastLoadedUrl();
        // onPageStarted is called before the fetch, as the device does when a load begins.
        client.onPageStarted(web, url, null);
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so each hop passes through shouldOverrideUrlLoading.
            connection.setInstanceFollowRedirects(false);
            // Integer division groups status codes, e.g. 302 / 100 == 3.
            if (connection.getResponseCode() / 100 == 3) {
                // Location is resolved against the current URL, so a relative "/next" becomes the
                // same host and port with that path.
                url = new URL(new URL(url), connection.getHeaderField("Location")).toString();
                // If the client takes the URL over, the web view would not load it, so the replay
                // stops.
                if (client.shouldOverrideUrlLoading(web, url)) {
                    return;
                }
                client.onPageStarted(web, url, null);
                continue;
            }
            String html;
            try (InputStream in = connection.getInputStream()) {
                // The body is read whole and decoded as UTF-8 for the flash-message search.
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            client.onPageFinished(web, url);
            // The lazy group takes the text of the first paragraph inside the flash block.
            Matcher flash = Pattern.compile("<div id=\"flash\"><div[^>]*><p>(.*?)</p>").matcher(html);
            // The script runs only if the client loaded the bridge's javascript: URL after
            // onPageFinished and the page has a flash block; its call is made here by hand.
            if (shadow.getLastLoadedUrl().startsWith("javascript:window.FLASH_ERROR.processHTML(") && flash.find()) {
                Object bridge = shadow.getJavascriptInterface("FLASH_ERROR");
                Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
                // setAccessible lets the method be called even when the bridge class is not
                // public.
                processHtml.setAccessible(true);
                processHtml.invoke(bridge, flash.group(1));
            }
            return;
        }
    }

    // ---- 21: add to cart and buy now ----

    @Test
    public void addToCartFromDealDetailsPutsTheDealInTheServersCart() {
        launchAtHome();
        signIn();
        // a tap before the deal's details arrive does nothing
        home.getPresenter().showDeal("1002");
        // Committing at once puts the deal page, and its button, on screen before its details
        // arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        root().findViewById(R.id.deal_details_add_to_cart).performClick();
        openDeal("1002", "Burger & Fries Combo");
        tap("ADD TO CART");
        assertTrue(runUntil(() -> shows("The deal has been added to your cart.")));
        // A count of 1 after one add shows the early tap added nothing.
        assertEquals("1", cartCount());
        // The deal page has its own header, so its badge is looked up inside the full-screen
        // container.
        TextView dealPageBadge = (TextView) root().findViewById(R.id.home_full_screen_container_frame_layout)
                .findViewById(R.id.header_cart_item_count);
        assertTrue("the deal page's header counts it too", dealPageBadge.isShown() && dealPageBadge.getText().toString().equals("1"));
        openCart();
        assertTrue(runUntil(() -> shows("My cart - 1 Item") && shows("Burger & Fries Combo")
                && text(R.id.cart_item_price_value_text_View).equals("₦1,800")));
    }

    @Test
    public void buyNowFromTheServiceVariantsOpensTheCart() {
        launchAtHome();
        signIn();
        openDeal("1001", "Grilled Chicken Platter");
        tap("BUY");
        assertTrue(runUntil(() -> shows("Choose an option") && shows("Platter for 4")));
        // The text view is climbed from until an ancestor holds a buy button, which is that
        // option's row.
        View row = Screen.find(root(), "Platter for 4");
        while (row.findViewById(R.id.service_variant_buy_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.service_variant_buy_button).performClick();
        assertTrue(runUntil(() -> shows("My cart - 1 Item") && shows("Grilled Chicken Platter") && shows("Platter for 4")));
        assertEquals("1", cartCount());
    }

    @Test
    public void signedOutAddToCartAsksToSignInFirst() {
        launchAtHome();
        openDeal("1002", "Burger & Fries Combo");
        tap("ADD TO CART");
        assertTrue(runUntil(() -> root().findViewById(R.id.sign_in_email_edit_text) != null
                && root().findViewById(R.id.sign_in_email_edit_text).isShown()));
        // The add message must not show, because no item was added while signed out.
        assertTrue(!shows("The deal has been added to your cart."));
    }

    // ---- 22: the cart ----

    @Test
    public void changeQuantityAndPickupLocation() {
        launchAtHome();
        signIn();
        addToCart("1012", "Assorted Snack Hamper", "1");
        openCart();
        assertTrue(runUntil(() -> shows("GalroVan Pickup Ikeja, 12 Allen Avenue, Opposite the filling station, Ikeja, Lagos")));
        root().findViewById(R.id.cart_item_quantity_selector_spinner).performClick();
        tap("3");
        // Three hampers at ₦7,000 each give ₦21,000, and the heading switches to the plural
        // "Items".
        assertTrue(runUntil(() -> shows("Quantity changed") && shows("My cart - 3 Items")
                && text(R.id.cart_item_price_value_text_View).equals("₦21,000")));
        assertEquals("3", cartCount());
        root().findViewById(R.id.cart_item_pick_up_address_selector_spinner).performClick();
        tap("GalroVan Pickup Lekki, 5 Admiralty Way, Beside the bank, Lekki, Lagos");
        assertTrue(runUntil(() -> shows("Pickup location changed")));
        // the cart as the server now holds it
        home.getPresenter().showCart();
        assertTrue(runUntil(() -> shows("GalroVan Pickup Lekki, 5 Admiralty Way, Beside the bank, Lekki, Lagos")
                && !shows("GalroVan Pickup Ikeja, 12 Allen Avenue, Opposite the filling station, Ikeja, Lagos")
                && text(R.id.cart_item_price_value_text_View).equals("₦21,000")));
    }

    @Test
    public void removingTheLastItemShowsBestSellers() {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        openCart();
        root().findViewById(R.id.cart_item_delete_button).performClick();
        assertTrue(runUntil(() -> shows("Item removed from cart") && shows("My cart")
                && LaunchHome.dealCount(root().findViewById(R.id.cart_bestseller_deals_list_view)) > 0));
        // Both of the burger's prices must be among the best sellers' texts.
        List<String> bestSellers = Screen.texts(root().findViewById(R.id.cart_bestseller_deals_list_view));
        assertTrue(bestSellers.contains("Burger & Fries Combo") && bestSellers.contains("₦1,800") && bestSellers.contains("₦2,500"));
        assertEquals("0", cartCount());
    }

    @Test
    public void removingASoldOutItemLeavesTheNextItemsQuantityToChoose() {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        addToCart("1004", "Deep Cleansing Facial", "2");
        // the burger sells out meanwhile
        server.data().getAsJsonArray("deals").get(1).getAsJsonObject().getAsJsonArray("variants").get(0)
                .getAsJsonObject().addProperty("quantity", 77);
        openCart();
        assertTrue(runUntil(() -> shows("This item is sold out")));
        root().findViewById(R.id.cart_item_delete_button).performClick();
        assertTrue(runUntil(() -> shows("Item removed from cart") && shows("My cart - 1 Item")));
        // The remaining item's quantity spinner must be enabled once the sold-out item is gone.
        assertTrue(root().findViewById(R.id.cart_item_quantity_selector_spinner).isEnabled());
    }

    @Test
    public void aBadPromoCodeIsRefusedAndAGoodOneLowersTheTotal() {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        openCart();
        type(R.id.cart_footer_promo_code_edit_text, "NOPE");
        tap("APPLY");
        assertTrue(runUntil(() -> shows("The promo code NOPE is not valid.")));
        // The footer writes amounts with a space after the sign; the refused code leaves ₦1,800
        // unchanged.
        assertTrue(!shows("Discount") && text(R.id.cart_footer_sub_total_text_view).equals("₦ 1,800"));
        type(R.id.cart_footer_promo_code_edit_text, "WELCOME10");
        tap("APPLY");
        // WELCOME10 takes off ₦180, a tenth of ₦1,800, so the checkout total below is 1,800 − 180
        // = ₦1,620.
        assertTrue(runUntil(() -> shows("Promo code applied") && shows("-₦ 180")));
        tap("CHECKOUT");
        assertTrue(runUntil(() -> shows("Payment method") && text(R.id.payment_method_total_amount).equals("₦1,620")));
    }

    // ---- 23: checkout and shipping address ----

    @Test
    public void checkoutWithAnUnverifiedMobileAsksForTheNumber() {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        // The number is changed before checkout so that checkout meets an unverified mobile.
        changeMobileWithoutVerifying("08059876543");
        openCart();
        tap("CHECKOUT");
        assertTrue(runUntil(() -> shows("Your mobile number") && shows("08059876543") && shows("SEND CODE")));
        // Checkout stops at the number screen instead of reaching payment.
        assertTrue(!shows("Payment method"));
    }

    @Test
    public void chooseASavedShippingAddressThenCheckout() {
        launchAtHome();
        signIn();
        addToCart("1010", "Wireless Earbuds", "1");
        openCart();
        tap("SELECT SHIPPING ADDRESS");
        tap(ADA_ADDRESS);
        tap("SAVE");
        assertTrue(runUntil(() -> shows("Shipping address saved") && shows(ADA_ADDRESS) && shows("CHECKOUT")));
        tap("CHECKOUT");
        // the earbuds and the delivery fee
        assertTrue(runUntil(() -> shows("Payment method") && text(R.id.payment_method_total_amount).equals("₦8,500")));
    }

    @Test
    public void aNewAddressWithEmptyFieldsIsNotSentAndAFilledOneIsSaved() {
        launchAtHome();
        signIn();
        addToCart("1010", "Wireless Earbuds", "1");
        openCart();
        tap("SELECT SHIPPING ADDRESS");
        tap("Add new address");
        assertTrue(runUntil(() -> root().findViewById(R.id.enter_new_address_name_edit_text) != null));
        type(R.id.enter_new_address_name_edit_text, "Ada Obi");
        tap("SAVE");
        assertTrue(runUntil(() -> shows("Please fix the errors first")));
        // The name alone was filled, so address, state and area each show their error.
        assertTrue(shows("Enter your address") && shows("Select a state") && shows("Select an area"));
        assertTrue(!shows("New address saved"));
        type(R.id.enter_new_address_address_line_edit_text, "9 Admiralty Way");
        type(R.id.enter_new_address_landmark_edit_text, "By the mall");
        tap("Select state");
        tap("Lagos");
        tap("Select area");
        tap("Lekki");
        tap("SAVE");
        // Name, address line, then landmark, area and state, joined as the screen writes them.
        String address = "Ada Obi,\n9 Admiralty Way,\nBy the mall, Lekki, Lagos";
        assertTrue(runUntil(() -> shows("New address saved") && shows(address) && shows("CHECKOUT")));
        // the server keeps it among Ada's addresses
        tap("CHANGE");
        assertTrue(runUntil(() -> shows(address) && shows(ADA_ADDRESS)));
    }

    // ---- 24: payment options, pay by wallet, order complete ----

    @Test
    public void payByWalletPlacesTheOrder() {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        checkout();
        // The ₦20,000 wallet covers the ₦1,800 total in full.
        assertTrue(shows("Pay from wallet") && text(R.id.payment_method_wallet_balance).equals("₦20,000")
                && text(R.id.payment_method_total_amount).equals("₦1,800"));
        tap("COMPLETE ORDER");
        assertTrue(runUntil(() -> shows("Thank you for your order") && shows("ada@example.com") && shows("CONTINUE SHOPPING")));
        // behind the dialog, the server's orders list holds the paid order
        assertTrue(runUntil(() -> shows("My orders") && shows("Burger & Fries Combo") && shows("₦1,800 (Paid)")));
        // A paid order empties the cart.
        assertEquals("0", cartCount());
    }

    @Test
    public void orderCompleteAsksToVerifyAnUnverifiedMobile() {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        checkout();
        // The number is changed after the payment screen is open, so only the order-complete step
        // meets it.
        changeMobileWithoutVerifying("08059876543");
        tap("COMPLETE ORDER");
        assertTrue(runUntil(() -> shows("Thank you for your order") && shows("08059876543") && shows("SEND CODE")));
        // The verify prompt replaces the continue button.
        assertTrue(!shows("CONTINUE SHOPPING"));
        tap("SEND CODE");
        assertTrue(runUntil(() -> shows("Verify your mobile number")));
    }

    // ---- 25: card and GTPay through the web view ----

    @Test
    public void cardPaymentShowsTheGatewaysErrorWhileUnpaid() throws Exception {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        checkout();
        tap("Card payment");
        tap("PROCEED TO PAYMENT");
        webViewLoadsThePage();
        // BackendServer.paid is not set here, so the gateway page carries its error flash, which
        // the bridge turns into this dialog.
        assertTrue(runUntil(() -> shows("Your payment could not be completed: the payment service is not available. You have not been charged.")));
        tap("OK");
        assertTrue(runUntil(() -> shows("Payment method")));
        // The unpaid attempt leaves the item in the cart.
        assertEquals("1", cartCount());
    }

    @Test
    public void aPaidCardPaymentWhoseOrderAddressEndsAtItsNumberCompletesTheOrder() throws Exception {
        launchAtHome();
        signIn();
        addToCart("1002", "Burger & Fries Combo", "1");
        checkout();
        tap("Card payment");
        tap("PROCEED TO PAYMENT");
        // The flag is set before the page is fetched, so the gateway answers as paid.
        BackendServer.paid = true;
        assertTrue(runUntil(() -> root().findViewById(R.id.browser_dialog_webview) != null
                && shadowOf((WebView) root().findViewById(R.id.browser_dialog_webview)).getLastLoadedUrl() != null));
        WebView web = (WebView) root().findViewById(R.id.browser_dialog_webview);
        HttpURLConnection gateway = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        gateway.setInstanceFollowRedirects(false);
        // the gateway sends the page on to the order's address, here ending at the order's number
        String order = gateway.getHeaderField("Location").replaceAll("/complete$", "");
        // The client must take this URL over, which is how the app learns the order finished.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, order));
        assertTrue(runUntil(() -> shows("Thank you for your order") && shows("CONTINUE SHOPPING")));
    }

    @Test
    public void gtPayWithPartOfTheWalletCompletesTheOrderWhenPaid() throws Exception {
        launchAtHome();
        signIn();
        addToCart("1005", "Monthly Gym Membership", "1");
        // The page of 1005 is still open, so a second tap adds another of the same deal.
        tap("ADD TO CART");
        assertTrue(runUntil(() -> "2".equals(cartCount())));
        checkout();
        // Two memberships total ₦30,000, more than the wallet holds.
        assertTrue(text(R.id.payment_method_total_amount).equals("₦30,000") && shows("Use my wallet balance"));
        // a check box's click has no click listener, so it is clicked once rather than tapped until it answers
        root().findViewById(R.id.payment_method_use_wallet_checkbox).performClick();
        // The wallet pays ₦20,000 and the remaining 30,000 − 20,000 = ₦10,000 goes to the gateway.
        assertTrue(runUntil(() -> shows("Paid from wallet") && text(R.id.partial_pay_via_wallet_amount).equals("₦20,000")
                && text(R.id.partial_pay_balance_amount).equals("₦10,000")));
        tap("GTPay");
        tap("PROCEED TO PAYMENT");
        BackendServer.paid = true;
        // With the paid flag set, the replayed load ends on the order-complete redirect.
        webViewLoadsThePage();
        assertTrue(runUntil(() -> shows("Thank you for your order") && shows("CONTINUE SHOPPING")));
        assertTrue(runUntil(() -> shows("My orders") && shows("Monthly Gym Membership") && shows("₦30,000 (Paid)")));
        assertEquals("0", cartCount());
    }
}
