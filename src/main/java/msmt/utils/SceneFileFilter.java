package msmt.utils;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and scenario files (.nemo) in a file chooser.
 */
public class SceneFileFilter extends FileFilter {

    /**
     * @param f the file or folder the chooser asks about
     * @return true for folders and .nemo files
     */
    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(".nemo");
    }

    /** @return the text the chooser shows for this filter */
    @Override
    public String getDescription() {
        return "Scenario files (*.nemo)";
    }
}
