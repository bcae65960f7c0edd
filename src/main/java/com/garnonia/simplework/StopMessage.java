/*
 * Unchecked exception that carries a message for the user; SimpleException.check passes it through
 * unchanged and creates it for Oracle application errors.
 */
package com.garnonia.simplework;

/**
 * 框架使用的非检查异常（RuntimeException），用于携带业务提示信息。
 * 
 */

public class StopMessage extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StopMessage() {
		super();
	}

	public StopMessage(String message) {
		super(message);
	}

	public StopMessage(String message, Throwable cause) {
		super(message, cause);
	}

	public StopMessage(Throwable cause) {
		super(cause);
	}

}
