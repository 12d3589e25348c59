package msmt.utils;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and overlay files (.ovr) in a file chooser.
 */
public class OverlayFileFilter extends FileFilter {

    /**
     * @param f the file or folder the chooser asks about
     * @return true for folders and .ovr files
     */
    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(".ovr");
    }

    /** @return the text the chooser shows for this filter */
    @Override
    public String getDescription() {
        return "Overlay files (*.ovr)";
    }
}
