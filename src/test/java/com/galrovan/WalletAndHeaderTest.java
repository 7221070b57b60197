package com.galrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.controllers.common.gcm.GCMIntentService;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.PrefsUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import host.Screen;

/** Jobs 30-34: wallet, vouchers, transactions, push and the header. */
public class WalletAndHeaderTest extends HomeTestBase {

    /**
     * Opens the wallet through the presenter rather than the menu and waits for the balance line,
     * so balance asserts that follow don't run before it has loaded.
     */
    private void openWallet() {
        home.getPresenter().showWallet();
        assertTrue("the wallet shows its balance", runUntil(() -> Screen.texts().stream().anyMatch(t -> t.startsWith("Your wallet balance is"))));
    }

    /**
     * Uses the first match findViewById returns under the decor view, so it suits ids that occur
     * once; header ids go through topmost instead.
     */
    private void click(int id) {
        root().findViewById(id).performClick();
    }

    /**
     * Does not wait for the outcome: callers poll for the resulting message.
     */
    private void redeemVoucher(String code) {
        type(R.id.galrovan_voucher_edittext, code);
        click(R.id.galrovan_redeem_voucher);
    }

    /** A launcher on the device that takes badge counts, as many do. */
    private void placeBadgingLauncher() {
        // Adds a launcher activity with a HOME filter and a receiver for the badge action, so the
        // device looks as if its launcher takes badge counts; the cart test places it before
        // launching.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Launcher");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(launcher, home);
        ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        packages.addReceiverIfNotPresent(badges);
        packages.addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /** The topmost shown view with this id: full-screen pages lie over the home header. */
    private View topmost(View view, int id) {
        // Walks the tree depth first, and a later match replaces an earlier one, so a child's
        // match beats its parent's and a later sibling's beats an earlier one. A header icon in a
        // page stacked after home is therefore returned over the home header's copy. Views that
        // are not shown are never picked, and null comes back if no shown view has the id.
        View found = view.getId() == id && view.isShown() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = topmost(((ViewGroup) view).getChildAt(i), id);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /**
     * The entries are the texts the caller expects in the menu; others may show as well.
     */
    private void openAccountMenu(String... entries) {
        topmost(root(), R.id.header_over_flow_menu_icon).performClick();
        assertTrue("the menu lists " + List.of(entries), runUntil(() -> Screen.texts().containsAll(List.of(entries))));
    }

    @Test
    public void theWalletShowsTheBalanceAndBankAccountsAndQuicktellerOpensTheBrowser() {
        launchAtHome();
        signIn();
        openWallet();
        // ₦20,000 is the balance the reset server gives the seeded user when the wallet opens.
        assertTrue(shows("Your wallet balance is ₦20,000"));

        tap("Cash deposit");
        assertTrue(runUntil(() -> shows("First Bank") && shows("3012345678") && shows("GTBank") && shows("0123456789")));

        tap("Pay with Quickteller");
        assertTrue(shows("(ada@example.com)"));
        click(R.id.wallet_pay_with_quickteller_button);
        // Read without polling: the browser intent is expected as soon as the click returns.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.quickteller.com/galrovan", browser.getDataString());
    }

    @Test
    public void aVoucherAndASuregiftsVoucherTopUpTheWalletOnTheServerAndOnScreen() {
        launchAtHome();
        signIn();
        openWallet();

        tap("GalroVan voucher");
        redeemVoucher("GV-WELCOME-1000");
        // After a redemption the balance shows unformatted, 20000 + 1000 = ₦21000, while a balance
        // loaded on opening has a thousands separator.
        assertTrue(runUntil(() -> shows("Your wallet balance is ₦21000") && shows("₦1000 has been added to your wallet.")));

        tap("Suregifts voucher");
        type(R.id.suregits_voucher_edittext, "SG-5000-ABCD");
        click(R.id.suregits_redeem_voucher);
        // This voucher takes two steps: redeeming shows the amount, and confirming adds it, 21000
        // + 5000 = 26000.
        assertTrue(runUntil(() -> shows("Added to your wallet: ₦5000")));
        click(R.id.suregits_redeem_voucher_confirm);
        assertTrue(runUntil(() -> shows("Your wallet balance is ₦26000")));

        // Going back and reopening loads the balance anew, so the separated ₦26,000 shows the
        // server kept both top-ups.
        home.popBackStack();
        openWallet();
        assertTrue("the server holds the new balance", shows("Your wallet balance is ₦26,000"));
    }

    @Test
    public void aVerifiedSuregiftsVoucherKeepsItsAmountWhenAVoucherIsRedeemedBeforeItIsConfirmed() {
        launchAtHome();
        signIn();
        openWallet();
        tap("Suregifts voucher");
        type(R.id.suregits_voucher_edittext, "SG-5000-ABCD");
        click(R.id.suregits_redeem_voucher);
        assertTrue(runUntil(() -> shows("Added to your wallet: ₦5000")));

        // A different voucher redeemed between verifying and confirming must not replace the
        // verified amount: 20000 + 1000 + 5000 = 26000.
        tap("GalroVan voucher");
        redeemVoucher("GV-WELCOME-1000");
        assertTrue(runUntil(() -> shows("Your wallet balance is ₦21000")));
        tap("Suregifts voucher");
        click(R.id.suregits_redeem_voucher_confirm);
        assertTrue(runUntil(() -> shows("Your wallet balance is ₦26000")));
    }

    @Test
    public void anUnknownVoucherIsRefusedAndTheBalanceStays() {
        launchAtHome();
        signIn();
        openWallet();
        tap("GalroVan voucher");
        redeemVoucher("GV-NOPE-0000");
        assertTrue(runUntil(() -> shows("This voucher code is not valid.")));
        // The balance text is still the separated form loaded on opening, so nothing was added.
        assertTrue(shows("Your wallet balance is ₦20,000"));
    }

    @Test
    public void aRedemptionAppearsInTheTransactionsAndOlderPagesLoadOnScroll() {
        launchAtHome();
        signIn();
        openWallet();
        tap("GalroVan voucher");
        redeemVoucher("GV-FESTIVE-2500");
        // 20000 + 2500 = 22500.
        assertTrue(runUntil(() -> shows("Your wallet balance is ₦22500")));

        home.popBackStack();
        home.getPresenter().showTransactions();
        assertTrue(runUntil(() -> shows("Voucher GV-FESTIVE-2500")));
        List<String> texts = Screen.texts();
        // Newest first: the redemption just made lists above the older top-up.
        assertTrue(texts.indexOf("Voucher GV-FESTIVE-2500") < texts.indexOf("Wallet top-up"));
        assertTrue(shows("₦2,500") && shows("₦20,000"));

        ListView list = root().findViewById(R.id.account_transactions_list);
        // Unwrapping the header adapter counts only transaction rows, not header or footer views.
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("the first page", 20, rows.getCount());
        assertFalse(shows("Order 4101"));
        // Each poll scrolls by one list height until the oldest transaction shows, which makes the
        // list load the next page.
        assertTrue("the oldest transaction shows after scrolling", runUntil(() -> {
            list.scrollListBy(list.getHeight());
            return shows("Order 4101");
        }));
        // The first page of 20 plus a second page of 6 gives 26 rows.
        assertEquals("both pages", 26, rows.getCount());
    }

    @Test
    public void theDeviceRegistersForPushWithTheServer() throws Exception {
        launchAtHome();
        // Registers directly; the id saved under registration_id must equal the one returned here.
        String registrationId = GoogleCloudMessaging.getInstance(home).register();
        assertTrue("the id is kept once the server has it", runUntil(() -> PrefsUtils.getString("registration_id").equals(registrationId)));
    }

    @Test
    public void aPushShowsANotificationThatOpensItsDeal() throws Exception {
        launchAtHome();
        // The broadcast a push arrives as, with value_ extras; value_id 7 is also the id the
        // notification is looked up by below.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("value_id", "7");
        push.putExtra("value_active", "true");
        push.putExtra("value_title", "Spa week");
        push.putExtra("value_body", "Full body massage at half price");
        push.putExtra("value_image", AppConfig.BASE_URL + "/images/push-spa.png");
        push.putExtra("value_page_type", "deal");
        push.putExtra("value_page_id", "1003");
        home.sendBroadcast(push);
        // Idling the main looper lets the receiver run and schedule the job before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler jobs = home.getSystemService(JobScheduler.class);
        JobInfo job = jobs.getPendingJob(101);
        assertEquals("the receiver enqueued the push", GCMIntentService.class.getName(), job.getService().getClassName());
        // The job runs on its own thread: the service is created and its work handler gets the push.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // onHandleWork is not public, so it is reached by reflection; join makes the notification
        // asserts run only after the work has returned.
        Method onHandleWork = GCMIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Thread work = new Thread(() -> {
            try {
                onHandleWork.invoke(service, push);
            } catch (ReflectiveOperationException e) {
                // A Runnable cannot throw checked exceptions, so reflective failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        work.start();
        work.join();

        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        assertNotNull("posted by the time the job's work ends", shadowOf(notifications).getNotification(7));
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Spa week", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full body massage at half price", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue("with the pushed picture", shown.extras.containsKey(Notification.EXTRA_PICTURE));

        // The intent behind the notification's PendingIntent starts a fresh Home, as tapping the
        // notification would, after the current one is closed.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        closeApp();
        home = Robolectric.buildActivity(Home.class, opened).setup().get();
        tap("Later"); // a later launch asks for a rating first
        // The deal page is found by its fragment tag, and its texts are checked under this Home's
        // root only.
        assertTrue("Home opens on the pushed deal", runUntil(() -> home.findFragment("dealDetailFragment") != null
                && Screen.texts(root()).containsAll(List.of("Full Body Massage", "Serenity Spa & Fitness", "BUY"))));
    }

    @Test
    public void theCartCountShowsInTheHeaderAndOnTheLauncherIcon() {
        placeBadgingLauncher();
        launchAtHome();
        signIn();
        // The deal name is searched inside the full-screen container only, so a home list row with
        // the same name does not satisfy the wait.
        home.getPresenter().showDeal("1002");
        assertTrue(runUntil(() -> Screen.find(root().findViewById(R.id.home_full_screen_container_frame_layout), "Burger & Fries Combo") != null));
        tap("ADD TO CART");
        TextView count = root().findViewById(R.id.header_cart_item_count);
        // contentEquals compares the CharSequence the TextView holds without converting it to a
        // String first.
        assertTrue(runUntil(() -> "1".contentEquals(count.getText())));
        // Back closes the deal page so the header, and its count, are shown again.
        home.onBackPressed();
        assertTrue("the header shows the count", runUntil(() -> count.isShown()));

        // Only badge broadcasts are kept; the last one carries the current count, and -1 would
        // mean the extra was missing.
        List<Intent> badges = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> "android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction())).toList();
        assertFalse(badges.isEmpty());
        assertEquals("the launcher icon shows the count", 1, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void theAccountMenuOpensItsEntriesCallsCustomerCareAndStartsLiveChat() {
        launchAtHome();
        // The signed-out menu; after sign-in it lists the account entries and a logout entry
        // naming the email.
        openAccountMenu("Change state (Lagos)", "Live chat", "Sign in");
        tap("Sign in");
        assertTrue(runUntil(() -> root().findViewById(R.id.sign_in_email_edit_text) != null));
        type(R.id.sign_in_email_edit_text, "ada@example.com");
        type(R.id.sign_in_password_edit_text, "password1");
        click(R.id.sign_in_button);
        assertTrue(runUntil(() -> !AppUtils.getAuthToken().isEmpty()));

        openAccountMenu("Change state (Lagos)", "My wish list", "Wallet", "My orders", "Transactions", "Change password",
                "Live chat", "Logout (ada@example.com)");
        tap("Transactions");
        assertTrue(runUntil(() -> shows("Wallet top-up")));

        // topmost is needed because the transactions page lies over home with its own header.
        topmost(root(), R.id.header_call_care_button).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07000000000", dial.getDataString());

        openAccountMenu("Live chat");
        tap("Live chat");
        assertTrue(runUntil(() -> home.findFragment("DynamicBrowserFragment") != null));
        // The web view inside the chat page is taken from the topmost copy, as that page lies over
        // home.
        WebView chat = (WebView) topmost(root(), R.id.browser_dialog_webview);
        String chatUrl = shadowOf(chat).getLastLoadedUrl();
        assertTrue(chatUrl, chatUrl.startsWith("https://secure.livechatinc.com/licence/"));
        // Firing onPageFinished by hand triggers the script that fills the chat form; the
        // evaluated script must then hold the signed-in user's name in quotes.
        shadowOf(chat).getWebViewClient().onPageFinished(chat, chatUrl);
        assertTrue("the chat form gets the signed-in name", runUntil(() -> String.valueOf(shadowOf(chat).getLastEvaluatedJavascript()).contains("'Ada")));
    }
}
