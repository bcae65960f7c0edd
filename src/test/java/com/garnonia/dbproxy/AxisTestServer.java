package com.garnonia.dbproxy;

import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Starts Axis in this process, once, on a free port with the webapp's own server-config.wsdd.
 */
public class AxisTestServer {
    private static String url;

    /**
     * Gives the services' base URL, ending in "/".
     */
    public static synchronized String start() throws Exception {
        if (url == null) {
            System.setProperty("RunTaskManager.adoString", "Provider=MSDAORA;User ID=" + System.getProperty("db.user")
                    + "; Password=" + System.getProperty("db.password")
                    + "; Data Source=(description=(address=(protocol=tcp)(host=" + System.getProperty("db.host")
                    + ")(port=" + System.getProperty("db.port") + "))(connect_data=(sid=" + System.getProperty("db.sid")
                    + ")))");
            SimpleAxisServer server = new SimpleAxisServer();
            server.setMyConfig(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
            ServerSocket socket = new ServerSocket(0);
            server.setServerSocket(socket);
            server.start(true);
            url = "http://localhost:" + socket.getLocalPort() + "/axis/services/";
        }
        return url;
    }
}
