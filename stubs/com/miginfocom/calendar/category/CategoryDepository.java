/*
 * Stand-in for the calendar component used by TimeLineChart: the store of categories.
 */
package com.miginfocom.calendar.category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one store of the categories (rows), in the order they were first added.
 */
public final class CategoryDepository {
    private static final Map<Object, Category> categories = new LinkedHashMap<Object, Category>();

    private CategoryDepository() {
    }

    /**
     * Adds a category. A category with the same id as one already there replaces it, in its place.
     *
     * @param category the category to add
     * @param broker the object that adds it (not used)
     * @param options options of the addition (not used)
     */
    public static synchronized void addBrokedCategory(final Category category, final Object broker, final int options) {
        assert category != null : "CategoryDepository: null category";
        categories.put(category.getId(), category);
    }

    /**
     * @return a copy of the list of categories, in the order they were first added
     */
    public static synchronized List<Category> getCategories() {
        return new ArrayList<Category>(categories.values());
    }
}
