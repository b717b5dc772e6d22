package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.Settings;

import java.io.File;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

/**
 * Directory chooser that opens in the folder stored under "dir.chooser". With useFilter set,
 * getFile accepts a directory only if it holds an entry named Lohnpaket.
 */
public class FileChooser extends JFileChooser {
    Logger        log             = Logger.getLogger(getClass());

    int           progress        = 0;

    private boolean useFilter;

    public FileChooser() {
        this(true);
    }

    public FileChooser(boolean useFilter) {
        super();
        this.useFilter = useFilter;
        setAcceptAllFileFilterUsed(false);
        setMultiSelectionEnabled(false);
        // Archives are folders, so only directories can be chosen and no accept-all filter is
        // offered.
        setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        addChoosableFileFilter(new LDFileFilter());

        String currPath = Settings.getInstance().getProperty("dir.chooser");
        setCurrentDirectory(new File(currPath));
    }

    /**
     * Shows the chooser and returns the selected archive directory
     * 
     * @return the selected directory, or null if it was cancelled or is no valid archive
     */
    public File getFile() {
        int returnVal = this.showOpenDialog(MainFrame.getInstance());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = this.getSelectedFile();
            // With useFilter false, any approved directory is accepted. The accepted path is saved
            // so the next chooser opens there.
            if ((f != null) && ((isLDArchive(f) || useFilter == false))) {
                Settings.getInstance().setProperty("dir.chooser", f.getAbsolutePath());
                return this.getSelectedFile();
            } else {
                ErrorDialog err = new ErrorDialog(f.getName() + " ist kein Garritix Archiv.");
                err.show();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Shows the chooser and returns the selected target directory
     * 
     * @return the selected directory, or null if it was cancelled
     */
    public File getTargetDirectory() {
        int returnVal = this.showOpenDialog(MainFrame.getInstance());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            Settings.getInstance().setProperty("dir.chooser", this.getSelectedFile().getAbsolutePath());
            return this.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * check if directory is a valid archive
     * 
     * @param f
     *            an archive directory
     * @return true if diretory is valid archive otherwise false;
     */
    private boolean isLDArchive(File f) {
        // list() is null for a path that is not a readable directory. Names are lower-cased before
        // comparing, so "LOHNPAKET" also matches.
        if ((f != null) && (f.list() != null)) {
            for (int i = 0; i < f.list().length; i++) {
                String name = f.list()[i];
                if (name.toLowerCase().equals("Lohnpaket".toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
        return false;

    }
}
