/*
 * Converts a Date to an XML Schema calendar, and a Calendar to a DateTime that is returned as a
 * Date.
 */
package com.garnonia.dbproxy.convert;

import com.garnonia.simplework.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/** 日期类型转换 */
public class DateConvert {
    /**
     * 把java.util.Date 转化为javax.xml.datatype.XMLGregorianCalendar
     * @param dateValue java.util.Date 日期值
     * @return javax.xml.datatype.XMLGregorianCalendar 日期值
     */
    public static XMLGregorianCalendar convertToXMLGregorianCalendar(Date dateValue) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(dateValue);
        XMLGregorianCalendar gc = null;
        try {
            // A failure to create the DatatypeFactory is rethrown unchecked. The calendar uses the
            // default time zone, so the XML value carries that zone's offset.
            gc = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
        return gc;
    }
    /**
     * 把java.util.Calendar 转化为java.util.Date
     * @param cal java.util.Calendar 日期值
     * @return java.util.Date 日期值
     */
    public static Date convertToDate(Calendar cal) {
        // Only the calendar's instant is kept, wrapped in a DateTime; its time zone is not carried
        // over.
        return new DateTime(cal.getTime());
    }
}
