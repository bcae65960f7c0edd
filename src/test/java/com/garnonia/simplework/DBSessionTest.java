/*
 * JUnit 3 tests that run DBSession against a live Oracle database obtained from DBTest. They cover
 * calls to functions, procedures and anonymous blocks with in and out parameters, session tags, a
 * CLOB round trip, eager and large queries, the table insert and update helpers, and date binding.
 * setUp and tearDown both drop the tables the tests create, so an aborted run does not break the
 * next one. Numbers go in and come back as strings, which the assertions compare as text.
 */
package com.garnonia.simplework;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.garnonia.simplework.dataaccess.RowMap;

import junit.framework.TestCase;

public class DBSessionTest extends TestCase {
    /**
     * Opened in setUp and closed in tearDown; testBind and testReturn open their own sessions
     * instead.
     */
    DBSession db;
    protected void setUp() throws Exception {
        super.setUp();
        this.db = DBTest.getDB();
        clearObjects();
    }

    protected void tearDown() throws Exception {
        // Cleanup runs before close, because clearObjects returns at once on a closed session.
        clearObjects();
        db.close();
        super.tearDown();
    }

    private void clearObjects() {
        // Returning quietly lets tearDown still reach db.close when a test has already closed the
        // session.
        if (db.isClosed()) {
            return;
        }
        try {
            String[] tables = {"ut_table_001", "ut_clob_test"};
            for (int i = 0; i < tables.length; i++) {
                // A table is dropped only when this lookup returns a row, so a table that is not
                // there is not an error. user_tables holds the names in upper case.
                List rows = db.query("select 1 from user_tables where table_name=?", new Object[]{tables[i].toUpperCase()});
                if (rows.size() > 0) {
                    db.execute(new StringBuffer("drop table ").append(tables[i]).toString(), null);
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so a failed cleanup does not fail setUp or
            // tearDown.
            e.printStackTrace();
        }
    }

    public void testCallForFunc() {
        db.execute("create or replace function gn_func(pv number) return number is  begin   return pv*2;  end;", null);
        // Slot 0 holds the place of the return value and slot 1 is the argument; the test expects
        // the doubled value back as "20".
        Object[] params = new Object[]{"", "10"};
        db.call("{?=call gn_func(?)}", "oi", params);
        assertEquals("20", params[0]);
        db.execute("drop function gn_func", null);
    }

    public void testCallForProc() {
        // Needs a table gn_table with a num column to exist already; it is neither created here
        // nor dropped in cleanup.
        db.execute("create or replace procedure gn_proc(pv number) is  begin   insert into gn_table(num) values (pv);  end;", null);
        Object[] params = new Object[]{"10"};
        db.call("{call gn_proc(?)}", "i", params);
        List rows = db.query("select num from gn_table", null);
        Map row = (Map) rows.get(0);
        String num = (String) row.get("num");
        assertEquals("10", num);
        db.execute("drop procedure gn_proc", null);
    }

    public void testCallForProcInOut() {
        db.execute("create or replace procedure gn_proc2(pv in out number) is  begin   pv:=pv*2;  end;", null);
        Object[] params = new Object[]{"10"};
        // With mode "o" on an in out parameter, 10 goes in and 20 is expected back in the same
        // slot.
        db.call("{call gn_proc2(?)}", "o", params);
        assertEquals("20", params[0]);
        db.execute("drop procedure gn_proc2", null);
    }

    public void testCallProcOut() {
        Object[] params = new Object[]{null, null};
        // Only the procedure name and the modes are given, not a call text. The check accepts
        // versions starting with 9 or 10, such as "10.2.0.1.0".
        db.callProcedure("dbms_utility.db_version", "oo", params);
        String v = (String) params[0];
        assertTrue(v.matches("(10|9).+"));
    }

    public void testCallProcInOut() {
        db.execute("create or replace procedure gn_proc2(pv in out number) is  begin   pv:=pv*2;  end;", null);
        Object[] params = new Object[]{"10"};
        db.callProcedure("gn_proc2", "o", params);
        assertEquals("20", params[0]);
        db.execute("drop procedure gn_proc2", null);
    }

    public void testCallBlock() {
        // The numbered binds :1 and :2 follow the mode letters in order: 3 goes in, and power(3,2)
        // comes back as "9" in slot 1.
        String block = "declare\n  v number:=:1;\nbegin\n  :2:=power(v,2);\nend;";
        Object[] params = new Object[]{"3", ""};
        db.call(block, "io", params);
        assertEquals("9", params[1]);
    }

    public void testSetModule() {
        // These tag tests only check that setting and clearing, with nulls, raise no error;
        // nothing is read back.
        db.setModule("module1", "start");
        db.setModule(null, null);
    }

    public void testSetAction() {
        db.setAction("action1");
        db.setAction(null);
    }

    public void testSetClientInfo() {
        db.setClientInfo("client_info");
    }

    public void testClob() {
        try {
            db.execute("create table ut_clob_test(id number, data clob)", null);
            StringBuffer sb = new StringBuffer();
            // 1024 copies of a line plus its index give more than 24000 characters, well beyond
            // the 4000-byte limit of a plain VARCHAR2, so the insert and read exercise CLOB
            // handling.
            for (int i = 0; i < 1024; i++) {
                sb.append(new StringBuffer("关关雎鸠在河之洲窈窕淑女君子好逑求之不得辗转反侧").append(i).toString());
            }
            String exp = sb.toString();
            db.execute("insert into ut_clob_test values (?, ?)", new Object[]{"1", exp});
            db.commit();
            String act = (String) db.querySimple("select data from ut_clob_test where id=?", new Object[]{"1"});
            assertEquals(exp, act);
        } finally {
            // The drop runs in finally so the table goes even when the assertion fails, and
            // clearObjects covers it if the drop itself fails.
            db.execute("drop table ut_clob_test", null);
        }
    }

    public void testRowsFormatter() {
        List rows = db.query("select object_name, object_type from all_objects where object_name like 'USER%'", null);
        // Only checks that formatting real rows raises no exception.
        RowsFormatter.tableContent(rows);
    }

    public void testLargeQuery() {
        List result = db.queryLarge("select table_name from all_tables", null);
        // The test expects size() to report Integer.MAX_VALUE rather than a row count;
        // ArrayList.addAll goes through toArray, which yields the actual rows.
        assertEquals(Integer.MAX_VALUE, result.size());
        List copy = new ArrayList();
        copy.addAll(result);
        assertTrue(copy.size() > 10);
    }
    public void testLargeQueryDup() {
        List result = db.queryLarge("select table_name from all_tables", null);
        List copy = new ArrayList();
        copy.addAll(result);
        assertTrue(copy.size() > 10);
        // A second large query on the same session must still work after the first result was
        // fully copied.
        result = db.queryLarge("select view_name from all_views", null);
        copy = new ArrayList();
        copy.addAll(result);
        assertTrue(copy.size() > 10);
    }

    public void testLargeQueryClose() {
        List result = db.queryLargeClose("select table_name from all_tables", null);
        List copy = new ArrayList();
        copy.addAll(result);
        assertTrue(copy.size() > 10);
    }

    public void testLargeQueryCloseEmpty() {
        // rownum=0 never matches, so the empty result must copy to an empty list.
        List result = db.queryLargeClose("select table_name from all_tables where rownum=0", null);
        List copy = new ArrayList();
        copy.addAll(result);
        assertEquals(0, copy.size());
    }

    public void testLargeQueryRepeat() {
        // A thousand runs on one session, so any cursor left open per query would build up.
        for (int i = 0; i < 1000; i++) {
            List rows = db.queryLarge("select sysdate from dual", null);
            // copy rows to guarantee retrieve all rows
            rows.toArray();
        }
    }

    public void testQueryRepeat() {
        for (int i = 0; i < 1000; i++) {
            List rows = db.query("select sysdate from dual", null);
            // copy rows to guarantee retrieve all rows
            rows.toArray();
        }
    }

    public void testQueryClose() {
        db.queryClose("select sysdate from dual", null);
    }

    public void testSimpleClose() {
        db.querySimpleClose("select sysdate from dual", null);
    }

    public void testQueryGet() {
        // connect by level<=2 yields exactly two rows, so the guard fails the test if the loop
        // visits a third index.
        List result = db.query("select sysdate from dual connect by level<=2", null);
        for (int i = 0; i < result.size(); i++) {
            if (i >= 2) {
                throw new RuntimeException("loop error");
            }
        }
        result = db.queryClose("select sysdate from dual connect by level<=2", null);
        for (int i = 0; i < result.size(); i++) {
            if (i >= 2) {
                throw new RuntimeException("loop error");
            }
        }
    }

    public void testLargeQueryGet() {
        List result = db.queryLarge("select sysdate from dual connect by level<=2", null);
        // Here get(i) and size() are used together, and the guard throws if more than two rows are
        // visited.
        for (int i = 0; i < result.size(); i++) {
            result.get(i);
            if (i >= 2) {
                throw new RuntimeException("loop error");
            }
        }
        result = db.queryLargeClose("select sysdate from dual connect by level<=2", null);
        for (int i = 0; i < result.size(); i++) {
            result.get(i);
            if (i >= 2) {
                throw new RuntimeException("loop error");
            }
        }
    }

    public void testInsertUpdateDeleteTable() {
        String table = "ut_table_001";
        db.execute(new StringBuffer("create table ").append(table).append("(id number, colA number, colB number)").toString(), null);
        // Anonymous RowMap subclasses filled in an instance initializer, with the column names in
        // mixed case.
        Map valuePairs = new RowMap() {
            {
                put("id", "1");
                put("colA", "10");
                put("colB", "11");
            }
        };
        db.insertTable(table, valuePairs);
        // check ok
        List rows = db.query(new StringBuffer("select * from ").append(table).toString(), null);
        Map row = (Map) rows.get(0);
        // The expected text has upper-case column names while the next line reads "colA", so the
        // test expects keys to match regardless of case.
        assertEquals("{ID:1, COLA:10, COLB:11}", row.toString());
        assertEquals("10", row.get("colA"));
        // update
        valuePairs = new RowMap() {
            {
                put("colA", "20");
                put("colB", "21");
            }
        };
        Map filter = new RowMap() {
            {
                put("id", "1");
            }
        };
        // Sets colA and colB on the rows that match the filter id=1.
        db.updateTable(table, valuePairs, filter);
        // test
        rows = db.query(new StringBuffer("select * from ").append(table).toString(), null);
        row = (Map) rows.get(0);
        assertEquals("20", row.get("colA"));
        // update
        valuePairs = new RowMap() {
            {
                put("id", "1");
                put("colA", "30");
                put("colB", "31");
            }
        };
        // This overload takes the key column name instead of a filter map; id is in the values and
        // is also named as the key, and colB is expected to read 31 afterwards.
        db.updateTable(table, valuePairs, "id");
        // test
        rows = db.query(new StringBuffer("select * from ").append(table).toString(), null);
        row = (Map) rows.get(0);
        assertEquals("31", row.get("colB"));
        // drop table
        db.execute(new StringBuffer("drop table ").append(table).toString(), null);
    }

    public void testCallFunc() {
        // add_months of 2012-12-01 by one month is 2013-01-01; the result is expected as text in
        // the yyyy-MM-dd HH:mm:ss form, and the argument "1" is expected to stay in params
        // unchanged.
        Object[] params = new Object[]{new DateTime("2012-12-01"), "1"};
        String newDate = db.callFunction("add_months", "ii", params);
        assertEquals("2013-01-01 00:00:00", newDate);
        assertEquals("1", params[1]);
    }

    public void testCalendar() {
        Calendar cld = Calendar.getInstance();
        // A Calendar is bound directly as a parameter, and the expected text is DateTime's format,
        // so the value read back is expected to print like a DateTime.
        cld.setTime(new DateTime("2012-12-01"));
        Object[] params = new Object[]{cld};
        Date d = (Date)db.querySimple("select ? from dual", params);
        assertEquals("2012-12-01 00:00:00", d.toString());
    }

    public void testBind() throws Exception {
        String sDate = "2009-09-01 15:00:00";
        DateTime d1 = new DateTime("2009-09-01 15:00:00");
        DBSession db = DBTest.getDB();
        // The string is turned into a date by to_date in SQL and compared with the bound DateTime,
        // on a separate session closed by queryClose.
        List rows = db.queryClose("select count(*) cnt from dual where to_date(?,'yyyy-mm-dd hh24:mi:ss')=?", new Object[]{"2009-09-01 15:00:00", d1});
        assertEquals(1, rows.size());
    }
    
    public void testReturn() throws Exception {
        DBSession db = DBTest.getDB();
        // next_day of 08:00 today returns a date, which the test expects to come back as a
        // DateTime.
        DateTime d = (DateTime)db.querySimpleClose("select next_day(trunc(sysdate)+8.0/24,6) from dual",null);
        assertNotNull(d);
    }
}
