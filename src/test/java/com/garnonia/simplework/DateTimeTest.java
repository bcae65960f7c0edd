/*
 * Checks DateTime arithmetic and parsing without a database. add takes a count of days, where a
 * fraction stands for part of a day, truncTime drops the time of day, and a date-only string
 * parses to midnight. Each test compares DateTime values with assertEquals, so they all rely on
 * equals comparing by value.
 */
package com.garnonia.simplework;

import java.util.Calendar;

import junit.framework.TestCase;

public class DateTimeTest extends TestCase {
    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testAdd1D() {
        DateTime d1 = new DateTime("2009-10-01 15:00:00");
        // add(1) moves forward by one whole day and keeps the 15:00 time.
        assertEquals(new DateTime("2009-10-02 15:00:00"), d1.add(1));
    }

    public void testSub1D() {
        DateTime d1 = new DateTime("2009-10-01 15:00:00");
        // The unpadded "2009-9-30" still parses, which the expected value depends on.
        assertEquals(new DateTime("2009-9-30 15:00:00"), d1.add(-1));
    }

    public void testAdd1H() {
        DateTime d1 = new DateTime("2009-10-01 15:00:00");
        // 1.0 / 24 is one hour as a fraction of a day, so 15:00 becomes 16:00 on the same date.
        assertEquals(new DateTime("2009-10-01 16:00:00"), d1.add(1.0 / 24));
    }

    public void testAdd20D() {
        DateTime d1 = new DateTime("2009-09-01 15:00:00");
        assertEquals(new DateTime("2009-09-21 15:00:00"), d1.add(20));
    }

    public void testTruncTime() {
        Calendar cld = Calendar.getInstance();
        cld.setTime(new DateTime("2009-09-05 15:23:56"));
        // The lenient Calendar rolls 12345 ms into the seconds, giving 15:24:08.345. truncTime
        // must still return midnight.
        cld.set(Calendar.MILLISECOND, 12345);
        DateTime d1 = new DateTime(cld.getTime());
        assertEquals(new DateTime("2009-09-05 00:00:00"), d1.truncTime());
    }

    public void testShort() {
        DateTime d1 = new DateTime("2010-08-27");
        DateTime d2 = new DateTime("2010-08-27 00:00:00");
        assertEquals(d2, d1);
    }
}
