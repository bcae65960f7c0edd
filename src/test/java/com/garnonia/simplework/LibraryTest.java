/*
 * Exercises the simplework helpers that run without a database: request-parameter conversion,
 * RowMap rows sharing one column index, DbVo map round trips, MyFile reading and writing, and
 * RowsFormatter HTML output. Each test builds its input inline and compares results with exact
 * strings or values.
 */
package com.garnonia.simplework;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garnonia.simplework.dataaccess.RecordList;
import com.garnonia.simplework.dataaccess.RowMap;

import junit.framework.TestCase;

/**
 * The parts of simplework that need no database.
 */
public class LibraryTest extends TestCase {

    public void testRequestUtil() {
        Map request = new HashMap();
        request.put("10", "ten");
        request.put("2", "two");
        request.put("name", "dropped");
        request.put("1.5", "dropped");
        request.put("3", new String[] {"three"});
        // Only keys that are whole numbers survive, in numeric order 2, 3, 10; "name" and "1.5"
        // are dropped, and the one-element array under 3 yields three.
        assertEquals("[two, three, ten]", java.util.Arrays.asList(RequestUtil.parameterMapToArray(request)).toString());
        request.put("$a", new String[] {"1", "2", "3"});
        request.put("$b", new String[] {"x", "y"});
        // Keys starting with $ become columns; three rows follow the longer array, and the shorter
        // $b leaves no "b" key in the third row.
        List rows = RequestUtil.parameterToRows(request);
        assertEquals(3, rows.size());
        assertEquals("y", ((Map) rows.get(1)).get("b"));
        assertFalse(((Map) rows.get(2)).containsKey("b"));
    }

    public void testRowsSharingColumnIndex() {
        Map colIndex = new java.util.LinkedHashMap();
        colIndex.put("A", new Integer(0));
        RowMap first = new RowMap(colIndex);
        RowMap second = new RowMap(colIndex);
        RowMap third = new RowMap(colIndex);
        first.put("x", "x1");
        first.put("y", "y1");
        // the second row puts only the later of the keys the first row added
        second.put("y", "y2");
        // Keys print uppercased in insertion order; the second and third rows show X and Y because
        // the first row added them to the shared index.
        assertEquals("{A:null, X:x1, Y:y1}", first.toString());
        assertEquals("{A:null, X:null, Y:y2}", second.toString());
        assertEquals("{A:null, X:null, Y:null}", third.toString());
    }

    /**
     * Each field has a getter and setter so fromMap and toMap find the properties.
     */
    public static class Person extends DbVo {
        private String name;
        private Integer age;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
    }

    public void testDbVo() {
        Map values = new HashMap();
        values.put("Name", "甲");
        values.put("Age", new Integer(30));
        Person p = new Person();
        // "Name" and "Age" reach the setters despite the capital initials.
        p.fromMap(values);
        assertEquals("甲", p.getName());
        Map back = p.toMap();
        // toMap is read back under "age" and "NAME", so key case does not matter.
        assertEquals(new Integer(30), back.get("age"));
        assertEquals("甲", back.get("NAME"));
        values.put("Age", "thirty");
        try {
            p.fromMap(values);
            fail();
        } catch (SysException e) {
            // the setter takes an Integer
        }
    }

    public void testMyFile() throws Exception {
        // Creating then deleting a temp file gives an unused path, so write must create the
        // directory and its sub folder.
        File dir = File.createTempFile("myfile", "");
        dir.delete();
        String path = new File(dir, "sub/a.sql").getPath();
        new MyFile(path).write("选择");
        // Two characters written as 4 bytes: the default encoding here is not UTF-8, which would
        // give 6.
        assertEquals(4, new File(path).length());
        assertEquals("选择", new MyFile(path).read());
        new MyFile(path).write("x", "UTF-8");
        assertEquals("x", new MyFile(path).read("UTF-8"));
        new File(path).delete();
        try {
            // Reading the deleted file fails with a SysException whose message has a fixed prefix.
            new MyFile(path).read();
            fail();
        } catch (SysException e) {
            assertTrue(e.getMessage().startsWith("Can not read file: "));
        }
        new File(path).getParentFile().delete();
        dir.delete();
    }

    public void testRowsFormatterTableContent() {
        List rows = new RecordList("A:VARCHAR2,B:NUMBER");
        // With no rows, only the header built from the column spec is emitted.
        assertEquals("<tr><th>A</th><th>B</th></tr>\n", RowsFormatter.tableContent(rows));
        Map row = new com.garnonia.simplework.dataaccess.RowMap();
        row.put("a", "<x y>");
        row.put("b", null);
        rows.add(row);
        // Lowercase keys fill columns A and B; <, > and the space are escaped, and null prints as
        // a single space.
        assertEquals("<tr><th>A</th><th>B</th></tr>\n<tr><td>&lt;x&nbsp;y&gt;</td><td> </td></tr>\n",
                RowsFormatter.tableContent(rows));
        rows.add(null);
        try {
            RowsFormatter.tableData(rows);
            fail();
        } catch (SysException e) {
            // The null row sits at index 1, so the reported row number counts from zero.
            assertEquals("the 1th row is null", e.getMessage());
        }
    }
}
