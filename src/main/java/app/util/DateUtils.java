/*
 * Converts between Date and text with SimpleDateFormat, using dd/MM/yyyy unless a pattern is
 * passed, and works out whole years of age. A new formatter is created on every call, so no
 * formatter instance is shared between threads. Empty input to either parse method yields the
 * current date instead of null.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    public static String formatDefault(Date date) {
        // Any exception from formatting is turned into a null return.
        final SimpleDateFormat apiDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            return apiDateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatWithPattern(Date date, String pattern) {
        final SimpleDateFormat apiDateFormat = new SimpleDateFormat(pattern);
        try {
            return apiDateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }


    public static Date parseDefault(String dateStr) {
        // Both an empty string and an unparseable one fall back to the current time.
        // SimpleDateFormat is lenient by default, so 31/02/2021 parses as 3 March 2021.
        if (TextUtils.isEmpty(dateStr)) return new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            return sdf.parse(dateStr);
        } catch (Exception e) {
            return new Date();
        }
    }

    public static Date parseWithPattern(String dateStr, String pattern) {
        if (TextUtils.isEmpty(dateStr)) return new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // Unlike parseDefault, a parse failure here returns null, while empty input still
            // returns the current time.
            return sdf.parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }

    private static Calendar toCalendar(Date date) {
        final Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        return calendar;
    }

    public static int getAge(Date birthDate) {

        Calendar birthD = toCalendar(birthDate);
        Calendar today = toCalendar(new Date());

        // One year is taken off when the birthday has not yet come this year. Born 15/08/2000 and
        // checked on 10/03/2024 gives 24 at first; month 7 is after month 2 (months count from 0),
        // so the result is 23. A birthday on today's date counts as reached.
        int diff = today.get(Calendar.YEAR) - birthD.get(Calendar.YEAR);
        if (birthD.get(Calendar.MONTH) > today.get(Calendar.MONTH)
                || (birthD.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && birthD.get(Calendar.DATE) > today.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }
}
