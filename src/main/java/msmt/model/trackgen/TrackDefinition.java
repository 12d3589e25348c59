package msmt.model.trackgen;

import java.util.Date;

import msmt.model.Scenario;
import msmt.utils.Duration;
import msmt.utils.ModelUtils;

/**
 * The track of a platform: its type, span, start point, depth, course and speed, and the limit
 * that bounds it.
 */
public class TrackDefinition {
    /** The lowest speed in knots of a track that moves. */
    public static final double MINSPEED = 1.0;
    private TRACKTYPE trackType = TRACKTYPE.STATIONARY;
    private boolean opsTimes;
    private boolean random;
    private boolean opsBounds;
    private Date startTime = new Date(0L);
    private Duration duration = new Duration(0L);
    private double initialLatitude;
    private double initialLongitude;
    private double initialDepth;
    private double initialCourse;
    private double initialSpeed;
    private String limitFileName = "";

    /** @return the names of the track types */
    public static String[] getTrackTypes() {
        TRACKTYPE[] types = TRACKTYPE.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
        }
        return names;
    }

    /** @return a copy of this definition */
    public TrackDefinition copy() {
        TrackDefinition t = new TrackDefinition();
        t.trackType = trackType;
        t.opsTimes = opsTimes;
        t.random = random;
        t.opsBounds = opsBounds;
        t.startTime = new Date(startTime.getTime());
        t.duration = duration;
        t.initialLatitude = initialLatitude;
        t.initialLongitude = initialLongitude;
        t.initialDepth = initialDepth;
        t.initialCourse = initialCourse;
        t.initialSpeed = initialSpeed;
        t.limitFileName = limitFileName;
        return t;
    }

    /** @return the number of the track type in the MATLAB export */
    public int codeMATLAB() {
        return trackType.ordinal();
    }

    /**
     * Starts the track at a random time inside the launcher's span, lasting to the launcher's end.
     *
     * @param launcherTrack the launching platform's track
     */
    public void randomizeTimes(TrackDefinition launcherTrack) {
        long end = launcherTrack.getStartTime().getTime() + launcherTrack.getDuration().getDuration();
        startTime = ModelUtils.getRandomTime(launcherTrack.getStartTime(), launcherTrack.getDuration());
        duration = new Duration(end - startTime.getTime());
    }

    /**
     * Gives the track the scenario's span.
     *
     * @param scene the scenario
     */
    public void setTimes(Scenario scene) {
        startTime = new Date(scene.getStartTime().getTime());
        duration = scene.getDuration();
    }

    @Override
    public String toString() {
        return String.format("%s from %.5f, %.5f course %.1f speed %.1f kt depth %.1f m, %tD %<tT for %s, limit %s",
                trackType, initialLatitude, initialLongitude, initialCourse, initialSpeed, initialDepth, startTime,
                duration, opsBounds ? "ops bounds" : limitFileName);
    }

    /** @return the track type */
    public TRACKTYPE getTrackType() {
        return trackType;
    }

    /** @param trackType the track type */
    public void setTrackType(TRACKTYPE trackType) {
        this.trackType = trackType;
    }

    /** @return true when the track uses the scenario's span */
    public boolean isOpsTimes() {
        return opsTimes;
    }

    /** @param opsTimes true when the track uses the scenario's span */
    public void setOpsTimes(boolean opsTimes) {
        this.opsTimes = opsTimes;
    }

    /** @return true when the start point is drawn at random inside the limit */
    public boolean isRandom() {
        return random;
    }

    /** @param random true when the start point is drawn at random inside the limit */
    public void setRandom(boolean random) {
        this.random = random;
    }

    /** @return true when the area's ops limit bounds the track */
    public boolean isOpsBounds() {
        return opsBounds;
    }

    /** @param opsBounds true when the area's ops limit bounds the track */
    public void setOpsBounds(boolean opsBounds) {
        this.opsBounds = opsBounds;
    }

    /** @return the start of the track */
    public Date getStartTime() {
        return startTime;
    }

    /** @param startTime the start of the track */
    public void setStartTime(Date startTime) {
        this.startTime = new Date(startTime.getTime());
    }

    /** @return the length of the track */
    public Duration getDuration() {
        return duration;
    }

    /** @param duration the length of the track */
    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    /** @return the start latitude in degrees */
    public double getInitialLatitude() {
        return initialLatitude;
    }

    /** @param initialLatitude the start latitude in degrees */
    public void setInitialLatitude(double initialLatitude) {
        this.initialLatitude = initialLatitude;
    }

    /** @return the start longitude in degrees */
    public double getInitialLongitude() {
        return initialLongitude;
    }

    /** @param initialLongitude the start longitude in degrees */
    public void setInitialLongitude(double initialLongitude) {
        this.initialLongitude = initialLongitude;
    }

    /** @return the depth in metres */
    public double getInitialDepth() {
        return initialDepth;
    }

    /** @param initialDepth the depth in metres */
    public void setInitialDepth(double initialDepth) {
        this.initialDepth = initialDepth;
    }

    /** @return the course in degrees */
    public double getInitialCourse() {
        return initialCourse;
    }

    /** @param initialCourse the course in degrees */
    public void setInitialCourse(double initialCourse) {
        this.initialCourse = initialCourse;
    }

    /** @return the speed in knots */
    public double getInitialSpeed() {
        return initialSpeed;
    }

    /** @param initialSpeed the speed in knots */
    public void setInitialSpeed(double initialSpeed) {
        this.initialSpeed = initialSpeed;
    }

    /** @return the name of the limit that bounds the track */
    public String getLimitFileName() {
        return limitFileName;
    }

    /** @param limitFileName the name of the limit that bounds the track */
    public void setLimitFileName(String limitFileName) {
        this.limitFileName = limitFileName;
    }
}
