/*
 * Pins the text each TimeFormatUtils formatter produces. Minutes carry no leading zero and seconds
 * always take two digits, an hours field appears only from one hour up, and each formatter rounds
 * its input in its own way.
 */
package com.jalralin.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseTimeFormatTest {

    @Test
    public void durationsInMicrosGrowTheirFieldsWithLength() {
        // A fifth of a second shows as one second, so this formatter does not round 200_000 down
        // to 0:00.
        assertEquals("0:01", TimeFormatUtils.formatMicros(200_000L));
        assertEquals("0:05", TimeFormatUtils.formatMicros(5_000_000L));
        assertEquals("1:30", TimeFormatUtils.formatSeconds(90));
        assertEquals("12:05", TimeFormatUtils.formatSeconds(12 * 60 + 5));
        assertEquals("1:00:00", TimeFormatUtils.formatSeconds(3600));
        assertEquals("10:00:01", TimeFormatUtils.formatSeconds(36001));
    }

    @Test
    public void playbackClocks() {
        // These inputs are micro scale as well: 400_000 is 0.4 s and reads 0:00, while 75_000_000
        // is 75 s and reads 1:15.
        assertEquals("0:00", TimeFormatUtils.formatMillisClock(400_000L));
        assertEquals("1:15", TimeFormatUtils.formatMillisClock(75_000_000L));
        // 61_250_000 is 61.25 s, shown with one decimal as 1:01.2.
        assertEquals("1:01.2", TimeFormatUtils.formatMillisWithDecimal(61_250_000L));
        assertEquals("0:00.4", TimeFormatUtils.formatMillisWithDecimal(400_000L));
        // 3723 s is 1 h 2 min 3 s; once hours show, the minutes take two digits.
        assertEquals("1:02:03", TimeFormatUtils.formatMillisCompact(3723 * 1_000_000L));
        assertEquals("10:00:00", TimeFormatUtils.formatMillisCompact(36000 * 1_000_000L));
    }
}
