package com.garnonia.simplework;

import java.util.List;

public class StringUtil {
    /**
     * Joins the texts with sep between them; a null entry stands for a null value and is joined
     * as an empty text.
     */
    public static String joinStrings(String[] texts, String sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < texts.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            if (texts[i] != null) {
                sb.append(texts[i]);
            }
        }
        return sb.toString();
    }

    public static String joinStrings(List items, String sep) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item == null ? null : item.toString();
        }
        return joinStrings(texts, sep);
    }
}
