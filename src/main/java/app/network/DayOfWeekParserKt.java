package app.network;

import com.gartetra.consumeraswatson.model.DayOfWeek;

import kotlin.text.StringsKt;

/**
 * Converts three-letter English day abbreviations such as "Tue" to DayOfWeek values.
 */
public final class DayOfWeekParserKt {
    public static final DayOfWeek parseDayOfWeek(String value) {
        // The match is case-sensitive, so "tue" or "TUE" gives kDayOfWeek_Invalid.
        if (value != null && value.length() == 3) {
            // each day name takes three characters, so the position divided by 3 is the ordinal
            int index = StringsKt.indexOf("SunMonTueWedThuFriSat", value, 0, false);
            // The offset must be a multiple of 3 to reject matches that cross day names, e.g.
            // "onT" at offset 1. "Tue" at offset 6 gives ordinal 2.
            if (0 <= index && index % 3 == 0) {
                // This assumes the first seven DayOfWeek constants are in Sunday-to-Saturday
                // order.
                return DayOfWeek.values()[index / 3];
            }
        }
        return DayOfWeek.kDayOfWeek_Invalid;
    }
}
