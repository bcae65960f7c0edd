/*
 * Parses an ADO-style Oracle connection string into host, port, SID, user and password, or builds
 * such a string from those parts. Either way it derives a thin-driver JDBC URL from host, port and
 * SID. After either setter, adoString, jdbcUrl and the parts all describe one connection.
 */
package com.garnonia.dbproxy.convert;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** ADO 连接串解析类 */
public class AdoStrParser {
    /** ADO 连接串 */
    public String adoString;
    /** Jdbc URL 连接串 */
    public String jdbcUrl;
    /** 主机名 */
    public String host;
    /** 端口 */
    public int port;
    /** SID */
    public String sid;
    /** 用户名 */
    public String user;
    /** 密码 */
    public String password;

    /** 解析ADO连接字符串 
     * @param adoStr ADO 连接串
     */
    public void setAdoStr(String adoStr) {
        this.adoString = adoStr;
        String[] items = adoStr.split(";");
        Map itemMap = new HashMap();
        for (int i = 0; i < items.length; i++) {
            String[] kv = items[i].split("=", 2);
            if (kv.length > 1) {
                // Keys are lowercased and trimmed and values are trimmed, so "User ID = u1" is
                // stored as user id mapped to u1. Items without '=' are dropped, and a later
                // duplicate key wins.
                itemMap.put(kv[0].toLowerCase().trim(), kv[1].trim());
            }
        }
        String tns = (String)itemMap.get("data source");
        // The data source must hold host, port and sid groups in that order, and each value runs
        // to the next closing parenthesis.
        Pattern pt = Pattern.compile(".*\\(\\s*host\\s*=([^\\)]*)\\).*\\(\\s*port\\s*=([^\\)]*)\\).*\\(\\s*sid\\s*=([^\\)]*)\\).*", Pattern.CASE_INSENSITIVE);
        // An absent data source throws here. A non-matching one makes group throw below, because
        // the result of matches is not checked.
        Matcher mt = pt.matcher(tns);
        mt.matches();
        this.host = mt.group(1);
        this.port = Integer.parseInt(mt.group(2));
        this.sid = mt.group(3);
        this.user = (String)itemMap.get("user id");
        this.password = (String)itemMap.get("password");
        this.jdbcUrl = makeConnUrl(host, port, sid);
    }
    
    /** 设置数据库连接信息
     * @param user 用户名
     * @param password 密码
     * @param host 主机
     * @param port 端口
     * @param sid sid
     */
    public void setConnectionInfo(String user, String password, String host, int port, String sid) {
      this.user = user;
      this.password = password;
      this.host = host;
      this.port = port;
      this.sid = sid;
      this.jdbcUrl = makeConnUrl(host, port, sid);
      // The ADO string is rebuilt in the layout setAdoStr reads, with host, port and sid in that
      // order.
      this.adoString = new StringBuffer("Provider=MSDAORA;User ID=")
              .append(user).append("; Password=").append(password)
              .append("; Data Source=(description=(address=(protocol=tcp)(host=")
              .append(host).append(")(port=").append(port)
              .append("))(connect_data=(sid=").append(sid).append(")))")
              .toString();
      
    }
    
    String makeConnUrl(String host, int port, String sid) {
        return new StringBuffer("jdbc:oracle:thin:@")
        .append(host).append(":").append(port).append(":").append(sid)
        .toString();
    } 
}
