/*
 * Stand-in for the calendar component used by TimeLineChart: the plain activity.
 */
package com.miginfocom.calendar.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.ImmutableDateRange;

/**
 * The plain activity that keeps its values in fields.
 */
public class DefaultActivity implements Activity {
    private final Object id;
    private ImmutableDateRange range;
    private String summary;
    private final List<Object> categoryIDs = new ArrayList<Object>();
    private final Map<PropertyKey, Object> properties = new HashMap<PropertyKey, Object>();

    /**
     * @param range the range of time of the activity
     * @param id the id of the activity
     */
    public DefaultActivity(final ImmutableDateRange range, final Object id) {
        assert range != null : "DefaultActivity: null range";
        this.range = range;
        this.id = id;
    }

    @Override
    public Object getID() {
        return id;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(final String summary) {
        this.summary = summary;
    }

    @Override
    public void addCategoryID(final Object categoryID, final int index) {
        categoryIDs.add(Math.max(0, Math.min(index, categoryIDs.size())), categoryID);
    }

    @Override
    public List<Object> getCategoryIDs() {
        return Collections.unmodifiableList(categoryIDs);
    }

    @Override
    public Object getProperty(final PropertyKey key) {
        return properties.get(key);
    }

    @Override
    public void setProperty(final PropertyKey key, final Object value, final Object fireEvent) {
        assert key != null : "DefaultActivity: null property key";
        if (value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }

    @Override
    public ImmutableDateRange getDateRangeForReading() {
        return range;
    }

    @Override
    public void setDateRange(final ImmutableDateRange range) {
        assert range != null : "DefaultActivity: null range";
        this.range = range;
    }
}
