package msmt.model;

/**
 * Hands out the priorities that order platforms, sources and modes in their lists: each new item
 * takes one above every priority given or set so far, so an item appended to a list sorts after
 * the items already there.
 */
final class PriorityCounter {
    private static int last;

    private PriorityCounter() {
    }

    /** @return a priority above every priority given or set so far */
    static synchronized int next() {
        return ++last;
    }

    /** @param priority a priority set on an item */
    static synchronized void seen(int priority) {
        last = Math.max(last, priority);
    }
}
