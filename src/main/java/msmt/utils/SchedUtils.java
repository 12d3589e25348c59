package msmt.utils;

import java.util.Date;

import msmt.model.ISchedulable;

/**
 * Time span checks between schedulable parents and children.
 */
public final class SchedUtils {

    private SchedUtils() {
    }

    /**
     * @return true when the child's span lies inside the parent's
     */
    public static boolean isInSpan(ISchedulable parent, ISchedulable child) {
        return isInSpan(parent, child.getStartTime(), child.getDuration());
    }

    /**
     * @return true when the span of the given start and duration lies inside the parent's
     */
    public static boolean isInSpan(ISchedulable parent, Date start, Duration d) {
        assert parent != null && start != null && d != null : "SchedUtils.isInSpan: null argument";
        long pStart = parent.getStartTime().getTime();
        long pEnd = pStart + parent.getDuration().getDuration();
        return start.getTime() >= pStart && start.getTime() + d.getDuration() <= pEnd;
    }
}
