/*
 * Stand-in for the calendar component used by TimeLineChart: an interaction with a header
 * cell. This stand-in never creates one; the type exists for InteractionListener.
 */
package com.miginfocom.ashape.interaction;

/**
 * An interaction (such as a click) with a shape of the component.
 */
public class InteractionEvent {
}
