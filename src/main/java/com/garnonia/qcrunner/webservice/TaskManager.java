/*
 * Task operations against a database whose connection details come from an ADO-style string. Each
 * public method opens a new DBSession on a pooled connection, keeps it in the db field and runs
 * one query, function or procedure. getNewTask claims a task for a host, loadTaskByID and
 * getTaskStatus read tasks, updateTask writes run results, and abortCurrentTasks acts on a host's
 * tasks. Methods with a finally block call closeDB even when the database call throws.
 */
package com.garnonia.qcrunner.webservice;

import com.garnonia.dbproxy.convert.AdoStrParser;
import com.garnonia.dbproxy.pool.ConnectionPool;
import com.garnonia.simplework.DBSession;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskManager {

    /**
     * Parsed again on every openDB call.
     */
    String adoString;

    public TaskManager(String adoString) {
        this.adoString = adoString;
    }

    DBSession db;

    /**
     * Each call builds a new session and parser, and takes the connection from ConnectionPool with
     * the parsed user, password, host, port and sid.
     */
    private void openDB() {
        db = new DBSession();

        AdoStrParser p = new AdoStrParser();
        p.setAdoStr(adoString);
        Connection conn = ConnectionPool.getConnection(p.user, p.password,
                p.host, p.port, p.sid);
        db.setConn(conn);
    }

    /**
     * Nulls db after closing, so a second call does nothing.
     */
    private void closeDB() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Each row becomes one config_name=config_value string through the SQL concatenation; an empty
     * table gives an empty array.
     */
    public String[] loadExtConfigLines() {
        openDB();

        List list = db.querySingleColumnClose(
                "select config_name||'='||config_value as config_item\n"
                        + " from qc_run_config", new Object[] {});
        String[] s = new String[list.size()];
        int i = 0;
        for (Iterator it = list.iterator(); it.hasNext();) {
            String item = (String) it.next();
            s[i++] = item;
        }

        return s;
    }

    /**
     * The host goes to auto_test_pkg.get_task, and the commit keeps any change that function made.
     * Its text result is parsed as an Integer; a null or non-numeric result makes the constructor
     * throw, and the session is still closed.
     */
    public Integer getNewTask(String host) {
        openDB();
        try {
            String sTaskID = db.callFunction(
                    "auto_test_pkg.get_task", "i", new Object[] {
                        host
                    });
            db.commit();
            return new Integer(sTaskID);
        } finally {
            closeDB();
        }
    }

    
    /**
     * Same pattern as getNewTask: call, commit, then close in finally.
     */
    public void abortCurrentTasks(String host) {
        openDB();
        try {
            db.callProcedure("auto_test_pkg.abortCurrentTasks", "i",
                    new Object[] { host});
            db.commit();
        } finally {
            closeDB();
        }
    }

    /**
     * Gives one key=value string per column of the first matching row, with null shown as empty;
     * no match gives an empty array. The order follows the row map's iteration.
     */
    public String[] loadTaskByID(Integer taskID) {
        openDB();
        List list = db.queryClose("select * from qc_run_task where id=?",
                new Object[] { taskID});

        String[] s = new String[0];
        if (list.size() > 0) {
            Map row = (Map) list.get(0);
            s = new String[row.size()];
            int i = 0;
            for (Iterator it = row.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                Object v = entry.getValue();
                s[i++] = entry.getKey() + "="
                        + (v == null ? "" : v.toString());
            }
        }

        return s;
    }

    /**
     * closeDB can run before the rows are read, since the list is already in memory. A missing id
     * gives an empty string.
     */
    public String getTaskStatus(Integer taskID) {
        openDB();

        List list = db.queryClose("select status from qc_run_task where id=?",
                new Object[] { taskID});
        closeDB();
        if (list.size() == 0) {
            return "";
        }
        Map row = (Map) list.get(0);
        return (String) row.get("status");
    }

    /**
     * Parameters follow the SET order, with taskID last for the WHERE clause. Every listed column
     * is written on each call, so callers must pass current values for fields they don't mean to
     * change.
     */
    public void updateTask(Integer taskID, String status, String result,
            String runMessage, String startTime, String endTime,
            Integer passCount, Integer failCount, String driveMachine,
            String runHost, String updatedDate, String updatedUser) {
        openDB();
        db
                .executeClose(
                        "update qc_run_task\n"
                                + "  set status=?, result=?,\n"
                                + "  run_message=?, start_time=?, end_time=?,"
                                + "pass_count=?, fail_count=?,\n"
                                + "  drive_machine=?, run_host=?,\n"
                                + "  updated_date=?, updated_user=? \n"
                                + "where id=?", new Object[] { status, result,
                                runMessage, startTime, endTime, passCount,
                                failCount, driveMachine, runHost, updatedDate,
                                updatedUser, taskID});
    }
    
    /**
     * The id comes from the database function custom_qc.get_testset_id, given the project's
     * db_name and the path. The result is cast to String.
     */
    public String getTestsetId(String domain, String project, String path) {
        openDB();

        Object obj = db.querySimpleClose(
                "select custom_qc.get_testset_id(db_name, ?) as id "
                        + "from qc_projects "
                        + "where domain=? and project=?", new Object[] { path,
                        domain, project});
        return (String) obj;
    }
}
