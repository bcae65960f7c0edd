/*
 * Runs three independent demonstrations from main, each in its own try so a failure in one does
 * not stop the next. A StopMessage is printed as its message only, while any other exception is
 * printed with a stack trace. test1 takes a DBSession through procedure and function calls with
 * out parameters, table creation, inserts, a commit, a query and a drop, and ends with a block
 * that raises an application error. test2 divides by zero in Java and test3 divides by zero in a
 * database block.
 */
package com.garnonia.simplework;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OracleDriver;

public class Demo {
    public static void main(String[] args) {
        try {
            test1();
        } catch (StopMessage m) {
            System.out.println(m.getMessage());
        } catch (Exception e) {
            System.out.println("系统错误：");
            e.printStackTrace();
        }
        try {
            test2();
        } catch (StopMessage m) {
            System.out.println(m.getMessage());
        } catch (Exception e) {
            System.out.println("系统错误：");
            e.printStackTrace();
        }
        try {
            test3();
        } catch (StopMessage m) {
            System.out.println(m.getMessage());
        } catch (Exception e) {
            System.out.println("系统错误：");
            e.printStackTrace();
        }
    }
    /**
     * The settings db.url, db.user and db.password name the database of test1 and test3.
     */
    static void test1() throws Exception{
        DriverManager.registerDriver(new OracleDriver());
        Connection conn= DriverManager.getConnection(System.getProperty("db.url", "jdbc:oracle:thin:@203.0.113.20:1535:testdb"),
                System.getProperty("db.user", "<DEMO_USER>"), System.getProperty("db.password", "<DEMO_PASSWORD>"));
        DBSession dbc = new DBSession();
        dbc.setConn(conn);
        Object[] params = null;
        List list;
        try {
            // 存储过程调用 
            params = new Object[2];
            // The mode string has one letter per placeholder, in order; both values are read back
            // from params after the call.
            dbc.call("{call sys.dbms_utility.db_version(?,?) }", "oo", params);
            String version = (String) params[0];
            String compatibility = (String) params[1];
            System.out.println(version + "\n" + compatibility);
            // 过程调用（out参数）
            params = new Object[] {new Integer("3")};
            dbc.call("{call gn_proc(?)}", "o", params);
            // The out value is converted through its string form, so any numeric type the session
            // returns can be printed this way.
            Integer result = new Integer(params[0].toString());
            System.out.println(result);
            // 函数调用（out参数）
            params = new Object[2];
            // Slot 0 receives the function's return value and slot 1 carries the argument 3.
            params[1] = new Integer("3");
            dbc.call("{?=call gn_func(?)}", "oi", params);
            result = new Integer(params[0].toString());
            System.out.println(result);
            // 建表
            try {
                dbc.execute("drop table gn_temp",null); // 假定存在
            } catch (Exception ex) {
                // 可能不存在  
            }
            dbc.execute("create table gn_temp(v1 varchar2(30), v2 number(10,2), v3 date)",null);
            // 插入
            for (int i = 0; i < 3; i++) {
                // Each row binds the date as text, and v2 gets 0, 1 and 2 as doubles.
                params = new Object[] {"hello", new Double(i), "2006-07-07 18:30:00"};
                dbc.execute("insert into gn_temp values (?,?,?)", params);
            }
            // The inserted rows are committed before they are queried.
            dbc.commit();
            // 查询
            list = dbc.query("select v1, v2, v3 from gn_temp",null);
            System.out.println(list);
            for (int i = 0; i < list.size(); i++) {
                Map row = (Map) list.get(i);
                // Keys are given in lower case, while the insert test below shows rows printing
                // with upper-case column names, so these lookups rely on the row map matching
                // names regardless of case.
                System.out.println(row.get("v1") + ", " + row.get("v2") + ", " + row.get("v3"));
            }
            // 删除 
            dbc.execute("drop table gn_temp",null);
            // 应用程序错误
            dbc.execute("declare \nbegin \n  raise_application_error(-20001, '业务逻辑：不允许此操作'); \nend;",null);
        } finally {
            // Closing in finally releases the session after the raised error as well as on
            // success.
            dbc.close();
        }
    }
    static void test2(){
        // 除零
        int a=1/0; 
        System.out.println(a);
    }
    static void test3() throws Exception{
        DriverManager.registerDriver(new OracleDriver());
        Connection conn= DriverManager.getConnection(System.getProperty("db.url", "jdbc:oracle:thin:@203.0.113.20:1535:testdb"),
                System.getProperty("db.user", "<DEMO_USER>"), System.getProperty("db.password", "<DEMO_PASSWORD>"));
        DBSession dbc = new DBSession();
        dbc.setConn(conn);
        // 数据库错误（除零）
        dbc.executeClose("declare\n  n number;\nbegin\n  n:=1/0;\nend;",null);
    }
}
