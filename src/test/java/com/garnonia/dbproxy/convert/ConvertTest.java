/*
 * Round-trips values through StringConvert's Base64 UTF-16BE packing of arrays and tables, through
 * AdoStrParser's connection string and through DateConvert's calendar conversions. Column types in
 * a table header are reduced to string, number or date, and a null value comes back as empty text.
 */
package com.garnonia.dbproxy.convert;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import com.garnonia.simplework.DateTime;
import com.garnonia.simplework.dataaccess.RecordList;
import com.garnonia.simplework.dataaccess.RowMap;

import junit.framework.TestCase;

public class ConvertTest extends TestCase {

    /**
     * A null element comes back as an empty string. The empty forms map to null in both
     * directions: an empty array encodes to null and an empty text decodes to null.
     */
    public void testArrayRoundTrip() {
        String wire = StringConvert.Base64U16BEEncodeArray(new Object[] {"甲", null, new Integer(3)});
        // UTF-16BE before Base64: "A" is 00 41
        assertEquals("AEE=", StringConvert.Base64U16BEEncode("A"));
        assertEquals("[甲, , 3]", Arrays.asList(StringConvert.Base64U16BEDecodeArray(wire)).toString());
        assertNull(StringConvert.Base64U16BEDecodeArray(""));
        assertNull(StringConvert.Base64U16BEEncodeArray(new Object[0]));
    }

    public void testTableRoundTrip() {
        List table = new RecordList("NAME:VARCHAR2,AMOUNT:DOUBLE,N:NUMERIC,WHEN:DATE");
        Map row = new RowMap();
        row.put("name", "甲");
        row.put("amount", "2.5");
        row.put("n", null);
        row.put("when", new DateTime("2012-12-01 08:00:00"));
        table.add(row);
        List back = StringConvert.stringToTable(StringConvert.tableToString(table));
        assertEquals("NAME:string,AMOUNT:number,N:number,WHEN:date", back.toString());
        assertEquals("{NAME:甲, AMOUNT:2.5, N:, WHEN:2012-12-01 08:00:00}", back.get(0).toString());
        // a lower-case header without types, as TestFacade writes it, reads as strings
        back = StringConvert.stringToTable(StringConvert.Base64U16BEEncode("a\2b\1x\2y"));
        assertEquals("{A:x, B:y}", back.get(0).toString());
        // split keeps the empty field between two adjacent separators.
        assertEquals("[a, , b]", StringConvert.split("a::b", ":").toString());
    }

    public void testAdoStrParser() {
        AdoStrParser p = new AdoStrParser();
        p.setConnectionInfo("scott", "tiger", "dbhost", 1521, "orcl");
        AdoStrParser q = new AdoStrParser();
        // A trailing semicolon is accepted, and the JDBC URL is built in thin form as
        // host:port:sid.
        q.setAdoStr(p.adoString + ";");
        assertEquals("scott,tiger,dbhost,1521,orcl,jdbc:oracle:thin:@dbhost:1521:orcl",
                q.user + "," + q.password + "," + q.host + "," + q.port + "," + q.sid + "," + q.jdbcUrl);
        try {
            q.setAdoStr("User ID=scott;Data Source=(host=dbhost)(sid=orcl)");
            fail();
        } catch (IllegalStateException e) {
            // no port
        }
    }

    public void testDateConvert() {
        // GregorianCalendar counts months from 0, so 11 is December.
        GregorianCalendar cal = new GregorianCalendar(2012, 11, 1, 8, 30, 0);
        assertEquals("2012-12-01 08:30:00", DateConvert.convertToDate(cal).toString());
        assertEquals(2012, DateConvert.convertToXMLGregorianCalendar(cal.getTime()).getYear());
    }
}
