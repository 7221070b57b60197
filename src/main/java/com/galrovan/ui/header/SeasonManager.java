/*
 * Works out, once per process, which seasonal event code applies to the current date, and exposes
 * it through a lazily created singleton. The constructor parses fixed month/day markers and
 * computes Easter for the current calendar year. It then calls init, which compares today's month
 * and day with those markers. The result never changes afterwards, and if any marker fails to
 * parse, init is skipped and the code stays 0.
 */
package com.galrovan.ui.header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SeasonManager {
    private static SeasonManager instance;
    private int easterDay;
    private int easterMonth;
    private int seasonalEvent = 0;

    /**
     * Only month and day are parsed, so the Date fields hold those values in the default epoch
     * year; init reads only getMonth and getDate, which count January as 0, as Calendar.MONTH
     * does.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd");
    private Date christmasDate = new Date();
    private Date newYearDate = new Date();
    private Date valentinesDate = new Date();
    private Date springSaleDate = new Date();
    private Date autumnSaleDate = new Date();
    private Date today = new Date();
    private Calendar calendar = Calendar.getInstance();
    private Date now = calendar.getTime();

    private SeasonManager() {
        try {
            christmasDate = dateFormat.parse("12/25");
            newYearDate = dateFormat.parse("1/1");
            valentinesDate = dateFormat.parse("2/14");
            springSaleDate = dateFormat.parse("5/27");
            autumnSaleDate = dateFormat.parse("10/1");
            // Uses the year from the same calendar snapshot that init reads, and must run before
            // init because init needs easterMonth and easterDay.
            computeEaster(calendar.get(Calendar.YEAR));
            init();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static SeasonManager getInstance() {
        if (instance == null) {
            instance = new SeasonManager();
            return instance;
        }
        return instance;
    }


    // Picks the seasonal event code for today; 0 means none.
    private void init() {
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        // Checks run in order and the first match wins; for example, a December date from the 3rd
        // on gives 1, and a date in the first week of January gives 2.
        if (month == christmasDate.getMonth() && day >= 3) {
            seasonalEvent = 1;
        } else if (month == newYearDate.getMonth() && day <= 7) {
            seasonalEvent = 2;
        } else if (month == valentinesDate.getMonth() && day <= 17) {
            seasonalEvent = 3;
        } else if (month == easterMonth - 1 && day >= easterDay - 2 &&
                day <= easterDay + 2) {
            seasonalEvent = 4;
        } else if (month == springSaleDate.getMonth() && day == springSaleDate.getDate()) {
            seasonalEvent = 7;
        } else if (month == autumnSaleDate.getMonth() && day == autumnSaleDate.getDate()) {
            seasonalEvent = 5;
        } else {
            seasonalEvent = 0;
        }
    }

    public int getSeasonalEvent() {
        return seasonalEvent;
    }

    /**
     * Computes the Gregorian Easter Sunday of the given year and stores
     * its month (1-based) and day of month.
     */
    private void computeEaster(int year) {
        int golden = year % 19;
        int century = year / 100;
        int yearInCentury = year % 100;
        int centuryDiv4 = century / 4;
        int centuryMod4 = century % 4;
        int epact = (golden * 19 + century - centuryDiv4 - (century * 8 + 13) / 25 + 15) % 30;
        int yearDiv4 = yearInCentury / 4;
        int yearMod4 = yearInCentury % 4;
        int correction = (golden + epact * 11) / 319;
        int offset = epact - correction + (centuryMod4 * 2 + yearDiv4 * 2 - yearMod4 - epact + correction + 32) % 7;
        // Worked through for a year where offset comes out as 9: month = (9 + 90) / 25 = 3 and day
        // = (9 + 3 + 19) % 32 = 31.
        easterMonth = (offset + 90) / 25;
        easterDay = (offset + easterMonth + 19) % 32;
    }
}
