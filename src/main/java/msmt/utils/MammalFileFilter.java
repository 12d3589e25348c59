package msmt.utils;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and species files in a file chooser: moving (.3mb) and fixed (.smb) animats.
 */
public class MammalFileFilter extends FileFilter {

    /**
     * @param f the file or folder the chooser asks about
     * @return true for folders, .3mb and .smb files
     */
    @Override
    public boolean accept(File f) {
        String name = f.getName().toLowerCase(Locale.ENGLISH);
        return f.isDirectory() || name.endsWith(".3mb") || name.endsWith(".smb");
    }

    /** @return the text the chooser shows for this filter */
    @Override
    public String getDescription() {
        return "Species files (*.3mb, *.smb)";
    }
}
