/*
 * Walks a JDBC ResultSet one row ahead and turns each row into a RowMap keyed by upper-cased
 * column label. The constructor reads column labels and type names and builds the index map that
 * every row shares. It then prefetches the first row. next() hands out the prefetched row and
 * fetches the following one, so hasNext() only reports whether the last rs.next() succeeded. When
 * rows run out or a read fails, the statement and result set are closed.
 */
package com.garnonia.simplework.dataaccess;

import com.garnonia.simplework.DateTime;
import com.garnonia.simplework.SimpleException;
import com.garnonia.simplework.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * This iterator need a database connection to fetch new record. If the
 * connection is closed, the iteration can no longer go to the next.
 */
public class LiveRecordIterator implements Iterator {
    private boolean _hasNext = false;
    protected boolean closed = false;
    protected ResultSet rs;
    private int colCount;
    private Map row;
    /**
     * Count of rows returned so far by next().
     */
    private long index;
    private String[] columnNames;
    private String[] columnTypes;
    /**
     * Upper-cased label to zero-based position, shared by every RowMap this iterator creates.
     */
    private Map colIndex;

    Logger logger = Logger.getLogger(this.getClass());

    public LiveRecordIterator(ResultSet rs) {
        try {
            this.rs = rs;
            index=0;
            colCount = rs.getMetaData().getColumnCount();
            fetchColumnInfo(rs);
            // Prefetch so hasNext() is correct before the first next(); an empty result set is
            // closed right here.
            fetchNext();
            logger.debug(this+"::created");
        } catch (SQLException e) {
            close();
            throw SimpleException.check(e);
        }
    }

    private void fetchColumnInfo(ResultSet rs) throws SQLException {
        int n=rs.getMetaData().getColumnCount();
        columnNames=new String[n];
        columnTypes=new String[n];
        colIndex=new LinkedHashMap();
        for(int i=0;i<n;i++){
        	//getColumnName不靠谱，要用getColumnLabel
            String colName=rs.getMetaData().getColumnLabel(i+1);
            columnNames[i]=colName;
            columnTypes[i]=rs.getMetaData().getColumnTypeName(i+1);
            // Keys are upper-cased to match RowMap, which upper-cases on lookup; labels "id" and
            // "ID" both map to key "ID", and the later position wins.
            colIndex.put(colName.toUpperCase(), new Integer(i));
        }

    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public boolean hasNext() {
        return _hasNext;
    }

    public Object next() {
        if (_hasNext) {
            // Keep the current row, since fetchNext() replaces the field with a fresh RowMap.
            Map thisRow = row;
            fetchNext();
            index++;
            return thisRow;
        } else {
            throw new NoSuchElementException();
        }
    }

    private void fetchNext() {
        try {
            row = new RowMap(colIndex);
            // A false rs.next() closes everything at once, so exhausting the iteration releases
            // the statement.
            _hasNext = rs.next();
            if (_hasNext) {
                for (int i = 1; i <= colCount; i++) {
                    Object obj;
                    // TIMESTAMP and DATE columns become DateTime; every other type is read as a
                    // string.
                    if (rs.getMetaData().getColumnType(i)==Types.TIMESTAMP ||
                    		rs.getMetaData().getColumnType(i)==Types.DATE) {
                        obj = rs.getTimestamp(i);
                        if (obj != null)
                            obj = new DateTime((Date) obj);
                    } else {
                        obj = rs.getString(i);
                    }
                    //这里这么处理有些诡异-_-///
                    if(obj==null){
                    	// Null text columns (VARCHAR, LONGVARCHAR, CHAR, CLOB) become empty
                    	// strings; other nulls stay null.
                    	int colType=rs.getMetaData().getColumnType(i);
                    	switch(colType){
							case Types.VARCHAR:
							case Types.LONGVARCHAR:
							case Types.CHAR:
							case Types.CLOB:
								obj="";
								break;
							default:
								break;
                    	}
                    }
                    row.put(rs.getMetaData().getColumnLabel(i), obj);
                }
            } else
                close();
        } catch (Exception e) {
            close();
            throw SimpleException.check(e);
        }
    }

    protected void close() {
        if (rs != null)
            try {
                // The statement is closed before the result set, and closed is set only after both
                // succeed.
                Statement st=rs.getStatement();
                st.close();
                rs.close();
                this.closed=true;
                logger.debug(this+"::closed");
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
    }


    public void finalize() throws Throwable {
    	// finalize closes only if close() never completed.
    	if(!closed){
            this.close();
            logger.warn("RecordIterator "+this+": close on finalize");
    	}
        super.finalize();
    }

	public String[] getColumnTypes() {
		return this.columnTypes;
	}
	public String getColumnsDesc(){
		String[] desc=new String[columnNames.length];
		for(int i=0;i<columnNames.length;i++)
			desc[i]=columnNames[i]+":"+columnTypes[i];
		return StringUtil.joinStrings(desc, ",");
	}

	public long getIndex() {
		return index;
	}

}
