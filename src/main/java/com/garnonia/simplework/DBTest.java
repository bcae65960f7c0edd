package com.garnonia.simplework;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.driver.OracleDriver;

public class DBTest {
    /**
     * Every call registers the driver, opens a new connection and turns tracing off. Any failure
     * is rethrown as a SysException.
     */
    public static DBSession getDB() {
        try {
            DriverManager.registerDriver(new OracleDriver());
            Connection connection = DriverManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1535:testdb",
                "<DB_USER>", "<DB_PASSWORD>");
            DBSession db = new DBSession(connection);
            db.setTrace(false);
            return db;
        } catch (Exception e) {
            throw new SysException(e);
        }
    }
}
