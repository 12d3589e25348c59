package msmt.model.trackgen;

import com.bbn.openmap.geo.Geo;

/**
 * Where a track is at one time.
 */
public class TrackPoint {
    private final Geo latLonHeight;

    /** @param latLonHeight the position */
    public TrackPoint(Geo latLonHeight) {
        this.latLonHeight = latLonHeight;
    }

    /** @return the position */
    public Geo getLatLonHeight() {
        return latLonHeight;
    }
}
