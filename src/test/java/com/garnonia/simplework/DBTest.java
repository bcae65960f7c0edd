/*
 * Builds a DBSession for the tests from an Oracle connection whose URL, user and password come
 * from the db.url, db.user and db.password system properties, with defaults when they are absent.
 * Each call opens a new connection with tracing off, and any failure, such as an unreachable
 * database, is rethrown as SysException.
 */
package com.garnonia.simplework;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.driver.OracleDriver;

public class DBTest {
    public static DBSession getDB() {
        try {
            DriverManager.registerDriver(new OracleDriver());
            // Settings name the database; the pom points them at the stand-in of stubs/.
            Connection connection = DriverManager.getConnection(
                System.getProperty("db.url", "jdbc:oracle:thin:@203.0.113.10:1535:testdb"),
                System.getProperty("db.user", "<DB_USER>"), System.getProperty("db.password", "<DB_PASSWORD>"));
            DBSession db = new DBSession(connection);
            db.setTrace(false);
            return db;
        } catch (Exception e) {
            throw new SysException(e);
        }
    }
}
