/*
 * Probes a host and port from a thread that NetUtil.canConnect waits on; if the thread is still
 * alive after the wait, the probe has failed.
 */
package com.garnonia.dbproxy.client;

import java.net.Socket;

/**
 * class used to test the validity of the network
 *
 */

class Tester implements Runnable {

    private String host;
    private int port;
    private int delay;

    public Tester(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.delay = timeout;
    }

    public void run() {
        try {
            new Socket(host, port).close();
        } catch (Exception e) {
            try {
                // Sleeping twice the timeout keeps a failed probe alive past canConnect's join,
                // for example 1000 ms against a 500 ms wait.
                Thread.sleep(delay * 2);
            } catch (InterruptedException e1) {
                // do nothing
            }
        }
    }
}
