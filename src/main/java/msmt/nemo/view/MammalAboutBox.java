/*
 * Shows a modal About dialog that reads its title, text, version, vendor and homepage from the
 * application's resource map and lays them over a background image. The constructor builds every
 * component in initComponents and then makes the close button the Enter key's default. The close
 * button runs closeAboutBox through the framework's action map. The homepage label behaves like a
 * link: hovering switches the dialog's cursor to a hand, and clicking pulls an address out of the
 * label text and hands it to the desktop browser.
 */
package msmt.nemo.view;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;

public class MammalAboutBox extends JDialog {

    private static final long serialVersionUID = 227075727192850448L;

    /**
     * Kept as a field, unlike the labels, because the constructor uses it again after
     * initComponents to make it the root pane's default button.
     */
    private JButton closeButton;
    private JLayeredPane jLayeredPane1;

    public MammalAboutBox(Frame parent) {
        super(parent);
        initComponents();
        // Must run after initComponents, since closeButton is still null before then. Once set,
        // pressing Enter anywhere in the dialog fires the close action.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * The annotation lets the framework's action map find this method by its name. The string
     * "closeAboutBox" passed to actionMap.get in initComponents must match the method name, or the
     * button gets no action.
     */
    @Action
    public void closeAboutBox() {
        // Only hides the dialog, so the same instance can be shown again. The window's own close
        // box instead disposes it, because of DISPOSE_ON_CLOSE.
        setVisible(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // All labels except the fields are locals: they are set up once here and never touched
        // again.
        closeButton = new JButton();
        jLayeredPane1 = new JLayeredPane();
        JLabel imageLabel = new JLabel();
        JLabel appTitleLabel = new JLabel();
        JLabel appDescLabel = new JLabel();
        JLabel versionLabel = new JLabel();
        JLabel appVersionLabel = new JLabel();
        JLabel vendorLabel = new JLabel();
        JLabel appVendorLabel = new JLabel();
        JLabel homepageLabel = new JLabel();
        JLabel appHomepageLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // This resource map is scoped to MammalAboutBox. Every key below, such as "title",
        // "imageLabel.icon" and "Application.version", is looked up in it.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getResourceMap(MammalAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        // Modal, so a caller's setVisible(true) blocks until closeAboutBox or the close box hides
        // the dialog.
        setModal(true);
        setName("aboutBox"); // NOI18N
        setResizable(false);

        ActionMap actionMap = org.jdesktop.application.Application.getInstance(msmt.nemo.view.MammalApp.class).getContext().getActionMap(msmt.nemo.view.MammalAboutBox.class, this);
        // The button's text and behaviour both come from the action found under "closeAboutBox",
        // so no listener is attached here.
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N

        jLayeredPane1.setName("jLayeredPane1"); // NOI18N

        // A JLayeredPane has no layout manager, so every child gets absolute bounds via setBounds.
        // Children added without bounds would not be visible.
        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageLabel.setIcon(resourceMap.getIcon("imageLabel.icon")); // NOI18N
        imageLabel.setName("imageLabel"); // NOI18N
        imageLabel.setBounds(0, 0, 590, 370);
        // The image sits on DEFAULT_LAYER, and every text label goes on PALETTE_LAYER, which is
        // higher. Text is therefore painted on top of the 590x370 image.
        jLayeredPane1.add(imageLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Keeps the label's existing style, adds bold, and enlarges it by four points. For
        // example, a 12-point plain font becomes 16-point bold.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, appTitleLabel.getFont().getSize()+4));
        appTitleLabel.setText(resourceMap.getString("Application.title")); // NOI18N
        appTitleLabel.setName("appTitleLabel"); // NOI18N
        // The title and description span x 80 to 440. Below them, captions sit at x=80 (125 wide)
        // and values at x=220 (202 wide), in rows at y=100, 120 and 140.
        appTitleLabel.setBounds(80, 20, 360, 30);
        jLayeredPane1.add(appTitleLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        appDescLabel.setText(resourceMap.getString("appDescLabel.text")); // NOI18N
        appDescLabel.setName("appDescLabel"); // NOI18N
        appDescLabel.setBounds(80, 60, 360, 30);
        jLayeredPane1.add(appDescLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
        // Minimum, maximum and preferred sizes are pinned to the same 125x24 as the bounds, so the
        // caption keeps one size whichever of them is consulted.
        versionLabel.setMaximumSize(new Dimension(125, 24));
        versionLabel.setMinimumSize(new Dimension(125, 24));
        versionLabel.setName("versionLabel"); // NOI18N
        versionLabel.setPreferredSize(new Dimension(125, 24));
        versionLabel.setBounds(80, 100, 125, 24);
        jLayeredPane1.add(versionLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        appVersionLabel.setText(resourceMap.getString("Application.version")); // NOI18N
        appVersionLabel.setMaximumSize(new Dimension(202, 24));
        appVersionLabel.setMinimumSize(new Dimension(202, 24));
        appVersionLabel.setName("appVersionLabel"); // NOI18N
        appVersionLabel.setPreferredSize(new Dimension(202, 24));
        appVersionLabel.setBounds(220, 100, 202, 24);
        jLayeredPane1.add(appVersionLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        vendorLabel.setFont(vendorLabel.getFont().deriveFont(vendorLabel.getFont().getStyle() | java.awt.Font.BOLD));
        vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
        vendorLabel.setMaximumSize(new Dimension(125, 24));
        vendorLabel.setMinimumSize(new Dimension(125, 24));
        vendorLabel.setName("vendorLabel"); // NOI18N
        vendorLabel.setPreferredSize(new Dimension(125, 24));
        vendorLabel.setBounds(80, 120, 125, 24);
        jLayeredPane1.add(vendorLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        appVendorLabel.setText(resourceMap.getString("Application.vendor")); // NOI18N
        appVendorLabel.setMaximumSize(new Dimension(202, 24));
        appVendorLabel.setMinimumSize(new Dimension(202, 24));
        appVendorLabel.setName("appVendorLabel"); // NOI18N
        appVendorLabel.setPreferredSize(new Dimension(202, 24));
        appVendorLabel.setBounds(220, 120, 202, 24);
        jLayeredPane1.add(appVendorLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        homepageLabel.setFont(homepageLabel.getFont().deriveFont(homepageLabel.getFont().getStyle() | java.awt.Font.BOLD));
        homepageLabel.setText(resourceMap.getString("homepageLabel.text")); // NOI18N
        homepageLabel.setMaximumSize(new Dimension(125, 24));
        homepageLabel.setMinimumSize(new Dimension(125, 24));
        homepageLabel.setName("homepageLabel"); // NOI18N
        homepageLabel.setPreferredSize(new Dimension(125, 24));
        homepageLabel.setBounds(80, 140, 125, 24);
        jLayeredPane1.add(homepageLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        // This text is shown to the user and is also parsed by the click handler. It must contain
        // the address enclosed in double quotes.
        appHomepageLabel.setText(resourceMap.getString("Application.homepage")); // NOI18N
        appHomepageLabel.setMaximumSize(new Dimension(202, 24));
        appHomepageLabel.setMinimumSize(new Dimension(202, 24));
        appHomepageLabel.setName("appHomepageLabel"); // NOI18N
        appHomepageLabel.setPreferredSize(new Dimension(202, 24));
        // One adapter overrides only click, enter and exit, and forwards each event to a private
        // handler below.
        appHomepageLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                appHomepageLabelMouseClicked(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                appHomepageLabelMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                appHomepageLabelMouseExited(evt);
            }
        });
        appHomepageLabel.setBounds(220, 140, 202, 24);
        jLayeredPane1.add(appHomepageLabel, javax.swing.JLayeredPane.PALETTE_LAYER);

        // Horizontally, the layered pane starts at 587 and may grow, with the close button aligned
        // to the trailing edge. Vertically, the pane is fixed at 368, with the button below it and
        // slack taken by the bottom gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
        	    layout.createParallelGroup(Alignment.LEADING)
        	    	.addGroup(layout.createSequentialGroup()
        	    		.addContainerGap()
        	    		.addGroup(layout.createParallelGroup(Alignment.LEADING)
        	    			.addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
        	    			.addComponent(closeButton, Alignment.TRAILING))
        	    		.addContainerGap())
        	);
        	layout.setVerticalGroup(
        	    layout.createParallelGroup(Alignment.LEADING)
        	    	.addGroup(layout.createSequentialGroup()
        	    		.addContainerGap()
        	    		.addComponent(jLayeredPane1, GroupLayout.PREFERRED_SIZE, 368, GroupLayout.PREFERRED_SIZE)
        	    		.addPreferredGap(ComponentPlacement.RELATED)
        	    		.addComponent(closeButton)
        	    		.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        	);

        // Sizes the dialog to the layout's preferred sizes. Together with setResizable(false),
        // this fixes the final window size.
        pack();
    }

    private void appHomepageLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_appHomepageLabelMouseClicked
        // The cast holds because this handler is only registered on appHomepageLabel.
        JLabel label = (JLabel)evt.getComponent();
        String url = label.getText();
        // Splitting on the double quote puts the quoted part at index 1. For example, text of the
        // form <a href="ADDR">ADDR</a> yields ["<a href=", "ADDR", ">ADDR</a>"], so tokens[1] is
        // ADDR.
        String tokens[] = url.split("\"");
        try {
            // Opens the address in the system's default browser. A malformed address or a browser
            // launch failure is only logged at SEVERE, and the dialog stays open.
            Desktop.getDesktop().browse(new URI(tokens[1]));
        } catch (java.net.URISyntaxException ex) {
            Logger.getLogger(MammalAboutBox.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(MammalAboutBox.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_appHomepageLabelMouseClicked

    private void appHomepageLabelMouseEntered(MouseEvent evt) {//GEN-FIRST:event_appHomepageLabelMouseEntered
        // Sets the cursor on the whole dialog, not the label. The exit handler must restore the
        // default, or the hand would remain over the rest of the dialog.
        setCursor(new Cursor(Cursor.HAND_CURSOR));
    }//GEN-LAST:event_appHomepageLabelMouseEntered

    private void appHomepageLabelMouseExited(MouseEvent evt) {//GEN-FIRST:event_appHomepageLabelMouseExited
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_appHomepageLabelMouseExited
}
