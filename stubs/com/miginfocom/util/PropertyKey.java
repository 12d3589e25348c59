/*
 * Stand-in for the calendar component used by TimeLineChart: an interned key of an activity property.
 */
package com.miginfocom.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The key of a property. Keys are interned: the same name always gives the same key, so keys can
 * be compared by identity.
 */
public final class PropertyKey {
    private static final Map<String, PropertyKey> keys = new HashMap<String, PropertyKey>();
    private final String name;
    private Class<?> valueType;

    private PropertyKey(final String name, final Class<?> valueType) {
        this.name = name;
        this.valueType = valueType;
    }

    /**
     * @param name name of the key
     * @return the key of that name, created on first use
     */
    public static PropertyKey getKey(final String name) {
        return getKey(name, null);
    }

    /**
     * @param name name of the key
     * @param valueType class of the values stored under the key (kept if the key had none yet), or null
     * @return the key of that name, created on first use
     */
    public static synchronized PropertyKey getKey(final String name, final Class<?> valueType) {
        assert name != null : "PropertyKey: null name";
        PropertyKey key = keys.get(name);
        if (key == null) {
            key = new PropertyKey(name, valueType);
            keys.put(name, key);
        } else if (key.valueType == null) {
            key.valueType = valueType;
        }
        return key;
    }
}
