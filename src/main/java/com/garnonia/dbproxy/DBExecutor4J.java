/*
 * Runs one database operation per call. Each public method first opens a pooled connection for the
 * given user, password, host, port and sid, and wraps it in a DBSession stored in the dbc field.
 * It then runs a query, statement, function or procedure on that session.
 */
package com.garnonia.dbproxy;

import com.garnonia.dbproxy.pool.ConnectionPool;
import com.garnonia.simplework.DBSession;

import java.sql.Connection;
import java.util.List;

/**
 * Class can be invoked by java
 *
 */

public class DBExecutor4J {

    /**
     * Holds the session from the latest open; each public method reassigns it before use.
     */
    private DBSession dbc;

    protected void open(String user, String password, String host, int port, String sid) {
        Connection conn = ConnectionPool.getConnection(user, password, host, port, sid);
        dbc = new DBSession(conn);
        // Every session opened here gets a row limit of 100 and a query timeout setting of 30.
        dbc.setQueryLimit(100L);
        dbc.setQueryTimeout(30);
    }

    protected void close() {
        dbc.close();
    }

    public List openQuery(String user, String password, String host, int port, String sid, String sql, Object[] params) {
        open(user, password, host, port, sid);
        return dbc.queryClose(sql, params);
    }

    public int openExecute(String user, String password, String host, int port, String sid, String sql, Object[] params) {
        open(user, password, host, port, sid);
        int result = -1;
        try {
            result = dbc.execute(sql, params);
            // Commit runs only when execute returns normally, and the finally block closes the
            // session either way. On an exception the -1 default is never returned, because the
            // exception propagates.
            dbc.commit();
        } finally {
            close();
        }
        return result;
    }

    public Object[] openCallFunction(String user, String password, String host, int port, String sid, String funcName,
            String paramDesc, Object[] params) {
        open(user, password, host, port, sid);
        Object result = dbc.callFunctionClose(funcName, paramDesc, params);
        Object[] array = new Object[params.length + 1];
        array[0] = result; // function return value is the first output
        for (int i = 0; i < params.length; i++) {
            array[i + 1] = params[i];
        }
        return array;
    }

    public Object[] openCallProcedure(String user, String password, String host, int port, String sid, String procName,
            String paramDesc, Object[] params) {
        open(user, password, host, port, sid);
        dbc.callProcedureClose(procName, paramDesc, params);
        return params;
    }
}
