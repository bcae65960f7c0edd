/*
 * Implements DB by sending each operation as a SOAP call, through the Apache Axis client, to a
 * remote service whose operation names match DBExecutor4J's public methods. The connection fields
 * from the DB base class travel with every call, with port boxed as Integer. Remote results are
 * mapped back to the DB contract: query text becomes rows through StringConvert.stringToTable, and
 * returned parameter arrays are copied into the caller's array after Calendar values become Date.
 * Any exception is passed to SimpleException.check, and its result is thrown.
 */
package com.garnonia.dbproxy.client;

import com.garnonia.dbproxy.convert.DateConvert;
import com.garnonia.dbproxy.convert.StringConvert;
import com.garnonia.simplework.SimpleException;

import java.net.URL;
import java.util.Calendar;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/**
 * a DB implementation used to execute db operation using webservice
 * the webservice is responsible for executing the remote operation
 *
 */

public class DBAgent extends DB {

    private String serviceUrl = "https://203.0.113.10:8080/soapproxy/DBRunner.jws?wsdl";
    /**
     * One Service is shared. getCall creates a fresh Call from it for each operation and points it
     * at the current serviceUrl, so setUrl affects later calls only.
     */
    private Service service = new Service();

    public DBAgent(String user, String password, String host, int port, String sid) {
        super(user, password, host, port, sid);
    }

    public void setUrl(String url) {
        serviceUrl = url;
    }

    public String getUrl() {
        return serviceUrl;
    }

    public List query(String sql, Object[] params) {
        try {
            Call call = getCall("openQueryStr");
            Object result = call.invoke(new Object[] { user, password, host, new Integer(port), sid, sql, params });
            return StringConvert.stringToTable((String) result);
        } catch (Exception e) {
            throw SimpleException.check(e);
        }
    }

    public int execute(String sql, Object[] params) {
        try {
            Call call = getCall("openExecute");
            Object result = call.invoke(new Object[] { user, password, host, new Integer(port), sid, sql, params });
            return ((Integer) result).intValue();
        } catch (Exception e) {
            throw SimpleException.check(e);
        }
    }

    public void callProcedure(String procName, String paramDesc, Object[] params) {
        try {
            Call call = getCall("openCallProcedure");
            Object result = call.invoke(new Object[] { user, password, host, new Integer(port), sid, procName, paramDesc, params });
            Object[] retParams = (Object[]) result;
            prepareParamsOut(retParams);
            // Copies by index into the caller's array so that output parameters appear there. A
            // returned array longer than params makes this throw, and the catch rethrows it.
            for (int i = 0; i < retParams.length; i++) {
                params[i] = retParams[i];
            }
        } catch (Exception e) {
            throw SimpleException.check(e);
        }
    }

    public String callFunction(String funcName, String paramDesc, Object[] params) {
        try {
            Call call = getCall("openCallFunction");
            Object result = call.invoke(new Object[] { user, password, host, new Integer(port), sid, funcName, paramDesc, params });
            Object[] retParams = (Object[]) result;
            prepareParamsOut(retParams);
            // The remote array starts with the function return value, so values shift by one: with
            // two params, retParams is [ret, p0, p1] and params[0] receives retParams[1].
            for (int i = 0; i < params.length; i++) {
                params[i] = retParams[i + 1];
            }
            return (String) retParams[0];
        } catch (Exception e) {
            throw SimpleException.check(e);
        }
    }

    private Call getCall(String method) throws Exception {
        Call call = (Call) service.createCall();
        call.setTargetEndpointAddress(new URL(serviceUrl));
        call.setOperationName(new QName("http://soapinterop.org/", method));
        return call;
    }

    private void prepareParamsOut(Object[] params) {
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Calendar) { // convert Calendar type to Date
                params[i] = DateConvert.convertToDate((Calendar) params[i]);
            }
        }
    }
}
