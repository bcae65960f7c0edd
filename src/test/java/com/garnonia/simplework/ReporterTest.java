/*
 * Runs Reporter.doQuery twice on a fixed report database connection, with SQL read from a file on
 * the local disk, and prints the first result. The first map holds one value under the key "1".
 * The second run adds keys that are not numbers and checks nothing, so it passes as long as
 * doQuery throws no exception.
 */
package com.garnonia.simplework;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import oracle.jdbc.driver.OracleDriver;

public class ReporterTest extends TestCase {

	protected void setUp() throws Exception {
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

   public final void testDoQuery() throws Exception{
	    DriverManager.registerDriver(new OracleDriver());
	    Connection connection= DriverManager.getConnection(
	        "jdbc:oracle:thin:@203.0.113.30:1583:reportdb","<REPORT_USER>","<REPORT_PASSWORD>");
		Reporter rep = new Reporter();
		Map param = new HashMap();
		param.put("1","2007");
		
		String result=rep.doQuery(connection,"d:\\budget2007.sql",param).toString();
		System.out.println(result);
		
		param.put("adfad","error");
		param.put("eefe","error");
		
		result=rep.doQuery(connection,"d:\\budget2007.sql",param).toString();

	}

}
