/*
 * Lets the user choose a mode type and name for one platform and source pair, shows that mode's
 * timing and acoustic values, and writes them back into a Mode when OK is pressed. The constructor
 * loads the mode keys for the pair and fills the type combo. setMode must come next: it either
 * locks the combos for a named mode or fills a blank mode from the table's values. Type and name
 * selections load table values into the shared localMode and redraw every field through updateGUI,
 * while checkPSMMode marks fields that differ from the table's values in pink and enables the
 * refresh action. After the dialog closes, the caller reads getReturnStatus and getMode.
 */
package msmt.nemo.view;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.text.DateFormatter;

import msmt.model.Mode;
import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.Propagation;
import msmt.model.Source;
import msmt.utils.Duration;
import msmt.utils.FieldFormatters;
import msmt.utils.SchedUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

import ucar.nc2.util.Misc;

/**
 * A Swing dialog that edits one Mode in place. Its state is localMode plus the two combos, and the
 * isEnabled flag of each combo also tells its item listener whether to react.
 */
public class ModeDialog extends javax.swing.JDialog {
    private static final long serialVersionUID = 5722570122410739034L;
    /**
     * Value left in returnStatus by every close path except a successful OK, so closing the window
     * or failing in init reports cancel.
     */
    public static final int RET_CANCEL = 0;
    /**
     * Set only at the end of okButtonActionPerformed, after the time-span and radius checks have
     * passed.
     */
    public static final int RET_OK = 1;
    private static final Logger logger = LogManager.getLogger(ModeDialog.class);
    /**
     * Starts at RET_CANCEL, so a dialog that is hidden or disposed without going through doClose
     * still reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * Gives the start time and duration used when the mode takes the platform's time span, and the
     * span that SchedUtils.isInSpan checks the mode against.
     */
    private final Platform globalPlatform;
    private final Source globalSource;
    /**
     * Null until setMode is called. Both item listeners return early while it is null, so the
     * combo events fired while the constructor fills the type combo do not touch any mode.
     */
    private Mode localMode;
    /**
     * Keys for this platform and source pair. Both combos are built only from this set: types from
     * fillModeTypeCombo and names from fillModeNameCombo.
     */
    private final Set<ModeTable.ModeKey> modeTypeTable;
    /**
     * False when the mode has a fixed active time above 0.001. The duration field then stays
     * disabled, and the platform's duration is never copied into the mode.
     */
    private boolean durationEnabled = true;

    /**
     * The widgets are built first because init and fillModeTypeCombo use the combos. The asserts
     * only run when assertions are enabled; with them off, a null platform or source fails at the
     * getName calls below with a NullPointerException.
     */
    public ModeDialog(java.awt.Frame parent, boolean modal,  Platform plat, Source source) {
        super(parent, modal);
        initComponents();
        // Centres the dialog over its parent window.
        setLocationRelativeTo(parent);
        
        assert(plat != null) :  "ModeDialog passed a null platform object";
        assert(source != null) :  "ModeDialog passed a null source object";
        globalPlatform = plat;
        globalSource = source;
        
        // The lookup uses only the platform and source names, so two platforms with the same name
        // get the same set of mode keys.
        modeTypeTable = ModeTable.getModesTypeList( globalPlatform.getName(), globalSource.getName() );
        
        // May close the dialog at once with RET_CANCEL, before the caller gets a chance to call
        // setMode.
        init();
    }

    /**
     * Same steps as the Frame constructor, for a dialog opened from another dialog.
     */
    public ModeDialog(java.awt.Dialog parent, boolean modal,  Platform plat, Source source) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        
        assert(plat != null) :  "ModeDialog passed a null platform object";
        assert(source != null) :  "ModeDialog passed a null source object";
        globalPlatform = plat;
        globalSource = source;
        
        modeTypeTable = ModeTable.getModesTypeList( globalPlatform.getName(), globalSource.getName() );
        
        init();
    }
    
    /**
     * Checks that the pair has at least one mode key, then fills the type combo. On an empty set
     * it shows an error, closes with RET_CANCEL and returns before fillModeTypeCombo, whose
     * setSelectedIndex(0) would throw IllegalArgumentException on an empty combo.
     */
    private void init() {
           
        if (modeTypeTable.isEmpty()) {
            JOptionPane.showMessageDialog(this, 
                    "There are no mode types available for this platform and source",
                    "Mode Error", JOptionPane.ERROR_MESSAGE);
            logger.debug("No mode types for platform and source "+globalPlatform.getName()+" "+globalSource.getName());
            doClose(RET_CANCEL);
            return;
        }

        fillModeTypeCombo();
    }
    
    /**
     * RET_OK only after OK passed both the time-span check and the radius check. Any other close
     * gives RET_CANCEL.
     */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /**
     * Returns the object given to setMode, which has been edited in place. After refreshAction, it
     * returns whatever ModeTable.getDefaultsForMode handed back, which may be a different object.
     */
    public Mode getMode() {
        assert (localMode != null) : "ModeDialog: getMode called before setMode";
        return localMode;
    }
    
    /* if the input mode is an empty mode then set it up new */
    public void setMode(Mode mode) {
        
        // A mode with a non-empty name is treated as an existing mode to edit: its values are kept
        // and the combos are locked. An empty name makes the dialog take the first type and that
        // type's first name key, then load the table's values into the mode. The time span is set
        // up next, followed by updateGUI and checkPSMMode, in that order.
        assert (mode != null) : "ModeDialog: called with null argument";
        
        localMode = mode;
        
        if (!localMode.getName().isEmpty()) {
            // Disabling both combos stops the user from changing them. It also makes both item
            // listeners ignore the setSelectedItem calls below, because they check isEnabled, so
            // the mode's own values are not overwritten with table values.
            modeName.setEnabled(false);
            modeType.setEnabled(false);
            
            // Only keys of the mode's own type are loaded, so the match below only has to search
            // those.
            fillModeNameCombo(localMode.getType());

            // set mode name and type combos
            String hereName = localMode.getName();
            // The name combo holds ModeKey objects, not strings, so the mode's name has to be
            // turned back into its key before it can be selected.
            ModeTable.ModeKey nameKey = null;
            // The name is matched case-insensitively against the keys of the mode's type, the
            // ones the name combo holds; if nothing matches, nameKey stays null and the name combo
            // gets a null selection.
            for (ModeTable.ModeKey m : modeTypeTable) {
                if (hereName.equalsIgnoreCase(ModeTable.getModeName(m))
                        && localMode.getType().equalsIgnoreCase(ModeTable.getModeType(m))) {
                    nameKey = m;
                    break;
                }
            }
            modeName.setSelectedItem(nameKey);
            // JComboBox.setSelectedItem compares with equals, so this selects a type only when the
            // mode's type is spelled exactly as in the table. Otherwise the combo keeps its
            // current selection, which is the first sorted type.
            modeType.setSelectedItem(localMode.getType());
        }
        else {
             // need to set up the local mode ...
            String type = (String) modeType.getSelectedItem();
            // The selected type is the first sorted type that fillModeTypeCombo chose, and
            // fillModeNameCombo then selects that type's first key.
            fillModeNameCombo(type);
            ModeTable.ModeKey key = (ModeTable.ModeKey) modeName.getSelectedItem();
            localMode.setName(ModeTable.getModeName(key));
            localMode.setType(type);
            // Passes the chosen key and the blank mode to ModeTable, which fills in the values the
            // dialog later shows and compares against.
            ModeTable.setDefaultsForMode(key, localMode);
        }
        
        // if the mode has a fixed active time then the duration is not editable
        if (localMode.getActiveTime() > 0.001) {
            durationEnabled = false;
            modeDuration.setEnabled(durationEnabled);
        }
        
        // With the platform's span, the start time always follows the platform. The duration
        // follows it only when it is editable; a mode with a fixed active time keeps its own
        // duration and is only checked against the platform.
        if (localMode.usesParentTimeSpan()) {
            localMode.setStartTime(globalPlatform.getStartTime());
            if (durationEnabled)
                localMode.setDuration( globalPlatform.getDuration() );
            else {
                // need to check that the mode is within the platform duration
                if (!SchedUtils.isInSpan(globalPlatform, localMode)) 
                     JOptionPane.showMessageDialog(this,
                        "Mode time span is outside platform time (check fixed duration)", 
                        "Mode Time Warning", 
                        JOptionPane.INFORMATION_MESSAGE);
            }
            // Logged on every setMode of a mode that uses the platform's span, including when its
            // duration was kept.
            logger.trace(localMode.getPSMName()+": mode reset to platform time");
        }
        else {
             // need to check that the mode is within the platform duration
            if (!SchedUtils.isInSpan(globalPlatform, localMode)) 
                JOptionPane.showMessageDialog(this,
                    "Mode time span is outside platform time", 
                    "Mode Time Warning", 
                    JOptionPane.INFORMATION_MESSAGE);
        }
        
        // updateGUI must run first so that every field shows localMode. checkPSMMode then colours
        // those fields by comparing the mode with the table's values.
        updateGUI();
        checkPSMMode();
    }
    
    /**
     * Copies every value of localMode into its field and switches the labels between the explosive
     * and normal resource texts. It ends by working out durationEnabled again and reapplying the
     * platform-time checkbox. Every change to localMode (setMode, both combos, refresh) is
     * followed by a call here.
     */
    private void updateGUI() {
        
        // setSelected does not fire the checkbox's action, which is why usePlatTimeAction is
        // called directly at the end of this method.
        usePlatCheckBox.setSelected(localMode.usesParentTimeSpan());
        modeStartTime.setValue(localMode.getStartTime());
        modeDuration.setValue(localMode.getDuration());
        // A radius of almost zero (absolute value below 0.01) is shown as 100000.0. Only the field
        // changes, but OK reads the field back, so a mode with radius 0.005 leaves the dialog with
        // radius 100000.0 unless the user edits it.
        if ( Math.abs(localMode.getRadius() ) < 0.01) {
            modeRadius.setValue(100000.0);
        }
        else {
            modeRadius.setValue(localMode.getRadius());
        }
        modeActiveTime.setValue(localMode.getActiveTime());
        modeDepth.setValue(localMode.getDepthOffset());

        /* label the entry according to mode type */
        String type = getMode().getType();
        String name = getMode().getName();

        // The labels come from the resource map for this class. Keys ending in text2 hold the
        // explosive wording, and the plain keys hold the normal wording.
        ApplicationContext appContext = MammalApp.getInstance(MammalApp.class).getContext();
        ResourceMap resourceMap = appContext.getResourceMap(ModeDialog.class);
        
        // Either field is enough, and case is ignored: a mode with type "Sonar" and name
        // "Explosive" still gets the text2 labels.
        if (type.equalsIgnoreCase("explosive") || name.equalsIgnoreCase("explosive")) {
            modeSLLabel.setText( resourceMap.getString("modeSLLabel.text2") );
            modeRepRateLabel.setText( resourceMap.getString("modeRepRateLabel.text2"));
            lowFreqLabel.setText(resourceMap.getString("lowFreqLabel.text2"));
            highFreqLabel.setText(resourceMap.getString("highFreqLabel.text2"));
            modePulseLLabel.setText(resourceMap.getString("modePulseLLabel.text2"));
        }
        else {
            modeSLLabel.setText(resourceMap.getString("modeSLLabel.text") );
            modeRepRateLabel.setText(resourceMap.getString("modeRepRateLabel.text")  );
            lowFreqLabel.setText(resourceMap.getString("lowFreqLabel.text") );
            highFreqLabel.setText(resourceMap.getString("highFreqLabel.text") );
            modePulseLLabel.setText(resourceMap.getString("modePulseLLabel.text") );           
        }
        
        // These detail fields are display-only (not editable and not focusable), but OK copies
        // each one back into the mode. What they hold here is therefore what the mode keeps on OK.
        modeSourceLevel.setValue(localMode.getSourceLevel() );
        lowFrequency.setValue(localMode.getLowFrequency() );
        highFrequency.setValue(localMode.getHighFrequency() );
        // Computed from the mode by Propagation and shown only. OK never writes it back.
        meanFrequency.setValue( Propagation.getMeanFrequency( localMode )  );
        modeCycleTime.setValue(localMode.getPulseInterval() );
        modePulseLength.setValue(localMode.getPulseLength() );
        modeHorizBeamWidth.setValue(localMode.getHorizontalBeamWidth() );
                   
        // Beam and angle fields use the course formatter, while the level, frequency, depth and
        // length fields above use the positive-integer formatter.
        modeVerticalBeamWidth.setValue( localMode.getVerticalBeamWidth() );
        modeDepthAngleLength.setValue(localMode.getDepthElAngle() );
        modeRelativeBeamAngle.setValue( localMode.getRelativeBeamAngle()  );
        
        /* manage use plat time GUI element */
        // The duration lock follows the mode shown, which a type, name or refresh may change.
        durationEnabled = !(localMode.getActiveTime() > 0.001);
        // Makes the start and duration fields match the checkbox and the duration lock for the
        // mode now shown. If the box is ticked, they also show the platform's values.
        usePlatTimeAction();
        
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        modePanel = new javax.swing.JPanel();
        modeHeader = new javax.swing.JPanel();
        modeTypeLabel = new javax.swing.JLabel();
        modeType = new javax.swing.JComboBox<>();
        modeNameLabel = new javax.swing.JLabel();
        modeName = new javax.swing.JComboBox<>();
        usePlatCheckBox = new javax.swing.JCheckBox();
        starttimeLabel = new javax.swing.JLabel();
        modeStartTime = new javax.swing.JFormattedTextField();
        durationLabel = new javax.swing.JLabel();
        modeDuration = new javax.swing.JFormattedTextField();
        radiusLabel = new javax.swing.JLabel();
        modeRadius = new javax.swing.JFormattedTextField();
        jLabel1 = new javax.swing.JLabel();
        modeDetails = new javax.swing.JPanel();
        lowFreqLabel = new javax.swing.JLabel();
        lowFrequency = new javax.swing.JFormattedTextField();
        highFreqLabel = new javax.swing.JLabel();
        highFrequency = new javax.swing.JFormattedTextField();
        meanFreqLabel = new javax.swing.JLabel();
        meanFrequency = new javax.swing.JFormattedTextField();
        modeVBWLabel = new javax.swing.JLabel();
        modeVerticalBeamWidth = new javax.swing.JFormattedTextField();
        modeHBMLabel = new javax.swing.JLabel();
        modeDEALabel = new javax.swing.JLabel();
        modePulseLLabel = new javax.swing.JLabel();
        modePulseLength = new javax.swing.JFormattedTextField();
        modeSLLabel = new javax.swing.JLabel();
        modeSourceLevel = new javax.swing.JFormattedTextField();
        modeHorizBeamWidth = new javax.swing.JFormattedTextField();
        modeRelativeBeamAngle = new javax.swing.JFormattedTextField();
        modeRBALabel = new javax.swing.JLabel();
        modeDepthAngleLength = new javax.swing.JFormattedTextField();
        modeCycleTime = new javax.swing.JFormattedTextField();
        modeRepRateLabel = new javax.swing.JLabel();
        modeDepthLabel = new javax.swing.JLabel();
        modeDepth = new javax.swing.JFormattedTextField();
        modeATLabel = new javax.swing.JLabel();
        modeActiveTime = new javax.swing.JFormattedTextField();
        refreshButton = new javax.swing.JButton();

        // Closing by the window frame also fires windowClosing, which goes through closeDialog, so
        // returnStatus is set to RET_CANCEL before the window is disposed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Every title, label and default field text below is read from this class's resource map.
        // Key names such as "okButton.text" must exist there, or the text stays empty.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getResourceMap(ModeDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        modePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("modePanel.border.title"))); // NOI18N
        modePanel.setName("modePanel"); // NOI18N

        modeHeader.setName("modeHeader"); // NOI18N

        modeTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeTypeLabel.setText(resourceMap.getString("modeTypeLabel.text")); // NOI18N
        modeTypeLabel.setName("modeTypeLabel"); // NOI18N

        modeType.setMaximumSize(new java.awt.Dimension(242, 27));
        modeType.setName("modeType"); // NOI18N
        // Type changes go to modeTypeItemStateChanged, which ignores events while localMode is
        // null or the combo is disabled.
        modeType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                modeTypeItemStateChanged(evt);
            }
        });

        modeNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeNameLabel.setText(resourceMap.getString("modeNameLabel.text")); // NOI18N
        modeNameLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modeNameLabel.setName("modeNameLabel"); // NOI18N
        modeNameLabel.setRequestFocusEnabled(false);

        modeName.setMaximumSize(new java.awt.Dimension(242, 27));
        modeName.setName("modeName"); // NOI18N
        // Name changes go to modeNameItemStateChanged, which ignores events under the same two
        // conditions.
        modeName.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                modeNameItemStateChanged(evt);
            }
        });

        org.jdesktop.application.ApplicationContext appContext = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext();
        javax.swing.ActionMap actionMap = appContext.getActionMap(ModeDialog.class, this);
        // The checkbox is bound by name to the @Action method usePlatTimeAction, so a click runs
        // that method. The text set on the next line replaces the action's own text.
        usePlatCheckBox.setAction(actionMap.get("usePlatTimeAction")); // NOI18N
        usePlatCheckBox.setText(resourceMap.getString("usePlatCheckBox.text")); // NOI18N
        usePlatCheckBox.setToolTipText(null);
        usePlatCheckBox.setName("usePlatCheckBox"); // NOI18N

        starttimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        starttimeLabel.setText(resourceMap.getString("starttimeLabel.text")); // NOI18N
        starttimeLabel.setName("starttimeLabel"); // NOI18N

        // The start time is parsed and shown as month/day/two-digit year and 24-hour time with
        // seconds, in the default time zone. Text that does not fit this pattern is not committed.
        modeStartTime.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("M/d/yy HH:mm:ss"))));
        modeStartTime.setMaximumSize(new java.awt.Dimension(242, 27));
        modeStartTime.setName("modeStartTime"); // NOI18N

        durationLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        durationLabel.setText(resourceMap.getString("durationLabel.text")); // NOI18N
        durationLabel.setName("durationLabel"); // NOI18N

        // The duration field holds a Duration value, which OK casts back to Duration.
        modeDuration.setFormatterFactory(FieldFormatters.getDurationFormatter());
        modeDuration.setMaximumSize(new java.awt.Dimension(242, 27));
        modeDuration.setName("modeDuration"); // NOI18N

        radiusLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        radiusLabel.setText(resourceMap.getString("radiusLabel.text")); // NOI18N
        radiusLabel.setName("radiusLabel"); // NOI18N

        // The radius goes through the positive-integer formatter, but OK casts its value to
        // Double, so the formatter's value class must stay Double.
        modeRadius.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        modeRadius.setText(resourceMap.getString("modeRadius.text")); // NOI18N
        modeRadius.setName("modeRadius"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        modeDetails.setName("modeDetails"); // NOI18N

        lowFreqLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lowFreqLabel.setText(resourceMap.getString("lowFreqLabel.text")); // NOI18N
        lowFreqLabel.setName("lowFreqLabel"); // NOI18N

        // The frequency fields are neither editable nor focusable, so their values can only come
        // from updateGUI.
        lowFrequency.setEditable(false);
        lowFrequency.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        lowFrequency.setText(resourceMap.getString("lowFrequency.text")); // NOI18N
        lowFrequency.setFocusable(false);
        lowFrequency.setName("lowFrequency"); // NOI18N

        highFreqLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        highFreqLabel.setText(resourceMap.getString("highFreqLabel.text")); // NOI18N
        highFreqLabel.setName("highFreqLabel"); // NOI18N

        highFrequency.setEditable(false);
        highFrequency.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        highFrequency.setText(resourceMap.getString("highFrequency.text")); // NOI18N
        highFrequency.setFocusable(false);
        highFrequency.setName("highFrequency"); // NOI18N

        meanFreqLabel.setText(resourceMap.getString("meanFreqLabel.text")); // NOI18N
        meanFreqLabel.setName("meanFreqLabel"); // NOI18N

        // Unlike the other detail fields, the mean frequency is not made unfocusable. Its
        // background is the plain colour that checkPSMMode uses to clear the pink marks.
        meanFrequency.setEditable(false);
        meanFrequency.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        meanFrequency.setText(resourceMap.getString("meanFrequency.text")); // NOI18N
        meanFrequency.setName("meanFrequency"); // NOI18N

        modeVBWLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeVBWLabel.setText(resourceMap.getString("modeVBWLabel.text")); // NOI18N
        modeVBWLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modeVBWLabel.setName("modeVBWLabel"); // NOI18N

        modeVerticalBeamWidth.setEditable(false);
        modeVerticalBeamWidth.setFormatterFactory(FieldFormatters.getCourseFormatter());
        modeVerticalBeamWidth.setText(resourceMap.getString("modeVerticalBeamWidth.text")); // NOI18N
        modeVerticalBeamWidth.setFocusable(false);
        modeVerticalBeamWidth.setName("modeVerticalBeamWidth"); // NOI18N

        modeHBMLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeHBMLabel.setText(resourceMap.getString("modeHBMLabel.text")); // NOI18N
        modeHBMLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modeHBMLabel.setName("modeHBMLabel"); // NOI18N

        modeDEALabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeDEALabel.setText(resourceMap.getString("modeDEALabel.text")); // NOI18N
        modeDEALabel.setToolTipText(resourceMap.getString("modeDEALabel.toolTipText")); // NOI18N
        modeDEALabel.setFocusable(false);
        modeDEALabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modeDEALabel.setName("modeDEALabel"); // NOI18N

        modePulseLLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modePulseLLabel.setText(resourceMap.getString("modePulseLLabel.text")); // NOI18N
        modePulseLLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modePulseLLabel.setName("modePulseLLabel"); // NOI18N

        modePulseLength.setEditable(false);
        modePulseLength.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        modePulseLength.setText(resourceMap.getString("modePulseLength.text")); // NOI18N
        modePulseLength.setFocusable(false);
        modePulseLength.setName("modePulseLength"); // NOI18N

        modeSLLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeSLLabel.setText(resourceMap.getString("modeSLLabel.text")); // NOI18N
        modeSLLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modeSLLabel.setName("modeSLLabel"); // NOI18N

        modeSourceLevel.setEditable(false);
        modeSourceLevel.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        modeSourceLevel.setText(resourceMap.getString("modeSourceLevel.text")); // NOI18N
        modeSourceLevel.setFocusable(false);
        modeSourceLevel.setName("modeSourceLevel"); // NOI18N

        modeHorizBeamWidth.setEditable(false);
        modeHorizBeamWidth.setFormatterFactory(FieldFormatters.getCourseFormatter());
        modeHorizBeamWidth.setText(resourceMap.getString("modeHorizBeamWidth.text")); // NOI18N
        modeHorizBeamWidth.setFocusable(false);
        modeHorizBeamWidth.setName("modeHorizBeamWidth"); // NOI18N

        modeRelativeBeamAngle.setEditable(false);
        modeRelativeBeamAngle.setFormatterFactory(FieldFormatters.getCourseFormatter());
        modeRelativeBeamAngle.setText(resourceMap.getString("modeRelativeBeamAngle.text")); // NOI18N
        modeRelativeBeamAngle.setFocusable(false);
        modeRelativeBeamAngle.setName("modeRelativeBeamAngle"); // NOI18N

        modeRBALabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeRBALabel.setText(resourceMap.getString("modeRBALabel.text")); // NOI18N
        modeRBALabel.setToolTipText(resourceMap.getString("modeRBALabel.toolTipText")); // NOI18N
        modeRBALabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modeRBALabel.setName("modeRBALabel"); // NOI18N

        modeDepthAngleLength.setEditable(false);
        modeDepthAngleLength.setFormatterFactory(FieldFormatters.getCourseFormatter());
        modeDepthAngleLength.setText(resourceMap.getString("modeDepthAngleLength.text")); // NOI18N
        modeDepthAngleLength.setFocusable(false);
        modeDepthAngleLength.setName("modeDepthAngleLength"); // NOI18N

        modeCycleTime.setEditable(false);
        modeCycleTime.setFormatterFactory(FieldFormatters.getDurationFormatter());
        modeCycleTime.setText(resourceMap.getString("modeCycleTime.text")); // NOI18N
        modeCycleTime.setFocusable(false);
        modeCycleTime.setName("modeCycleTime"); // NOI18N
        // Starts with a zero Duration so the field holds a Duration before any mode is shown.
        modeCycleTime.setValue(new Duration(0L) );

        modeRepRateLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        modeRepRateLabel.setText(resourceMap.getString("modeRepRateLabel.text")); // NOI18N
        modeRepRateLabel.setToolTipText(resourceMap.getString("modeRepRateLabel.toolTipText")); // NOI18N
        modeRepRateLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        modeRepRateLabel.setName("modeRepRateLabel"); // NOI18N

        modeDepthLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        modeDepthLabel.setText(resourceMap.getString("modeDepthLabel.text")); // NOI18N
        modeDepthLabel.setName("modeDepthLabel"); // NOI18N

        modeDepth.setEditable(false);
        modeDepth.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        modeDepth.setText(resourceMap.getString("modeDepth.text")); // NOI18N
        modeDepth.setFocusable(false);
        modeDepth.setName("modeDepth"); // NOI18N

        modeATLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        modeATLabel.setText(resourceMap.getString("modeATLabel.text")); // NOI18N
        modeATLabel.setName("modeATLabel"); // NOI18N

        modeActiveTime.setEditable(false);
        modeActiveTime.setFormatterFactory(FieldFormatters.getPosIntFormatter());
        modeActiveTime.setText(resourceMap.getString("modeActiveTime.text")); // NOI18N
        modeActiveTime.setFocusable(false);
        modeActiveTime.setName("modeActiveTime"); // NOI18N

        // The details panel has four columns: labels and values for active time, depth, source
        // level and frequencies, then labels and values for repetition, pulse, beam and angle
        // values.
        javax.swing.GroupLayout modeDetailsLayout = new javax.swing.GroupLayout(modeDetails);
        modeDetails.setLayout(modeDetailsLayout);
        modeDetailsLayout.setHorizontalGroup(
            modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(modeDetailsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(modeATLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                    .addComponent(modeDepthLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                    .addComponent(modeSLLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                    .addComponent(lowFreqLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                    .addComponent(highFreqLabel)
                    .addGroup(modeDetailsLayout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(meanFreqLabel)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(modeActiveTime, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(modeDepth, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(modeSourceLevel, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(lowFrequency, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(highFrequency, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(meanFrequency, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))
                .addGap(4, 4, 4)
                .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(modeRepRateLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                    .addComponent(modePulseLLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                    .addComponent(modeHBMLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                    .addComponent(modeVBWLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                    .addComponent(modeDEALabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                    .addComponent(modeRBALabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(modePulseLength, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(modeHorizBeamWidth, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(modeVerticalBeamWidth, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(modeDepthAngleLength, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(modeRelativeBeamAngle, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                    .addComponent(modeCycleTime, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))
                .addGap(24, 24, 24))
        );
        modeDetailsLayout.setVerticalGroup(
            modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(modeDetailsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(modeDetailsLayout.createSequentialGroup()
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeCycleTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(modeRepRateLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modePulseLLabel)
                            .addComponent(modePulseLength, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeHBMLabel)
                            .addComponent(modeHorizBeamWidth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeVerticalBeamWidth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(modeVBWLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeDEALabel)
                            .addComponent(modeDepthAngleLength, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeRBALabel)
                            .addComponent(modeRelativeBeamAngle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(meanFrequency, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(meanFreqLabel)))
                    .addGroup(modeDetailsLayout.createSequentialGroup()
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeActiveTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(modeATLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeDepthLabel)
                            .addComponent(modeDepth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(modeSourceLevel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(modeSLLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(lowFrequency, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lowFreqLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeDetailsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(highFreqLabel)
                            .addComponent(highFrequency, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Gives all twelve value fields the same height so the rows of the two column pairs line
        // up.
        modeDetailsLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {highFrequency, lowFrequency, meanFrequency, modeActiveTime, modeCycleTime, modeDepth, modeDepthAngleLength, modeHorizBeamWidth, modePulseLength, modeRelativeBeamAngle, modeSourceLevel, modeVerticalBeamWidth});

        javax.swing.GroupLayout modeHeaderLayout = new javax.swing.GroupLayout(modeHeader);
        modeHeader.setLayout(modeHeaderLayout);
        modeHeaderLayout.setHorizontalGroup(
            modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(modeHeaderLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(modeDetails, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(modeHeaderLayout.createSequentialGroup()
                        .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(modeNameLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                            .addComponent(starttimeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                            .addComponent(radiusLabel)
                            .addComponent(modeTypeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(usePlatCheckBox, javax.swing.GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
                            .addComponent(modeName, 0, 336, Short.MAX_VALUE)
                            .addComponent(modeType, javax.swing.GroupLayout.PREFERRED_SIZE, 336, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(modeHeaderLayout.createSequentialGroup()
                                .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(modeStartTime, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(modeRadius, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addGroup(modeHeaderLayout.createSequentialGroup()
                                        .addComponent(durationLabel)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(modeDuration, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 50, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        // The four header labels share one width, so the start-time and radius fields line up with
        // the two combos.
        modeHeaderLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {modeNameLabel, modeTypeLabel, radiusLabel, starttimeLabel});
        // The type and name combos get the same width.
        modeHeaderLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {modeName, modeType});
        modeHeaderLayout.setVerticalGroup(
            modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(modeHeaderLayout.createSequentialGroup()
                .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(modeType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(modeTypeLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(modeNameLabel)
                    .addComponent(modeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(usePlatCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(modeStartTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(starttimeLabel)
                    .addComponent(modeDuration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(durationLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modeHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radiusLabel)
                    .addComponent(modeRadius, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(modeDetails, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(18, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout modePanelLayout = new javax.swing.GroupLayout(modePanel);
        modePanel.setLayout(modePanelLayout);
        modePanelLayout.setHorizontalGroup(
            modePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(modePanelLayout.createSequentialGroup()
                .addComponent(modeHeader, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        modePanelLayout.setVerticalGroup(
            modePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(modePanelLayout.createSequentialGroup()
                .addComponent(modeHeader, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The refresh button runs refreshAction. Its enabled state follows the refreshEnabled
        // property through the action's enabledProperty.
        refreshButton.setAction(actionMap.get("refreshAction")); // NOI18N
        refreshButton.setText(resourceMap.getString("refreshButton.text")); // NOI18N
        refreshButton.setName("refreshButton"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(modePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(refreshButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        // OK and Cancel share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(modePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton)
                    .addComponent(refreshButton))
                .addGap(42, 42, 42))
        );

        // Sizes the dialog to the preferred sizes of the layout above.
        pack();
    }// </editor-fold>                        

    /**
     * Commits pending edits, stores the name and type only when the combos are unlocked, and sets
     * the time span. It then checks the span and the radius, copies every field into localMode,
     * and closes with RET_OK. A failed check shows a message, focuses the field and returns with
     * the dialog still open.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {                                         
        assert(localMode != null) : "ModeDialog: OK Action called before setMode";
        
        // value displayed may not have been committed yet
        try {
             // commitEdit turns the typed text into the field's value. If parsing fails, the error
             // is only logged and the field's last valid value is used below.
             modeStartTime.commitEdit();
        } catch (ParseException ex) {
            logger.debug("ModeDialog.okButtonActionPerformed Exception modeStartTime: "+ex.getMessage());
        }
        try {
            modeDuration.commitEdit();
        } catch (ParseException ex) {
            logger.debug("ModeDialog.okButtonActionPerformed Exception modeDuration: "+ex.getMessage());
        }

        // An edited mode keeps its own name and type: setMode locked the combos, which may not
        // hold them when the mode's name is not in the table.
        if (modeName.isEnabled()) {
            localMode.setName(ModeTable.getModeName((ModeTable.ModeKey) modeName.getSelectedItem()));
            localMode.setType((String) modeType.getSelectedItem());
        }
          
        // The checkbox state is stored before the span is set, so the branches below follow the
        // user's choice, not the mode's old setting.
        localMode.setUsesParentTimeSpan(usePlatCheckBox.isSelected());
        if (localMode.usesParentTimeSpan()) {
            // The start and duration fields are ignored here. The start comes from the platform,
            // and the duration does too unless the mode has a fixed active time.
            localMode.setStartTime( globalPlatform.getStartTime() );
            if (durationEnabled)
                localMode.setDuration( globalPlatform.getDuration() );
            logger.trace(localMode.getPSMName()+": OK - mode reset to platform time");
        }
        else {
            // The casts rely on the date formatter producing a Date and the duration formatter
            // producing a Duration.
            localMode.setStartTime( (Date) modeStartTime.getValue() );
            localMode.setDuration( (Duration) modeDuration.getValue() );
        
            // need to check that the mode is within the platform duration
            if (!SchedUtils.isInSpan(globalPlatform, localMode)) {
                 // The start and duration have already been written into localMode at this point,
                 // and they stay there if the user then presses Cancel.
                 JOptionPane.showMessageDialog(this, 
                    "Mode time span is outside platform time", 
                    "Mode Time Warning", 
                    JOptionPane.INFORMATION_MESSAGE);
                 modeStartTime.requestFocus();
                 return;
            }
        }
         
        // The radius is stored before it is checked. A value such as 0.5 is rejected with a
        // message and the dialog stays open, while 1.0 or more is accepted.
        localMode.setRadius( (Double) modeRadius.getValue() );
        if (localMode.getRadius() < 1.0) {
            JOptionPane.showMessageDialog(this, 
                "Foot print radius is awfully small.  Put in a reasonable value", 
                "Propagation Radius", 
                JOptionPane.INFORMATION_MESSAGE);
            modeRadius.requestFocus();
            return;
        }
        // The remaining values come from the display-only fields, so they are whatever updateGUI
        // last showed: the mode's own values, table values after a type or name change, or
        // refreshed values.
        localMode.setActiveTime( (Double) modeActiveTime.getValue() );
        localMode.setDepthOffset( (Double) modeDepth.getValue() );

        localMode.setSourceLevel( (Double) modeSourceLevel.getValue() );
        localMode.setLowFrequency( (Double) lowFrequency.getValue() );
        localMode.setHighFrequency( (Double) highFrequency.getValue() );
        localMode.setPulseInterval( (Duration) modeCycleTime.getValue() );
        localMode.setPulseLength( (Double) modePulseLength.getValue() );
        localMode.setHorizontalBeamWidth( (Double) modeHorizBeamWidth.getValue() );
                   
        localMode.setVerticalBeamWidth( (Double) modeVerticalBeamWidth.getValue() );
        localMode.setDepthElAngle( (Double) modeDepthAngleLength.getValue() );
        localMode.setRelativeBeamAngle( (Double) modeRelativeBeamAngle.getValue() );
                           
        // Reached only when the span and radius checks have both passed.
        doClose(RET_OK);
    }                                        

    /**
     * The mode may already hold values loaded from the table by a type or name change, because the
     * listeners edit localMode directly.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
        doClose(RET_CANCEL);
    }                                            

    /**
     * Window close is treated exactly like Cancel.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {                             
       doClose(RET_CANCEL);
    }                            

    /**
     * Loads the first name key of the newly selected type and that key's table values into
     * localMode, then redraws the fields. The null check covers events fired while the constructor
     * fills the combo.
     */
    private void modeTypeItemStateChanged(java.awt.event.ItemEvent evt) {                                          
        if (localMode == null)
            return;
        
        // JComboBox fires DESELECTED for the old item and SELECTED for the new one, so checking
        // for SELECTED loads the table values once per change. The isEnabled check makes the
        // programmatic selection in setMode for a locked mode do nothing here.
        if (evt.getStateChange() == ItemEvent.SELECTED && modeType.isEnabled()) {
            String type = (String) modeType.getSelectedItem();
            // Refilling the name combo puts it on the first key of the new type. If that type has
            // no keys, fillModeNameCombo shows an error and closes the dialog.
            fillModeNameCombo(type);
            ModeTable.ModeKey key = (ModeTable.ModeKey) modeName.getSelectedItem();
            localMode.setName(ModeTable.getModeName(key));
            localMode.setType(type);
            ModeTable.setDefaultsForMode(key, localMode);
            updateGUI();
        }
    }                                         

    /**
     * Same pattern as the type listener, but the type stays as it is: only the name and the table
     * values for the new key are put into localMode.
     */
    private void modeNameItemStateChanged(java.awt.event.ItemEvent evt) {                                          
        if (localMode == null) 
            return;
    
        if (evt.getStateChange() == ItemEvent.SELECTED && modeName.isEnabled()) {
            
            ModeTable.ModeKey key = (ModeTable.ModeKey) modeName.getSelectedItem();
            localMode.setName(ModeTable.getModeName(key));
            ModeTable.setDefaultsForMode(key, localMode);
            updateGUI();
        }
    }                                         

    /**
     * Stores the status before hiding, so code waiting on a modal setVisible(true) reads the right
     * value once the dialog is hidden. dispose then releases the window's native resources.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    /**
     * Runs on a checkbox click through the action map, and from updateGUI. When ticked, it shows
     * the platform's start time, and its duration too if the duration is editable, and disables
     * both fields. When unticked, the start time becomes editable and the duration becomes
     * editable only if durationEnabled is true. Unticking does not bring back the mode's own
     * values.
     */
    @Action
    public void usePlatTimeAction() {
        
        if (usePlatCheckBox.isSelected()) {
            modeStartTime.setValue( globalPlatform.getStartTime() );
            if (durationEnabled)
                modeDuration.setValue( globalPlatform.getDuration() );
        }
        modeStartTime.setEnabled(!usePlatCheckBox.isSelected());
        modeDuration.setEnabled(!usePlatCheckBox.isSelected() && durationEnabled);

    }
    
    /**
     * Builds the type combo from the distinct types in modeTypeTable. Clearing the combo first
     * lets the method run again without adding items twice.
     */
    public void fillModeTypeCombo() {

       // find sorted unique mode types for platform-source in the table
        Set<String> s = new TreeSet<>();
        // Removing items while localMode is null causes no mode update, because the type listener
        // returns early.
        modeType.removeAllItems();
        for (ModeTable.ModeKey m : modeTypeTable) {
            String type = ModeTable.getModeType(m);
            // TreeSet makes the types unique and sorted, with case counted. For example, the types
            // "sonar", "Explosive" and "sonar" give "Explosive" then "sonar", and "Sonar" and
            // "sonar" would both appear.
            s.add(type);
         }

         // should have a non-empty list unless table is empty
        for (String label : s) 
            modeType.addItem(label);
        // Throws IllegalArgumentException on an empty combo, so it relies on init having returned
        // early when modeTypeTable is empty.
        modeType.setSelectedIndex(0);
    }

    /**
     * Refills the name combo with the keys whose type matches, ignoring case, in the set's
     * iteration order. The combo shows each key through its toString, the default renderer's text.
     */
    private void fillModeNameCombo(String type) {
        
        modeName.removeAllItems();
        for (ModeTable.ModeKey m : modeTypeTable) {
            if (!type.equalsIgnoreCase(ModeTable.getModeType(m))) 
                continue;
            // The key itself is stored, not its name, so the listeners and setMode can pass it to
            // ModeTable without a second lookup.
            modeName.addItem(m);
        }
        if (modeName.getItemCount() == 0) {
            // Shown when the type has no keys. The dialog is then closed with RET_CANCEL, but the
            // caller's code after this call still runs.
            JOptionPane.showMessageDialog(this, 
                            "PSM File: for mode type entry >"+type+"< there is no mode name", 
                            "PSM File Error", JOptionPane.ERROR_MESSAGE);
            doClose(RET_CANCEL);
            // Returning here skips setSelectedIndex(0), which would throw on the empty combo.
            return;
        }
       
        modeName.setSelectedIndex(0);
    }
    
    /**
     * Compares localMode with the values ModeTable gives for it and marks each field that differs
     * in pink. The refresh action is enabled only if at least one field differs. The radius is
     * handled first and on its own.
     */
    private void checkPSMMode() {
        
        // Asks ModeTable for the table's values for this mode. The result is only read here, and
        // refreshAction uses the same call.
        Mode m = ModeTable.getDefaultsForMode(localMode);
        if ( Math.abs(localMode.getRadius() ) < 0.01) {
            modeRadius.setValue(100000.0);
            // A near-zero radius is both replaced by 100000.0 in the field and marked pink, so the
            // user can see the shown radius is not the mode's own.
            modeRadius.setBackground(Color.PINK);
        }
        else {
            modeRadius.setValue(localMode.getRadius());
        }        
        // When ModeTable hands back localMode itself, there is nothing separate to compare, and
        // the refresh state and field colours stay as they were.
        if (m == localMode) return;  
        
        // The button starts disabled so that it ends enabled only if one of the checks below finds
        // a difference.
        setRefreshEnabled(false);
        // Fields marked before, as ahead of a refresh, first take back the plain background of
        // the mean frequency, which is never marked.
        for (javax.swing.JComponent f : new javax.swing.JComponent[] {modeActiveTime, modeDepth, modeSourceLevel,
                lowFrequency, highFrequency, modeCycleTime, modePulseLength, modeHorizBeamWidth,
                modeVerticalBeamWidth, modeDepthAngleLength, modeRelativeBeamAngle}) {
            f.setBackground(meanFrequency.getBackground());
        }
        // Misc.closeEnough compares with a tolerance, so tiny floating-point differences are not
        // marked. Only real differences turn the field pink.
        if (!Misc.closeEnough(localMode.getActiveTime(), m.getActiveTime())) {
            modeActiveTime.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }
        if (!Misc.closeEnough(localMode.getDepthOffset(), m.getDepthOffset())) {
            modeDepth.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }
        // For example, a mode source level of 210 against a table value of 215 turns
        // modeSourceLevel pink and enables refresh.
        if (!Misc.closeEnough(localMode.getSourceLevel(), m.getSourceLevel())) {
            modeSourceLevel.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }
        if (!Misc.closeEnough(localMode.getLowFrequency(), m.getLowFrequency())){
            lowFrequency.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }
        if (!Misc.closeEnough(localMode.getHighFrequency(), m.getHighFrequency())) {
            highFrequency.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }
        // Pulse intervals are compared exactly through getDuration with no tolerance, unlike the
        // double-valued fields.
        if ((localMode.getPulseInterval()).getDuration() != (m.getPulseInterval()).getDuration()) {
            modeCycleTime.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }
        if (!Misc.closeEnough(localMode.getPulseLength(), m.getPulseLength())) {
            modePulseLength.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }
        if (!Misc.closeEnough(localMode.getHorizontalBeamWidth(), m.getHorizontalBeamWidth())) {
            modeHorizBeamWidth.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }        
        if (!Misc.closeEnough(localMode.getVerticalBeamWidth(), m.getVerticalBeamWidth())) {
            modeVerticalBeamWidth.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }        
        if (!Misc.closeEnough(localMode.getDepthElAngle(), m.getDepthElAngle())) {
            modeDepthAngleLength.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }      
        if (!Misc.closeEnough(localMode.getRelativeBeamAngle(), m.getRelativeBeamAngle())) {
            modeRelativeBeamAngle.setBackground(Color.PINK);
            setRefreshEnabled(true);
        }       
    }

    /**
     * Replaces localMode with the values ModeTable gives for it, then redraws and re-checks. OK
     * later writes into this object, and getMode returns it.
     */
    @Action(enabledProperty = "refreshEnabled")
    public void refreshAction() {
        
        // After this, localMode may no longer be the object the caller passed to setMode.
        localMode = ModeTable.getDefaultsForMode(localMode);
        updateGUI();
        checkPSMMode();
    }

    // Variables declaration - do not modify                     
    private boolean refreshEnabled = false;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel durationLabel;
    private javax.swing.JLabel highFreqLabel;
    private javax.swing.JFormattedTextField highFrequency;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lowFreqLabel;
    private javax.swing.JFormattedTextField lowFrequency;
    private javax.swing.JLabel meanFreqLabel;
    private javax.swing.JFormattedTextField meanFrequency;
    private javax.swing.JLabel modeATLabel;
    private javax.swing.JFormattedTextField modeActiveTime;
    private javax.swing.JFormattedTextField modeCycleTime;
    private javax.swing.JLabel modeDEALabel;
    private javax.swing.JFormattedTextField modeDepth;
    private javax.swing.JFormattedTextField modeDepthAngleLength;
    private javax.swing.JLabel modeDepthLabel;
    private javax.swing.JPanel modeDetails;
    private javax.swing.JFormattedTextField modeDuration;
    private javax.swing.JLabel modeHBMLabel;
    private javax.swing.JPanel modeHeader;
    private javax.swing.JFormattedTextField modeHorizBeamWidth;
    /**
     * Holds ModeTable.ModeKey objects, cast back to ModeKey wherever a selection is read.
     */
    private javax.swing.JComboBox modeName;
    private javax.swing.JLabel modeNameLabel;
    private javax.swing.JPanel modePanel;
    private javax.swing.JLabel modePulseLLabel;
    private javax.swing.JFormattedTextField modePulseLength;
    private javax.swing.JLabel modeRBALabel;
    private javax.swing.JFormattedTextField modeRadius;
    private javax.swing.JFormattedTextField modeRelativeBeamAngle;
    private javax.swing.JLabel modeRepRateLabel;
    private javax.swing.JLabel modeSLLabel;
    private javax.swing.JFormattedTextField modeSourceLevel;
    private javax.swing.JFormattedTextField modeStartTime;
    /**
     * Holds the type strings from fillModeTypeCombo, cast back to String wherever a selection is
     * read.
     */
    private javax.swing.JComboBox modeType;
    private javax.swing.JLabel modeTypeLabel;
    private javax.swing.JLabel modeVBWLabel;
    private javax.swing.JFormattedTextField modeVerticalBeamWidth;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel radiusLabel;
    private javax.swing.JButton refreshButton;
    private javax.swing.JLabel starttimeLabel;
    private javax.swing.JCheckBox usePlatCheckBox;
    // End of variables declaration                   

public boolean isRefreshEnabled() {
        // Read by the application framework to decide whether refreshAction, and so the refresh
        // button, is enabled. The flag starts false, so refresh stays off until checkPSMMode finds
        // a difference.
        return refreshEnabled;
    }

    /**
     * Fires a property change so the bound action updates its enabled state. java.awt.Component
     * skips the event when the old and new values are equal, so the repeated true calls in
     * checkPSMMode fire it at most once.
     */
    public void setRefreshEnabled(boolean enabled) {
        boolean old = isRefreshEnabled();
        this.refreshEnabled = enabled;
        firePropertyChange("refreshEnabled", old, isRefreshEnabled());
    }

}
