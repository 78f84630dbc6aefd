package com.velbevik.util;

import android.content.Context;

import com.velbevik.model.SortableItem;
import com.velbevik.time.Recurrence;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Texts (HTML) of the opening-hour rules of a POI, and the small HTML fragments of the description pages.
 * <p>
 * An opening-hour rule ({@link SortableItem}, read from ZOPERATIONHOURS) keeps its week days in
 * {@code menus} (Monday) to {@code photos} (Sunday), its hours in {@code firstRank}:{@code rankBase} to
 * {@code secondRank}:{@code rankExtra} (-1 when not set), {@code status} 1 when open, its range type in
 * {@code provider} and the dates of the range in {@code eventDate} (start), {@code endDate} and
 * {@code startDate} (the single day of an ON_DATE rule).
 */
public final class RuleText {

    private RuleText() {
    }

    // ------------------------------------------------------------------ HTML fragments

    /** The text in bold, as a heading of a description block. */
    public static String toHeading(String text) {
        return "<b>" + (text == null ? "" : text) + "</b>";
    }

    /** The text in the colour ("#RRGGBB"). */
    public static String applyColor(String text, String color) {
        return "<font color='" + color + "'>" + (text == null ? "" : text) + "</font>";
    }

    /** The text with its runs of white space replaced by the separator. */
    public static String withSeparator(String text, String separator) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("\\s+", separator);
    }

    /** A word such as "Free" or "Closed" as it is put after a label: in lower case. */
    public static String localize(String text, Context context) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase(AppPreferences.getLocale(context));
    }

    // ------------------------------------------------------------------ opening hours

    /**
     * The rule as text: its dates (for a period or a single day), its week days and its hours, e.g.
     * "Jun 1 - Sep 30: Mon, Tue, Wed 09:00 - 18:00", or "closed" when the rule closes the place.
     */
    public static String formatRule(Context context, SortableItem item, String languageCode) {
        Locale locale = AppUtils.isBlank(languageCode) ? Locale.getDefault() : new Locale(languageCode);
        StringBuilder sb = new StringBuilder();
        String dates = formatDates(context, item);
        if (dates.length() > 0) {
            sb.append(dates).append(": ");
        }
        String description = describe(item, locale);
        if (item.status != 1) {
            if (description.length() > 0) {
                sb.append(description).append(' ');
            }
            sb.append(localize(context.getString(com.depaso.euskadiguide.R.string.Closed), context));
        } else {
            sb.append(description);
        }
        return sb.toString().trim();
    }

    /** A rule of a coupon: the rule, on its own line. */
    public static String formatCouponRule(Context context, SortableItem item, String languageCode) {
        return formatRule(context, item, languageCode) + "<br>";
    }

    /** The week days and hours of the rule (without its dates); "" when it has neither. */
    public static String describeRule(Context context, SortableItem item) {
        return describe(item, AppPreferences.getLocale(context));
    }

    private static String describe(SortableItem item, Locale locale) {
        StringBuilder sb = new StringBuilder();
        String days = formatDays(item, locale);
        if (days.length() > 0) {
            sb.append(days);
        }
        String hours = formatHours(item);
        if (hours.length() > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(hours);
        }
        return sb.toString();
    }

    private static String formatDays(SortableItem item, Locale locale) {
        int[] flags = {item.menus, item.videos, item.comments, item.tips, item.checkins, item.reviews, item.photos};
        int[] calendarDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        int count = 0;
        for (int flag : flags) {
            if (flag == 1) {
                count++;
            }
        }
        if (count == 0 || count == 7) {
            return "";
        }
        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == 1) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(names[calendarDays[i]]);
            }
        }
        return sb.toString();
    }

    private static String formatHours(SortableItem item) {
        if (item.firstRank < 0 || item.secondRank < 0) {
            return "";
        }
        return String.format(Locale.US, "%02d:%02d - %02d:%02d", item.firstRank, Math.max(0, item.rankBase),
                item.secondRank, Math.max(0, item.rankExtra));
    }

    private static String formatDates(Context context, SortableItem item) {
        DateFormat format = Utils.getDayMonthFormat(context);
        if (item.provider == Recurrence.ON_DATE) {
            Date day = item.startDate != null ? item.startDate : item.eventDate;
            return day == null ? "" : format.format(day);
        }
        if (item.provider == Recurrence.FOR_PERIOD) {
            StringBuilder sb = new StringBuilder();
            if (item.eventDate != null) {
                sb.append(format.format(item.eventDate));
            }
            if (item.endDate != null) {
                sb.append(" - ").append(format.format(item.endDate));
            }
            return sb.toString().trim();
        }
        return "";
    }
}
