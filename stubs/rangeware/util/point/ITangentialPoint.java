/*
 * Stand-in for the rangeware point library, which no registry here serves: a point on the local
 * tangent plane, in metres east (x) and north (y) of its origin.
 */
package rangeware.util.point;

public interface ITangentialPoint {
    /** @return metres east of the origin */
    double getX();

    /** @return metres north of the origin */
    double getY();
}
