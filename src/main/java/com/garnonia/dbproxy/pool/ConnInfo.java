/*
 * Holds one pooled connection's state for ConnectionPool: the wrapped connection, whether it is
 * lent out, creation and last-use times, and a use count. It logs at debug level on creation and
 * finalization.
 */
package com.garnonia.dbproxy.pool;

import com.garnonia.simplework.DateTime;

import java.util.Date;

import org.apache.log4j.Logger;

public class ConnInfo {
    private static Logger logger = Logger.getLogger(ConnInfo.class);
    WrappedConnection conn = null;
    boolean using = false;
    Date createTime = new DateTime();
    Date lastUseTime = new DateTime();
    int usedTimes = 0;
    
    public ConnInfo() {
        logger.debug(new StringBuffer("ConnInfo new:").append(this).toString());
    }
    
    public void finalize() {
        logger.debug(new StringBuffer("ConnInfo destroyed:").append(this).toString());
    }
}
