package com.garnonia.ejbtest;

import java.util.Date;

/**
 * 每个方法一条记录,记录结果
 */
public class ResultItem {
	public String testName = "";

	public Date execTime;

	/**
	 * Holds TestRunner.SUCCESS, ERROR or FAIL; the default is SUCCESS.
	 */
	public int status = TestRunner.SUCCESS;

	public String expected = "";

	public String actual = "";
}
