/*
 * Runs one test class through a new TestRunner and turns each ResultItem into a map keyed by
 * column name. StringConvert.tableToString then renders these rows as a string, with the column
 * names and types taken from the RecordList description.
 */
package com.garnonia.ejbtest;

import com.garnonia.dbproxy.convert.StringConvert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测试方法的封装类<br>
 * <br>
 * 每次调用都新建一个TestRunner<br>
 * <br>
 * 
 */
public class TestFacade {

	/**
	 * @param testClass
	 *             测试类的全名<br>
	 * @param classPath
	 *            实现类的本地jar包位置，必须为全路径。以分号分隔
	 * @return 以字符串形式返回的测试结果
	 */
	public String run(String testClass, String classPath) throws Exception {
		TestRunner runner = new TestRunner();

		List records = runner.run(testClass, classPath);

		// 根据records转换具体结果
		List result = new RecordList(
				"step_name:string,exec_time:string,status:string,expected:string,actual:string");
		// Rows keep the order of the runner's list, which is the order in which the tests started.
		for (int i = 0; i < records.size(); i++) {
			ResultItem record = (ResultItem) records.get(i);
			Map map = new HashMap();

			map.put("step_name", record.testName);
			map.put("exec_time", record.execTime);
			// ERROR and FAIL both show as Failed; only SUCCESS, the default status, shows as
			// Passed.
			map.put("status", record.status == TestRunner.SUCCESS ? "Passed"
					: "Failed");
			map.put("expected", record.expected);
			map.put("actual", record.actual);

			result.add(map);
		}

		return StringConvert.tableToString(result);
	}

}
