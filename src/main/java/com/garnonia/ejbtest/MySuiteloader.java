/*
 * Reloading suite loader that builds a fresh TestCaseClassLoader over the stored classpath each
 * time the base class asks for one.
 */
package com.garnonia.ejbtest;

import junit.runner.ReloadingTestSuiteLoader;
import junit.runner.TestCaseClassLoader;

/**
 * 用指定的classPath创建TestCaseClassLoader来加载测试类<br>
 * @see TestCaseClassLoader
 * 
 */
public class MySuiteloader extends ReloadingTestSuiteLoader{

	/**
	 * Passed unchanged to every loader created.
	 */
	private String classPath;
	
	public MySuiteloader(String classPath){
		// 记录classPath
		this.classPath=classPath;
	}
	
	/**
	 * 以记录的classPath创建新的TestCaseClassLoader<br>
	 * @see TestCaseClassLoader
	 */
	@Override
	protected TestCaseClassLoader createLoader() {
		return new TestCaseClassLoader(classPath);
	}

}
