/*
 * Extends the live iterator so a DBSession counts open large queries. The count is raised only if
 * construction left the result set open. initialized keeps close() calls made inside super(rs),
 * before db is set, from lowering it.
 */
package com.garnonia.simplework.dataaccess;

import com.garnonia.simplework.DBSession;

import java.sql.ResultSet;

public class MassRecordIterator extends LiveRecordIterator {
	DBSession db;
	boolean initialized=false;
    public MassRecordIterator(DBSession db,ResultSet rs) {
    	super(rs);
    	this.initialized=true;
    	this.db=db;
    	if(!this.closed)
    		db.largeQueryIncrease();
    }
    protected void close(){
    	super.close();
    	if(initialized)
    		db.largeQueryDecrease();
    }

}
