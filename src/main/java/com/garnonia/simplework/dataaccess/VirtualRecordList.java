package com.garnonia.simplework.dataaccess;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A list whose rows are read from a LiveRecordIterator only when they are asked for. size() is
 * Integer.MAX_VALUE until every row has been read, then the real count; copying the list reads
 * every row.
 */
public class VirtualRecordList extends AbstractList {
    private LiveRecordIterator it;
    private List rows = new ArrayList();
    private String colNames;

    public VirtualRecordList(LiveRecordIterator it) {
        this.it = it;
        this.colNames = it.getColumnsDesc();
    }

    /**
     * Reads on until row index has been read or no row is left.
     */
    private void readTo(int index) {
        while (rows.size() <= index && it.hasNext()) {
            rows.add(it.next());
        }
    }

    public Object get(int index) {
        readTo(index);
        return rows.get(index);
    }

    public int size() {
        return it.hasNext() ? Integer.MAX_VALUE : rows.size();
    }

    public Iterator iterator() {
        return new Iterator() {
            int next = 0;

            public boolean hasNext() {
                readTo(next);
                return next < rows.size();
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return rows.get(next++);
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public Object[] toArray() {
        readTo(Integer.MAX_VALUE);
        return rows.toArray();
    }

    public Object[] toArray(Object[] a) {
        readTo(Integer.MAX_VALUE);
        return rows.toArray(a);
    }

    /**
     * The column description, as RecordList gives it.
     */
    public String toString() {
        return colNames;
    }
}
