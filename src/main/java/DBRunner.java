/*
 * Republishes the operations of DBExecutor under a class in the default package, each method
 * passing its arguments unchanged to the inherited implementation and returning its result. There
 * are two call families. The ADO-string methods take one connection string plus parameters packed
 * into a single Base64 string, and return strings. The others take user, password, host, port and
 * sid separately and use plain Object arrays. No state is kept here; connections and sessions live
 * in the parent classes.
 */
import com.garnonia.dbproxy.DBExecutor;

import java.util.List;
import java.util.Map;

public class DBRunner extends DBExecutor{

    public String openCallFunc(String adoStr, String funcName, String paramDesc, String b64params) {
        return super.openCallFunc(adoStr, funcName, paramDesc, b64params);
    }

    public String openCallProc(String adoStr, String funcName, String paramDesc, String b64params) {
        return super.openCallProc(adoStr, funcName, paramDesc, b64params);
    }

    public int openExecParam(String adoStr, String sql, String b64params) {
        return super.openExecParam(adoStr, sql, b64params);
    }

    public String openQueryParam(String adoStr, String sql, String b64params) {
        return super.openQueryParam(adoStr, sql, b64params);
    }

    public List openQuery(String user, String password, String host, int port, String sid, String sql, Object[] params) {
        return super.openQuery(user, password, host, port, sid, sql, params);
    }

    public String openQueryStr(String user, String password, String host, int port, String sid, String sql,
            Object[] params) {
        return super.openQueryStr(user, password, host, port, sid, sql, params);
    }

    public int openExecute(String user, String password, String host, int port, String sid, String sql, Object[] params) {
        return super.openExecute(user, password, host, port, sid, sql, params);
    }

    /**
     * The returned array has the function's return value at index 0 followed by the parameters, so
     * it is one element longer than params.
     */
    public Object[] openCallFunction(String user, String password, String host, int port, String sid, String funcName,
            String paramDesc, Object[] params) {
        return super.openCallFunction(user, password, host, port, sid, funcName, paramDesc, params);
    }

    public Object[] openCallProcedure(String user, String password, String host, int port, String sid, String procName,
            String paramDesc, Object[] params) {
        return super.openCallProcedure(user, password, host, port, sid, procName, paramDesc, params);
    }

    public Map parseAdoString(String adoString) {
        return super.parseAdoString(adoString);
    }

}
