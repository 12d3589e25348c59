package msmt.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import msmt.utils.Duration;
import msmt.utils.SchedUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;

/**
 * The scenario: event, analyst, span, time frame and area, with its platforms and species. Every
 * change through a setter or the live lists marks it modified; new, open and save clear the flag.
 */
public class Scenario implements ISchedulable {
    private static final Logger logger = LogManager.getLogger(Scenario.class);
    private String eventName = "";
    private String description = "";
    private String analystName = "";
    private Date creationTime;
    private Date startTime;
    private Duration duration = new Duration(0L);
    private String timeFrame = "";
    private SimArea operationalArea = new SimArea();
    private String opAreaNameFromXML = "";
    private String psmVersion = "";
    private String builderVersion = "";
    private boolean modified;
    private final List<Platform> platforms = new TrackedList<>();
    private final List<Species> animals = new TrackedList<>();
    private boolean speciesPreloaded;
    private Map<Mode, Propagation> propagation;

    /** A list that marks the scenario modified when its contents change. */
    private class TrackedList<T> extends ArrayList<T> {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean add(T e) {
            modified = true;
            return super.add(e);
        }

        @Override
        public void add(int index, T e) {
            modified = true;
            super.add(index, e);
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            modified = true;
            return super.addAll(c);
        }

        @Override
        public T remove(int index) {
            modified = true;
            return super.remove(index);
        }

        @Override
        public boolean remove(Object o) {
            modified = true;
            return super.remove(o);
        }

        @Override
        public void clear() {
            modified = true;
            super.clear();
        }
    }

    /** A new scenario that starts now (to the second) and is not modified. */
    public Scenario() {
        creationTime = new Date(System.currentTimeMillis() / 1000L * 1000L);
        startTime = new Date(creationTime.getTime());
    }

    private void change(Object oldValue, Object newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            modified = true;
        }
    }

    /**
     * @throws Exception whose message names the first fault: no platforms, a repeated platform
     *             id, a platform outside the scenario span, a mode outside its platform's span
     */
    public void validate() throws Exception {
        if (platforms.isEmpty()) {
            throw new Exception("Scenario has no platforms");
        }
        Set<String> ids = new HashSet<>();
        for (Platform p : platforms) {
            if (!ids.add(p.getId())) {
                throw new Exception("Platform id " + p.getId() + " is used more than once");
            }
        }
        for (Platform p : platforms) {
            if (!SchedUtils.isInSpan(this, p)) {
                throw new Exception("Platform " + p.getId() + " is outside the scenario time span");
            }
        }
        for (Platform p : platforms) {
            try {
                p.checkModeTimes();
            } catch (Exception ex) {
                throw new Exception(ex.getMessage() + " outside the time span of platform " + p.getId());
            }
        }
    }

    /** @return a copy of the scenario with copies of its platforms; the species are shared */
    public Scenario deepCopy() {
        Scenario s = new Scenario();
        s.eventName = eventName;
        s.description = description;
        s.analystName = analystName;
        s.creationTime = new Date(creationTime.getTime());
        s.startTime = new Date(startTime.getTime());
        s.duration = duration;
        s.timeFrame = timeFrame;
        s.operationalArea = operationalArea;
        s.opAreaNameFromXML = opAreaNameFromXML;
        s.psmVersion = psmVersion;
        s.builderVersion = builderVersion;
        for (Platform p : platforms) {
            s.platforms.add(p.copy());
        }
        s.animals.addAll(animals);
        s.modified = modified;
        return s;
    }

    /**
     * @param psmId a platform PSM id, any case
     * @return the platform with that PSM id, or null
     */
    public Platform findPlatformByID(String psmId) {
        for (Platform p : platforms) {
            if (p.getPSMid().equalsIgnoreCase(psmId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Puts every platform whose track uses the ops bounds, or whose limit is not in the current
     * area, on the area's ops limit; random tracks get a new start point inside their limit, and
     * launched platforms start again from their launcher. Publishes PLATFORM_LIST_CHANGE.
     */
    public void randomizePlatforms() {
        for (Platform p : platforms) {
            if (p.getTrackDef().isOpsBounds()
                    || operationalArea.getLimitByName(p.getTrackDef().getLimitFileName()) == Limits.root) {
                p.getTrackDef().setOpsBounds(true);
                p.getTrackDef().setLimitFileName(operationalArea.getOpsLimits().getName());
            }
            p.randomizeTrack(operationalArea);
        }
        for (Platform p : platforms) {
            Platform launcher = findPlatformByID(p.getLauncher());
            if (launcher != null) {
                p.updateLaunchPosition(launcher, operationalArea);
            }
        }
        modified = true;
        EventBus.publish(ScenarioOutTopic.PLATFORM_LIST_CHANGE.toString(), this);
    }

    /** Every mode takes the PSM table's values again, keeping its times. Publishes PLATFORM_LIST_CHANGE. */
    public void refreshModes() {
        for (Platform p : platforms) {
            for (Source s : p.getSourcesRaw()) {
                List<Mode> modes = s.getModesRaw();
                for (int i = 0; i < modes.size(); i++) {
                    modes.set(i, ModeTable.getDefaultsForMode(modes.get(i)));
                }
            }
        }
        modified = true;
        EventBus.publish(ScenarioOutTopic.PLATFORM_LIST_CHANGE.toString(), this);
    }

    /**
     * Reads each species again from the folder, by its file name, with its animat positions.
     *
     * @param folder the species folder of the area
     * @throws Exception when a species file can't be read
     */
    public void preloadSpecies(String folder) throws Exception {
        for (int i = 0; i < animals.size(); i++) {
            Species old = animals.get(i);
            Species s = new Species(new File(folder, new File(old.getSpeciesFile()).getName()), old.isFixed());
            s.setSpeciesCode(old.getSpeciesCode());
            s.cacheAnimats();
            animals.set(i, s);
        }
        speciesPreloaded = true;
    }

    /**
     * Sets up the propagation of every mode.
     *
     * @param projectDir the project directory
     * @throws Exception when the propagation can't be set up
     */
    public void preloadPropagation(File projectDir) throws Exception {
        logger.debug("preloadPropagation for " + projectDir);
        propagation = new HashMap<>();
        for (Platform p : platforms) {
            for (Source s : p.getSourcesRaw()) {
                for (Mode m : s.getModesRaw()) {
                    propagation.put(m, new Propagation(m));
                }
            }
        }
    }

    /** @return true once preloadSpecies has run */
    public boolean isSpeciesPreloaded() {
        return speciesPreloaded;
    }

    /** @return true once preloadPropagation has run */
    public boolean isPropagationPreloaded() {
        return propagation != null;
    }

    /**
     * @param m a mode of this scenario
     * @return its propagation, or null before preloadPropagation
     */
    public Propagation getPropagation(Mode m) {
        return (propagation == null) ? null : propagation.get(m);
    }

    /** @return the area name read from the scenario file, else the current area's name */
    public String getOpAreaNameFromXML() {
        return opAreaNameFromXML.isEmpty() ? operationalArea.getAreaName() : opAreaNameFromXML;
    }

    /** @param name the area name read from the scenario file */
    public void setOpAreaNameFromXML(String name) {
        this.opAreaNameFromXML = name;
    }

    @Override
    public String getPSMid() {
        return "Scenario";
    }

    @Override
    public boolean usesParentTimeSpan() {
        return false;
    }

    @Override
    public void setUsesParentTimeSpan(boolean flag) {
        // a scenario has no parent
    }

    @Override
    public boolean isInsideDuration(long millis) {
        return millis >= startTime.getTime() && millis < startTime.getTime() + duration.getDuration();
    }

    /** @return the live list of platforms */
    public List<Platform> getPlatformsRaw() {
        return platforms;
    }

    /** @return the live list of species */
    public List<Species> getAnimalsRaw() {
        return animals;
    }

    /** @return true when the scenario changed since it was made, opened or saved */
    public boolean isModified() {
        return modified;
    }

    /** @param modified the modified flag */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** @return the event name */
    public String getEventName() {
        return eventName;
    }

    /** @param eventName the event name */
    public void setEventName(String eventName) {
        change(this.eventName, eventName);
        this.eventName = eventName;
    }

    /** @return the description */
    public String getDescription() {
        return description;
    }

    /** @param description the description */
    public void setDescription(String description) {
        change(this.description, description);
        this.description = description;
    }

    /** @return the analyst's name */
    public String getAnalystName() {
        return analystName;
    }

    /** @param analystName the analyst's name */
    public void setAnalystName(String analystName) {
        change(this.analystName, analystName);
        this.analystName = analystName;
    }

    /** @return when the scenario was created */
    public Date getCreationTime() {
        return creationTime;
    }

    /** @param creationTime when the scenario was created */
    public void setCreationTime(Date creationTime) {
        change(this.creationTime, creationTime);
        this.creationTime = creationTime;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(Date startTime) {
        change(this.startTime, startTime);
        this.startTime = startTime;
    }

    @Override
    public Duration getDuration() {
        return duration;
    }

    @Override
    public void setDuration(Duration duration) {
        change(this.duration, duration);
        this.duration = duration;
    }

    /** @return the month or season name, empty when not set */
    public String getTimeFrame() {
        return timeFrame;
    }

    /** @param timeFrame the month or season name */
    public void setTimeFrame(String timeFrame) {
        change(this.timeFrame, timeFrame);
        this.timeFrame = timeFrame;
    }

    /** @return the operational area */
    public SimArea getOperationalArea() {
        return operationalArea;
    }

    /**
     * @param operationalArea the operational area; giving a new scenario's blank area its first
     *            area is no change
     */
    public void setOperationalArea(SimArea operationalArea) {
        if (!this.operationalArea.getAreaName().isEmpty()) {
            change(this.operationalArea, operationalArea);
        }
        this.operationalArea = operationalArea;
    }

    /** @return the PSM table version, major.minor */
    public String getPSMVersion() {
        return psmVersion;
    }

    /**
     * @param major the PSM table's major version
     * @param minor the PSM table's minor version
     */
    public void setPSMVersion(int major, int minor) {
        setPSMVersion(major + "." + minor);
    }

    /** @param version the PSM table version, major.minor */
    public void setPSMVersion(String version) {
        change(this.psmVersion, version);
        this.psmVersion = version;
    }

    /** @return the builder that saved the scenario */
    public String getBuilderVersion() {
        return builderVersion;
    }

    /** @param builderVersion the builder that saves the scenario */
    public void setBuilderVersion(String builderVersion) {
        change(this.builderVersion, builderVersion);
        this.builderVersion = builderVersion;
    }
}
