package com.garnonia.dbproxy.pool;

import java.sql.Connection;

import com.garnonia.simplework.DBSession;

import junit.framework.TestCase;

public class ConnectionPoolTest extends TestCase {
    String user = System.getProperty("db.user");
    String password = System.getProperty("db.password");
    String host = System.getProperty("db.host");
    int port = Integer.parseInt(System.getProperty("db.port"));
    String sid = System.getProperty("db.sid");

    public void testPooledConnectionIsReleasedAndReused() throws Exception {
        Connection first = ConnectionPool.getConnection(user, password, host, port, sid);
        assertTrue(first instanceof WrappedConnection);
        assertTrue(ConnectionPool.getConnectionList().contains(user + "@jdbc:oracle:thin:@" + host + ":" + port + ":" + sid));
        // While the pooled one is in use, a plain connection is handed out.
        Connection second = ConnectionPool.getConnection(user, password, host, port, sid);
        assertFalse(second instanceof WrappedConnection);
        second.close();
        // Closing through DBSession releases the pooled connection without closing it.
        new DBSession(first).queryClose("select 1 from dual", null);
        assertFalse(first.isClosed());
        assertSame(first, ConnectionPool.getConnection(user, password, host, port, sid));
        first.close();
    }

    public void testMonitorPassWaitsForGetConnection() throws Exception {
        Thread monitor = new Thread() {
            public void run() {
                try {
                    ConnectionPool.monitorPool();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // getConnection and releaseConnection hold the class lock while they change the pool
        synchronized (ConnectionPool.class) {
            monitor.start();
            monitor.join(500);
            assertTrue(monitor.isAlive());
        }
        monitor.join();
    }

    public void testGetConnectionDirect() throws Exception {
        // a plain connection outside the pool, which close() closes for real
        Connection conn = ConnectionPool.getConnectionDirect(user, password, host, port, sid);
        assertFalse(conn instanceof WrappedConnection);
        conn.close();
        assertTrue(conn.isClosed());
    }
}
