/*
 * Wraps one JDBC connection and runs updates, stored procedure and function calls, and queries on
 * it, binding each positional parameter as a string, a timestamp or a VARCHAR null. A connection
 * given through the constructor, setConn or setDataSource goes through init, which turns off
 * auto-commit and sets the session date formats. All later methods use that connection until
 * close. The methods ending in Close commit (where they write) and close the session in a finally
 * block. queryLarge hands its open result set to an iterator, and largeQueryCount lets close put
 * off releasing the connection until largeQueryDecrease brings the count to zero.
 */
package com.garnonia.simplework;

import com.garnonia.simplework.dataaccess.LiveRecordIterator;
import com.garnonia.simplework.dataaccess.MassRecordIterator;
import com.garnonia.simplework.dataaccess.RecordList;
import com.garnonia.simplework.dataaccess.RowMap;
import com.garnonia.simplework.dataaccess.VirtualRecordList;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBSession {
    /**
     * Set by setConn and set to null again by _close; most methods dereference it without a null
     * check.
     */
    private Connection conn;
    /**
     * Starts true, is cleared only after init succeeds, and is set again by _close; isClosed and
     * finalize read it.
     */
    private boolean _closed = true;
    /**
     * Records that close was requested, so largeQueryDecrease knows to release the connection once
     * no large query is left open.
     */
    private boolean _closeInvoked = false;


    /**
     * Number of large-query results still open; changed only through largeQueryIncrease and
     * largeQueryDecrease.
     */
    private int largeQueryCount = 0;

    /**
     * Row limit handed to RecordList by query; queryLarge does not use it.
     */
    private long queryLimit = 10000L;

    /**
     * Seconds passed to setQueryTimeout in execute, call and query; queryLarge sets no timeout.
     */
    private int timeout = 60;
    private DataSource dataSource;

    public DBSession() {
    }

    /**
     * Runs init at once, so the connection must already be open or a SysException is thrown.
     */
    public DBSession(Connection connection) {
        this();
        setConn(connection);
    }

    /**
     * Fails with SysException on a null or closed connection, and _closed is cleared only after
     * all three session statements succeed.
     */
    private void init() {
        try {
            if (conn == null || conn.isClosed()) {
                throw new SysException("Can't init " + this +
                                       ": connection is closed");
            }

            // With auto-commit off, nothing is made permanent until commit is called, and rollback
            // can undo the work.
            if (conn.getAutoCommit()) {
                conn.setAutoCommit(false);
            }
            // Trace is switched off so that these setup statements are not logged at debug level,
            // and the caller's setting is restored afterwards.
            boolean traceValue = trace;
            this.setTrace(false);
            // All three formats use the pattern yyyy-mm-dd hh24:mi:ss, so dates and timestamps
            // that the session turns into text share one pattern.
            execute(
                    "alter session set nls_date_format='yyyy-mm-dd hh24:mi:ss'",
                    null);
            execute(
                    "alter session set nls_timestamp_format='yyyy-mm-dd hh24:mi:ss'",
                    null);
            execute(
                    "alter session set nls_timestamp_tz_format='yyyy-mm-dd hh24:mi:ss'",
                    null);
            this.setTrace(traceValue);
        } catch (SQLException e) {
            throw new SysException(e);
        }
        _closed = false;
        logger.debug(this + "::created");
    }

    /**
     * Replaces the connection and runs init on it, so a null or closed connection makes this
     * throw.
     */
    public void setConn(Connection connection) {
        conn = connection;
        init();
    }

    public Connection getConn() {
        return conn;
    }

    /**
     * Looks the DataSource up by JNDI name, keeps it, and opens a connection from it; any failure
     * is printed and rethrown as SysException.
     */
    public void setDataSource(String dataSourceName) {
        try {
            Context initContext = new InitialContext();
            dataSource = (DataSource) initContext.lookup(dataSourceName);
            setConn(dataSource.getConnection());

        } catch (Exception e) {
            e.printStackTrace();
            throw new SysException(e);
        }
    }

    public static String makeURL(String host, int port, String sid) {
        return "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
    }

    /**
     * When true, execute, call, query and queryLarge log their SQL and parameters at debug level.
     */
    private boolean trace = true;

    public void setTrace(boolean on) {
        trace = on;
    }

    public void setQueryTimeout(int seconds) {
        timeout = seconds;
    }

    /**
     * Commit runs only if call returns normally, and close runs either way, so a failed call
     * closes the session without committing.
     */
    public boolean callClose(String dbProcedure,
                             String paramDesc, Object[] param) {
        boolean result = false;
        try {
            result = call(dbProcedure, paramDesc, param);
            this.commit();
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Trims the SQL, prepares it and always closes the statement; any exception is logged with its
     * parameters and passed through SimpleException.check.
     */
    public boolean call(String dbProcedure, String paramDesc, Object[] param) {
        try {
            if (trace) {
                logger.debug(dbProcedure + "\n" + "\n" + arrayDesc(param));
            }
            dbProcedure = dbProcedure.trim();
            CallableStatement stmt = conn.prepareCall(dbProcedure);
            try {
                return call(stmt, paramDesc, param);
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            logger.error(dbProcedure + "\n" + "\n" + arrayDesc(param));
            throw SimpleException.check(e);
        }
    }

    /**
     * paramDesc has one character per parameter, and 'o' marks an output parameter. The order
     * matters: bind, then execute, then read the outputs back into param. On SQLException the
     * whole transaction is rolled back before rethrowing.
     */
    private boolean call(CallableStatement stmt, String paramDesc,
                         Object[] param) {
        try {
            setParams(stmt, paramDesc, param);
            stmt.setQueryTimeout(timeout);
            // True only when the first result is a result set.
            boolean result = stmt.execute();
            getParams(stmt, paramDesc, param);
            return result;
        } catch (SQLException e) {
            rollback();
            throw SimpleException.check(e);
        }
    }


    /**
     * Builds the JDBC escape with one placeholder per parameter: two params give "{call p(?,?)}",
     * and none gives "{call p}". deleteCharAt removes the trailing comma left by the loop.
     */
    public void callProcedure(String procName, String paramDesc, Object[] params) {
        if (params == null) {
            params = new Object[0];
        }
        StringBuffer sb = new StringBuffer();
        sb.append("{call ");
        sb.append(procName);
        if (params.length > 0) {
            sb.append("(");
            for (int i = 0; i < params.length; i++) {
                sb.append("?,");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        sb.append("}");
        call(sb.toString(), paramDesc, params);
    }

    public void callProcedureClose(String procName, String paramDesc, Object[] params) {
        try {
            callProcedure(procName, paramDesc, params);
            this.commit();
        } finally {
            this.close();
        }
    }

    /**
     * Alias for callProcedure.
     */
    public void callProc(String procName, String paramDesc, Object[] params) {
        this.callProcedure(procName, paramDesc, params);
    }

    /**
     * Adds a leading output slot for the return value. With params {a,b} and paramDesc "ii", the
     * SQL becomes "{?=call f(?,?)}", the descriptor "oii" and the array {"",a,b}. After the call,
     * output values are copied back into params and slot 0 is returned as a String.
     */
    public String callFunction(String funcName, String paramDesc, Object[] params) {
        if (params == null) {
            params = new Object[0];
        }
        StringBuffer sb = new StringBuffer();
        sb.append("{?=call ");
        sb.append(funcName);
        if (params.length > 0) {
            sb.append("(");
            for (int i = 0; i < params.length; i++) {
                sb.append("?,");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        sb.append("}");
        Object[] paramCopy = new Object[params.length + 1];
        // Slot 0 is bound as a string like any input and then registered as a VARCHAR output by
        // setParams.
        paramCopy[0] = "";
        for (int i = 0; i < params.length; i++) {
            paramCopy[i + 1] = params[i];
        }
        call(sb.toString(), "o" + paramDesc, paramCopy);
        // Copying back lets the caller see output values and any Calendar converted to Date during
        // binding.
        for (int i = 0; i < params.length; i++) {
            params[i] = paramCopy[i + 1];
        }
        return (String) paramCopy[0];
    }

    public String callFunctionClose(String funcName, String paramDesc, Object[] params) {
        String result = null;
        try {
            result = callFunction(funcName, paramDesc, params);
            this.commit();
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Alias for callFunction.
     */
    public String callFunc(String funcName, String paramDesc, Object[] params) {
        return this.callFunction(funcName, paramDesc, params);
    }


    /**
     * Returns the update count after committing; if execute throws, close still runs and the
     * exception propagates.
     */
    public int executeClose(String dbStatement, Object[] param) {
        int result = -1;
        try {
            result = execute(dbStatement, param);
            this.commit();
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Returns executeUpdate's row count; the statement is closed whether or not the update
     * succeeds.
     */
    public int execute(String dbStatement, Object[] param) {
        try {
            if (trace) {
                logger.debug(dbStatement + "\n" + "\n" +arrayDesc(param));
            }
            PreparedStatement stmt = conn.prepareStatement(dbStatement);
            try {
                return execute(stmt, param);
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            logger.error(dbStatement + "\n" + "\n" + arrayDesc(param));
            throw SimpleException.check(e);
        }
    }

    /**
     * The rollback on failure undoes all uncommitted work on the connection, not only this
     * statement.
     */
    private int execute(PreparedStatement stmt, Object[] param) {
        try {
            setParams(stmt, param);
            stmt.setQueryTimeout(timeout);
            return stmt.executeUpdate();
        } catch (SQLException e) {
            rollback();
            throw SimpleException.check(e);
        }
    }


    private static Logger logger = Logger.getLogger(DBSession.class);

    /**
     * Shared static list used as the starting result in the query Close methods.
     */
    private static final List blankList = new LinkedList();

    /**
     * Closes without committing, since a query writes nothing.
     */
    public List queryClose(String dbQuery, Object[] param) {
        List result = blankList;
        try {
            result = query(dbQuery, param);
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Goes through queryLarge, so the list is backed by an iterator over the open result set;
     * returns null when there are no rows.
     */
    public Map queryFirst(String dbQuery, Object[] param) {
        List rows = queryLarge(dbQuery, param);
        if (rows.size() > 0) {
            return (Map) rows.get(0);
        } else {
            return null;
        }
    }

    public Map queryFirstClose(String dbQuery, Object[] param) {
        Map row = null;
        try {
            row = queryFirst(dbQuery, param);
        } finally {
            this.close();
        }
        return row;
    }

    /**
     * Returns the first element of the first row's values(); which column that is depends on the
     * row map's ordering. No rows throws SysException.
     */
    public Object querySimple(String dbQuery, Object[] param) {
        List rows = query(dbQuery, param);
        if (rows.size() > 0) {
            Map row = (Map) rows.get(0);
            Object[] objs = row.values().toArray();
            return objs[0];
        } else {
            throw new SysException("No Data Found:\n" + dbQuery);
        }
    }

    public Object querySimpleClose(String dbQuery, Object[] param) {
        Object result = null;
        try {
            result = querySimple(dbQuery, param);
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * For each row, takes the value under the first key of keySet; no rows gives an empty list.
     */
    public List querySingleColumn(String dbQuery, Object[] param) {
        List rows = query(dbQuery, param);
        List result = new LinkedList();
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            Map row = (Map) it.next();
            Object key = row.keySet().toArray()[0];
            Object v = row.get(key);
            result.add(v);
        }
        return result;
    }

    public List querySingleColumnClose(String dbQuery, Object[] param) {
        List result = blankList;
        try {
            result = querySingleColumn(dbQuery, param);
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * The statement is closed in finally once RecordList has been built from its result set.
     */
    public List query(String dbQuery, Object[] param) {
        PreparedStatement stmt = null;
        try {
            if (trace) {
                logger.debug(dbQuery + "\n" + "\n" + arrayDesc(param));
            }
            stmt = conn.prepareStatement(dbQuery);
            try {
                return query(stmt, param);
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            logger.error(dbQuery + "\n" + "\n" + arrayDesc(param));
            throw SimpleException.check(e);
        }
    }

    /**
     * Unlike execute and call, a failure here does not roll back.
     */
    private List query(PreparedStatement stmt, Object[] param) {
        try {
            setParams(stmt, param);
            stmt.setQueryTimeout(timeout);
            return new RecordList(stmt.executeQuery(), queryLimit);
        } catch (SQLException e) {
            throw SimpleException.check(e);
        }
    }


    /**
     * Alias for queryLarge.
     */
    public List largeQuery(String dbQuery, Object[] param) {
        return queryLarge(dbQuery, param);
    }

    /**
     * Alias for queryLargeClose.
     */
    public List largeQueryClose(String dbQuery, Object[] param) {
        return queryLargeClose(dbQuery, param);
    }

    public List queryLargeClose(String dbQuery, Object[] param) {
        List result = blankList;
        try {
            result = queryLarge(dbQuery, param);
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * On success the statement stays open, because the returned list still reads from its result
     * set. It is closed here only when binding or running fails.
     */
    public List queryLarge(String dbQuery, Object[] param) {
        try {
            if (trace) {
                logger.debug(dbQuery + "\n" + "\n" + arrayDesc(param));
            }
            PreparedStatement stmt = conn.prepareStatement(dbQuery);
            try {
                return queryLarge(stmt, param);
            } catch (RuntimeException e) {
                // Binding or running failed, so no iterator will close the statement.
                stmt.close();
                throw e;
            }
        } catch (SQLException e) {
            logger.error(dbQuery + "\n" + "\n" + arrayDesc(param));
            throw SimpleException.check(e);
        }
    }

    /**
     * The iterator receives this session together with the result set, and VirtualRecordList
     * exposes it as a List.
     */
    private List queryLarge(PreparedStatement stmt, Object[] param) {
        try {
            setParams(stmt, param);
            ResultSet rs = stmt.executeQuery();
            LiveRecordIterator rit = new MassRecordIterator(this, rs);
            return new VirtualRecordList(rit);
        } catch (SQLException e) {
            throw SimpleException.check(e);
        }
    }



    /**
     * Returns without binding anything when paramDesc or params is null, and throws when their
     * lengths differ. Null binds as a VARCHAR null, a Date as a Timestamp with the same
     * milliseconds, and anything else as its toString. An 'o' slot is bound as input first and
     * then registered as a VARCHAR output, so it acts as in-out.
     */
    private void setParams(CallableStatement stmt, String paramDesc,
                           Object[] params) {
        if (paramDesc == null) return;
        if (params == null) return;
        int paramCount = paramDesc.length();
        if (paramCount != params.length) {
            throw new RuntimeException("paramDesc not match params!");
        }
        if (paramCount == 0) {
            return;
        }
        try {
            for (int i = 0; i < paramCount; i++) {
                Object obj = params[i];
                if (obj == null) {
                    stmt.setNull(i + 1, Types.VARCHAR);
                } else {
                    if (obj instanceof Calendar) {
                        obj = ((Calendar)obj).getTime();
                        // Writes the converted Date back, so the caller's array holds a Date after
                        // the call.
                        params[i] = obj;
                    }
                    if (obj instanceof Date) {
                        long t = ((Date) obj).getTime();
                        stmt.setTimestamp(i + 1, new Timestamp(t));
                    } else {
                        stmt.setString(i + 1, obj.toString());
                    }
                }
                if (paramDesc.charAt(i) == 'o') {
                    stmt.registerOutParameter(i + 1, Types.VARCHAR);
                }
            }
        } catch (SQLException e) {
            logger.error(SimpleException.getStack(e));
            throw SimpleException.check(e);
        }
    }

    /**
     * Binds by position with the same conversions as the callable variant; null or empty params
     * binds nothing.
     */
    private void setParams(PreparedStatement stmt, Object[] params) {
        try {
            if (params == null) {
                return;
            }
            if (params.length == 0) {
                return;
            }
            for (int i = 0; i < params.length; i++) {
                Object obj = params[i];
                if (obj == null) {
                    stmt.setNull(i + 1, Types.VARCHAR);
                } else {
                    if (obj instanceof Calendar) {
                        Calendar cld = (Calendar) obj;
                        System.out.println("my timezone=" + Calendar.getInstance().getTimeZone());
                        System.out.println("param timezone=" + cld.getTimeZone());
                        obj = cld.getTime();
                        params[i] = obj;
                    }
                    if (obj instanceof Date) {
                        long t = ((Date) obj).getTime();
                        stmt.setTimestamp(i + 1, new Timestamp(t));
                    } else {
                        stmt.setString(i + 1, obj.toString());
                    }
                }
            }
        } catch (Exception e) {
            logger.error(SimpleException.getStack(e));
            throw SimpleException.check(e);
        }
    }

    /**
     * Applies the same null and length checks as setParams, then reads each 'o' slot back as a
     * string into params.
     */
    private void getParams(CallableStatement stmt, String paramDesc,
                           Object[] params) {
        if (paramDesc == null) return;
        if (params == null) return;
        int paramCount = paramDesc.length();
        if (paramCount != params.length) {
            throw new RuntimeException("paramDesc not match params!");
        }
        if (paramCount == 0) {
            return;
        }
        try {
            for (int i = 0; i < paramCount; i++) {
                if (paramDesc.charAt(i) == 'o') {
                    params[i] = stmt.getString(i + 1);
                }
            }
        } catch (SQLException e) {
            logger.error(SimpleException.getStack(e));
            throw SimpleException.check(e);
        }
    }

    /**
     * Placeholders and values are added in the same loop, so their order always matches: the set
     * values first, then the filter values. For example, valuePairs {name:"x"} and filter {id:7}
     * give "update T\nset name=?\nwhere id=?" with params ["x",7].
     */
    public int updateTable(String table, Map valuePairs, Map filter) {
        List setLv = new LinkedList();
        List param = new LinkedList();

        for (Iterator it = valuePairs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            setLv.add(entry.getKey() + "=?");
            param.add(entry.getValue());
        }

        List lFilter = new LinkedList();
        for (Iterator it = filter.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            lFilter.add(entry.getKey() + "=?");
            param.add(entry.getValue());
        }
        String sSet = "set " + StringUtil.joinStrings(setLv, ",\n");
        String sFilter = "where " +
                StringUtil.joinStrings(lFilter, " and ");

        String sql = "update " + table + "\n" + sSet +
                "\n" + sFilter;

        return this.execute(sql, param.toArray());
    }

    /**
     * Copies valuePairs, takes the key column out and uses it alone as the filter. For example,
     * {id:7,name:"x"} with key "id" updates name where id=7.
     */
    public int updateTable(String table, Map valuePairs, String key) {
        Map vPairs = new RowMap();
        vPairs.putAll(valuePairs);
        Object keyValue = vPairs.remove(key);
        Map filter = new RowMap();
        filter.put(key, keyValue);
        return this.updateTable(table, vPairs, filter);
    }

    /**
     * For example, {name:"x",id:7} gives "insert into T(\nname,id\n) values (\n?,?\n)" with the
     * values bound in the same order.
     */
    public int insertTable(String table, Map valuePairs) {
        List lNames = new LinkedList();
        List lValues = new LinkedList();
        List param = new LinkedList();

        for (Iterator it = valuePairs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            lNames.add(entry.getKey());
            lValues.add("?");
            param.add(entry.getValue());
        }

        String sNames = StringUtil.joinStrings(lNames, ",");
        String sValues = StringUtil.joinStrings(lValues, ",");

        String sql = "insert into " + table + "(\n" + sNames +
                "\n) values (\n" +sValues+"\n)";

        return this.execute(sql, param.toArray());
    }

    /**
     * Builds "delete T\nwhere a=? and b=?" from the filter entries, with the values bound in
     * iteration order.
     */
    public int deleteTable(String table,  Map filter) {
        List lFilter = new LinkedList();
        List param = new LinkedList();
        for (Iterator it = filter.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            lFilter.add(entry.getKey() + "=?");
            param.add(entry.getValue());
        }
        String sFilter = "where " +
                StringUtil.joinStrings(lFilter, " and ");

        String sql = "delete " + table + "\n" + sFilter;

        return this.execute(sql, param.toArray());
    }

    /**
     * Marks the close request even when the actual close is put off.
     */
    public void close() {
        _closeInvoked = true;
        logger.debug(this+".largeQueryCount="+largeQueryCount);
        // open large queries still need the connection; the last one closes it
        if (largeQueryCount > 0) {
            logger.debug(this +
                    ":close() method is invoked, but keep open until " +
                    "AutonomousRecortSet close me");
            return;
        }
        _close();
    }
    
    /**
     * Does nothing when conn is already null, so calling it again is harmless; if conn.close
     * throws, conn and _closed are left unchanged.
     */
    private void _close(){
        try {
            if (conn != null) {
                conn.close();
                logger.debug(this + "::closed");
                conn = null;
                _closed = true;
            }
        } catch (SQLException e) {
            logger.error(SimpleException.getStack(e));
            throw new SysException(e);
        }    	
    }


    /**
     * Wraps a failed commit in SysException after logging its stack.
     */
    public void commit() {
        try {
            conn.commit();
        } catch (SQLException e) {
            logger.error(SimpleException.getStack(e));
            throw new SysException(e);
        }
    }

    /**
     * Wraps a failed rollback in SysException after logging its stack.
     */
    public void rollback() {
        try {
            conn.rollback();
        } catch (SQLException e) {
            logger.error(SimpleException.getStack(e));
            throw new SysException(e);
        }
    }


    /**
     * For example, {"a", null} gives "1=(java.lang.String)a\n2=null"; substring(1) drops the
     * newline added before the first entry.
     */
    private String arrayDesc(Object[] array) {
        String result = "";
        if (array == null || array.length <= 0) {
            return result;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            sb.append('\n');
            sb.append(((i + 1) + "="));
            if (array[i] == null) {
                sb.append("null");
            } else {
                sb.append(
                        "(" + array[i].getClass().getName() + ")" + array[i].toString());
            }
        }
        result = sb.substring(1);
        return result;
    }


     /**
      * The three placeholders are bound in order: application and module go to set_module, and
      * clientInfo goes to set_client_info. It runs through execute, so a failure rolls back.
      */
     public void traceOracle(String application, String module,
                             String clientInfo) {
        String sql = "begin \n" +
                "dbms_application_info.set_module(?,?);\n" +
                "dbms_application_info.set_client_info(?);\n" +
                "end;";
        this.execute(sql, new Object[] {application, module, clientInfo});
    }

    /**
     * Closes a session that is still open; close may still put this off if large queries remain
     * open.
     */
    public void finalize() throws Throwable {
        if (!_closed) {
            close();
            logger.warn("DBSession closed on finalize: " + this);
        }
        logger.debug(this + "::destroyed");
        super.finalize();
    }

    /**
     * Reports closed when the flag is set, when the driver says so, or when the driver's check
     * itself fails.
     */
    public boolean isClosed() {
        try {
            if (_closed || conn.isClosed()) {
                return true;
            }
        } catch (SQLException e) {
            return true;
        }
        return false;
    }


    public long getQueryLimit() {
        return queryLimit;
    }

    /**
     * Affects only later calls to query, since the value is read when each RecordList is built.
     */
    public void setQueryLimit(long queryLimit) {
        this.queryLimit = queryLimit;
    }


    /**
     * Trace is switched off around the call and restored afterwards, so this metadata call is not
     * logged at debug level.
     */
    public void setModule(String moduleName, String actionName) {
        boolean traceValue = trace;
        this.setTrace(false);{
            String sql = "{call dbms_application_info.set_module(?,?)}";
            this.call(sql, "ii", new Object[]{moduleName, actionName});
        }
        this.setTrace(traceValue);
    }

    /**
     * Sets only the action part of the session's application info, with logging switched off as in
     * setModule.
     */
    public void setAction(String actionName) {
        boolean traceValue = trace;
        this.setTrace(false);{
            String sql = "{call dbms_application_info.set_action(?)}";
            this.call(sql, "i", new Object[]{actionName});
        }
        this.setTrace(traceValue);
    }

    /**
     * Sets the session's client info, with logging switched off as in setModule.
     */
    public void setClientInfo(String clientInfo) {
        boolean traceValue = trace;
        this.setTrace(false);{
            String sql = "{call dbms_application_info.set_client_info(?)}";
            this.call(sql, "i", new Object[]{clientInfo});
        }
        this.setTrace(traceValue);
    }


    /**
     * Each open large-query result counts once, and close defers while the count is positive.
     */
    public void largeQueryIncrease() {
        largeQueryCount++;
    }

    /**
     * Releases the connection once the count reaches zero and close has already been called. For
     * example, with two large queries open and close already called, the first decrease leaves 1
     * and the second runs _close.
     */
    public void largeQueryDecrease() {
        largeQueryCount--;
        if (largeQueryCount <= 0 && _closeInvoked) {
        	_close();
        }
    }

}
