/*
 * Routes scenario commands from the EventBus to new, load or save, and holds the one current
 * Scenario that getScenario hands out. Saving walks the scenario's platforms, their sources and
 * the sources' modes into a DOM tree through add, then serialises the tree in memory before any
 * byte reaches the file. Loading parses the file, checks the root tag and builds a fresh object
 * tree through child, text, num, real and bool. These helpers find direct children by name, so
 * sibling order in the file does not matter. The current scenario is replaced only after a load
 * has fully succeeded.
 */
package msmt.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import msmt.model.trackgen.TRACKTYPE;
import msmt.model.trackgen.TrackDefinition;
import msmt.prefs.BasicInfo;
import msmt.utils.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The controller between the view and the model. It keeps the current scenario and answers the
 * {@link ScenarioInTopic}s published on the EventBus: new makes a fresh scenario, load reads a
 * {@code .nemo} file and save writes the current scenario to one (payload: the {@code File}). Each
 * ends by publishing {@link ScenarioOutTopic#SCENARIO_CHANGE} with the scenario, or
 * {@link ScenarioOutTopic#ERROR_SHOW} with a message when the file can't be read or written (the
 * current scenario then stays). New, load and save clear the scenario's modified flag.
 * <p>
 * A {@code .nemo} file is indented XML: a {@code scenario} root holding one element per scenario
 * field, a {@code platforms} list (each {@code platform} with its fields, its {@code track} and its
 * {@code sources}, each {@code source} with its fields and {@code modes}) and a {@code speciesList}
 * ({@code species} elements holding the file path, with {@code fixed} and {@code code} attributes).
 * Times and durations are milliseconds (times since the epoch).
 */
public class ControlPoint {
    private static final Logger logger = LogManager.getLogger(ControlPoint.class);
    /**
     * Load checks the root tag against this name and rejects any other document.
     */
    private static final String ROOT = "scenario";
    /**
     * Written as the root's format attribute; load never reads it back.
     */
    private static final String FORMAT = "1";

    /**
     * Volatile so that a scenario swapped in by a bus handler is seen by threads calling
     * getScenario. This class only ever replaces the field whole and never sets it to null.
     */
    private volatile Scenario scenario = new Scenario();

    /**
     * Subscribes strongly to every {@link ScenarioInTopic}, so the bus keeps this controller alive.
     */
    public ControlPoint() {
        // One subscriber instance serves every topic; handle tells the topics apart by name.
        EventTopicSubscriber<Object> subscriber = new EventTopicSubscriber<Object>() {
            public void onEvent(String topic, Object data) {
                handle(topic, data);
            }
        };
        for (ScenarioInTopic topic : ScenarioInTopic.values()) {
            EventBus.subscribeStrongly(topic.toString(), subscriber);
        }
    }

    /** @return the current scenario */
    public Scenario getScenario() {
        return scenario;
    }

    /** Tells the subscribers that the project directory changed (payload: its path). */
    public void changeProjectDir() {
        EventBus.publish(ScenarioOutTopic.PROJECTDIR_CHANGE.toString(), new BasicInfo().getProjectDir());
    }

    private void handle(String topic, Object data) {
        logger.debug("onEvent " + topic + " " + data);
        // Only enum names are subscribed, so valueOf matches here; any other string would throw
        // IllegalArgumentException.
        ScenarioInTopic in = ScenarioInTopic.valueOf(topic);
        // New ignores the payload and clears the flag before publishing, so subscribers see an
        // unmodified scenario.
        if (in == ScenarioInTopic.SCENARIO_NEW) {
            Scenario s = new Scenario();
            s.setModified(false);
            scenario = s;
            publishChange();
        } else if (!(data instanceof File)) {
            logger.error(topic + " needs a File, got " + data);
        } else if (in == ScenarioInTopic.SCENARIO_LOAD) {
            load((File) data);
        } else {
            save((File) data);
        }
    }

    private void publishChange() {
        EventBus.publish(ScenarioOutTopic.SCENARIO_CHANGE.toString(), scenario);
    }

    private static void publishError(String message) {
        EventBus.publish(ScenarioOutTopic.ERROR_SHOW.toString(), message);
    }

    private void save(File file) {
        assert file != null : "ControlPoint.save: null file";
        // Reads the field once, so the flag cleared and the scenario published are the same object
        // that was written, even if a load swaps the field meanwhile.
        Scenario s = scenario;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(writeScenario(doc, s));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // Sets a two-space indent through the property name understood by the JDK's built-in
            // transformer.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // The whole document is rendered to memory first, so a transform failure leaves an
            // existing file untouched.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(out));
            Files.write(file.toPath(), out.toByteArray());
        } catch (Exception ex) {
            logger.error("Cannot save scenario to " + file, ex);
            publishError("Cannot save scenario to " + file.getPath() + "\n" + ex);
            return;
        }
        logger.info("Saved scenario to " + file);
        s.setModified(false);
        publishChange();
    }

    private void load(File file) {
        assert file != null : "ControlPoint.load: null file";
        List<String> skipped = new ArrayList<>();
        Scenario s;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
            // only a fatal parse error ends the load.
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(file).getDocumentElement();
            if (!ROOT.equals(root.getTagName())) {
                throw new Exception("not a scenario file (root element " + root.getTagName() + ")");
            }
            // The new tree is built apart from the current one, so any exception leaves the
            // current scenario in place.
            s = readScenario(root, skipped);
        } catch (Exception ex) {
            logger.error("Cannot open scenario " + file, ex);
            publishError("Cannot open scenario " + file.getPath() + "\n"
                    + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
            return;
        }
        logger.info("Opened scenario " + file);
        // The flag is cleared before publishing, because reading through setters may have marked
        // the new scenario as modified.
        s.setModified(false);
        scenario = s;
        publishChange();
        // Items skipped while reading do not fail the load; they are reported afterwards, next to
        // the successful change.
        if (!skipped.isEmpty()) {
            publishError("Opened " + file.getName() + " without:\n" + String.join("\n", skipped));
        }
    }

    /**
     * Dates and durations are written as millisecond counts; the read side turns them back through
     * new Date and new Duration.
     */
    private static Element writeScenario(Document doc, Scenario s) {
        Element root = doc.createElement(ROOT);
        root.setAttribute("format", FORMAT);
        add(root, "eventName", s.getEventName());
        add(root, "description", s.getDescription());
        add(root, "analystName", s.getAnalystName());
        add(root, "creationTime", s.getCreationTime().getTime());
        add(root, "startTime", s.getStartTime().getTime());
        add(root, "duration", s.getDuration().getDuration());
        add(root, "timeFrame", s.getTimeFrame());
        add(root, "opArea", s.getOperationalArea().getAreaName());
        add(root, "psmVersion", s.getPSMVersion());
        add(root, "builderVersion", s.getBuilderVersion());
        // A null value makes an empty container element; platforms and sources are then nested
        // inside it.
        Element platforms = add(root, "platforms", null);
        for (Platform p : s.getPlatformsRaw()) {
            writePlatform(add(platforms, "platform", null), p);
        }
        Element animals = add(root, "speciesList", null);
        for (Species a : s.getAnimalsRaw()) {
            // The species file path is the element's text, while fixed and code go in attributes.
            Element e = add(animals, "species", a.getSpeciesFile());
            e.setAttribute("fixed", String.valueOf(a.isFixed()));
            e.setAttribute("code", String.valueOf(a.getSpeciesCode()));
        }
        return root;
    }

    private static void writePlatform(Element e, Platform p) {
        add(e, "id", p.getId());
        add(e, "name", p.getName());
        add(e, "type", p.getType());
        add(e, "description", p.getDescription());
        add(e, "launcher", p.getLauncher());
        add(e, "towwer", p.getTowwer());
        add(e, "repeatCount", p.getRepeatCount());
        add(e, "priority", p.getPriority());
        TrackDefinition td = p.getTrackDef();
        Element t = add(e, "track", null);
        // Writes the enum constant's name, so TRACKTYPE.valueOf in readPlatform gets back the same
        // constant.
        add(t, "trackType", td.getTrackType().name());
        add(t, "opsTimes", td.isOpsTimes());
        add(t, "random", td.isRandom());
        add(t, "opsBounds", td.isOpsBounds());
        add(t, "startTime", td.getStartTime().getTime());
        add(t, "duration", td.getDuration().getDuration());
        add(t, "initialLatitude", td.getInitialLatitude());
        add(t, "initialLongitude", td.getInitialLongitude());
        add(t, "initialDepth", td.getInitialDepth());
        add(t, "initialCourse", td.getInitialCourse());
        add(t, "initialSpeed", td.getInitialSpeed());
        add(t, "limitFileName", td.getLimitFileName());
        Element sources = add(e, "sources", null);
        for (Source src : p.getSourcesRaw()) {
            Element se = add(sources, "source", null);
            add(se, "id", src.getId());
            add(se, "name", src.getName());
            add(se, "type", src.getType());
            add(se, "description", src.getDescription());
            add(se, "priority", src.getPriority());
            add(se, "psmId", src.getPSMid());
            add(se, "startTime", src.getStartTime().getTime());
            add(se, "duration", src.getDuration().getDuration());
            add(se, "usesParentTimeSpan", src.usesParentTimeSpan());
            Element modes = add(se, "modes", null);
            for (Mode m : src.getModesRaw()) {
                writeMode(add(modes, "mode", null), m);
            }
        }
    }

    private static void writeMode(Element e, Mode m) {
        add(e, "name", m.getName());
        add(e, "type", m.getType());
        add(e, "psmName", m.getPSMName());
        add(e, "psmId", m.getPSMid());
        add(e, "priority", m.getPriority());
        add(e, "startTime", m.getStartTime().getTime());
        add(e, "duration", m.getDuration().getDuration());
        add(e, "usesParentTimeSpan", m.usesParentTimeSpan());
        add(e, "activeTime", m.getActiveTime());
        add(e, "depthOffset", m.getDepthOffset());
        add(e, "sourceLevel", m.getSourceLevel());
        add(e, "lowFrequency", m.getLowFrequency());
        add(e, "highFrequency", m.getHighFrequency());
        // Only the pulse interval's millisecond count is stored; readMode wraps it in a new
        // Duration.
        add(e, "pulseInterval", m.getPulseInterval().getDuration());
        add(e, "pulseLength", m.getPulseLength());
        add(e, "horizontalBeamWidth", m.getHorizontalBeamWidth());
        add(e, "verticalBeamWidth", m.getVerticalBeamWidth());
        add(e, "depthElAngle", m.getDepthElAngle());
        add(e, "relativeBeamAngle", m.getRelativeBeamAngle());
        add(e, "radius", m.getRadius());
    }

    /** Appends a child element, holding the value's text unless the value is null. */
    private static Element add(Element parent, String name, Object value) {
        // The child is created by the parent's own document, so it can legally be appended to that
        // parent.
        Element e = parent.getOwnerDocument().createElement(name);
        // A null value leaves the element empty, and it reads back as an empty string. For
        // example, a null description loads as "", while a null numeric field fails in num.
        if (value != null) {
            e.setTextContent(value.toString());
        }
        parent.appendChild(e);
        return e;
    }

    /**
     * Each field element is required: child throws when one is missing, and that ends the whole
     * load. Only a species whose object cannot be built is skipped.
     */
    private static Scenario readScenario(Element root, List<String> skipped) throws Exception {
        Scenario s = new Scenario();
        s.setEventName(text(root, "eventName"));
        s.setDescription(text(root, "description"));
        s.setAnalystName(text(root, "analystName"));
        s.setCreationTime(new Date(num(root, "creationTime")));
        s.setStartTime(new Date(num(root, "startTime")));
        s.setDuration(new Duration(num(root, "duration")));
        s.setTimeFrame(text(root, "timeFrame"));
        String areaName = text(root, "opArea");
        SimArea area = SimArea.get(areaName);
        // An area name not known to SimArea keeps the new scenario's default area. Only a
        // non-empty unknown name is reported as skipped.
        if (area != null) {
            s.setOperationalArea(area);
        } else if (!areaName.isEmpty()) {
            logger.warn("Area " + areaName + " is not loaded; the scenario keeps a blank area");
            skipped.add("Area " + areaName + " is not in SimArea.csv");
        }
        // Stores the name from the file even when the area is unknown, so it is not lost.
        s.setOpAreaNameFromXML(areaName);
        s.setPSMVersion(text(root, "psmVersion"));
        s.setBuilderVersion(text(root, "builderVersion"));
        for (Element e : children(child(root, "platforms"), "platform")) {
            s.getPlatformsRaw().add(readPlatform(e));
        }
        for (Element e : children(child(root, "speciesList"), "species")) {
            // Parsed before the try, so a missing or non-numeric code attribute ends the whole
            // load (a missing attribute gives "", which parseInt rejects). A failure building the
            // Species itself skips just that entry and records its message.
            int code = Integer.parseInt(e.getAttribute("code").trim());
            try {
                Species a = new Species(new File(e.getTextContent()), Boolean.parseBoolean(e.getAttribute("fixed")));
                a.setSpeciesCode(code);
                s.getAnimalsRaw().add(a);
            } catch (Exception ex) {
                logger.warn("Species skipped: " + ex.getMessage());
                skipped.add(ex.getMessage());
            }
        }
        return s;
    }

    private static Platform readPlatform(Element e) throws Exception {
        // The track is read first because the Platform constructor needs the track's start time
        // and duration.
        Element t = child(e, "track");
        TrackDefinition td = new TrackDefinition();
        td.setTrackType(TRACKTYPE.valueOf(text(t, "trackType")));
        td.setOpsTimes(bool(t, "opsTimes"));
        td.setRandom(bool(t, "random"));
        td.setOpsBounds(bool(t, "opsBounds"));
        td.setStartTime(new Date(num(t, "startTime")));
        td.setDuration(new Duration(num(t, "duration")));
        td.setInitialLatitude(real(t, "initialLatitude"));
        td.setInitialLongitude(real(t, "initialLongitude"));
        td.setInitialDepth(real(t, "initialDepth"));
        td.setInitialCourse(real(t, "initialCourse"));
        td.setInitialSpeed(real(t, "initialSpeed"));
        td.setLimitFileName(text(t, "limitFileName"));

        // Every loaded platform starts with the whole-world limit; the track's limitFileName is
        // kept only as text in the track definition.
        Platform p = new Platform(td.getStartTime(), td.getDuration(), Limits.root);
        p.setTrackDef(td);
        p.setId(text(e, "id"));
        p.setName(text(e, "name"));
        p.setType(text(e, "type"));
        p.setDescription(text(e, "description"));
        p.setLauncher(text(e, "launcher"));
        p.setTowwer(text(e, "towwer"));
        // The cast keeps the low 32 bits, so a stored 4294967297 becomes 1 without any error.
        p.setRepeatCount((int) num(e, "repeatCount"));
        p.setPriority((int) num(e, "priority"));
        for (Element se : children(child(e, "sources"), "source")) {
            Source src = new Source();
            src.setId(text(se, "id"));
            src.setName(text(se, "name"));
            src.setType(text(se, "type"));
            src.setDescription(text(se, "description"));
            src.setPriority((int) num(se, "priority"));
            src.setPSMid(text(se, "psmId"));
            src.setStartTime(new Date(num(se, "startTime")));
            src.setDuration(new Duration(num(se, "duration")));
            src.setUsesParentTimeSpan(bool(se, "usesParentTimeSpan"));
            for (Element me : children(child(se, "modes"), "mode")) {
                src.getModesRaw().add(readMode(me));
            }
            p.getSourcesRaw().add(src);
        }
        return p;
    }

    private static Mode readMode(Element e) throws Exception {
        // The constructor needs the span up front. It also draws a priority from
        // PriorityCounter.next(), which setPriority below replaces with the stored one and reports
        // through PriorityCounter.seen.
        Mode m = new Mode(new Date(num(e, "startTime")), new Duration(num(e, "duration")));
        m.setName(text(e, "name"));
        m.setType(text(e, "type"));
        m.setPSMName(text(e, "psmName"));
        m.setPSMid(text(e, "psmId"));
        m.setPriority((int) num(e, "priority"));
        m.setUsesParentTimeSpan(bool(e, "usesParentTimeSpan"));
        m.setActiveTime(real(e, "activeTime"));
        m.setDepthOffset(real(e, "depthOffset"));
        m.setSourceLevel(real(e, "sourceLevel"));
        m.setLowFrequency(real(e, "lowFrequency"));
        m.setHighFrequency(real(e, "highFrequency"));
        m.setPulseInterval(new Duration(num(e, "pulseInterval")));
        m.setPulseLength(real(e, "pulseLength"));
        m.setHorizontalBeamWidth(real(e, "horizontalBeamWidth"));
        m.setVerticalBeamWidth(real(e, "verticalBeamWidth"));
        m.setDepthElAngle(real(e, "depthElAngle"));
        m.setRelativeBeamAngle(real(e, "relativeBeamAngle"));
        m.setRadius(real(e, "radius"));
        return m;
    }

    /** @return the parent's first child element of that name; throws when there is none */
    private static Element child(Element parent, String name) throws Exception {
        // Only direct children are searched, unlike getElementsByTagName. A scenario's startTime
        // therefore never matches the startTime inside a track or a source.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        throw new Exception("element " + name + " missing in " + parent.getTagName());
    }

    /**
     * Returns an empty list when there is no match, so a container with no entries loads as an
     * empty collection.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element parent, String name) throws Exception {
        // getTextContent joins all text below the element and gives "" for an empty one.
        return child(parent, name).getTextContent();
    }

    private static long num(Element parent, String name) throws Exception {
        // The value is trimmed first, because indenting may surround it with whitespace. For
        // example, " 3600000 " parses to 3600000.
        String value = text(parent, name).trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // Wraps the parse error with the element's name; an empty duration element yields the
            // message "bad number  in duration".
            throw new Exception("bad number " + value + " in " + name, ex);
        }
    }

    private static double real(Element parent, String name) throws Exception {
        String value = text(parent, name).trim();
        try {
            // parseDouble also accepts "NaN" and "Infinity", which is what Double's toString
            // writes, so those values survive a save and load.
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            throw new Exception("bad number " + value + " in " + name, ex);
        }
    }

    private static boolean bool(Element parent, String name) throws Exception {
        // Any text other than "true" in any letter case reads as false, with no error.
        return Boolean.parseBoolean(text(parent, name).trim());
    }
}
