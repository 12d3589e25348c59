/*
 * Stand-in for the calendar component used by TimeLineChart: a listener for interactions
 * with a header.
 */
package com.miginfocom.ashape.interaction;

import java.util.EventListener;

/**
 * Told of interactions with the shapes of a component.
 */
public interface InteractionListener extends EventListener {
    /**
     * Called when an interaction occurred.
     *
     * @param e the interaction
     */
    void interactionOccured(InteractionEvent e);
}
