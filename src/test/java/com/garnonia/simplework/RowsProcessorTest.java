/*
 * Builds small in-memory row lists and runs them through RowsProcessor's group-by, aggregate and
 * order-by setup, then checks the printed result rows. A second test checks MyComparator against a
 * multi-column sort spec. Rows are plain Maps from column name to value, and makeMap builds
 * string-valued rows for the comparator cases. In testGetResult, the setRows, addGroupBy,
 * addAggregate and addOrderBy calls all come before getResult.
 */
package com.garnonia.simplework;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class RowsProcessorTest extends TestCase {
	/**
	 * Assigned only inside testGetResult; setUp leaves it unset.
	 */
	RowsProcessor proc;

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Expected groups: 201002/team1 has min 55, max 87, sum_person 13.0, count_flag 1 and avg 71.
	 * 201002/team2 has count_flag 0 and avg 49.5. Output is month ascending, then team descending.
	 */
	public void testGetResult() throws Exception {
		// Seven rows form four month/team groups, and the 201001 groups have one row each. The
		// assertions therefore look only at the two 201002 groups, at indexes 2 and 3.
		List list = new LinkedList();

		Map row = new HashMap();
		row.put("month", "201001");
		row.put("team", "team1");
		row.put("score", new Integer("77"));
		row.put("person", new Integer("4"));
		row.put("flag", "Y");
		list.add(row);

		row = new HashMap();
		row.put("month", "201001");
		row.put("team", "team2");
		row.put("score", new Integer("81"));
		row.put("person", new Integer("6"));
		row.put("flag", "Y");
		list.add(row);

		row = new HashMap();
		row.put("month", "201002");
		row.put("team", "team1");
		row.put("score", new Integer("87"));
		row.put("person", new Integer("5"));
		row.put("flag", null);
		list.add(row);

		row = new HashMap();
		row.put("month", "201002");
		row.put("team", "team2");
		row.put("score", new Integer("66"));
		row.put("person", new Integer("6"));
		// Flags are "" here and null above. With count_flag expected at 0 for team2 and 1 for
		// team1, neither an empty string nor a null is counted.
		row.put("flag", "");
		list.add(row);

		row = new HashMap();
		row.put("month", "201002");
		row.put("team", "team1");
		row.put("score", new Integer("55"));
		row.put("person", new Integer("8"));
		row.put("flag", "Y");
		list.add(row);

		row = new HashMap();
		row.put("month", "201002");
		row.put("team", "team2");
		row.put("score", new Integer("33"));
		row.put("person", new Integer("3"));
		row.put("flag", "");
		list.add(row);

		// A null score changes no aggregate of its group.
		row = new HashMap();
		row.put("month", "201002");
		row.put("team", "team2");
		row.put("score", null);
		row.put("person", null);
		row.put("flag", "");
		list.add(row);

		proc = new RowsProcessor();
		proc.setRows(list);
		proc.addGroupBy("month");
		proc.addGroupBy("team");
		proc.addAggregate("score", "min", "min_score");
		proc.addAggregate("score", "max", "max_score");
		proc.addAggregate("person", "sum", "sum_person");
		proc.addAggregate("flag", "count", "count_flag");
		// The avg_score of 49.5 for team2 is (66 + 33) / 2, so the null-score row also stays out
		// of the divisor; counting it would give 99 / 3 = 33.
		proc.addAggregate("score", "avg", "avg_score");

		proc.addOrderBy("month", true);
		proc.addOrderBy("team", false);

		List result = proc.getResult();
		System.out.println(result);
		// The expected strings fix the key case, the key order and the "KEY:value" form of each
		// result row's toString. Any change to how result rows print breaks these checks. Sums
		// print as doubles (9.0), while min and max keep the integer form.
		assertEquals("{SUM_PERSON:9.0, MONTH:201002, MAX_SCORE:66, AVG_SCORE:49.5, TEAM:team2, MIN_SCORE:33, COUNT_FLAG:0}",
				result.get(2).toString());
		assertEquals("{SUM_PERSON:13.0, MONTH:201002, MAX_SCORE:87, AVG_SCORE:71.0, TEAM:team1, MIN_SCORE:55, COUNT_FLAG:1}",
				result.get(3).toString());
	}

	/**
	 * Earlier columns decide first; "-" reverses a column. The exact results asserted are -1, 0
	 * and 1.
	 */
	public void testMyComparator() throws Exception {
		List orderBy = new LinkedList();
		// Each entry is {column, direction}, where "+" means ascending and "-" descending.
		orderBy.add(new String[] { "col1", "+" });
		orderBy.add(new String[] { "col2", "+" });
		orderBy.add(new String[] { "col3", "-" });
		MyComparator cmp = new MyComparator(orderBy);
		Map m1, m2;

		m1 = makeMap("dept1/team1/emp1");
		m2 = makeMap("dept2/team1/emp1");

		assertEquals(-1, cmp.compare(m1, m2));

		m1 = makeMap("dept1/team1/emp1");
		m2 = makeMap("dept1/team2/emp1");

		assertEquals(-1, cmp.compare(m1, m2));

		m1 = makeMap("dept1/team1/emp1");
		m2 = makeMap("dept1/team1/emp1");

		assertEquals(0, cmp.compare(m1, m2));

		m1 = makeMap("dept1/team1/emp1");
		m2 = makeMap("dept1/team1/emp2");

		// Only col3 differs, and it is descending, so "emp1" against "emp2" gives 1 instead of -1.
		assertEquals(1, cmp.compare(m1, m2));

		m1 = new HashMap();
		m1.put("col1", new Integer(10));
		m1.put("col2", null);
		m1.put("col3", new Double(1));

		m2 = new HashMap();
		m2.put("col1", new Integer(9));
		m2.put("col2", null);
		m2.put("col3", new Double(1));

		// 10 against 9 decides on col1, so col2 being null in both rows does not matter.
		assertEquals(1, cmp.compare(m1, m2));
		
		m1 = new HashMap();
		m1.put("col1", null);
		m1.put("col2", "a");
		m1.put("col3", null);

		m2 = new HashMap();
		m2.put("col1", null);
		m2.put("col2", "b");
		m2.put("col3", new Double(1));

		// col1 is null in both rows and ties, so col2 decides with "a" before "b". The null col3
		// against 1.0 is never reached.
		assertEquals(-1, cmp.compare(m1, m2));
		
		m1 = new HashMap();
		m1.put("col1", null);
		m1.put("col2", "a");
		m1.put("col3", null);

		m2 = new HashMap();
		m2.put("col1", "x");
		m2.put("col2", "b");
		m2.put("col3", new Double(1));

		// A null col1 sorts before "x" in an ascending column.
		assertEquals(-1, cmp.compare(m1, m2));
	}

	/**
	 * For example, "a/b/c" gives col1=a, col2=b, col3=c.
	 */
	private Map makeMap(String content) {
		Map map = new HashMap();
		String[] values = content.split("/");
		for (int i = 0; i < values.length; i++) {
			// String.split drops trailing empty strings, so "a/b/" yields only col1 and col2. An
			// empty segment inside, as in "a//c", gives col2 = "".
			map.put(new StringBuffer("col").append(i + 1).toString(), values[i]);
		}

		return map;
	}
}
