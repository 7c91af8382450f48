/*
 * Gson model of one weekday's store hours. getDay turns the raw short day name into the enum
 * through the shared parser. getLocalizedWeekDay builds on getDay to look up the full name in the
 * default locale's date symbols. The four time strings pass through exactly as the server
 * formatted them, and any whose key is absent stays null.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormatSymbols;

import app.network.DayOfWeekParserKt;

/**
 * Opening hours of a store on one weekday: a morning range and, for stores that close at noon, an
 * afternoon range. The times come formatted from the server.
 */
public class Opening implements Serializable {

    @SerializedName("shortWeekDay")
    private String shortWeekDay;

    @SerializedName("formattedOpeningTime")
    private String formattedOpeningTime;

    @SerializedName("formattedClosingTime")
    private String formattedClosingTime;

    @SerializedName("formattedAfternoonReopeningTime")
    private String formattedAfternoonReopeningTime;

    @SerializedName("formattedAfternoonClosingTime")
    private String formattedAfternoonClosingTime;

    /**
     * The day parsed from the English short name ("Mon"); kDayOfWeek_Invalid when it is unknown.
     */
    public DayOfWeek getDay() {
        // The name is parsed again on every call; nothing is cached.
        return DayOfWeekParserKt.parseDayOfWeek(shortWeekDay);
    }

    /**
     * The full day name in the default locale, as SimpleDateFormat("EEEE") writes it. Throws for
     * an unknown day, so callers fall back to getShortWeekDay.
     */
    public String getLocalizedWeekDay() {
        // Example: "Mon" parses to Monday, ordinal 1, giving index 2, which is Calendar.MONDAY, so
        // the result is the locale's full name for Monday.
        DayOfWeek day = getDay();
        // This check must come first. The invalid constant is last, at ordinal 7, and index 8
        // would fall outside the weekday array, whose last slot is 7.
        if (day == DayOfWeek.kDayOfWeek_Invalid) {
            throw new IllegalStateException("Unknown week day " + shortWeekDay);
        }
        // DateFormatSymbols weekdays are indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        return new DateFormatSymbols().getWeekdays()[day.ordinal() + 1];
    }

    public String getShortWeekDay() {
        return shortWeekDay;
    }

    public String getFormattedOpeningTime() {
        return formattedOpeningTime;
    }

    public String getFormattedClosingTime() {
        return formattedClosingTime;
    }

    public String getFormattedAfternoonReopeningTime() {
        return formattedAfternoonReopeningTime;
    }

    public String getFormattedAfternoonClosingTime() {
        return formattedAfternoonClosingTime;
    }
}
