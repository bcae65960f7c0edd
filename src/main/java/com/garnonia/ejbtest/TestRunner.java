/*
 * Runs every test in one JUnit 3 class, loaded through a new URLClassLoader over a caller-given
 * classpath, and returns one ResultItem per test. The runner registers itself as the listener of
 * the TestResult. testStarted creates the item for a test, testFailed sets its status and appends
 * a message, and testEnded trims the text or fills in a success message. Items sit in a
 * LinkedHashMap, so they come back in start order. The map is never cleared, so a second run on
 * the same runner also returns the earlier items.
 */
package com.garnonia.ejbtest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.runner.BaseTestRunner;

/**
 * 每次运行都创建新的classloader来加载测试类<br>
 * <br>
 * @see junit.runner.BaseTestRunner
 */
public class TestRunner extends BaseTestRunner {

	public static final int SUCCESS = 0;

	public static final int ERROR = 1;

	public static final int FAIL = 2;

	/**
	 * Keyed by test name; testFailed looks items up by test.toString(), which must match the name
	 * that testStarted received.
	 */
	private Map testLogs = new LinkedHashMap();

	/** 本地的jar包路径 */
	private String classPath;

	/** 加载测试类所用的classloader */
	private ClassLoader classLoader;

	/**
	 * 运行测试类中的所有测试，返回每个测试的结果
	 * 
	 * @param testClassName
	 */
	public List run(String testClassName, String classPath) throws Exception {
		this.classPath = classPath;

		debug("loader ...");
		classLoader = MyClassLoaderFactory.getLoader(classPath);
		debug("setClassLoader ...");
		// Set before the class is loaded, so test code that uses the context loader sees the same
		// classpath.
		Thread.currentThread().setContextClassLoader(classLoader);

		debug("forName ...");
		// Passing true initialises the class, so its static initialisers run here and any error
		// they throw leaves run.
		Class testClass = Class.forName(testClassName, true, classLoader);

		debug("suite ...");
		Test test = new TestSuite(testClass);
		TestResult tResult = new TestResult();
		tResult.addListener(this);
		debug("run ...");
		test.run(tResult);

		List resultList = new ArrayList();
		resultList.addAll(testLogs.values());

		return resultList;

	}

	protected void runFailed(String message) {
		debug("runFailed:" + message);
	}

	public void testStarted(String testName) {
		debug("testStarted:" + testName);
		ResultItem log = new ResultItem();
		log.testName = testName;
		log.execTime = new Date();
		testLogs.put(testName, log);
	}

	public void testFailed(int status, Test test, Throwable t) {
		debug("testFailed:" + test + "\n" + t.toString());
		ResultItem log = (ResultItem) testLogs.get(test.toString());
		log.status = status;
		String message;
		// If a test reports more than once, the messages pile up in actual, each followed by a
		// newline.
		if (status == FAIL) {
			// FAIL时只打印message; without one, the name of the error
			message = t.getMessage() == null ? t.toString() : t.getMessage();
		} else {
			// ERROR时打印stack吧
			message = truncate(getStack(t));
		}
		log.actual = log.actual + message + "\n";
	}

	public void testEnded(String testName) {
		debug("testEnded:" + testName);
		ResultItem log = (ResultItem) testLogs.get(testName);
		log.actual = log.actual.trim();
		// A test with no message gets the success text, and its status stays at the SUCCESS
		// default.
		if ("".equals(log.actual)) {
			log.actual = "运行成功";
		}
	}

	private void debug(Object msg) {
		System.out.println(msg);
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	private String getStack(Throwable e) {
		OutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);

		e.printStackTrace(ps);

		return os.toString();
	}

	public static void main(String[] args) throws Exception {
		TestRunner runner = new TestRunner();
		runner.run(args[0], args[1]);
	}

}
