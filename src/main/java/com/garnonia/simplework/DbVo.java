/*
 * Copies values between a subclass's get/set properties and a map by reflection, keyed by the
 * property name without its prefix. Only public methods declared directly on the runtime class
 * count, so accessors inherited from a parent class are skipped. Any reflection failure is
 * rethrown as SysException.
 */
package com.garnonia.simplework;

import com.garnonia.simplework.dataaccess.RowMap;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class DbVo {
    public void fromMap(Map values) {
        try {
            Method[] methods = this.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].getName();
                // The name must be "set" followed by an upper-case letter, so setName reads the
                // key "Name" and a method named "setup" is ignored. A key missing from the map
                // passes null, which fails for a primitive parameter.
                if (methods[i].getDeclaringClass().equals(this.getClass())
                        && name.startsWith("set")
                        && name.length() >= 4 && Character.isUpperCase(name.charAt(3))) {
                    methods[i].invoke(this, new Object[] { values.get(name.substring(3)) });
                }
            }
        } catch (Exception e) {
            throw new SysException(e);
        }
    }

    public Map toMap() {
        try {
            Map result = new RowMap();
            Method[] methods = this.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].getName();
                if (methods[i].getDeclaringClass().equals(this.getClass())
                        && name.startsWith("get")
                        && name.length() >= 4 && Character.isUpperCase(name.charAt(3))) {
                    // Passing null as the argument array calls the getter with no arguments;
                    // getId, for example, is stored under "Id".
                    result.put(name.substring(3), methods[i].invoke(this, null));
                }
            }
            return result;
        } catch (Exception e) {
            throw new SysException(e);
        }
    }    
}
