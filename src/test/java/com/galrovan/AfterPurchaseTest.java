/*
 * Robolectric tests of what follows a purchase: the paged orders list and its coupons, a coupon's
 * details with its QR code and PDF download, feedback on a deal, and the merchant page with its
 * deals, paged feedback and follow button. Tests reach the state they need either through the app,
 * where buyWithWallet buys, pays from the wallet and ends on the orders list, or straight over
 * HTTP, where ordersPaidOnTheWebsite places paid orders. BackendServer's static flags steer the
 * backend: while down is set the tests expect a 503 error on screen, and paid is set while website
 * orders are made. scrollUntilShown and failWhileScrolling drive paging by selecting the last row
 * inside runUntil.
 */
package com.galrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrovan.controllers.common.account.CouponDetailsFragment;
import com.galrovan.utils.AppUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.Screen;
import stubserver.BackendServer;

/** After the purchase: orders, coupons, feedback and the merchant's page. */
public class AfterPurchaseTest extends HomeTestBase {

    @Test
    public void anOrderPlacedInTheAppHeadsTheOrdersListWhoseEarlierOrdersLoadPageByPage() throws Exception {
        launchAtHome();
        signIn();
        // Twenty website orders plus the in-app one make twenty-one. The first page holds twenty,
        // so the in-app order leads and the oldest website order is left for the second page.
        List<String> earlier = ordersPaidOnTheWebsite(20);

        // Six coupons, more than the order row shows.
        buyWithWallet("1002", "6");

        ExpandableListView orders = root().findViewById(R.id.account_orders_list);
        List<String> top = Screen.texts(orders);
        // The row must show the deal, the total with its paid status, the quantity and both links.
        assertTrue(top.toString(), top.containsAll(List.of("Burger & Fries Combo", "₦10,800 (Paid)", "6", "Leave feedback", "View all")));
        assertEquals("the first page", 20, orders.getExpandableListAdapter().getGroupCount());
        // six coupons: five in the row, all six behind "View all", which is underlined from end to end
        TextView viewAll = (TextView) Screen.find(orders, "View all");
        Spanned link = (Spanned) viewAll.getText();
        UnderlineSpan[] underline = link.getSpans(0, link.length(), UnderlineSpan.class);
        // getSpans over the whole text finds every underline; exactly one must exist, and its end
        // must equal the text's length.
        assertEquals(1, underline.length);
        assertEquals(link.length(), link.getSpanEnd(underline[0]));
        Screen.tap(viewAll);
        assertTrue(runUntil(() -> {
            // The dialog is the last entry of Screen.windows. The wait also needs more than one
            // laid-out child, because the long press below uses child 1.
            ListView coupons = Screen.windows().get(Screen.windows().size() - 1).findViewById(R.id.coupon_list);
            return coupons != null && coupons.getAdapter().getCount() == 6 && coupons.getChildCount() > 1;
        }));
        // a long press copies a number and leaves the dialog open
        ListView coupons = Screen.windows().get(Screen.windows().size() - 1).findViewById(R.id.coupon_list);
        // Presses the second row; since the child differs from the view, the coordinates are taken
        // relative to the list.
        longPress(coupons, coupons.getChildAt(1));
        assertTrue(runUntil(() -> shows("Copied to clipboard")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closes the dialog so that the orders list is back on top for scrolling.
        ShadowDialog.getLatestDialog().onBackPressed();

        // the oldest order is on the second page, which loads as the list nears its end
        String oldest = "Order #" + earlier.get(0);
        assertTrue(scrollUntilShown(orders, oldest));
        // Twenty from the first page plus the one oldest order from the second page make 21.
        assertEquals(21, orders.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void anOrdersPageThatFailsLoadsWhenTheListIsScrolledAgain() throws Exception {
        launchAtHome();
        signIn();
        // Twenty-one orders, one more than a page, so reaching the oldest needs the second page.
        String oldest = "Order #" + ordersPaidOnTheWebsite(21).get(0);
        home.getPresenter().showOrdersPlaced();
        assertTrue(runUntil(() -> root().findViewById(R.id.account_orders_list) != null && shows("My orders")));
        ExpandableListView orders = root().findViewById(R.id.account_orders_list);
        // The first page of twenty must be in before the failing scroll, so the error belongs to
        // the second page's request.
        assertTrue(runUntil(() -> orders.getExpandableListAdapter().getGroupCount() == 20));

        // the backend is briefly down as the list nears its end; once it is back, the person scrolls on
        failWhileScrolling(orders);
        // The oldest order can show only if the list asks again for the failed page when it is
        // scrolled.
        assertTrue(scrollUntilShown(orders, oldest));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp-xhdpi")
    public void theCouponsDialogScrolledToItsEndShowsEachCouponOnce() {
        launchAtHome();
        signIn();
        // on a short phone ten coupons run past the dialog's end
        buyWithWallet("1002", "10");
        ListView orders = root().findViewById(R.id.account_orders_list);
        // On this short screen the link may lie below the visible rows, so the orders list is
        // scrolled to it first.
        assertTrue(scrollUntilShown(orders, "View all"));
        Screen.tap(Screen.find(orders, "View all"));
        assertTrue(runUntil(() -> listIn(Screen.windows().get(Screen.windows().size() - 1)) != null));
        ListView coupons = listIn(Screen.windows().get(Screen.windows().size() - 1));
        Set<String> numbers = new HashSet<>();
        // Selects the first coupon and then the tenth, and each time collects the numbers of the
        // rows on screen; the set counts a row seen at both ends only once.
        for (int end : new int[] {0, 9}) {
            coupons.setSelection(end);
            assertTrue(runUntil(() -> coupons.getFirstVisiblePosition() <= end && end <= coupons.getLastVisiblePosition()));
            for (int i = 0; i < coupons.getChildCount(); i++) {
                numbers.add(((TextView) coupons.getChildAt(i).findViewById(R.id.coupon_number)).getText().toString());
            }
        }
        // Ten distinct numbers means every coupon appeared; a row showing another row's number
        // would leave fewer than ten.
        assertEquals(numbers.toString(), 10, numbers.size());
    }

    @Test
    public void aCouponShowsItsQrCodeAndItsPdfIsSavedAndOpenedOnceStorageIsAllowed() throws Exception {
        launchAtHome();
        signIn();
        // With a null quantity the spinner is not touched, so the order keeps the quantity the
        // deal page sets.
        buyWithWallet("1004", null);

        ListView orders = root().findViewById(R.id.account_orders_list);
        // The first coupon number found in the orders list.
        String number = ((TextView) orders.findViewById(R.id.coupon_number)).getText().toString();
        // a long press copies the number and opens nothing
        longPress(orders.findViewById(R.id.coupon_number), orders.findViewById(R.id.coupon_number));
        assertTrue(runUntil(() -> shows("Copied to clipboard")));
        // No CouponDetailsFragment among the fragments shows that the long press did not also
        // count as a tap.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CouponDetailsFragment));
        Screen.tap(Screen.find(orders, number));
        assertTrue(runUntil(() -> shows("Coupon number: " + number)));
        assertTrue(Screen.texts().containsAll(List.of("Deep Cleansing Facial", "₦4,500", "50%", "Ada Obi",
                "Pick up at: 3 Admiralty Way, Lekki, Lagos")));
        // The QR image must decode to exactly the coupon number.
        assertEquals(number, scan(root().findViewById(R.id.qr_code_image)));

        Application app = RuntimeEnvironment.getApplication();
        // Storage is denied first, so the app has to explain itself and ask before it writes the
        // PDF.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap("Download PDF");
        assertTrue(runUntil(() -> shows("Allow GalroVan to save the coupon PDF")));
        tap("Continue");
        // The request is read from the shadow activity; only the write-storage permission may be
        // asked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        // the person allows it in the system's dialog
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No system dialog appears under Robolectric. The grant is therefore set on the shadow
        // application, and the activity's callback is called by hand with the same request code
        // and a granted result.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(runUntil(() -> shows("Download Complete")));

        File pdf = new File(Environment.getExternalStorageDirectory(), "GalroVan/" + number + ".pdf");
        // ISO-8859-1 maps each byte to one char, so the binary file reads without decoding errors
        // and its header and text can be matched.
        String saved = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(saved.startsWith("%PDF") && saved.contains("GalroVan coupon " + number));
        // The file must be opened through a chooser wrapping a VIEW intent. Its content URI comes
        // from the app's file provider, and read permission is granted to the viewing app.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.galrovan.fileProvider/coupons/" + number + ".pdf", String.valueOf(open.getData()));
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void feedbackOnABoughtDealLeadsItsPreviewAndTheRatingsListPagesToTheOldest() {
        launchAtHome();
        signIn();
        buyWithWallet("1004", null);

        tap("Leave feedback");
        assertTrue(runUntil(() -> root().findViewById(R.id.add_feedback_edittext) != null));
        View form = root().findViewById(R.id.add_feedback_edittext);
        // Climbs from the text box to the ancestor that also holds the rating bar.
        while (form.findViewById(R.id.leave_feedback_rating_bar) == null) {
            form = (View) form.getParent();
        }
        ((RatingBar) form.findViewById(R.id.leave_feedback_rating_bar)).setRating(4);
        type(R.id.add_feedback_edittext, "Came out glowing, lovely staff.");
        tap("POST");
        assertTrue(runUntil(() -> shows("Your feedback was posted. Share it with your friends?")));
        tap("No thanks");

        // back on the orders list, reloaded: the deal has its feedback now
        assertTrue(runUntil(() -> {
            View orders = root().findViewById(R.id.account_orders_list);
            return orders != null && Screen.texts(orders).contains("Deep Cleansing Facial") && !Screen.texts(orders).contains("Leave feedback");
        }));
        Screen.tap(Screen.find(root().findViewById(R.id.account_orders_list), "Deep Cleansing Facial"));

        assertTrue(runUntil(() -> root().findViewById(R.id.latest_feedback_layout) != null
                && root().findViewById(R.id.latest_feedback_layout).isShown()));
        View preview = root().findViewById(R.id.latest_feedback_layout);
        List<String> latest = Screen.texts(preview);
        // The first three texts must be the heading, the count in brackets and the reviewer of the
        // posted feedback, so the new feedback leads the preview.
        assertEquals(latest.toString(), List.of("Latest feedback", "(20)", "Ada Obi"), latest.subList(0, 3));
        assertTrue(latest.toString(), latest.contains("Came out glowing, lovely staff."));
        Screen.tap(Screen.find(preview, "View all"));

        assertTrue(runUntil(() -> shows("Ratings and feedback")));
        ListView ratings = root().findViewById(R.id.feedback_list_view);
        assertTrue(scrollUntilShown(ratings, "Dayo Fash"));
        // Footer views, such as a loading row, are subtracted so that only ratings count. The 21
        // the deal has without this feedback plus the one posted here make 22, beyond the first
        // page.
        assertEquals("all 22 of the deal's ratings", 22, ratings.getAdapter().getCount() - ratings.getFooterViewsCount());
    }

    @Test
    public void aRatingsPageThatFailsToLoadIsAskedForAgain() {
        launchAtHome();
        home.getPresenter().showDeal("1004");
        assertTrue(runUntil(() -> root().findViewById(R.id.latest_feedback_layout) != null
                && Screen.find(root().findViewById(R.id.latest_feedback_layout), "View all") != null));
        // the backend is briefly down as the list asks for its second page, and back as the person scrolls on
        BackendServer.down = true;
        Screen.tap(Screen.find(root().findViewById(R.id.latest_feedback_layout), "View all"));
        // The second page's request must fail on screen before the backend comes back.
        assertTrue(runUntil(() -> shows("The server answered with an error (503). Please try again.")));
        BackendServer.down = false;
        ListView ratings = root().findViewById(R.id.feedback_list_view);
        assertTrue(scrollUntilShown(ratings, "Dayo Fash"));
        // Without feedback posted in this test the deal has 21 ratings, so reaching the last one
        // needs the page that failed.
        assertEquals("all 21 of the deal's ratings", 21, ratings.getAdapter().getCount() - ratings.getFooterViewsCount());
    }

    @Test
    public void theMerchantPageCountsItsDealsAndFeedbackPagesThemAndFollowsAndUnfollows() {
        launchAtHome();
        signIn();
        home.getPresenter().showDeal("1004");
        assertTrue("the deal's merchant block is bound", runUntil(() -> shows("Serenity Spa & Fitness")));
        tap("Visit store");

        assertTrue(runUntil(() -> shows("Serenity Spa & Fitness") && shows("Buyers feedback")));
        View tabs = root().findViewById(R.id.merchant_page_view_pager_categories_tabs);
        // Each tab's count comes before its title: three live deals and 22 feedback entries.
        assertEquals(List.of("3", "Live deals", "22", "Buyers feedback"), Screen.texts(tabs));
        assertTrue(Screen.texts(root().findViewById(R.id.merchant_page_header))
                .containsAll(List.of("Serenity Spa & Fitness", "3 Admiralty Way", "86", "FOLLOWERS", "FOLLOW")));
        RecyclerView deals = root().findViewById(R.id.deals_listing_recycler_view);
        assertTrue(runUntil(() -> Screen.texts(deals).containsAll(List.of("Full Body Massage", "Deep Cleansing Facial", "Monthly Gym Membership"))));

        Screen.tap(Screen.find(tabs, "Buyers feedback"));
        ViewPager pager = root().findViewById(R.id.merchant_page_view_pager);
        // Tapping the tab must move the pager to index 1, where the feedback list is.
        assertEquals(1, pager.getCurrentItem());
        ListView feedback = listIn(pager);
        assertTrue(scrollUntilShown(feedback, "Dayo Fash"));
        assertTrue(Screen.texts(feedback).contains("Deep Cleansing Facial"));
        assertEquals("all 22 of the merchant's ratings", 22, feedback.getAdapter().getCount() - feedback.getFooterViewsCount());

        tap("FOLLOW");
        // Following must flip the button to FOLLOWING and raise the follower count from 86 to 87;
        // unfollowing, confirmed in a menu, must bring both back.
        assertTrue(runUntil(() -> shows("You are now following Serenity Spa & Fitness.") && shows("FOLLOWING") && shows("87")));
        tap("FOLLOWING");
        tap("Unfollow");
        assertTrue(runUntil(() -> shows("You have unfollowed Serenity Spa & Fitness.") && shows("FOLLOW") && shows("86")));
    }

    @Test
    public void aFeedbackPageThatFailsLoadsWhenTheListIsScrolledAgain() {
        launchAtHome();
        home.getPresenter().showDeal("1004");
        assertTrue("the deal's merchant block is bound", runUntil(() -> shows("Serenity Spa & Fitness")));
        tap("Visit store");
        assertTrue(runUntil(() -> shows("Buyers feedback")));
        Screen.tap(Screen.find(root().findViewById(R.id.merchant_page_view_pager_categories_tabs), "Buyers feedback"));
        ListView feedback = listIn(root().findViewById(R.id.merchant_page_view_pager));
        // Waits for the first page of twenty, so the error that follows belongs to the second
        // page.
        assertTrue(runUntil(() -> feedback.getAdapter().getCount() - feedback.getFooterViewsCount() == 20));

        failWhileScrolling(feedback);
        assertTrue(scrollUntilShown(feedback, "Dayo Fash"));
    }

    /** Scrolls the list towards its end, as a person's swipes would, until the text shows. */
    private boolean scrollUntilShown(ListView list, String text) {
        return runUntil(() -> {
            // getCount grows as pages arrive, so each poll selects a later row. The count includes
            // any footer row.
            list.setSelection(list.getCount() - 1);
            return Screen.texts(list).contains(text);
        });
    }

    /** The backend is down while the person scrolls to the list's end, until the request's error shows; then it is back. */
    private void failWhileScrolling(ListView list) {
        // Set before scrolling, so the request for the next page is made while the backend is
        // down.
        BackendServer.down = true;
        assertTrue(runUntil(() -> {
            list.setSelection(list.getCount() - 1);
            // Checked inside the poll because the error shows only after a scroll has triggered
            // the request.
            return shows("The server answered with an error (503). Please try again.");
        }));
        BackendServer.down = false;
    }

    /** A finger held a second on the child of the view (or on the view itself), then lifted. */
    private void longPress(View view, View child) {
        // With a distinct child, its left and top offsets move the point into the child's middle
        // in the view's coordinates; with the view itself, only its size is used. For example, a
        // row with top 120 and height 80 gives y = 160.
        float x = (view == child ? 0 : child.getLeft()) + child.getWidth() / 2f;
        float y = (view == child ? 0 : child.getTop()) + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper a full second passes the platform's default long-press timeout,
        // so the long press fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ListView listIn(View view) {
        // A depth-first search: it returns the view itself if it is a ListView, otherwise the
        // first ListView among its descendants in child order, otherwise null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Buys a deal without options from its page and pays from the wallet; the orders list opens. */
    private void buyWithWallet(String dealId, String quantity) {
        home.getPresenter().showDeal(dealId);
        // Waits until the title text is filled, so that the deal has loaded before BUY is tapped.
        assertTrue(runUntil(() -> root().findViewById(R.id.deal_details_deal_title_text_view) != null
                && ((TextView) root().findViewById(R.id.deal_details_deal_title_text_view)).length() > 0));
        tap("BUY");
        if (quantity != null) {
            assertTrue(runUntil(() -> root().findViewById(R.id.cart_item_quantity_selector_spinner) != null));
            root().findViewById(R.id.cart_item_quantity_selector_spinner).performClick();
            // the options run past the popup's height: the person scrolls to theirs
            assertTrue(runUntil(() -> Screen.windows().size() > 1));
            ListView options = listIn(Screen.windows().get(Screen.windows().size() - 1));
            assertTrue(runUntil(() -> {
                // Quantity n sits at position n - 1, so the list starts at 1. Selecting that
                // position scrolls the popup until the row exists.
                options.setSelection(Integer.parseInt(quantity) - 1);
                return Screen.find(options, quantity) != null;
            }));
            tap(quantity);
            assertTrue(runUntil(() -> quantity.equals(String.valueOf(
                    ((TextView) root().findViewById(R.id.cart_item_quantity_selector_spinner)).getText()))));
        }
        tap("CHECKOUT");
        tap("COMPLETE ORDER");
        tap("CONTINUE SHOPPING");
        // Ends once the orders list is up and the thank-you screen has gone.
        assertTrue(runUntil(() -> shows("My orders") && !shows("Thank you for your order")));
    }

    /**
     * Earlier orders of the signed-in user, placed on the shop's website and paid by card there
     * (the stand-in's cart and gateway pages, the gateway switched to paid); their numbers, oldest first.
     */
    private List<String> ordersPaidOnTheWebsite(int count) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        String user = "auth_token=" + AppUtils.getAuthToken();
        List<String> numbers = new ArrayList<>();
        // Set only while these orders are made and cleared before returning.
        BackendServer.paid = true;
        for (int i = 0; i < count; i++) {
            // Each round puts deal 1003 in the cart and completes it in web_pay mode to get a
            // payment token from the JSON reply. %5B and %5D are the percent-encoded brackets of
            // order[payment_mode].
            send(http, "POST", "/carts/add_item", user + "&deal_id=1003");
            Matcher token = Pattern.compile("\"payment_token\":\"(\\w+)\"")
                    .matcher(send(http, "POST", "/carts/complete_by_ot_wallet", user + "&order%5Bpayment_mode%5D=web_pay").body());
            assertTrue(token.find());
            // The default HttpClient does not follow redirects, so the Location header of the
            // gateway's redirect is read directly.
            String done = send(http, "GET", "/web_view/login?" + user + "&payment_token=" + token.group(1), null)
                    .headers().firstValue("Location").orElse("");
            // The order id is cut from the URL and prefixed with GV: a Location ending in
            // /orders/57/complete gives GV57. A Location that does not match is kept whole.
            numbers.add("GV" + done.replaceAll(".*/orders/(\\d+)/complete$", "$1"));
        }
        BackendServer.paid = false;
        return numbers;
    }

    private static HttpResponse<String> send(HttpClient http, String method, String path, String form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(AppConfig.BASE_URL + path));
        // With a form the request becomes a urlencoded POST; without one the builder's default GET
        // is sent.
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** What a QR reader reads from the image's picture. */
    private static String scan(ImageView image) throws Exception {
        // The image must hold a BitmapDrawable. Its pixels are copied as ARGB ints row by row,
        // with the stride equal to the width.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE tells the reader that the image holds only the code, so it does not search
        // for it; decode throws if it reads no code.
        return new QRCodeReader().decode(binary, Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
