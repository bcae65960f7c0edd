package com.garnonia.dbproxy.pool;

import com.garnonia.simplework.DateTime;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleDriver;

import org.apache.log4j.Logger;

/** 简单数据库连接池类 */
public class ConnectionPool implements Runnable {
	/** 连接池大小限制 */
	static int poolSizeLimit = 20;
	/** 连接保活时间 */
	static int keepAliveSeconds = 180;
	/** 监控间隔时间 */
	static int monitorInterval = 60;
	/** 宽容时间 */
	static int toleranceSeconds = 15; //宽容时间

	/** ConnectionPool 实例*/
	static ConnectionPool instance;
	/**
	 * Keyed by "user@jdbcUrl" with at most one pooled connection per key; poolSizeLimit counts
	 * keys.
	 */
	private static Map pool = new HashMap();
	private static Logger logger = Logger.getLogger(ConnectionPool.class);
	
	static {
		try {
			// Registered once at class load so DriverManager can resolve jdbc:oracle:thin URLs; a
			// failure makes class initialization fail.
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** 连接串方式
	 * @param user 用户名
	 * @param password 密码
	 * @param host 主机
	 * @param port 端口
	 * @param sid sid
	 * @return 数据库连接
	 */
	public static Connection getConnectionDirect(String user, String password, String host, int port, String sid) {
		try {
			return DriverManager.getConnection(new StringBuffer("jdbc:oracle:thin:@")
                    .append(host).append(":").append(port).append(":").append(sid).toString(), user, password);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** 从连接池中获取数据库连接
	 * @param user 用户名
	 * @param password 密码
	 * @param host 主机
	 * @param port 端口
	 * @param sid sid
	 * @return 数据库连接
	 */
	public synchronized static Connection getConnection(String user, String password, String host, int port, String sid) {
		//连接池实例是否为空
		if (instance == null) {
			// The monitor thread starts with the first request, not at class load.
			instance = new ConnectionPool();
			startMonitor();
		}

		//连接URL
		String connUrl = makeConnUrl(host, port, sid);
		//键值
		String key = new StringBuffer(String.valueOf(user)).append("@").append(connUrl).toString();
		//存在"user@connUrl"
		if (pool.containsKey(key)) {
			//获取连接信息
			ConnInfo info = (ConnInfo) pool.get(key);
			// A failing isClosed is only logged; the entry is then handed out as if open.
			try {
				//检查连接是否已经关闭
				if (info.conn.isClosed()) {
					pool.remove(key);
					//创建新的连接
					return newConnection(connUrl, user, password);
				}
			} catch (SQLException ex) {
				logger.error(ex);
			}
			// The pooled connection for this key is busy, so an untracked plain connection is
			// returned instead.
			if (info.using) {
				return newConnection(connUrl, user, password);
			}
			//更新连接状态
			info.using = true;
			info.lastUseTime = new DateTime();
			//使用次数+1
			info.usedTimes++;
			
			return info.conn;
		}
		// When full, callers get untracked connections, so the limit caps pooled entries, not open
		// connections.
		if (pool.size() < poolSizeLimit) {
			WrappedConnection conn = newWrappedConnection(key, connUrl, user, password);
			ConnInfo info = new ConnInfo();
			info.conn = conn;
			info.using = true;
			info.usedTimes++;
			logger.debug(new StringBuffer("ConnectionPool add:").append(info).toString());
			pool.put(key, info);
			return info.conn;
		}
		return newConnection(connUrl, user, password);
	}

	/** 释放连接
	 * @param key 数据连接key
	 * @throws SQLException
	 */
	synchronized static void releaseConnection(String key) throws SQLException {
		// Only clears the flag; the connection stays open and pooled for the next caller with the
		// same key.
		ConnInfo info = (ConnInfo) pool.get(key);
		if (info == null) {
			//不存在
			logger.warn(new StringBuffer("Try to release non exist connection:").append(key).toString());
			return;
		}
		//修改使用状态
		info.using = false;
	}

	/** 创建新的连接
	 * @param connUrl 连接串
	 * @param user 用户名
	 * @param password 密码
	 * @return 数据库连接
	 */
	static Connection newConnection(String connUrl, String user, String password) {
		try {
			return DriverManager.getConnection(connUrl, user, password);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** 创建新的包装连接
	 * @param name 名称
	 * @param connUrl 连接串
	 * @param user 用户名
	 * @param password 密码
	 * @return 包装数据库连接
	 */
	static WrappedConnection newWrappedConnection(String name, String connUrl, String user, String password) {
		return new WrappedConnection(name, newConnection(connUrl, user, password));
	}

	/** 连接串  
	 * @param host 主机
	 * @param port 端口
	 * @param sid sid
	 * @return 连接串
	 */
	static String makeConnUrl(String host, int port, String sid) {
		return new StringBuffer("jdbc:oracle:thin:@")
		.append(host).append(":").append(port).append(":").append(sid)
		.toString();
	}
	
	/** 简单分线程处理：定时监听数据库是否存活  
	 */
	public void run() {
		try {
			while (true) {
				// Sleeps first, so the first check runs 60 s after start; a failed pass is logged and
				// the next one runs, while an interruption ends the thread.
				Thread.sleep(monitorInterval * 1000);
				try {
					monitorPool();
				} catch (SQLException ex) {
					logger.error(ex);
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/** 监听数据库是否存活  
	 * @throws SQLException
	 */
	synchronized static void monitorPool() throws SQLException {
		if (pool == null || pool.size() == 0) return;
		List infoList = new ArrayList();
		List removeKeys = new ArrayList();
		for (Iterator it =  pool.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry kv = (Map.Entry)it.next();
			infoList.add(kv);
			String key = (String)kv.getKey();
			ConnInfo info = (ConnInfo)kv.getValue();
			// Entries in use are neither pinged nor removed.
			if (!info.using) {
				// Double, so the division below does not truncate to 0: 180 s becomes 180/86400 ≈
				// 0.00208 days.
				double secondsPerDay = 24 * 60 * 60;
				// Idle past keepAliveSeconds or closed: removed; otherwise pinged so the session
				// stays alive.
				if (info.conn.isClosed() || info.lastUseTime.before(new DateTime().add(-keepAliveSeconds / secondsPerDay))) {
					removeKeys.add(key);
				} else {
					keepAlive(info.conn);
				}
			}			
		}

		// Removal runs after the loop, since changing the map while iterating its entry set throws
		// ConcurrentModificationException.
		for (Iterator it = removeKeys.iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			ConnInfo info = (ConnInfo)pool.get(key);
			info.conn.trueClose();
			logger.debug(new StringBuffer("ConnectionPool remove:").append(info).toString());
			pool.remove(key);
		}
	}
	
	/** 排序链表
	 * @param infoList 链表
	 */
	void sortList(List infoList) {
		Collections.sort(infoList, new Comparator() {
			//overide
			public int compare(Object o1, Object o2) {
				Map.Entry e1 = (Map.Entry) o1;
				Map.Entry e2 = (Map.Entry) o2;
				ConnInfo info1 = (ConnInfo) e1.getValue();
				ConnInfo info2 = (ConnInfo) e2.getValue();
				//毫秒
				int m = toleranceSeconds * 1000;
				// Most recently used first; last uses within 15 s count as equal, then higher
				// usedTimes, newer createTime, then hashCode. Example: uses 10 s apart tie, so
				// usage count decides.
				int v = (int)(info2.lastUseTime.getTime() - info1.lastUseTime.getTime());
				if (Math.abs(v) <= m) v = 0; 
				if (v == 0) v = info2.usedTimes - info1.usedTimes;
				if (v == 0) v = (int)(info2.createTime.getTime() - info1.createTime.getTime()); 
				if (v == 0) v = o2.hashCode() - o1.hashCode();
				return v;
				}
			}
		);
	}
	
	/** 开启监控数据库存活线程  
	 */
	synchronized static void startMonitor() {
		Thread monitor = new Thread(instance);
		monitor.start();
	}
    
	/** 保活机制 
	 * @param conn 数据库连接对象
	 */
	private static void keepAlive(WrappedConnection conn) {
		PreparedStatement stmt;
		try {
			//执行SQL
			stmt = conn.prepareStatement("select 1 from dual");
			stmt.execute();
			stmt.close();
		} catch (SQLException e) {
			// A failed ping closes the connection and its statement, so getConnection and the next
			// pass replace it.
			try {
				conn.trueClose();
			} catch (SQLException ex) {
				logger.error(ex);
			}
			return;
		}
	}
    
	/** 获取连接列表  
	 * @return 链表
	 */
	public synchronized static List getConnectionList() {
		// A copy, so callers can iterate without holding the class lock.
		return new ArrayList(pool.keySet());
	}
}
