/*
 * Checks Utils' conversions between epoch milliseconds and server seconds, both ways, and
 * startOfDayOfDate, on instants built by utc().
 */
package com.velbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The date arithmetic the sync and trip jobs rest on: server seconds count from 2001-01-01 UTC. */
public class DateArithmeticTest {

    private static long utc(int year, int month, int day, int hour) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, milliseconds included, and the month is taken 1-based and
        // shifted to Calendar's 0-based month.
        cal.clear();
        cal.set(year, month - 1, day, hour, 0, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void serverSecondsCountFromTheServerEpochBothWays() {
        assertEquals(0L, Utils.toServerSeconds(utc(2001, 1, 1, 0)));
        // One day and one hour after the server epoch: 86400 + 3600 = 90000 seconds.
        assertEquals(86400L + 3600L, Utils.toServerSeconds(utc(2001, 1, 2, 1)));
        assertEquals(utc(2016, 5, 3, 10), Utils.toDate(Utils.toServerSeconds(utc(2016, 5, 3, 10)), true).getTime());
        assertEquals(utc(2016, 5, 3, 10), Utils.toDate(utc(2016, 5, 3, 10), false).getTime());
        // Zero server seconds must give null, not the server epoch itself.
        assertNull(Utils.toDate(0, true));
    }

    @Test
    public void startOfDayIsLocalMidnightOfTheSameDay() {
        // set() leaves MILLISECOND alone, so this calendar keeps the current milliseconds, and the
        // check below also proves they are cleared.
        Calendar cal = Calendar.getInstance();
        cal.set(2016, Calendar.MARCH, 27, 15, 42, 7);
        Calendar start = Calendar.getInstance();
        start.setTime(Utils.startOfDayOfDate(cal.getTime()));
        assertEquals(27, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        assertEquals(0, start.get(Calendar.SECOND));
        assertEquals(0, start.get(Calendar.MILLISECOND));
    }
}
