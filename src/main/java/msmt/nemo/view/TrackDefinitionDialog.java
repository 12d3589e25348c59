/*
 * Lets a user edit one TrackDefinition in a dialog and writes the edits back into that same object
 * when OK passes its checks. A caller builds the dialog with a Scenario, which fills the limits
 * combo. It then calls setTrackDefinition to load the form, shows the dialog, and afterwards reads
 * getReturnStatus and getTrackDefinition. Check boxes and combos are bound to the @Action methods.
 * These fill in scenario times, draw random start positions from the selected limit or from an
 * optional constraint definition, and call updateGUI to decide which fields are editable. The
 * Scenario supplies the limits, the ops limits and the time span that OK checks against.
 */
package msmt.nemo.view;

import com.bbn.openmap.geo.Geo;

import java.util.Date;

import javax.swing.JOptionPane;

import msmt.model.Limits;
import msmt.model.Scenario;
import msmt.model.trackgen.TRACKTYPE;
import msmt.model.trackgen.TrackDefinition;
import msmt.model.trackgen.TrackPoint;
import msmt.model.trackgen.TrackPointGenerator;
import msmt.utils.Duration;
import msmt.utils.FieldFormatters;
import msmt.utils.ModelUtils;
import msmt.utils.SchedUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;

/**
 * doClose disposes the dialog. The caller reads the result through getReturnStatus and
 * getTrackDefinition once a modal setVisible(true) returns.
 */
public class TrackDefinitionDialog extends javax.swing.JDialog {

	/**
	 * RET_CANCEL is the initial status and the one set by Cancel and by closing the window, so
	 * only an OK that passes every check reports RET_OK.
	 */
	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;

	private static final long serialVersionUID = -1;
	private static final Logger logger = LogManager.getLogger(TrackDefinitionDialog.class);
	/**
	 * Supplies the operational area and its limits list, plus the scenario start and duration used
	 * by the ops-time option and by the span check on OK.
	 */
	private Scenario globalModel;
	/**
	 * Edited in place: OK writes the form fields back into this object, and getTrackDefinition
	 * returns the same reference.
	 */
	private TrackDefinition localTrackDef;
	/**
	 * May be null. When set, random start times and positions are drawn from this definition
	 * instead of from the whole scenario or from the selected limit alone.
	 */
	private TrackDefinition localConstraint;
	/**
	 * Changed only by doClose.
	 */
	private int returnStatus = RET_CANCEL;

	/** Standard Dialog constructor */
	public TrackDefinitionDialog(java.awt.Dialog parent, boolean modal, Scenario scene) {
		super(parent, modal);
		// The components must exist before init adds items to the limits combo, and pack at the
		// end of initComponents gives the size that setLocationRelativeTo centres.
		initComponents();
		this.setLocationRelativeTo(parent);

		// Checked only when assertions are enabled; otherwise a null scene fails inside init at
		// getOperationalArea.
		assert scene != null : "TrackDefinitionDialog: Scenario is null";
		init(scene);
	}

	private void init(Scenario scene) {
		globalModel = scene;
		// Adding the first item to an empty combo selects it and fires its action. limitAction
		// only reacts while the combo is enabled, so disabling it here keeps the fill from drawing
		// a random start before any definition is loaded.
		limitsComboBox.setEnabled(false);
		for (Limits limit : scene.getOperationalArea().getLimitsList()) {
			limitsComboBox.addItem(limit);
		}
		limitsComboBox.setEnabled(true);
		// With an empty limits list the ops-bounds box is disabled here, and nothing else in this
		// class enables it again.
		if (limitsComboBox.getItemCount() == 0) {
			useOpBounds.setEnabled(false);
		}
	}

	/* public methods */
	public void setTrackDefinition(TrackDefinition aTrackDef, TrackDefinition constraint,
			boolean allowTrackTypeChange) {
		// Precondition: the definition must be non-null and must be set before OK is pressed,
		// because OK writes into it.
		assert aTrackDef != null : "TrackDefinitionDialog: setTrackDefinition passed null arg";
		localTrackDef = aTrackDef;
		localConstraint = constraint;
		String filename = localTrackDef.getLimitFileName();
		// An empty limit file name only raises an assertion, when assertions are on, and a warning
		// box. Loading continues and the lookup below runs on the empty name.
		if (filename.isEmpty()) {
			assert false : "No bounds file found while not using default ops";
			JOptionPane.showMessageDialog(this, "No bounds specified in TrackDefinition.",
					"Bounds Missing Warning", JOptionPane.WARNING_MESSAGE);
		}
		// setSelected on a check box does not fire its action, so no time, random-start or bounds
		// recalculation runs while these values load. useOpsTimeAction at the end makes up for it
		// once.
		useOpTimeCheckBox.setSelected(localTrackDef.isOpsTimes());
		randomStartCheckBox.setSelected(localTrackDef.isRandom());
		useOpBounds.setSelected(localTrackDef.isOpsBounds());
		// Each value is shown through the formatter factory set in initComponents for that field,
		// for example the duration and lat/long formatters.
		startTimeTextField.setValue(localTrackDef.getStartTime());
		duration.setValue(localTrackDef.getDuration());
		latitudeTextField.setValue(localTrackDef.getInitialLatitude());
		longitudeTextField.setValue(localTrackDef.getInitialLongitude());
		depthTextField.setValue(localTrackDef.getInitialDepth());
		courseTextField.setValue(localTrackDef.getInitialCourse());
		speedTextField.setValue(localTrackDef.getInitialSpeed());
		// The combo holds the enum names from TrackDefinition.getTrackTypes, so selecting by name
		// matches. The selection fires geometryAction, which runs updateGUI.
		trackTypeCombo.setSelectedItem(localTrackDef.getTrackType().name());
		// Locks the type when the caller forbids changes. OK still reads the selected name back,
		// so the type is rewritten unchanged.
		trackTypeCombo.setEnabled(allowTrackTypeChange);
		Limits limit = globalModel.getOperationalArea().getLimitByName(localTrackDef.getLimitFileName());
		// Per the log line, Limits.root is the result when the named file is not in the area. The
		// user is warned, but that limit is still selected below so the dialog stays usable.
		if (limit == Limits.root) {
			JOptionPane.showMessageDialog(this, "Bounds file " + localTrackDef.getLimitFileName()
					+ " not loaded in SimArea "
					+ globalModel.getOperationalArea()
							.getAreaName()
					+ "\nPlease update the track to use available file",
					"Bounds Warning", JOptionPane.WARNING_MESSAGE);

			logger.debug("setTrackDefinition: Limits file " + localTrackDef.getLimitFileName()
					+ " not found.  Using WORLD");
		}
		// select the limit without triggering limitAction
		boolean old = limitsComboBox.isEnabled();
		limitsComboBox.setEnabled(false);
		limitsComboBox.setSelectedItem(limit);
		// The earlier enabled state is restored rather than forced on. updateGUI, reached through
		// the next call, then sets it from the ops-bounds box.
		limitsComboBox.setEnabled(old);
		// Runs last so it sees the loaded check boxes and track type. When ops times are on it
		// overwrites the start time and duration just loaded, and it always calls updateGUI to set
		// which fields can be edited.
		useOpsTimeAction();
	}

	/**
	 * Returns the object passed to setTrackDefinition. Its contents reflect the form only after
	 * OK; check getReturnStatus for RET_OK first.
	 */
	public TrackDefinition getTrackDefinition() {
		return localTrackDef;
	}

	/**
	 * RET_CANCEL until OK succeeds.
	 */
	public int getReturnStatus() {
		return returnStatus;
	}

	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this
	 * code. The content of this method is always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// Every component is created before any is configured. Actions set below can fire while
		// items are added, and updateGUI reaches into many of these fields.
		trackTypeLabel = new javax.swing.JLabel();
		trackTypeCombo = new javax.swing.JComboBox<>();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		trackPropsPanel = new javax.swing.JPanel();
		startTimeLabel = new javax.swing.JLabel();
		durationLabel = new javax.swing.JLabel();
		initLatLabel = new javax.swing.JLabel();
		depthStrLnTLabel = new javax.swing.JLabel();
		speedStrLnTLabel = new javax.swing.JLabel();
		courseStrLnTLabel = new javax.swing.JLabel();
		duration = new javax.swing.JFormattedTextField();
		latitudeTextField = new javax.swing.JFormattedTextField();
		depthTextField = new javax.swing.JFormattedTextField();
		speedTextField = new javax.swing.JFormattedTextField();
		courseTextField = new javax.swing.JFormattedTextField();
		startTimeTextField = new javax.swing.JFormattedTextField();
		useOpTimeCheckBox = new javax.swing.JCheckBox();
		useOpBounds = new javax.swing.JCheckBox();
		randomStartCheckBox = new javax.swing.JCheckBox();
		initLongLabel = new javax.swing.JLabel();
		longitudeTextField = new javax.swing.JFormattedTextField();
		limitsComboBox = new javax.swing.JComboBox<>();
		limitsLabel = new javax.swing.JLabel();

		// Texts and tool tips come from this class's resources in the MammalApp context, looked up
		// by keys of the form component name plus property.
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(
				MammalApp.class).getContext()
				.getResourceMap(TrackDefinitionDialog.class);
		setTitle(resourceMap.getString("Form.title")); // NOI18N
		setName("Form"); // NOI18N
		// Closing through the window frame goes through closeDialog and leaves RET_CANCEL.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		trackTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		trackTypeLabel.setText(resourceMap.getString("trackTypeLabel.text")); // NOI18N
		trackTypeLabel.setName("trackTypeLabel"); // NOI18N

		trackTypeCombo.setToolTipText(null);
		// Built from this instance's @Action methods and keyed by method name, so every string
		// passed to actionMap.get below must match a method name exactly.
		javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(MammalApp.class).getContext()
				.getActionMap(TrackDefinitionDialog.class, this);
		trackTypeCombo.setAction(actionMap.get("geometryAction")); // NOI18N
		trackTypeCombo.setName("trackTypeCombo"); // NOI18N
		// The items are added after the action is set, so selecting the first item runs
		// geometryAction and updateGUI. Every field that updateGUI touches is already created
		// above.
		for (String item : TrackDefinition.getTrackTypes())
			trackTypeCombo.addItem(item);

		okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
		okButton.setName("okButton"); // NOI18N
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
		cancelButton.setName("cancelButton"); // NOI18N
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		trackPropsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("trackPropsPanel.border.title"))); // NOI18N
		trackPropsPanel.setName("trackPropsPanel"); // NOI18N

		startTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		startTimeLabel.setText(resourceMap.getString("startTimeLabel.text")); // NOI18N
		startTimeLabel.setName("startTimeLabel"); // NOI18N

		durationLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		durationLabel.setText(resourceMap.getString("durationLabel.text")); // NOI18N
		durationLabel.setName("durationLabel"); // NOI18N

		initLatLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		initLatLabel.setText(resourceMap.getString("initLatLabel.text")); // NOI18N
		initLatLabel.setName("initLatLabel"); // NOI18N

		depthStrLnTLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		depthStrLnTLabel.setText(resourceMap.getString("depthStrLnTLabel.text")); // NOI18N
		depthStrLnTLabel.setName("depthStrLnTLabel"); // NOI18N

		speedStrLnTLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		speedStrLnTLabel.setText(resourceMap.getString("speedStrLnTLabel.text")); // NOI18N
		speedStrLnTLabel.setName("speedStrLnTLabel"); // NOI18N

		courseStrLnTLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		courseStrLnTLabel.setText(resourceMap.getString("courseStrLnTLabel.text")); // NOI18N
		courseStrLnTLabel.setName("courseStrLnTLabel"); // NOI18N

		// A Duration formatter, so getValue returns the Duration object that OK casts.
		duration.setFormatterFactory(FieldFormatters.getDurationFormatter());
		duration.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		duration.setToolTipText(resourceMap.getString("duration.toolTipText")); // NOI18N
		duration.setName("duration"); // NOI18N
		// Gives the field a Duration value even before setTrackDefinition is called.
		duration.setValue(new Duration(0));

		latitudeTextField.setFormatterFactory(FieldFormatters.getLatLongFormatter());
		latitudeTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		latitudeTextField.setToolTipText(resourceMap.getString("latitudeTextField.toolTipText")); // NOI18N
		latitudeTextField.setName("latitudeTextField"); // NOI18N

		depthTextField.setFormatterFactory(FieldFormatters.getDoubleFormatter());
		depthTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		depthTextField.setToolTipText(resourceMap.getString("depthTextField.toolTipText")); // NOI18N
		depthTextField.setName("depthTextField"); // NOI18N

		speedTextField.setFormatterFactory(FieldFormatters.getSpeedFormatter());
		speedTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		speedTextField.setToolTipText(resourceMap.getString("speedTextField.toolTipText")); // NOI18N
		speedTextField.setName("speedTextField"); // NOI18N

		courseTextField.setFormatterFactory(FieldFormatters.getCourseFormatter());
		courseTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		courseTextField.setToolTipText(resourceMap.getString("courseTextField.toolTipText")); // NOI18N
		courseTextField.setName("courseTextField"); // NOI18N

		startTimeTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.DateFormatter(new java.text.SimpleDateFormat("M/d/yyyy HH:mm:ss"))));
		startTimeTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		startTimeTextField.setToolTipText(resourceMap.getString("startTimeTextField.toolTipText")); // NOI18N
		startTimeTextField.setName("startTimeTextField"); // NOI18N

		// setAction copies the action's properties onto the box, so the text and tool tip set
		// right after it override what the action supplied.
		useOpTimeCheckBox.setAction(actionMap.get("useOpsTimeAction")); // NOI18N
		useOpTimeCheckBox.setText(resourceMap.getString("useOpTimeCheckBox.text")); // NOI18N
		useOpTimeCheckBox.setToolTipText(null);
		useOpTimeCheckBox.setName("useOpTimeCheckBox"); // NOI18N

		// Toggling this box runs useOpsBoundsAction, which may reselect the limits combo.
		useOpBounds.setAction(actionMap.get("useOpsBoundsAction")); // NOI18N
		useOpBounds.setText(resourceMap.getString("useOpBounds.text")); // NOI18N
		useOpBounds.setToolTipText(null);
		useOpBounds.setName("useOpBounds"); // NOI18N

		// Toggling this box runs randomStartAction, which draws a new latitude, longitude and
		// course when it is checked.
		randomStartCheckBox.setAction(actionMap.get("randomStartAction")); // NOI18N
		randomStartCheckBox.setText(resourceMap.getString("randomStartCheckBox.text")); // NOI18N
		randomStartCheckBox.setToolTipText(null);
		randomStartCheckBox.setName("randomStartCheckBox"); // NOI18N

		initLongLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		initLongLabel.setText(resourceMap.getString("initLongLabel.text")); // NOI18N
		initLongLabel.setName("initLongLabel"); // NOI18N
		initLongLabel.setRequestFocusEnabled(false);

		// Uses the same lat/long formatter factory as the latitude field.
		longitudeTextField.setFormatterFactory(FieldFormatters.getLatLongFormatter());
		longitudeTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		longitudeTextField.setToolTipText(resourceMap.getString("longitudeTextField.toolTipText")); // NOI18N
		longitudeTextField.setName("longitudeTextField"); // NOI18N

		// Every selection change, including programmatic setSelectedItem calls, runs limitAction;
		// its isEnabled guard decides whether anything happens.
		limitsComboBox.setAction(actionMap.get("limitAction")); // NOI18N
		limitsComboBox.setName("limitsComboBox"); // NOI18N

		limitsLabel.setText(resourceMap.getString("limitsLabel.text")); // NOI18N
		limitsLabel.setName("limitsLabel"); // NOI18N

		// GroupLayout for the properties panel: check boxes on the left, label and field pairs on
		// the right, and the bounds controls below.
		javax.swing.GroupLayout trackPropsPanelLayout = new javax.swing.GroupLayout(trackPropsPanel);
		trackPropsPanel.setLayout(trackPropsPanelLayout);
		trackPropsPanelLayout.setHorizontalGroup(
				trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(trackPropsPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(trackPropsPanelLayout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(useOpBounds, javax.swing.GroupLayout.DEFAULT_SIZE, 531,
												Short.MAX_VALUE)
										.addGroup(trackPropsPanelLayout
												.createSequentialGroup()
												.addComponent(limitsLabel)
												.addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(limitsComboBox, 0, 428, Short.MAX_VALUE))
										.addGroup(trackPropsPanelLayout
												.createSequentialGroup()
												.addGroup(trackPropsPanelLayout
														.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING,
																false)
														.addComponent(randomStartCheckBox,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(useOpTimeCheckBox,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE, 149,
																Short.MAX_VALUE))
												.addGap(6, 6, 6)
												.addGroup(trackPropsPanelLayout
														.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																trackPropsPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				startTimeLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				179,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				startTimeTextField,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				160,
																				Short.MAX_VALUE))
														.addGroup(
																trackPropsPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				durationLabel)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				duration,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				160,
																				Short.MAX_VALUE))
														.addGroup(
																trackPropsPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				initLatLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				72,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				latitudeTextField,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				160,
																				Short.MAX_VALUE))
														.addGroup(
																trackPropsPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				initLongLabel)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				longitudeTextField,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				160,
																				Short.MAX_VALUE))
														.addGroup(
																trackPropsPanelLayout
																		.createSequentialGroup()
																		.addComponent(courseStrLnTLabel)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				courseTextField,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				160,
																				Short.MAX_VALUE))
														.addGroup(
																trackPropsPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				speedStrLnTLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				104,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				speedTextField,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				160,
																				Short.MAX_VALUE))
														.addGroup(
																trackPropsPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				depthStrLnTLabel,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				204,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				depthTextField,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				160,
																				Short.MAX_VALUE)))))
								.addGap(0, 0, 0)));
		// Makes the field labels the same width so the text fields line up in one column.
		trackPropsPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {
				courseStrLnTLabel, depthStrLnTLabel, durationLabel, initLatLabel, initLongLabel, speedStrLnTLabel,
				startTimeLabel });

		trackPropsPanelLayout.setVerticalGroup(trackPropsPanelLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				trackPropsPanelLayout
						.createSequentialGroup()
						.addGroup(
								trackPropsPanelLayout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(useOpTimeCheckBox)
										.addComponent(startTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE,
												21, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(startTimeTextField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(durationLabel)
										.addComponent(duration,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(8, 8, 8)
						.addGroup(
								trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(randomStartCheckBox)
										.addComponent(initLatLabel)
										.addComponent(latitudeTextField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(initLongLabel)
										.addComponent(longitudeTextField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(courseStrLnTLabel)
										.addComponent(courseTextField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(speedStrLnTLabel)
										.addComponent(speedTextField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(depthStrLnTLabel)
										.addComponent(depthTextField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(useOpBounds)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(
								trackPropsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(limitsLabel)
										.addComponent(limitsComboBox, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Matches the row heights of labels and check boxes so the baselines line up across
		// columns.
		trackPropsPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {
				courseStrLnTLabel, depthStrLnTLabel, durationLabel, initLatLabel, initLongLabel, limitsLabel,
				randomStartCheckBox, speedStrLnTLabel, startTimeLabel, useOpBounds, useOpTimeCheckBox });
		// Gives all formatted fields the same height.
		trackPropsPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {
				courseTextField, depthTextField, duration, latitudeTextField, longitudeTextField, speedTextField,
				startTimeTextField });

		// The content pane stacks the track-type row, the properties panel and the button row.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(trackPropsPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addGroup(
														javax.swing.GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addComponent(trackTypeLabel,
																		javax.swing.GroupLayout.PREFERRED_SIZE, 114,
																		javax.swing.GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(trackTypeCombo, 0, 445, Short.MAX_VALUE))
												.addGroup(
														javax.swing.GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup().addComponent(okButton,
																javax.swing.GroupLayout.PREFERRED_SIZE, 67,
																javax.swing.GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(cancelButton)))
								.addContainerGap()));
		// OK and Cancel share one width.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] { cancelButton, okButton });

		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(trackTypeLabel)
												.addComponent(trackTypeCombo, javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(trackPropsPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGap(18, 18, 18)
								.addGroup(
										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(cancelButton).addComponent(okButton))
								.addContainerGap()));
		// Sizes the dialog to its preferred layout; the constructor centres it afterwards.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed
		assert localTrackDef != null : "Track def not set for dialog";
		// The type is stored first because the STATIONARY check reads it back. valueOf needs the
		// combo's string to be an exact TRACKTYPE name.
		localTrackDef.setTrackType(TRACKTYPE.valueOf((String) trackTypeCombo.getSelectedItem()));
		if (localTrackDef.getTrackType() == TRACKTYPE.STATIONARY) {
			// Forces the field to zero, so the speed written below is 0.0 for a stationary track
			// whatever was typed.
			speedTextField.setValue(0.0);
		} else {
			// The field value is unboxed as a double; non-stationary tracks below
			// TrackDefinition.MINSPEED are refused.
			double value = (double) speedTextField.getValue();
			if (value < TrackDefinition.MINSPEED) {
				JOptionPane.showMessageDialog(this, "Invalid Speed for non-stationary track", "Speed Error",
						JOptionPane.WARNING_MESSAGE);
				speedTextField.requestFocus();
				// Returning keeps the dialog open with status RET_CANCEL. The track type set above
				// stays in the definition.
				return;
			}
		}
		// All form values are copied into the definition before the limit and time-span checks, so
		// a refused OK leaves them stored while the dialog stays open.
		localTrackDef.setOpsTimes(useOpTimeCheckBox.isSelected());
		localTrackDef.setRandom(randomStartCheckBox.isSelected());
		localTrackDef.setOpsBounds(useOpBounds.isSelected());
		localTrackDef.setStartTime((Date) startTimeTextField.getValue());
		localTrackDef.setDuration((Duration) duration.getValue());
		localTrackDef.setInitialLatitude((double) latitudeTextField.getValue());
		localTrackDef.setInitialLongitude((double) longitudeTextField.getValue());
		localTrackDef.setInitialDepth((double) depthTextField.getValue());
		localTrackDef.setInitialCourse((double) courseTextField.getValue());
		localTrackDef.setInitialSpeed((double) speedTextField.getValue());
		// Null only when nothing is selected, for example when the area has no limits.
		Limits limit = (Limits) limitsComboBox.getSelectedItem();
		if (limit != null) {
			// The stored file name comes from the selected limit, so a Limits.root selection made
			// while the original file was missing stores root's name.
			localTrackDef.setLimitFileName(limit.getName());
			// make sure start time/duration fall within scenario
			if (!SchedUtils
					.isInSpan(globalModel, localTrackDef.getStartTime(), localTrackDef.getDuration())) {
				JOptionPane
						.showMessageDialog(
								this,
								"The Starttime and Duration for this platform do not fall within the scenario time span",
								"Platform Error", JOptionPane.ERROR_MESSAGE);
				startTimeTextField.requestFocus();
				return;
			}
		} else {
			// The message names the file still recorded in the definition, since no limit was
			// selected to replace it.
			JOptionPane.showMessageDialog(this,
					"Bounds file " + localTrackDef.getLimitFileName() + " from loaded scenario not available",
					"Bounds Warning", JOptionPane.WARNING_MESSAGE);
			limitsComboBox.requestFocus();
			return;
		}
		// The only path that sets RET_OK.
		doClose(RET_OK);
	}// GEN-LAST:event_okButtonActionPerformed

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_cancelButtonActionPerformed
		doClose(RET_CANCEL);
	}// GEN-LAST:event_cancelButtonActionPerformed

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_closeDialog
		doClose(RET_CANCEL);
	}// GEN-LAST:event_closeDialog

	private void doClose(int retStatus) {
		// The status is set before hiding, because hiding a modal dialog lets the caller's
		// setVisible(true) return and read it.
		returnStatus = retStatus;
		setVisible(false);
		// Releases the window's native resources after it is hidden.
		dispose();
	}

	@Action
	public void useOpsTimeAction() {
		// When unchecked, the fields keep their current values and only become editable again
		// through updateGUI.
		if (useOpTimeCheckBox.isSelected()) {
			Date starttime;
			Duration dur;

			// With a constraint, the start is drawn at random within the constraint's start time
			// and duration, and the duration is drawn from that start against the time left in
			// the scenario; without one, the track simply spans the whole scenario.
			if (localConstraint != null) {
				logger.trace("constraining random times");
				starttime = ModelUtils.getRandomTime(localConstraint.getStartTime(),
						localConstraint.getDuration());
				// The limit passed in is the time left in the scenario after the drawn start. For
				// example, with a scenario duration of 10,000,000 ms and a start drawn 4,000,000
				// ms after the scenario start, the Duration passed is 6,000,000 ms.
				dur = ModelUtils.getRandomDuration(starttime, new Duration(globalModel.getStartTime().getTime()
						+ globalModel.getDuration().getDuration() - starttime.getTime()));
			} else {
				// The track takes the scenario's own start and duration objects.
				starttime = globalModel.getStartTime();
				dur = globalModel.getDuration();
			}
			// Only the fields change here; the definition is updated on OK.
			startTimeTextField.setValue(starttime);
			duration.setValue(dur);
		}
		updateGUI();
	}

	@Action
	public void randomStartAction() {
		// The selected limit is dereferenced in both branches, so no point is drawn while no limit
		// is selected, as in an area without limits.
		if (randomStartCheckBox.isSelected() && limitsComboBox.getSelectedItem() != null) {
			Limits limit = (Limits) limitsComboBox.getSelectedItem();
			if (localConstraint != null) {
				// Uses the start time currently in the field, so a constrained position matches
				// the time shown in the form.
				Date time = (Date) startTimeTextField.getValue();
				logger.info(String.format("launcher constraining position %s at %tT", limit.getName(), time));
				// The generator picks a point in the limit, guided by the constraint definition,
				// at that time in epoch milliseconds.
				TrackPoint point = TrackPointGenerator.getTrackPoint(limit, localConstraint, time.getTime());
				latitudeTextField.setValue(point.getLatLonHeight().getLatitude());
				longitudeTextField.setValue(point.getLatLonHeight().getLongitude());
				// Course is drawn between 0 and 360 degrees, the same way in both branches.
				courseTextField.setValue(ModelUtils.getRandomBetween(0d, 360d));
			} else {
				// Without a constraint, the position is any random point inside the selected
				// limit.
				Geo posit = limit.getRandomPointInside();
				latitudeTextField.setValue(posit.getLatitude());
				longitudeTextField.setValue(posit.getLongitude());
				courseTextField.setValue(ModelUtils.getRandomBetween(0d, 360d));
			}
		}
		// When the box is disabled, as for WAY_POINT tracks, updateGUI is not rerun from here.
		if (randomStartCheckBox.isEnabled())
			updateGUI();
	}

	@Action
	public void useOpsBoundsAction() {
		if (useOpBounds.isSelected()) {
			// The ops limits of the operational area become the selection.
			Limits limit = globalModel.getOperationalArea().getOpsLimits();
			// The combo is still enabled at this point when ops bounds was previously off, so the
			// selection fires limitAction and redraws a checked random start inside the ops
			// limits. updateGUI then disables the combo.
			limitsComboBox.setSelectedItem(limit);
		}
		updateGUI();
	}

	@Action
	public void limitAction() {
		// A disabled combo means a programmatic fill or selection, or ops bounds in use, and in
		// those cases no random start is drawn.
		if (limitsComboBox.isEnabled()) {
			randomStartAction();
		}
	}

	@Action
	public void geometryAction() {
		// Runs on every track-type change to refresh editable fields, the speed value and the
		// limits label.
		updateGUI();
	}

	private void updateGUI() {
		// Needed for the two alternative texts of the limits label.
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(
				MammalApp.class).getContext()
				.getResourceMap(TrackDefinitionDialog.class);
		// Ops times own the start time and duration, so the user cannot edit them while the box is
		// checked.
		startTimeTextField.setEnabled(!useOpTimeCheckBox.isSelected());
		duration.setEnabled(!useOpTimeCheckBox.isSelected());
		String type = trackTypeCombo.getSelectedItem().toString();
		if (type != null) {
			// Stationary tracks get a locked speed field set to 0.0, matching what OK stores.
			speedTextField.setEnabled(!type.equalsIgnoreCase(TRACKTYPE.STATIONARY.name()));
			if (type.equalsIgnoreCase(TRACKTYPE.STATIONARY.name()))
				speedTextField.setValue(0.0);
			// For WAY_POINT the limits label switches to its second resource text, and random
			// start is turned off and locked.
			if (type.equalsIgnoreCase(TRACKTYPE.WAY_POINT.name())) {
				limitsLabel.setText(resourceMap.getString("limitsLabel.text2"));
				randomStartCheckBox.setEnabled(false);
				randomStartCheckBox.setSelected(false);
			} else {
				limitsLabel.setText(resourceMap.getString("limitsLabel.text"));
				randomStartCheckBox.setEnabled(true);
			}
		}
		// While ops bounds is checked, the limit is fixed to the ops limits and the combo's action
		// stays inactive.
		limitsComboBox.setEnabled(!useOpBounds.isSelected());
		// Position and course are editable only when random start is unchecked and enabled. For
		// WAY_POINT tracks, where it is disabled, these three fields are locked too.
		latitudeTextField.setEnabled(!randomStartCheckBox.isSelected() && randomStartCheckBox.isEnabled());
		longitudeTextField.setEnabled(!randomStartCheckBox.isSelected() && randomStartCheckBox.isEnabled());
		courseTextField.setEnabled(!randomStartCheckBox.isSelected() && randomStartCheckBox.isEnabled());
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel courseStrLnTLabel;
	private javax.swing.JFormattedTextField courseTextField;
	private javax.swing.JLabel depthStrLnTLabel;
	private javax.swing.JFormattedTextField depthTextField;
	private javax.swing.JFormattedTextField duration;
	private javax.swing.JLabel durationLabel;
	private javax.swing.JLabel initLatLabel;
	private javax.swing.JLabel initLongLabel;
	private javax.swing.JFormattedTextField latitudeTextField;
	/**
	 * Holds Limits objects from the operational area. Its enabled flag also decides whether
	 * limitAction acts.
	 */
	private javax.swing.JComboBox limitsComboBox;
	private javax.swing.JLabel limitsLabel;
	private javax.swing.JFormattedTextField longitudeTextField;
	private javax.swing.JButton okButton;
	private javax.swing.JCheckBox randomStartCheckBox;
	private javax.swing.JLabel speedStrLnTLabel;
	private javax.swing.JFormattedTextField speedTextField;
	private javax.swing.JLabel startTimeLabel;
	private javax.swing.JFormattedTextField startTimeTextField;
	private javax.swing.JPanel trackPropsPanel;
	/**
	 * Holds track-type names as strings, which OK converts with TRACKTYPE.valueOf.
	 */
	private javax.swing.JComboBox trackTypeCombo;
	private javax.swing.JLabel trackTypeLabel;
	/**
	 * When checked, updateGUI disables the limits combo.
	 */
	private javax.swing.JCheckBox useOpBounds;
	/**
	 * When checked, updateGUI locks the start time and duration fields.
	 */
	private javax.swing.JCheckBox useOpTimeCheckBox;
	// End of variables declaration//GEN-END:variables

}
