/*
 * Calls the DBRunner and RunTaskManager SOAP operations through an Axis client on the in-process
 * server and checks what comes back against rows the test writes itself. setUp builds a single
 * connection string from the db.* system properties and seeds the scratch, config, task, project
 * and testset tables through a direct DBSession, committing before it closes. DBRunner is
 * exercised in two argument styles: the five separate settings with plain parameter arrays, or
 * that one string with parameters packed by Base64U16BEEncodeArray.
 */
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

import com.garnonia.dbproxy.AxisTestServer;
import com.garnonia.dbproxy.convert.AdoStrParser;
import com.garnonia.dbproxy.convert.StringConvert;
import com.garnonia.simplework.DBSession;
import com.garnonia.simplework.DBTest;

import junit.framework.TestCase;

/**
 * DBRunner and RunTaskManager called over SOAP, as their clients call them, on the stand-in.
 */
public class SoapServicesTest extends TestCase {
    String user = System.getProperty("db.user");
    String password = System.getProperty("db.password");
    String host = System.getProperty("db.host");
    /**
     * Boxed so it can go straight into the Object[] of SOAP arguments; if db.port is not set,
     * Integer.valueOf throws NumberFormatException and no test instance can be built.
     */
    Integer port = Integer.valueOf(System.getProperty("db.port"));
    String sid = System.getProperty("db.sid");
    /**
     * Filled in by setUp; the Param, Func and Proc operations take this one string in place of the
     * five settings.
     */
    String ado;

    /**
     * Builds a new Axis Call for every request; AxisTestServer.start starts the server only on its
     * first use and returns the base URL, to which the service name is appended. invoke returns
     * the deserialized result, or throws AxisFault when the server answers with a fault.
     */
    private Object call(String service, String operation, Object[] args) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(new URL(AxisTestServer.start() + service));
        call.setOperationName(new QName("http://soapinterop.org/", operation));
        return call.invoke(args);
    }

    /**
     * The five settings go first, then sql and params, which is the argument order of the DBRunner
     * operations that take separate settings.
     */
    private Object db(String operation, String sql, Object[] params) throws Exception {
        return call("DBRunner", operation, new Object[] {user, password, host, port, sid, sql, params});
    }

    protected void setUp() throws Exception {
        AdoStrParser parser = new AdoStrParser();
        // setConnectionInfo leaves the joined string in the parser's public adoString field.
        parser.setConnectionInfo(user, password, host, port.intValue(), sid);
        ado = parser.adoString;
        DBSession db = DBTest.getDB();
        db.execute("create table if not exists ut_soap(id integer, amount number, name varchar2(20))", null);
        db.execute("delete from ut_soap", null);
        db.execute("insert into ut_soap values (?, ?, ?)", new Object[] {"1", "2.5", "甲"});
        // The config table is emptied and given one row, so loadExtConfigLines must return exactly
        // the single line timeout=30.
        db.execute("delete from qc_run_config", null);
        db.execute("insert into qc_run_config values (?, ?)", new Object[] {"timeout", "30"});
        // Only tasks 9001 and 9002 are replaced: 9001 is WAITING, the task getNewTask should hand
        // out, and 9002 is RUNNING, the one abortCurrentTasks should mark.
        db.execute("delete from qc_run_task where id in (?, ?)", new Object[] {"9001", "9002"});
        String task = "insert into qc_run_task(id, status, run_host) values (?, ?, ?)";
        db.execute(task, new Object[] {"9001", "WAITING", "ut_host"});
        db.execute(task, new Object[] {"9002", "RUNNING", "ut_host"});
        db.execute("delete from qc_projects where domain=?", new Object[] {"UT"});
        db.execute("insert into qc_projects values (?, ?, ?)", new Object[] {"UT", "PROJ", "ut_db"});
        db.execute("delete from qc_testsets where db_name=?", new Object[] {"ut_db"});
        // The Java escape yields a single backslash, so the stored path is the same text that
        // getTestsetId is later called with.
        db.execute("insert into qc_testsets values (?, ?, ?)", new Object[] {"ut_db", "Root\\set1", "101"});
        db.commit();
        db.close();
    }

    /**
     * openQueryStr returns the whole result as one encoded string, and after stringToTable its
     * header keeps the lower-case names of the select list. openQuery returns an array of maps
     * keyed in upper case instead.
     */
    public void testDBRunnerQueries() throws Exception {
        List rows = StringConvert.stringToTable((String) db("openQueryStr",
                "select id, amount, name from ut_soap where id=?", new Object[] {"1"}));
        assertEquals("id:number,amount:number,name:string", rows.toString());
        assertEquals("甲", ((Map) rows.get(0)).get("name"));
        Object[] maps = (Object[]) db("openQuery", "select name from ut_soap", null);
        assertEquals("甲", ((Map) maps[0]).get("NAME"));
        // openQueryParam takes the connection string and Base64-packed parameters, and the amount
        // comes back as the text 2.5.
        rows = StringConvert.stringToTable((String) call("DBRunner", "openQueryParam", new Object[] {ado,
                "select amount from ut_soap where name=?", StringConvert.Base64U16BEEncodeArray(new Object[] {"甲"})}));
        assertEquals("2.5", ((Map) rows.get(0)).get("amount"));
    }

    /**
     * The insert adds id 2, so the update matching id>=1 touches both rows and returns 2. The
     * count read through a separate session shows that each call committed.
     */
    public void testDBRunnerExecuteCommits() throws Exception {
        assertEquals(Integer.valueOf(1), db("openExecute", "insert into ut_soap(id) values (?)", new Object[] {"2"}));
        assertEquals(Integer.valueOf(2), call("DBRunner", "openExecParam", new Object[] {ado,
                "update ut_soap set name=? where id>=?", StringConvert.Base64U16BEEncodeArray(new Object[] {"乙", "1"})}));
        assertEquals("2", DBTest.getDB().querySimpleClose("select count(*) from ut_soap where name=?", new Object[] {"乙"}));
    }

    /**
     * With description i and input 4, gn_func returns [8, 4], the function result followed by the
     * parameter as sent. With description o and input 5, gn_proc returns [10], its parameters
     * after the call. Both double their input.
     */
    public void testDBRunnerCalls() throws Exception {
        Object[] result = (Object[]) call("DBRunner", "openCallFunction",
                new Object[] {user, password, host, port, sid, "gn_func", "i", new Object[] {"4"}});
        assertEquals("[8, 4]", Arrays.asList(result).toString());
        result = (Object[]) call("DBRunner", "openCallProcedure",
                new Object[] {user, password, host, port, sid, "gn_proc", "o", new Object[] {"5"}});
        assertEquals("[10]", Arrays.asList(result).toString());
        // The Base64 variants pack the same results into one encoded string, so an input of 21
        // gives 42.
        String b64 = (String) call("DBRunner", "openCallFunc",
                new Object[] {ado, "gn_func", "i", StringConvert.Base64U16BEEncodeArray(new Object[] {"21"})});
        assertEquals("[42, 21]", Arrays.asList(StringConvert.Base64U16BEDecodeArray(b64)).toString());
        b64 = (String) call("DBRunner", "openCallProc",
                new Object[] {ado, "gn_proc", "o", StringConvert.Base64U16BEEncodeArray(new Object[] {"21"})});
        assertEquals("[42]", Arrays.asList(StringConvert.Base64U16BEDecodeArray(b64)).toString());
        // parseAdoString turns the string back into a map, and its five entries must equal the
        // settings setUp started from.
        Map m = (Map) call("DBRunner", "parseAdoString", new Object[] {ado});
        assertEquals(user + "," + password + "," + host + "," + port + "," + sid,
                m.get("user") + "," + m.get("password") + "," + m.get("host") + "," + m.get("port") + "," + m.get("sid"));
    }

    /**
     * The fault for a result that is too large must name the limit of 100, and a failing statement
     * must put the driver's exception class name into the fault string.
     */
    public void testDBRunnerFaults() throws Exception {
        assertFault("rows limit exceeded:100", "openQueryStr", "select seq from seq_1_to_101", null);
        assertFault("SQLSyntaxErrorException", "openExecute", "bad statement", null);
        try {
            // A string without a Data Source part cannot be parsed, and the client sees this as a
            // fault.
            call("DBRunner", "parseAdoString", new Object[] {"User ID=a; Password=b"});
            fail();
        } catch (AxisFault f) {
            // no data source
        }
    }

    /**
     * fail() throws AssertionFailedError, which is not an AxisFault, so the catch does not swallow
     * it when no fault occurs.
     */
    private void assertFault(String text, String operation, String sql, Object[] params) throws Exception {
        try {
            db(operation, sql, params);
            fail();
        } catch (AxisFault f) {
            assertTrue(f.getFaultString(), f.getFaultString().indexOf(text) >= 0);
        }
    }

    /**
     * getNewTask hands out the waiting task once and returns 0 on the next call, so the order of
     * the calls matters. abortCurrentTasks then turns the host's running task into ABORTED, and an
     * unknown id gives an empty status.
     */
    public void testRunTaskManager() throws Exception {
        assertEquals("[timeout=30]", Arrays.asList((Object[]) call("RunTaskManager", "loadExtConfigLines", new Object[0])).toString());
        assertEquals(Integer.valueOf(9001), call("RunTaskManager", "getNewTask", new Object[] {"ut_host"}));
        assertEquals(Integer.valueOf(0), call("RunTaskManager", "getNewTask", new Object[] {"ut_host"}));
        assertEquals("RUNNING", call("RunTaskManager", "getTaskStatus", new Object[] {Integer.valueOf(9001)}));
        call("RunTaskManager", "abortCurrentTasks", new Object[] {"ut_host"});
        assertEquals("ABORTED", call("RunTaskManager", "getTaskStatus", new Object[] {Integer.valueOf(9002)}));
        assertEquals("", call("RunTaskManager", "getTaskStatus", new Object[] {Integer.valueOf(-1)}));
        // The arguments are id, status, result, message, start and end time, pass and fail counts,
        // drive machine, run host, update time and user, which is the order loadTaskByID lists its
        // columns in.
        call("RunTaskManager", "updateTask", new Object[] {Integer.valueOf(9001), "FINISHED", "PASS", "ok",
            "2026-01-02 10:00:00", "2026-01-02 10:05:00", Integer.valueOf(3), Integer.valueOf(1), "drive1", "ut_host",
            "2026-01-02 10:06:00", "tester"});
        // loadTaskByID returns one NAME=value line per column, and an unknown id gives an empty
        // array.
        List lines = Arrays.asList((Object[]) call("RunTaskManager", "loadTaskByID", new Object[] {Integer.valueOf(9001)}));
        assertEquals("[ID=9001, STATUS=FINISHED, RESULT=PASS, RUN_MESSAGE=ok, START_TIME=2026-01-02 10:00:00, "
                + "END_TIME=2026-01-02 10:05:00, PASS_COUNT=3, FAIL_COUNT=1, DRIVE_MACHINE=drive1, RUN_HOST=ut_host, "
                + "UPDATED_DATE=2026-01-02 10:06:00, UPDATED_USER=tester]", lines.toString());
        assertEquals(0, ((Object[]) call("RunTaskManager", "loadTaskByID", new Object[] {Integer.valueOf(-1)})).length);
        assertEquals("101", call("RunTaskManager", "getTestsetId", new Object[] {"UT", "PROJ", "Root\\set1"}));
    }
}
