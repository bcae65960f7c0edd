/*
 * Adapts the per-call operations of DBExecutor4J to string-based entry points. Each ADO method
 * parses an ADO-style connection string into user, password, host, port and sid. It then decodes
 * the Base64 parameter string into an Object array, runs the matching DBExecutor4J operation, and
 * turns the result back into a string with StringConvert. parseAdoString returns the parsed fields
 * as a map, and openADO opens a session on the inherited field from such a string.
 */
package com.garnonia.dbproxy;

import com.garnonia.dbproxy.convert.StringConvert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for web service class, do most common work
 * all public methods can be published as web service
 *
 */

public class DBExecutor extends DBExecutor4J {

    /**
     * Two-way mapping between an ADO connection string and its separate fields: setAdoStr parses
     * one, setConnectionInfo builds one, and both fill every field.
     */
    class AdoStrParser {
        String user;
        String password;
        String host;
        String sid;
        int port;
        String adoString;

        void setAdoStr(String adoStr) {
            adoString = adoStr;
            // Items are split on ';' and each item on its first '=', so values may hold '=' but
            // not ';'. An item with no '=' makes kv[1] throw ArrayIndexOutOfBoundsException. Keys
            // are lowercased and trimmed, so 'User ID' and ' user id' match.
            String[] items = adoStr.split(";"); // split items
            Map itemMap = new HashMap();
            for (int i = 0; i < items.length; i++) { // split items' key and value, add to map
                String[] kv = items[i].split("=", 2);
                itemMap.put(kv[0].toLowerCase().trim(), kv[1].trim());
            }

            String tns = (String) itemMap.get("data source"); // get tns info
            // Host, port and sid must appear in that order inside the Data Source value; for
            // example (host=db1)(port=1521)...(sid=orcl) gives host 'db1', port 1521, sid 'orcl'.
            // Groups are not trimmed, so 'port= 1521' makes parseInt throw. If the pattern did not
            // match, group() throws IllegalStateException, and a missing Data Source item leaves
            // tns null for the matcher.
            Pattern pt = Pattern.compile(
                    ".*\\(\\s*host\\s*=([^\\)]*)\\).*\\(\\s*port\\s*=([^\\)]*)\\).*\\(\\s*sid\\s*=([^\\)]*)\\).*",
                    Pattern.CASE_INSENSITIVE);
            Matcher mt = pt.matcher(tns);
            mt.matches();
            host = mt.group(1);
            port = Integer.parseInt(mt.group(2));
            sid = mt.group(3);

            user = (String) itemMap.get("user id");
            password = (String) itemMap.get("password");
        }

        void setConnectionInfo(String user, String password, String host, int port, String sid) {
            this.user = user;
            this.password = password;
            this.host = host;
            this.port = port;
            this.sid = sid;
            // The output parses back through setAdoStr to the same fields, provided user and
            // password hold no ';' and host and sid hold no ')'.
            adoString = new StringBuffer("Provider=MSDAORA;User ID=").append(user).append("; Password=").append(password)
                    .append("; Data Source=(description=(address=(protocol=tcp)(host=").append(host).append(")(port=")
                    .append(port).append("))(connect_data=(sid=").append(sid).append(")))").toString();
        }
    }

    /**
     * Leaves the opened session in the inherited dbc field; nothing in this method closes it.
     */
    void openADO(String adoConnectString) {
        com.garnonia.dbproxy.convert.AdoStrParser sp = new com.garnonia.dbproxy.convert.AdoStrParser();
        sp.setAdoStr(adoConnectString);
        open(sp.user, sp.password, sp.host, sp.port, sp.sid);
    }

    public String openQueryStr(String user, String password, String host, int port, String sid, String sql, Object[] params) {
        List rows = openQuery(user, password, host, port, sid, sql, params);
        return StringConvert.tableToString(rows);
    }

    public String openQueryParam(String adoStr, String sql, String b64params) {
        com.garnonia.dbproxy.convert.AdoStrParser sp = new com.garnonia.dbproxy.convert.AdoStrParser();
        sp.setAdoStr(adoStr);
        Object[] params = StringConvert.Base64U16BEDecodeArray(b64params);
        List rows = openQuery(sp.user, sp.password, sp.host, sp.port, sp.sid, sql, params);
        return StringConvert.tableToString(rows);
    }

    public int openExecParam(String adoStr, String sql, String b64params) {
        com.garnonia.dbproxy.convert.AdoStrParser sp = new com.garnonia.dbproxy.convert.AdoStrParser();
        sp.setAdoStr(adoStr);
        Object[] params = StringConvert.Base64U16BEDecodeArray(b64params);
        return openExecute(sp.user, sp.password, sp.host, sp.port, sp.sid, sql, params);
    }

    public String openCallFunc(String adoStr, String funcName, String paramDesc, String b64params) {
        com.garnonia.dbproxy.convert.AdoStrParser sp = new com.garnonia.dbproxy.convert.AdoStrParser();
        sp.setAdoStr(adoStr);
        Object[] params = StringConvert.Base64U16BEDecodeArray(b64params);
        // resultArray holds the function return at index 0 and the parameters after it, and the
        // whole array is encoded as one string.
        Object[] resultArray = openCallFunction(sp.user, sp.password, sp.host, sp.port, sp.sid, funcName, paramDesc, params);
        return StringConvert.Base64U16BEEncodeArray(resultArray);
    }

    public String openCallProc(String adoStr, String procName, String paramDesc, String b64params) {
        com.garnonia.dbproxy.convert.AdoStrParser sp = new com.garnonia.dbproxy.convert.AdoStrParser();
        sp.setAdoStr(adoStr);
        Object[] params = StringConvert.Base64U16BEDecodeArray(b64params);
        openCallProcedure(sp.user, sp.password, sp.host, sp.port, sp.sid, procName, paramDesc, params);
        // The params array itself is encoded, so whatever the procedure call left in it is what
        // the caller gets back.
        return StringConvert.Base64U16BEEncodeArray(params);
    }

    public Map parseAdoString(String adoString) {
        Map m = new HashMap();
        com.garnonia.dbproxy.convert.AdoStrParser p = new com.garnonia.dbproxy.convert.AdoStrParser();
        p.setAdoStr(adoString);
        m.put("user", p.user);
        m.put("password", p.password);
        m.put("host", p.host);
        // Port is boxed because a Map holds only objects.
        m.put("port", new Integer(p.port));
        m.put("sid", p.sid);
        return m;
    }
}
