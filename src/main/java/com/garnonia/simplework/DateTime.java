/*
 * A Date subclass that parses and prints text in the form yyyy-MM-dd HH:mm:ss or yyyy-MM-dd, and
 * makes shifted or midnight copies. The derived values are built in a Calendar in the default time
 * zone and returned as a new DateTime, so the instance itself is never changed.
 */
package com.garnonia.simplework;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime extends Date {
    private static final long serialVersionUID = 1L;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
    private SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
    public DateTime(String isoDateTime) {
        try {            
            Date d;
            // Text with a space between non-empty parts takes the full pattern; "2012-12-01" has
            // no space and parses as midnight of that day. A parse error, and a null argument,
            // both come out as a RuntimeException wrapping the cause.
            if (isoDateTime.matches(".+ .+")) {
                d = df.parse(isoDateTime);
            } else {
                d = df2.parse(isoDateTime);
            }
            setTime(d.getTime());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public DateTime(Date datetime) {
        setTime(datetime.getTime());
    }
    public DateTime(){}
    public String toString() {
        // dateString and timeString both cut this text, so the date part is always its first ten
        // characters.
        return df.format(this);
    }
    public String dateString() {
        // For "2012-12-01 18:30:00" this gives "2012-12-01", and timeString gives " 18:30:00" with
        // the leading space kept.
        return toString().substring(0, 10);
    }
    public String timeString() {
        return toString().substring(10);
    }
    public DateTime add(double days) {
        Calendar cld = Calendar.getInstance();
        cld.setTime(this);
        // Days become whole seconds and any fraction of a second is cut off, so 1.5 days is 129600
        // seconds. The int cast limits a shift to about 24855 days.
        double adds = days * 24 * 3600;
        if (adds > Integer.MAX_VALUE) {
            throw new ArithmeticException("DateTime.add: range too large");
        }
        cld.add(Calendar.SECOND, (int)adds);
        return new DateTime(cld.getTime());
    }
    public DateTime truncTime() {
        // Keeps the calendar date in the default time zone and sets every clock field to zero.
        Calendar cld = Calendar.getInstance();
        cld.setTime(this);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 0);
        return new DateTime(cld.getTime());
    }
}
