package msmt.nemo.view;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Propagation;
import msmt.model.Scenario;
import msmt.model.Source;
import msmt.prefs.BasicInfo;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Lists the input that the propagation model (CASS) needs, one line per mode of a scenario
 * (platforms, then sources, then modes): the mode's PSM name, its mean frequency (Hz), the source
 * depth (m: the platform track's initial depth plus the mode's depth offset) and its radius (m),
 * for the scenario's area and time frame shown above the list. OK writes the same lines to
 * "time frame".cass in the project directory.
 */
public class CASSDialog extends JDialog {

    private static final long serialVersionUID = 3504283215371096466L;
    /** Returned by getReturnStatus when the dialog was cancelled or closed by its close box. */
    public static final int RET_CANCEL = 0;
    /** Returned by getReturnStatus when OK wrote the file. */
    public static final int RET_OK = 1;
    private static final Logger logger = LogManager.getLogger(CASSDialog.class);

    private int returnStatus = RET_CANCEL;
    private final String timeFrame;
    /** The lines shown and written, one per mode. */
    private final List<String> lines = new ArrayList<>();

    /**
     * Creates the dialog and fills it from the scenario.
     *
     * @param parent the parent frame of the dialog
     * @param modal true for a modal dialog
     * @param scene the scenario whose modes are listed
     */
    public CASSDialog(Frame parent, boolean modal, Scenario scene) {
        super(parent, modal);
        assert scene != null : "CASSDialog: Scenario argument is null";
        initComponents();
        setLocationRelativeTo(parent);

        timeFrame = scene.getTimeFrame();
        areaField.setText(scene.getOperationalArea().getAreaName());
        timeFrameField.setText(timeFrame);
        for (Platform p : scene.getPlatformsRaw()) {
            for (Source s : p.getSourcesRaw()) {
                for (Mode m : s.getModesRaw()) {
                    double depth = p.getTrackDef().getInitialDepth() + m.getDepthOffset();
                    lines.add(String.format(Locale.ROOT, "%s,%.1f,%.1f,%.1f", m.getPSMName(),
                            Propagation.getMeanFrequency(m), depth, m.getRadius()));
                }
            }
        }
        listArea.setText(String.join("\n", lines));
        listArea.setCaretPosition(0);
    }

    /**
     * Return the status from this dialog
     *
     * @return RET_OK when OK wrote the file, else RET_CANCEL
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    private void initComponents() {
        areaLabel = new JLabel();
        areaField = new JTextField();
        timeFrameLabel = new JLabel();
        timeFrameField = new JTextField();
        columnsLabel = new JLabel();
        listScroll = new JScrollPane();
        listArea = new JTextArea();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(MammalApp.class).getContext().getResourceMap(CASSDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                doClose(RET_CANCEL);
            }
        });

        areaLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        areaLabel.setText(resourceMap.getString("areaLabel.text")); // NOI18N
        areaLabel.setName("areaLabel"); // NOI18N

        areaField.setEditable(false);
        areaField.setName("areaField"); // NOI18N

        timeFrameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        timeFrameLabel.setText(resourceMap.getString("timeFrameLabel.text")); // NOI18N
        timeFrameLabel.setName("timeFrameLabel"); // NOI18N

        timeFrameField.setEditable(false);
        timeFrameField.setName("timeFrameField"); // NOI18N

        columnsLabel.setText(resourceMap.getString("columnsLabel.text")); // NOI18N
        columnsLabel.setName("columnsLabel"); // NOI18N

        listScroll.setName("listScroll"); // NOI18N

        listArea.setEditable(false);
        listArea.setName("listArea"); // NOI18N
        listScroll.setViewportView(listArea);

        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                doClose(RET_CANCEL);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(areaLabel)
                            .addComponent(timeFrameLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(areaField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .addComponent(timeFrameField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))
                    .addComponent(columnsLabel)
                    .addComponent(listScroll, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});
        layout.linkSize(SwingConstants.HORIZONTAL, new java.awt.Component[] {areaLabel, timeFrameLabel});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(areaLabel)
                    .addComponent(areaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(timeFrameLabel)
                    .addComponent(timeFrameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(columnsLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(listScroll, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Writes the lines to "time frame".cass in the project directory and closes with RET_OK; an
     * empty time frame or a file that can't be written leaves the dialog open with a message.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if (timeFrame.isEmpty()) {
            JOptionPane.showMessageDialog(this, "The scenario has no time frame", "CASS Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        File file = new BasicInfo().makeFileProjectAbsolute(timeFrame + ".cass");
        try {
            Files.write(file.toPath(), lines);
        } catch (IOException ex) {
            logger.warn("Cannot write CASS file " + file.getPath(), ex);
            JOptionPane.showMessageDialog(this, "Cannot write " + file.getPath() + "\n" + ex.getMessage(), "CASS Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        logger.info("CASS input written to " + file.getPath());
        doClose(RET_OK);
    }

    /**
     * The status is set before hiding, so a modal caller reads the final value.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private JTextField areaField;
    private JLabel areaLabel;
    private JButton cancelButton;
    private JLabel columnsLabel;
    private JTextArea listArea;
    private JScrollPane listScroll;
    private JButton okButton;
    private JTextField timeFrameField;
    private JLabel timeFrameLabel;
}
