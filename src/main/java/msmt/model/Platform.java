package msmt.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.bbn.openmap.geo.Geo;

import msmt.model.trackgen.TRACKTYPE;
import msmt.model.trackgen.TrackDefinition;
import msmt.model.trackgen.TrackPointGenerator;
import msmt.utils.Duration;
import msmt.utils.ModelUtils;

/**
 * A ship, aircraft or other platform of the scenario: its sources and the track it follows. The
 * platform's span is its track's span. Its PSM id is its id.
 */
public class Platform implements ParentalUnit<Source>, Comparable<Platform> {
    private String id = "PLAT0";
    private String name = "";
    private String type = "";
    private String description = "";
    private String launcher = "";
    private String towwer = "";
    private int repeatCount = 1;
    private Integer priority = PriorityCounter.next();
    private TrackDefinition trackDef = new TrackDefinition();
    private final List<Source> sources = new ArrayList<>();

    /**
     * A platform with a default id and a stationary track over the given span, bounded by the ops
     * limits and starting at a random point inside them.
     *
     * @param start the start of the platform's span
     * @param duration the length of the platform's span
     * @param ops the operational limits of the area
     */
    public Platform(Date start, Duration duration, Limits ops) {
        assert start != null && duration != null && ops != null : "Platform: null argument";
        trackDef.setStartTime(start);
        trackDef.setDuration(duration);
        trackDef.setOpsTimes(true);
        trackDef.setOpsBounds(true);
        trackDef.setRandom(true);
        trackDef.setLimitFileName(ops.getName());
        randomizeStart(ops);
    }

    private Platform() {
    }

    /** @return a copy of this platform, its track and each of its sources */
    public Platform copy() {
        Platform p = new Platform();
        p.id = id;
        p.name = name;
        p.type = type;
        p.description = description;
        p.launcher = launcher;
        p.towwer = towwer;
        p.repeatCount = repeatCount;
        p.priority = priority;
        p.trackDef = trackDef.copy();
        for (Source s : sources) {
            p.sources.add(s.copy());
        }
        return p;
    }

    /** @return one line on the platform for the status bar */
    public String getLongStory() {
        return String.format("%s %s (%s): %d source(s), %s track from %tD %<tT for %s in %s", id, name, type,
                sources.size(), trackDef.getTrackType(), getStartTime(), getDuration(),
                trackDef.getLimitFileName());
    }

    /**
     * Gives the source an id that no other source of this platform has, when it has none or a
     * taken one, and links its PSM ids and times to this platform.
     *
     * @param src the source
     * @return the same source
     */
    public Source checkAndUpdateSourceID(Source src) {
        Set<String> ids = new HashSet<>();
        for (Source s : sources) {
            if (s != src) {
                ids.add(s.getId());
            }
        }
        if (src.getId().isEmpty() || ids.contains(src.getId())) {
            int n = 1;
            while (ids.contains("SRC" + n)) {
                n++;
            }
            src.setId("SRC" + n);
        }
        updatePSMID(src);
        if (src.usesParentTimeSpan()) {
            src.setStartTime(getStartTime());
            src.setDuration(getDuration());
        }
        src.updateModeTimes();
        return src;
    }

    /** Renews the PSM ids and names of the sources and modes from the ids and names. */
    public void updatePSMID() {
        for (Source s : sources) {
            updatePSMID(s);
        }
    }

    private void updatePSMID(Source s) {
        s.setPSMid(id + "|" + s.getId());
        for (Mode m : s.getModesRaw()) {
            m.setPSMid(s.getPSMid() + "|" + m.getName());
            m.setPSMName(name + "|" + s.getName() + "|" + m.getName());
        }
    }

    /**
     * Sets the platform's span and lets the children that follow it follow.
     *
     * @param start the new start
     * @param duration the new length
     */
    public void updateOpsTimes(Date start, Duration duration) {
        trackDef.setStartTime(start);
        trackDef.setDuration(duration);
        updateSourceTimes();
    }

    /** Sources and modes that use their parent's span take it again. */
    public void updateSourceTimes() {
        for (Source s : sources) {
            if (s.usesParentTimeSpan()) {
                s.setStartTime(getStartTime());
                s.setDuration(getDuration());
            }
            s.updateModeTimes();
        }
    }

    /**
     * @throws Exception naming the modes whose span is not inside the platform's
     */
    public void checkModeTimes() throws Exception {
        StringBuilder outside = new StringBuilder();
        for (Source s : sources) {
            for (Mode m : s.getModesRaw()) {
                if (!msmt.utils.SchedUtils.isInSpan(this, m)) {
                    outside.append(outside.length() == 0 ? "Mode " : ", ").append(m.getPSMid());
                }
            }
        }
        if (outside.length() > 0) {
            throw new Exception(outside.toString());
        }
    }

    /**
     * Draws a new start point and course inside the track's limit, for a random track.
     *
     * @param area the operational area that holds the limits
     */
    public void randomizeTrack(SimArea area) {
        if (trackDef.isRandom() && trackDef.getTrackType() != TRACKTYPE.WAY_POINT) {
            randomizeStart(getLimit(area));
        }
    }

    private void randomizeStart(Limits limit) {
        Geo g = limit.getRandomPointInside();
        trackDef.setInitialLatitude(g.getLatitude());
        trackDef.setInitialLongitude(g.getLongitude());
        trackDef.setInitialCourse(ModelUtils.getRandomBetween(0d, 360d));
    }

    /**
     * Starts the track at the launcher's position at this platform's start time.
     *
     * @param launch the launching platform
     * @param area the operational area
     */
    public void updateLaunchPosition(Platform launch, SimArea area) {
        Geo g = launch.getPositionAtTime(getStartTime(), area);
        trackDef.setInitialLatitude(g.getLatitude());
        trackDef.setInitialLongitude(g.getLongitude());
    }

    /**
     * @param time a time
     * @param area the operational area that holds the track's limit
     * @return where the platform is at that time
     */
    public Geo getPositionAtTime(Date time, SimArea area) {
        return TrackPointGenerator.getTrackPoint(getLimit(area), trackDef, time.getTime()).getLatLonHeight();
    }

    /**
     * @param area the operational area
     * @return the limit that bounds the track: the area's ops limit, or the named one
     */
    public Limits getLimit(SimArea area) {
        return trackDef.isOpsBounds() ? area.getOpsLimits() : area.getLimitByName(trackDef.getLimitFileName());
    }

    @Override
    public int compareTo(Platform other) {
        return priority.compareTo(other.priority);
    }

    @Override
    public String toString() {
        return id + " " + name;
    }

    @Override
    public boolean isInsideDuration(long millis) {
        return trackDef.getStartTime().getTime() <= millis
                && millis < trackDef.getStartTime().getTime() + trackDef.getDuration().getDuration();
    }

    /** @return the live list of sources */
    public List<Source> getSourcesRaw() {
        return sources;
    }

    /** @return the platform id */
    public String getId() {
        return id;
    }

    /** @param id the platform id */
    public void setId(String id) {
        this.id = id;
    }

    /** @return the platform name from the PSM table */
    public String getName() {
        return name;
    }

    /** @param name the platform name */
    public void setName(String name) {
        this.name = name;
    }

    /** @return the platform type */
    public String getType() {
        return type;
    }

    /** @param type the platform type */
    public void setType(String type) {
        this.type = type;
    }

    /** @return the description */
    public String getDescription() {
        return description;
    }

    /** @param description the description */
    public void setDescription(String description) {
        this.description = description;
    }

    /** @return the PSM id of the launching platform, empty for none */
    public String getLauncher() {
        return launcher;
    }

    /** @param launcher the PSM id of the launching platform, empty for none */
    public void setLauncher(String launcher) {
        this.launcher = launcher;
    }

    /** @return the PSM id of the towing platform, empty for none */
    public String getTowwer() {
        return towwer;
    }

    /** @param towwer the PSM id of the towing platform, empty for none */
    public void setTowwer(String towwer) {
        this.towwer = towwer;
    }

    /** @return how many times the platform repeats */
    public int getRepeatCount() {
        return repeatCount;
    }

    /** @param repeatCount how many times the platform repeats */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /** @return the track definition */
    public TrackDefinition getTrackDef() {
        return trackDef;
    }

    /** @param trackDef the track definition */
    public void setTrackDef(TrackDefinition trackDef) {
        this.trackDef = trackDef;
    }

    /** @return the PSM id, which is the platform id */
    @Override
    public String getPSMid() {
        return id;
    }

    /** @return the priority that orders the platforms */
    public Integer getPriority() {
        return priority;
    }

    /** @param priority the priority that orders the platforms */
    public void setPriority(Integer priority) {
        this.priority = priority;
        PriorityCounter.seen(priority);
    }

    @Override
    public Date getStartTime() {
        return trackDef.getStartTime();
    }

    @Override
    public void setStartTime(Date start) {
        trackDef.setStartTime(start);
        updateSourceTimes();
    }

    @Override
    public Duration getDuration() {
        return trackDef.getDuration();
    }

    @Override
    public void setDuration(Duration duration) {
        trackDef.setDuration(duration);
        updateSourceTimes();
    }

    /** @return true when the track uses the scenario's span (ops times) */
    @Override
    public boolean usesParentTimeSpan() {
        return trackDef.isOpsTimes();
    }

    /** @param flag true to make the track use the scenario's span (ops times) */
    @Override
    public void setUsesParentTimeSpan(boolean flag) {
        trackDef.setOpsTimes(flag);
    }
}
