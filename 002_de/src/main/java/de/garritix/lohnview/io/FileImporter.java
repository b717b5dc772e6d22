/*
 * Copies an archive of encrypted documents into the local archive directory and re-encrypts each
 * file on the way. importDirectory picks the source, either the given directory or one chosen in a
 * dialog. startImporting walks its top-level "Lohnpaket" and "Index" folders, importEncryptedDir
 * recurses through them, and importEncryptedFile decrypts with the secure field and re-encrypts
 * with the SecureManager instance. The secure field and the progress counter are shared state that
 * importDirectory resets. When a key does not fit, a password dialog calls actionPerformed, which
 * replaces secure before the import restarts.
 */
package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ConfirmDialog;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.secure.PasswordDialog;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;

public class FileImporter implements ActionListener {

    /**
     * Counts the subdirectories finished so far in the current import and is pushed to the status
     * bar, whose maximum comes from getLDFilesCount.
     */
    private int                  progress  = 0;

    private final FileChooser    fchooser  = new FileChooser();

    private final Logger         log       = Logger.getLogger(getClass());

    private StatusBar            stBar     = null;

    /**
     * Decrypts the source files: it is the application's own manager by default, or a
     * password-derived manager set in actionPerformed.
     */
    private LDSecureManager      secure    = null;

    /**
     * Kept as a field so that actionPerformed can read the entered password and hide the dialog
     * afterwards.
     */
    private PasswordDialog       pwDialog;

    /**
     * Constructor
     * 
     * @param stBar
     *            the statusbar to display the current progress
     */
    public FileImporter(StatusBar stBar) {
        this.stBar = stBar;

    }

    public List<File> importDirectory(File dir2import) {

        // Each new import first tries the application key; the password retry calls startImporting
        // directly, so the key it sets is not overwritten here.
        secure = SecureManager.getInstance();

        progress = 0;

        // A null argument, or a path whose list() returns null because it is not a readable
        // directory, falls back to the chooser. A cancelled chooser gives null, which
        // startImporting turns into an empty list.
        if (dir2import != null && dir2import.list() != null) {
            return startImporting(dir2import);

        } else {
            File choosedFile = fchooser.getFile();
            return startImporting(choosedFile);
        }
    }

    private List<File> startImporting(File f) {
        List<File> importedFiles = new ArrayList<File>();
        // A null, unlistable or empty directory yields an empty list without showing any dialog.
        if (f != null && f.list() != null && f.list().length > 0) {
            File[] folders = f.listFiles(new DocAndIndexFolderFileFilter());
            if (folders != null && folders.length > 0) {

                stBar.setText(" Bitte warten, Dateien werden vorbereitet...");
                log.info("counting files");
                // Counting runs before any copying, so the status bar can show the progress of the
                // whole import against a fixed maximum.
                int fileCount = getLDFilesCount(folders);
                stBar.setMaximum(fileCount);
                log.info("finished counting files : " + fileCount);

                for (File folder : folders) {
                    try {
                        log.info("start importing file : " + folder);
                        // Each folder is mirrored under dir.archive by name, so a source file
                        // Lohnpaket/sub/a.lde ends up at <dir.archive>/Lohnpaket/sub/a.lde.
                        importedFiles.addAll(importEncryptedDir(folder, Settings.getInstance().getProperty("dir.archive") + File.separator + folder.getName()));
                    } catch (BadPaddingException e) {
                        // A BadPaddingException from any file is treated as a wrong key. If the
                        // user declines, the method returns null instead of a list. Otherwise the
                        // whole source is imported again from the first folder, and the results
                        // gathered so far in this call are discarded.
                        ConfirmDialog conf = new ConfirmDialog("Dokumente k\u00f6nnen nicht importiert werden\r\n" + "Grund: Passwort passt nicht\r\n" + "Wollen Sie mit einem anderen Passwort versuchen?", "Fehler", //$NON-NLS-1$
                                3);
                        if (!conf.getValue()) {
                            log.error("Passwort falsch, Import abgebrochen");
                            stBar.reset();
                            return null;
                        } else {
                            // The dialog receives this object as its listener, so confirming it
                            // runs actionPerformed, which swaps the secure field before the
                            // recursive call below.
                            pwDialog = new PasswordDialog(null, this, true);
                            pwDialog.setVisible(true);
                            stBar.reset();
                            return startImporting(f);
                        }
                    }
                }
                stBar.reset();
                return importedFiles;
            } else {
                // Reached when the source has entries but none of them is a directory named
                // exactly "Lohnpaket" or "Index".
                ErrorDialog err = new ErrorDialog(f.getAbsolutePath() + " ist kein Garritix Archiv.\n\r" + "Import wird abgebrochen.");
                err.show();
                return importedFiles;
            }
        }

        return importedFiles;

    }

    /**
     * Sums IoUtils.getCountOfDirectories over each top-level folder; the result serves only as the
     * status bar maximum.
     */
    private int getLDFilesCount(File[] file) {

        int filesCount = 0;

        IoUtils io = new IoUtils();

        for (File f : file) {
            filesCount = filesCount + io.getCountOfDirectories(f);
        }

        return filesCount;

    }

    /**
     * 
     * @param input
     *            a directory structure to import
     * @param outputDir
     *            the output directory
     * @return list of all encryted and copied files in outputDir
     */
    private List<File> importEncryptedDir(File input, String outputDir) throws BadPaddingException {
        List<File> importedFiles = new ArrayList<File>();
        stBar.setText(" Importiere: " + input.getPath());
        // Progress advances once per finished subdirectory, after its contents have been imported,
        // so deeper levels count before their parents.
        for (File actualFile : input.listFiles()) {
            if (actualFile.isDirectory()) {
                importedFiles.addAll(importEncryptedDir(actualFile, outputDir + File.separator + actualFile.getName()));
                progress++;
                stBar.setValue(progress);
            } else {
                // Only the extensions "lde" and "ind" are copied and other files are skipped
                // silently. Files that failed come back as null and are left out of the result.
                if (IoUtils.getExtension(actualFile).equals("lde") || IoUtils.getExtension(actualFile).equals("ind")) {
                    File importedFile = importEncryptedFile(actualFile, outputDir);
                    if (importedFile != null) {
                        importedFiles.add(importedFile);
                    }
                }
            }
        }
        return importedFiles;
    }

    private File importEncryptedFile(File input, String outDir) throws BadPaddingException {
        File output = null;
        try {
            // Decrypting with secure and re-encrypting with the application instance re-keys each
            // file. BadPaddingException is not caught here, so it reaches startImporting and
            // triggers the password prompt.
            byte[] bytes = secure.decrypt(FileHelper.getBytes(input));
            bytes = SecureManager.getInstance().encrypt(bytes);
            output = new File(outDir + File.separator + input.getName());
            // Creates the mirrored subdirectories first; the file itself is then created empty and
            // filled by FileHelper.createFile.
            output.getParentFile().mkdirs();
            output.createNewFile();
            FileHelper.createFile(output, bytes);
            return output;

        } catch (IllegalStateException e1) {
            ErrorDialog err = new ErrorDialog(e1.toString());
            err.show();
            return null;
        } catch (IllegalBlockSizeException e1) {
            ErrorDialog err = new ErrorDialog("Datei " + input.getName() + " kann nicht importiert werden.\r\n" + "Grund: Datei ist besch\u00e4digt");
            err.show();
            return null;
        } catch (KeyException e1) {
            ErrorDialog err = new ErrorDialog(e1.toString());
            err.show();
            return null;
        } catch (IOException e1) {
            ErrorDialog err = new ErrorDialog("Fehler: kann " + input.getName() + " nicht kopieren. \r\n " + e1);
            err.show();
            log.error("Read: " + input + "\n\t");
            log.error("Write: " + output + "\n\t" + e1);
            return null;
        }

    };

    /**
     * Accepts only directories whose name is exactly "ZIP".
     */
    private final class ZipFolderFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory() && pathname.getName().equals("ZIP")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The name match is case-sensitive, so a folder named "lohnpaket" is not imported.
     */
    private final class DocAndIndexFolderFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory() && (pathname.getName().equals("Lohnpaket") || pathname.getName().equals("Index"))) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh manager with a key derived from the password replaces secure. If key generation
        // throws, an error is shown and the dialog is still hidden.
        secure = new LDSecureManager();
        try {
            secure.generateKey(pwDialog.getPassword());
        } catch (Exception e1) {
            ErrorDialog errdialog = new ErrorDialog("Password generation failed...");
            errdialog.show();
        }
        pwDialog.setVisible(false);
    }

}
