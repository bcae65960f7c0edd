/*
 * Stand-in for Oracle's thin JDBC driver under its older name; see oracle.jdbc.OracleDriver.
 */
package oracle.jdbc.driver;

public class OracleDriver extends oracle.jdbc.OracleDriver {
}
