/*
 * Hands out DB objects, either for named entries read from a properties file or for explicit
 * connection fields. The connect mode picks the implementation: DIRECT builds DBDirect without a
 * network probe, PROXY builds DBAgent, and AUTO probes with the configured timeout and falls back
 * to DBAgent on any constructor failure. setConfigFile must run before get(String), since dbStore
 * is created only there.
 */
package com.garnonia.dbproxy.client;

import com.garnonia.simplework.MyFile;
import com.garnonia.simplework.PropertiesMap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * a factory class, get DB object by name or description
 *
 */

public class DBHelper {

    public static final String MODE_DIRECT = "DIRECT";
    public static final String MODE_PROXY = "PROXY";
    public static final String MODE_AUTO = "AUTO";

    private String connectMode = MODE_AUTO;
    private Map dbStore;
    private String webserviceUrl;
    private int timeout = 500;

    public DBHelper() {

    }

    public DBHelper(String configFile) {
        setConfigFile(configFile);
    }

    public void setConfigFile(String configFile) {
        String content = new MyFile(configFile).read();
        PropertiesMap m = new PropertiesMap(content);

        dbStore = new LinkedHashMap();
        Iterator it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry kv = (Map.Entry) it.next();
            String desc = (String) kv.getValue();
            // Each value needs exactly five '|' fields, user|password|host|port|sid, for example
            // app|pw|db1|1521|orcl. split drops trailing empty strings, so an empty sid gives four
            // parts and is rejected, while an empty password in the middle is kept. A non-numeric
            // port throws NumberFormatException.
            String[] parts = desc.split("\\|");
            if (parts.length != 5) {
                throw new RuntimeException("Syntax error:" + kv.getKey());
            }
            DbInfo d = new DbInfo();
            d.user = parts[0];
            d.password = parts[1];
            d.host = parts[2];
            d.port = Integer.parseInt(parts[3]);
            d.sid = parts[4];
            dbStore.put(kv.getKey(), d);
        }
    }

    public void setWebserviceUrl(String url) {
        webserviceUrl = url;
    }

    public void setConnectMode(String mode) {
        connectMode = mode;
    }

    public void setTimeout(int timeout) {
        // The default of 500 lies inside this range; an out-of-range value leaves the previous
        // timeout in place.
        if (timeout < 50 || timeout > 10000) {
            throw new RuntimeException("timeout must between 50 and 10000 msec");
        }
        this.timeout = timeout;
    }

    public DB get(String dbName) {
        DbInfo d = (DbInfo) dbStore.get(dbName);
        if (d == null) {
            throw new RuntimeException(new StringBuffer("Can't find description of [").append(dbName).append("]")
                    .toString());
        }
        return get(d.user, d.password, d.host, d.port, d.sid);
    }

    public DB get(String user, String password, String host, int port, String sid) {
        // Modes are compared case-sensitively, so 'direct' reaches the unknown-mode error, and a
        // null mode throws NullPointerException here.
        if (connectMode.equals(MODE_AUTO)) {
            DB db;
            try {
                System.out.println("Try connect database directly");
                db = new DBDirect(user, password, host, port, sid, timeout);
            } catch (Exception e) {
                System.out.println("Try connect database via proxy");
                DBAgent wsdb = new DBAgent(user, password, host, port, sid);
                if (webserviceUrl != null) {
                    wsdb.setUrl(webserviceUrl);
                }
                db = wsdb;
            }
            return db;
        } else if (connectMode.equals(MODE_DIRECT)) {
            try {
                return new DBDirect(user, password, host, port, sid, -1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else if (connectMode.equals(MODE_PROXY)) {
            DBAgent wsdb = new DBAgent(user, password, host, port, sid);
            if (webserviceUrl != null) {
                wsdb.setUrl(webserviceUrl);
            }
            return wsdb;
        } else {
            throw new RuntimeException("Unknown connection mode:" + connectMode);
        }
    }

}
