/*
 * Shows one Source of a Platform for editing in a Swing dialog: a type combo filled from
 * ModeTable's source types for the platform, a name combo filled with the names for the chosen
 * type, a description text area, and a mode list shown through a FancyListModel built from the
 * source's raw mode list. Callers construct it, call setSource, make it visible, then read
 * getReturnStatus and getSource. Choosing a new type or name writes into the source at once and
 * reapplies ModeTable defaults, while OK copies the combo values and description text into the
 * source. Mode buttons run the @Action methods, whose enabled state follows four boolean
 * properties that are recomputed after every change to the list.
 */
package msmt.nemo.view;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import msmt.model.Mode;
import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.Source;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * A dialog used to select sources from a predefined list allows the user to construct ad hoc source definitions. A
 * simple editor displays any active modes.
 *
 * @see Source
 */
public class SourcesDialog extends JDialog {

  private static final long serialVersionUID = -1179790449201594622L;
  /**
   * A return status code - returned if Cancel button has been pressed
   */
  public static final int RET_CANCEL = 0;
  /**
   * A return status code - returned if OK button has been pressed
   */
  public static final int RET_OK = 1;
  /**
   * A return status code - to convey status information to the calling object.
   */
  private int returnStatus = RET_CANCEL;

  /**
   * A pointer to the master platform for the current scenario
   */
  private final Platform globalPlatform;

  /**
   * A local copy of the current source in the view
   */
  private Source localSource;

  /**
   * a fancy list model that is on top of the source's ArrayList&lt;Mode&gt; modes.
   */
  private FancyListModel<Mode> modesModel;

  /**
   * local logger
   */
  private static final Logger logger =
          LogManager.getLogger(SourcesDialog.class);

  /**
   * Creates a new instance of SourcesDialog: a JDialog for displaying and editing a source of a platform.
   *
   * @param parent The parent frame of the dialog.
   * @param modal  Is this a modal dialog.
   * @param plat   parent platform object.
   */
  public SourcesDialog(Frame parent, boolean modal, Platform plat) {
    // The parent only sets ownership and modality; everything else is built after this.
    super(parent, modal);

    // Widgets must exist before init fills typeChooser and before setLocationRelativeTo;
    // initComponents runs before globalPlatform is assigned, so it must not use the platform.
    initComponents();
    // Runs after pack inside initComponents, so the packed size is used to centre the dialog on
    // the parent.
    setLocationRelativeTo(parent);

    // Checked only when assertions are enabled; otherwise a null platform fails in init at
    // globalPlatform.getName().
    assert (plat != null): "SourcesDialog passed a null platform object";
    // parent platform
    this.globalPlatform = plat;

    // Selecting the first type fires typeChooser's listener, but localSource is still null here,
    // so that listener changes nothing.
    init();
  }

  /**
   * Creates a new instance of SourcesDialog: a JDialog for displaying and editing a source of a platform.
   *
   * @param parent The parent dialog.
   * @param modal  Is this a modal dialog.
   * @param plat   parent platform object.
   */
  public SourcesDialog(Dialog parent, boolean modal, Platform plat) {
    super(parent, modal);

    initComponents();
    setLocationRelativeTo(parent);

    assert (plat != null): "SourcesDialog passed a null platform object";
    // parent platform
    this.globalPlatform = plat;
    init();
  }

  /**
   * Fills the type combo with the source types ModeTable lists for this platform's name; with no
   * types it reports an error and closes with RET_CANCEL, so the constructor still returns a
   * disposed dialog that reports cancel.
   */
  private void init() {
    // get platform specific source types
    for (String s : ModeTable.getSourceTypeList(globalPlatform.getName())) {
      typeChooser.addItem(s);
    }

    if (typeChooser.getItemCount() == 0) {
      // The dialog is not yet visible here, so the message is shown before the caller ever opens
      // it.
      JOptionPane.showMessageDialog(this,
              "No Source types for this platform available from PSM table",
              "Sources Error",
              JOptionPane.ERROR_MESSAGE);
      doClose(RET_CANCEL);
      return;
    }

    // Gives the combo a defined first selection so setSource can read a type for a new source.
    typeChooser.setSelectedIndex(0);
  }

  /**
   * Sets the source to be edited within the source dialog.
   *
   * @param src Source to set within the dialog.
   */
  public void setSource(Source src) {

    // Checked only with assertions enabled; a null source would otherwise fail at getModesRaw.
    assert (src != null): "SourcesDialog: setSource passed a null object";

    localSource = src;
    // A new model is built for each source, so a second call shows the second source's modes and
    // the old model is dropped.
    modesModel = new FancyListModel<>(localSource.getModesRaw());
    modeList.setModel(modesModel);

    // An empty name marks a new source: it gets the selected type, the first name for that type,
    // the current date and time as description, and ModeTable's defaults, which may add modes.
    if (localSource.getName().isEmpty()) {
      // configure the source name and type
      String type = (String) typeChooser.getSelectedItem();

      // Refilling the name combo fires sourceName's listener, and because localSource is now set
      // and the combo is enabled, that listener also applies name, description and defaults; the
      // lines below then set them again from the final selection.
      fillSourceNameCombo(type);

      // set description
      DateFormat df = DateFormat.getDateTimeInstance();

      localSource.setName((String) sourceName.getSelectedItem());
      localSource.setType(type);
      localSource.setDescription(df.format(new Date()));
      // Called after name and type are set, since the defaults are chosen from the source's name
      // on this platform.
      ModeTable.setDefaultsForSourceName(localSource, globalPlatform);
      modesModel.refresh();
    } else {

      // make sure we have an ID.
      if (localSource.getId().isEmpty()) {
        // An existing source with an empty ID gets one from the platform; the user is warned
        // because the scenario must be saved to keep it.
        JOptionPane.showMessageDialog(this,
                "Source ID being generated.  Please save scenario to update",
                "Source ID Missing",
                JOptionPane.WARNING_MESSAGE);
        globalPlatform.checkAndUpdateSourceID(localSource);
      }

      // turn off the name.. it's set and we don't like to change sources
      sourceName.setEnabled(false);
      // Both combos are disabled before they are refilled and selected, because both listeners act
      // only when their combo is enabled; this keeps an existing source's name, description and
      // modes from being reset.
      typeChooser.setEnabled(false);

      // get up predefined list.  All names of the source's type.
      fillSourceNameCombo(localSource.getType());

      sourceName.setSelectedItem(localSource.getName());
      typeChooser.setSelectedItem(localSource.getType());

      modesModel.refresh();
    }
    System.out.println(" size of model = " + modesModel.size());
    System.out.println(" size of source model = " + src.getModesRaw().size());


    // Pushes the source's current values into the widgets for both branches; the description area
    // shows the date stamp for a new source.
    sourceName.setSelectedItem(localSource.getName());
    typeChooser.setSelectedItem(localSource.getType());
    description.setText(localSource.getDescription());

    // Delete and edit need one mode, moving needs two: for example with one mode, delete and edit
    // are on and up and down are off.
    setDelModeButtonEnabled(modesModel.size() > 0);
    setEditModeButtonEnabled(modesModel.size() > 0);
    setUpButtonEnabled(modesModel.size() > 1);
    setDownButtonEnabled(modesModel.size() > 1);

    // Selecting the first mode gives the edit, delete and move actions a target without a click.
    if (modesModel.size() > 0) {
      modeList.setSelectedIndex(0);
    }
  }

  /**
   * Gets a reference to the edited source
   *
   * @return a reference to the source being edited.
   */
  public Source getSource() {
    // Returns the same object given to setSource, not a copy, so type and name changes made
    // through the combos are already in it even after Cancel.
    assert (localSource != null): "SourcesDialog: getSource called before setSource";
    return localSource;
  }

  /**
   * Return the status, either RET_OK or RET_CANCEL
   *
   * @return the return status of the dialog.
   */
  public int getReturnStatus() {
    // RET_CANCEL unless the OK button closed the dialog, because the field starts at RET_CANCEL
    // and every other close path passes RET_CANCEL.
    return returnStatus;
  }

  /**
   * Refills the name combo for one type and always leaves an item selected; with no names for the
   * type the only item is "No Sources", which callers then store as the source name.
   */
  private void fillSourceNameCombo(final String type) {
    // configure the source name and type
    sourceName.removeAllItems();

    // get up predefined list.  All names of type specified
    for (String name :
            ModeTable.getSourceNameList(globalPlatform.getName(), type)) {
      // Each add and the removal above fire sourceName item events, which reach
      // sourceNameItemStateChanged; that handler acts only when localSource is set and the combo
      // is enabled.
      sourceName.addItem(name);
    }
    if (sourceName.getItemCount() == 0) {
      // at least 1 name is required.
      sourceName.addItem("No Sources");
    }
    // set first selected name
    sourceName.setSelectedIndex(0);
  }

  /**
   * initialize the screen components
   */
  private void initComponents() {
    // Every widget is created first so the layout groups below can reference all of them.
    okButton = new JButton();
    cancelButton = new JButton();
    sourcePropsPanel = new JPanel();
    typeLabel = new JLabel();
    typeChooser = new JComboBox<>();
    nameLabel = new JLabel();
    descriptionLabel = new JLabel();
    descScroll = new JScrollPane();
    description = new JTextArea();
    modeLabel = new JLabel();
    modeScroll = new JScrollPane();
    modeList = new JList<>();
    addModeButton = new JButton();
    delModeButton = new JButton();
    editModeButton = new JButton();
    sourceName = new JComboBox<>();
    upModeButton = new JButton();
    downModeButton = new JButton();

    // Titles and button texts come from the MammalApp resource map for this class, looked up by
    // the keys given in each getString call.
    ResourceMap resourceMap =
            Application.getInstance(MammalApp.class).getContext().
                    getResourceMap(SourcesDialog.class);
    setTitle(resourceMap.getString("Form.title"));
    setName("Form");
    // Closing with the window control counts as Cancel, so returnStatus stays RET_CANCEL.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    okButton.setText(resourceMap.getString("okButton.text"));
    okButton.setName("okButton");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    cancelButton.setText(resourceMap.getString("cancelButton.text"));
    cancelButton.setName("cancelButton");
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    sourcePropsPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("sourcePropsPanel.border.title"))); // NOI18N
    sourcePropsPanel.setName("sourcePropsPanel");

    typeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    typeLabel.setText(resourceMap.getString("typeLabel.text"));
    typeLabel.setName("typeLabel");

    typeChooser.setName("typeChooser");
    typeChooser.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        typeChooserItemStateChanged(evt);
      }
    });

    nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    nameLabel.setText(resourceMap.getString("nameLabel.text"));
    nameLabel.setName("nameLabel");

    descriptionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    descriptionLabel.setText(resourceMap.getString("descriptionLabel.text"));
    descriptionLabel.setName("descriptionLabel");

    descScroll.setName("descScroll");

    description.setColumns(20);
    description.setRows(5);
    description.setName("description");
    descScroll.setViewportView(description);

    modeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    modeLabel.setText(resourceMap.getString("modeLabel.text"));
    modeLabel.setVerticalAlignment(SwingConstants.TOP);
    modeLabel.setName("modeLabel");
    modeLabel.setVerticalTextPosition(SwingConstants.TOP);

    modeScroll.setName("modeScroll");

    // Single selection keeps getSelectedValue to one mode, which every mode action assumes.
    modeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    modeList.setName("modeList");
    modeList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        modeListMouseClicked(evt);
      }
    });
    modeScroll.setViewportView(modeList);

    // The action map links the buttons below to this class's @Action methods by method name, and
    // each action's enabled state follows the property named in its enabledProperty.
    ActionMap actionMap =
            Application.getInstance(MammalApp.class).getContext().
                    getActionMap(SourcesDialog.class, this);
    // setText after setAction replaces the text the action supplied with the resource string.
    addModeButton.setAction(actionMap.get("addModeAction"));
    addModeButton.setText(resourceMap.getString("addModeButton.text"));
    addModeButton.setName("addModeButton");

    delModeButton.setAction(actionMap.get("delModeAction"));
    delModeButton.setText(resourceMap.getString("delModeButton.text"));
    delModeButton.setName("delModeButton");

    editModeButton.setAction(actionMap.get("editModeAction"));
    editModeButton.setText(resourceMap.getString("editModeButton.text"));
    editModeButton.setToolTipText(null);
    editModeButton.setName("editModeButton");

    sourceName.setName("sourceName");
    sourceName.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        sourceNameItemStateChanged(evt);
      }
    });

    upModeButton.setAction(actionMap.get("upModeAction"));
    upModeButton.setText(resourceMap.getString("upModeButton.text"));
    upModeButton.setActionCommand(resourceMap.getString("upModeButton.actionCommand"));
    upModeButton.setName("upModeButton");

    downModeButton.setAction(actionMap.get("downModeAction"));
    downModeButton.setText(resourceMap.getString("downModeButton.text"));
    downModeButton.setActionCommand(resourceMap.getString("downModeButton.actionCommand"));
    downModeButton.setName("downModeButton");

    // Panel layout: labels in a right-aligned column, then the type and name combos, the
    // description, and the mode list with its buttons to its right.
    GroupLayout sourcePropsPanelLayout = new GroupLayout(sourcePropsPanel);
    sourcePropsPanel.setLayout(sourcePropsPanelLayout);
    sourcePropsPanelLayout.setHorizontalGroup(
            sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, sourcePropsPanelLayout.createSequentialGroup().addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sourcePropsPanelLayout.createSequentialGroup().addContainerGap().addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE).addComponent(descriptionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(modeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addGroup(GroupLayout.Alignment.TRAILING, sourcePropsPanelLayout.createSequentialGroup().addContainerGap().addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(typeChooser, 0, 257, Short.MAX_VALUE).addComponent(sourceName, 0, 257, Short.MAX_VALUE).addComponent(descScroll, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE).addGroup(sourcePropsPanelLayout.createSequentialGroup().addComponent(modeScroll, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(downModeButton, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE).addComponent(upModeButton, 0, 0, Short.MAX_VALUE).addComponent(delModeButton, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE).addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(editModeButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(addModeButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE))))).addContainerGap()));

    // The add, delete, up and down buttons get one shared width.
    sourcePropsPanelLayout.linkSize(SwingConstants.HORIZONTAL,
            new Component[]{addModeButton, delModeButton, downModeButton, upModeButton});

    sourcePropsPanelLayout.setVerticalGroup(
            sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sourcePropsPanelLayout.createSequentialGroup().addContainerGap().addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(typeChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(typeLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(sourceName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(nameLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(descScroll, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addComponent(descriptionLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(sourcePropsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sourcePropsPanelLayout.createSequentialGroup().addComponent(addModeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(delModeButton).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(upModeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(downModeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 49, Short.MAX_VALUE).addComponent(editModeButton)).addComponent(modeLabel).addComponent(modeScroll, GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)).addContainerGap()));

    // The same four buttons get one shared height.
    sourcePropsPanelLayout.linkSize(SwingConstants.VERTICAL,
            new Component[]{addModeButton, delModeButton, downModeButton, upModeButton});

    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(261, Short.MAX_VALUE).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelButton).addContainerGap()).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(sourcePropsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

    // OK and Cancel share one width.
    layout.linkSize(SwingConstants.HORIZONTAL,
            new Component[]{cancelButton, okButton});

    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(sourcePropsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton).addComponent(cancelButton)).addContainerGap()));

    // Sizes the dialog to its preferred layout before the constructor positions it.
    pack();
  }

  /**
   * A callback function that stores the dialog's name, type and description in the local source and closes the
   * dialog.
   *
   * @param evt - click event (unused)
   */
  private void okButtonActionPerformed(ActionEvent evt) {
    // The combos of a new source and the text area are copied into the source only here; the mode
    // list needs no copy because it was edited through the model.
    assert (localSource != null): "SourcesDialog: OK Action called before setSource";
    // An edited source keeps its own name and type: setSource locked the combos, which may not
    // hold them when they are not in the table.
    if (sourceName.isEnabled()) {
      localSource.setName((String) sourceName.getSelectedItem());
      localSource.setType((String) typeChooser.getSelectedItem());
    }
    localSource.setDescription(description.getText());
    // Status is recorded before the dialog hides, so a caller blocked on a modal setVisible reads
    // RET_OK.
    doClose(RET_OK);
  }

  /**
   * Handle the options dialogue Cancel button by closing the dialogue without updating the parent object.
   *
   * @param evt - click event (unused)
   */
  private void cancelButtonActionPerformed(ActionEvent evt) {
    doClose(RET_CANCEL);
  }

  /**
   * Closes the dialog
   *
   * @param evt - close event (unused)
   */
  private void closeDialog(WindowEvent evt) {
    // Routes the window-closing event to the same path as Cancel.
    doClose(RET_CANCEL);
  }

  /**
   * A callback that updates the local source whenever we make a new source selection.
   *
   * @param evt The event that generated the callback.
   */
  private void sourceNameItemStateChanged(ItemEvent evt) {
    // Ignored until setSource has run, which covers the events fired while init fills the type
    // combo.
    if (localSource != null) {
      // A selection change fires DESELECTED for the old item and SELECTED for the new one, so only
      // SELECTED is handled; a disabled combo, as for an existing source, is ignored.
      if (evt.getStateChange() == ItemEvent.SELECTED
              && sourceName.isEnabled()) {
        localSource.setName((String) sourceName.getSelectedItem());
        DateFormat df = DateFormat.getDateTimeInstance();
        // A new name resets the description to the current date and time and replaces the modes
        // with ModeTable's defaults for that name.
        localSource.setDescription(df.format(new Date()));
        ModeTable.setDefaultsForSourceName(localSource, globalPlatform);
        modesModel.refresh();
        // Defaults may change the mode count, so button states are recomputed as in setSource.
        setDelModeButtonEnabled(modesModel.size() > 0);
        setEditModeButtonEnabled(modesModel.size() > 0);
        setUpButtonEnabled(modesModel.size() > 1);
        setDownButtonEnabled(modesModel.size() > 1);
      }
    }
  }

  /**
   * An action performed whenever a new mode-type menu option has been selected. Grabs the list of available sources
   * from the mode table, and lists those sources in the selection combo box
   *
   * @param evt - item selection event
   */
  private void typeChooserItemStateChanged(ItemEvent evt) {
    // The same guards as the name handler: nothing before setSource, nothing while disabled, and
    // only the SELECTED half of a change.
    if (localSource != null) {
      if (typeChooser.isEnabled()
              && evt.getStateChange() == ItemEvent.SELECTED) {
        String type = (String) typeChooser.getSelectedItem();
        // The name list depends on the type, so it is refilled first and its first entry becomes
        // the source name.
        fillSourceNameCombo(type);

        localSource.setName((String) sourceName.getSelectedItem());
        localSource.setType(type);

        //set description
        DateFormat df = DateFormat.getDateTimeInstance();
        localSource.setDescription(df.format(new Date()));
        // Runs after name and type are both set, so the defaults match the new pair.
        ModeTable.setDefaultsForSourceName(localSource, globalPlatform);
        modesModel.refresh();
        setDelModeButtonEnabled(modesModel.size() > 0);
        setEditModeButtonEnabled(modesModel.size() > 0);
        setUpButtonEnabled(modesModel.size() > 1);
        setDownButtonEnabled(modesModel.size() > 1);
      }
    }
  }

  /**
   * A double click on the list edits the selected mode; it calls editModeAction directly, which
   * then needs a selected mode to do anything.
   */
  private void modeListMouseClicked(MouseEvent evt) {
    if (evt.getClickCount() == 2) {
      // A double click.  edit the mode
      editModeAction();
    }
  }

  /**
   * Close the dialog
   *
   * @param retStatus A return status code, RET_OK or RET_CANCEL
   */
  private void doClose(int retStatus) {
    // The status must be stored before hiding, because hiding a modal dialog returns control to
    // the caller that reads it.
    returnStatus = retStatus;
    setVisible(false);
    dispose();
  }

  /**
   * Brings a dialog to edit a new mode
   */
  @Action
  public void addModeAction() {
    // New modes need a named source, since ModeDialog receives the source itself.
    assert (localSource != null): "SourcesDialog: addModeAction called before setSource";
    assert (!localSource.getName().isEmpty()):
            "SourcesDialog: addModeAction localsource not initialized";

    ModeDialog dlg =
            new ModeDialog(this, true, globalPlatform, localSource);
    // A new mode starts with the platform's start time and duration.
    dlg.setMode(new Mode(globalPlatform.getStartTime(),
            globalPlatform.getDuration()));
    dlg.setVisible(true);
    // Any status but RET_OK leaves the list unchanged.
    if (dlg.getReturnStatus() == ModeDialog.RET_OK) {
      // The new mode is appended at the end of the list.
      modesModel.add(dlg.getMode());
      setDelModeButtonEnabled(true);
      setEditModeButtonEnabled(true);
      setUpButtonEnabled(modesModel.size() > 1);
      setDownButtonEnabled(modesModel.size() > 1);
      modesModel.refresh();
    }
  }
  /**
   * The value of the property delModeButtonEnabled
   */
  private boolean delModeButtonEnabled = false;

  /**
   * Gets the value of delModeButtonEnabled
   *
   * @return true if the del mode button should be enabled.
   */
  public boolean isDelModeButtonEnabled() {
    return delModeButtonEnabled;
  }

  /**
   * Sets the value of delModeButtonEnabled
   *
   * @param b True if the delete mode button should be enabled.
   */
  public void setDelModeButtonEnabled(boolean b) {
    // The old value is passed so the framework's bound action updates its enabled state; a boolean
    // property change is fired only when the value actually changes.
    boolean old = isDelModeButtonEnabled();
    this.delModeButtonEnabled = b;
    firePropertyChange("delModeButtonEnabled", old, isDelModeButtonEnabled());
  }

  /**
   * Deletes the currently selected mode from the mode model.
   */
  @Action(enabledProperty = "delModeButtonEnabled")
  public void delModeAction() {
    // Does nothing without a selection; after removal the button states are recomputed from the
    // new size, for example removing the last of two modes turns up and down off.
    Mode mode = (Mode) modeList.getSelectedValue();
    if (mode != null) {
      modesModel.remove(mode);
      setDelModeButtonEnabled(modesModel.size() > 0);
      setEditModeButtonEnabled(modesModel.size() > 0);
      setUpButtonEnabled(modesModel.size() > 1);
      setDownButtonEnabled(modesModel.size() > 1);
      modesModel.refresh();
    }
  }

  /**
   * Edit mode currently selected within the mode model.
   */
  @Action(enabledProperty = "editModeButtonEnabled")
  public void editModeAction() {
    assert (localSource != null): "SourcesDialog: editModeAction called before setSource";
    // Without a selected mode nothing opens and the selection is not touched.
    Mode mode = (Mode) modeList.getSelectedValue();
    if (mode != null) {
      ModeDialog dlg =
              new ModeDialog(this, true, globalPlatform, localSource);
      // The dialog edits a copy, so Cancel leaves the listed mode unchanged.
      dlg.setMode(mode.copy());
      dlg.setVisible(true);
      if (dlg.getReturnStatus() == ModeDialog.RET_OK) {
        // replace the original mode with the edited version
        int index = modesModel.indexOf(mode);
        modesModel.remove(mode);
        mode = dlg.getMode();
        modesModel.add(index, mode);
        modesModel.refresh();
      }

      // keep the current mode selected
      modeList.setSelectedValue(mode, true);
    }
  }
  /**
   * The value of the property editModeButtonEnabled
   */
  private boolean editModeButtonEnabled = false;

  /**
   * Gets the value of editModeButtonEnabled
   *
   * @return true if the edit mode button is to be enabled.
   */
  public boolean isEditModeButtonEnabled() {
    return editModeButtonEnabled;
  }

  /**
   * Sets the value of editModeButtonEnabled
   *
   * @param b True if the edit mode button is to be enabled
   */
  public void setEditModeButtonEnabled(boolean b) {
    boolean old = isEditModeButtonEnabled();
    this.editModeButtonEnabled = b;
    firePropertyChange("editModeButtonEnabled", old, isEditModeButtonEnabled());
  }
  /**
   * The value of the property upButtonEnabled
   */
  private boolean upButtonEnabled = false;

  /**
   * Gets the value of upButtonEnabled
   *
   * @return true if the up button is to be enabled
   */
  public boolean isUpButtonEnabled() {
    return upButtonEnabled;
  }

  /**
   * Sets the value of upButtonEnabled
   *
   * @param b True if the up button is to be enabled.
   */
  public void setUpButtonEnabled(boolean b) {
    // Same pattern as the other enabled setters: update the field, then fire the change the up
    // action listens to.
    boolean old = isUpButtonEnabled();
    this.upButtonEnabled = b;
    firePropertyChange("upButtonEnabled", old, isUpButtonEnabled());
  }
  /**
   * The value of the property downButtonEnabled
   */
  private boolean downButtonEnabled = false;

  /**
   * Created in initComponents; modeList, sourceName and typeChooser are raw types, so their
   * selected values are cast to Mode or String wherever they are read.
   */
  private JButton addModeButton;
  private JButton cancelButton;
  private JButton delModeButton;
  private JScrollPane descScroll;
  private JTextArea description;
  private JLabel descriptionLabel;
  private JButton downModeButton;
  private JButton editModeButton;
  private JLabel modeLabel;
  private JList modeList;
  private JScrollPane modeScroll;
  private JLabel nameLabel;
  private JButton okButton;
  private JComboBox sourceName;
  private JPanel sourcePropsPanel;
  private JComboBox typeChooser;
  private JLabel typeLabel;
  private JButton upModeButton;

  /**
   * Gets the value of downButtonEnabled
   *
   * @return true if the down button is to be enabled.
   */
  public boolean isDownButtonEnabled() {
    return downButtonEnabled;
  }

  /**
   * Sets the value of downButtonEnabled
   *
   * @param b True if the down button is to be enabled.
   */
  public void setDownButtonEnabled(boolean b) {
    // Fires the change that the down action's enabled state follows.
    boolean old = isDownButtonEnabled();
    this.downButtonEnabled = b;
    firePropertyChange("downButtonEnabled", old, isDownButtonEnabled());
  }

  /**
   * Moves the selected mode up in priority.
   */
  @Action(enabledProperty = "upButtonEnabled")
  public void upModeAction() {
    // Moves the selected mode ahead of its predecessor by changing priorities, not list positions,
    // then refreshes and reselects it.
    assert (localSource != null): "SourcesDialog: editModeAction called before setSource";
    logger.debug("User pressed up arrow.");

    Mode mode = (Mode) modeList.getSelectedValue();
    if (mode != null) {
      int modeIndex = modesModel.indexOf(mode);
      logger.debug(" - mode " + mode.toString() + " index = " + modeIndex);

      // Index 0 has no predecessor, so the first mode is left alone.
      if (modeIndex > 0) {
        Mode prevMode = modesModel.get(modeIndex - 1);
        // The selected mode will take one less than its predecessor's priority, so its value ends
        // just below the predecessor's.
        int prevModePri = prevMode.getPriority() - 1;
        logger.debug(" - prev mode " + prevMode.toString() +
                " pri = " + prevModePri);
        // shift the modes above the previous mode further up to make room.
        for (int i = 0; i < modeIndex - 1; ++i) {
          Mode eleMove = modesModel.get(i);
          if (eleMove.getPriority() <= prevModePri) {
            eleMove.setPriority(eleMove.getPriority() - 3);
          } else {
            eleMove.setPriority(eleMove.getPriority() - 2);
          }
          logger.debug(" - list mode " + eleMove.toString() +
                  " pri = " + eleMove.getPriority());
        }

        mode.setPriority(prevModePri);
        logger.debug("Mode priority set to " + mode.getPriority());
        // The refresh runs after all priorities are rewritten, then the moved mode is reselected
        // so repeated presses keep moving it.
        modesModel.crazyRefresh();
        modeList.setSelectedValue(mode, true);

      }
    }
  }

  /**
   * Moves the currently selected mode down in priority.
   */
  @Action(enabledProperty = "downButtonEnabled")
  public void downModeAction() {
    assert (localSource != null): "SourcesDialog: editModeAction called before setSource";
    logger.debug("User pressed down arrow.");

    // Mirrors upModeAction: the selected mode takes one more than its successor's priority.
    Mode mode = (Mode) modeList.getSelectedValue();
    if (mode != null) {
      int modeIndex = modesModel.indexOf(mode);
      logger.debug(" - mode " + mode.toString() + " index = " + modeIndex);

      // The last mode has no successor, so nothing changes for it.
      if (modeIndex < modesModel.size() - 1) {
        Mode nextMode = modesModel.get(modeIndex + 1);
        int nextModePri = nextMode.getPriority() + 1;
        logger.debug(" - next mode " + nextMode.toString() + " pri = " + nextModePri);
        // shift the modes below the next mode further down to make room.
        for (int i = modesModel.size() - 1; i > modeIndex + 1; --i) {
          Mode eleMove = modesModel.get(i);
          if (eleMove.getPriority() > nextModePri) {
            eleMove.setPriority(eleMove.getPriority() + 3);
          } else {
            eleMove.setPriority(eleMove.getPriority() + 2);
          }
          logger.debug(" - list mode " + eleMove.toString() + " pri = " + eleMove.getPriority());
        }


        mode.setPriority(nextModePri);
        logger.debug("Mode priority set to " + mode.getPriority());
        // The refresh comes after the priorities are set, then the moved mode is reselected for
        // the next press.
        modesModel.crazyRefresh();
        modeList.setSelectedValue(mode, true);
      }
    }
  }
}
