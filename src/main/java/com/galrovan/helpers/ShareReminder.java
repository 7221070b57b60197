/*
 * Keeps a next-share date in preferences and reports whether that date has arrived. The date is
 * set fourteen days ahead on first launch or when none is stored.
 */
package com.galrovan.helpers;

import com.galrovan.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShareReminder {

    private final String shareDateKey = "next_share_date";
    private AppLaunchCounter launchCounter;
    private String nextShareDate;

    public ShareReminder() {
        launchCounter = AppLaunchCounter.getInstance();
        nextShareDate = PrefsUtils.getString(shareDateKey);
        // An empty string means the key was never saved; otherwise a date saved earlier is kept as
        // it is.
        if (launchCounter.isFirstLaunch() || (nextShareDate.isEmpty())) {
            saveNextShareDate();
        }
    }

    public void saveNextShareDate() {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, 14);
        // Stored as year, month and day separated by spaces; Calendar months start at 0, hence the
        // +1.
        nextShareDate = String.format("%s %s %s", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        PrefsUtils.setString(shareDateKey, nextShareDate);
    }

    public boolean isShareDateReached() {
        SimpleDateFormat format = new SimpleDateFormat("yy MM dd");
        Date savedDate;
        try {
            savedDate = format.parse(nextShareDate);
            Date currentDate = new Date();
            if(currentDate.getTime()>=savedDate.getTime()){
                return true;
            }
        } catch (Exception ignored) {
        }
        // Also returned when the stored date cannot be parsed.
        return false;
    }
}
