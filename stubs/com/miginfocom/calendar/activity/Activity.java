/*
 * Stand-in for the calendar component used by TimeLineChart: an activity (one bar of the chart).
 */
package com.miginfocom.calendar.activity;

import java.beans.PropertyVetoException;
import java.util.List;

import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.ImmutableDateRange;

/**
 * An activity: a range of time with an id, a summary, the ids of the categories (rows) it belongs
 * to, and properties.
 */
public interface Activity {
    /**
     * @return the id of the activity
     */
    Object getID();

    /**
     * @return the summary (the text of the bar), or null
     */
    String getSummary();

    /**
     * @param summary the summary (the text of the bar)
     */
    void setSummary(String summary);

    /**
     * @param categoryID id of a category the activity belongs to
     * @param index where to insert it in the list of category ids (past the end appends)
     */
    void addCategoryID(Object categoryID, int index);

    /**
     * @return the ids of the categories the activity belongs to, in order; the bar is drawn in the
     *         row of the first
     */
    List<Object> getCategoryIDs();

    /**
     * @param key key of the property
     * @return the value of the property, or null when it is not set
     */
    Object getProperty(PropertyKey key);

    /**
     * @param key key of the property
     * @param value the new value, null to remove the property
     * @param fireEvent whether to tell listeners of the change (kept; this stand-in has no property
     *        listeners)
     * @throws PropertyVetoException when the change is vetoed (never in this stand-in)
     */
    void setProperty(PropertyKey key, Object value, Object fireEvent) throws PropertyVetoException;

    /**
     * @return the range of time of the activity, with an inclusive end
     */
    ImmutableDateRange getDateRangeForReading();

    /**
     * Moves the activity in time.
     *
     * @param range the new range of time
     */
    void setDateRange(ImmutableDateRange range);
}
