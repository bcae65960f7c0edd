package com.garnonia.simplework.dataaccess;

import com.garnonia.simplework.SysException;

import java.sql.ResultSet;
import java.util.LinkedList;

/**
 * work as cash, store all records in memory. <br>
 * convert a resultset into a list of RowMap.<br>
 * 
 */
public class RecordList extends LinkedList {
	private static final long serialVersionUID = 1L;
	private String colNames;

	/**
	 * load all data into memory.
	 * 
	 * @param rowLimit
	 *            : max rows allowed. if rows more than this, throw
	 *            SysException.
	 */
	public RecordList(ResultSet rs, long rowLimit) {
		this(new LiveRecordIterator(rs), rowLimit);
	}

	/**
	 * use easier way to fetch data.
	 */
	public RecordList(LiveRecordIterator it, long rowLimit) {
		// The column description is what toString() returns.
		this.colNames = it.getColumnsDesc();
		// Reads at most rowLimit rows. Exactly rowLimit rows is accepted.
		for (long count = 0; it.hasNext() && count < rowLimit; count++) {
			this.add(it.next());
		}
		// A row left over means the result exceeded the limit.
		if (it.hasNext())
			throw new SysException("RecordList rows limit exceeded:" + rowLimit);
	}

	public RecordList(String colNames) {
		this.colNames = colNames;
	}
	public void setColNames(String colNames) {
		this.colNames = colNames;
	}
	public String toString(){
		return this.colNames;
	}
}
