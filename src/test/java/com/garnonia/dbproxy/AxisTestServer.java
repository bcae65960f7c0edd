/*
 * Starts one SimpleAxisServer per JVM with the webapp's server-config.wsdd and returns the base
 * URL of its services. Because start is synchronized and checks url, later callers reuse the
 * running server.
 */
package com.garnonia.dbproxy;

import java.net.ServerSocket;

import com.garnonia.dbproxy.convert.AdoStrParser;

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
            AdoStrParser ado = new AdoStrParser();
            ado.setConnectionInfo(System.getProperty("db.user"), System.getProperty("db.password"),
                    System.getProperty("db.host"), Integer.parseInt(System.getProperty("db.port")),
                    System.getProperty("db.sid"));
            // The connection string is published as this system property before the server starts.
            System.setProperty("RunTaskManager.adoString", ado.adoString);
            SimpleAxisServer server = new SimpleAxisServer();
            server.setMyConfig(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
            // Port 0 lets the operating system choose a free port, and getLocalPort then reports
            // the port it chose.
            ServerSocket socket = new ServerSocket(0);
            server.setServerSocket(socket);
            server.start(true);
            url = "http://localhost:" + socket.getLocalPort() + "/axis/services/";
        }
        return url;
    }
}
