package msmt.model;

/**
 * A schedulable element that holds children of type T (a platform its sources, a source its
 * modes).
 *
 * @param <T> the type of the children
 */
public interface ParentalUnit<T extends ISchedulable> extends ISchedulable {
}
