/*
 * Converts between plain strings, Base64 text of their UTF-16BE bytes, and a row table. In the
 * table text, control character 1 separates rows, control character 2 separates cells, and the
 * first row holds name:type column headers. tableToString builds that text from a record list and
 * encodes it, while stringToTable decodes it back into a RecordList of RowMap rows. The array
 * methods join or split on the row separator only, and coding failures are rethrown as
 * RuntimeException.
 */
package com.garnonia.dbproxy.convert;

import com.garnonia.simplework.StringUtil;
import com.garnonia.simplework.dataaccess.RecordList;
import com.garnonia.simplework.dataaccess.RowMap;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 字符串类型转换 */
public class StringConvert {
    /**
     * Both separators are single characters, because split compares one character at a time and
     * only finds one-character separators.
     */
    private static String colSep = new StringBuffer().append(((char)2)).toString();
    private static String descSep = ":";
    private static String rowSep = new StringBuffer().append(((char)1)).toString();
    private static String encoding = "UTF-16BE";

    /** BASE64 UTF-16BIG Big Endian解码
     * @param source 输入字符串
     * @return 结果
     */
    public static String Base64U16BEDecode(String source) {
    	try {
    		if (source == null) return null;
    		// Null passes through. The input is read as Base64 text and the decoded bytes as
    		// UTF-16BE, so an empty string gives an empty string.
    		return new String(BASE64DecoderStream.decode(source.getBytes()), encoding);
    	} catch (Exception ex) {
    		throw new RuntimeException(ex);
    	}
    }

    /** BASE64 UTF-16BIG Big Endian解码，并按行分隔符拆分为数组
     * @param source 输入字符串
     * @return 结果数组
     */
    public static Object[] Base64U16BEDecodeArray(String source){
    	try {
    		// Unlike Base64U16BEDecode, an empty string gives null here rather than a one-element
    		// array.
    		if (source == null || "".equals(source)) return null;
    		String arrayString = new String(BASE64DecoderStream.decode(source.getBytes()), encoding);
    		// The limit of -1 keeps trailing empty entries, so a text ending in the row separator
    		// yields a final empty element.
    		return arrayString.split(rowSep,-1);
    	} catch (Exception ex) {
    		throw new RuntimeException(ex);
    	}
    }
    
    /** BASE64 UTF-16BIG Big Endian编码
     * @param source 输入字符串
     * @return 结果
     */
    public static String Base64U16BEEncode(String source) {
    	try {
    		if (source == null) return null;
            return new String(BASE64EncoderStream.encode(source.getBytes(encoding)));
    	} catch (Exception ex) {
    		throw new RuntimeException(ex);
    	}
    }
    
    /** 用行分隔符连接数组后进行BASE64 UTF-16BIG Big Endian编码
     * @param source 输入数组
     * @return 结果
     */
    public static String Base64U16BEEncodeArray(Object[] source){
    	try {
    		// A null or empty array yields null, not an encoded empty string. Null elements stay
    		// null in texts when they are handed to joinStrings.
    		if (source == null || source.length == 0) return null;
        	String[] texts = new String[source.length];
    		for(int i=0;i<source.length;i++){
        		if(source[i]!=null){
        			texts[i] = source[i].toString();
        		}
        	}
    		String arrayString = StringUtil.joinStrings(texts, rowSep);
            return new String(BASE64EncoderStream.encode(arrayString.getBytes(encoding)));
    	} catch (Exception ex) {
    		throw new RuntimeException(ex);
    	}
    }
    
    /** 判断数据串的分割 */
    public static List split(String str, String sep) {
        // Scans every index up to and including the length, cutting at each match of sep and once
        // more at the end, so empty pieces are kept. For example, a, sep, b, sep gives "a", "b"
        // and "". A sep longer than one character never matches, and the whole string comes back
        // as one piece.
        List list = new ArrayList();
        int p = 0, q = 0;
        for (int i = 0; i <= str.length(); i++) {
            if (i == str.length() || sep.equals(str.substring(i, i + 1))) {
                q = i;
                list.add(str.substring(p, q));
                p = q + sep.length();
            }
        }
        return list;
    }

    /** 转换成记录列表
     * @param sRows BASE64编码字符串
     * @return 记录列表
    */
    public static List stringToTable(String sRows) {
        sRows = Base64U16BEDecode(sRows);
        //行的分割
        List rows = split(sRows, rowSep);
        //列的分割
        List fields = split((String)rows.get(0), colSep);
        // Row 0 is the header, where each entry is either name or name:type; a missing type
        // becomes string.
        String[] fieldNames = new String[fields.size()];
        String[] fieldTypes = new String[fields.size()];
        Map colIndex = new LinkedHashMap();
        for (int i = 0; i < fields.size(); i++) {
            //名称和类型的分割
            List fieldDesc = split((String)fields.get(i), descSep);
            fieldNames[i] = (String)fieldDesc.get(0);
            // Header order is kept; a repeated column name keeps its later position. Names are
            // uppercased, as RowMap looks them up.
            colIndex.put(((String) fieldDesc.get(0)).toUpperCase(), new Integer(i));
            if (fieldDesc.size() == 2) {
                fieldTypes[i] = (String)fieldDesc.get(1);
            } else {
                fieldTypes[i] = "string";
            }            
        }
        // The RecordList is given the header entries, types included, joined with commas, e.g.
        // ID:number,NAME:string.
        List result = new RecordList(StringUtil.joinStrings(fields, ","));
        for (int i = 1; i < rows.size(); i++) {
            Map row = new RowMap(colIndex);
            List values = split((String)rows.get(i), colSep);
            for (int j = 0; j < fieldNames.length; j++) {
                //按列位置获取列的值
                Object v = values.get(j);
                row.put(fieldNames[j], v);
            }
            result.add(row);
        }
        return result;
    }

    /** 转换成字符串 
     * @param list 数据对象
     * @return 字符串
     */
    public static String tableToString(List list) {
        // The column list is read from the list's toString, which this code treats as
        // comma-separated name:TYPE entries.
        String colDesc = list.toString();
        //列描述
        String subs[][] = { {"DATE|TIMESTAMP|TIME","date"}, {"NUMBER|BIGINT|INTEGER|SMALLINT|TINYINT|DECIMAL|DOUBLE|FLOAT|NUMERIC|REAL","number"}, {"VARCHAR2|VARCHAR|CHAR|LONG|CLOB","string"}};
        // Each pass rewrites database type names to the three wire types, so
        // ID:NUMBER,NAME:VARCHAR2 becomes ID:number,NAME:string. The replacements are lowercase,
        // so later uppercase patterns cannot match them again.
        for (int i = 0; i < subs.length; i++) {
            //正则表达式
            colDesc = colDesc.replaceAll(new StringBuffer(":(").append(subs[i][0]).append(")").toString(), new StringBuffer(":").append(subs[i][1]).toString());
        }
        // colDescs keeps the name:type pairs so each row's cells follow header order, while the
        // header itself uses the cell separator in place of commas.
        String[] colDescs = colDesc.split(",");
        String resultColDesc = colDesc.replaceAll(",", colSep);
        resultColDesc = resultColDesc.replaceAll(":", descSep);
        StringBuffer buf = new StringBuffer(resultColDesc);
        //遍历每行数据
        for (Iterator it = list.iterator(); it.hasNext();) {
            //行分割
            buf.append(rowSep);
            Map row = (Map) it.next();
            for (int colIndex = 0; colIndex < colDescs.length; colIndex++) {
                // The name before the colon is the row key, so each row must be a Map keyed by
                // these names.
                String colName = colDescs[colIndex].split(":")[0];
                //获取到指定列的值
                Object obj = row.get(colName);
                // A null value, such as an empty NUMBER column, is sent as an empty cell.
                String value = obj == null ? "" : obj.toString();
                buf.append(value);
                if (colIndex < colDescs.length - 1) {
                    //列分割
                    buf.append(colSep);
                }
            }
        }
        // The finished text, header first and each data row after a row separator, is
        // Base64-encoded as UTF-16BE.
        return Base64U16BEEncode(buf.toString());
    }
}
