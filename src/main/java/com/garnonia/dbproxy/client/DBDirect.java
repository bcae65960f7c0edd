/*
 * Implements DB against the database itself: each operation takes a connection from
 * ConnectionPool, wraps it in a new DBSession and runs the matching Close call on it. The
 * constructor can first probe the host and port, so an unreachable network is reported at
 * construction.
 */
package com.garnonia.dbproxy.client;

import com.garnonia.dbproxy.pool.ConnectionPool;
import com.garnonia.simplework.DBSession;

import java.net.ConnectException;
import java.sql.Connection;
import java.util.List;

/**
 * a DB implementation, connect database directly
 *
 */

public class DBDirect extends DB {

    private int netTimeout = 500;

    public DBDirect(String user, String password, String host, int port, String sid, int timeout) throws Exception {
        super(user, password, host, port, sid);
        netTimeout = timeout;
        // A timeout of -1 skips the probe. Otherwise a failed or slow probe throws
        // ConnectException, which DBHelper's AUTO mode catches to fall back to the proxy.
        if (netTimeout != -1) {
            if (!NetUtil.canConnect(host, port, netTimeout)) {
                throw new ConnectException("Network failed");
            }
        }
    }

    public List query(String sql, Object[] params) {
        return getDB().queryClose(sql, params);
    }

    public int execute(String sql, Object[] params) {
        return getDB().executeClose(sql, params);
    }

    public void callProcedure(String procName, String paramDesc, Object[] params) {
        getDB().callProcedureClose(procName, paramDesc, params);
    }

    public String callFunction(String funcName, String paramDesc, Object[] params) {
        return getDB().callFunctionClose(funcName, paramDesc, params);
    }

    private DBSession getDB() {
        try {
            Connection conn = ConnectionPool.getConnection(user, password, host, port, sid);
            return new DBSession(conn);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
