/*
 * String helpers for blank checks, trimming, number formatting, bold spans, word capitalization
 * and HTML wrapping.
 */
package com.galrovan.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.galrovan.GalroVanApplication;
import com.galrovan.R;

public class StringUtils {
    /**
     * Read once when the class is first loaded and reused by wrapInHtml to fetch resources.
     */
    private static final Context context = GalroVanApplication.getContext();

    public static boolean isBlank(String input) {
        // Whitespace-only input counts as blank, as does null.
        return (input == null || input.trim().equals(""));
    }

    public static String removeCommas(String input) {
        return input.replaceAll("[,]", "");
    }

    public static boolean isNotBlank(String input) {
        return !isBlank(input);
    }

    public static String getTrimmedText(EditText editText) {
        String res = editText.getText().toString();
        return (res != null) ? res.trim() : "";
    }

    /**
     * Drops everything after the first dot, then adds default-locale grouping only when the rest
     * round-trips through parseIntOrZero unchanged: "1234.56" becomes "1,234", while "01234",
     * "1,234" and "" come back as given.
     */
    public static String formatWholeNumber(String price) {
        price = price.split("\\.")[0];

        int number = AppUtils.parseIntOrZero(price);
        String formattedPrice = price;

        if (price.equals(number+"")) formattedPrice = String.format("%,d", number);

        return formattedPrice;
    }

    public static SpannableStringBuilder makeBold(String input) {
        SpannableStringBuilder str = new SpannableStringBuilder(input);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, input.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Lowercases everything, then uppercases index 0 and each character after a space, stopping
     * when no space remains or it is the last character: "hello  WORLD" becomes "Hello  World",
     * the second space being uppercased with no effect.
     */
    public static String capitalizeWords(String string) {
        if (string == null) return string;
        if (string.isEmpty()) return string;

        StringBuilder sb = new StringBuilder(string.toLowerCase());
        int i = 0;

        do {
            sb.replace(i, i + 1, sb.substring(i, i + 1).toUpperCase());
            // Space is the separator, so every word gets capitalized

            i =  1 + sb.indexOf(" ", i);
        } while (i > 0 && i < sb.length());

        return sb.toString();
    }

    /**
     * Empty input gives "" with no wrapper; otherwise the head tag depends on tablet layout and
     * the same end tag closes it.
     */
    public static String wrapInHtml(String input) {
        if (!input.isEmpty()) {
            String htmlHeader = AppUtils.isTablet(context)
                    ? context.getString(R.string.formatted_html_head_tag_tablet)
                    : context.getString(R.string.formatted_html_head_tag_mobile);

            String htmlFooter = context.getString(R.string.formatted_html_end_tag);

            return htmlHeader + input + htmlFooter;
        }
        else {
            return "";
        }
    }

    public static String nullToEmpty(String input) {
        return (input == null) ? "" : input;
    }
}
