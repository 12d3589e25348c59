/*
 * Stand-in for the calendar component used by TimeLineChart: the settings shared by all activity
 * views.
 */
package com.miginfocom.calendar.activity;

import java.text.DateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import com.miginfocom.ashape.interaction.OverrideFilter;

/**
 * The settings shared by all activity views: the default time format (kept) and the static
 * overrides of shape properties.
 */
public final class ActivityInteractor {
    private static DateFormat defaultDateTimeFormat;
    private static final Map<String, Object> overrideKeys = new LinkedHashMap<String, Object>();
    private static final Map<String, OverrideFilter> overrideFilters = new LinkedHashMap<String, OverrideFilter>();

    private ActivityInteractor() {
    }

    /**
     * @param format the format of times in activity titles
     */
    public static synchronized void setDefaultDateTimeFormat(final DateFormat format) {
        defaultDateTimeFormat = format;
    }

    /**
     * Registers a filter that may override a property of every activity view. A filter registered
     * under the same name replaces the old one.
     *
     * @param name the name of the override
     * @param propertyKey the key of the property overridden (such as AShape.A_PAINT)
     * @param filter the filter, or null to remove the override of that name
     */
    public static synchronized void setStaticOverride(final String name, final Object propertyKey, final OverrideFilter filter) {
        assert name != null : "ActivityInteractor: null override name";
        if (filter == null) {
            overrideKeys.remove(name);
            overrideFilters.remove(name);
        } else {
            overrideKeys.put(name, propertyKey);
            overrideFilters.put(name, filter);
        }
    }

    /**
     * Runs every static override of a property on a subject, in the order they were registered,
     * each given the value the one before returned.
     *
     * @param propertyKey the key of the property
     * @param subject the thing drawn (an activity view)
     * @param defaultObject the value used when nothing is overridden
     * @return the value to use
     */
    public static Object getStaticOverride(final Object propertyKey, final Object subject, final Object defaultObject) {
        final Map<String, OverrideFilter> filters;
        final Map<String, Object> keys;
        synchronized (ActivityInteractor.class) {
            filters = new LinkedHashMap<String, OverrideFilter>(overrideFilters);
            keys = new LinkedHashMap<String, Object>(overrideKeys);
        }
        Object value = defaultObject;
        for (final Map.Entry<String, OverrideFilter> entry : filters.entrySet()) {
            final Object key = keys.get(entry.getKey());
            if (key == null ? propertyKey == null : key.equals(propertyKey))
                value = entry.getValue().getOverride(subject, value);
        }
        return value;
    }
}
