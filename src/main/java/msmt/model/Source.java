package msmt.model;

import java.util.ArrayList;
import java.util.Date;

import msmt.utils.Duration;

/**
 * A sound source of a platform with its modes. By default a source follows its platform's span.
 */
public class Source implements ParentalUnit<Mode>, Comparable<Source> {
    private String id = "";
    private String name = "";
    private String type = "";
    private String description = "";
    private String psmId = "";
    private Integer priority = PriorityCounter.next();
    private Date startTime = new Date(0L);
    private Duration duration = new Duration(0L);
    private boolean usesParentTimeSpan = true;
    private final ArrayList<Mode> modes = new ArrayList<>();

    /** @return a copy of this source and of each of its modes */
    public Source copy() {
        Source s = new Source();
        s.id = id;
        s.name = name;
        s.type = type;
        s.description = description;
        s.psmId = psmId;
        s.priority = priority;
        s.startTime = new Date(startTime.getTime());
        s.duration = duration;
        s.usesParentTimeSpan = usesParentTimeSpan;
        for (Mode m : modes) {
            s.modes.add(m.copy());
        }
        return s;
    }

    /**
     * Sets the span of the modes that follow this source's span. A mode with a fixed active time
     * takes the start only and keeps its own duration.
     */
    void updateModeTimes() {
        for (Mode m : modes) {
            if (m.usesParentTimeSpan()) {
                m.setStartTime(startTime);
                if (m.getActiveTime() <= 0.001) {
                    m.setDuration(duration);
                }
            }
        }
    }

    @Override
    public int compareTo(Source other) {
        return priority.compareTo(other.priority);
    }

    @Override
    public String toString() {
        return id + " " + name;
    }

    @Override
    public boolean isInsideDuration(long millis) {
        return millis >= startTime.getTime() && millis < startTime.getTime() + duration.getDuration();
    }

    /** @return the live list of modes */
    public ArrayList<Mode> getModesRaw() {
        return modes;
    }

    /** @return the source id, unique on its platform */
    public String getId() {
        return id;
    }

    /** @param id the source id */
    public void setId(String id) {
        this.id = id;
    }

    /** @return the source name from the PSM table */
    public String getName() {
        return name;
    }

    /** @param name the source name */
    public void setName(String name) {
        this.name = name;
    }

    /** @return the source type */
    public String getType() {
        return type;
    }

    /** @param type the source type */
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

    /** @return the PSM id, platformId|sourceId */
    @Override
    public String getPSMid() {
        return psmId;
    }

    /** @param psmId the PSM id, platformId|sourceId */
    public void setPSMid(String psmId) {
        this.psmId = psmId;
    }

    /** @return the priority that orders the sources of a platform */
    public Integer getPriority() {
        return priority;
    }

    /** @param priority the priority that orders the sources of a platform */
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
        updateModeTimes();
    }

    @Override
    public Duration getDuration() {
        return duration;
    }

    @Override
    public void setDuration(Duration duration) {
        this.duration = duration;
        updateModeTimes();
    }

    @Override
    public boolean usesParentTimeSpan() {
        return usesParentTimeSpan;
    }

    @Override
    public void setUsesParentTimeSpan(boolean flag) {
        this.usesParentTimeSpan = flag;
    }
}
