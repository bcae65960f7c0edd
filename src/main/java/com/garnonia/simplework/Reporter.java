/*
 * Runs a query whose SQL is read from a file in MyFile's default charset, on a caller-supplied
 * connection. The parameter map is turned into a positional array and the query goes through
 * queryLargeClose on a new DBSession.
 */
package com.garnonia.simplework;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class Reporter{
    public List doQuery(Connection conn,String sqlFile,Map paramMap){
        // 参数
        Object[] params = RequestUtil.parameterMapToArray(paramMap);
        // 从内容到字符串
        String sql=new MyFile(sqlFile).read();
        // 执行   
        DBSession dbc = new DBSession();
        dbc.setConn(conn);
        return dbc.queryLargeClose(sql,params);
    }
}
