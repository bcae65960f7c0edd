/*
 * Orders row maps by a list of sort keys, each a String array of column name and direction. Keys
 * are tried in list order, and the first key whose values differ decides; rows equal on every key
 * compare as 0. The values in a column must be Comparable with each other.
 */
package com.garnonia.simplework;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MyComparator implements Comparator {
    List orderByInfo;
    MyComparator(List orderByInfo){
    	this.orderByInfo = orderByInfo;	
    }
    public int compare(Object o1,Object o2) {
    	Map row1=(Map)o1;
    	Map row2=(Map)o2;
    	for(int i=0;i<orderByInfo.size();i++){
    		String[] info=(String[])orderByInfo.get(i);
    		Comparable c1 = (Comparable)row1.get(info[0]);
            Comparable c2 = (Comparable)row2.get(info[0]);
            int ascResult = 0;
            // In ascending terms a null ranks below any value, so nulls come first with "+" and
            // last with any other direction.
            if (c1 == null) {
                if (c2 == null) {
                    ascResult = 0;
                } else {
                    ascResult = -1;
                }
            } else if (c2 == null) {
                // nulls sort first
                ascResult = 1;
            } else {
                ascResult = c1.compareTo(c2);
            }
            // Only "+" keeps ascending order; "-" or any other text, null included, flips the
            // sign, so 5 against 7 becomes positive.
            int itemResult = ascResult * ("+".equals(info[1])?1:-1);
            if (itemResult != 0)
                return itemResult;
    	}
    	// default
    	return 0;
    }
}
