package msmt.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the platform-source-mode table file (PSM.csv) in a file chooser; choosing that
 * file picks its folder as the data directory.
 */
public class PSMFileFilter extends FileFilter {

    /** The name of the PSM table file in a data directory. */
    public static final String PSM_FILE_NAME = "PSM.csv";

    /**
     * @param f the file or folder the chooser asks about
     * @return true for folders and files named PSM.csv (any case)
     */
    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().equalsIgnoreCase(PSM_FILE_NAME);
    }

    /** @return the text the chooser shows for this filter */
    @Override
    public String getDescription() {
        return "PSM table (" + PSM_FILE_NAME + ")";
    }
}
