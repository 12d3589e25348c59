/*
 * Dialog that shows a TimeLineChart for editing a Scenario and reports whether the edit was
 * accepted. OK starts disabled and is enabled by the chart's "modified" property change. OK
 * validates the chart's changes and closes with RET_OK only if validation passes; Cancel and the
 * window's close box close with RET_CANCEL. Callers call setScenario before showing the dialog,
 * then read getReturnStatus and getScenario once it has closed.
 */
package msmt.nemo.view;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import msmt.model.Scenario;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class TimeLineDialog extends JDialog implements PropertyChangeListener
{
	private static final long serialVersionUID = 1942635146449391955L;
	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;

	/**
	 * Starts as RET_CANCEL, so any close other than a successful OK reports cancel.
	 */
	private int returnStatus = RET_CANCEL;
	private JButton cancelButton;
	private TimeLineChart chart;
	private JPanel chartHolderPanel;
	private JButton okButton;

	// <editor-fold defaultstate="collapsed" desc="Construction Methods">
	public TimeLineDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		this.setLocationRelativeTo(parent);
		// Only "modified" events from the chart reach propertyChange, and each one enables OK.
		chart.addPropertyChangeListener(TimeLineChart.MODIFIED, this);
		// OK stays disabled until the chart reports a change, so an unedited scenario cannot be
		// accepted.
		this.okButton.setEnabled(false);
	}

	/**
	 * @return the return status of this TimeLineDialog
	 */
	public int getReturnStatus()
	{
		return returnStatus;
	}

	public void setScenario(Scenario scene)
	{
		// The assert runs only when assertions are enabled; otherwise a null is not stopped here.
		assert (scene != null) : "TimeLineDialog: setScenario passed null";
		chart.setScenario(scene);
		// The event name is appended after a space to the current title, so each further call adds
		// another name.
		setTitle(this.getTitle() + " " + scene.getEventName());
	}

	public Scenario getScenario()
	{
		// Returns the chart's changes without validating them; only the OK path runs validate.
		return chart.getChanges();
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{//GEN-BEGIN:initComponents

		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		chartHolderPanel = new javax.swing.JPanel();
		chart = new TimeLineChart();

		// Closing by the window frame also goes through the listener below, so returnStatus is set
		// to RET_CANCEL before disposal.
		setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);

		// Button texts, the title and the border colour come from this class's resource map in the
		// MammalApp context, so the application instance must exist first.
		ResourceMap resourceMap = Application
				.getInstance(MammalApp.class).getContext().getResourceMap(
				TimeLineDialog.class);
		setTitle(resourceMap.getString("Form.title")); // NOI18N
		setName("Form"); // NOI18N
		addWindowListener(new java.awt.event.WindowAdapter()
		{

			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
		okButton.setName("okButton"); // NOI18N
		okButton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});

		cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
		cancelButton.setName("cancelButton"); // NOI18N
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});

		chartHolderPanel.setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3,
				resourceMap
						.getColor("chartHolderPanel.border.matteColor"))); // NOI18N
		chartHolderPanel.setName("chartHolderPanel"); // NOI18N
		chartHolderPanel.setLayout(new java.awt.BorderLayout());

		chart.setName("chart"); // NOI18N
		chartHolderPanel.add(chart, java.awt.BorderLayout.CENTER);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The chart panel stretches across the full width with a preferred width of 764, and OK
		// and Cancel sit right-aligned in a row beneath it.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap().addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING).addGroup(
										GroupLayout.Alignment.TRAILING,
										layout.createSequentialGroup().addComponent(
												okButton,
												GroupLayout.PREFERRED_SIZE, 67,
												GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(cancelButton)).addComponent(
										chartHolderPanel,
										GroupLayout.DEFAULT_SIZE, 764,
										Short.MAX_VALUE))
								.addContainerGap()));
		// Linking the sizes gives both buttons the same width, the larger of their two preferred
		// widths.
		layout.linkSize(SwingConstants.HORIZONTAL,
				new Component[] { cancelButton, okButton });

		// Vertically the chart panel takes all spare height (preferred 542), followed by an
		// 18-pixel gap and the buttons aligned on their text baseline.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap().addComponent(
						chartHolderPanel, GroupLayout.DEFAULT_SIZE, 542,
						Short.MAX_VALUE).addGap(18, 18, 18).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
								cancelButton).addComponent(okButton)).addContainerGap()));

		// Packing fixes the dialog's size before the constructor centres it on the parent.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_okButtonActionPerformed
		Scenario scene = chart.getChanges();
		try
		{
			// A failed validation shows the exception's message, and the early return keeps the
			// dialog open with the edits intact and returnStatus unchanged.
			scene.validate();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage(),
					"Scenario Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		doClose(RET_OK);
	}//GEN-LAST:event_okButtonActionPerformed

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_cancelButtonActionPerformed
		doClose(RET_CANCEL);
	}//GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * Closes the dialog
	 */
	private void closeDialog(java.awt.event.WindowEvent evt)
	{//GEN-FIRST:event_closeDialog
		doClose(RET_CANCEL);
	}//GEN-LAST:event_closeDialog

	private void doClose(int retStatus)
	{
		// The status is stored before hiding, so a caller blocked in a modal setVisible(true) sees
		// the final value when it resumes.
		returnStatus = retStatus;
		setVisible(false);
		dispose();
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// The event's contents are ignored, and nothing here disables OK again.
		okButton.setEnabled(true);
	}
}
