/*
 * Maps any exception to one of the framework's two unchecked types: StopMessage for messages meant
 * for the user, and SysException for everything else. Oracle user-defined errors are recognised by
 * their error code, and their text is taken from the driver's message.
 */
package com.garnonia.simplework;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 此类提供公共的异常处理方法，用于拣取各异常信息并转换成 StopMessage 或 SysException 异常。
 *
 */
public class SimpleException {
	private static Logger logger = Logger.getLogger(SimpleException.class);

	/**
	 * 此方法检查输入的异常类型，进行异常处理，最终返回转换后的异常。
	 * 
	 * <b>规则：</b><br>
	 * 对于 StopMessage 异常，返回原异常。<br>
	 * 对于 SQLException, 判断 SQLException 是否是 oracle 的自定义业务错误（ORACLE错误代码范围在{@link #isOraMessage(SQLException)
	 * }之间），是则返回以 "ORA-\\d+: " 后面的具体错误信息构造的 StopMessage；对于其它 oracle 异常，返回默认的异常对象：
	 * SysException.<br>
	 * 对于其它异常，直接返回默认的异常对象：SysException。<br>
	 */
	public static RuntimeException check(Exception exp) {
		if (exp instanceof StopMessage)
			return (StopMessage) exp;
		else if (exp instanceof SQLException) {
			SQLException e = (SQLException) exp;
			if (isOraMessage(e)) {
				String message = getOraMessage(e);
				logger.warn(message, exp);

				return new StopMessage(message, e);
			}
			return new SysException(exp);
		}

		return new SysException(exp);
	}

	private static boolean isOraMessage(SQLException e) {
		int errCode = e.getErrorCode();
		// Oracle reserves the codes 20000 to 20999, inclusive, for errors raised by applications.
		if (errCode >= 20000 && errCode <= 20999)
			return true;
		else
			return false;
	}

	private static String getOraMessage(SQLException e) {
		Pattern p = Pattern.compile("ORA-\\d+: ");
		// Takes the text after the first ORA-nnnnn: prefix, up to the next one if any; "ORA-20001:
		// Stock low" splits into "" and "Stock low".
		return p.split(e.getMessage())[1].trim();
	}

	/**
	 * 取得异常的堆栈跟踪信息。
	 */
	public static String getStack(Throwable e) {
		OutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);

		e.printStackTrace(ps);
		// The platform default charset turns the captured bytes into text.
		return os.toString();
	}
}
