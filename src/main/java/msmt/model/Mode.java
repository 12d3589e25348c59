package msmt.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bbn.openmap.geo.Geo;

import msmt.utils.Duration;

/**
 * An operating mode of a source: its PSM table values and the span in which it is active. By
 * default a mode follows its source's span.
 */
public class Mode implements ISchedulable, Comparable<Mode> {
    private static final double EARTH_RADIUS = 6371000.0;
    private String name = "";
    private String type = "";
    private String psmName = "";
    private String psmId = "";
    private Integer priority = PriorityCounter.next();
    private Date startTime;
    private Duration duration;
    private boolean usesParentTimeSpan = true;
    private double activeTime;
    private double depthOffset;
    private double sourceLevel;
    private double lowFrequency;
    private double highFrequency;
    private Duration pulseInterval = new Duration(0L);
    private double pulseLength;
    private double horizontalBeamWidth;
    private double verticalBeamWidth;
    private double depthElAngle;
    private double relativeBeamAngle;
    private Double radius = 0.0;

    /**
     * @param start the start of the mode's span
     * @param duration the length of the mode's span
     */
    public Mode(Date start, Duration duration) {
        assert start != null && duration != null : "Mode: null start or duration";
        this.startTime = new Date(start.getTime());
        this.duration = duration;
    }

    /** @return a copy of this mode with all its values */
    public Mode copy() {
        Mode m = new Mode(startTime, duration);
        m.name = name;
        m.type = type;
        m.psmName = psmName;
        m.psmId = psmId;
        m.priority = priority;
        m.usesParentTimeSpan = usesParentTimeSpan;
        m.activeTime = activeTime;
        m.depthOffset = depthOffset;
        m.sourceLevel = sourceLevel;
        m.lowFrequency = lowFrequency;
        m.highFrequency = highFrequency;
        m.pulseInterval = pulseInterval;
        m.pulseLength = pulseLength;
        m.horizontalBeamWidth = horizontalBeamWidth;
        m.verticalBeamWidth = verticalBeamWidth;
        m.depthElAngle = depthElAngle;
        m.relativeBeamAngle = relativeBeamAngle;
        m.radius = radius;
        return m;
    }

    /**
     * The footprint of the mode around latitude 0, longitude 0: a circle of the mode's radius
     * when the horizontal beam width is 360 degrees or more, else a sector of that width centred
     * on the relative beam angle.
     *
     * @return the beam pattern as a closed polygon
     */
    public Limits getBeamPattern() {
        List<Geo> points = new ArrayList<>();
        double r = radius;
        if (horizontalBeamWidth >= 360.0) {
            for (int deg = 0; deg <= 360; deg += 10) {
                points.add(bearingPoint(r, deg));
            }
        } else {
            double from = relativeBeamAngle - horizontalBeamWidth / 2.0;
            int steps = Math.max(1, (int) Math.ceil(horizontalBeamWidth / 10.0));
            points.add(new Geo(0d, 0d));
            for (int i = 0; i <= steps; i++) {
                points.add(bearingPoint(r, from + i * horizontalBeamWidth / steps));
            }
            points.add(new Geo(0d, 0d));
        }
        return new Limits(psmName + " beam", points);
    }

    private static Geo bearingPoint(double range, double bearingDeg) {
        double b = Math.toRadians(bearingDeg);
        return new Geo(Math.toDegrees(range * Math.cos(b) / EARTH_RADIUS),
                Math.toDegrees(range * Math.sin(b) / EARTH_RADIUS));
    }

    @Override
    public int compareTo(Mode other) {
        return priority.compareTo(other.priority);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean isInsideDuration(long millis) {
        return millis >= startTime.getTime() && millis < startTime.getTime() + duration.getDuration();
    }

    /** @return the mode name */
    public String getName() {
        return name;
    }

    /** @param name the mode name */
    public void setName(String name) {
        this.name = name;
    }

    /** @return the mode type */
    public String getType() {
        return type;
    }

    /** @param type the mode type */
    public void setType(String type) {
        this.type = type;
    }

    /** @return the PSM name, platformName|sourceName|modeName */
    public String getPSMName() {
        return psmName;
    }

    /** @param psmName the PSM name, platformName|sourceName|modeName */
    public void setPSMName(String psmName) {
        this.psmName = psmName;
    }

    /** @return the PSM id, platformId|sourceId|modeName */
    @Override
    public String getPSMid() {
        return psmId;
    }

    /** @param psmId the PSM id, platformId|sourceId|modeName */
    public void setPSMid(String psmId) {
        this.psmId = psmId;
    }

    /** @return the priority that orders the modes of a source */
    public Integer getPriority() {
        return priority;
    }

    /** @param priority the priority that orders the modes of a source */
    public void setPriority(Integer priority) {
        this.priority = priority;
        PriorityCounter.seen(priority);
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(Date start) {
        this.startTime = new Date(start.getTime());
    }

    @Override
    public Duration getDuration() {
        return duration;
    }

    @Override
    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    @Override
    public boolean usesParentTimeSpan() {
        return usesParentTimeSpan;
    }

    @Override
    public void setUsesParentTimeSpan(boolean flag) {
        this.usesParentTimeSpan = flag;
    }

    /** @return the fixed active time in seconds, 0 when the mode runs for its whole span */
    public double getActiveTime() {
        return activeTime;
    }

    /** @param activeTime the fixed active time in seconds */
    public void setActiveTime(Double activeTime) {
        this.activeTime = activeTime;
    }

    /** @return the depth offset from the platform's depth, in metres */
    public double getDepthOffset() {
        return depthOffset;
    }

    /** @param depthOffset the depth offset from the platform's depth, in metres */
    public void setDepthOffset(Double depthOffset) {
        this.depthOffset = depthOffset;
    }

    /** @return the source level in dB */
    public double getSourceLevel() {
        return sourceLevel;
    }

    /** @param sourceLevel the source level in dB */
    public void setSourceLevel(Double sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    /** @return the low frequency in Hz */
    public double getLowFrequency() {
        return lowFrequency;
    }

    /** @param lowFrequency the low frequency in Hz */
    public void setLowFrequency(Double lowFrequency) {
        this.lowFrequency = lowFrequency;
    }

    /** @return the high frequency in Hz */
    public double getHighFrequency() {
        return highFrequency;
    }

    /** @param highFrequency the high frequency in Hz */
    public void setHighFrequency(Double highFrequency) {
        this.highFrequency = highFrequency;
    }

    /** @return the time between pings */
    public Duration getPulseInterval() {
        return pulseInterval;
    }

    /** @param pulseInterval the time between pings */
    public void setPulseInterval(Duration pulseInterval) {
        this.pulseInterval = pulseInterval;
    }

    /** @return the pulse length in milliseconds */
    public double getPulseLength() {
        return pulseLength;
    }

    /** @param pulseLength the pulse length in milliseconds */
    public void setPulseLength(Double pulseLength) {
        this.pulseLength = pulseLength;
    }

    /** @return the horizontal beam width in degrees */
    public double getHorizontalBeamWidth() {
        return horizontalBeamWidth;
    }

    /** @param horizontalBeamWidth the horizontal beam width in degrees */
    public void setHorizontalBeamWidth(Double horizontalBeamWidth) {
        this.horizontalBeamWidth = horizontalBeamWidth;
    }

    /** @return the vertical beam width in degrees */
    public double getVerticalBeamWidth() {
        return verticalBeamWidth;
    }

    /** @param verticalBeamWidth the vertical beam width in degrees */
    public void setVerticalBeamWidth(Double verticalBeamWidth) {
        this.verticalBeamWidth = verticalBeamWidth;
    }

    /** @return the depression/elevation angle in degrees */
    public double getDepthElAngle() {
        return depthElAngle;
    }

    /** @param depthElAngle the depression/elevation angle in degrees */
    public void setDepthElAngle(Double depthElAngle) {
        this.depthElAngle = depthElAngle;
    }

    /** @return the beam angle relative to the platform's course, in degrees */
    public double getRelativeBeamAngle() {
        return relativeBeamAngle;
    }

    /** @param relativeBeamAngle the beam angle relative to the platform's course, in degrees */
    public void setRelativeBeamAngle(Double relativeBeamAngle) {
        this.relativeBeamAngle = relativeBeamAngle;
    }

    /** @return the footprint radius in metres */
    public Double getRadius() {
        return radius;
    }

    /** @param radius the footprint radius in metres */
    public void setRadius(Double radius) {
        this.radius = radius;
    }
}
