/*
 * Exercises DBSession's query, execute, call and table-helper methods on a two-row ut_job table,
 * which setUp refills and commits before each test. Several methods come in pairs whose Close form
 * ends the session, and the tests check this through isClosed. tearDown closes any connection the
 * session still holds, then drops the table through a fresh session.
 */
package com.garnonia.simplework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.garnonia.simplework.dataaccess.LiveRecordIterator;
import com.garnonia.simplework.dataaccess.RowMap;

import junit.framework.TestCase;

/**
 * DBSession on the database that DBTest names (the stand-in of stubs/ in the default run).
 */
public class DBSessionJobTest extends TestCase {
    DBSession db;

    protected void setUp() throws Exception {
        db = DBTest.getDB();
        db.execute("create table if not exists ut_job(id integer, name varchar2(20))", null);
        db.execute("delete from ut_job", null);
        db.execute("insert into ut_job values (?, ?)", new Object[] {"1", "one"});
        db.execute("insert into ut_job values (?, ?)", new Object[] {"2", "two"});
        db.commit();
    }

    protected void tearDown() throws Exception {
        // A session that a large query keeps open is closed for real here.
        if (db.getConn() != null) {
            db.getConn().close();
        }
        // executeClose runs the drop on a new session and closes that session afterwards.
        DBTest.getDB().executeClose("drop table ut_job", null);
    }

    /**
     * The same column is read once as NAME and once as name, and both lookups return the value.
     */
    public void testQueries() {
        List rows = db.query("select id, name from ut_job where id>=? order by id", new Object[] {"1"});
        assertEquals(2, rows.size());
        assertEquals("two", ((Map) rows.get(1)).get("NAME"));
        assertEquals("one", db.queryFirst("select name from ut_job order by id", null).get("name"));
        // queryFirst returns null when no row matches, whereas querySimple throws a SysException
        // whose message starts with No Data Found.
        assertNull(db.queryFirst("select name from ut_job where id=?", new Object[] {"3"}));
        assertEquals("2", db.querySimple("select count(*) from ut_job", null));
        // querySingleColumn keeps only the first column of each row, in row order.
        assertEquals("[one, two]", db.querySingleColumn("select name, id from ut_job order by id", null).toString());
        try {
            db.querySimple("select name from ut_job where id=?", new Object[] {"3"});
            fail();
        } catch (SysException e) {
            assertTrue(e.getMessage().startsWith("No Data Found"));
        }
        // With a limit of 1, the two-row result is refused outright rather than cut down to one
        // row.
        db.setQueryLimit(1);
        try {
            db.query("select id from ut_job", null);
            fail();
        } catch (SysException e) {
            assertTrue(e.getMessage().indexOf("limit exceeded") >= 0);
        }
        // queryClose closes its session even when the result is empty.
        DBSession other = DBTest.getDB();
        assertEquals(0, other.queryClose("select id from ut_job where id=?", new Object[] {"3"}).size());
        assertTrue(other.isClosed());
    }

    /**
     * queryLarge returns a lazily read list: toString gives the column header, and size stays
     * Integer.MAX_VALUE while rows remain unread. Reading row 0 leaves row 1 pending, so the size
     * is still unknown. Reading row 1 reaches the end, and the size becomes 2.
     */
    public void testQueryLarge() {
        List rows = db.queryLarge("select id, name from ut_job order by id", null);
        assertEquals("id:INTEGER,name:VARCHAR", rows.toString());
        assertEquals(Integer.MAX_VALUE, rows.size());
        assertEquals("one", ((Map) rows.get(0)).get("name"));
        assertEquals(Integer.MAX_VALUE, rows.size());
        rows.get(1);
        assertEquals(2, rows.size());
        // An empty result is exhausted from the start, so size is 0 at once.
        assertEquals(0, db.queryLarge("select id from ut_job where id=?", new Object[] {"3"}).size());
        // The session stays open until the last large query has been read.
        List copy = new ArrayList(db.queryLargeClose("select id from ut_job", null));
        assertEquals(2, copy.size());
        assertTrue(db.isClosed());
    }

    /**
     * Row 3 is committed and row 4 is left pending. The third insert puts a 25-character name into
     * a 20-character column and throws a SysException, and the count of 3 shows that row 4 was
     * undone with it.
     */
    public void testExecuteCommitsAndRollsBack() {
        assertEquals(1, db.execute("insert into ut_job values (?, ?)", new Object[] {"3", "three"}));
        db.commit();
        db.execute("insert into ut_job values (?, ?)", new Object[] {"4", "four"});
        try {
            db.execute("insert into ut_job values (?, ?)", new Object[] {"5", "a name longer than twenty"});
            fail();
        } catch (SysException e) {
            // the failed statement rolls back the open transaction
        }
        assertEquals("3", db.querySimple("select count(*) from ut_job", null));
        db.executeClose("delete from ut_job where id=?", new Object[] {"3"});
        // A fresh session counts 2, which shows that executeClose committed the delete before
        // closing.
        assertEquals("2", DBTest.getDB().querySimpleClose("select count(*) from ut_job", null));
    }

    /**
     * gn_proc doubles its single output parameter in place, and gn_func returns twice its input as
     * text. The Close forms do the same and then end the session.
     */
    public void testCalls() {
        Object[] params = new Object[] {"3"};
        db.callProcedure("gn_proc", "o", params);
        assertEquals("6", params[0]);
        assertEquals("8", db.callFunction("gn_func", "i", new Object[] {"4"}));
        params = new Object[] {"7"};
        db.callProcedureClose("gn_proc", "o", params);
        assertEquals("14", params[0]);
        assertTrue(db.isClosed());
        assertEquals("2", DBTest.getDB().callFunctionClose("gn_func", "i", new Object[] {"1"}));
    }

    /**
     * insertTable writes the map's entries as columns. updateTable with a key name uses that entry
     * as the condition and the remaining entries as new values, while the form with two maps takes
     * the values and the filter separately and returns the row count.
     */
    public void testTableHelpers() {
        Map values = new RowMap();
        values.put("id", "3");
        values.put("name", "three");
        assertEquals(1, db.insertTable("ut_job", values));
        values.put("name", "drei");
        db.updateTable("ut_job", values, "id");
        assertEquals("drei", db.querySimple("select name from ut_job where id=?", new Object[] {"3"}));
        Map filter = new RowMap();
        filter.put("id", "3");
        Map set = new RowMap();
        set.put("name", "tres");
        assertEquals(1, db.updateTable("ut_job", set, filter));
        assertEquals("tres", db.querySimple("select name from ut_job where id=?", new Object[] {"3"}));
        assertEquals(1, db.deleteTable("ut_job", filter));
        assertEquals("2", db.querySimple("select count(*) from ut_job", null));
    }

    /**
     * The three setters reach the session variables the query reads. traceOracle sets all three at
     * once, in the order module, action, client info.
     */
    public void testTraceValuesReachTheSession() {
        db.setModule("module1", "start");
        db.setAction("action1");
        db.setClientInfo("client1");
        assertEquals("module1,action1,client1",
                db.querySimple("select concat_ws(',', @module_name, @action_name, @client_info) from dual", null));
        db.traceOracle("app", "module2", "client2");
        assertEquals("app,module2,client2",
                db.querySimple("select concat_ws(',', @module_name, @action_name, @client_info) from dual", null));
    }

    /**
     * An application error raised with code -20001 surfaces as a StopMessage whose message is
     * exactly the raised text, while an ordinary SQL error becomes a SysException that names the
     * table.
     */
    public void testApplicationErrorIsStopMessage() {
        try {
            db.execute("begin raise_application_error(-20001, '不允许此操作'); end;", null);
            fail();
        } catch (StopMessage m) {
            assertEquals("不允许此操作", m.getMessage());
        }
        try {
            db.execute("select * from no_such_table", null);
            fail();
        } catch (SysException e) {
            assertTrue(e.getMessage().indexOf("no_such_table") >= 0);
        }
    }

    public void testRowsKeepTheAliasOfAColumn() throws Exception {
        // MariaDB's own driver answers getColumnName with the table's column name, not the alias.
        java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mariadb://" + System.getProperty("db.host")
                + ":" + System.getProperty("db.port") + "/" + System.getProperty("db.sid"),
                System.getProperty("db.user"), System.getProperty("db.password"));
        java.sql.ResultSet rs = conn.createStatement().executeQuery("select name as nm from ut_job where id=1");
        // LiveRecordIterator must key the row by the alias, in upper case, rather than by the
        // table's column name.
        assertEquals("{NM:one}", new LiveRecordIterator(rs).next().toString());
        conn.close();
    }

    /**
     * doQuery reads the SQL from the file and binds parameters by the position keys 1 and 2, and
     * the key other has no placeholder. Both bounds are 2, so only row two matches, and the
     * non-ASCII alias survives as the column name.
     */
    public void testReporterDoQuery() throws Exception {
        java.io.File sql = java.io.File.createTempFile("report", ".sql");
        new MyFile(sql.getPath()).write("select name as 名字 from ut_job where id between ? and ?");
        Map param = new java.util.HashMap();
        param.put("2", "2");
        param.put("1", "2");
        param.put("other", "ignored");
        List rows = new Reporter().doQuery(db.getConn(), sql.getPath(), param);
        assertEquals("[{名字:two}]", new ArrayList(rows).toString());
        sql.delete();
    }
}
