/*
 * Drives one shared ControlPoint only through EventBus topics, as the main window does. Each test
 * publishes a new, save or load request, then checks which output events came back and what they
 * carried. The ControlPoint lives for the whole class, so every test first publishes SCENARIO_NEW
 * instead of trusting state left behind by another test. The round trip is judged by comparing a
 * text dump of every saved value before saving with one taken after loading.
 */
package msmt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import msmt.model.trackgen.TRACKTYPE;
import msmt.model.trackgen.TrackDefinition;
import msmt.utils.Duration;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * New, save and open through the ControlPoint and the EventBus, as the main window drives them.
 * Events are published on the Swing event thread, where the bus delivers them at once.
 */
class ControlPointTest {
    /**
     * A relative path resolves against the working directory, so the tests must run from the
     * folder that holds data.
     */
    private static final String SPECIES_DIR = "data/SanClemente/Species/";
    private static ControlPoint control;
    private final List<String> topics = new ArrayList<>();
    private final List<Object> payloads = new ArrayList<>();
    private final EventTopicSubscriber<Object> listener = (topic, data) -> {
        topics.add(topic);
        payloads.add(data);
    };

    @TempDir
    Path dir;

    @BeforeAll
    static void makeControlPoint() throws Exception {
        control = new ControlPoint();
    }

    @BeforeEach
    void listen() throws Exception {
        // Areas and the PSM table are reloaded before each test.
        // missingAreaAndSpeciesFileStillOpen reloads areas from its temporary folder, which
        // empties the area list, and other test classes can leave the static PSM table empty.
        assertTrue(SimArea.loadSimAreas("data"));
        ModeTable.loadDefaultTable("data/PSM.csv");
        // subscribeStrongly keeps a strong reference, so the lambda cannot be collected mid-test.
        // stopListening removes it again, or listeners from earlier test instances would stay
        // subscribed.
        EventBus.subscribeStrongly(ScenarioOutTopic.SCENARIO_CHANGE.toString(), listener);
        EventBus.subscribeStrongly(ScenarioOutTopic.ERROR_SHOW.toString(), listener);
    }

    @AfterEach
    void stopListening() {
        EventBus.unsubscribe(ScenarioOutTopic.SCENARIO_CHANGE.toString(), listener);
        EventBus.unsubscribe(ScenarioOutTopic.ERROR_SHOW.toString(), listener);
    }

    /**
     * Clears earlier events, then publishes on the Swing event thread and waits. The bus delivers
     * at once on that thread, so every reply from the ControlPoint is recorded by the time this
     * returns.
     */
    private void publish(ScenarioInTopic topic, Object data) throws Exception {
        topics.clear();
        payloads.clear();
        SwingUtilities.invokeAndWait(() -> EventBus.publish(topic.toString(), data));
    }

    /**
     * Demands exactly one event: a SCENARIO_CHANGE whose payload is the current scenario. Any
     * extra ERROR_SHOW fails the list comparison.
     */
    private Scenario changed() {
        assertEquals(List.of(ScenarioOutTopic.SCENARIO_CHANGE.toString()), topics);
        assertSame(control.getScenario(), payloads.get(0));
        return control.getScenario();
    }

    /**
     * Demands exactly one ERROR_SHOW with a String message, and that the current scenario is still
     * the given object, so a failed request must not replace it.
     */
    private void errorShown(Scenario unchanged) {
        assertEquals(List.of(ScenarioOutTopic.ERROR_SHOW.toString()), topics);
        assertTrue(payloads.get(0) instanceof String);
        assertSame(unchanged, control.getScenario());
    }

    @Test
    void savedScenarioOpensWithEveryValue() throws Exception {
        publish(ScenarioInTopic.SCENARIO_NEW, "");
        Scenario scene = changed();
        assertTrue(scene.getPlatformsRaw().isEmpty());
        assertFalse(scene.isModified());

        SimArea area = SimArea.get("SanClemente");
        // Text with XML-special characters, a line break, quotes and leading and trailing spaces
        // must come back from the file unchanged.
        scene.setEventName("Exercise <A&B>");
        scene.setDescription("Two lines\n  \"quoted\" & indented ");
        scene.setAnalystName("Analyst");
        // The start has 123 left-over milliseconds, so the dump would catch a start rounded to
        // whole seconds.
        scene.setStartTime(new Date(1262347200123L));
        scene.setDuration(new Duration(6 * 3600 * 1000L));
        scene.setTimeFrame("Summer");
        scene.setOperationalArea(area);
        scene.setPSMVersion(ModeTable.getPSMMajorVersion(), ModeTable.getPSMMinorVersion());
        scene.setBuilderVersion("Scenario Builder");

        Platform ship = new Platform(scene.getStartTime(), scene.getDuration(), area.getOpsLimits());
        ship.setId("SHIP1");
        ship.setType("Surface Ship");
        ship.setName("Destroyer");
        ship.setDescription("lead ship");
        ship.setRepeatCount(3);
        ship.setPriority(1);
        ship.getTrackDef().setInitialDepth(4.5);
        ModeTable.setDefaultsForPlatformName(ship);
        Platform helo = new Platform(scene.getStartTime(), scene.getDuration(), area.getOpsLimits());
        helo.setId("HELO1");
        helo.setType("Helo");
        helo.setName("Dipping Helo");
        helo.setLauncher("SHIP1");
        helo.setTowwer("SHIP1");
        helo.setPriority(2);
        TrackDefinition track = helo.getTrackDef();
        // A stationary track confined to TrainingBox with its own window, starting one hour after
        // the scenario and lasting two, so it follows neither the ops times nor the ops bounds.
        track.setTrackType(TRACKTYPE.STATIONARY);
        track.setOpsTimes(false);
        track.setOpsBounds(false);
        track.setRandom(false);
        track.setLimitFileName("TrainingBox");
        track.setStartTime(new Date(scene.getStartTime().getTime() + 3600000L));
        track.setDuration(new Duration(2 * 3600 * 1000L));
        ModeTable.setDefaultsForPlatformName(helo);
        helo.updateLaunchPosition(ship, area);
        // The second mode of the first source gets its own window, from one minute after the
        // helicopter's start for two minutes, and a non-integer radius. The round trip must keep
        // per-mode times and fractions.
        Mode dip = helo.getSourcesRaw().get(0).getModesRaw().get(1);
        dip.setUsesParentTimeSpan(false);
        dip.setStartTime(new Date(helo.getStartTime().getTime() + 60000L));
        dip.setDuration(new Duration(120000L));
        dip.setRadius(5500.25);
        helo.getSourcesRaw().get(0).setDescription("dipper");
        scene.getPlatformsRaw().add(ship);
        scene.getPlatformsRaw().add(helo);
        scene.validate();
        assertEquals(2, ship.getSourcesRaw().size());
        assertEquals(2, helo.getSourcesRaw().get(0).getModesRaw().size());

        Species whale = new Species(new File(SPECIES_DIR + "FinWhale.smb"), true);
        whale.setSpeciesCode(12);
        Species dolphin = new Species(new File(SPECIES_DIR + "BottlenoseDolphin.3mb"), false);
        dolphin.setSpeciesCode(7);
        scene.getAnimalsRaw().add(whale);
        scene.getAnimalsRaw().add(dolphin);
        assertTrue(scene.isModified());

        File file = dir.resolve("exercise.nemo").toFile();
        // Saving must keep the same scenario object, announce it with SCENARIO_CHANGE, clear the
        // modified flag and write the file.
        publish(ScenarioInTopic.SCENARIO_SAVE, file);
        assertSame(scene, changed());
        assertFalse(scene.isModified());
        assertTrue(file.isFile());

        // A new scenario in between means the load below must rebuild everything from the file
        // rather than find it still in memory.
        publish(ScenarioInTopic.SCENARIO_NEW, "");
        assertNotSame(scene, changed());
        publish(ScenarioInTopic.SCENARIO_LOAD, file);
        Scenario loaded = changed();
        assertNotSame(scene, loaded);
        // Equal dumps mean no saved value was lost or altered. The area must also resolve to the
        // very SimArea already loaded.
        assertEquals(dump(scene), dump(loaded));
        assertSame(area, loaded.getOperationalArea());
        assertEquals("SanClemente", loaded.getOpAreaNameFromXML());

        // Exit asks only once something changed
        assertFalse(loaded.isModified());
        loaded.setAnalystName("Another analyst");
        assertTrue(loaded.isModified());
    }

    @Test
    void missingAreaAndSpeciesFileStillOpen() throws Exception {
        Path copy = Files.copy(new File(SPECIES_DIR + "FinWhale.smb").toPath(), dir.resolve("FinWhale.smb"));
        publish(ScenarioInTopic.SCENARIO_NEW, "");
        Scenario scene = changed();
        scene.setOperationalArea(SimArea.get("OnslowBay"));
        scene.getAnimalsRaw().add(new Species(copy.toFile(), true));
        File file = dir.resolve("s.nemo").toFile();
        publish(ScenarioInTopic.SCENARIO_SAVE, file);
        changed();

        // Deleting the copy and loading areas from a folder with no area list leaves both the
        // species file and OnslowBay unresolved when the file is read back.
        Files.delete(copy);
        SimArea.loadSimAreas(dir.toString());
        publish(ScenarioInTopic.SCENARIO_LOAD, file);
        // Loading still succeeds. SCENARIO_CHANGE with the loaded scenario comes first, then one
        // ERROR_SHOW whose message names both the missing species file and the unknown area.
        assertEquals(List.of(ScenarioOutTopic.SCENARIO_CHANGE.toString(), ScenarioOutTopic.ERROR_SHOW.toString()),
                topics);
        Scenario loaded = control.getScenario();
        assertSame(loaded, payloads.get(0));
        String message = (String) payloads.get(1);
        assertTrue(message.contains("FinWhale.smb") && message.contains("OnslowBay"), message);
        // The unreadable species is dropped and the area falls back to one with an empty name,
        // while the area name read from the file is kept.
        assertTrue(loaded.getAnimalsRaw().isEmpty());
        assertEquals("", loaded.getOperationalArea().getAreaName());
        assertEquals("OnslowBay", loaded.getOpAreaNameFromXML());
    }

    @Test
    void fileThatIsNotAScenarioIsRefused() throws Exception {
        publish(ScenarioInTopic.SCENARIO_NEW, "");
        Scenario current = changed();
        Path text = Files.writeString(dir.resolve("text.nemo"), "name,value\n");
        Path other = Files.writeString(dir.resolve("other.nemo"), "<?xml version=\"1.0\"?><other/>");
        // A plain text file, an XML file of another kind and a path that does not exist must each
        // give one ERROR_SHOW and leave the current scenario in place.
        for (Path p : List.of(text, other, dir.resolve("absent.nemo"))) {
            publish(ScenarioInTopic.SCENARIO_LOAD, p.toFile());
            errorShown(current);
        }
    }

    @Test
    void unwritableFileIsReported() throws Exception {
        publish(ScenarioInTopic.SCENARIO_NEW, "");
        Scenario current = changed();
        current.setEventName("Unsaved");
        // The target is the temporary folder itself, a directory, so no file can be written at
        // that path. The error must leave the modified flag set.
        publish(ScenarioInTopic.SCENARIO_SAVE, dir.toFile());
        errorShown(current);
        assertTrue(current.isModified());
    }

    /** Every saved value of the scenario, its platforms, tracks, sources, modes and species. */
    private static String dump(Scenario s) {
        StringBuilder b = new StringBuilder();
        // Creation time is compared too, so a load after a new scenario must restore it from the
        // file rather than stamp a fresh one.
        line(b, s.getEventName(), s.getDescription(), s.getAnalystName(), s.getCreationTime().getTime(),
                s.getStartTime().getTime(), s.getDuration().getDuration(), s.getTimeFrame(),
                s.getOperationalArea().getAreaName(), s.getPSMVersion(), s.getBuilderVersion());
        for (Platform p : s.getPlatformsRaw()) {
            TrackDefinition t = p.getTrackDef();
            line(b, p.getId(), p.getName(), p.getType(), p.getDescription(), p.getLauncher(), p.getTowwer(),
                    p.getRepeatCount(), p.getPriority(), t.getTrackType(), t.isOpsTimes(), t.isRandom(),
                    t.isOpsBounds(), t.getStartTime().getTime(), t.getDuration().getDuration(),
                    t.getInitialLatitude(), t.getInitialLongitude(), t.getInitialDepth(), t.getInitialCourse(),
                    t.getInitialSpeed(), t.getLimitFileName());
            for (Source src : p.getSourcesRaw()) {
                line(b, src.getId(), src.getName(), src.getType(), src.getDescription(), src.getPriority(),
                        src.getPSMid(), src.getStartTime().getTime(), src.getDuration().getDuration(),
                        src.usesParentTimeSpan());
                for (Mode m : src.getModesRaw()) {
                    line(b, m.getName(), m.getType(), m.getPSMName(), m.getPSMid(), m.getPriority(),
                            m.getStartTime().getTime(), m.getDuration().getDuration(), m.usesParentTimeSpan(),
                            m.getActiveTime(), m.getDepthOffset(), m.getSourceLevel(), m.getLowFrequency(),
                            m.getHighFrequency(), m.getPulseInterval().getDuration(), m.getPulseLength(),
                            m.getHorizontalBeamWidth(), m.getVerticalBeamWidth(), m.getDepthElAngle(),
                            m.getRelativeBeamAngle(), m.getRadius());
                }
            }
        }
        for (Species a : s.getAnimalsRaw()) {
            line(b, a.getSpeciesFile(), a.isFixed(), a.getSpeciesCode(), a.getSpeciesName());
        }
        return b.toString();
    }

    /**
     * Brackets around each value keep neighbours apart, so an empty string or a value shifted into
     * the next field changes the text; a null prints as null.
     */
    private static void line(StringBuilder b, Object... values) {
        for (Object v : values) {
            b.append('[').append(v).append(']');
        }
        b.append('\n');
    }
}
