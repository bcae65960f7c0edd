/*
 * General unchecked framework exception; SimpleException.check wraps in it every exception except
 * StopMessage and Oracle application errors.
 */
package com.garnonia.simplework;

/**
 * 框架抛出的非检查异常（RuntimeException）。
 * 
 */

public class SysException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SysException() {
		super();
	}

	public SysException(String message) {
		super(message);
	}

	public SysException(String message, Throwable cause) {
		super(message, cause);
	}

	public SysException(Throwable cause) {
		super(cause);
	}

}
