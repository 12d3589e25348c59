package msmt.model.trackgen;

/**
 * How a platform moves: it stays put, runs straight (turning back at its limit), or visits the
 * points of its limit in order.
 */
public enum TRACKTYPE {
    STATIONARY, STRAIGHT, WAY_POINT
}
