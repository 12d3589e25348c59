/*
 * Stand-in for the calendar component used by TimeLineChart: the view of one activity.
 */
package com.miginfocom.calendar.activity.view;

import com.miginfocom.calendar.activity.Activity;

/**
 * The view (the bar) of one activity, handed to override filters.
 */
public class ActivityView {
    private final Activity model;

    /**
     * @param model the activity shown
     */
    public ActivityView(final Activity model) {
        assert model != null : "ActivityView: null activity";
        this.model = model;
    }

    /**
     * @return the activity shown
     */
    public Activity getModel() {
        return model;
    }
}
