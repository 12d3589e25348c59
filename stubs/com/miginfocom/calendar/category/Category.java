/*
 * Stand-in for the calendar component used by TimeLineChart: a category (one row of the chart).
 */
package com.miginfocom.calendar.category;

/**
 * A category: a named row, the child of the category whose id is its parent id.
 */
public class Category {
    private final Object id;
    private final String name;
    private final Object parentID;

    /**
     * @param id the id of the category
     * @param name the name shown in the row header
     * @param parentID the id of the parent category, or null for a root
     */
    public Category(final Object id, final String name, final Object parentID) {
        assert id != null : "Category: null id";
        this.id = id;
        this.name = name;
        this.parentID = parentID;
    }

    /**
     * @return the id of the category
     */
    public Object getId() {
        return id;
    }

    /**
     * @return the name shown in the row header
     */
    public String getName() {
        return name;
    }

    /**
     * @return the id of the parent category, or null for a root
     */
    public Object getParentID() {
        return parentID;
    }
}
