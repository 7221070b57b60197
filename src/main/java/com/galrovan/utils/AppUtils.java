/*
 * Static helpers used by the Home activity and its fragments: status bar and keyboard control,
 * back-stack queries, lenient number and date parsing, share, dial, URL and PDF intents, and JSON
 * decoding through Gson. Four static layout sizes start at zero and are each computed once on
 * first request, and screen and banner width can be preset by their setters. Coupon downloads run
 * in two steps: saveFileToDownloads writes the bytes under the coupon download folder, then
 * showDownloadNotification with inProgress false opens that file through openPdf and posts a
 * tappable notification.
 */
package com.galrovan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrovan.AppConfig;
import com.galrovan.GalroVanApplication;
import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.FacebookBaseActivity;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.helpers.location.LocationProvider;
import com.galrovan.helpers.location.StateLocator;
import com.galrovan.models.deals.BaseDeal;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * Lazily filled layout caches shared by all callers; zero marks a value not yet computed, so a
     * result that is genuinely zero is recomputed on every call.
     */
    private static int screenWidth = 0;
    private static int bannerWidth = 0;
    private static int columnWidth = 0;
    private static int dealImageHeight = 0;

    /**
     * From Lollipop on, the window must draw system bar backgrounds and drop translucent status
     * before setStatusBarColor takes effect; older versions are left unchanged.
     */
    public static void setupStatusBar(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(context.getResources().getColor(R.color.grey_status_bar));
        }
    }

    public static void setStatusBarColor(Activity context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getWindow().setStatusBarColor(context.getResources().getColor(color));
        }
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int readScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static boolean isFragmentVisible(Home home, String fragmentTag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * An empty back stack asks for index -1 and a nameless top entry makes equals throw, so both
     * fall into the catch and give false.
     */
    public static boolean isTopFragmentNamed(Home home, String name) {
        try {
            int stackHeight = home.getSupportFragmentManager().getBackStackEntryCount();
            return home.getSupportFragmentManager().getBackStackEntryAt(stackHeight - 1).getName().equals(name);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives "" only when the lookup throws, as on an empty back stack; a top entry added without a
     * name yields null instead.
     */
    public static String getTopFragmentName(Home home) {
        try {
            int stackHeight = home.getSupportFragmentManager().getBackStackEntryCount();
            return home.getSupportFragmentManager().getBackStackEntryAt(stackHeight - 1).getName();
        } catch (Exception e) {
            return "";
        }
    }

    public static Fragment findFragment(Home home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * True when the fragment is null, being removed, detached from its activity, or its activity
     * is finishing; check this before touching the fragment's views or context.
     */
    public static boolean isFragmentUnavailable(Fragment fragment) {
        return fragment == null || fragment.isRemoving() || fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }

    public static void dialPhone(Context context, String phone) {
        String uri = "tel:" + phone;
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Uses a US number format, so commas act as grouping and parsing stops at the first character
     * it cannot use: "1,250.9" gives 1250, "12abc" gives 12, and null or "" give 0.
     */
    public static int parseIntOrZero(String input) {
        input = StringUtils.nullToEmpty(input);
        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            return nf.parse(input).intValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Unlike parseIntOrZero, a comma or decimal point makes the whole string invalid, so "1,250"
     * gives 0.
     */
    public static long parseLongOrZero(String input) {
        input = StringUtils.nullToEmpty(input);
        try {
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Null and empty input both make parseDouble throw and so come back as 0.0.
     */
    public static double parseDoubleOrZero(String input) {
        input = StringUtils.nullToEmpty(input);
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException e) {
            return 0.00;
        }
    }

    /**
     * When no app can take the chooser, the user sees a message instead of a crash.
     */
    public static void shareText(Home home, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            home.startActivity(Intent.createChooser(intent, home.getString(R.string.share_via)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            MessageUtils.showMessage(home, home.getString(R.string.no_activity_to_share));
        }
    }

    public static void setScreenWidth(int screenWidth) {
        AppUtils.screenWidth = screenWidth;
    }

    public static void setBannerWidth(int bannerWidth) {
        AppUtils.bannerWidth = bannerWidth;
    }

    /**
     * Keeps the first reading, so a width preset through setScreenWidth wins and a later rotation
     * is not picked up.
     */
    public static int getScreenWidth(Activity context) {
        if (screenWidth == 0) {
            screenWidth = readScreenWidth(context);
        }
        return screenWidth;
    }

    /**
     * Half the screen width minus one and a half margins, read fresh rather than from the
     * screenWidth cache; e.g. width 1080 and margin 16 give 540 - 24 = 516.
     */
    public static int getColumnWidth(Activity context) {
        if (columnWidth == 0) {
            float margin = context.getResources().getDimension(R.dimen.deal_image_dimension_margin);
            columnWidth = (int) (readScreenWidth(context) / 2 - (margin + margin / 2));
        }
        return columnWidth;
    }

    /**
     * Scales the cached screen width; e.g. 1080 x 0.6192 = 668.7, truncated to 668.
     */
    public static int getBannerWidth(Activity context) {
        if (bannerWidth == 0) {
            bannerWidth = (int) (getScreenWidth(context) * 0.6192);
        }
        return bannerWidth;
    }

    /**
     * Multiplies the column width by the dimension value; e.g. a 516 column and a value of 1.5
     * give 774.
     */
    public static int getDealImageHeight(Activity context) {
        if (dealImageHeight == 0) {
            dealImageHeight = (int) (getColumnWidth(context) * context.getResources().getDimension(R.dimen.deal_image_height));
        }
        return dealImageHeight;
    }

    public static String getAuthToken() {
        return PrefsUtils.getString(PrefsUtils.SHARED_PREF_KEY_AUTH_TOKEN);
    }

    public static String getUsername() {
        return PrefsUtils.getString(PrefsUtils.SHARED_PREF_KEY_USERNAME);
    }

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        activity.startActivity(intent);
    }


    /**
     * Creates only the last folder level, truncates any existing file of that name and writes all
     * bytes; IO errors are printed and swallowed, so callers cannot tell whether the file was
     * written.
     */
    public static void saveFileToDownloads(byte[] bytes, String fileName, Context context) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extStorageDirectory, context.getString(R.string.coupon_download_directory));
        folder.mkdir();
        File file = new File(folder, fileName);

        try {
            file.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                fileOutputStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The coupon number parsed as an int is the notification id, so calls for the same coupon
     * replace one notification, and a non-numeric number falls back to id 0. inProgress must be
     * non-null because it is unboxed.
     */
    public static void showDownloadNotification(Home home, Boolean inProgress, String contentTitle, String contentText, String couponNumber) {

        int coupon = parseIntOrZero(couponNumber);

        NotificationManager notificationManager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(home);
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notification_icon_white);

        // True shows an indeterminate bar; false with a maximum of 0 removes the bar.
        builder.setProgress(0, 0, inProgress);

        if(!inProgress){
            Intent intent = new Intent(home, Home.class);
            intent.putExtra("FILE_NAME", couponNumber);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The request code comes from the current time, giving each finished download its own
            // pending intent; FLAG_UPDATE_CURRENT refreshes the extras if two codes ever match.
            builder.setContentIntent(PendingIntent.getActivity(home, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));

            builder.setAutoCancel(true);

            // The file is opened immediately, in addition to being reachable through the
            // notification tap.
            openPdf(home, couponNumber);
        }

        notificationManager.notify(coupon, builder.build());
    }


    /**
     * The path is external storage, the download folder, then fileName plus the pdf extension
     * resource, so fileName is expected without its extension.
     */
    public static void openPdf(FacebookBaseActivity activity, String fileName) {
        try {
            File pdfFile = new File(Environment.getExternalStorageDirectory() +"/" + activity.getString(R.string.coupon_download_directory) + "/" +
                    fileName + activity.getString(R.string.pdf_extension));
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

            // From Nougat on, a file Uri cannot be handed to another app, so a content Uri from
            // the FileProvider registered under the package name plus ".fileProvider" is used with
            // a read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                System.err.println(activity.getApplicationContext().getPackageName());
                Uri apkURI = FileProvider.getUriForFile(
                        activity,
                        activity.getApplicationContext()
                                .getPackageName() + ".fileProvider", pdfFile);
                pdfIntent.setData(apkURI);
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(pdfIntent, activity.getString(R.string.intent_open_pdf)));
            } else {
                Uri path = Uri.fromFile(pdfFile);
                pdfIntent.setDataAndType(path, activity.getString(R.string.intent_open_pdf));
                pdfIntent = Intent.createChooser(pdfIntent, activity.getString(R.string.intent_open_pdf));
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(pdfIntent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // The activity must be a Home here, or this cast throws while reporting the error.
            MessageUtils.showMessage((Home) activity,
                    activity.getString(R.string.no_activity_to_open_pdf));
        }
    }

    /**
     * Returns -1 when the package manager cannot find this package.
     */
    public static int getCurrentAppVersion() {
        DebugLog.log("checking app version...");
        int version;

        try {
            Context context = GalroVanApplication.getContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLog.log("Unable to fetch version code");
            version = -1;
        }

        DebugLog.log("current version: " + version);
        return version;
    }

    /**
     * Returns null for text not in year-month-day form; SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over instead of failing.
     */
    public static Date parseIsoDate(String date) {
        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return formatIn.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Reformats year-month-day text as full month name, two-digit day and year in the default
     * locale; unparseable text is returned unchanged.
     */
    public static String formatIsoAsLongDate(String date) {
        SimpleDateFormat formatOut = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd");

        String result = date;

        try {
            Date incomingDate = formatIn.parse(date);
            result = formatOut.format(incomingDate);
        } catch (ParseException ex) {
            DebugLog.log(ex.toString());
        }

        return result;
    }

    /**
     * Same as formatIsoAsLongDate but reads day/month/two-digit-year input.
     */
    public static String formatDmyAsLongDate(String date) {
        SimpleDateFormat formatOut = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat formatIn = new SimpleDateFormat("dd/MM/yy");

        String result = date;

        try {
            Date incomingDate = formatIn.parse(date);
            result = formatOut.format(incomingDate);
        } catch (ParseException ex) {
            DebugLog.log(ex.toString());
        }

        return result;
    }


    /**
     * Not cancelable, so only the positive button, which runs listner, dismisses the dialog.
     */
    public static void showErrorDialog(Activity act, String message, DialogInterface.OnClickListener listner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getString(R.string.error_dialog_title));
        builder.setMessage(message);
        builder.setPositiveButton(act.getString(R.string.error_dialog_done_text), listner);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Non-numeric input parses to 0 and is shown as a formatted zero; only an exception from the
     * format call itself returns the original text.
     */
    public static String formatPrice(Home home, String originalPrice) {
        String modifiedPrice;

        try {
            modifiedPrice = home.getPriceFormat().format(parseDoubleOrZero(originalPrice));
        } catch (Exception e) {
            e.printStackTrace();
            modifiedPrice = originalPrice;
        }

        return modifiedPrice;
    }

    public static void hideKeyboardFrom(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both prices go through parseIntOrZero, so decimals are dropped; e.g. sale "750" and regular
     * "1,000" give (1000 - 750) / 1000 x 100 = 25. A zero or unparseable regular price gives 0,
     * and a sale above regular gives a negative percent.
     */
    public static int getDiscountPercent(String salePrice, String regularPrice) {
        int discount = 0;
        int regularPriceInt = parseIntOrZero(regularPrice);
        int salePriceInt = parseIntOrZero(salePrice);

        if (regularPriceInt > 0) {
            discount = Math.round((float)(regularPriceInt - salePriceInt) / regularPriceInt * 100);
        }

        return discount;
    }

    /**
     * Blocks the calling thread, polling once a second for at most maxWaitTime seconds while the
     * task reports STATUS_RUNNING, and skips waiting when location is off; location updates are
     * stopped in every case.
     */
    public static void waitForTask(Home context, int maxWaitTime /* In seconds */, StateLocator task) {
        if (LocationProvider.isLocationEnabled(context)) {
            // Delay for max of maxWaitTime seconds or until a result is obtained
            int waitCycles = 0;
            while ((task.getStatus() == StateLocator.STATUS_RUNNING) && (waitCycles < maxWaitTime)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Do nothing
                }

                waitCycles++;
            }
        }

        task.stopLocationUpdates();
    }

    /**
     * Turns off caching, geolocation, initial focus and saved form data, and sets the default font
     * size from the text_normal dimension in pixels, truncated to int.
     */
    public static void configureWebView(WebView webView) {
        Context context = webView.getContext();
        WebSettings settings = webView.getSettings();

        settings.setDefaultFontSize((int) context.getResources().getDimension(R.dimen.text_normal));
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkImage(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);
    }

    /**
     * Shifts the parent left by half the thumb width plus 7 on tablets or plus 2 on phones; e.g. a
     * 40px thumb on a phone gives -22. The parent must be a PercentRelativeLayout.
     */
    public static void adjustSeekBarPadding(Activity activity, ImageView seekbar) {
        if (seekbar != null) {
            Drawable drawableThumb = activity.getResources().getDrawable(R.drawable.seekbar_thumb);

            int negativePadding = (isTablet(activity))
                    ? (drawableThumb.getIntrinsicWidth() / 2 + 7) * -1
                    : (drawableThumb.getIntrinsicWidth() / 2 + 2 ) * -1;

            PercentRelativeLayout seekBarParent = (PercentRelativeLayout) seekbar.getParent();
            seekBarParent.setPadding(negativePadding, 0, 0, 0);
        }
    }

    /**
     * The share text gets the short title and a link built from the base URL and the deal
     * permalink.
     */
    public static void shareDeal(Home home, BaseDeal baseDeal) {
        String text = String.format(home.getString(R.string.share_deal),
                baseDeal.getShortTitle(),
                AppConfig.BASE_URL + "/deals/" + baseDeal.getPermalink()
        );

        shareText(home, text);
    }

    public static void openAppSettings(FacebookBaseActivity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 12345);
    }

    /**
     * Returns null on malformed JSON; parsing is lenient only when verbose logging is off, so
     * verbose builds reject relaxed syntax. Other exceptions, such as a null string reaching
     * StringReader, propagate.
     */
    public static Object fromJson(String json, TypeToken typeToken) {
        try {
            Gson gson = new GsonBuilder().create();
            JsonReader reader = new JsonReader(new StringReader(json));

            if (!AppConfig.isVerbose) {
                reader.setLenient(true);
            }

            return gson.fromJson(reader, typeToken.getType());
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" when the line number is blank or contains "?", otherwise replaces every "+234" in
     * it with "0".
     */
    public static String getPhoneNumber(Context context) {

        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        if(StringUtils.isBlank(mPhoneNumber) || mPhoneNumber.contains("?")){
            return "";
        }
        return mPhoneNumber.replace("+234", "0");
    }
}
