/*
 * Renders species-tree nodes: the default renderer sets the label, and a node holding a Species
 * then shows "name (code)" instead, e.g. "Fin whale (FW)".
 */
package msmt.nemo.view;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import msmt.model.Species;

/**
 * Shows a species leaf of the species tree by its name and code, and folders by their text.
 */
public class SpeciesTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // Runs first so the default text, icon and colours are in place; a species then replaces
        // only the text.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Other values yield null and keep the default text.
        Object obj = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (obj instanceof Species) {
            Species s = (Species) obj;
            setText(s.getSpeciesName() + " (" + s.getSpeciesCode() + ")");
        }
        return this;
    }
}
