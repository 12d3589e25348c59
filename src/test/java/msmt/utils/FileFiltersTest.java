/*
 * Checks that each of the four file-chooser filters accepts the path data and its own file names
 * in any letter case, and refuses the rest.
 */
package msmt.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

/**
 * The choosers' filters show folders and their own files only.
 */
class FileFiltersTest {

    /**
     * The name is the assertion message, so a failing case reports which file name broke.
     */
    private static void check(FileFilter f, String[] accepted, String[] refused) {
        assertTrue(f.accept(new File("data")));
        for (String name : accepted) {
            assertTrue(f.accept(new File(name)), name);
        }
        for (String name : refused) {
            assertFalse(f.accept(new File(name)), name);
        }
    }

    @Test
    void eachFilterAcceptsItsFiles() {
        // Only the last suffix counts: a.nemo.txt is refused.
        check(new SceneFileFilter(), new String[] {"a.nemo", "B.NEMO"}, new String[] {"a.nemo.txt", "a.ovr"});
        check(new MammalFileFilter(), new String[] {"a.3mb", "b.SMB"}, new String[] {"a.csv"});
        // A plain .csv suffix is not enough here; SimArea.csv is refused while PSM.csv passes in
        // either case.
        check(new PSMFileFilter(), new String[] {"PSM.csv", "psm.CSV"}, new String[] {"SimArea.csv"});
        check(new OverlayFileFilter(), new String[] {"a.ovr"}, new String[] {"a.nemo"});
    }
}
