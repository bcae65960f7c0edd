/*
 * Holds the five connection settings for subclasses and declares four operations a subclass
 * carries out on the database: a row query, a statement that returns a count, a procedure call and
 * a function call, each taking a parameter description and values.
 */
package com.garnonia.dbproxy.client;

import java.util.List;

/**
 * a database reached by DBHelper, directly (DBDirect) or through the web service (DBAgent)
 *
 */

public abstract class DB {

    protected String user;
    protected String password;
    protected String host;
    protected int port;
    protected String sid;

    public DB(String user, String password, String host, int port, String sid) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
        this.sid = sid;
    }

    public abstract List query(String sql, Object[] params);

    public abstract int execute(String sql, Object[] params);

    /**
     * The tests read a procedure's output back from params, so an implementation writes its
     * results into the caller's array.
     */
    public abstract void callProcedure(String procName, String paramDesc, Object[] params);

    public abstract String callFunction(String funcName, String paramDesc, Object[] params);
}
