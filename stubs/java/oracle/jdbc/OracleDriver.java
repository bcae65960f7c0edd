/*
 * Stand-in for Oracle's thin JDBC driver (see stubs/README in the project README). It serves
 * jdbc:oracle:thin:@HOST:PORT:SID from the MariaDB server at HOST:PORT, database SID, in
 * sql_mode ORACLE, through MariaDB Connector/J, which does all the real work. Only the two
 * Oracle statements that MariaDB lacks and the project sends are adapted:
 * "alter session set NAME=VALUE" (kept as the session variable @NAME) and
 * "delete TABLE where ..." (without FROM). As Oracle's driver does, getColumnName on the
 * result sets of its statements answers the column's label (the alias where there is one).
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";
    private static final Pattern URL = Pattern.compile("jdbc:oracle:thin:@([^:]+):(\\d+):(\\w+)");
    private static final Pattern ALTER_SESSION = Pattern.compile(
            "\\s*alter\\s+session\\s+set\\s+(\\w+)\\s*=(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DELETE_WITHOUT_FROM = Pattern.compile(
            "^(\\s*delete)(\\s+)(?!from\\s)", Pattern.CASE_INSENSITIVE);

    public OracleDriver() {
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher m = URL.matcher(url);
        if (!m.matches()) {
            throw new SQLException("Bad URL, expected jdbc:oracle:thin:@HOST:PORT:SID: " + url);
        }
        String mariaUrl = "jdbc:mariadb://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3);
        final Connection conn = new org.mariadb.jdbc.Driver().connect(mariaUrl, info);
        Statement st = conn.createStatement();
        try {
            st.execute("set sql_mode='ORACLE,STRICT_ALL_TABLES,ERROR_FOR_DIVISION_BY_ZERO'");
        } finally {
            st.close();
        }
        return (Connection) wrap(conn, Connection.class);
    }

    static Object wrap(final Object target, Class type) {
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] {type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().startsWith("prepare") && args[0] instanceof String) {
                            args[0] = adapt((String) args[0]);
                        }
                        if (target instanceof ResultSetMetaData && method.getName().equals("getColumnName")) {
                            method = ResultSetMetaData.class.getMethod("getColumnLabel", new Class[] {int.class});
                        }
                        Object result;
                        try {
                            result = method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        Class t = method.getReturnType();
                        boolean adapted = Statement.class.isAssignableFrom(t) || ResultSet.class == t
                                || ResultSetMetaData.class == t;
                        return adapted && result != null ? wrap(result, t) : result;
                    }
                });
    }

    static String adapt(String sql) {
        Matcher m = ALTER_SESSION.matcher(sql);
        if (m.matches()) {
            return "set @" + m.group(1) + "=" + m.group(2);
        }
        return DELETE_WITHOUT_FROM.matcher(sql).replaceFirst("$1 from$2");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
