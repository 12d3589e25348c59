/*
 * Stand-in for the calendar component used by TimeLineChart: a filter that may replace a
 * property (such as a paint) of a shape for one subject.
 */
package com.miginfocom.ashape.interaction;

/**
 * Decides the value of an overridden property for one subject.
 */
public interface OverrideFilter {
    /**
     * @param subject the thing being drawn (an activity view for activity bars)
     * @param defaultObject the value that is used when nothing is overridden
     * @return the value to use, defaultObject when the filter does not change it
     */
    Object getOverride(Object subject, Object defaultObject);
}
