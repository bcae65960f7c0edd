/*
 * Turns a request parameter map, whose values are String arrays, into two shapes: a positional
 * array built from numerically named parameters, or a list of row maps built from parameters whose
 * names start with $. Both methods only read the input map.
 */
package com.garnonia.simplework;

import com.garnonia.simplework.dataaccess.RowMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RequestUtil {
	/**
	 * 将 request.getParameterMap()的返回结果转换成Object数组。
	 * 
	 * 只取Map中键为数字的参数，按数字从小到大排列，将对应的值放入数组中。
	 */
	public static Object[] parameterMapToArray(Map requestParameterMap) {
		List keys = new ArrayList(requestParameterMap.keySet());
		List toDel = new LinkedList();

		// 取得所有的数字键，将非数字的键删除。
		for (Iterator it = keys.iterator(); it.hasNext();) {
			Object key = it.next();
			try {
				// Parsing serves only as a numeric test, so keys such as "-1" pass and sort first,
				// and every other key is dropped.
				new Integer((String) key);
			} catch (NumberFormatException e) {
				toDel.add(key);
			}
		}
		keys.removeAll(toDel);

		Collections.sort(keys, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Sorting is numeric, not by string, so "2" comes before "10": keys 10, 1 and 2
				// give their values in the order 1, 2, 10.
				return Integer.valueOf((String) o1).compareTo(
						Integer.valueOf((String) o2));
			}
		});

		// 将排序好的键对应的值转换到一个字符串数组中。
		Object[] params = new String[keys.size()];
		int i = 0;
		for (Iterator it = keys.iterator(); it.hasNext();) {
			// request.getParameterMap() holds a String[] for each key; its first value is taken.
			Object value = requestParameterMap.get(it.next());
			params[i++] = value instanceof String[] ? ((String[]) value)[0] : value;
		}

		return params;
	}

	/**
	 * 将request.getParameterMap()的返回结果转换成List（每个元素是一个Map）。
	 * 
	 * 以$开头的参数，去掉$后作为列名，其各个值依次放入List中的各行(Map)。
	 */
	public static List parameterToRows(Map requestParameterMap) {
		List rows = new LinkedList();
		for (Iterator it = requestParameterMap.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// 对于 $开头的参数，将其值加入到各行(List的各元素中)中。
			String key = (String) entry.getKey();
			if (key.startsWith("$")) {
				String newKey = key.substring(1);
				String[] values = (String[]) entry.getValue();
				int rowCount = values.length;

				// Rows grow to the longest value array seen so far. With $a=[1,2] and $b=[x] the
				// result is [{a=1, b=x}, {a=2}], so a shorter column leaves later rows without
				// that key.
				if (rows.size() < rowCount) {
					for (int i = rows.size(); i < rowCount; i++) {
						rows.add(new RowMap());
					}
				}

				for (int i = 0; i < rowCount; i++) {
					Map row = (Map) rows.get(i);
					row.put(newKey, values[i]);
				}
			}
		}
		return rows;
	}
}
