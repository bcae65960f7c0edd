/*
 * Holds one parsed configuration entry, stored by DBHelper under its property key.
 */
package com.garnonia.dbproxy.client;

class DbInfo {
    String user;
    String password;
    String host;
    String sid;
    int port;
}
