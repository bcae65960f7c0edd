/*
 * Groups, aggregates and sorts a list of row maps. Callers set the rows, add group-by columns,
 * aggregate rules and sort rules, then call getResult. If any aggregate rule exists, rows are
 * bucketed by their group-by values, each rule is folded into a running value per bucket, and the
 * buckets are turned back into row maps; otherwise the given list itself is sorted in place.
 * avgCounters is shared state that calcAvg uses to track how many values each average has seen.
 */
package com.garnonia.simplework;

import com.garnonia.simplework.dataaccess.RowMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 提供对List中各Map的聚合、分组、排序功能。
 *
 */
public class RowsProcessor {
	private List rows;

	private List groupBy = new LinkedList();

	private List orderBy = new LinkedList();

	private List sumColumns = new LinkedList();

	// 平均值计数器，按分组和列分别记录。
	private Map avgCounters = new HashMap();

	public RowsProcessor() {
	}

	/**
	 * 设置需要处理的结果列表。
	 */
	public void setRows(List rows) {
		this.rows = rows;
	}

	/**
	 * 指定按哪列进行分组。
	 */
	public void addGroupBy(String groupBy) {
		this.groupBy.add(groupBy);
	}

	/**
	 * 增加聚合规则。
	 * @param column 需要聚合的列名。
	 * @param method 聚合方法，参考 calc 函数内的代码。
	 * @param newName 聚合后新列的名称。
	 */
	public void addAggregate(String column, String method, String newName) {
		// Each rule is stored as {column, method, newName}, and aggregation reads index positions
		// 0, 1 and 2 throughout.
		sumColumns.add(new String[] { column, method, newName });
	}

	/**
	 * 增加按某列排序的规则。
	 * @param orderBy 列名。
	 * @param asc boolean类型, true: 升序  false:降序
	 */
	public void addOrderBy(String orderBy, boolean asc) {
		// Stored as {column, "+" or "-"} for MyComparator to read.
		this.orderBy.add(new String[] { orderBy, asc ? "+" : "-" });
	}

	/**
	 * 对给定的数据进行排序，规则按 orderBy 描述
	 */
	public static void sort(List rowsToSort, List orderByInfo) {
		Comparator cmp = new MyComparator(orderByInfo);
		Collections.sort(rowsToSort, cmp);
	}

	/**
	 * 返回最终的结果。
	 */
	public List getResult() {
		List list;

		// 如果包含了聚合规则则进行聚合运算。
		if (sumColumns.size() > 0) {
			list = aggregate();
		} else {
			list = rows;
		}

		// Without aggregates this sorts the list passed to setRows itself, which changes the
		// caller's order.
		sort(list, orderBy);

		return list;
	}

	private List aggregate() {
		Map newRowsMap = aggregateRows();

		return aggregateResultToList(newRowsMap);
	}

	private Map aggregateRows() {
		Map newRowsMap = new HashMap();
		// Reset on each run so that calling getResult again does not reuse counts from an earlier
		// run.
		avgCounters.clear();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();

			// A list of the group values serves as the map key because list equality compares
			// elements. With no group-by columns every row shares the empty key and forms one
			// group.
			List rowKey = new LinkedList();
			for (int i = 0; i < groupBy.size(); i++) {
				rowKey.add(row.get(groupBy.get(i)));
			}

			Map rowValues;
			if (!newRowsMap.containsKey(rowKey)) {
				rowValues = new HashMap();
				for (int j = 0; j < sumColumns.size(); j++) {
					String[] desc = (String[]) sumColumns.get(j);
					// For a new group the fold starts from null, so each calc method treats the
					// first value as its starting total.
					rowValues.put(desc[2], calc(null, row.get(desc[0]), desc[1], avgKey(rowKey, desc[2])));
				}
			} else {
				rowValues = (Map) newRowsMap.get(rowKey);
				for (int j = 0; j < sumColumns.size(); j++) {
					String[] desc = (String[]) sumColumns.get(j);
					Object obj = rowValues.get(desc[2]);

					rowValues.put(desc[2], calc(obj, row.get(desc[0]), desc[1], avgKey(rowKey, desc[2])));
				}
			}

			newRowsMap.put(rowKey, rowValues);
		}
		return newRowsMap;
	}

	/**
	 * 平均值计数器的键：分组值加上聚合后的列名。
	 */
	private List avgKey(List rowKey, String column) {
		List key = new LinkedList(rowKey);
		key.add(column);
		return key;
	}

	private List aggregateResultToList(Map rowsMap) {
		List list = new LinkedList();

		for (Iterator it = rowsMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			List groupByValues = (List) entry.getKey();
			Map aggregateValues = (Map) entry.getValue();
			Map row = new RowMap();
			for (int i = 0; i < groupBy.size(); i++) {
				Object gbName = groupBy.get(i);
				Object gbValue = groupByValues.get(i);
				row.put(gbName, gbValue);
			}

			for (int i = 0; i < sumColumns.size(); i++) {
				Object name = (((String[]) sumColumns.get(i))[2]);

				Object value = aggregateValues.get(name);
				// Aggregate values are stored as strings, so a sum of 3 comes out as "3.0" and a
				// missing value as "null".
				row.put(name, String.valueOf(value));
			}

			list.add(row);
		}
		return list;
	}

	/**
	 * 聚合规则在此。
	 */
	private Object calc(Object sum, Object newItem, String method, Object avgKey) {
		if ("sum".equals(method)) {
			return calcSum((Number) sum, (Number) newItem);
		} else if ("count".equals(method)) {
			return calcCount((Integer) sum, newItem);
		} else if ("avg".equals(method)) {
			return calcAvg((Number) sum, (Number) newItem, avgKey);
		} else if ("min".equals(method)) {
			return calcMin((Comparable) sum, (Comparable) newItem);
		} else if ("max".equals(method)) {
			return calcMax((Comparable) sum, (Comparable) newItem);
		} else {
			throw new SysException(new StringBuffer("Unsupported aggregate method:").append(method).toString());
		}
	}

	private Number calcSum(Number sum, Number newItem) {
		// Nulls count as zero, and the result is always a Double; for example, 2 and 3 give 5.0.
		double vSum = sum == null ? 0 : sum.doubleValue();
		double v = newItem == null ? 0 : newItem.doubleValue();

		return new Double(vSum + v);
	}

	private Number calcAvg(Number avg, Number newItem, Object avgKey) {
		if (newItem == null)
			return avg;

		Integer counter = (Integer) avgCounters.get(avgKey);
		int avgCounter = counter == null ? 1 : counter.intValue() + 1;
		avgCounters.put(avgKey, new Integer(avgCounter));
		if (avg == null)
			return newItem;

		double vAvg = avg.doubleValue();
		double v = newItem.doubleValue();

		// Running mean: the values 2, 4 and 9 give 2, then (2*1+4)/2 = 3, then (3*2+9)/3 = 5. Null
		// inputs are skipped and not counted.
		return new Double((vAvg * (avgCounter - 1) + v) / avgCounter);
	}

	private Integer calcCount(Integer sum, Object newItem) {
		int vCount = sum == null ? 0 : sum.intValue();
		// Counts only values that are neither null nor the empty string.
		int v = newItem == null || (newItem instanceof String && "".equals(newItem)) ? 0
				: 1;

		return new Integer(vCount + v);
	}

	private Comparable calcMax(Comparable max, Comparable newItem) {
		// Ties keep the current value. Null values leave it unchanged.
		if (newItem == null)
			return max;
		return (max != null && max.compareTo(newItem) >= 0) ? max : newItem;
	}

	private Comparable calcMin(Comparable min, Comparable newItem) {
		if (newItem == null)
			return min;
		// Ties and null inputs keep the current minimum, as in calcMax.
		return (min != null && min.compareTo(newItem) <= 0) ? min : newItem;
	}
}
