package com.garnonia.simplework;

import java.util.LinkedHashMap;

/**
 * The name=value lines of a text, in their order. Blank lines and lines starting with # are
 * skipped; a line is split at its first '=' and a line without one gets an empty value.
 */
public class PropertiesMap extends LinkedHashMap {
    private static final long serialVersionUID = 1L;

    public PropertiesMap(String content) {
        String[] lines = content.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] kv = line.split("=", 2);
            put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
        }
    }
}
