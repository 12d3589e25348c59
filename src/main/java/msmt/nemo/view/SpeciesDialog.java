/*
 * Shows the header values of a species file in read-only fields, lets the user attach a species
 * code from SpeciesTable, and can export animat positions to an overlay text file. The constructor
 * builds the components, fills the species combo, and leaves OK and Export disabled. A species
 * then arrives in one of two ways: the caller passes one to setSpecies, or the user picks a file
 * through doBrowseDorian. Both paths store it in localSpecies and call updateGUI, which refreshes
 * the fields and the combo selection. OK copies the chosen entry's key into that species and
 * closes with RET_OK, while Cancel or the title-bar close closes with RET_CANCEL. The caller then
 * reads getReturnStatus and getSpecies.
 */
package msmt.nemo.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import msmt.model.Animat;
import msmt.model.Species;
import msmt.model.SpeciesTable;
import msmt.utils.MammalFileFilter;
import msmt.utils.OverlayFileFilter;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Accepts a Dorian file and
 * allows the user to do things like choose a species code
 */
public class SpeciesDialog extends JDialog {

    private static final long serialVersionUID = -5645081159183318195L;
    private static final Logger logger = LogManager.getLogger(SpeciesDialog.class);
    // sim time step between exported animat positions
    private static final int SKIP_COUNT = 600;
                

    /**
     * The components must exist before loadSpeciesCombo fills the combo, so initComponents runs
     * first. The modal argument has no lasting effect, because initComponents calls setModal(true)
     * afterwards. No species is loaded here, so OK and Export stay disabled until setSpecies or a
     * successful browse.
     */
    public SpeciesDialog(Frame parent, boolean modal, File aPath) {
        super(parent, modal);
        initComponents();
        // center on the parent frame
        setLocationRelativeTo(parent);
        // The assert only fires when assertions are enabled. Otherwise a null path is stored, and
        // JFileChooser given a null directory opens at the user's default directory.
        assert(aPath != null) : "SpeciesDialog: passed a null speciesPath";
        speciesPath = aPath;
        loadSpeciesCombo();
    }
													
    /**
     * Shows an already-loaded species instead of one read from a file. Browse is disabled so the
     * user cannot swap in a different file. localSpecies is assigned before updateGUI because
     * updateGUI reads every value from it.
     */
    public void setSpecies(Species species){
    	assert(species != null) : "SpeciesDialog: setSpecies called with null arg";
    	localSpecies = species;
    	logger.debug(species.dump());
    	okButton.setEnabled(true);
    	cancelButton.setEnabled(true);
    	exportButton.setEnabled(true);
    	dorianBrowseButton.setEnabled(false);
    	updateGUI();
    }
    /**
     * @return the species
     */
    public Species getSpecies() {
    	// Returns the object the dialog worked on, not a copy. After OK, its species code holds
    	// the combo selection. If neither setSpecies nor a successful browse happened,
    	// localSpecies is still null, and with assertions off that null is returned.
    	assert(localSpecies != null) : "SpeciesDialog: localSpecies is null";
    	logger.debug(localSpecies.dump());
        return localSpecies;
    }    	
    
    /**
     * Needs localSpecies to be non-null. Integer counts go through Integer.toString and the two
     * population values through Float.toString, so a population of 12.5f shows as "12.5".
     */
    private void updateGUI() {
    	dorianTextField.setText(localSpecies.getSpeciesFile());
    	speciesTextField.setText(localSpecies.getSpeciesName());
    	versionTextField.setText(localSpecies.getVersionString());
    	numAniTextField.setText(Integer.toString(localSpecies.getTotalAnimats()));
    	popTextField.setText(Integer.toString(localSpecies.getPopulation()));
    	trackTotalField.setText(Integer.toString(localSpecies.getTrackAreaTotal()));
    	trackPopField.setText(Float.toString(localSpecies.getTrackAreaPopulation()));
    	simTotalField.setText(Integer.toString(localSpecies.getSimAreaTotal()));
    	simPopField.setText(Float.toString(localSpecies.getSimAreaPopulation()));
    	startTimeTextField.setText(localSpecies.getStartClockTimeString());
    	iterationsTextField.setText(localSpecies.getIterationsString());
    	outputTypeTextField.setText(localSpecies.getOutputTypeString()); 
    	// look up selected entry using species code from .nemo file
    	SpeciesTable.SpeciesEntry e = SpeciesTable.lookUpEntry(localSpecies.getSpeciesCode());
    	// A code with no table entry selects the blank entry at index 0, which loadSpeciesCombo
    	// always places first. The unmatched code is logged.
    	if(e == null) {
    		speciesComboBox.setSelectedIndex(0);
    		logger.info("lookUpEntry returned null for " + Integer.toString(localSpecies.getSpeciesCode()));
    	} else { 
    		// JComboBox changes the selection only if an equal item is already in its list. An
    		// entry that equals nothing loaded from SpeciesTable.getValues leaves the previous
    		// selection in place.
    		speciesComboBox.setSelectedItem(e);
    		logger.info("localspecies from .nemo file is " + e.toString());
    	}
    }
    
    /**
     * @return the return status of this dialog - one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        // Stays RET_CANCEL unless OK was pressed, so closing through the title bar also reports
        // cancel.
        return returnStatus;
    }
    
    
    /**
     * Reached through the action map entry "doBrowseDorian" that initComponents attaches to the
     * browse button, so renaming this method breaks that binding.
     */
    @Action
    public void doBrowseDorian(){
    	JFileChooser dlg = new JFileChooser(speciesPath);
		// The mammal filter is added alongside the chooser's accept-all filter, so the user can
		// still pick any file.
		dlg.addChoosableFileFilter(new MammalFileFilter());
		if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
			File f = dlg.getSelectedFile();
			try {
				boolean fixed = false;
				// Lowercasing with Locale.ENGLISH keeps the extension test independent of the
				// default locale. For example, "RUN.SMB" sets the flag to true and "run.3mb"
				// leaves it false.
				if(f.getName().toLowerCase(Locale.ENGLISH).endsWith(".smb")) {
					fixed =true;
				}
				Species temp = new Species(f, fixed);
				// A file whose version is rejected changes nothing: the previous species, the
				// field values and the button states all stay as they were.
				if(temp.isAcceptableVersion()){
					localSpecies = temp;
					okButton.setEnabled(true);
					exportButton.setEnabled(true);
					updateGUI();
				} else {
					JOptionPane.showMessageDialog(this, 
							"Species file version not acceptable " + temp.getVersionString(),
							"Acceptable Version Test", JOptionPane.ERROR_MESSAGE);
				}
			}catch (Exception ex) {
				// Any exception thrown while constructing the Species ends up here, and the
				// previously loaded species, if any, is kept.
				JOptionPane.showMessageDialog(this, "Error reading file: " + ex.getMessage());
			}
		}
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Creates every component before configuring any of them, because the layout and the
        // action bindings below refer to all of them.
        okButton = new JButton();
        cancelButton = new JButton();
        dorianLabel = new JLabel();
        dorianTextField = new JTextField();
        dorianBrowseButton = new JButton();
        numAnimatsLabel = new JLabel();
        numAniTextField = new JTextField();
        familyLabel = new JLabel();
        versionTextField = new JTextField();
        startTimeLabel = new JLabel();
        startTimeTextField = new JTextField();
        iterationsLabel = new JLabel();
        iterationsTextField = new JTextField();
        outputTypeLabel = new JLabel();
        outputTypeTextField = new JTextField();
        speciesLabel = new JLabel();
        exportButton = new JButton();
        speciesComboBox = new JComboBox<>();
        nameFileLabel = new JLabel();
        speciesTextField = new JTextField();
        popLabel = new JLabel();
        popTextField = new JTextField();
        trackTotalLabel = new JLabel();
        trackTotalField = new JTextField();
        trackPopLabel = new JLabel();
        trackPopField = new JTextField();
        simTotalLabel = new JLabel();
        simTotalField = new JTextField();
        simPopLabel = new JLabel();
        simPopField = new JTextField();

        // The window listener routes the title-bar close through closeDialog, so that path also
        // sets RET_CANCEL before the dialog is disposed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Needs the MammalApp application instance to be running. Each visible text is read from a
        // resource key built from the component name.
        ResourceMap resourceMap = Application.getInstance(MammalApp.class).getContext().getResourceMap(SpeciesDialog.class);
        setTitle(resourceMap.getString("SpeciesDialog.title")); // NOI18N
        // Forces the dialog modal whatever the constructor was given.
        setModal(true);
        setName("SpeciesDialog"); // NOI18N
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        // OK starts disabled because okButtonActionPerformed writes into localSpecies, which is
        // null until a species is loaded.
        okButton.setEnabled(false);
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        dorianLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dorianLabel.setText(resourceMap.getString("dorianLabel.text")); // NOI18N
        dorianLabel.setName("dorianLabel"); // NOI18N

        dorianTextField.setEditable(false);
        dorianTextField.setName("dorianTextField"); // NOI18N

        // Actions are looked up by the names of this class's @Action methods. The setText call
        // after setAction replaces the text the action supplied.
        ActionMap actionMap = Application.getInstance(MammalApp.class).getContext().getActionMap(SpeciesDialog.class, this);
        dorianBrowseButton.setAction(actionMap.get("doBrowseDorian")); // NOI18N
        dorianBrowseButton.setText(resourceMap.getString("dorianBrowseButton.text")); // NOI18N
        dorianBrowseButton.setToolTipText(resourceMap.getString("dorianBrowseButton.toolTipText")); // NOI18N
        dorianBrowseButton.setName("dorianBrowseButton"); // NOI18N

        numAnimatsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        numAnimatsLabel.setText(resourceMap.getString("numAnimatsLabel.text")); // NOI18N
        numAnimatsLabel.setName("numAnimatsLabel"); // NOI18N
        numAnimatsLabel.setRequestFocusEnabled(false);

        numAniTextField.setEditable(false);
        numAniTextField.setName("numAniTextField"); // NOI18N

        familyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        familyLabel.setText(resourceMap.getString("familyLabel.text")); // NOI18N
        familyLabel.setName("familyLabel"); // NOI18N
        familyLabel.setRequestFocusEnabled(false);

        versionTextField.setEditable(false);
        versionTextField.setName("versionTextField"); // NOI18N

        startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        startTimeLabel.setText(resourceMap.getString("startTimeLabel.text")); // NOI18N
        startTimeLabel.setName("startTimeLabel"); // NOI18N
        startTimeLabel.setRequestFocusEnabled(false);

        startTimeTextField.setEditable(false);
        startTimeTextField.setName("startTimeTextField"); // NOI18N

        iterationsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        iterationsLabel.setText(resourceMap.getString("iterationsLabel.text")); // NOI18N
        iterationsLabel.setName("iterationsLabel"); // NOI18N

        iterationsTextField.setEditable(false);
        iterationsTextField.setName("iterationsTextField"); // NOI18N

        outputTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        outputTypeLabel.setText(resourceMap.getString("outputTypeLabel.text")); // NOI18N
        outputTypeLabel.setName("outputTypeLabel"); // NOI18N

        outputTypeTextField.setEditable(false);
        outputTypeTextField.setText(resourceMap.getString("outputTypeTextField.text")); // NOI18N
        outputTypeTextField.setName("outputTypeTextField"); // NOI18N

        speciesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        speciesLabel.setText(resourceMap.getString("speciesLabel.text")); // NOI18N
        speciesLabel.setName("speciesLabel"); // NOI18N

        exportButton.setAction(actionMap.get("exportAction")); // NOI18N
        exportButton.setText(resourceMap.getString("exportButton.text")); // NOI18N
        exportButton.setToolTipText(null);
        // Export stays disabled until a species is present, because exportAction reads from
        // localSpecies.
        exportButton.setEnabled(false);
        exportButton.setName("exportButton"); // NOI18N

        // These placeholder strings are replaced by loadSpeciesCombo during construction. The cast
        // in okButtonActionPerformed relies on every item being a SpeciesEntry.
        speciesComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        speciesComboBox.setName("speciesComboBox"); // NOI18N

        nameFileLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameFileLabel.setText(resourceMap.getString("nameFileLabel.text")); // NOI18N
        nameFileLabel.setName("nameFileLabel"); // NOI18N

        speciesTextField.setEditable(false);
        speciesTextField.setText(resourceMap.getString("speciesTextField.text")); // NOI18N
        speciesTextField.setName("speciesTextField"); // NOI18N

        popLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        popLabel.setText(resourceMap.getString("popLabel.text")); // NOI18N
        popLabel.setName("popLabel"); // NOI18N

        popTextField.setEditable(false);
        popTextField.setText(resourceMap.getString("popTextField.text")); // NOI18N
        popTextField.setName("popTextField"); // NOI18N

        trackTotalLabel.setText(resourceMap.getString("trackTotalLabel.text")); // NOI18N
        trackTotalLabel.setName("trackTotalLabel"); // NOI18N

        trackTotalField.setEditable(false);
        trackTotalField.setText(resourceMap.getString("trackTotalField.text")); // NOI18N
        trackTotalField.setName("trackTotalField"); // NOI18N

        trackPopLabel.setText(resourceMap.getString("trackPopLabel.text")); // NOI18N
        trackPopLabel.setName("trackPopLabel"); // NOI18N

        trackPopField.setEditable(false);
        trackPopField.setText(resourceMap.getString("trackPopField.text")); // NOI18N
        trackPopField.setName("trackPopField"); // NOI18N

        simTotalLabel.setText(resourceMap.getString("simTotalLabel.text")); // NOI18N
        simTotalLabel.setName("simTotalLabel"); // NOI18N

        simTotalField.setEditable(false);
        simTotalField.setText(resourceMap.getString("simTotalField.text")); // NOI18N
        simTotalField.setName("simTotalField"); // NOI18N

        simPopLabel.setText(resourceMap.getString("simPopLabel.text")); // NOI18N
        simPopLabel.setName("simPopLabel"); // NOI18N

        simPopField.setEditable(false);
        simPopField.setText(resourceMap.getString("simPopField.text")); // NOI18N
        simPopField.setName("simPopField"); // NOI18N

        // Horizontally, a right-aligned label column and a field column sit side by side after a
        // 16-pixel inset. The button row below them is pushed to the right by a growing container
        // gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dorianLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(speciesLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(nameFileLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(familyLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(numAnimatsLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(popLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(trackTotalLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(trackPopLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(simTotalLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(simPopLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(startTimeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(iterationsLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addComponent(outputTypeLabel, GroupLayout.Alignment.TRAILING))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dorianTextField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(speciesComboBox, 0, 207, Short.MAX_VALUE)
                    .addComponent(speciesTextField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(versionTextField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(numAniTextField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(popTextField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(trackTotalField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(trackPopField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(simTotalField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(simPopField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(startTimeTextField, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
                    .addComponent(iterationsTextField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                    .addComponent(outputTypeTextField, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(22, Short.MAX_VALUE)
                .addComponent(dorianBrowseButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addGap(10, 10, 10))
        );

        // Gives the browse, OK and cancel buttons one common width. The export button keeps its
        // own width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, dorianBrowseButton, okButton});

        // Gives the listed labels one width so the field column starts at the same x. The track
        // and sim labels are not linked and only align through the shared column.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dorianLabel, familyLabel, iterationsLabel, nameFileLabel, numAnimatsLabel, outputTypeLabel, popLabel, speciesLabel, startTimeLabel});

        // Vertically, each label and its field share a baseline row, in the same order as the
        // horizontal columns. The gap of at least 22 pixels before the buttons takes up any extra
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dorianTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dorianLabel))
                .addGap(9, 9, 9)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(speciesComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(speciesLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameFileLabel)
                    .addComponent(speciesTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(familyLabel)
                    .addComponent(versionTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(numAniTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(numAnimatsLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(popTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(popLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(trackTotalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(trackTotalLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(trackPopField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(trackPopLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(simTotalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(simTotalLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(simPopLabel)
                    .addComponent(simPopField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(startTimeLabel)
                    .addComponent(startTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(iterationsLabel)
                    .addComponent(iterationsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(outputTypeLabel)
                    .addComponent(outputTypeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(dorianBrowseButton)
                    .addComponent(cancelButton)
                    .addComponent(exportButton))
                .addContainerGap())
        );

        // Gives these labels one common height, and the next call does the same for every field
        // and the combo, so the rows stay even.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {dorianLabel, familyLabel, iterationsLabel, numAnimatsLabel, speciesLabel, startTimeLabel});

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {dorianTextField, iterationsTextField, numAniTextField, outputTypeTextField, popTextField, simPopField, simTotalField, speciesComboBox, speciesTextField, startTimeTextField, trackPopField, trackTotalField, versionTextField});

        // Sizes the dialog to the layout's preferred size before the constructor centres it on the
        // parent.
        pack();
    }

    /**
     * The blank entry at index 0 is also non-null, so choosing it still writes its key into the
     * species. The value only stays unchanged when nothing is selected at all.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
    	SpeciesTable.SpeciesEntry e = (SpeciesTable.SpeciesEntry) speciesComboBox.getSelectedItem();
    	if( e != null) {
    		localSpecies.setSpeciesCode(e.getKey());
    	}
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    // Closes the dialog
    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    /**
     * The status is stored before hiding, because setVisible(false) releases a caller blocked in
     * the modal setVisible(true), and that caller then reads getReturnStatus. After dispose, the
     * object's fields remain readable.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

	
	/**
	 * Reached through the action map entry "exportAction" on the export button. It asks for a
	 * target file, writes a header and display settings, then writes animat positions sampled at
	 * the SKIP_COUNT interval. The export runs synchronously inside the action.
	 */
	@Action
	public void exportAction() {
		assert(localSpecies != null) : "SpeciesDialog.exportAction:  localSpecies is null";
		
		JFileChooser dlg = new JFileChooser(speciesPath);
		dlg.addChoosableFileFilter(new OverlayFileFilter());
		// Builds the suggested file name from the species file name. For example, "run.3mb"
		// becomes "run.ovr", "x.smb" becomes "x.ovr", and "data.txt" becomes "data.txt.ovr". This
		// suffix test is case-sensitive.
		String temp = localSpecies.getSpeciesFile();
		if(temp.endsWith(".3mb")) {
			temp = temp.replace(".3mb", ".ovr");
		} else if (temp.endsWith(".smb")) {
			temp = temp.replace(".smb", ".ovr");
		} else {
			temp += ".ovr";
		}
		dlg.setSelectedFile(new File(temp));

		if (dlg.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File f = dlg.getSelectedFile();
		// The chosen name is compared in lower case, so "OUT.OVR" is kept as it is, while "out"
		// becomes "out.ovr".
		if (! f.getAbsolutePath().toLowerCase(Locale.ENGLISH).endsWith(".ovr"))
			f = new File(f.getAbsolutePath() + ".ovr");
		
		PrintStream out;
		try {
			// Creating the PrintStream creates the file or truncates an existing one. The header
			// text and the species dump end up on one line.
			out = new PrintStream(f);
			out.print("#NEMO Species overlay: ");	// header
			out.println(localSpecies.dump());
			out.println();
			// overlay display settings
			out.println("navigation");
			out.println("cyan");
			out.println("solid");
			out.println("point 1");		
			out.println();
		} catch (FileNotFoundException ex) {
			// When the file cannot be opened, nothing is written and the buttons are never
			// disabled, so returning here leaves the dialog as it was.
			JOptionPane.showMessageDialog(this, 
					"Unable to create file " + f.getAbsolutePath()
					+ "\n\n" + ex.getMessage(),
					"Species Export", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// read the animat locations from the species and export them
		okButton.setEnabled(false);
		// The buttons stay disabled and the wait cursor stays up until the finally block restores
		// them, whether the export succeeds or fails.
		exportButton.setEnabled(false);
		SpeciesDialog.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));	
		
		List<Animat> animats;
		try {
			// The animats are cached before the getAnimats calls in the loop below.
			localSpecies.cacheAnimats();
			
			int st = 0;
			int iter = localSpecies.getIterationCount();
			
			// Samples every SKIP_COUNT steps starting at 0. For example, with 1500 iterations it
			// writes blocks for sim times 0, 600 and 1200, and with 0 iterations it writes none.
			// Each block starts with a blank line and a "# sim time" line.
			while (st < iter) {
				animats = localSpecies.getAnimats(st);
				out.printf("%n# sim time %d%n", st);
				for (Animat animat : animats) {
					// Only the time-0 block carries labels. For three animats it writes "label
					// a1", a position, "label a2", a position, "label a3", a position, where the
					// number is the animat's 1-based place in the list.
					if (st == 0)	// label only first time through
						out.printf("label a%d%n",animats.indexOf(animat) + 1);
					// Each value is printed at least 8 characters wide with 5 decimals, for
					// example 32.1 as "32.10000", latitude first.
					out.printf("%8.5f %8.5f%n",animat.getLat(),animat.getLong());
				}
				st += SKIP_COUNT;
            }
		    out.close();
		} catch (Exception ex) {
			// A read failure shows the message and returns, but the finally block still runs. The
			// file keeps whatever was written before the failure.
			JOptionPane.showMessageDialog(this,
					"Unable to read animat file\n\n" + ex.getMessage(),
					"Animat File Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		finally {
			// Runs on both the success and the failure path, restoring the cursor, re-enabling OK
			// and Export, and closing the stream.
			SpeciesDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));	
			okButton.setEnabled(true);
			exportButton.setEnabled(true);
			out.close();
		}	
		
	}
    /**
     * Replaces the placeholder items from initComponents. It puts a default SpeciesEntry at index
     * 0 so updateGUI has an entry to fall back on, then adds the table entries in the order
     * getValues returns them.
     */
    private void loadSpeciesCombo() {
    	speciesComboBox.removeAllItems();
    	speciesComboBox.addItem(new SpeciesTable.SpeciesEntry());
       	for (SpeciesTable.SpeciesEntry e : SpeciesTable.getValues()){
       		speciesComboBox.addItem(e);
       	}
        speciesComboBox.setSelectedIndex(0);
    }

   // this 'constant' is returned to the caller when user hits CANCEL
    public static final int RET_CANCEL = 0;
    // this 'constant' is returned to the caller when user hits OK
    public static final int RET_OK = 1;            
    
    /**
     * Starts as RET_CANCEL, so any close that does not go through OK reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * Null until setSpecies or an accepted browse sets it. updateGUI, OK and Export all read it.
     */
    private Species localSpecies;
    /**
     * The starting directory for both the browse and the export file choosers.
     */
    private final File speciesPath;
    private JButton cancelButton;
    private JButton dorianBrowseButton;
    private JLabel dorianLabel;
    private JTextField dorianTextField;
    private JButton exportButton;
    private JLabel familyLabel;
    private JLabel iterationsLabel;
    private JTextField iterationsTextField;
    private JLabel nameFileLabel;
    private JTextField numAniTextField;
    private JLabel numAnimatsLabel;
    private JButton okButton;
    private JLabel outputTypeLabel;
    private JTextField outputTypeTextField;
    private JLabel popLabel;
    private JTextField popTextField;
    private JTextField simPopField;
    private JLabel simPopLabel;
    private JTextField simTotalField;
    private JLabel simTotalLabel;
    /**
     * Declared with a raw type but filled only with SpeciesTable.SpeciesEntry items, which
     * okButtonActionPerformed casts back.
     */
    private JComboBox speciesComboBox;
    private JLabel speciesLabel;
    private JTextField speciesTextField;
    private JLabel startTimeLabel;
    private JTextField startTimeTextField;
    private JTextField trackPopField;
    private JLabel trackPopLabel;
    private JTextField trackTotalField;
    private JLabel trackTotalLabel;
    private JTextField versionTextField;

}
