/*
 * Edits one Platform of a Scenario in a modal Swing dialog. The platform type and name choices
 * come from ModeTable, and the launch and tow choices come from the scenario's other platforms. A
 * caller constructs the dialog, must call setPlatform before showing it, and afterwards reads
 * getReturnStatus and getPlatform. The OK handler writes the widget values back into the platform
 * and closes with RET_OK. Changing the type or name reapplies ModeTable defaults to the platform.
 * The track, source and launcher actions either open sub dialogs or edit the source list through a
 * FancyListModel constructed from the platform's sources. The several ...ButtonEnabled properties
 * fire property changes that the @Action enabledProperty bindings use to enable or disable the
 * source buttons.
 */
package msmt.nemo.view;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.Source;
import msmt.model.trackgen.TRACKTYPE;
import msmt.model.trackgen.TrackDefinition;
import msmt.utils.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;

/**
 * Platform dialog .. used to construct a platform in a scenario
 *
 * @see Platform See Platform class for definition
 * @see Scenario See Scenario for context this dialog works
 * @see TrackDefinitionDialog TrackDefinitionDialog for sub dialog
 *
 */
public class PlatformDialog extends javax.swing.JDialog {

  private static final long serialVersionUID = -7687987710761490774L;
  /**
   * Return codes that callers compare against getReturnStatus; TrackDefinitionDialog and
   * SourcesDialog results are also compared against RET_OK here.
   */
  public static final int RET_CANCEL = 0;
  public static final int RET_OK = 1;
  /**
   * Starts as RET_CANCEL, so closing the window, pressing cancel, or any failure path reports
   * cancel; only a completed OK handler stores RET_OK.
   */
  private int returnStatus = RET_CANCEL;
  /**
   * Platform being edited, which stays null until setPlatform runs. Both item listeners test for
   * null, so the selection events fired while the constructor fills the type combo leave the
   * platform alone.
   */
  private Platform localPlatform;
  /**
   * Scenario that supplies the start time, duration, operational area and the other platforms used
   * for the launch and tow lists.
   */
  private final Scenario globalScene;
  /**
   * List model behind sourcesList, created in setPlatform from the platform's raw source list. The
   * enabled state of each source button is derived from its size.
   */
  private FancyListModel<Source> sourcesModel;

  private static final Logger logger = LogManager.getLogger(PlatformDialog.class);

  /**
   * Creates new form PlatformDialog
   *
   * @param parent the parent frame of this dialog
   * @param modal the dialog modal
   * @param scene the scenario to get information about other elements for updating
   */
  public PlatformDialog(java.awt.Frame parent, boolean modal, Scenario scene) {
    super(parent, modal);
    // Must run before anything else, because every widget field below is created inside
    // initComponents.
    initComponents();
    setLocationRelativeTo(parent);
    // Checked only when assertions are enabled; otherwise a null scene is stored and fails later,
    // at the first scenario call.
    assert scene != null : "PlatformDialog: Scenario argument is null";
    globalScene = scene;

    //this following code sets the initial/default values for the platform types
    for (String s : ModeTable.getPlatformTypeList()) {
      platformType.addItem(s);
    }
    // With no types, the dialog shows an error and disposes itself with RET_CANCEL; the
    // constructor still returns normally, so the caller sees a cancelled dialog.
    if (platformType.getItemCount() == 0) {
      javax.swing.JOptionPane.showMessageDialog(this, "No Platforms types available from Mode table", "Platform Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      doClose(RET_CANCEL);
      return;
    }
    // Makes the first type the current selection, which setPlatform then reads as the default type
    // for a new platform.
    platformType.setSelectedIndex(0);
  }

  /**
   * Return the status from this dialog
   * @return RET_CANCEL or RET_OK
   */
  public int getReturnStatus() {
    return returnStatus;
  }

  /**
   * Return the platform set by this dialog
   * @return the platform being edited
   */
  public Platform getPlatform() {
    // With assertions off, calling this before setPlatform returns null instead of failing.
    assert localPlatform != null : "PlatformDialog: getPlatform before setPlatform";
    return localPlatform;
  }

  /**
   * Initialize the dialog information with the Platform argument
   * @param platform to initialize dialog with
   */
  public void setPlatform(Platform platform) {
    // Loads a platform into the widgets. An empty name marks a new platform, which is first filled
    // with ModeTable defaults for the selected type; a platform with a name is shown as it is,
    // with the type and name combos locked.
    assert platform != null : "PlatformDialog: setPlatform called with null";
    localPlatform = platform;
    // The model is rebuilt on every call, so the list always shows the sources of the platform
    // most recently passed in.
    sourcesModel = new FancyListModel<>(localPlatform.getSourcesRaw());
    sourcesList.setModel(sourcesModel);

    //fill the text fields based on the platform values if loading existing
    if (localPlatform.getName().isEmpty()) {
      String type = (String) platformType.getSelectedItem();
      // The id is kept aside and restored at the end of this branch. Filling the name combo fires
      // platformNameItemStateChanged, which clears the id, and the ModeTable defaults are applied
      // after that, so neither step can replace the caller's id.
      String tempId = localPlatform.getId();
      // The combo is enabled at this point, so adding the first name selects it and runs the name
      // listener against localPlatform before the lines below.
      fillPlatformNameCombo(type);
      // The default description is the current date and time in the default locale's date-time
      // format.
      java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();
      localPlatform.setName((String) platformName.getSelectedItem());
      localPlatform.setType(type);
      localPlatform.setDescription(df.format(new java.util.Date()));
      ModeTable.setDefaultsForPlatformName(localPlatform);
      localPlatform.setId(tempId);
      // Operational times are set from the scenario start and duration only for a new platform; an
      // existing platform keeps its own times.
      localPlatform.updateOpsTimes(globalScene.getStartTime(), globalScene.getDuration());
    } else {
      // load the existing
      platformName.setEnabled(false);
      platformType.setEnabled(false);
      fillPlatformNameCombo(localPlatform.getType());
    }

    // For a new platform these values already match the current selections, so no item events
    // fire; for an existing one they pick the stored name and type in the locked combos.
    platformName.setSelectedItem(localPlatform.getName());
    platformType.setSelectedItem(localPlatform.getType());

    platformID.setText(localPlatform.getId());
    //launch & tow plat
    setLaunchPlatformsList(globalScene.getPlatformsRaw());
    setTowPlatformsList(globalScene.getPlatformsRaw());

    String launcher = localPlatform.getLauncher();
    // An empty launcher string means the platform is not launched; the OK handler writes "" for
    // the same case.
    if (launcher.isEmpty()) {  //unselect the launch flag since launchId is empty
      platformLaunchableFlag.setSelected(false);
      launchPlatCombo.setEnabled(false);
    } else { // set the selected launcher
      platformLaunchableFlag.setSelected(true);
      launchPlatCombo.setEnabled(true);
      // Selecting a value that is not among the items leaves the index at -1, which the check
      // below turns into an error message.
      launchPlatCombo.setSelectedIndex(-1); //deselect so an unknown launcher leaves no selection
      launchPlatCombo.setSelectedItem(launcher);
      if (launchPlatCombo.getSelectedIndex() == -1) {
        javax.swing.JOptionPane.showMessageDialog(this, "Launcher for this platform is invalid: " + launcher, "Launcher Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }
    // Follows the same rules as the launcher block: an empty towwer string means no tow, and an
    // unknown value leaves no selection and shows an error.
    String towwer = localPlatform.getTowwer();
    if (towwer.isEmpty()) {
      platformTowableFlag.setSelected(false);
      towPlatCombo.setEnabled(false);
    } else {
      platformTowableFlag.setSelected(true);
      towPlatCombo.setEnabled(true);
      towPlatCombo.setSelectedIndex(-1); //deselect so an unknown towwer leaves no selection
      towPlatCombo.setSelectedItem(towwer);
      if (towPlatCombo.getSelectedIndex() == -1) {
        javax.swing.JOptionPane.showMessageDialog(this, "Towwer for this platform is invalid: " + towwer, "Towwer Error", javax.swing.JOptionPane.ERROR_MESSAGE);              
      }
    }
    // The repeat count is shown as plain decimal text, which the OK handler later parses back with
    // Integer.parseInt.
    repeatTextField.setText(String.valueOf(localPlatform.getRepeatCount()));
    platformDesc.setText(localPlatform.getDescription());
    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getResourceMap(PlatformDialog.class);

    // The label switches to the alternate resource text when the type contains "explosive" in any
    // case, so a type such as "Explosive" matches; the type listener also accepts "tnt".
    if (localPlatform.getType().toLowerCase().contains("explosive")) {
      repeatLabel.setText(resourceMap.getString("repeatLabel.text2"));
    } else {
      repeatLabel.setText(resourceMap.getString("repeatLabel.text"));
    }
    //sources
    setDelSrcButtonEnabled(sourcesModel.size() > 0);
    setEditSrcButtonEnabled(sourcesModel.size() > 0);
    setCopySrcButtonEnabled(sourcesModel.size() > 0);
    setUpButtonEnabled(sourcesModel.size() > 1);
    setDownButtonEnabled(sourcesModel.size() > 1);
    //track def
    trackDescTextField.setText(localPlatform.getTrackDef().toString());
    // Moves the caret to 0 so the start of a long track description stays visible in the narrow
    // field.
    trackDescTextField.setCaretPosition(0);
    // Selecting the first source gives the edit, delete and move actions a target right away.
    if (sourcesModel.size() > 0) {
      sourcesList.setSelectedIndex(0);
    }
  }

  /**
   * Called on action from plat launchable checkbox
   */
  @Action
  public void launchAction() {
    // Checking the box enables the launcher combo. If a launcher is selected and found in the
    // scenario, the platform's track times are randomized against the launcher's track definition.
    // Unchecking resets the times from the scenario instead.
    if (platformLaunchableFlag.isSelected()) {
      launchPlatCombo.setEnabled(true);
      String s = (String) launchPlatCombo.getSelectedItem();
      if (s != null) {
        // The combo holds PSM ids, built by setLaunchPlatformsList, which findPlatformByID is
        // given to look up the launcher.
        Platform p = globalScene.findPlatformByID(s);
        if (p != null) {
          localPlatform.getTrackDef().randomizeTimes(p.getTrackDef());
        }
      }
    } else {
      launchPlatCombo.setEnabled(false);
      localPlatform.getTrackDef().setTimes(globalScene);
    }
  }

  /**
   * Fills the platform name combo box based on the type argument passed in
   * @param type is the platform type
   */
  private void fillPlatformNameCombo(String type) {
    // fill the platform name combo
    platformName.removeAllItems();
    for (String name : ModeTable.getPlatformNameList(type)) {
      platformName.addItem(name);
    }
    // The placeholder guarantees at least one item, because setSelectedIndex(0) on an empty
    // JComboBox throws IllegalArgumentException.
    if (platformName.getItemCount() == 0) {
      platformName.addItem("No Platforms");
    }

    platformName.setSelectedIndex(0);
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  private void initComponents() {

    buttonPanel = new javax.swing.JPanel();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    platPropertiesPanel = new javax.swing.JPanel();
    platformTypeLabel = new javax.swing.JLabel();
    platformType = new javax.swing.JComboBox();
    platformNameLabel = new javax.swing.JLabel();
    platformName = new javax.swing.JComboBox();
    platformIDLabel = new javax.swing.JLabel();
    platformID = new javax.swing.JTextField();
    platformLaunchableFlag = new javax.swing.JCheckBox();
    launchPlatCombo = new javax.swing.JComboBox();
    requiredText = new javax.swing.JLabel();
    platformTowableFlag = new javax.swing.JCheckBox();
    towPlatCombo = new javax.swing.JComboBox();
    platformDescLabel = new javax.swing.JLabel();
    platformDescScroll = new javax.swing.JScrollPane();
    platformDesc = new javax.swing.JTextArea();
    sourcesLabel = new javax.swing.JLabel();
    sourcesScroll = new javax.swing.JScrollPane();
    sourcesList = new javax.swing.JList();
    trackDefButton = new javax.swing.JButton();
    trackDescTextField = new javax.swing.JTextField();
    addSrcButton = new javax.swing.JButton();
    delSrcButton = new javax.swing.JButton();
    upButton = new javax.swing.JButton();
    downButton = new javax.swing.JButton();
    editSrcButton = new javax.swing.JButton();
    repeatLabel = new javax.swing.JLabel();
    repeatTextField = new javax.swing.JFormattedTextField();
    copyButton = new javax.swing.JButton();

    // All visible texts, the title and the required-field colour come from the resource map for
    // this class, looked up by key.
    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getResourceMap(PlatformDialog.class);
    setTitle(resourceMap.getString("Form.title")); // NOI18N
    setName("Form"); // NOI18N
    // Closing the window through its frame goes through closeDialog and therefore reports
    // RET_CANCEL.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    buttonPanel.setName("buttonPanel"); // NOI18N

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

    javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanelLayout.setHorizontalGroup(
      buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
        .addContainerGap(427, Short.MAX_VALUE)
        .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(cancelButton)
        .addContainerGap())
    );

    buttonPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

    buttonPanelLayout.setVerticalGroup(
      buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(buttonPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(okButton)
          .addComponent(cancelButton))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    platPropertiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("platPropertiesPanel.border.title"))); // NOI18N
    platPropertiesPanel.setName("platPropertiesPanel"); // NOI18N

    platformTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    platformTypeLabel.setText(resourceMap.getString("platformTypeLabel.text")); // NOI18N
    platformTypeLabel.setName("platformTypeLabel"); // NOI18N

    // The action map binds methods annotated with @Action by their method name, so renaming
    // launchAction, trackAction, addSrcAction and the others breaks the widget bindings below.
    javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getActionMap(PlatformDialog.class, this);
    platformType.setAction(actionMap.get("platformTypeChange")); // NOI18N
    platformType.setName("platformType"); // NOI18N
    // The type combo carries both a bound action and this item listener; the listener is what
    // resets the platform on a type change.
    platformType.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        platformTypeItemStateChanged(evt);
      }
    });

    platformNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    platformNameLabel.setText(resourceMap.getString("platformNameLabel.text")); // NOI18N
    platformNameLabel.setName("platformNameLabel"); // NOI18N

    platformName.setName("platformName"); // NOI18N
    platformName.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        platformNameItemStateChanged(evt);
      }
    });

    platformIDLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    platformIDLabel.setText(resourceMap.getString("platformIDLabel.text")); // NOI18N
    platformIDLabel.setName("platformIDLabel"); // NOI18N

    platformID.setText(resourceMap.getString("platformID.text")); // NOI18N
    platformID.setName("platformID"); // NOI18N

    // Toggling the checkbox runs launchAction, which enables the launcher combo and adjusts the
    // track times.
    platformLaunchableFlag.setAction(actionMap.get("launchAction")); // NOI18N
    platformLaunchableFlag.setText(resourceMap.getString("platformLaunchableFlag.text")); // NOI18N
    platformLaunchableFlag.setToolTipText(resourceMap.getString("platformLaunchableFlag.toolTipText")); // NOI18N
    platformLaunchableFlag.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    platformLaunchableFlag.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    platformLaunchableFlag.setName("platformLaunchableFlag"); // NOI18N

    launchPlatCombo.setAction(actionMap.get("selectLaunchPlat")); // NOI18N
    launchPlatCombo.setName("launchPlatCombo"); // NOI18N

    requiredText.setForeground(resourceMap.getColor("requiredText.foreground")); // NOI18N
    requiredText.setText(resourceMap.getString("requiredText.text")); // NOI18N
    requiredText.setName("requiredText"); // NOI18N

    platformTowableFlag.setAction(actionMap.get("towAction")); // NOI18N
    platformTowableFlag.setText(resourceMap.getString("platformTowableFlag.text")); // NOI18N
    platformTowableFlag.setToolTipText(resourceMap.getString("platformTowableFlag.toolTipText")); // NOI18N
    platformTowableFlag.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    platformTowableFlag.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    platformTowableFlag.setName("platformTowableFlag"); // NOI18N

    towPlatCombo.setToolTipText(null);
    towPlatCombo.setAction(actionMap.get("selectTowPlat")); // NOI18N
    towPlatCombo.setName("towPlatCombo"); // NOI18N

    platformDescLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    platformDescLabel.setText(resourceMap.getString("platformDescLabel.text")); // NOI18N
    platformDescLabel.setName("platformDescLabel"); // NOI18N

    platformDescScroll.setName("platformDescScroll"); // NOI18N

    platformDesc.setColumns(20);
    platformDesc.setRows(5);
    platformDesc.setName("platformDesc"); // NOI18N
    platformDescScroll.setViewportView(platformDesc);

    sourcesLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    sourcesLabel.setText(resourceMap.getString("sourcesLabel.text")); // NOI18N
    sourcesLabel.setName("sourcesLabel"); // NOI18N

    sourcesScroll.setName("sourcesScroll"); // NOI18N

    // Single selection guarantees that getSelectedValue names the one source that each edit,
    // delete, copy or move acts on.
    sourcesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    sourcesList.setToolTipText(resourceMap.getString("sourcesList.toolTipText")); // NOI18N
    sourcesList.setName("sourcesList"); // NOI18N
    // A double click opens the same editor as the edit button.
    sourcesList.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        sourcesListMouseClicked(evt);
      }
    });
    sourcesScroll.setViewportView(sourcesList);

    trackDefButton.setAction(actionMap.get("trackAction")); // NOI18N
    trackDefButton.setText(resourceMap.getString("trackDefButton.text")); // NOI18N
    trackDefButton.setToolTipText(null);
    trackDefButton.setName("trackDefButton"); // NOI18N

    // The track description is read-only; it changes only through setPlatform and trackAction.
    trackDescTextField.setEditable(false);
    trackDescTextField.setText(resourceMap.getString("trackDescTextField.text")); // NOI18N
    trackDescTextField.setName("trackDescTextField"); // NOI18N

    addSrcButton.setAction(actionMap.get("addSrcAction")); // NOI18N
    addSrcButton.setText(resourceMap.getString("addSrcButton.text")); // NOI18N
    addSrcButton.setName("addSrcButton"); // NOI18N

    delSrcButton.setAction(actionMap.get("delSrcAction")); // NOI18N
    delSrcButton.setText(resourceMap.getString("delSrcButton.text")); // NOI18N
    delSrcButton.setName("delSrcButton"); // NOI18N

    upButton.setAction(actionMap.get("upSourceAction")); // NOI18N
    upButton.setText(resourceMap.getString("upButton.text")); // NOI18N
    upButton.setName("upButton"); // NOI18N

    downButton.setAction(actionMap.get("downSourceAction")); // NOI18N
    downButton.setName("downButton"); // NOI18N

    editSrcButton.setAction(actionMap.get("editSrcAction")); // NOI18N
    editSrcButton.setText(resourceMap.getString("editSrcButton.text")); // NOI18N
    editSrcButton.setToolTipText(null);
    editSrcButton.setName("editSrcButton"); // NOI18N

    repeatLabel.setText(resourceMap.getString("repeatLabel.text")); // NOI18N
    repeatLabel.setName("repeatLabel"); // NOI18N

    // The "#" pattern formats whole numbers without a fraction or grouping, but the OK handler
    // reads the raw text, so text that is not an integer is caught there.
    repeatTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#"))));
    repeatTextField.setName("repeatTextField"); // NOI18N

    copyButton.setAction(actionMap.get("copySelectedSource"));
    copyButton.setText(resourceMap.getString("copyButton.text"));
    copyButton.setName("copyButton");

    javax.swing.GroupLayout platPropertiesPanelLayout = new javax.swing.GroupLayout(platPropertiesPanel);
    platPropertiesPanel.setLayout(platPropertiesPanelLayout);
    platPropertiesPanelLayout.setHorizontalGroup(
      platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(platPropertiesPanelLayout.createSequentialGroup()
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(platPropertiesPanelLayout.createSequentialGroup()
            .addGap(34, 34, 34)
            .addComponent(trackDefButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(trackDescTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE))
          .addGroup(platPropertiesPanelLayout.createSequentialGroup()
            .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(sourcesLabel)
              .addComponent(platformDescLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                .addComponent(platformTowableFlag, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(platformLaunchableFlag, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(platformIDLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE))
              .addComponent(platformNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 88, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(platformTypeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(platformDescScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 445, Short.MAX_VALUE)
              .addComponent(platformType, 0, 445, Short.MAX_VALUE)
              .addComponent(platformName, javax.swing.GroupLayout.Alignment.TRAILING, 0, 445, Short.MAX_VALUE)
              .addGroup(platPropertiesPanelLayout.createSequentialGroup()
                .addComponent(platformID, javax.swing.GroupLayout.PREFERRED_SIZE, 111, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(requiredText)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 143, Short.MAX_VALUE)
                .addComponent(repeatLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(repeatTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE))
              .addComponent(launchPlatCombo, javax.swing.GroupLayout.Alignment.TRAILING, 0, 445, Short.MAX_VALUE)
              .addComponent(towPlatCombo, javax.swing.GroupLayout.Alignment.TRAILING, 0, 445, Short.MAX_VALUE)
              .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, platPropertiesPanelLayout.createSequentialGroup()
                .addComponent(sourcesScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addComponent(editSrcButton, javax.swing.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                  .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(addSrcButton, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(upButton, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(downButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(delSrcButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE))
                  .addComponent(copyButton, javax.swing.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
                .addGap(18, 18, 18)))))
        .addContainerGap())
    );

    platPropertiesPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {addSrcButton, delSrcButton, downButton, editSrcButton, upButton});

    platPropertiesPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {platformDescLabel, platformIDLabel, platformLaunchableFlag, platformNameLabel, platformTowableFlag, platformTypeLabel, sourcesLabel});

    platPropertiesPanelLayout.setVerticalGroup(
      platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(platPropertiesPanelLayout.createSequentialGroup()
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(platformTypeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(platformType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(platformName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(platformNameLabel))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(platformID, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(platformIDLabel)
          .addComponent(requiredText)
          .addComponent(repeatTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(repeatLabel))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(platformLaunchableFlag)
          .addComponent(launchPlatCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(platformTowableFlag)
          .addComponent(towPlatCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(14, 14, 14)
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addComponent(platformDescLabel, javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(platformDescScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(platPropertiesPanelLayout.createSequentialGroup()
            .addComponent(addSrcButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(delSrcButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(upButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(downButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 79, Short.MAX_VALUE)
            .addComponent(editSrcButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(copyButton))
          .addComponent(sourcesLabel)
          .addComponent(sourcesScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(platPropertiesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(trackDescTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(trackDefButton))
        .addContainerGap())
    );

    platPropertiesPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {addSrcButton, copyButton, delSrcButton, downButton, editSrcButton, upButton});

    platPropertiesPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {platformDescLabel, platformIDLabel, platformLaunchableFlag, platformNameLabel, platformTowableFlag, platformTypeLabel, sourcesLabel});

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(platPropertiesPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(buttonPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(platPropertiesPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addContainerGap())
    );

    // Sizes the dialog to the preferred sizes of the layout before the constructor centres it on
    // the parent.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    // Validates and copies the widget values into the platform. The dialog closes only when the id
    // is present and the repeat count parses; otherwise it stays open with focus on the failing
    // field.
    assert localPlatform != null : "PlatformDialog: OK Action called before setPlatform";
    //check for required id
    if (platformID.getText().isEmpty()) {
      javax.swing.JOptionPane.showMessageDialog(this, "Platform ID is required", "Platform Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      platformID.requestFocus();
      return;
    }
    localPlatform.setName((String) platformName.getSelectedItem());
    localPlatform.setType((String) platformType.getSelectedItem());
    localPlatform.setId(platformID.getText());
    // Called only after the name, type and id have been stored, so it works from the values just
    // entered.
    localPlatform.updatePSMID();

    // When the box is checked but the combo is empty, the platform's existing launcher is left
    // unchanged.
    if (platformLaunchableFlag.isSelected()) {
      String s = (String) launchPlatCombo.getSelectedItem();
      if (s != null) {
        localPlatform.setLauncher(s);

      // Repositions the platform and its times against the chosen launcher; nothing happens if the
      // id is not found in the scenario.
      updateLaunchTimePosition();
        
      
      
      }
      
    } else {
      localPlatform.setLauncher("");
    }
    if (platformTowableFlag.isSelected()) {
      String s = (String) towPlatCombo.getSelectedItem();
      if (s != null) {
        localPlatform.setTowwer(s);
      }
    } else {
      localPlatform.setTowwer("");
    }
    localPlatform.setDescription(platformDesc.getText());
    // On a bad value, such as empty text or "abc", the error is shown, the field is reset to 1 and
    // the dialog stays open. The name, type, id, launcher, towwer and description set above remain
    // written to the platform.
    try {
      localPlatform.setRepeatCount(Integer.parseInt(repeatTextField.getText()));
    } catch (NumberFormatException nfe) {
      javax.swing.JOptionPane.showMessageDialog(this, nfe.getMessage(), "Platform Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      repeatTextField.requestFocus();
      repeatTextField.setValue(1);
      return;
    }
    // Reached only after every field has been stored, so RET_OK means the platform holds all the
    // values shown in the dialog.
    doClose(RET_OK);
  }//GEN-LAST:event_okButtonActionPerformed

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    // Cancel only sets the status and closes; changes that actions have already made to the
    // platform object are not undone here.
    doClose(RET_CANCEL);
  }//GEN-LAST:event_cancelButtonActionPerformed

  private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    doClose(RET_CANCEL);
  }//GEN-LAST:event_closeDialog

  private void platformTypeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_platformTypeItemStateChanged
    //each change fires a "deselect" followed by a "select" event;
    //only the select is handled so the change is applied once
    if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && localPlatform != null && platformType.isEnabled()) {
      // Runs only after setPlatform and only while the type combo is enabled. Any source, track,
      // delete or edit action disables it, so a type change is possible only before the platform
      // has been customised.
      String type = (String) platformType.getSelectedItem();
      fillPlatformNameCombo(type);  //NOTE this line will change the selected name!
      java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();
      localPlatform.setName((String) platformName.getSelectedItem());//NOTE the name maybe changed - so misleading
      localPlatform.setType(type);
      // Clearing the id forces the user to enter a new one, because the OK handler rejects an
      // empty id.
      localPlatform.setId("");
      localPlatform.setDescription(df.format(new java.util.Date()));
      org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getResourceMap(PlatformDialog.class);
      if (localPlatform.getType().toLowerCase().contains("explosive") || localPlatform.getType().toLowerCase().contains("tnt")) {
        repeatLabel.setText(resourceMap.getString("repeatLabel.text2"));
      } else {
        repeatLabel.setText(resourceMap.getString("repeatLabel.text"));
      }
      // Defaults are applied after the name and type are set, because ModeTable looks them up for
      // the platform's current name.
      ModeTable.setDefaultsForPlatformName(localPlatform);
      // Redraws the source list after the defaults are applied, so the list shows the platform's
      // sources as they stand now.
      sourcesModel.refresh();
      // Unlike a name change, a type change also recomputes the operational times from the
      // scenario start and duration.
      localPlatform.updateOpsTimes(globalScene.getStartTime(), globalScene.getDuration());
    }
  }//GEN-LAST:event_platformTypeItemStateChanged

  private void platformNameItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_platformNameItemStateChanged
    //see note at platform type state change for explanation of double state change
    if (localPlatform != null && evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && platformName.isEnabled()) {
      // A name change clears the id, stamps a new description and reapplies ModeTable defaults,
      // but keeps the platform's operational times.
      localPlatform.setName((String) platformName.getSelectedItem());
      java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();
      localPlatform.setId("");
      localPlatform.setDescription(df.format(new java.util.Date()));
      ModeTable.setDefaultsForPlatformName(localPlatform);
      sourcesModel.refresh();
    }
  }//GEN-LAST:event_platformNameItemStateChanged

  private void sourcesListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_sourcesListMouseClicked
    // Only a double click edits; a single click just changes the selection that the buttons act
    // on.
    if (evt.getClickCount() == 2) {
      editSrcAction();
    }
  }
//GEN-LAST:event_sourcesListMouseClicked

private void doClose(int retStatus) {
  // The status is stored before hiding, because setVisible(false) releases the caller of a modal
  // dialog, which then reads getReturnStatus.
  returnStatus = retStatus;
  setVisible(false);
  // Releases the window's native resources; the dialog object and its platform can still be read
  // after this.
  dispose();
}

  /**
   * Fills the launcher choices with the PSM ids of every scenario platform except this one. It is
   * called from setPlatform after localPlatform is set.
   */
  private void setLaunchPlatformsList(Collection<Platform> plats) {
    assert plats != null : "PlatformDialog: setLaunchPlatformsList called with null";
    launchPlatCombo.removeAllItems();
    // With an empty scenario list, the combo stays empty and the checkbox keeps its current
    // enabled state.
    if (plats.size() > 0) {
      String localPlatName = localPlatform.getPSMid();
      platformLaunchableFlag.setEnabled(true);
      for (Platform p : plats) {
        // The comparison ignores case, so with an own id "P1" and scenario ids "p1" and "P2", only
        // "P2" is offered and a platform cannot launch itself.
        if (!localPlatName.equalsIgnoreCase(p.getPSMid())) {
          launchPlatCombo.addItem(p.getPSMid());
        }
      }
      // select the first platform if there is any
      if (launchPlatCombo.getItemCount() > 0) {
        launchPlatCombo.setSelectedIndex(0);
      }

    }
  }

  private void setTowPlatformsList(Collection<Platform> plats) {
    assert plats != null : "PlatformDialog: setTowPlatformsList called with null";
    towPlatCombo.removeAllItems();
    if (plats.size() > 0) {
      // The tow choices exclude the local platform's PSM id without regard to case, in the same
      // way as the launcher list.
      String localPlatName = localPlatform.getPSMid();
      platformTowableFlag.setEnabled(true);
      for (Platform p : plats) {
        if (!localPlatName.equalsIgnoreCase(p.getPSMid())) {
          towPlatCombo.addItem(p.getPSMid());
        }
      }
      // select the first platform if there is any
      if (launchPlatCombo.getItemCount() > 0) {
        towPlatCombo.setSelectedIndex(0);
      }

    }
  }

  /**
   * Called by the action by track def button
   *
   * Opens up the track definition window and sets the results
   */
  @Action
  public void trackAction() {
    // Opens TrackDefinitionDialog on a copy of the platform's track definition. A constraint is
    // passed for a launched or explosive platform, and on OK the result is stored and the
    // dependent times are recomputed.
    assert localPlatform != null : "Local platform not set before track def";
    // A null constraint lets the sub dialog edit the track without limits from another platform.
    TrackDefinition constraint = null;
    if (platformLaunchableFlag.isSelected()) {
      String s = (String) launchPlatCombo.getSelectedItem();
      if (s != null) {
        Platform p = globalScene.findPlatformByID(s);
        if (p != null) {
          // The launcher id is stored on the platform here, before the sub dialog opens, whatever
          // the sub dialog later returns.
          localPlatform.setLauncher(s);
          constraint = p.getTrackDef().copy();
          // Limits the launcher-derived constraint to the scenario time left after this platform
          // starts. For example, with a scenario start of 1000, a platform start of 1600 and a
          // scenario duration of 5000, diff is 600 and the constraint duration is 4400.
          long diff = localPlatform.getStartTime().getTime() - globalScene.getStartTime().getTime();
          long dura = globalScene.getDuration().getDuration() - diff;
          constraint.setDuration(new Duration(dura));
          logger.info("PlatformDialog.trackAction: launchable position updated: " + s);
        } else {
          logger.error("findPlatformByID failed to find launch id from combo: " + s);
        }
      }
    } else if (this.getPlatform().getType().equalsIgnoreCase("explosive")) {
      constraint = this.getPlatform().getTrackDef().copy();
      // A non-launched explosive platform is constrained to a stationary copy of its own track.
      constraint.setTrackType(TRACKTYPE.STATIONARY);
    }
    TrackDefinitionDialog dlg = new TrackDefinitionDialog(this, true, globalScene);
    // Editing a copy means a cancelled sub dialog leaves the platform's track definition
    // untouched.
    TrackDefinition def = localPlatform.getTrackDef().copy();
    // The last argument is false only for an explosive type; it is passed through to
    // TrackDefinitionDialog.
    dlg.setTrackDefinition(def, constraint, !this.getPlatform().getType().equalsIgnoreCase("explosive"));
    dlg.setVisible(true);
    if (dlg.getReturnStatus() == RET_OK) {
      localPlatform.setTrackDef(dlg.getTrackDefinition());
      trackDescTextField.setText(localPlatform.getTrackDef().toString());
      trackDescTextField.setCaretPosition(0);
      // After a new track is stored, the launch position and times are recomputed against the
      // launcher, then the source times are updated from the platform.
      updateLaunchTimePosition();
      localPlatform.updateSourceTimes();
      try {
        // A failed mode-time check only shows a warning; the new track definition stays on the
        // platform.
        localPlatform.checkModeTimes();
      } catch (Exception ex) {
        javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage() + " outside the platform time", "Mode Time Warning!", javax.swing.JOptionPane.ERROR_MESSAGE);

      }
      // Once a track is set, type and name are locked, because changing them would reapply
      // ModeTable defaults over the edited platform.
      platformName.setEnabled(false);
      platformType.setEnabled(false);
    }
  }

  /**
   * Called by action add source button executes the SourcesDialog
   */
  @Action
  public void addSrcAction() {
    assert localPlatform != null : "PlatformDialog: addSrcAction called before setPlatform";
    // SourcesDialog receives the platform as context and a fresh Source to fill in.
    SourcesDialog dlg = new SourcesDialog(this, true, localPlatform);
    dlg.setSource(new Source());
    dlg.setVisible(true);
    if (dlg.getReturnStatus() == RET_OK) {
      // checkAndUpdateSourceID runs on the new source before it enters the list, and whatever it
      // returns is what gets added.
      sourcesModel.add(localPlatform.checkAndUpdateSourceID(dlg.getSource()));

      // At least one source exists after an add, so delete, edit and copy become enabled; up and
      // down need a second source.
      setDelSrcButtonEnabled(true);
      setEditSrcButtonEnabled(true);
      setCopySrcButtonEnabled(true);
      setUpButtonEnabled(sourcesModel.size() > 1);
      setDownButtonEnabled(sourcesModel.size() > 1); 
      // Adding a source locks type and name, because a later type or name change would reapply
      // ModeTable defaults to this customised platform.
      platformName.setEnabled(false);
      platformType.setEnabled(false);
    }
  }

  /**
   * Called by delete source button
   */
  @Action(enabledProperty = "delSrcButtonEnabled")
  public void delSrcAction() {
    // With nothing selected the action does nothing, and the button states and combo locks stay as
    // they were.
    Source src = (Source) sourcesList.getSelectedValue();
    if (src != null) {
      sourcesModel.remove(src);
      setDelSrcButtonEnabled(sourcesModel.size() > 0);
      setEditSrcButtonEnabled(sourcesModel.size() > 0);
      setCopySrcButtonEnabled(sourcesModel.size() > 0);
      setUpButtonEnabled(sourcesModel.size() > 1);
      setDownButtonEnabled(sourcesModel.size() > 1);
      if (sourcesModel.size() > 0) {
        // Reselects the first remaining source so the buttons keep a target after a delete.
        sourcesList.setSelectedValue(sourcesModel.get(0), true);
      }
      platformName.setEnabled(false);
      platformType.setEnabled(false);
    }
  }
  private boolean delSrcButtonEnabled = false;

  /**
   * @return the delSrcButtonEnabled
   */
  public boolean isDelSrcButtonEnabled() {
    return delSrcButtonEnabled;
  }

  /**
   * @param enabled the delSrcButtonEnabled to set
   */
  public void setDelSrcButtonEnabled(boolean enabled) {
    // Fires delSrcButtonEnabled with the old and new values; listeners are notified only when the
    // value actually changes. The property name string must match the enabledProperty in the
    // annotation, and the same holds for the three setters below and setCopySrcButtonEnabled.
    boolean old = isDelSrcButtonEnabled();
    this.delSrcButtonEnabled = enabled;
    firePropertyChange("delSrcButtonEnabled", old, isDelSrcButtonEnabled());
  }

  /**
   * Called by the edit source button
   */
  @Action(enabledProperty = "editSrcButtonEnabled")
  public void editSrcAction() {
    assert localPlatform != null : "PlatformDialog: editSrcAction called before setPlatform";
    // With nothing selected, for example after a double click on empty space, the action does
    // nothing.
    Source src = (Source) sourcesList.getSelectedValue();
    if (src != null) {
      SourcesDialog dlg = new SourcesDialog(this, true, localPlatform);
      // The dialog edits a copy, so cancelling leaves the listed source unchanged.
      dlg.setSource(src.copy());
      dlg.setVisible(true);
      if (dlg.getReturnStatus() == RET_OK) {
        // replace the edited source at its original position
        int index = sourcesModel.indexOf(src);
        sourcesModel.remove(src);
        src = dlg.getSource();
        sourcesModel.add(index, src);
        platformName.setEnabled(false);
        platformType.setEnabled(false);
      }
      // Reselects the new source after OK, or the unchanged original after cancel.
      sourcesList.setSelectedValue(src, true);
    }
  }
  /**
   * Backs the editSrcButtonEnabled property that enables the edit action and its double-click
   * path.
   */
  private boolean editSrcButtonEnabled = false;

  /**
   * @return the editSrcButtonEnabled
   */
  public boolean isEditSrcButtonEnabled() {
    return editSrcButtonEnabled;
  }

  /**
   * @param enabled the editSrcButtonEnabled to set
   */
  public void setEditSrcButtonEnabled(boolean enabled) {
    boolean old = isEditSrcButtonEnabled();
    this.editSrcButtonEnabled = enabled;
    firePropertyChange("editSrcButtonEnabled", old, isEditSrcButtonEnabled());
  }

  /**
   * Backs the upButtonEnabled property; it is true only while the list holds at least two sources.
   */
  private boolean upButtonEnabled = false;

  /**
   * @return the upButtonEnabled
   */
  public boolean isUpButtonEnabled() {
    return upButtonEnabled;
  }

  /**
   * @param enabled the upButtonEnabled to set
   */
  public void setUpButtonEnabled(boolean enabled) {
    boolean old = isUpButtonEnabled();
    this.upButtonEnabled = enabled;
    firePropertyChange("upButtonEnabled", old, isUpButtonEnabled());
  }
  /**
   * Backs the downButtonEnabled property; it follows the same two-source rule as the up button.
   */
  private boolean downButtonEnabled = false;

  /**
   * @return the downButtonEnabled
   */
  public boolean isDownButtonEnabled() {
    return downButtonEnabled;
  }

  /**
   * @param enabled the downButtonEnabled to set
   */
  public void setDownButtonEnabled(boolean enabled) {
    boolean old = isDownButtonEnabled();
    this.downButtonEnabled = enabled;
    firePropertyChange("downButtonEnabled", old, isDownButtonEnabled());
  }
  /**
   * Backs the copySrcButtonEnabled property that enables copySelectedSource through its
   * annotation.
   */
  private boolean copySrcButtonEnabled = false;

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton addSrcButton;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton cancelButton;
  private javax.swing.JButton delSrcButton;
  private javax.swing.JButton downButton;
  private javax.swing.JButton editSrcButton;
  private javax.swing.JComboBox launchPlatCombo;
  private javax.swing.JButton okButton;
  private javax.swing.JPanel platPropertiesPanel;
  private javax.swing.JTextArea platformDesc;
  private javax.swing.JLabel platformDescLabel;
  private javax.swing.JScrollPane platformDescScroll;
  private javax.swing.JTextField platformID;
  private javax.swing.JLabel platformIDLabel;
  private javax.swing.JCheckBox platformLaunchableFlag;
  private javax.swing.JComboBox platformName;
  private javax.swing.JLabel platformNameLabel;
  private javax.swing.JCheckBox platformTowableFlag;
  private javax.swing.JComboBox platformType;
  private javax.swing.JLabel platformTypeLabel;
  private javax.swing.JLabel repeatLabel;
  private javax.swing.JFormattedTextField repeatTextField;
  private javax.swing.JLabel requiredText;
  private javax.swing.JLabel sourcesLabel;
  private javax.swing.JList sourcesList;
  private javax.swing.JScrollPane sourcesScroll;
  private javax.swing.JComboBox towPlatCombo;
  private javax.swing.JButton trackDefButton;
  private javax.swing.JTextField trackDescTextField;
  private javax.swing.JButton upButton;
  private javax.swing.JButton copyButton;
  // End of variables declaration//GEN-END:variables

  public boolean isCopySrcButtonEnabled() {
    return copySrcButtonEnabled;
  }

  /**
   * Fires copySrcButtonEnabled only on a real change, so the copy button's enabled state follows
   * this value.
   */
  public void setCopySrcButtonEnabled(boolean enabled) {
    boolean old = isCopySrcButtonEnabled();
    this.copySrcButtonEnabled = enabled;
    firePropertyChange("copySrcButtonEnabled", old, isCopySrcButtonEnabled());
  }
  
  /**
   * Moves the selected source one place up by rewriting priorities rather than list positions. The
   * selected source takes the previous source's priority minus 1, and every earlier source drops
   * by 2, or by 3 when it is already at or below that value.
   */
  @Action(enabledProperty = "upButtonEnabled")
  public void upSourceAction() {
    assert sourcesList != null : "SourceAction: sourcelist is not initialized.";
    logger.debug("User pressed up arrow.");
    Source src = (Source) sourcesList.getSelectedValue();
    if (src != null) {
      int srcIndex = sourcesModel.indexOf(src);
      logger.debug(" - source " + src.toString() + " index = " + srcIndex);

      // The first source cannot move up, so index 0 does nothing.
      if (srcIndex > 0) {
        Source prevSrc = sourcesModel.get(srcIndex - 1);
        // For example, with priorities 5, 6 and 7 at indices 0 to 2 and index 2 selected, the
        // previous source has 6, so the target is 5. Index 0 holds 5, which is at or below 5, so
        // it drops by 3 to 2, and the selected source becomes 5: the result is 2, 6, 5.
        int prevSrcPri = prevSrc.getPriority() - 1;
        logger.debug(" - prev source " + prevSrc.toString() + " pri = " + prevSrcPri);
        // The loop stops before the previous source, so neither that source nor the selected one
        // is shifted here.
        for (int i = 0; i < srcIndex - 1; i++) {
          Source eleMove = sourcesModel.get(i);
          if (eleMove.getPriority() <= prevSrcPri) {
            eleMove.setPriority(eleMove.getPriority() - 3);
          } else {
            eleMove.setPriority(eleMove.getPriority() - 2);
          }
          logger.debug(" - list source " + eleMove.toString() + " pri = " + eleMove.getPriority());
        }
        src.setPriority(prevSrcPri);
        logger.debug("source priority set to " + src.getPriority());
        // Called after all the priorities change so the list redraws with the new values, then the
        // moved source is reselected.
        sourcesModel.crazyRefresh();
        sourcesList.setSelectedValue(src, true);
      }
    }
  }

  /**
   * Mirrors the up action. The selected source takes the next source's priority plus 1, and every
   * later source rises by 2, or by 3 when it is already above that value.
   */
  @Action(enabledProperty = "downButtonEnabled")
  public void downSourceAction() {
    assert sourcesList != null : "SourceAction: sourcelist is not initialized.";
    logger.debug("User pressed down arrow.");
    Source src = (Source) sourcesList.getSelectedValue();
    if (src != null) {
      int srcIndex = sourcesModel.indexOf(src);
      logger.debug(" - source " + src.toString() + " index = " + srcIndex);

      // The last source cannot move down.
      if (srcIndex < sourcesModel.size() - 1) {
        Source nextSrc = sourcesModel.get(srcIndex + 1);
        // For example, with priorities 5, 6 and 7 and index 0 selected, the next source has 6, so
        // the target is 7. Index 2 holds 7, which is not above 7, so it rises by 2 to 9, and the
        // selected source becomes 7: the result is 7, 6, 9.
        int nextSrcPri = nextSrc.getPriority() + 1;
        logger.debug(" - next source " + nextSrc.toString() + " pri = " + nextSrcPri);
        // The loop walks from the end back to just after the next source, leaving that source and
        // the selected one for the line below.
        for (int i = sourcesModel.size() - 1; i > srcIndex + 1; i--) {
          Source eleMove = sourcesModel.get(i);
          if (eleMove.getPriority() > nextSrcPri) {
            eleMove.setPriority(eleMove.getPriority() + 3);
          } else {
            eleMove.setPriority(eleMove.getPriority() + 2);
          }

          logger.debug(" - list source " + eleMove.toString() + " pri = " + eleMove.getPriority());
        }
        src.setPriority(nextSrcPri);
        logger.debug("source priority set to " + src.getPriority());
        sourcesModel.crazyRefresh();
        sourcesList.setSelectedValue(src, true);
      }
    }
  }

  /**
   * Called by the tow flag on the dialog box
   */
  @Action
  public void towAction() {
    // Only enables or disables the tow combo; the towwer itself is written by the OK handler.
    towPlatCombo.setEnabled(platformTowableFlag.isSelected());
  }

  /**
   * Called by the tow combo box event
   */
  @Action
  public void selectTowPlat() {
    // nothing to do on tow platform selection
  }

  /**
   * Repositions the platform against its stored launcher and recomputes its track and source
   * times. It is a no-op when the launcher id is empty or not found in the scenario.
   */
  private void updateLaunchTimePosition()
  {
    Platform p = globalScene.findPlatformByID(localPlatform.getLauncher());
    if (p != null) {
      logger.info("updateLaunchPosition found launcher " + p);
     localPlatform.getTrackDef().randomizeTimes(p.getTrackDef());
     // The launch position is derived from the launcher platform and bounded by the scenario's
     // operational area.
     localPlatform.updateLaunchPosition(p, globalScene.getOperationalArea());
     localPlatform.updateSourceTimes();
     // Applying a launcher locks type and name, just as the source and track edits do.
     platformName.setEnabled(false);
     platformType.setEnabled(false);
     return;
    }
  }
  
  @Action(enabledProperty = "copySrcButtonEnabled")
  public void copySelectedSource() {
    // Appends a copy of the selected source with a new id and a priority above all the others,
    // then refreshes the button states.
    assert localPlatform != null : "PlatformDialog: editSrcAction called before setPlatform";
    Source src = (Source) sourcesList.getSelectedValue();
    if (src != null) {
      Source newSrc = src.copy();
      String newId = newSrc.getId();

      int num = 0;
      // digit runs of the id; the last one is the number to increment
      String[] endNums = newId.split("\\D+");

      // Holds the ids already in the list, which the loop below checks each candidate against.
      Set<String> idSet = new HashSet<>();
      for (Source aSrc : sourcesModel) {
        idSet.add(aSrc.getId());
      }

      boolean tryAgain = true;
      while (tryAgain) {
        try {
          if (endNums.length > 0) {
            // For "src12" the last group is "12", so the base becomes "src" and num becomes 13,
            // giving "src13". A digit group too large for an int throws NumberFormatException, so
            // num only goes up by 1 and the base keeps its digits.
            String endedNum = endNums[endNums.length - 1];
            int tempNum = Integer.parseInt(endedNum);
            newId = newId.substring(0, newId.lastIndexOf(endedNum));
            num = tempNum + 1;
          } else {
            // With no digit groups, num counts up from 0, so "abc" first tries "abc1".
            num++;
          }
        } catch (NumberFormatException ignore) {
          num++;
        }
        tryAgain = idSet.contains(newId + String.valueOf(num));
        if (tryAgain) {
          // After a collision the groups are cleared, so each later pass only adds 1 to num on the
          // already trimmed base. If "src13" is taken, the next try is "src14".
          endNums = new String[0];  //reset the numbers
        }
      }
      newSrc.setId(newId + String.valueOf(num));
      // Collections.max picks the greatest source of the platform's raw list by Source's natural
      // ordering, and the copy's priority is set to that source's priority plus 1. The list is not
      // empty here because a source is selected.
      newSrc.setPriority(java.util.Collections.max(localPlatform.getSourcesRaw()).getPriority() + 1);
      sourcesModel.add(newSrc);
    }
    // These run whether or not a copy was made, so the buttons always reflect the current list
    // size.
    setDelSrcButtonEnabled(sourcesModel.size() > 0);
    setEditSrcButtonEnabled(sourcesModel.size() > 0);
    setCopySrcButtonEnabled(sourcesModel.size() > 0);
    setUpButtonEnabled(sourcesModel.size() > 1);
    setDownButtonEnabled(sourcesModel.size() > 1);
  }

}
