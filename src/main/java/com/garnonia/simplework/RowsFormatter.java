/*
 * Renders a list of row maps as HTML table rows. tableContent writes a header row from the column
 * names and then appends the body built by tableData. Column names and their order come from the
 * first row's key set, and every cell's text is escaped by makeHTML.
 */
package com.garnonia.simplework;

import java.util.List;
import java.util.Map;

public class RowsFormatter {
	/**
	 * 将一个一个HashMap组成的List转换成HTML格式的表格。
	 */
	public static String tableContent(List rows) {
		String[] colNames = getColNames(rows);
		int colCount = colNames.length;

		StringBuffer sb = new StringBuffer();
		sb.append("<tr>");
		for (int j = 0; j < colCount; j++) {
			sb.append(new StringBuffer("<th>").append(tdContent(colNames[j])).append("</th>").toString());
		}
		sb.append("</tr>\n");

		sb.append(tableData(rows));
		return sb.toString();
	}

	/**
	 * 将一个一个HashMap组成的List转换成HTML格式的表格数据。
	 */
	public static String tableData(List rows) {
		if (rows == null || rows.size() == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		String[] colNames = getColNames(rows);// 取得列名。
		int colCount = colNames.length;// 取得列数。

		// 将数据加入到HTML。
		for (int i = 0; i < rows.size(); i++) {
			sb.append("<tr>");

			Map row = (Map) rows.get(i);
			if (row == null)
				throw new SysException(new StringBuffer("the ").append(i).append("th row is null").toString());

			String col, text;
			Object info;
			// Only the first row's columns are used, so a later row missing a column gets an empty
			// cell, and keys that the first row lacks are not shown.
			for (int j = 0; j < colCount; j++) {
				col = colNames[j];

				info = row.get(col);
				text = info == null ? "" : info.toString();
				sb.append(new StringBuffer("<td>").append(tdContent(text)).append("</td>").toString());
			}

			sb.append("</tr>\n");
		}

		return sb.toString();
	}

	/**
	 * 返回输入的List中各行(Map)的列名。
	 */
	static String[] getColNames(List rows) {
		if (rows == null)
			return new String[0];

		if (rows.size() == 0) {
			String[] colDescs = rows.toString().split(",");
			int colCount = colDescs.length;
			String[] colNames = new String[colCount];
			for (int j = 0; j < colCount; j++) {
				// 将冒号之后的字符串剔出。
				colNames[j] = colDescs[j].replaceAll(":.*$", "");
			}
			
			return colNames;
		}
		
		Map row = (Map) rows.get(0);
		Object[] oColNames = row.keySet().toArray();
		String[] colNames = new String[oColNames.length];

		for (int i = 0; i < oColNames.length; i++) {
			colNames[i] = (String) oColNames[i];
		}

		return colNames;
	}

	private static String tdContent(String s) {
		String content = makeHTML(s);
		// Empty text is replaced by a one-character placeholder so that the cell still has
		// content.
		if (content == null || "".equals(content)) {
			content = " ";
		}

		return content;
	}

	public static String makeHTML(String s) {
		// 约定，需要按顺序调用。
		String[][] toReplace = new String[][] {
				{ "&", "&amp;" }, // 实体替换
				{ "\"", "&quot;" }, { " ", "&nbsp;" }, { "<", "&lt;" },
				{ ">", "&gt;" }, { "\\n", "<br>" } };

		for (int i = 0; i < toReplace.length; i++) {
			s = s.replaceAll(toReplace[i][0], toReplace[i][1]);
		}

		return s;
	}
}
