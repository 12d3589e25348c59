/*
 * Drives the main window of a scenario editor: one Scenario at a time is shown as a form (event
 * details, timing, op area and default limit), a platform list and a species tree, and new, open
 * and save requests are handed on by publishing ScenarioInTopic events on the EventBus. Scenarios
 * come back through onEvent, whose SCENARIO_CHANGE case replaces the shared scene field and
 * refills every widget; most actions then read or write that field. Edits reach the scenario in
 * two ways: startTime and duration push committed values at once, while saveData copies the whole
 * form and the species tree into scene, and callers run it only after validateForm has passed.
 * Simulation, validation and export run as Application Framework tasks, most of them on a deep
 * copy of the scene taken when the task is built, and they report through a status bar wired to a
 * TaskMonitor.
 */
package msmt.nemo.view;

import com.bbn.openmap.geo.Geo;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import msmt.model.Limits;
import msmt.model.Mode;
import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.ScenarioInTopic;
import msmt.model.ScenarioOutTopic;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.Species;
import msmt.model.SpeciesTable;
import msmt.model.Weather;
import msmt.nemo.workers.ExportWorker;
import msmt.prefs.BasicInfo;
import msmt.simulator.Ishmael;
import msmt.simulator.Moby;
import msmt.simulator.Starbuck;
import msmt.utils.Duration;
import msmt.utils.MammalFileFilter;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.application.TaskService;

import rangeware.util.point.Origin;
import rangeware.util.point.SettableRangePointSupport;

/**
 * The application's main frame.
 */
public class MammalView extends FrameView implements EventTopicSubscriber {

    /**
     * Month names in calendar order. An index divided by 3 gives the matching Weather.SEASONS
     * entry in getSeasonForMonth, and a season index times 3 gives the first of its three months
     * in getMonthsForSeason. The constructor adds these twelve names to the time frame combo ahead
     * of the season names, so combo entries and scenario time frames share the same spelling.
     */
    final private static String months[] = {"January", "February", "March", "April",
                                            "May", "June", "July", "August",
                                            "September", "October", "November", "December"};

    /**
     * Builds the widgets first, because every later step uses fields that initComponents creates.
     * It then fills the combos, loads the data tables, wires the status bar to the framework's
     * task events and leaves the form disabled until a scenario arrives through onEvent.
     */
    public MammalView(SingleFrameApplication app) {
        super(app);

        // Makes GMT with zero offset the default time zone of the whole JVM, so the start and
        // creation time formatters and the month name that loadScenarioForm derives from the start
        // time all read and write times in GMT, whatever the host's zone is.
        TimeZone.setDefault(new SimpleTimeZone(0, "GMT"));

        initComponents();
        // Keeps the op area combo's normal background, captured before anything can paint it red
        // for an area without ops limits, so onEvent and SimAreaListener can put it back.
        opsComboColor = opArea.getBackground();

        for (String str : months) {
            timeFrameCombo.addItem(str);
        }

        // Season names follow the twelve months, so the combo offers both kinds of time frame;
        // getMonthsForSeason and getSeasonForMonth convert between them.
        for (String str : Weather.SEASONS) {
            timeFrameCombo.addItem(str);
        }

        // load default data directory
        BasicInfo info = new BasicInfo();
        if (!info.validateDataDir());

        // The one chooser shared by open, save and the project directory action. Its selected file
        // doubles as the current scenario file: saveScenario writes there directly, and a null
        // selection sends it to Save As.
        fileBox = new JFileChooser(info.getProjectDir());
        fileBox.addChoosableFileFilter(new msmt.utils.SceneFileFilter());

        workingDirectory.setText(info.getProjectDir());

        // A false result shows an error, but construction goes on; loadSimAreaCombo then works
        // with whatever SimArea.getSimAreaList returns and reports its own error if that list is
        // empty.
        if (!SimArea.loadSimAreas(info.getDataDir())) {
            String msg = "SimArea file path not found at\n" + info.getDataDir();
            JOptionPane.showMessageDialog(this.getFrame(), msg, "Nemo Initialization", JOptionPane.ERROR_MESSAGE);
            logger.warn(msg);
        }

        // Both combos are filled before their listeners are attached, so the selection events from
        // this first fill never reach SimAreaListener or LimitAreaListener, which read scene, and
        // scene is still null here.
        loadSimAreaCombo();
        loadLimitAreaCombo();
        opArea.addActionListener(new SimAreaListener());
        defaultLimitComboBox.addActionListener(new LimitAreaListener());

        // Loads the PSM and species tables, which also sets the classification label in the status
        // bar.
        loadTables(info);

        // initialize status bar messages and properties
        ResourceMap resourceMap = getResourceMap();
        // The message timer fires once, timeout milliseconds after its last restart, and blanks
        // the status text; statusMessage restarts it, so each new message stays up for the full
        // timeout.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MammalView.this.statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        // Fills all fifteen busy icons from the resource keys StatusBar.busyIcons[0] through
        // StatusBar.busyIcons[14]; the array length decides how many keys are read.
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Steps through the icons in order and wraps around: with fifteen icons, index 14
                // goes to (14 + 1) % 15 = 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // The monitor forwards the property changes of the application's foreground task; each one
        // moves the busy animation, the progress bar or the status text.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                StatusProperty status = StatusProperty.UNKNOWN;
                try {
                    // Maps a property name to a constant by upper-casing it, so "started" becomes
                    // STARTED. A name with no matching constant makes valueOf throw; that is
                    // swallowed and leaves UNKNOWN, whose default branch only logs.
                    status = StatusProperty.valueOf(propertyName.toUpperCase(Locale.ENGLISH));
                }
                catch (IllegalArgumentException iae) {
                }

                switch (status) {
                    case STARTED:
                        // The animation restarts from icon 0 only when it is not already running,
                        // so a second started event while busy does not reset it. The bar stays
                        // indeterminate until a progress value arrives.
                        if (!busyIconTimer.isRunning()) {
                            statusAnimationLabel.setIcon(busyIcons[0]);
                            busyIconIndex = 0;
                            busyIconTimer.start();
                        }
                        progressBar.setVisible(true);
                        progressBar.setIndeterminate(true);
                        break;
                    case DONE:
                        // Stops the animation, restores the idle icon and hides and zeroes the
                        // bar, ready for the next task.
                        busyIconTimer.stop();
                        statusAnimationLabel.setIcon(idleIcon);
                        progressBar.setVisible(false);
                        progressBar.setValue(0);
                        break;
                    case MESSAGE:
                        String text = (String)(evt.getNewValue());
                        statusMessage(text);
                        logger.debug("text is " + text);
                        break;
                    case PROGRESS:
                        // Progress arrives as an Integer percentage from 0 to 100, and a known
                        // value switches the bar from indeterminate to determinate.
                        int value = (Integer)(evt.getNewValue());
                        progressBar.setVisible(true);
                        progressBar.setIndeterminate(false);
                        progressBar.setValue(value);
                        break;
                    default:
                        logger.debug("case:  " + propertyName);
                        break;
                }
            }
        });

        // grab the application exit Event
        getApplication().addExitListener(new ConfirmExit());
        // go find the first focusable component.
        getFrame().addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                // break focus cycle
                eventName.requestFocusInWindow();
            }
        });
        
        // load default state as non editable
        makeEditable(false);
        // Registered last, so value changes made while the widgets were being set up, such as the
        // initial zero duration, never reach these listeners.
        loadChangeListeners();
    }

    /**
     * Loads the PSM and species tables of the data directory and shows the PSM classification.
     */
    private void loadTables(BasicInfo info) {
        // set the default mode table information
        try {
            // A table that fails to load is reported in a dialog and logged, and loading carries
            // on; the classification label below is set either way from whatever ModeTable then
            // holds.
            ModeTable.loadDefaultTable(info.getPSMFilePath());
        }
        catch (Exception ex) {
            String msg = "PSM file: " + info.getPSMFilePath() + "\n" + ex.getMessage();
            JOptionPane.showMessageDialog(this.getFrame(), msg, "Nemo Initialization - PSM File", JOptionPane.ERROR_MESSAGE );
            logger.warn(msg);
        }
        
        secLevelLabel.setText(ModeTable.getClassification());
        
        // set the default species table
        try {
            // Loaded independently of the PSM table, so a PSM failure does not stop the species
            // table from loading.
            SpeciesTable.loadDefaultTable( info.getSpeciesFilePath() );
        }
        catch (Exception ex) {
            String msg = "Species file " + info.getSpeciesFilePath() + "\n" + ex.getMessage();
            JOptionPane.showMessageDialog(this.getFrame(), msg, "Nemo Initialization - Species File", JOptionPane.ERROR_MESSAGE );
            logger.warn(msg);
        }
    }

    /**
     * Pushes each committed value of the start time and duration fields straight into the current
     * scene, so the scenario follows these two fields without waiting for saveData; before any
     * scenario exists the change is dropped. The value property changes only on commit, which for
     * duration also happens on losing focus because of its COMMIT focus-lost behaviour.
     */
    private void loadChangeListeners() {
        startTime.addPropertyChangeListener("value", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (scene != null)
                {
                    scene.setStartTime((Date)(startTime.getValue()));
                }
            }
        });

        duration.addPropertyChangeListener("value", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (scene != null)
                {
                    scene.setDuration((Duration)duration.getValue());
                }
            }
        });

    }
    
    /**
     * Refills the op area combo from SimArea's list and selects the first entry.
     * modifySimAreaCombo is raised for the whole refill because removing and adding items fires
     * action events, and SimAreaListener returns at once while it is set. With no areas the combo
     * stays empty and an error dialog is shown.
     */
    private void loadSimAreaCombo() {
        modifySimAreaCombo = true;
        opArea.removeAllItems();
        for (SimArea ao : SimArea.getSimAreaList()) {
            opArea.addItem(ao);
        }

        if (opArea.getItemCount() > 0) {
            opArea.setSelectedIndex(0);
        }
        else
        {
            JOptionPane.showMessageDialog(this.getFrame(),
                "Op Areas file contains no entries!",
                "Op Areas Missing!", JOptionPane.ERROR_MESSAGE);
        }
        modifySimAreaCombo = false;
    }
    
    /**
     * Lists the limits of the op area selected in the combo, or of its first entry when nothing is
     * selected, and selects that area's ops limit, falling back to the first listed limit when the
     * area has none. For an area with limits A and B and ops limit B, B is selected; with no ops
     * limit, A. The flag keeps LimitAreaListener quiet during the refill and is always false on
     * return, whatever the caller had set.
     */
    private void loadLimitAreaCombo() {
        modifySimAreaCombo = true;
        defaultLimitComboBox.removeAllItems();
        if (opArea.getItemCount() > 0)
        {
            SimArea ao = (SimArea)opArea.getSelectedItem();
            if (ao == null) ao = (SimArea)opArea.getItemAt(0);
            
            for ( Limits limit : ao.getLimitsList()) {
                defaultLimitComboBox.addItem(limit);
            }

            if (defaultLimitComboBox.getItemCount() > 0) {
                Limits limit = ao.getOpsLimits();
                if (limit == null) limit = (Limits)defaultLimitComboBox.getItemAt(0);
                defaultLimitComboBox.setSelectedItem(limit);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this.getFrame(),
                "Op Areas has no limit Areas!",
                "Limits Areas Missing!", JOptionPane.ERROR_MESSAGE);
        }
        modifySimAreaCombo = false;
    }

    // shows a message in the status bar until the message timer clears it
    private void statusMessage(final String msg) {
        // Posts the update to the event dispatch thread, so background code such as
        // SimValidateActionTask.doInBackground can call it; a null message shows as "Null
        // Message", and each call restarts the clearing timer.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                statusMessageLabel.setText((msg == null) ? "Null Message" : msg);
                messageTimer.restart();
            }
        });
    }
    // handle the user exit events.
    private class ConfirmExit implements Application.ExitListener {

        /**
         * Allows exit outright when there is no scenario or it is unmodified. Otherwise it asks,
         * and only an explicit Yes exits, so No, Cancel or closing the dialog keeps the
         * application running.
         */
        public boolean canExit(EventObject e) {
            if (scene == null) {
                return true;
            }
            if (scene.isModified()) {
                String confirmExitText = "Scenario is Modified.  Exit Anyway?";
                int option = JOptionPane.showConfirmDialog(getFrame(), confirmExitText);
                return (option == JOptionPane.YES_OPTION);
            } else {
                return true;
            }
        }

        /**
         * Nothing needs releasing when the application exits.
         */
        public void willExit(EventObject e) {
        }
    }

    /**
     * Creates the about box on first use, centred on the main frame, and reuses that same dialog
     * afterwards.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = MammalApp.getApplication().getMainFrame();
            aboutBox = new MammalAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        MammalApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        controlPanel = new javax.swing.JPanel();
        workingDirectory = new javax.swing.JTextField();
        directoryBrowseButton = new javax.swing.JButton();
        scenarioPanel = new javax.swing.JPanel();
        eventNameLabel = new javax.swing.JLabel();
        eventName = new javax.swing.JTextField();
        eventDescLabel = new javax.swing.JLabel();
        eventDescScroll = new javax.swing.JScrollPane();
        eventDesc = new javax.swing.JTextArea();
        analystLabel = new javax.swing.JLabel();
        analystName = new javax.swing.JTextField();
        starttimeLabel = new javax.swing.JLabel();
        startTime = new javax.swing.JFormattedTextField();
        opAreaLabel = new javax.swing.JLabel();
        opArea = new javax.swing.JComboBox<>();
        createTimeLabel = new javax.swing.JLabel();
        createTime = new javax.swing.JFormattedTextField();
        durationLabel = new javax.swing.JLabel();
        duration = new javax.swing.JFormattedTextField();
        locationLabel = new javax.swing.JLabel();
        timeframeLabel1 = new javax.swing.JLabel();
        timeFrameCombo = new javax.swing.JComboBox<>();
        defaultLimitLabel = new javax.swing.JLabel();
        defaultLimitComboBox = new javax.swing.JComboBox<>();
        assetPanel = new javax.swing.JPanel();
        platformScroll = new javax.swing.JScrollPane();
        platformList = new javax.swing.JList<>();
        speciesTreeScroll = new javax.swing.JScrollPane();
        // The species tree model is built here with a "Species" root before the tree, and
        // speciesTree is given this model below. The root is hidden, so its children show as
        // top-level folders, and every species action edits this model.
        javax.swing.tree.TreeNode root = new javax.swing.tree.DefaultMutableTreeNode( "Species" );
        speciesTreeModel = new javax.swing.tree.DefaultTreeModel( root );
        speciesTree = new javax.swing.JTree();
        speciesListLabel = new javax.swing.JLabel();
        platformListLabel = new javax.swing.JLabel();
        addSpeciesButton = new javax.swing.JButton();
        delSpeciesButton = new javax.swing.JButton();
        infoSpeciesButton = new javax.swing.JButton();
        addPlatButton = new javax.swing.JButton();
        delPlatButton = new javax.swing.JButton();
        editPlatButton = new javax.swing.JButton();
        copyButton = new javax.swing.JButton();
        upPlatButton = new javax.swing.JButton();
        downPlatButton = new javax.swing.JButton();
        manySpeciesButton = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        openMenuItem = new javax.swing.JMenuItem();
        openSaveSep = new javax.swing.JSeparator();
        saveMenuItem = new javax.swing.JMenuItem();
        saveAsMenuItem = new javax.swing.JMenuItem();
        updateProjMenuItem = new javax.swing.JMenuItem();
        exportMATLABMenuItem = new javax.swing.JMenuItem();
        settingsSep = new javax.swing.JSeparator();
        setDataDirMenuItem = new javax.swing.JMenuItem();
        fileExitSep = new javax.swing.JSeparator();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        toolMenu = new javax.swing.JMenu();
        simTimeLineMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        simValidateMenuItem = new javax.swing.JMenuItem();
        psmReportMenuItem = new javax.swing.JMenuItem();
        refreshModesMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        cassMenuItem = new javax.swing.JMenuItem();
        speciesMenuItem = new javax.swing.JMenuItem();
        dumpBeamPatterns = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        secLevelLabel = new javax.swing.JLabel();
        fileToolbar = new javax.swing.JToolBar();
        newButton = new javax.swing.JButton();
        openButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        matlabButton = new javax.swing.JButton();
        eventUpdateButton = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        timeLineButton = new javax.swing.JButton();
        psmReportButton = new javax.swing.JButton();
        speciesScroll = new javax.swing.JScrollPane();
        speciesList = new javax.swing.JList<>();

        mainPanel.setName("mainPanel"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(MammalApp.class).getContext().getResourceMap(MammalView.class);
        controlPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("controlPanel.border.title"), javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.ABOVE_TOP)); // NOI18N
        controlPanel.setMaximumSize(new java.awt.Dimension(815, 61));
        controlPanel.setMinimumSize(new java.awt.Dimension(60, 60));
        controlPanel.setName("controlPanel"); // NOI18N

        workingDirectory.setEditable(false);
        workingDirectory.setText(resourceMap.getString("workingDirectory.text")); // NOI18N
        workingDirectory.setMaximumSize(new java.awt.Dimension(800, 35));
        workingDirectory.setName("workingDirectory"); // NOI18N

        org.jdesktop.application.ApplicationActionMap actionMap = org.jdesktop.application.Application.getInstance(MammalApp.class).getContext().getActionMap(MammalView.class, this);
        directoryBrowseButton.setAction(actionMap.get("setProjectDirAction")); // NOI18N
        directoryBrowseButton.setText(resourceMap.getString("directoryBrowseButton.text")); // NOI18N
        directoryBrowseButton.setToolTipText(resourceMap.getString("directoryBrowseButton.toolTipText")); // NOI18N
        directoryBrowseButton.setName("directoryBrowseButton"); // NOI18N

        javax.swing.GroupLayout controlPanelLayout = new javax.swing.GroupLayout(controlPanel);
        controlPanel.setLayout(controlPanelLayout);
        controlPanelLayout.setHorizontalGroup(
            controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, controlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(workingDirectory, javax.swing.GroupLayout.DEFAULT_SIZE, 795, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(directoryBrowseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        controlPanelLayout.setVerticalGroup(
            controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(controlPanelLayout.createSequentialGroup()
                .addGroup(controlPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(workingDirectory, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(directoryBrowseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        directoryBrowseButton.getAccessibleContext().setAccessibleName(resourceMap.getString("directoryBrowseButton.AccessibleContext.accessibleName")); // NOI18N

        scenarioPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("scenarioPanel.border.title"))); // NOI18N
        scenarioPanel.setMaximumSize(new java.awt.Dimension(855, 251));
        scenarioPanel.setMinimumSize(new java.awt.Dimension(10, 251));
        scenarioPanel.setName("scenarioPanel"); // NOI18N
        scenarioPanel.setPreferredSize(new java.awt.Dimension(855, 251));

        eventNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        eventNameLabel.setText(resourceMap.getString("eventNameLabel.text")); // NOI18N
        eventNameLabel.setName("eventNameLabel"); // NOI18N

        eventName.setText(resourceMap.getString("eventName.text")); // NOI18N
        eventName.setMinimumSize(new java.awt.Dimension(504, 24));
        eventName.setName("eventName"); // NOI18N
        eventName.setPreferredSize(new java.awt.Dimension(504, 24));

        eventDescLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        eventDescLabel.setText(resourceMap.getString("eventDescLabel.text")); // NOI18N
        eventDescLabel.setName("eventDescLabel"); // NOI18N

        eventDescScroll.setName("eventDescScroll"); // NOI18N

        eventDesc.setColumns(20);
        eventDesc.setRows(5);
        eventDesc.setName("eventDesc"); // NOI18N
        eventDescScroll.setViewportView(eventDesc);

        analystLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        analystLabel.setText(resourceMap.getString("analystLabel.text")); // NOI18N
        analystLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        analystLabel.setName("analystLabel"); // NOI18N

        analystName.setColumns(25);
        analystName.setText(resourceMap.getString("analystName.text")); // NOI18N
        analystName.setMinimumSize(new java.awt.Dimension(206, 24));
        analystName.setName("analystName"); // NOI18N
        analystName.setPreferredSize(new java.awt.Dimension(206, 24));

        starttimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        starttimeLabel.setText(resourceMap.getString("starttimeLabel.text")); // NOI18N
        starttimeLabel.setName("starttimeLabel"); // NOI18N

        startTime.setColumns(25);
        // Typed start times are parsed with the pattern M/d/yyyy HH:mm:ss; text that does not fit
        // makes commitEdit throw, which validateForm reports.
        startTime.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DateFormatter(new java.text.SimpleDateFormat("M/d/yyyy HH:mm:ss"))));
        startTime.setMinimumSize(new java.awt.Dimension(201, 24));
        startTime.setName("startTime"); // NOI18N

        opAreaLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        opAreaLabel.setText(resourceMap.getString("opAreaLabel.text")); // NOI18N
        opAreaLabel.setName("opAreaLabel"); // NOI18N

        opArea.setMinimumSize(new java.awt.Dimension(206, 24));
        opArea.setName("opArea"); // NOI18N
        opArea.setPreferredSize(new java.awt.Dimension(206, 24));

        createTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        createTimeLabel.setText(resourceMap.getString("createTimeLabel.text")); // NOI18N
        createTimeLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        createTimeLabel.setName("createTimeLabel"); // NOI18N
        createTimeLabel.setRequestFocusEnabled(false);

        createTime.setEditable(false);
        createTime.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DateFormatter(new java.text.SimpleDateFormat("M/d/yyyy HH:mm:ss"))));
        createTime.setMinimumSize(new java.awt.Dimension(206, 24));
        createTime.setName("createTime"); // NOI18N
        createTime.setPreferredSize(new java.awt.Dimension(206, 24));

        durationLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        durationLabel.setText(resourceMap.getString("durationLabel.text")); // NOI18N
        durationLabel.setName("durationLabel"); // NOI18N

        // Duration text is parsed by DurationFormatter. The field starts at a zero Duration, which
        // validateForm rejects, so a duration has to be entered before any save.
        duration.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new msmt.utils.DurationFormatter()));
        duration.setText(resourceMap.getString("duration.text")); // NOI18N
        // Losing focus commits a valid typed duration, so the value listener from
        // loadChangeListeners sees it without an explicit commit.
        duration.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT);
        duration.setMinimumSize(new java.awt.Dimension(201, 24));
        duration.setName("duration"); // NOI18N
        duration.setPreferredSize(new java.awt.Dimension(201, 24));
        duration.setValue(new Duration(0L));

        locationLabel.setText(resourceMap.getString("locationLabel.text")); // NOI18N
        locationLabel.setName("locationLabel"); // NOI18N

        timeframeLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        timeframeLabel1.setText(resourceMap.getString("timeframeLabel1.text")); // NOI18N
        timeframeLabel1.setName("timeframeLabel1"); // NOI18N

        timeFrameCombo.setMinimumSize(new java.awt.Dimension(201, 24));
        timeFrameCombo.setName("timeFrameCombo"); // NOI18N
        timeFrameCombo.setPreferredSize(new java.awt.Dimension(201, 24));

        defaultLimitLabel.setText(resourceMap.getString("defaultLimitLabel.text")); // NOI18N
        defaultLimitLabel.setName("defaultLimitLabel"); // NOI18N

        defaultLimitComboBox.setName("defaultLimitComboBox"); // NOI18N

        javax.swing.GroupLayout scenarioPanelLayout = new javax.swing.GroupLayout(scenarioPanel);
        scenarioPanel.setLayout(scenarioPanelLayout);
        scenarioPanelLayout.setHorizontalGroup(
            scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(scenarioPanelLayout.createSequentialGroup()
                .addGap(2316, 2316, 2316)
                .addComponent(locationLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(scenarioPanelLayout.createSequentialGroup()
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(defaultLimitLabel)
                    .addComponent(opAreaLabel)
                    .addComponent(eventDescLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(analystLabel)
                    .addComponent(createTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(eventNameLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, scenarioPanelLayout.createSequentialGroup()
                        .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(opArea, 0, 290, Short.MAX_VALUE)
                            .addComponent(createTime, javax.swing.GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                            .addComponent(analystName, javax.swing.GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                            .addComponent(defaultLimitComboBox, 0, 290, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(timeframeLabel1)
                            .addComponent(durationLabel)
                            .addComponent(starttimeLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(startTime, javax.swing.GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                            .addComponent(duration, javax.swing.GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                            .addComponent(timeFrameCombo, 0, 290, Short.MAX_VALUE)))
                    .addComponent(eventName, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 710, Short.MAX_VALUE)
                    .addComponent(eventDescScroll, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 710, Short.MAX_VALUE))
                .addGap(1488, 1488, 1488))
        );

        scenarioPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {analystLabel, createTimeLabel, durationLabel, eventDescLabel, eventNameLabel, opAreaLabel, starttimeLabel, timeframeLabel1});

        scenarioPanelLayout.setVerticalGroup(
            scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(scenarioPanelLayout.createSequentialGroup()
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(eventNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(eventName, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(eventDescLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(eventDescScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 58, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(analystName, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(analystLabel)
                    .addComponent(starttimeLabel)
                    .addComponent(startTime, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(createTime, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(createTimeLabel)
                    .addComponent(durationLabel)
                    .addComponent(duration, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(opAreaLabel)
                    .addComponent(opArea, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeframeLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeFrameCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(scenarioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(defaultLimitLabel)
                    .addComponent(defaultLimitComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(42, 42, 42)
                .addComponent(locationLabel)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        scenarioPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {analystLabel, createTimeLabel, durationLabel, eventDescLabel, eventNameLabel, opAreaLabel, starttimeLabel, timeframeLabel1});

        scenarioPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {analystName, createTime, defaultLimitComboBox, duration, eventName, opArea, startTime, timeFrameCombo});

        assetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("assetPanel.border.title"))); // NOI18N
        assetPanel.setName("assetPanel"); // NOI18N

        platformScroll.setName("platformScroll"); // NOI18N

        // A plain list model that loadPlatformList replaces with a FancyListModel over the
        // scenario's platforms.
        platformList.setModel(new DefaultListModel<Platform>());
        platformList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        platformList.setName("platformList"); // NOI18N
        platformList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                platformListMouseClicked(evt);
            }
        });
        platformScroll.setViewportView(platformList);

        speciesTreeScroll.setName("speciesTreeScroll"); // NOI18N

        speciesTree.setModel(this.speciesTreeModel);
        speciesTree.setCellRenderer(new SpeciesTreeCellRenderer());
        speciesTree.setName("speciesTree"); // NOI18N
        speciesTree.setRootVisible(false);
        // One click on a folder node opens or closes it.
        speciesTree.setToggleClickCount(1);
        speciesTreeScroll.setViewportView(speciesTree);

        speciesListLabel.setText(resourceMap.getString("speciesListLabel.text")); // NOI18N
        speciesListLabel.setName("speciesListLabel"); // NOI18N

        platformListLabel.setText(resourceMap.getString("platformListLabel.text")); // NOI18N
        platformListLabel.setName("platformListLabel"); // NOI18N

        addSpeciesButton.setAction(actionMap.get("addSpeciesAction")); // NOI18N
        addSpeciesButton.setText(resourceMap.getString("addSpeciesButton.text")); // NOI18N
        addSpeciesButton.setToolTipText(resourceMap.getString("addSpeciesButton.toolTipText")); // NOI18N
        addSpeciesButton.setName("addSpeciesButton"); // NOI18N

        delSpeciesButton.setAction(actionMap.get("delSpeciesAction")); // NOI18N
        delSpeciesButton.setText(resourceMap.getString("delSpeciesButton.text")); // NOI18N
        delSpeciesButton.setName("delSpeciesButton"); // NOI18N

        infoSpeciesButton.setAction(actionMap.get("infoSpeciesAction")); // NOI18N
        infoSpeciesButton.setText(resourceMap.getString("infoSpeciesButton.text")); // NOI18N
        infoSpeciesButton.setToolTipText(resourceMap.getString("infoSpeciesButton.toolTipText")); // NOI18N
        infoSpeciesButton.setName("infoSpeciesButton"); // NOI18N

        addPlatButton.setAction(actionMap.get("addPlatAction")); // NOI18N
        addPlatButton.setText(resourceMap.getString("addPlatButton.text")); // NOI18N
        addPlatButton.setToolTipText(resourceMap.getString("addPlatButton.toolTipText")); // NOI18N
        addPlatButton.setName("addPlatButton"); // NOI18N

        delPlatButton.setAction(actionMap.get("delPlatAction")); // NOI18N
        delPlatButton.setText(resourceMap.getString("delPlatButton.text")); // NOI18N
        delPlatButton.setToolTipText(resourceMap.getString("delPlatButton.toolTipText")); // NOI18N
        delPlatButton.setName("delPlatButton"); // NOI18N

        editPlatButton.setAction(actionMap.get("editPlatAction")); // NOI18N
        editPlatButton.setText(resourceMap.getString("editPlatButton.text")); // NOI18N
        editPlatButton.setToolTipText(resourceMap.getString("editPlatButton.toolTipText")); // NOI18N
        editPlatButton.setName("editPlatButton"); // NOI18N

        copyButton.setAction(actionMap.get("copySelectedPlatform")); // NOI18N
        copyButton.setText(resourceMap.getString("copyButton.text")); // NOI18N
        copyButton.setName("copyButton"); // NOI18N

        upPlatButton.setAction(actionMap.get("upPlatformAction")); // NOI18N
        upPlatButton.setName("upPlatButton"); // NOI18N

        downPlatButton.setAction(actionMap.get("downPlatformAction")); // NOI18N
        downPlatButton.setName("downPlatButton"); // NOI18N

        manySpeciesButton.setAction(actionMap.get("addManySpeciesAction")); // NOI18N
        manySpeciesButton.setText(resourceMap.getString("manySpeciesButton.text")); // NOI18N
        manySpeciesButton.setToolTipText(resourceMap.getString("manySpeciesButton.toolTipText")); // NOI18N
        manySpeciesButton.setName("manySpeciesButton"); // NOI18N

        javax.swing.GroupLayout assetPanelLayout = new javax.swing.GroupLayout(assetPanel);
        assetPanel.setLayout(assetPanelLayout);
        assetPanelLayout.setHorizontalGroup(
            assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(assetPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(platformListLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, assetPanelLayout.createSequentialGroup()
                        .addComponent(platformScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(delPlatButton, 0, 0, Short.MAX_VALUE)
                                .addComponent(addPlatButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE)
                                .addComponent(copyButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(editPlatButton, 0, 0, Short.MAX_VALUE)
                                .addComponent(upPlatButton, javax.swing.GroupLayout.PREFERRED_SIZE, 0, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(downPlatButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addGap(18, 18, 18)
                .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(speciesListLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(assetPanelLayout.createSequentialGroup()
                        .addComponent(speciesTreeScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(manySpeciesButton, javax.swing.GroupLayout.PREFERRED_SIZE, 56, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addComponent(infoSpeciesButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(delSpeciesButton)
                                .addComponent(addSpeciesButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );

        assetPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {addSpeciesButton, delSpeciesButton, infoSpeciesButton, manySpeciesButton});

        assetPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {addPlatButton, copyButton, delPlatButton, downPlatButton, editPlatButton, upPlatButton});

        assetPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {platformListLabel, speciesListLabel});

        assetPanelLayout.setVerticalGroup(
            assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(assetPanelLayout.createSequentialGroup()
                .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(platformListLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(speciesListLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(assetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(assetPanelLayout.createSequentialGroup()
                        .addComponent(addSpeciesButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(manySpeciesButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(delSpeciesButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(infoSpeciesButton))
                    .addGroup(assetPanelLayout.createSequentialGroup()
                        .addComponent(addPlatButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(delPlatButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(upPlatButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(downPlatButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 114, Short.MAX_VALUE)
                        .addComponent(editPlatButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(copyButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(platformScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)
                    .addComponent(speciesTreeScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 306, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        assetPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {addSpeciesButton, delSpeciesButton, infoSpeciesButton, manySpeciesButton});

        assetPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {addPlatButton, copyButton, delPlatButton, downPlatButton, editPlatButton, upPlatButton});

        assetPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {platformListLabel, speciesListLabel});

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(assetPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(scenarioPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 874, Short.MAX_VALUE)
                    .addComponent(controlPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(controlPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scenarioPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 284, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(assetPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setAction(actionMap.get("setDataDirAction")); // NOI18N
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setToolTipText(null);
        fileMenu.setName("fileMenu"); // NOI18N

        newMenuItem.setAction(actionMap.get("newScenario")); // NOI18N
        newMenuItem.setToolTipText(resourceMap.getString("newMenuItem.toolTipText")); // NOI18N
        newMenuItem.setName("newMenuItem"); // NOI18N
        fileMenu.add(newMenuItem);
        newMenuItem.getAccessibleContext().setAccessibleDescription(resourceMap.getString("newMenuItem.AccessibleContext.accessibleDescription")); // NOI18N

        openMenuItem.setAction(actionMap.get("openScenario")); // NOI18N
        openMenuItem.setName("openMenuItem"); // NOI18N
        fileMenu.add(openMenuItem);

        openSaveSep.setName("openSaveSep"); // NOI18N
        fileMenu.add(openSaveSep);

        saveMenuItem.setAction(actionMap.get("saveScenario")); // NOI18N
        saveMenuItem.setName("saveMenuItem"); // NOI18N
        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setAction(actionMap.get("saveScenarioAs")); // NOI18N
        saveAsMenuItem.setName("saveAsMenuItem"); // NOI18N
        fileMenu.add(saveAsMenuItem);

        updateProjMenuItem.setAction(actionMap.get("updateEventAction")); // NOI18N
        updateProjMenuItem.setText(resourceMap.getString("updateProjMenuItem.text")); // NOI18N
        updateProjMenuItem.setToolTipText(resourceMap.getString("updateProjMenuItem.toolTipText")); // NOI18N
        updateProjMenuItem.setName("updateProjMenuItem"); // NOI18N
        fileMenu.add(updateProjMenuItem);

        exportMATLABMenuItem.setAction(actionMap.get("exportMATLABAction")); // NOI18N
        exportMATLABMenuItem.setText(resourceMap.getString("exportMATLABMenuItem.text")); // NOI18N
        exportMATLABMenuItem.setToolTipText(null);
        exportMATLABMenuItem.setName("exportMATLABMenuItem"); // NOI18N
        fileMenu.add(exportMATLABMenuItem);

        settingsSep.setName("settingsSep"); // NOI18N
        fileMenu.add(settingsSep);

        setDataDirMenuItem.setAction(actionMap.get("setDataDirAction")); // NOI18N
        setDataDirMenuItem.setText(resourceMap.getString("setDataDirMenuItem.text")); // NOI18N
        setDataDirMenuItem.setToolTipText(null);
        setDataDirMenuItem.setName("setDataDirMenuItem"); // NOI18N
        fileMenu.add(setDataDirMenuItem);

        fileExitSep.setName("fileExitSep"); // NOI18N
        fileMenu.add(fileExitSep);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        toolMenu.setText(resourceMap.getString("toolMenu.text")); // NOI18N
        toolMenu.setName("toolMenu"); // NOI18N

        simTimeLineMenuItem.setAction(actionMap.get("timeLineAction")); // NOI18N
        simTimeLineMenuItem.setText(resourceMap.getString("simTimeLineMenuItem.text")); // NOI18N
        simTimeLineMenuItem.setToolTipText(null);
        simTimeLineMenuItem.setName("simTimeLineMenuItem"); // NOI18N
        toolMenu.add(simTimeLineMenuItem);

        jSeparator5.setName("jSeparator5"); // NOI18N
        toolMenu.add(jSeparator5);

        simValidateMenuItem.setAction(actionMap.get("simValidateAction")); // NOI18N
        simValidateMenuItem.setText(resourceMap.getString("simValidateMenuItem.text")); // NOI18N
        simValidateMenuItem.setName("simValidateMenuItem"); // NOI18N
        toolMenu.add(simValidateMenuItem);

        psmReportMenuItem.setAction(actionMap.get("psmReportAction")); // NOI18N
        psmReportMenuItem.setText(resourceMap.getString("psmReportMenuItem.text")); // NOI18N
        psmReportMenuItem.setName("psmReportMenuItem"); // NOI18N
        toolMenu.add(psmReportMenuItem);

        refreshModesMenuItem.setAction(actionMap.get("refreshModesAction")); // NOI18N
        refreshModesMenuItem.setText(resourceMap.getString("refreshModesMenuItem.text")); // NOI18N
        refreshModesMenuItem.setName("refreshModesMenuItem"); // NOI18N
        toolMenu.add(refreshModesMenuItem);

        jSeparator4.setName("jSeparator4"); // NOI18N
        toolMenu.add(jSeparator4);

        cassMenuItem.setAction(actionMap.get("createCASSAction")); // NOI18N
        cassMenuItem.setText(resourceMap.getString("cassMenuItem.text")); // NOI18N
        cassMenuItem.setToolTipText(resourceMap.getString("cassMenuItem.toolTipText")); // NOI18N
        cassMenuItem.setName("cassMenuItem"); // NOI18N
        toolMenu.add(cassMenuItem);

        speciesMenuItem.setAction(actionMap.get("infoSpeciesAction")); // NOI18N
        speciesMenuItem.setText(resourceMap.getString("speciesMenuItem.text")); // NOI18N
        speciesMenuItem.setToolTipText(resourceMap.getString("speciesMenuItem.toolTipText")); // NOI18N
        speciesMenuItem.setName("speciesMenuItem"); // NOI18N
        toolMenu.add(speciesMenuItem);

        dumpBeamPatterns.setAction(actionMap.get("dumpBeamAction")); // NOI18N
        dumpBeamPatterns.setText(resourceMap.getString("dumpBeamPatterns.text")); // NOI18N
        dumpBeamPatterns.setToolTipText(resourceMap.getString("dumpBeamPatterns.toolTipText")); // NOI18N
        dumpBeamPatterns.setName("dumpBeamPatterns"); // NOI18N
        toolMenu.add(dumpBeamPatterns);

        menuBar.add(toolMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setText(resourceMap.getString("statusMessageLabel.text")); // NOI18N
        statusMessageLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N
        statusMessageLabel.setRequestFocusEnabled(false);

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        progressBar.setName("progressBar"); // NOI18N

        secLevelLabel.setText(resourceMap.getString("secLevelLabel.text")); // NOI18N
        secLevelLabel.setName("secLevelLabel"); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(secLevelLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 134, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusMessageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 886, Short.MAX_VALUE)
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(statusMessageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .addComponent(secLevelLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .addComponent(statusAnimationLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE))
                .addContainerGap())
        );

        statusPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {progressBar, secLevelLabel, statusAnimationLabel, statusMessageLabel});

        fileToolbar.setRollover(true);
        fileToolbar.setName("fileToolbar"); // NOI18N

        newButton.setAction(actionMap.get("newScenario")); // NOI18N
        newButton.setFocusable(false);
        newButton.setHideActionText(true);
        newButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        newButton.setName("newButton"); // NOI18N
        newButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fileToolbar.add(newButton);

        openButton.setAction(actionMap.get("openScenario")); // NOI18N
        openButton.setFocusable(false);
        openButton.setHideActionText(true);
        openButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        openButton.setName("openButton"); // NOI18N
        openButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fileToolbar.add(openButton);

        saveButton.setAction(actionMap.get("saveScenario")); // NOI18N
        saveButton.setFocusable(false);
        saveButton.setHideActionText(true);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        saveButton.setName("saveButton"); // NOI18N
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fileToolbar.add(saveButton);

        matlabButton.setAction(actionMap.get("exportMATLABAction")); // NOI18N
        matlabButton.setText(resourceMap.getString("matlabButton.text")); // NOI18N
        matlabButton.setToolTipText(resourceMap.getString("matlabButton.toolTipText")); // NOI18N
        matlabButton.setFocusable(false);
        matlabButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        matlabButton.setName("matlabButton"); // NOI18N
        matlabButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fileToolbar.add(matlabButton);

        eventUpdateButton.setAction(actionMap.get("updateEventAction")); // NOI18N
        eventUpdateButton.setToolTipText(resourceMap.getString("eventUpdateButton.toolTipText")); // NOI18N
        eventUpdateButton.setFocusable(false);
        eventUpdateButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        eventUpdateButton.setName("eventUpdateButton"); // NOI18N
        eventUpdateButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fileToolbar.add(eventUpdateButton);

        jSeparator2.setName("jSeparator2"); // NOI18N
        fileToolbar.add(jSeparator2);

        timeLineButton.setAction(actionMap.get("timeLineAction")); // NOI18N
        timeLineButton.setText(resourceMap.getString("timeLineButton.text")); // NOI18N
        timeLineButton.setFocusable(false);
        timeLineButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        timeLineButton.setName("timeLineButton"); // NOI18N
        timeLineButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fileToolbar.add(timeLineButton);

        psmReportButton.setAction(actionMap.get("psmReportAction")); // NOI18N
        psmReportButton.setFocusable(false);
        psmReportButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        psmReportButton.setName("psmReportButton"); // NOI18N
        psmReportButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fileToolbar.add(psmReportButton);

        speciesScroll.setName("speciesScroll"); // NOI18N

        speciesList.setModel(new DefaultListModel<Species>());
        speciesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        speciesList.setName("speciesList"); // NOI18N
        speciesList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                speciesListMouseClicked(evt);
            }
        });
        speciesScroll.setViewportView(speciesList);

        // Installs the main panel, menu bar, status bar and tool bar into the frame that FrameView
        // manages.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
        setToolBar(fileToolbar);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Any click shows the selected platform's long description in the status bar. On a
     * double-click the second click first opens the platform editor, so the description shown
     * afterwards is that of the platform selected after editing.
     */
    private void platformListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_platformListMouseClicked
        if (evt.getClickCount() == 2) {
            editPlatAction();
        }
        Platform p = (Platform) platformList.getSelectedValue();
        if (p != null) statusMessage(p.getLongStory());
        
    }//GEN-LAST:event_platformListMouseClicked

    /**
     * A double-click opens the species information dialog through infoSpeciesAction.
     */
    private void speciesListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_speciesListMouseClicked
        if (evt.getClickCount() == 2) {
            infoSpeciesAction();
        }
    }//GEN-LAST:event_speciesListMouseClicked

    /**
     * Publishes SCENARIO_NEW with an empty payload and leaves scene alone; the form changes only
     * through onEvent. Clearing the chooser's selection makes the next Save go through Save As,
     * and the title ends in " - New".
     */
    @Action
    public void newScenario() {
        // send event
        EventBus.publish(ScenarioInTopic.SCENARIO_NEW.toString(), "");
        fileBox.setSelectedFile(null);
        ResourceMap resourceMap = getResourceMap();
        getFrame().setTitle(resourceMap.getString("Application.title") + " - New");
    }

    /**
     * Saves straight to the chooser's current file, or falls back to Save As when there is none. A
     * failing scene.validate only warns, and the save goes ahead. The builder title and PSM
     * version are stamped into the scenario before SCENARIO_SAVE is published with the target
     * file, so they are part of what gets saved.
     */
    @Action
    public void saveScenario() {
        File file = fileBox.getSelectedFile();
        if (file == null) {
            saveScenarioAs();
            return;
        }

        if (validateForm()) {
            saveData();

            // validate species and platform list.
            try {
                scene.validate();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this.getFrame(), ex.getMessage(), "Scenario Validation Error", JOptionPane.WARNING_MESSAGE);
            }
            ResourceMap resourceMap = getResourceMap();
            scene.setBuilderVersion(resourceMap.getString("Application.title"));
            scene.setPSMVersion(ModeTable.getPSMMajorVersion(), ModeTable.getPSMMinorVersion());

            EventBus.publish(ScenarioInTopic.SCENARIO_SAVE.toString(), file);

            getFrame().setTitle(resourceMap.getString("Application.title") + " - " + file.getName());
        }
    }

    /**
     * Validates, copies and stamps like saveScenario, but the target comes from a save dialog, its
     * extension is forced to .nemo and an existing file needs confirming. A cancelled dialog or a
     * declined replace puts the chooser's earlier file back and saves nothing.
     */
    @Action
    public void saveScenarioAs() {
        if (validateForm()) {
            saveData();

            // validate species and platform list.
            try {
                scene.validate();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this.getFrame(), ex.getMessage(), "Scenario Validation Error", JOptionPane.WARNING_MESSAGE);
            }

            // The dialog always opens in the project directory, whatever folder was used last.
            BasicInfo info = new BasicInfo();
            fileBox.setCurrentDirectory(new File(info.getProjectDir()));
            // Keeps the last chosen file as the default, and otherwise suggests the event name
            // with the ".nemo" extension. A Save As that saves nothing puts the earlier file back.
            File before = fileBox.getSelectedFile();
            if (before == null) {
                fileBox.setSelectedFile(new File(scene.getEventName() + ".nemo"));
            }
            int returnVal = fileBox.showSaveDialog(getComponent());
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                fileBox.setSelectedFile(before);
            }

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fileBox.getSelectedFile();
                String path = file.getPath();
                try {
                    // Finds a final extension: a dot followed by characters that are neither dots
                    // nor path separators, up to the end. C:\proj\run1.xml becomes
                    // C:\proj\run1.nemo and a.b.c becomes a.b.nemo, while C:\proj.d\run1 has no
                    // match, because its only dot is followed by a backslash, and becomes
                    // C:\proj.d\run1.nemo.
                    Pattern pattern = Pattern.compile("\\.[^.\\\\/]*$");
                    Matcher matcher = pattern.matcher(path);
                    if (matcher.find()) {
                        path = path.replaceFirst(matcher.pattern().toString(), ".nemo");
                    } 
                    else {
                        path = path + ".nemo";
                    }
                } 
                catch (PatternSyntaxException ex) {
                    JOptionPane.showMessageDialog(getFrame(), "Error processing file path. Cannot save file in this path", "Fatal Error", JOptionPane.ERROR_MESSAGE);
                    logger.error("SaveAs Path pattern match failure", ex);
                    return;
                }

                file = new File(path);
                // The replace check uses the path after the extension change, so choosing run1.xml
                // asks about run1.nemo.
                if (file.isFile() && file.exists()) {
                    if (JOptionPane.showConfirmDialog(getFrame(), "Replace " + file.getName() + "?") != JOptionPane.YES_OPTION) {
                        fileBox.setSelectedFile(before);
                        return;
                    }
                }
                
                ResourceMap resourceMap = getResourceMap();
                scene.setBuilderVersion(resourceMap.getString("Application.title"));
                scene.setPSMVersion(ModeTable.getPSMMajorVersion(), ModeTable.getPSMMinorVersion());
                
                EventBus.publish(ScenarioInTopic.SCENARIO_SAVE.toString(), file);
                
                getFrame().setTitle(resourceMap.getString("Application.title") + " - " + file.getName());
                // Remembers the final .nemo file so the next plain Save writes to it without a
                // dialog.
                fileBox.setSelectedFile(file);
            }
        }
    }

    /**
     * Publishes SCENARIO_LOAD with the chosen file and sets the title at once; the form itself is
     * refilled only when a scenario comes back through onEvent. The file stays selected in the
     * chooser, so a later Save writes to it.
     */
    @Action
    public void openScenario() {
        BasicInfo info = new BasicInfo();
        fileBox.setCurrentDirectory(new File(info.getProjectDir()));
        int returnVal = fileBox.showOpenDialog(getComponent());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileBox.getSelectedFile();
            EventBus.publish(ScenarioInTopic.SCENARIO_LOAD.toString(), file);
            
            ResourceMap resourceMap = getResourceMap();
            getFrame().setTitle(resourceMap.getString("Application.title") + " - " + file.getName());
        }

    }

    /**
     * Receives ScenarioOutTopic events and moves the handling onto the event dispatch thread,
     * since the branches that do work all touch Swing widgets. The topic string has to be the name
     * of a ScenarioOutTopic constant; any other makes valueOf throw inside the runnable. Only
     * SCENARIO_CHANGE replaces scene.
     */
    public void onEvent(final String topic, final Object data) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                switch (ScenarioOutTopic.valueOf(topic)) {
                    case SCENARIO_CHANGE:
                        if (data instanceof Scenario) {
                            scene = (Scenario) data;
                            // The background is reset before the check, so a red mark left by an
                            // earlier area is cleared when the new area has its ops limits.
                            SimArea area = scene.getOperationalArea();
                            opArea.setBackground(opsComboColor);
                            // An area whose ops limits were not found is flagged with a warning
                            // dialog, a red combo and a status message, but the scenario still
                            // loads.
                            if (!area.checkOpsLimitsFound()) {
                                JOptionPane.showMessageDialog(getComponent(), "Ops limit file not loaded for this SimArea (SimArea.csv)", "Error", JOptionPane.WARNING_MESSAGE);
                                opArea.setBackground(Color.red);                                                                                               
                                statusMessage("Ops Limit not found for area " + area.getAreaName());
                            }
                            // Fills the form and both lists before enabling them, then rebuilds
                            // the limit combo for the new area; the flag around that call keeps
                            // LimitAreaListener from treating the refill as a user choice.
                            loadData();
                            makeEditable(true);
                            modifySimAreaCombo = true;
                            loadLimitAreaCombo();
                            modifySimAreaCombo = false;
                        }
                        break;
                    // Both list cases rebuild from the scenario last received, so a scenario has
                    // to be set already.
                    case PLATFORM_LIST_CHANGE:
                        loadPlatformList();
                        break;
                    case ANIMAL_LIST_CHANGE:
                        loadSpeciesList();
                        break;
                    case ERROR_SHOW:
                        // Only a String payload is shown; a payload of any other type is ignored.
                        if (data instanceof String) {
                            JOptionPane.showMessageDialog(getComponent(), (String) data, "Error", JOptionPane.WARNING_MESSAGE);
                        }
                        break;
                    case PROJECTDIR_CHANGE:
                        BasicInfo info = new BasicInfo();
                        workingDirectory.setText(info.getProjectDir());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Wraps the scenario's raw platform list in a new FancyListModel and swaps it into the list.
     * Delete, edit and copy need at least one platform, and moving up or down needs at least two.
     */
    private void loadPlatformList() {
        platformListModel = new FancyListModel<Platform>(scene.getPlatformsRaw());
        platformList.setModel(platformListModel);
        // set button enables
        setDelPlatEnabled(platformListModel.size() > 0);
        setEditPlatEnabled(platformListModel.size() > 0);
        setCopyButtonEnabled(platformListModel.size() > 0);
        setUpButtonEnabled(platformListModel.size() > 1);
        setDownButtonEnabled(platformListModel.size() > 1);
    }

    /**
     * Rebuilds the species tree from the scenario's animals. addSpeciesToTree fires its own insert
     * events as it goes, and the final structure change makes the tree reload everything under the
     * root at once. The enable flags count only the root's direct children, so one folder holding
     * many species counts as one.
     */
    private void loadSpeciesList() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) speciesTreeModel.getRoot();
        root.removeAllChildren();
        
        java.util.List<Species> animals = scene.getAnimalsRaw();
        for ( Species animal : animals) {
            addSpeciesToTree(animal);
        }

        speciesTreeModel.nodeStructureChanged(root);

        setDelSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0);
        setInfoSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0);
    }

    /**
     * Places a species under the folders named by its species file path, reusing folders that
     * exist and creating the rest, then tells the model as little as needed. With Area, Whales and
     * one leaf present, adding Area\Whales\fin.spc finds both folders, adds only the leaf and
     * fires nodesWereInserted on Whales at the leaf's index; adding Area\Dolphins\x.spc misses
     * Dolphins, creates it with its leaf and fires nodeStructureChanged on Area.
     */
    private void addSpeciesToTree( Species animal ) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) speciesTreeModel.getRoot();
        boolean newBranchNodes = false;
        // insertedIndex stays -1 and rootNode stays the root if every segment already exists; the
        // duplicate is not added and no event is fired.
        DefaultMutableTreeNode nextNode = rootNode;
        int insertedIndex = -1;
        
        // A species file path is treated as tree levels. Backslashes and colons are both turned
        // into "/" before the split, so "Area\Whales\blue.spc" gives three levels, and the last
        // level holds the Species object itself. Leading and repeated separators make no empty
        // level, so "/data/a.3mb" and "C:\data\a.3mb" give "data" and "C", "data" above the leaf.
        String aniname = animal.getSpeciesFile();
        aniname = aniname.replace("\\", "/");
        aniname = aniname.replace(":", "/");
        String[] path = aniname.replaceFirst("^/+", "").split("/+");
            
        for ( int i = 0; i < path.length; i++ ) {
            DefaultMutableTreeNode treeNode = null;
            // Children are searched only up to the first missing folder; after that every
            // remaining level is new, so the else branch creates nodes without searching.
            if (!newBranchNodes) {
                Enumeration<?> e = nextNode.children();
                boolean isFound = false;
                while ( e.hasMoreElements() && !isFound && !newBranchNodes ) {
                    treeNode = (DefaultMutableTreeNode) e.nextElement();
                    // A child of the node at depth i always sits at depth i+1, and it matches when
                    // its text equals this path segment.
                    if ( treeNode.getLevel() == i+1 ) {
                        isFound = treeNode.getUserObject().toString().equals( path[i] );
                    }
                }
        
                if ( !isFound ) {
                    if (i+1 == path.length) {
                        // The node for the last segment holds the Species itself; nodes for
                        // earlier segments hold their folder name as a String.
                        treeNode = new DefaultMutableTreeNode(animal);
                    } else {
                        treeNode = new DefaultMutableTreeNode(path[i]);
                        newBranchNodes = true;
                    }
                    // rootNode becomes the parent of the first node added, which is the node the
                    // model is notified about afterwards.
                    nextNode.add(treeNode);
                    insertedIndex = nextNode.getIndex(treeNode);
                    rootNode = nextNode;
                }
            } else {
                if (i+1 == path.length) {
                        treeNode = new DefaultMutableTreeNode(animal);
                } else {
                    treeNode = new DefaultMutableTreeNode(path[i]);
                }
                nextNode.add(treeNode);
            }
            nextNode = treeNode;
        }
        
        // A new folder means a whole subtree appeared, reported as a structure change of its
        // parent; a lone new leaf is reported as a single insertion.
        if ( newBranchNodes) {
            speciesTreeModel.nodeStructureChanged( rootNode );
        }
        else if (insertedIndex >= 0) {
            speciesTreeModel.nodesWereInserted( rootNode, new int[] { insertedIndex });
        }            
    }

    /**
     * Copies the scenario into the form fields. The time frame falls back to the start time's
     * month when the scenario has none, and the op area falls back to the combo's current choice
     * when the scenario's area has an empty name; that choice is then written back into the
     * scenario.
     */
    private void loadScenarioForm() {
        eventName.setText(scene.getEventName());
        createTime.setValue(scene.getCreationTime());
        createTime.setEditable(false);
        analystName.setText(scene.getAnalystName());
        eventDesc.setText(scene.getDescription());
        startTime.setValue(scene.getStartTime());
        duration.setValue(scene.getDuration());

        if (scene.getTimeFrame().isEmpty()) {
            // Four or more M letters make SimpleDateFormat produce the full month name, for
            // example March for a start in that month, which is then looked up among the combo
            // entries; a text not among them leaves the combo's selection as it was.
            SimpleDateFormat df = new SimpleDateFormat("MMMMMMMMMMMM");
            String monthName = df.format(scene.getStartTime());
            timeFrameCombo.setSelectedItem(monthName);
        } 
        else {
            timeFrameCombo.setSelectedItem(scene.getTimeFrame());
        }

        SimArea oa = scene.getOperationalArea();
        if (oa.getAreaName().isEmpty()) {
            oa = (SimArea) opArea.getSelectedItem();
            scene.setOperationalArea(oa);
        }

        // Selects the area by looking its name up through SimArea.get rather than by the
        // scenario's own object.
        opArea.setSelectedItem(SimArea.get(oa.getAreaName()));
    }

    /**
     * Refreshes all three parts of the view from scene: the form, then the platform list, then the
     * species tree.
     */
    private void loadData() {
        loadScenarioForm();
        loadPlatformList();
        loadSpeciesList();
    }

    /**
     * Copies every form field into scene and replaces the scenario's animal list with the species
     * found in the tree, in tree order, so the tree is what defines the scenario's species.
     * Platforms are not touched here; the platform actions edit platformListModel directly.
     * Callers run validateForm first, so the committed start and duration values are current.
     */
    private void saveData() {
        scene.setEventName(eventName.getText());
        scene.setCreationTime((Date) createTime.getValue());
        scene.setAnalystName(analystName.getText());
        scene.setDescription(eventDesc.getText());
        scene.setStartTime((Date) startTime.getValue());

        Duration d = (Duration) duration.getValue();
        scene.setDuration(d);

        scene.setTimeFrame((String) timeFrameCombo.getSelectedItem());
        
        // The list is cleared and refilled in place, so the scenario keeps the same list object.
        scene.getAnimalsRaw().clear();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) speciesTreeModel.getRoot();
        java.util.List<Species> sl = getSpeciesFromTree(root);
        scene.getAnimalsRaw().addAll(sl);
    }

    /**
     * Collects the species leaves depth-first in child order; a folder node left without children
     * holds no species and is skipped.
     */
    private java.util.List<Species> getSpeciesFromTree( DefaultMutableTreeNode root ) {
        java.util.List<Species> result = new ArrayList<>();
        int childCnt = root.getChildCount();
        for ( int i = 0; i < childCnt; i++ ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt( i );
            if ( child.getUserObject() instanceof Species ) {
                result.add( (Species)child.getUserObject() );
            } else {
                // Any node that does not hold a Species is treated as a folder and searched
                // recursively, so species at any depth are collected.
                result.addAll( getSpeciesFromTree(child) );
            }
        }
        
        return result;
    }
    
    /**
     * Checks the form in order: event name, analyst name, op area selection, start time, duration.
     * The first failure shows a warning, moves focus to the field at fault and returns false, so
     * later checks are skipped. Committing the formatted fields here turns their typed text into
     * values, which saveData then reads.
     */
    private boolean validateForm() {

        if (eventName.getText().isEmpty()) {
            JOptionPane.showMessageDialog(getFrame(), "Event name Required", "Save Error", JOptionPane.WARNING_MESSAGE);
            eventName.requestFocus();
            return false;
        }

        if (analystName.getText().isEmpty()) {
            JOptionPane.showMessageDialog(getFrame(), "Analyst name Required", "Save Error", JOptionPane.WARNING_MESSAGE);
            analystName.requestFocus();
            return false;
        }

        SimArea oa = (SimArea) opArea.getSelectedItem();
        if (oa == null) {
            JOptionPane.showMessageDialog(getFrame(), "Op Area Selection Required", "Save Error", JOptionPane.WARNING_MESSAGE);
            opArea.requestFocus();
            return false;
        }

        try {
            // commitEdit throws ParseException when the text does not fit the date pattern, and
            // the exception message is appended to the warning.
            startTime.commitEdit();
        } catch (ParseException ex) {
            JOptionPane.showMessageDialog(getFrame(), "Start time invalid " + ex.getMessage(), "Save Error", JOptionPane.WARNING_MESSAGE);
            startTime.requestFocus();
            return false;
        }

        try {
            duration.commitEdit();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrame(), "Duration invalid " + ex.getMessage(), "Save Error", JOptionPane.WARNING_MESSAGE);
            duration.requestFocus();
            return false;
        }

        Duration d = (Duration) duration.getValue();
        // A duration equal to Duration(0L), such as the field's initial value, is rejected.
        if (d.compareTo(new Duration(0L)) == 0) {
            JOptionPane.showMessageDialog(getFrame(), "Duration time is zero", "Save Error", JOptionPane.WARNING_MESSAGE);
            duration.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Enables or disables the direct children of the scenario panel by kind: text fields,
     * formatted fields included, and buttons by their enabled state; the description area by
     * editability through its scroll pane; other components such as labels and combos by enabled
     * state. The creation time then stays read-only whatever the flag, and the project directory
     * field and browse button stay enabled.
     */
    private void makeEditable(boolean flag) {
        for (Component c : scenarioPanel.getComponents()) {
            if (c instanceof javax.swing.JTextField) {
                ((JTextField) c).setEnabled(flag);
            } else if (c instanceof javax.swing.JButton) {
                ((JButton) c).setEnabled(flag);
            } else if (c instanceof JScrollPane) {
                JViewport v = ((JScrollPane) c).getViewport();
                if (v.getView() instanceof javax.swing.JTextArea) {
                    ((JTextArea) v.getView()).setEditable(flag);
                }
            } else if (c instanceof JComponent) {
                ((JComponent) c).setEnabled(flag);
            }
        }
        createTime.setEditable(false);
        workingDirectory.setEnabled(true);
        directoryBrowseButton.setEnabled(true);
    }

    /**
     * Borrows the shared chooser in directory-only mode with no filter, then restores the earlier
     * mode and filter. It also clears the chooser's selection afterwards, whether or not a
     * directory was chosen, so the current scenario file is forgotten and the next Save goes
     * through Save As. A failure to create folders is reported, and projectDirChanged is still
     * called.
     */
    @Action
    public void setProjectDirAction() {
        FileFilter filter = fileBox.getFileFilter();
        int mode = fileBox.getFileSelectionMode();

        BasicInfo info = new BasicInfo();
        fileBox.setCurrentDirectory(new File(info.getProjectDir()));
        fileBox.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileBox.setFileFilter(null);

        int returnVal = fileBox.showOpenDialog(getComponent());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileBox.getSelectedFile();
            try {
                info.setProjectDir(file);
            }
            catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrame(), "Unable to create project directory folders\n" + ex.getMessage(), "Project Directory Error", JOptionPane.ERROR_MESSAGE );
            }            
            
            MammalApp.getApplication().projectDirChanged();
        }

        fileBox.setFileSelectionMode(mode);
        fileBox.setFileFilter(filter);
        fileBox.setSelectedFile(null);
    }

    /**
     * Reacts to a user change of op area. With platforms present the change needs confirming, and
     * then it re-randomizes the platforms and clears the species; with none it changes without
     * asking.
     */
    private class SimAreaListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (modifySimAreaCombo) {
                return;
            }
            
            SimArea oa = (SimArea) opArea.getSelectedItem();
            if (oa != null) {
                // Choosing the scenario's own area does nothing; this also ends the extra event
                // fired when a declined change puts that area back in the combo.
                if (oa.equals(scene.getOperationalArea())) {
                    return;
                }
                
                boolean randomize = false;
                if (scene.getPlatformsRaw().size() > 0) {
                    int result = JOptionPane.showConfirmDialog(getFrame(), "Warning: changing the op area will reset platform limits", "OP Area Change", JOptionPane.WARNING_MESSAGE);
                    // Any answer but YES puts the scenario's own area back in the combo and leaves
                    // the scenario untouched.
                    if (result != JOptionPane.YES_OPTION) {
                        opArea.setSelectedItem(scene.getOperationalArea());
                        return;
                    }
                    randomize = true;
                }

                // The limit combo is refilled from the combo's selection, which is the new area,
                // and any red mark is cleared; an area without ops limits keeps the old limit
                // entries and is marked red instead.
                if (oa.checkOpsLimitsFound()) {
                    opArea.setBackground(opsComboColor);
                    modifySimAreaCombo = true;
                    loadLimitAreaCombo();
                    modifySimAreaCombo = false;
                }
                else
                {
                    statusMessage("Ops Limit not found for area " + oa.getAreaName());                               
                    opArea.setBackground(Color.red);
                }

                // The scenario takes the new area in both cases, before its platforms are
                // re-randomized, and the species tree is emptied to match the cleared animal list.
                scene.setOperationalArea(oa);
                if (randomize) {
                    scene.randomizePlatforms();
                    scene.getAnimalsRaw().clear();
                    loadSpeciesList();
                }
            }
        }
    }

    /**
     * Reacts to a user choice of default limit. With no platforms nothing happens. Otherwise,
     * after confirmation, every platform's track gets the chosen limit's name and an ops-bounds
     * flag, and then the platforms are re-randomized.
     */
    private class LimitAreaListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (modifySimAreaCombo) {
                return;
            }

            Limits limit = (Limits)defaultLimitComboBox.getSelectedItem();
            if (limit != null) {
                SimArea ao = scene.getOperationalArea();
                boolean randomize = false;
                if (scene.getPlatformsRaw().size() > 0) {
                    boolean useDefault = false;
                    int result;
                    // useDefault is true only when the chosen limit is the area's own ops limit;
                    // each track stores it as its ops-bounds flag.
                    if (limit.equals(ao.getOpsLimits())) {
                        result = JOptionPane.showConfirmDialog(getFrame(), 
                                                    "Warning: this is the default limit\nAll platform will be reset to use this value",
                                                    "Limits Area Default", JOptionPane.WARNING_MESSAGE);
                        useDefault = true;
                    }
                    else {
                        result = JOptionPane.showConfirmDialog(getFrame(), 
                                                    "Warning: changing the default limit will set platform limits\nto specified limit and turn off using default",
                                                    "Limits Area Change", JOptionPane.WARNING_MESSAGE);
                    }
                    
                    // On any answer but YES no platform is changed.
                    if (result != JOptionPane.YES_OPTION) {
                        defaultLimitComboBox.setSelectedItem(limit);
                        return;
                    }
                    randomize = true;
                    for (Platform p : scene.getPlatformsRaw())
                    {
                        p.getTrackDef().setOpsBounds(useDefault);
                        p.getTrackDef().setLimitFileName(limit.getName());
                    }
                    
                    if (randomize) {
                        scene.randomizePlatforms();
                    }
                }
            }
        }
    }

    /**
     * Builds one simulation run on a deep copy of the scene; the framework runs the returned task,
     * and goTask keeps it so stopAction can cancel it.
     */
    @Action
    public Task<Object,Void> goAction() {
        goTask = new GoActionTask(MammalApp.getApplication(), false, new BasicInfo());
        return goTask;
    }
    
    /**
     * Interrupts the running simulation, if any, and forgets it; a second call finds nothing and
     * does nothing.
     */
    @Action
    public void stopAction() {
        if (goTask != null) {
            goTask.cancel(true);
            goTask = null;
        }
    }
    
    /**
     * Submits ten Monte Carlo runs to the application's task service, each on its own deep copy of
     * the scene, and tracks them in monteTasks until each finishes; the one-millisecond pause
     * spaces out their submissions.
     */
    @Action
    public void startMCAction() {
        TaskService service = MammalApp.getApplication().getContext().getTaskService();
        for (int count = 0; count < 10; count++) {
            GoActionTask task = new GoActionTask(MammalApp.getApplication(), true, new BasicInfo());
            service.execute(task);
            monteTasks.add(task);
            
            try {
                Thread.sleep(1);
            }
            catch (Exception ex) {
                logger.warn("Sleep error", ex);
            }
            
        }
    }
    
    /**
     * Iterates over a copy, since GoActionTask.finished also removes entries from monteTasks, then
     * clears the list.
     */
    @Action
    public void stopMCAction() {
        Iterator<GoActionTask> iterator = new ArrayList<>(monteTasks).iterator();
        GoActionTask task;
        while (iterator.hasNext()) {
            task = iterator.next();   
            task.cancel(true);
        }
        // clear list
        monteTasks.clear();
    }
    
    /**
     * A simulation run of the Starbuck engine with log and CSV output. The scene is deep-copied
     * when the task is built, on the event thread, so edits made while it runs do not reach it.
     * The flag marks Monte Carlo runs, which change the failure text and leave monteTasks when
     * they finish.
     */
    private class GoActionTask extends Starbuck {
        private boolean monteFlag = false;
        
        GoActionTask(MammalApp app, boolean monte, BasicInfo info) {
            super(app, info.getProjectDir(), info.getDataDir(), scene.deepCopy(), monte);
            this.doLogOutput(true);
            this.doCSVOutput(true);
            monteFlag = monte;
        }
         
        /**
         * Shows the failure; a Monte Carlo run whose event name is X reads "Monte Carlo Sim X
         * Failed!  Reason " followed by the exception message.
         */
        @Override
        protected void failed(Throwable throwable) { 
            StringBuilder mess = new StringBuilder();    
            if (monteFlag) mess.append("Monte Carlo ");
            mess.append("Sim ");
            mess.append(this.getEventName());
            mess.append(" Failed!  Reason ");
            mess.append(throwable.getMessage());
            JOptionPane.showMessageDialog(getFrame(), mess.toString());
        }
        /**
         * Only Monte Carlo runs are tracked in monteTasks, so only they are removed.
         */
        @Override
        protected void finished() {  
            if (monteFlag && monteTasks.contains(this)) {
                monteTasks.remove(this); 
            }
        }
    }
    
    /**
     * Requires a valid form, then opens the species dialog in the op area's Species folder under
     * the data directory, with the area named by its text form. An accepted species goes into the
     * tree only; the scenario's animal list catches up at the next saveData.
     */
    @Action
    public void addSpeciesAction() {
        if ( !validateForm() ) return;
        BasicInfo info = new BasicInfo();
        File path = new File( info.getDataDir() + File.separator + scene.getOperationalArea() + File.separator + "Species" );
        SpeciesDialog dlg = new SpeciesDialog(getFrame(), true, path );
        dlg.setVisible(true);
        if ( dlg.getReturnStatus() == SpeciesDialog.RET_OK ) {
            Species s = dlg.getSpecies();
            addSpeciesToTree( s );
        }
        setDelSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0);
        setInfoSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0);
    }

    /**
     * Removes the selected tree node, which may be one species or a folder with everything under
     * it. A parent folder emptied this way stays in the tree but adds no species. With nothing
     * selected only the enable flags are recomputed.
     */
    @Action(enabledProperty = "delSpeciesEnabled")
    public void delSpeciesAction() {
        
        TreePath tpath = speciesTree.getSelectionPath();
        Object obj = (tpath == null) ? null : tpath.getLastPathComponent();
        
        if ( obj != null && obj instanceof DefaultMutableTreeNode ) {
            DefaultMutableTreeNode value = (DefaultMutableTreeNode)obj;          
            TreeNode parentNode = value.getParent();
            int[] childIndexes = new int[1]; 
            // The index is taken before removal because nodesWereRemoved needs the child's old
            // position in its parent.
            childIndexes[0] = parentNode.getIndex( value );
            value.removeFromParent();
            speciesTreeModel.nodesWereRemoved( parentNode, childIndexes, new Object[] { value });            
        }
        
        setDelSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0);
        setInfoSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0);
    }
    
    /**
     * Shows details of a selected species leaf; folders and an empty selection do nothing. The
     * species is reloaded from the area's Species folder before the dialog opens, and a load
     * failure shows a warning instead of the dialog. The dialog's return status is not read.
     */
    @Action(enabledProperty = "infoSpeciesEnabled")
    public void infoSpeciesAction()
    {
        
        TreePath tpath = speciesTree.getSelectionPath();
        if ( tpath != null ) {
            Object obj = tpath.getLastPathComponent();

            if ( obj instanceof DefaultMutableTreeNode ) {
                DefaultMutableTreeNode value = (DefaultMutableTreeNode)obj;   
                Object userObj = value.getUserObject();
                if (userObj instanceof Species) {
                    Species s = (Species)userObj;
                    if (s != null) {
                        BasicInfo info = new BasicInfo();
                        File path = new File(info.getDataDir() + File.separator + scene.getOperationalArea() + File.separator + "Species");
                        SpeciesDialog dlg = new SpeciesDialog(getFrame(), true, path );

                        try {
                            s.loadFromFile(path.getAbsolutePath());
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(this.getFrame(), "Cannot load species from file:\n\n" + ex.getMessage(), "Species Load Error", JOptionPane.WARNING_MESSAGE);
                            return;
                        }

                        dlg.setSpecies(s);
                        dlg.setVisible(true);
                    }  
                }
            }
        }
    }
    
    /**
     * Backs the enabledProperty of delSpeciesAction: the setter fires a property change, and the
     * Application Framework uses it to enable or disable every control bound to that action. It
     * starts false, so deleting is off until the tree holds something.
     */
    private boolean delSpeciesEnabled = false;

    public boolean isDelSpeciesEnabled() {
        return delSpeciesEnabled;
    }

    public void setDelSpeciesEnabled(boolean b) {
        boolean old = isDelSpeciesEnabled();
        this.delSpeciesEnabled = b;
        firePropertyChange("delSpeciesEnabled", old, isDelSpeciesEnabled());
    }

    /**
     * Same pattern for infoSpeciesAction, which backs both the species info button and the species
     * menu item.
     */
    private boolean infoSpeciesEnabled = false;

    public boolean isInfoSpeciesEnabled() {
        return infoSpeciesEnabled;
    }

    public void setInfoSpeciesEnabled(boolean b) {
        boolean old = isInfoSpeciesEnabled();
        this.infoSpeciesEnabled = b;
        firePropertyChange("infoSpeciesEnabled", old, isInfoSpeciesEnabled());
    }    
    
    /**
     * Adds a platform through the platform dialog. The form is validated and saved first, because
     * the dialog gets the scenario and the new platform takes its start time and duration; the
     * area's ops limits also have to be loaded. The id is made unique against the listed ids
     * before the dialog opens, and the platform is added only if the dialog returns OK.
     */
    @Action
    public void addPlatAction() {
        if ( !validateForm() ) return;
        SimArea oa = scene.getOperationalArea();

        saveData();
        if (!oa.checkOpsLimitsFound()) {
            JOptionPane.showMessageDialog(getFrame(), "This won't work until the Op Area limit is loaded", "Op Area Limit Missing", JOptionPane.ERROR_MESSAGE);
            statusMessage("Ops Limit not found for area " + oa.getAreaName());                               
            return;
        }           
        PlatformDialog dlg = new PlatformDialog(getFrame(), true, scene);
        Platform newP = new Platform(scene.getStartTime(), scene.getDuration(), oa.getOpsLimits());
        String newId = newP.getId();
        int num = 0;
        // The id is split at runs of non-digits and the loop parses the last piece. When it
        // parses, the id is cut before that piece's last occurrence and the count starts one above
        // it, so an id Ship7 whose last piece is 7 gives Ship8; when it does not parse, the id
        // stays whole and the count starts at 1. A taken candidate empties endNums, so later
        // passes only add one: if Ship8 is taken, Ship9 is tried.
        String[] endNums = newId.split("[\\D]*"); 
        Set<String> idSet = new HashSet<String>();
        for (Platform aPlat : platformListModel) {
            idSet.add(aPlat.getId());
        }
        // creates unique platID (check against idSet) 
        boolean tryAgain = true;
        while (tryAgain) {
            try {
                if (endNums.length > 0) {
                    String endedNum = endNums[endNums.length-1];
                    int tempNum = Integer.parseInt(endedNum);
                    newId = newId.substring(0, newId.lastIndexOf(endedNum));
                    num = tempNum+1;
                } else {
                    num++;
                } 
            } catch (NumberFormatException e) {
                    num++;
            }
            tryAgain = idSet.contains(newId + String.valueOf(num));
            if (tryAgain){
               endNums = new String[0]; 
            }
        }
        newP.setId(newId + String.valueOf(num));
        dlg.setPlatform(newP);
        dlg.setVisible(true);
        if ( dlg.getReturnStatus() == PlatformDialog.RET_OK ) {
            platformListModel.add( dlg.getPlatform() );
        }

        setDelPlatEnabled(platformListModel.size() > 0);
        setEditPlatEnabled(platformListModel.size() > 0);
        setCopyButtonEnabled(platformListModel.size() > 0);
        setUpButtonEnabled(platformListModel.size() > 1);
        setDownButtonEnabled(platformListModel.size() > 1);
    }

    /**
     * Removes the selected platform and selects the first remaining one; with no selection the
     * list stays as it is. The enable flags follow the new size either way.
     */
    @Action(enabledProperty = "delPlatEnabled")
    public void delPlatAction() {
        Platform p = (Platform) platformList.getSelectedValue();
        if (p != null) {
            platformListModel.remove(p);
            if (platformListModel.size() > 0) {
                platformList.setSelectedValue(platformListModel.get(0), true);
            }
        }
        setDelPlatEnabled(platformListModel.size() > 0);
        setEditPlatEnabled(platformListModel.size() > 0);
        setCopyButtonEnabled(platformListModel.size() > 0);
        setUpButtonEnabled(platformListModel.size() > 1);
        setDownButtonEnabled(platformListModel.size() > 1);
    }

    /**
     * Edits the selected platform in the platform dialog after validating and saving the form, so
     * the dialog sees the scenario's current values. Whatever the outcome, the resulting platform
     * is selected and scrolled into view.
     */
    @Action(enabledProperty = "editPlatEnabled")
    public void editPlatAction() {
        if (!validateForm()) {
            return;
        }

        // copy the form contents into the scenario
        saveData();

        Platform p = (Platform) platformList.getSelectedValue();
        int index = platformList.getSelectedIndex();
        if (p != null) {
            PlatformDialog dlg = new PlatformDialog(getFrame(), true, scene);
            // The dialog edits a copy; the list entry is replaced at the same index only when the
            // dialog returns RET_OK, so Cancel leaves the platform unchanged.
            dlg.setPlatform(p.copy());
            dlg.setVisible(true);
            if (dlg.getReturnStatus() == PlatformDialog.RET_OK) {
                platformListModel.remove(p);
                p = dlg.getPlatform();
                platformListModel.add(index, p);
            }
            platformList.setSelectedValue(p, true);
        }

    }

    /**
     * Backs the enabledProperty of delPlatAction; on while at least one platform is listed.
     */
    private boolean delPlatEnabled = false;

    public boolean isDelPlatEnabled() {
        return delPlatEnabled;
    }

    public void setDelPlatEnabled(boolean b) {
        boolean old = isDelPlatEnabled();
        this.delPlatEnabled = b;
        firePropertyChange("delPlatEnabled", old, isDelPlatEnabled());
    }

    /**
     * Backs the enabledProperty of editPlatAction; on while at least one platform is listed.
     */
    private boolean editPlatEnabled = false;

    public boolean isEditPlatEnabled() {
        return editPlatEnabled;
    }

    public void setEditPlatEnabled(boolean b) {
        boolean old = isEditPlatEnabled();
        this.editPlatEnabled = b;
        firePropertyChange("editPlatEnabled", old, isEditPlatEnabled());
    }

    private boolean saveEnabled = false;

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public void setSaveEnabled(boolean b) {
        boolean old = isSaveEnabled();
        this.saveEnabled = b;
        firePropertyChange("saveEnabled", old, isSaveEnabled());
    }

    /**
     * Opens the time line dialog on a deep copy of the saved scenario, so cancelling discards
     * whatever was done there. On OK only the platforms are taken back: the scenario's platform
     * list is replaced by the copy's, and the view's list is rebuilt.
     */
    @Action
    public void timeLineAction() {
        if (validateForm()) {
            saveData();
            TimeLineDialog dlg = new TimeLineDialog(getFrame(), true);
            dlg.setScenario(scene.deepCopy());
            dlg.setVisible(true);
            if (dlg.getReturnStatus() == TimeLineDialog.RET_OK) {
                Scenario locCopy = dlg.getScenario();
                scene.getPlatformsRaw().clear();
                scene.getPlatformsRaw().addAll(locCopy.getPlatformsRaw());
                loadPlatformList();
            }    
        }
    }
    
    /**
     * Exports the scenario as a MATLAB .m file. Unlike saving, a failing scene.validate stops the
     * export. The suggested name is the event name when it already looks like an identifier;
     * otherwise non-word characters become underscores, so Run 2-A gives Run_2_A, while 2abc fails
     * the first test but has nothing to replace and stays 2abc. The framework runs a returned
     * task; a null return exports nothing.
     */
    @Action
    public Task<Object,Void> exportMATLABAction() {
        if (validateForm()) {
            saveData();
            
            // validate species and platform list.
            try {
                scene.validate();
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(this.getFrame(), ex.getMessage(), "Scenario Validation Error", JOptionPane.WARNING_MESSAGE);
                return null;
            }         
           
            JFileChooser fc = new JFileChooser();
            BasicInfo info = new BasicInfo();
            fc.setCurrentDirectory(new File( info.getProjectDir() ));
            String fileName = scene.getEventName();
            if (!fileName.matches("[A-Za-z][A-Za-z0-9_]*")) {
                fileName = fileName.replaceAll("[^\\w]", "_");
            }
            fc.setSelectedFile(new File(fileName + ".m"));
            int returnVal = fc.showSaveDialog(getComponent());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                if (file.exists()) {
                    if (JOptionPane.showConfirmDialog(getFrame(), "Replace " + file.getName() + "?") != JOptionPane.YES_OPTION) {
                        return null;
                    }
                }
                return new ExportMATLABActionTask( file, scene);
            }   
        }
        return null;
    }
    /**
     * Hands the export worker its own deep copy of the scenario and the target file, so edits made
     * after the export starts do not reach it; success needs no further step here.
     */
    private static class ExportMATLABActionTask extends ExportWorker {
        ExportMATLABActionTask(File aFile, Scenario newScene) {
            scene = newScene.deepCopy();
            outputFile = aFile;
        }

        @Override
        protected void succeeded(Object result) {
        }

    }

    /**
     * Validates the form and then the scenario and reports the result in the status bar only,
     * without dialogs; a form that passes is also saved into scene first.
     */
    @Action
    public void updateEventAction() {
        if (validateForm()) {
            saveData();
            
            // validate species and platform list.
            try {
                scene.validate();
                statusMessage("Scenario validation complete OK!");
            }
            catch (Exception message) {
                statusMessage("Scenario validation error: " + message.getMessage());
            }               
        }
    }
    /**
     * Duplicates the selected platform with a freshly randomized track in the scenario's op area,
     * a unique id made as in addPlatAction, a refreshed PSM id and a priority one above that of
     * the greatest platform under Platform's natural ordering. With no selection only the enable
     * flags are recomputed.
     */
    @Action(enabledProperty = "copyButtonEnabled")
    public void copySelectedPlatform() {
        Platform p = (Platform) platformList.getSelectedValue();
        if (p != null) {                    
            Platform newP = p.copy();
            newP.randomizeTrack(scene.getOperationalArea());
            String newId = newP.getId();
            int num = 0;
            String[] endNums = newId.split("[\\D]*"); 
            Set<String> idSet = new HashSet<String>();
            for (Platform aPlat : platformListModel) {
                idSet.add(aPlat.getId());
            }
            // creates unique platID (check against idSet) 
            boolean tryAgain = true;
            while (tryAgain) {
                try {
                    if (endNums.length > 0) {
                        String endedNum = endNums[endNums.length-1];
                        int tempNum = Integer.parseInt(endedNum);
                        newId = newId.substring(0, newId.lastIndexOf(endedNum));
                        num = tempNum+1;
                    } else {
                        num++;
                    } 
                } catch (NumberFormatException e) {
                        num++;
                }
                tryAgain = idSet.contains(newId + String.valueOf(num));
                if (tryAgain){
                   endNums = new String[0]; 
                }
            }            
            newP.setId(newId + String.valueOf(num));
            newP.updatePSMID();
            newP.setPriority(java.util.Collections.max(scene.getPlatformsRaw()).getPriority() + 1);
            platformListModel.add(newP);
        } 
        setDelPlatEnabled(platformListModel.size() > 0);
        setEditPlatEnabled(platformListModel.size() > 0);
        setCopyButtonEnabled(platformListModel.size() > 0);
        setUpButtonEnabled(platformListModel.size() > 1);
        setDownButtonEnabled(platformListModel.size() > 1);
    }

    /**
     * Opens the CASS dialog modally on the live scenario; an OK result is only logged here.
     */
    @Action
    public void createCASSAction() {
        CASSDialog dlg = new CASSDialog(getFrame(), true, scene);
        dlg.setVisible(true);
        if ( dlg.getReturnStatus() == CASSDialog.RET_OK ) {
            logger.debug("CASSDialog OK pressed.");
        }
    }

    /**
     * Backs the enabledProperty of copySelectedPlatform; on while at least one platform is listed.
     */
    private boolean copyButtonEnabled = false;

    public boolean isCopyButtonEnabled() {
        return copyButtonEnabled;
    }

    public void setCopyButtonEnabled(boolean b) {
        boolean old = isCopyButtonEnabled();
        this.copyButtonEnabled = b;
        firePropertyChange("copyButtonEnabled", old, isCopyButtonEnabled());
    }
    
    /**
     * Backs the enabledProperty of upPlatformAction; on only with at least two platforms, since a
     * lone platform has nowhere to move.
     */
    private boolean upButtonEnabled = false;

    public boolean isUpButtonEnabled() {
        return upButtonEnabled;
    }

    public void setUpButtonEnabled(boolean b) {
        boolean old = isUpButtonEnabled();
        this.upButtonEnabled = b;
        firePropertyChange("upButtonEnabled", old, isUpButtonEnabled());
    }

    /**
     * Backs the enabledProperty of downPlatformAction, with the same two-platform rule.
     */
    private boolean downButtonEnabled = false;

    public boolean isDownButtonEnabled() {
        return downButtonEnabled;
    }

    public void setDownButtonEnabled(boolean b) {
        boolean old = isDownButtonEnabled();
        this.downButtonEnabled = b;
        firePropertyChange("downButtonEnabled", old, isDownButtonEnabled());
    }

    /**
     * Moves the selected platform one place up by rewriting priorities, then refreshes the model
     * and reselects it. It takes its predecessor's priority minus one, and every platform before
     * the predecessor drops by 3 if at or below that value, else by 2. With priorities 1, 2, 3, 4
     * and the third selected, prevPlatPri is 1, giving -2, 2, 1, 4: in ascending priority the
     * selected platform now comes before its old predecessor. The first platform does not move.
     */
    @Action(enabledProperty = "upButtonEnabled")
    public void upPlatformAction() {
        assert platformList != null : "PlaformAction: display is not initialized.";
        logger.debug("User pressed up arrow.");

        Platform plat = (Platform) platformList.getSelectedValue();
        if (plat != null) {
            int platIndex = platformListModel.indexOf(plat);
            logger.debug(" - platform " + plat.toString() + " index = " + platIndex);
            if (platIndex > 0) {
                Platform prevPlat = platformListModel.get(platIndex - 1);
                int prevPlatPri = prevPlat.getPriority().intValue() - 1;
                logger.debug(" - prev platform " + prevPlat.toString() + " pri = " + prevPlatPri);
                
                for (int i = 0; i < platIndex-1; i++) {
                    Platform eleMove = platformListModel.get(i);
                    if (eleMove.getPriority() <= prevPlatPri) {
                        eleMove.setPriority(eleMove.getPriority()-3);                        
                    }
                    else {
                        eleMove.setPriority(eleMove.getPriority()-2);
                    }
                    logger.debug(" - list platform " + eleMove.toString() + " pri = " + eleMove.getPriority());
                }
                plat.setPriority(prevPlatPri);
                logger.debug("platform priority set to " + plat.getPriority());
                platformListModel.crazyRefresh();
                platformList.setSelectedValue(plat, true);
            }
        }
    }

    /**
     * Mirror of upPlatformAction: the selected platform takes its successor's priority plus one,
     * and every platform after the successor rises by 3 if above that value, else by 2. With
     * priorities 1, 2, 3, 4 and the second selected, nextPlatPri is 4, giving 1, 4, 3, 6: in
     * ascending priority it now follows its old successor. The last platform does not move.
     */
    @Action(enabledProperty = "downButtonEnabled")
    public void downPlatformAction() {
        assert platformList != null : "PlaformAction: display is not initialized.";
        logger.debug("User pressed down arrow.");

        Platform plat = (Platform) platformList.getSelectedValue();
        if (plat != null) {
            int platIndex = platformListModel.indexOf(plat);
            logger.debug(" - platform " + plat.toString() + " index = " + platIndex);
            if (platIndex < platformListModel.size()-1) {
                Platform nextPlat = platformListModel.get(platIndex + 1);
                int nextPlatPri = nextPlat.getPriority().intValue() + 1;
                logger.debug(" - next platform " + nextPlat.toString() + " pri = " + nextPlatPri);
                
                for (int i = platformListModel.size()-1; i >platIndex+1; i--) {
                    Platform eleMove = platformListModel.get(i);
                    if (eleMove.getPriority() > nextPlatPri) {
                        eleMove.setPriority(eleMove.getPriority()+3);                        
                    }
                    else {
                        eleMove.setPriority(eleMove.getPriority()+2);
                    }
                    logger.debug(" - list platform " + eleMove.toString() + " pri = " + eleMove.getPriority());
                }
                plat.setPriority(nextPlatPri);
                logger.debug("Platform priority set to " + plat.getPriority());
                platformListModel.crazyRefresh();
                platformList.setSelectedValue(plat, true);
            }        
        }
    } 
    
    /**
     * Exact, case-sensitive match against the twelve month names.
     */
    public static boolean isMonth(final String value) {
        java.util.List<String> monList = Arrays.asList(months);
        return monList.contains(value);
    }
    
    /**
     * Expands a season into its three months, taking the season index times 3 as the first month:
     * the second entry of Weather.SEASONS gives April, May and June. Anything that is not a
     * season, a month name included, comes back alone in the list.
     */
    public static java.util.List<String> getMonthsForSeason(final String value) {
        java.util.List<String> result = new ArrayList<String>();
        java.util.List<String> seasonList = Arrays.asList(Weather.SEASONS);
        if (seasonList.contains(value)) {
            int index = seasonList.indexOf(value) * 3;
            for (int monthIndex = 0; monthIndex < 3; monthIndex++) {
                result.add(months[monthIndex+index]);
            }
        } else {
            result.add(value);
        }
        return result;
    }

    /**
     * Inverse of getMonthsForSeason for month names; any other value, a season name included, is
     * returned unchanged.
     */
    public static String getSeasonForMonth(final String value) {
        String result = "";
        if (isMonth(value)) {
            java.util.List<String> monList = Arrays.asList(months);
            int index = monList.indexOf(value);
            // Month index divided by 3 picks the season, as getMonthsForSeason groups them: months
            // 0-2 give SEASONS[0], 3-5 give [1], 6-8 give [2] and 9-11 give [3].
            result = Weather.SEASONS[index/3];
        } else {
            result = value;
        }
        return result;
    }
    
    /**
     * Writes one overlay file per mode of every source of every platform into a chosen directory,
     * overwriting files of the same name. A file is named from the mode's PSM name with | and /
     * turned into _, then its radius as an integer: PSM name A|B with radius 1500 gives
     * A_B_1500m.ovr. The beam pattern's points are projected against an origin at 0, 0, 0 and
     * written after a short header.
     */
    @Action
    public void dumpBeamAction() {
        StringBuilder buf = new StringBuilder();
        SettableRangePointSupport convert = new SettableRangePointSupport();
        convert.setOrigin(new Origin(0d, 0d, 0d));

        BasicInfo info = new BasicInfo();
        JFileChooser dlg = new JFileChooser(info.getProjectDir());
        dlg.setDialogTitle("Choose overlay dump directory - will overwrite existing!!!");
        dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (dlg.showSaveDialog(this.getFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File f = dlg.getSelectedFile();

        PrintStream out = null;
        for (Platform p : this.scene.getPlatformsRaw()) {
            for (Source s : p.getSourcesRaw()) {
                for (Mode m : s.getModesRaw()) {
                    Limits beam = m.getBeamPattern();
                    buf.setLength(0);
                    buf.append(m.getPSMName().replace('|', '_'));
                    buf.append('_');
                    buf.append(m.getRadius().intValue());
                    buf.append("m.ovr");

                    String temp = buf.toString().replace('/', '_').trim();
                    try {
                        // A file that cannot be created is logged and skipped, and the remaining
                        // modes are still written.
                        out = new PrintStream(f.getAbsolutePath() + File.separator + temp);
                        out.println("# Beam pattern file.  Mode: " + m.getPSMName());
                        out.println("# Beam name: " + beam.getName());
                        out.println();
                        // After the header come the xyz keyword, a colour picked by platform type
                        // (exact names in any letter case, any type starting with Torpedo in red,
                        // case-sensitive, and white for anything else) and the dot keyword.
                        out.println("xyz");
                        // disp color
                        if (p.getType().equalsIgnoreCase("Helo")) {
                            out.println("green");
                        } else if ((p.getType().equalsIgnoreCase("Sonobuoy"))) {
                            out.println("orange");
                        } else if ((p.getType().equalsIgnoreCase("Submarine"))) {
                            out.println("yellow");
                        } else if ((p.getType().equalsIgnoreCase("Surface Ship"))) {
                            out.println("cyan");
                        } else if ((p.getType().equalsIgnoreCase("Target"))) {
                            out.println("pink");
                        } else if ((p.getType().startsWith("Torpedo"))) {
                            out.println("red");
                        } else {
                            out.println("white");
                        }
                        
                        out.println("dot");
                        out.println();

                        boolean first = true;
                        java.util.List<Geo> list = beam.getGeoList();
                        for (Geo geo : list) {
                            convert.setLatLonAltitudePoint(geo.getLatitude(), geo.getLongitude(), 0d);
                            // coordinates are written in yards
                            if (first) {
                                out.println("move");
                                // The first point follows a move command and the rest follow
                                // lines, so the points draw one connected line; X and Y are scaled
                                // by the yards-per-metre factor and printed with five decimals.
                                out.printf("%7.5f %7.5f%n", convert.getX() * 1.0936132983377078, convert.getY() * 1.0936132983377078);
                                out.println("lines");
                                first = false;
                            } else {
                                out.printf("%7.5f %7.5f%n", convert.getX() * 1.0936132983377078, convert.getY() * 1.0936132983377078);
                            }
                        }
                    } catch (IOException ex) {
                        logger.info("unable to dump beam file: " + temp + " " + ex.getMessage());
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the scenario without running it: species and propagation data are preloaded into a
     * copy, the engine is built on it and only asked to validate, and its report goes to
     * validation.txt in the project directory. Each failure is wrapped with a short reason and
     * ends in failed(); progress passes 10, 40, 50, 80 and 90 percent along the way.
     */
    private class SimValidateActionTask extends org.jdesktop.application.Task<Object, Void> {

        /**
         * Copy taken in the constructor on the event thread; doInBackground works on it.
         */
        private final Scenario dupScene;

        SimValidateActionTask(org.jdesktop.application.Application app) {
            // Runs on the EDT.  Copy GUI state that
            // doInBackground() depends on from parameters
            // to SimValidateActionTask fields, here.
            super(app);
            dupScene = scene.deepCopy();
        }       
        
        
        @Override
        protected Object doInBackground() throws Exception {
            Ishmael reporter = null;
            Moby moby = null;
            
            // statusMessage hops to the event thread itself, so it can be called from this
            // background method.
            statusMessage("Validation output in \"validation.txt\"");
            setProgress(0.1f);
            BasicInfo info = new BasicInfo();
            // validation.txt is resolved against the project directory, and opening a PrintStream
            // on it overwrites the report of an earlier run.
            File logFile = info.makeFileProjectAbsolute("validation.txt");

            try {
                reporter = new Ishmael(new PrintStream(logFile));
            } catch (IOException ex) {
                throw new ExecutionException("Cannot create validation.txt file.", ex);
            }

            if (reporter != null) {
                // doing preload
                try {
                    dupScene.preloadSpecies(info.getDataDir() + File.separator + scene.getOpAreaNameFromXML() + File.separator + "Species");
                    setProgress(0.4f);
                    dupScene.preloadPropagation(new File(info.getProjectDir()));
                    setProgress(0.5f);
                } catch (Exception ex) {
                    throw new ExecutionException("Simulation validation species preload error.", ex);
                } 
                
                try {
                    moby = new Moby(dupScene, reporter);
                } catch (Exception ex) {
                    throw new ExecutionException("Error initializing simulation engine.", ex);
                } 

                if (moby != null) {
                    setProgress(0.8f);
                    // A false result from validateOnly ends the task as failed, pointing to
                    // validation.txt for the details.
                    if (!moby.validateOnly()) {
                        throw new IllegalArgumentException("Simulation validation error - check validation.txt file under project.");
                    }
                }
            } 

            setProgress(0.9f);
            return null;
        }

        @Override 
        protected void failed(Throwable t) {           
            // Logs the short reason with the wrapped cause and shows the reason in the status bar.
            logger.warn(t.getMessage(), t.getCause());
            statusMessage(t.getMessage());
        }

        @Override
        protected void succeeded(Object result) {
            statusMessage("Simulation Validation Complete");
        }
    }
    
    /**
     * With APPLICATION blocking scope the framework blocks input to the whole application while
     * the validation task runs.
     */
    @Action(block = org.jdesktop.application.Task.BlockingScope.APPLICATION)
    public org.jdesktop.application.Task<Object, Void> simValidateAction() {
        return new SimValidateActionTask(getApplication());
    }
    
    /**
     * Lets the user pick a PSM file and takes its folder as the new data directory. A folder that
     * does not validate is rejected and the old directory restored. A valid one reloads areas,
     * tables and the area combo and starts a new scenario; a missing area file is reported but
     * does not stop the rest.
     */
    @Action
    public void setDataDirAction() {
        BasicInfo info = new BasicInfo();
        JFileChooser dlg = new JFileChooser();
        dlg.setDialogTitle("Set Data Directory");
        dlg.setFileFilter(new msmt.utils.PSMFileFilter());
        dlg.setCurrentDirectory(new File( info.getDataDir() ));
        dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int status = dlg.showOpenDialog(this.getFrame());
        if (status == JFileChooser.APPROVE_OPTION) {

            String oldDir = info.getDataDir();
            // The data directory becomes the folder holding the chosen PSM file, not the file
            // itself.
            info.setDataDir(dlg.getSelectedFile().getParent());

            if (!info.validateDataDir()) {
                info.setDataDir(oldDir);
                JOptionPane.showMessageDialog(this.getFrame(), "Data Directory still invalid!");
                return;
            }
            
            if (!SimArea.loadSimAreas(info.getDataDir())) {
                String msg = "SimArea file path not found at " + info.getDataDir();
                JOptionPane.showMessageDialog(this.getFrame(), msg, "New Data Directory Initialization", JOptionPane.ERROR_MESSAGE);
                logger.warn(msg);
            }

            // After a new data directory loads, the tables and the area list are refilled and a new
            // scenario is started, so nothing loaded keeps tables or areas from the old directory.
            loadTables(info);
            loadSimAreaCombo();
            newScenario();
        }
    }
    
    /**
     * Runs a snapshot through the Starbuck engine with CSV output only, with log and dated output
     * turned off.
     */
    @Action
    public org.jdesktop.application.Task<Object,Void> actionSnapCSV() {
        return new ActionSnapCSVTask<Object,Void>(MammalApp.getApplication(), new BasicInfo());
    }
    
    /**
     * Unlike GoActionTask, this passes the live scene to Starbuck rather than a deep copy. A
     * failure shows a dialog naming the event; success does nothing further.
     */
    private class ActionSnapCSVTask<T,V> extends Starbuck {
        ActionSnapCSVTask( MammalApp app, BasicInfo info ) {
            super(app, info.getProjectDir() , info.getDataDir(), scene, false);
            this.doLogOutput(false);
            this.doCSVOutput(true);
            this.doDateOutput(false);
        }    
    
        @Override
        protected void failed(Throwable throwable) { 
            StringBuilder mess = new StringBuilder();    
            mess.append("Snapshot ");
            
            mess.append(this.getEventName());
            mess.append(" Failed!  Reason ");
            mess.append(throwable.getMessage());
            JOptionPane.showMessageDialog(getFrame(), mess.toString());
        }
        
        @Override
        protected void succeeded(Object result) {
        }

    }

    /**
     * Has the scenario refresh its modes; the view is not reloaded afterwards.
     */
    @Action 
    public void refreshModesAction() { 
        scene.refreshModes();
    }
    
    /**
     * Shows the PSM report dialog modally for the live scenario.
     */
    @Action 
    public void psmReportAction() {
        PSMReportDialog dlg = new PSMReportDialog( getFrame(), true );
        dlg.setScenario(scene);
        dlg.setVisible( true );
    }
    
    /**
     * Adds several species files at once, starting in the area's Species folder. Each file becomes
     * a Species, flagged when its name ends in .smb in any letter case, and goes into the tree; a
     * file that fails to load is logged and skipped. Unlike addSpeciesAction, the form is not
     * validated first.
     */
    @Action
    public void addManySpeciesAction() {
        BasicInfo info = new BasicInfo();        
        File path = new File( info.getDataDir() + File.separator + scene.getOperationalArea() + File.separator + "Species" );
        JFileChooser dlg = new JFileChooser( path );
        dlg.setMultiSelectionEnabled(true);
        dlg.addChoosableFileFilter(new MammalFileFilter());

        if ( dlg.showOpenDialog( this.getFrame() ) == JFileChooser.APPROVE_OPTION ) {
            File[] fileList = dlg.getSelectedFiles();
            // If the tree was empty before, the per-node events are followed by one structure
            // change of the root so the tree shows everything added.
            boolean isStructureChange = ((TreeNode) this.speciesTreeModel.getRoot()).getChildCount() < 1;
            
            if (fileList != null) {
               for (File f : fileList) {                
                   try {
                       this.addSpeciesToTree(new Species(f, f.getName().toLowerCase(Locale.ENGLISH).endsWith(".smb")));
                   } 
                   catch (Exception e) {
                       logger.warn("Trouble loading species file: " + f.getAbsolutePath(), e);
                   }
               }
               
               // an initially empty tree is refreshed once after all files are added
               if (isStructureChange) {
                   speciesTreeModel.nodeStructureChanged((TreeNode) this.speciesTreeModel.getRoot());
               }                   
                
            }
            
            setDelSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0);
            setInfoSpeciesEnabled(speciesTreeModel.getChildCount(speciesTreeModel.getRoot()) > 0); 
        }
    }
    
    // bundled variables
    private enum StatusProperty {
         /**
          * The task monitor's property names upper-cased (started, done, message, progress);
          * UNKNOWN stands for any other name.
          */
         STARTED, DONE, MESSAGE, PROGRESS, UNKNOWN
    }
    
    /**
     * Created on first use by showAboutBox and kept for later calls.
     */
    private JDialog aboutBox;
    private final JFileChooser fileBox;
    /**
     * The scenario being edited, shared by the form, lists, listeners and actions; set only by a
     * SCENARIO_CHANGE event in onEvent and null until the first one.
     */
    private Scenario scene;
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    private final Icon[] busyIcons = new Icon[15];
    private final Logger logger = LogManager.getLogger(MammalView.class);
    /**
     * Raised while code refills the area or limit combo, so the two combo listeners ignore the
     * events the refill fires.
     */
    private boolean modifySimAreaCombo = false;
    /**
     * Current frame of the busy animation, from 0 to 14.
     */
    private int busyIconIndex = 0;
    /**
     * Null until loadPlatformList first runs, then replaced by a new model on each reload.
     */
    private FancyListModel<Platform> platformListModel;
    /**
     * Built in initComponents with a hidden "Species" root; the tree it backs is the working copy
     * of the scenario's species until saveData copies them back.
     */
    private DefaultTreeModel speciesTreeModel;
    /**
     * The last single run started by goAction, cleared by stopAction.
     */
    private Task<Object,Void> goTask;
    /**
     * Monte Carlo runs from startMCAction that have neither finished nor been stopped.
     */
    private java.util.List<GoActionTask> monteTasks = new ArrayList<>();
    /**
     * Normal background of the op area combo, restored after a red warning.
     */
    private Color opsComboColor;
    private javax.swing.JButton addPlatButton;
    private javax.swing.JButton addSpeciesButton;
    private javax.swing.JLabel analystLabel;
    private javax.swing.JTextField analystName;
    private javax.swing.JPanel assetPanel;
    private javax.swing.JMenuItem cassMenuItem;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JButton copyButton;
    private javax.swing.JFormattedTextField createTime;
    private javax.swing.JLabel createTimeLabel;
    private javax.swing.JComboBox defaultLimitComboBox;
    private javax.swing.JLabel defaultLimitLabel;
    private javax.swing.JButton delPlatButton;
    private javax.swing.JButton delSpeciesButton;
    private javax.swing.JButton directoryBrowseButton;
    private javax.swing.JButton downPlatButton;
    private javax.swing.JMenuItem dumpBeamPatterns;
    private javax.swing.JFormattedTextField duration;
    private javax.swing.JLabel durationLabel;
    private javax.swing.JButton editPlatButton;
    private javax.swing.JTextArea eventDesc;
    private javax.swing.JLabel eventDescLabel;
    private javax.swing.JScrollPane eventDescScroll;
    private javax.swing.JTextField eventName;
    private javax.swing.JLabel eventNameLabel;
    private javax.swing.JButton eventUpdateButton;
    private javax.swing.JMenuItem exportMATLABMenuItem;
    private javax.swing.JSeparator fileExitSep;
    private javax.swing.JToolBar fileToolbar;
    private javax.swing.JButton infoSpeciesButton;
    private javax.swing.JButton psmReportButton;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JPopupMenu.Separator jSeparator5;
    private javax.swing.JLabel locationLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton manySpeciesButton;
    private javax.swing.JButton matlabButton;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JButton newButton;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JComboBox opArea;
    private javax.swing.JLabel opAreaLabel;
    private javax.swing.JButton openButton;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JSeparator openSaveSep;
    private javax.swing.JList platformList;
    private javax.swing.JLabel platformListLabel;
    private javax.swing.JScrollPane platformScroll;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JMenuItem psmReportMenuItem;
    private javax.swing.JMenuItem refreshModesMenuItem;
    private javax.swing.JMenuItem saveAsMenuItem;
    private javax.swing.JButton saveButton;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JPanel scenarioPanel;
    private javax.swing.JLabel secLevelLabel;
    private javax.swing.JMenuItem setDataDirMenuItem;
    private javax.swing.JSeparator settingsSep;
    private javax.swing.JMenuItem simTimeLineMenuItem;
    private javax.swing.JMenuItem simValidateMenuItem;
    private javax.swing.JList speciesList;
    private javax.swing.JLabel speciesListLabel;
    private javax.swing.JMenuItem speciesMenuItem;
    private javax.swing.JScrollPane speciesScroll;
    private javax.swing.JTree speciesTree;
    private javax.swing.JScrollPane speciesTreeScroll;
    private javax.swing.JFormattedTextField startTime;
    private javax.swing.JLabel starttimeLabel;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JComboBox timeFrameCombo;
    private javax.swing.JButton timeLineButton;
    private javax.swing.JLabel timeframeLabel1;
    private javax.swing.JMenu toolMenu;
    private javax.swing.JButton upPlatButton;
    private javax.swing.JMenuItem updateProjMenuItem;
    private javax.swing.JTextField workingDirectory;
    // End of variables declaration//GEN-END:variables
}
