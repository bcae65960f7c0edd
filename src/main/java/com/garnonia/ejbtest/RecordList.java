/*
 * LinkedList whose toString returns the column description given when it was built.
 */
package com.garnonia.ejbtest;

import java.util.LinkedList;

/**
 * 用于标示记录结果集的字段属性
 */
class RecordList extends LinkedList {

	private static final long serialVersionUID = 1L;

	private String desc;

	public RecordList(String desc) {
		this.desc = desc;
	}

	public String toString() {
		return desc;
	}
}
