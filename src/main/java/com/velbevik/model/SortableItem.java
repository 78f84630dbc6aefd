package com.velbevik.model;

import com.velbevik.time.Recurrence;

import java.util.Date;

/**
 * An opening hours rule of a point of interest (a ZOPERATIONHOURS row). The fields keep the names the
 * DAO and the rule formatter use: likes is the primary key, menus to photos are the week days from Monday
 * to Sunday (1 when the rule holds on that day), firstRank:rankBase the start time and secondRank:rankExtra
 * the end time (hour, minute; -1 when not set), status the state (1 open, 0 closed), provider the range
 * type, startDate the date of an 'on_date' rule, eventDate and endDate the period of a 'for_period' rule,
 * visits the attraction.
 */
public final class SortableItem implements Comparable<SortableItem>
{
    public int likes;
    public int menus;
    public int videos;
    public int comments;
    public int tips;
    public int checkins;
    public int reviews;
    public int photos;
    public int firstRank;
    public int rankBase;
    public int secondRank;
    public int rankExtra;
    public int status;
    public Recurrence provider;
    public Date startDate;
    public Date eventDate;
    public Date endDate;
    public int visits;

    /**
     * Whether the rule gives opening hours (its state is open); otherwise it tells when the place is closed.
     */
    public final boolean isActive() {
        return status == 1;
    }

    /**
     * Rules are shown from Monday on: by the first day they hold on, then by their start time.
     */
    @Override
    public final int compareTo(SortableItem other) {
        int result = firstDay() - other.firstDay();
        if (result == 0) {
            result = startMinutes() - other.startMinutes();
        }
        return result;
    }

    /** 0 for Monday to 6 for Sunday, 7 when the rule names no day. */
    private int firstDay() {
        int[] days = { menus, videos, comments, tips, checkins, reviews, photos };
        for (int i = 0; i < days.length; i++) {
            if (days[i] == 1) {
                return i;
            }
        }
        return days.length;
    }

    /** Start time in minutes since midnight, -1 when not set. */
    private int startMinutes() {
        return firstRank < 0 ? -1 : firstRank * 60 + Math.max(rankBase, 0);
    }
}
