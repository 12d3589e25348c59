/*
 * Stand-in for the calendar component used by TimeLineChart: the store of activities.
 */
package com.miginfocom.calendar.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The one store of the activities that are shown, in the order they were added.
 */
public final class ActivityDepository {
    private static final ActivityDepository instance = new ActivityDepository();
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityDepository() {
    }

    /**
     * @return the one store
     */
    public static ActivityDepository getInstance() {
        return instance;
    }

    /**
     * @param activity the activity to add
     * @param broker the object that adds it (kept only by the caller)
     */
    public synchronized void addBrokedActivity(final Activity activity, final Object broker) {
        assert activity != null : "ActivityDepository: null activity";
        activities.add(activity);
    }

    /**
     * Removes every activity.
     */
    public synchronized void removeAllBrokedActivities() {
        activities.clear();
    }

    /**
     * Removes every subscription to the store. This stand-in takes no subscriptions, so there is
     * nothing to remove.
     */
    public synchronized void removeAllSubscriptions() {
        // no subscriptions are kept
    }

    /**
     * @return a copy of the list of activities, in the order they were added
     */
    public synchronized List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }
}
