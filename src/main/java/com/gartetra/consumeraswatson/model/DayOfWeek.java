/*
 * Enumerates the weekdays used for store hours. Callers index by ordinal, so reordering the
 * constants changes every indexed lookup.
 */
package com.gartetra.consumeraswatson.model;

/**
 * Days in Calendar order starting with Sunday at ordinal 0 (Store.getCurrentDayOfWeek and
 * DayOfWeekParserKt index values() with it); kDayOfWeek_Invalid comes last.
 */
public enum DayOfWeek {
    kDayOfWeek_Sunday,
    kDayOfWeek_Monday,
    kDayOfWeek_Tuesday,
    kDayOfWeek_Wednesday,
    kDayOfWeek_Thursday,
    kDayOfWeek_Friday,
    kDayOfWeek_Saturday,
    kDayOfWeek_Invalid
}
