/*
 * Stand-in for the calendar component used by TimeLineChart: names of shape properties.
 */
package com.miginfocom.ashape.shapes;

import com.miginfocom.util.PropertyKey;

/**
 * Holds the keys of the properties of a drawn shape.
 */
public final class AShape {
    /** Key of the paint a shape is filled with. */
    public static final PropertyKey A_PAINT = PropertyKey.getKey("paint");

    private AShape() {
    }
}
