package com.garnonia.dbproxy.client;

/**
 * Network utility
 *
 */

public class NetUtil {

    /**
     * test if can connect to specified host and port
     * @param host host's domain name or ip address
     * @param port port number
     * @param timeout timeout milliseconds
     * @return true if the connection test finished within the timeout, otherwise false
     */
    public static boolean canConnect(String host, int port, int timeout) {
        try {
            Thread testThread = new Thread(new Tester(host, port, timeout));
            testThread.start();
            testThread.join(timeout);
            if (!testThread.isAlive()) {
                return true;
            } else {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
    }
}
