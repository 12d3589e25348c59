/*
 * Builds a read-only, styled text report comparing each mode in a scenario with the defaults that
 * ModeTable supplies for that mode. The report starts with the scenario's PSM version and the
 * table's own version. It then walks platforms, sources and modes, printing each mode's id in bold
 * and one red "-Conflict-" line for each field whose values differ. The dialog records whether it
 * was closed with OK or by the window, and exposes that through getReturnStatus.
 */
package msmt.nemo.view;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import msmt.model.Mode;
import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.Source;
import msmt.utils.Duration;

import ucar.nc2.util.Misc;

/**
 * Shows where the scenario's modes differ from the PSM defaults in ModeTable.
 */
public class PSMReportDialog extends javax.swing.JDialog {
	/**
	 * Return codes stored in returnStatus. RET_CANCEL is also the value before the dialog is
	 * closed.
	 */
	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;

	/**
	 * The scenario the report is built from.
	 */
	private Scenario scene;

	/** Creates new form PSMReportDialog */
	public PSMReportDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setLocationRelativeTo(parent);
	}

	/**
	 * Appends to the text pane's document without clearing it. Each call adds another full report
	 * below any earlier one and re-registers the same style names.
	 */
	public void setScenario (Scenario aScene) {
		// A null scenario leaves the dialog and the document unchanged.
		if (aScene==null) return;
		scene = aScene;
		
		// Three named styles are used: normal sets family and 12-point size, and the bold and red
		// styles inherit those settings from normal.
		StyledDocument doc = (StyledDocument) mainTextPane.getDocument();
		Style normal = doc.addStyle("normal", null);
		StyleConstants.setFontFamily(normal, "Miriam Fixed");
		StyleConstants.setFontSize(normal,12);
		Style  normal_bold = doc.addStyle("normal_bold", normal); // derived from normal
		StyleConstants.setBold(normal_bold,true);
		Style normal_red = doc.addStyle("normal_red", normal); // derived from normal
		StyleConstants.setForeground(normal_red,Color.RED);
		
		// Every insert goes at doc.getLength(), so the text is always appended in the order
		// written.
		try{
			doc.insertString(doc.getLength(), "Scenario PSM: ", normal);
			doc.insertString(doc.getLength(), scene.getPSMVersion() , normal_bold);
			doc.insertString(doc.getLength(), "\n", normal);
			doc.insertString(doc.getLength(), " SimArea PSM: ", normal);
			doc.insertString(doc.getLength(), ModeTable.getPSMVersion() , normal_bold);
			doc.insertString(doc.getLength(), "\n", normal);
			
			// Each platform begins with a blank line. Modes are then listed source by source, in
			// the order the raw getters return them.
			for (Platform p : scene.getPlatformsRaw()) {
				doc.insertString(doc.getLength(), "\n",	normal);
				for (Source s : p.getSourcesRaw()) {
					for (Mode m : s.getModesRaw() ) {
						doc.insertString(doc.getLength(), "Mode:  ", normal);
						doc.insertString(doc.getLength(), m.getPSMid() , normal_bold);
						doc.insertString(doc.getLength(), "\n", normal);
						
						// Supplies the reference values for this mode. Each check below writes a
						// line only when the scenario and table values disagree.
						Mode psmMode = ModeTable.getDefaultsForMode(m);
						double v1,v2;
						// Floating values are compared with Misc.closeEnough, not ==. A line is
						// written only when it reports them not close. For example, 1.0 against
						// 2.5 prints "-Conflict- Active Time: Scenario  1.00, PSM  2.50", because
						// %5.2f pads to width 5.
						v1 = m.getActiveTime(); v2 = psmMode.getActiveTime();					
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Active Time: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);
						
						v1 = m.getDepthOffset(); v2 = psmMode.getDepthOffset();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Depth Offset: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);
						
						v1 = m.getSourceLevel(); v2 = psmMode.getSourceLevel();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Source Level: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);

						v1 = m.getLowFrequency(); v2 = psmMode.getLowFrequency();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Low Frequency: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);
						
						v1 = m.getHighFrequency(); v2 = psmMode.getHighFrequency();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- High Frequency: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);
						
						// Durations are compared with compareTo, so any nonzero result counts as a
						// conflict. Both values are printed with their toString form.
						Duration d1 = m.getPulseInterval(); Duration d2 = psmMode.getPulseInterval();						
						if (d1.compareTo(d2)!=0)
						doc.insertString(doc.getLength(), String.format("-Conflict- Pulse Interval: Scenario %s, PSM %s%n",d1,d2),normal_red);

						v1 = m.getPulseLength(); v2 = psmMode.getPulseLength();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Pulse Length: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);

						v1 = m.getHorizontalBeamWidth(); v2 = psmMode.getHorizontalBeamWidth();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Horizontal Beam Width: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);

						v1 = m.getVerticalBeamWidth(); v2 = psmMode.getVerticalBeamWidth();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Vertical Beam Width: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);
						
						v1 = m.getDepthElAngle(); v2 = psmMode.getDepthElAngle();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Depth El Angle: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);

						v1 = m.getRelativeBeamAngle(); v2 = psmMode.getRelativeBeamAngle();						
						if (!Misc.closeEnough(v1,v2))
						doc.insertString(doc.getLength(), String.format("-Conflict- Relative Beam Angle: Scenario %5.2f, PSM %5.2f%n",v1,v2),normal_red);
						
					}
					
				}
			}
						
		} catch (BadLocationException ignore) {
			
		}
	}
	
	/** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
	public int getReturnStatus() {
		// Holds RET_CANCEL until doClose records how the dialog was closed.
		return returnStatus;
	}

	/** This method is called from within the constructor to initialize the form.  */
	private void initComponents() {

		okButton = new javax.swing.JButton();
		mainScrollPane = new javax.swing.JScrollPane();
		mainTextPane = new javax.swing.JTextPane();
		jLabel1 = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getResourceMap(PSMReportDialog.class);
		setTitle(resourceMap.getString("Form.title")); // NOI18N
		setName("Form"); // NOI18N
		// Closing through the window frame counts as cancel, unlike the OK button.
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

		mainScrollPane.setName("mainScrollPane"); // NOI18N

		// Not editable, so the report can only be changed through setScenario.
		mainTextPane.setEditable(false);
		mainTextPane.setFont(resourceMap.getFont("mainTextPane.font")); // NOI18N
		mainTextPane.setName("mainTextPane"); // NOI18N
		mainScrollPane.setViewportView(mainTextPane);

		jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
		jLabel1.setName("jLabel1"); // NOI18N

		// The text area fills all spare space. The caption and OK button share a baseline in the
		// row underneath, with the button pushed to the trailing edge.
		GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
        	layout.createParallelGroup(Alignment.LEADING)
        		.addComponent(mainScrollPane, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
        		.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
        			.addContainerGap()
        			.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 290, GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(ComponentPlacement.RELATED, 130, Short.MAX_VALUE)
        			.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
        			.addContainerGap())
        );
        layout.setVerticalGroup(
        	layout.createParallelGroup(Alignment.LEADING)
        		.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
        			.addComponent(mainScrollPane, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
        			.addPreferredGap(ComponentPlacement.UNRELATED)
        			.addGroup(layout.createParallelGroup(Alignment.BASELINE)
        				.addComponent(okButton)
        				.addComponent(jLabel1))
        			.addContainerGap())
        );

		pack();
	}

	/**
	 * The only path that records RET_OK.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		doClose(RET_OK);
	}


	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		doClose(RET_CANCEL);
	}

	/**
	 * The status is stored before the window is hidden and disposed, so a modal caller that
	 * resumes after setVisible(true) already sees the right value.
	 */
	private void doClose(int retStatus) {
		returnStatus = retStatus;
		setVisible(false);
		dispose();
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Stand-alone launcher that builds the dialog on the event dispatch thread with an empty
		// report. Closing its window ends the JVM.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				PSMReportDialog dialog = new PSMReportDialog(new JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}


	private javax.swing.JLabel jLabel1;
	private javax.swing.JScrollPane mainScrollPane;
	private javax.swing.JTextPane mainTextPane;
	private javax.swing.JButton okButton;


	private int returnStatus = RET_CANCEL;

}
