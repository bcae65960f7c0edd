/*
 * Writes a temporary config file in the name=user|password|host|port|sid form, and DBHelper builds
 * DB objects from it in direct, proxy and automatic mode. Each DB object runs the same jobs. The
 * closed entry points at a port that was just released, which makes the automatic mode fall back
 * to the web service. The proxy test goes through the Axis server from AxisTestServer.
 */
package com.garnonia.dbproxy.client;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import com.garnonia.dbproxy.AxisTestServer;
import com.garnonia.simplework.MyFile;

import junit.framework.TestCase;

/**
 * DBHelper from a config file, in each mode, on the stand-in; PROXY through Axis in this process.
 */
public class DBHelperTest extends TestCase {
    File config;
    DBHelper helper;

    protected void setUp() throws Exception {
        config = File.createTempFile("dbhelper", ".properties");
        new MyFile(config.getPath()).write("# name=user|password|host|port|sid\nstandin="
                + System.getProperty("db.user") + "|" + System.getProperty("db.password") + "|"
                + System.getProperty("db.host") + "|" + System.getProperty("db.port") + "|" + System.getProperty("db.sid")
                + "\nclosed=u|p|localhost|" + closedPort() + "|x\n");
        helper = new DBHelper(config.getPath());
    }

    protected void tearDown() {
        config.delete();
    }

    /**
     * Binds a free port and closes it at once, so a connection to that port is expected to be
     * refused.
     */
    private static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /**
     * query, execute, callProcedure and callFunction on a DB, through a scratch table.
     */
    private void runJobs(DB db) {
        // Together with the delete on the next line, if not exists lets a run start from an empty
        // table even when the table is already there.
        db.execute("create table if not exists ut_helper(id integer)", null);
        db.execute("delete from ut_helper", null);
        assertEquals(1, db.execute("insert into ut_helper values (?)", new Object[] {"7"}));
        assertEquals("7", ((Map) db.query("select id from ut_helper where id=?", new Object[] {"7"}).get(0)).get("id"));
        Object[] params = new Object[] {"3"};
        // The procedure writes its output into params, so params[0] changes from 3 to 6.
        db.callProcedure("gn_proc", "o", params);
        assertEquals("6", params[0]);
        // The function result comes back as text: an input of 5 gives 10.
        assertEquals("10", db.callFunction("gn_func", "i", new Object[] {"5"}));
        db.execute("drop table ut_helper", null);
    }

    public void testDirect() {
        helper.setConnectMode(DBHelper.MODE_DIRECT);
        DB db = helper.get("standin");
        assertTrue(db instanceof DBDirect);
        runJobs(db);
    }

    public void testProxy() throws Exception {
        helper.setConnectMode(DBHelper.MODE_PROXY);
        helper.setWebserviceUrl(AxisTestServer.start() + "DBRunner");
        DB db = helper.get("standin");
        assertTrue(db instanceof DBAgent);
        runJobs(db);
    }

    /**
     * With no mode set, get tries the database port first. standin answers, so a DBDirect comes
     * back; closed refuses, so get falls back to a DBAgent on the configured URL, which this test
     * never calls.
     */
    public void testAutoTriesTheDatabasePortFirst() {
        helper.setWebserviceUrl("http://localhost:1/soapproxy/services/DBRunner");
        assertTrue(helper.get("standin") instanceof DBDirect);
        DB db = helper.get("closed");
        assertTrue(db instanceof DBAgent);
        assertEquals("http://localhost:1/soapproxy/services/DBRunner", ((DBAgent) db).getUrl());
    }

    /**
     * Each message is compared in full, so its exact wording is under test; setTimeout rejects 49,
     * just below the lower bound of 50.
     */
    public void testErrors() throws Exception {
        assertError("Can't find description of [nothing]", null, "nothing");
        assertError("Unknown connection mode:OTHER", "OTHER", "standin");
        try {
            helper.setTimeout(49);
            fail();
        } catch (RuntimeException e) {
            assertEquals("timeout must between 50 and 10000 msec", e.getMessage());
        }
        // A line with four fields instead of five makes the constructor fail with a message that
        // names the entry.
        new MyFile(config.getPath()).write("bad=u|p|localhost|1521\n");
        try {
            new DBHelper(config.getPath());
            fail();
        } catch (RuntimeException e) {
            assertEquals("Syntax error:bad", e.getMessage());
        }
    }

    private void assertError(String message, String mode, String name) {
        if (mode != null) {
            helper.setConnectMode(mode);
        }
        try {
            helper.get(name);
            fail();
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
