package com.garnonia.simplework.dataaccess;

import com.garnonia.simplework.StringUtil;
import com.garnonia.simplework.SysException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * contains a row of data. <br>
 * It's more like a bean. Use string as key, String(upper case) , or any other
 * object as value. <br>
 */
public class RowMap extends LinkedHashMap {

	private static final long serialVersionUID = -2677518940674978492L;

	/**
	 * Held by reference. data[i] holds the value of the column mapped to i.
	 */
	private Map colIndex;

	private Object[] data;

	/**
	 * @param colIndex
	 *            a Map contains Strings and Integers.<br>
	 *            <code>Map.put(colName, new Intetger(index))</code><br>
	 *            colName should always be uppercase.
	 */
	public RowMap(Map colIndex) {
		this.colIndex = colIndex;
		clear();
	}

	/**
	 * all key are uppercased.
	 */
	public RowMap() {
		// A HashMap here means keySet() and entrySet() do not follow insertion order.
		this(new HashMap());
	}

	private int getIndex(Object key) {
		Integer idx = (Integer) colIndex.get(key);
		if (idx == null)
			throw new SysException("Unkonwn column name:" + key);
		return idx.intValue();
	}

	/**
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 * 
	 * key will be transfered to upper cases
	 */
	public Object put(Object key, Object value) {
		// Keys must be Strings, or this cast throws outside the try below.
		key=((String)key).toUpperCase();
		int index=-1;
		Object prev=null;
		try{
			index = this.getIndex(key);
			prev = data[index];
			data[index] = value;
			return prev;
		}catch(Exception e){
			// Unknown key: the value is appended and the key is registered in the shared colIndex.
			// Every RowMap using that map sees the new key. A key that another row registered
			// keeps its index; this row's array grows to reach it.
			if (index < 0) {
				index = Math.max(data.length, colIndex.size());
				colIndex.put(key, new Integer(index));
			}
			//create a new array for new data.
			Object[] newData=new Object[index+1];
			for(int i=0;i<data.length;i++)
				newData[i]=data[i];
			newData[index]=value;
			data=newData;
			return prev;
		}
	}

	/**
	 * @see java.util.Map#get(java.lang.Object)
	 * 
	 * key will be transfered to upper cases
	 */
	public Object get(Object key) {
		key=((String)key).toUpperCase();
		// An unknown column throws SysException instead of returning null. A column that another
		// row sharing colIndex added has no value in this row yet.
		int index = this.getIndex(key);
		return index < data.length ? data[index] : null;
	}

	/**
	 * @see java.util.Map#containsKey(java.lang.Object)
	 * 
	 * key will be transfered to upper cases
	 */
	public boolean containsKey(Object key) {
		key=((String)key).toUpperCase();
		return colIndex.containsKey(key);
	}

	public Object remove(Object key) {
		key=((String)key).toUpperCase();
		int index = this.getIndex(key);
		Object prev = data[index];
		colIndex.remove(key);
		Object[] newData = new Object[data.length - 1];
		// move space
		for (int i = 0, j = 0; i < data.length; i++, j++) {
			if (i == index) {
				j--;
				continue;
			}
			newData[j] = data[i];
		}
		return prev;
	}

	/**
	 * This will reset all cells to null value.
	 * 
	 * @see java.util.Map#clear()
	 */
	public void clear() {
		// Keys are kept. Every value becomes null.
		this.data = new Object[colIndex.size()];
	}

	public boolean containsValue(Object v) {
		// v must not be null.
		for (int i = 0; i < this.data.length; i++)
			if (v.equals(data[i]))
				return true;
		return false;
	}

	public Set entrySet() {
		Set s = new LinkedHashSet();
		// use colIndex to enum all entry
		for (Iterator it = this.colIndex.entrySet().iterator(); it.hasNext();) {
			final Map.Entry ent = (Map.Entry) it.next();
			// Entries read and write through get() and put().
			Map.Entry newEnt = new Map.Entry() {
				public Object getKey() {
					return ent.getKey();
				}
				public Object getValue() {
					return get(ent.getKey());
				}
				public Object setValue(Object value) {
					return put(ent.getKey(), value);
				}
			};

			s.add(newEnt);
		}
		return s;
	}

	/**
	 * It always return false.
	 * 
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		return false;
	}

	public Set keySet() {
		return this.colIndex.keySet();
	}

	public void putAll(Map newMap) {
		for (Iterator it = newMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry ent = (Map.Entry) it.next();
			this.put(ent.getKey(), ent.getValue());
		}
	}

	public int size() {
		return this.colIndex.size();
	}

	public Collection values() {
		// Backed by data, so set() writes into the row until data is replaced.
		return Arrays.asList(data);
	}

	public String toString() {
		List desc = new ArrayList(this.colIndex.size());
		Object[] names = this.colIndex.keySet().toArray();
		for (int i = 0; i < names.length; i++) {
			desc.add(names[i] + ":" + get(names[i]));
		}
		return "{" + StringUtil.joinStrings(desc, ", ") + "}";
	}

}
