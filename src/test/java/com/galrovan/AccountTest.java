/*
 * Robolectric tests of the account flows. They drive the app's screens through helpers inherited
 * from HomeTestBase, then check the result both in the stored preferences and on the backend,
 * which they reach directly over HTTP at AppConfig.BASE_URL. otherDevice posts forms and onServer
 * sends GETs with an auth_token, both through send, which parses each reply as a JSON object.
 * Codes sent by SMS or e-mail are read from what the process prints: captureConsole tees
 * System.out into log, lastCode takes the newest code from it, and restoreConsole puts the console
 * back after each test.
 */
package com.galrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.galrovan.controllers.common.wishlist.WishListPageFragment;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.PrefsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Screen;

/** Account jobs 14-20: sign in, Facebook, sign up, reset and change password, mobile number, logout. */
public class AccountTest extends HomeTestBase {

    /**
     * The real System.out, kept so that captureConsole can still echo to it and restoreConsole can
     * put it back.
     */
    private final PrintStream console = System.out;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty log. Within a
     * test the log is never cleared, which is why lastCode takes the last match.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Runs even when a test fails, so a System.out swapped by captureConsole does not carry over
     * into the next test.
     */
    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    @Test
    public void signInSavesTheSessionAndRefreshesHeaderAndWishList() {
        // Signs in through the API as if on another device. With that token it wish-lists deal
        // 1001 and puts deal 1002 in the cart before the app starts, so the header count and the
        // wish-list entry checked later can only come from the server-side account.
        String elsewhere = otherDevice("/user/sign_in", "email=ada@example.com&password=password1").get("auth_token").getAsString();
        otherDevice("/wish_list?auth_token=" + elsewhere, "deal_id=1001&status=1");
        otherDevice("/carts/add_item?auth_token=" + elsewhere, "deal_id=1002");
        launchAtHome();

        home.getPresenter().showSignIn();
        runUntil(() -> root().findViewById(R.id.sign_in_email_edit_text) != null);
        type(R.id.sign_in_email_edit_text, "ada@example.com");
        type(R.id.sign_in_password_edit_text, "password1");
        root().findViewById(R.id.sign_in_button).performClick();

        assertTrue(runUntil(() -> shows("Signed in")));
        assertEquals("Ada", PrefsUtils.getString("username"));
        assertEquals("08031234567", PrefsUtils.getString("mobileNumber"));
        TextView cartCount = root().findViewById(R.id.header_cart_item_count);
        // The count must reach exactly "1", the single item added through the API; runUntil keeps
        // polling until it shows.
        assertTrue("the header counts the cart", runUntil(() -> cartCount.isShown() && "1".contentEquals(cartCount.getText())));
        // Checks that the token the app saved, not the one from otherDevice, is accepted by
        // /user/wallet.
        assertTrue("the server knows the session", signedInOnServer(AppUtils.getAuthToken()));
        root().findViewById(R.id.header_over_flow_menu_icon).performClick();
        tap("My wish list");
        // The wish-list page is found by its fragment tag and then searched for the deal title
        // that was added through the API.
        assertTrue("the wish list is the signed-in user's", runUntil(() -> {
            Fragment page = home.findFragment(WishListPageFragment.TAG);
            return page != null && page.getView() != null && Screen.find(page.getView(), "Grilled Chicken Platter") != null;
        }));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        launchAtHome();
        home.getPresenter().showSignIn();
        runUntil(() -> root().findViewById(R.id.sign_in_email_edit_text) != null);
        type(R.id.sign_in_email_edit_text, "ada@example.com");
        type(R.id.sign_in_password_edit_text, "password9");
        // shown, the password is still kept from the keyboard's suggestions
        root().findViewById(R.id.sign_in_password_show_text).performClick();
        // The expected value is plain text with the visible-password variation flag; a bare
        // TYPE_CLASS_TEXT would fail this equality.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) root().findViewById(R.id.sign_in_password_edit_text)).getInputType());
        root().findViewById(R.id.sign_in_button).performClick();

        assertTrue(runUntil(() -> shows("Invalid e-mail or password.")));
        // A failed sign-in must leave the stored auth token empty.
        assertTrue(AppUtils.getAuthToken().isEmpty());
    }

    @Test
    public void facebookSignInCreatesTheAccountAndAsksForTheMobileNumber() {
        launchAtHome();
        home.getPresenter().showSignIn();
        tap("Sign in with Facebook");

        // A non-empty stored token marks the end of the Facebook sign-in; the account behind that
        // token is then checked on the server.
        assertTrue(runUntil(() -> !AppUtils.getAuthToken().isEmpty()));
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals("facebook.user@example.com", PrefsUtils.getString("email"));
        assertEquals("facebook.user@example.com", onServer("/user/wallet", AppUtils.getAuthToken()).get("email").getAsString());
        assertTrue("a new account has no mobile number yet", runUntil(() -> shows("Your mobile number")));
    }

    @Test
    public void signUpShowsTheServersCorrectionsThenCreatesTheAccount() {
        launchAtHome();
        home.getPresenter().showSignIn();
        tap("New here? Create an account");
        runUntil(() -> root().findViewById(R.id.sign_up_name_edit_text) != null);
        type(R.id.sign_up_name_edit_text, "Bola");
        // An e-mail the backend already has, so the first submit must come back with the server's
        // field corrections.
        type(R.id.sign_up_email_address_edit_text, "ada@example.com");
        type(R.id.sign_up_password_edit_text, "secret12");
        type(R.id.sign_up_mobile_edit_text, "08051112222");
        root().findViewById(R.id.sign_up_select_state_button).performClick();
        tap("Abuja");
        root().findViewById(R.id.sign_up_button).performClick();

        assertTrue(runUntil(() -> shows("Please correct the details below.")));
        assertTrue(shows("This e-mail address is already registered."));

        // Only the e-mail is retyped; the other fields keep their values for the second submit.
        type(R.id.sign_up_email_address_edit_text, "bola@example.com");
        root().findViewById(R.id.sign_up_button).performClick();

        assertTrue(runUntil(() -> shows("Account created")));
        assertEquals("Bola", PrefsUtils.getString("username"));
        assertEquals("bola@example.com", onServer("/user/wallet", AppUtils.getAuthToken()).get("email").getAsString());
        assertTrue("the new number is to be verified", runUntil(() -> shows("Your mobile number")));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheEmailedCode() {
        launchAtHome();
        home.getPresenter().showSignIn();
        tap("Forgot password?");
        runUntil(() -> root().findViewById(R.id.forgot_password_email_edit_text) != null);
        type(R.id.forgot_password_email_edit_text, "ada@example.com");
        // Capture starts before the send-code tap so that the e-mailed reset code is in the log
        // when lastCode reads it.
        captureConsole();
        root().findViewById(R.id.forgot_password_send_code_button).performClick();

        assertTrue(runUntil(() -> root().findViewById(R.id.change_password_reset_code_edit_text) != null));
        type(R.id.change_password_reset_code_edit_text, lastCode());
        type(R.id.change_password_enter_new_password_edit_text, "newpass1");
        root().findViewById(R.id.change_password_save_button).performClick();

        assertTrue(runUntil(() -> shows("Password changed")));
        // After the reset the app must still hold a token the server accepts. The new password
        // must sign in from another device and the old one must be refused.
        assertTrue(signedInOnServer(AppUtils.getAuthToken()));
        assertTrue(otherDevice("/user/sign_in", "email=ada@example.com&password=newpass1").get("success").getAsBoolean());
        assertFalse(otherDevice("/user/sign_in", "email=ada@example.com&password=password1").get("success").getAsBoolean());
    }

    @Test
    public void theAccountMenuChangesThePasswordOfTheSignedInUser() {
        launchAtHome();
        signIn();
        root().findViewById(R.id.header_over_flow_menu_icon).performClick();
        tap("Change password");
        assertTrue(runUntil(() -> root().findViewById(R.id.change_password_current_password_edit_text) != null));
        type(R.id.change_password_current_password_edit_text, "password1");
        type(R.id.change_password_new_password_edit_text, "password2");
        root().findViewById(R.id.change_password_save_button).performClick();

        assertTrue(runUntil(() -> shows("Password changed")));
        assertTrue(otherDevice("/user/sign_in", "email=ada@example.com&password=password2").get("success").getAsBoolean());
    }

    @Test
    public void aNewMobileNumberIsVerifiedWithTheResentCode() {
        launchAtHome();
        signIn();
        captureConsole();
        // view() is used below rather than root() because these fields may sit in a dialog window.
        home.getPresenter().showEnterPhoneNumber(true);
        assertTrue(runUntil(() -> view(R.id.enter_new_number_edit_text) != null));
        ((TextView) view(R.id.enter_new_number_edit_text)).setText("08098765432");
        view(R.id.send_verification_button).performClick();

        assertTrue(runUntil(() -> view(R.id.phone_verification_enter_code_edit_text) != null));
        assertTrue(shows("08098765432"));
        tap("Send the code again");
        assertTrue(runUntil(() -> "A new code was sent by SMS".equals(ShadowToast.getTextOfLatestToast())));
        // Splitting on the marker gives one more piece than there are occurrences: two sends give
        // three pieces, and minus one that is 2.
        assertEquals("sent, then sent again", 2, log.toString().split("SMS to 08098765432").length - 1);
        ((TextView) view(R.id.phone_verification_enter_code_edit_text)).setText(lastCode());
        view(R.id.phone_verification_verify_button).performClick();

        assertTrue(runUntil(() -> "Mobile number verified".equals(ShadowToast.getTextOfLatestToast())));
        // Signing in again from another device returns the account, whose mobile field and
        // verified flag show what the server stored.
        JsonObject account = otherDevice("/user/sign_in", "email=ada@example.com&password=password1");
        assertEquals("08098765432", account.get("mobile").getAsString());
        assertTrue(account.get("mobile_verified").getAsBoolean());
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() {
        launchAtHome();
        home.getPresenter().showSignIn();
        tap("Sign in with Facebook");
        // Dismisses the prompt that follows a Facebook sign-in, leaving the deal list on screen.
        tap("Skip");
        assertFalse(wishListed("Grilled Chicken Platter"));
        Screen.tap(heart("Grilled Chicken Platter"));
        assertTrue(runUntil(() -> wishListed("Grilled Chicken Platter") && shows("Added to your wish list.")));
        // Kept here because logout empties the stored token, and the server check at the end needs
        // the old one.
        String token = AppUtils.getAuthToken();

        root().findViewById(R.id.header_over_flow_menu_icon).performClick();
        tap("Logout (facebook.user@example.com)");

        assertTrue(runUntil(() -> shows("Signed out")));
        assertTrue(AppUtils.getAuthToken().isEmpty());
        assertTrue(PrefsUtils.getString("mobileNumber").isEmpty());
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse("the cached wish list is cleared", wishListed("Grilled Chicken Platter"));
        // Polls /user/wallet with the saved token until it no longer succeeds.
        assertTrue(runUntil(() -> !signedInOnServer(token)));
    }

    /** The wish-list heart on the shown deal card of this title. */
    private ImageView heart(String title) {
        // Climbs from the title's text view through its parents until an ancestor holds the heart
        // image, which is the deal card.
        View card = Screen.find(root(), title);
        while (card.findViewById(R.id.deal_list_item_wish_list_image) == null) {
            card = (View) card.getParent();
        }
        return card.findViewById(R.id.deal_list_item_wish_list_image);
    }

    private boolean wishListed(String title) {
        // Drawables loaded from the same resource share one ConstantState, so this tells whether
        // the heart currently shows wishlist_selected.
        return heart(title).getDrawable().getConstantState() == home.getDrawable(R.drawable.wishlist_selected).getConstantState();
    }

    /** The shown view of this id, the topmost window (a dialog) first. */
    private View view(int id) {
        // Walked from the end so that later windows, such as a dialog over the activity, win; the
        // isShown check skips matches in hidden views.
        List<View> windows = Screen.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /** Starts keeping what the app's process prints, the stand-in's SMS and e-mail among it. */
    private void captureConsole() {
        // An autoflushing PrintStream over log. write is overridden so that every byte array also
        // goes to the real console and the test output stays visible.
        System.setOut(new PrintStream(log, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                console.write(buf, off, len);
            }
        });
    }

    /** The last code the stand-in sent by SMS or e-mail. */
    private String lastCode() {
        // Keeps the last match of "code is " followed by digits, so after a resend the newer code
        // wins. With no match the assertion fails the test instead of returning null.
        Matcher m = Pattern.compile("code is (\\d+)").matcher(log.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("a code was sent", code);
        return code;
    }

    private boolean signedInOnServer(String token) {
        // The success flag of the wallet endpoint is the check that a token still has a live
        // session.
        return onServer("/user/wallet", token).get("success").getAsBoolean();
    }

    private static JsonObject onServer(String path, String token) {
        return send(HttpRequest.newBuilder(uri(path + "?auth_token=" + token)).GET());
    }

    /** What the person does on another device: a form posted straight to the server. */
    private static JsonObject otherDevice(String path, String form) {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    private static URI uri(String path) {
        return URI.create(AppConfig.BASE_URL + path);
    }

    private static JsonObject send(HttpRequest.Builder request) {
        try {
            // Uses a new HttpClient for each call. Any I/O failure, or a reply that is not a JSON
            // object, becomes an AssertionError, so the test fails with the cause attached.
            String body = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
            return new JsonParser().parse(body).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
