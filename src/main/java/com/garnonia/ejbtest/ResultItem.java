package com.garnonia.ejbtest;

import java.util.Date;

/**
 * 每个方法一条记录,记录结果
 */
public class ResultItem {
	public String testName = "";

	public Date execTime;

	/**
	 * Holds TestRunner.SUCCESS, ERROR or FAIL; the default 0 is SUCCESS.
	 */
	public int status = 0;

	public String expected = "";

	public String actual = "";
}
