/*
 * Exports stored documents as PDF files through a single shared instance, either one file via a
 * save dialog or a list via a folder chooser whose work runs in a SwingWorker. exportPdf decrypts
 * a file with decryptFile and hands the bytes to an ExportNamingConvention, which decides the
 * target names and which files to include. decryptFile first tries the SecureManager key and falls
 * back to a key built from a password, which exportPdf requests after a padding failure and
 * actionPerformed turns into secure. statusBar and mainFrame are shared with the dialog methods
 * and must be set through the setters beforehand.
 */
package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ConfirmDialog;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.GUI.dialogs.InformationDialog;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.io.exportNamingCoventions.ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.LohnviewExportNamingConvention;
import de.garritix.lohnview.secure.PasswordDialog;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class PdfExporter implements ActionListener {

    private static Logger log = Logger.getLogger(PdfExporter.class);

    private StatusBar statusBar;
    private MainFrame mainFrame;
    private PasswordDialog pwDialog;
    private LDSecureManager secure;
    /**
     * Set when the last decryption needed the password-derived key in secure; decryptFile clears
     * it once the SecureManager key succeeds again.
     */
    private boolean localSecurityManagerUsed = false;

    private static PdfExporter instance = null;

    /**
     * Creates the instance on first call without locking; its statusBar and mainFrame start as
     * null.
     */
    public static PdfExporter getInstance() {
        if (instance == null) {
            instance = new PdfExporter();
        }
        return instance;
    }

    private PdfExporter() {

    }

    public boolean exportPdf(File sourceFile, File targetFile, ExportNamingConvention exportNamingConvention) {

        try {
            byte[] decryptedBytes = null;
            List<File> targetFiles = null;

            // Handbuch muss nicht entschluesselt werden
            if (sourceFile.getName().equalsIgnoreCase("Benutzerhandbuch.pdf")) {
                // Benutzerhandbuch.pdf, in any case, is copied byte for byte to targetFile without
                // decryption or naming convention.
                decryptedBytes = FileUtils.readFileToByteArray(sourceFile);
                targetFiles = new ArrayList<>();
                targetFiles.add(targetFile);
                FileUtils.writeByteArrayToFile(targetFile, decryptedBytes);
            } else {
                // Every other file is decrypted and handed to the naming convention, with
                // LohnviewExportNamingConvention as the null fallback. The list it returns does
                // not affect the result, which is true whenever no exception occurs.
                decryptedBytes = decryptFile(sourceFile);
                if (exportNamingConvention == null) {
                    exportNamingConvention = new LohnviewExportNamingConvention();
                }
                targetFiles = exportNamingConvention.apply(targetFile, sourceFile, decryptedBytes);
            }
            return true;

        } catch (IllegalBlockSizeException | IllegalStateException | KeyException | IOException e) {
            // Decryption and I/O failures show one generic message and return false without a
            // retry.
            final ErrorDialog errorDialog = new ErrorDialog("Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            log.error("Fehler beim PDF export", e);
            return false;

        } catch (BadPaddingException e) {
            // On a password mismatch the user may enter another password; actionPerformed builds
            // secure from it and the recursive call lets decryptFile fall back to that key.
            // Declining returns false; if the key could not be built, secure is null, so the
            // mismatch is raised again and the user is asked again.
            final ConfirmDialog err = new ConfirmDialog("Datei \"" + sourceFile.getName() + "\" kann nicht entschlüsselt werden.\r\n" + "Grund: Passwort passt nicht.\r\n\r\n" + "Wollen Sie es mit einem anderen Passwort versuchen?", "Fehler",
                    0);
            if (err.getValue()) {
                this.pwDialog = new PasswordDialog(null, this, true);
                this.pwDialog.setVisible(true);// done with Password Dialog
                return exportPdf(sourceFile, targetFile, exportNamingConvention);
            } else {
                log.error(e);
                return false;
            }
        }

    }

    /**
     * Synchronized so calls on the shared instance, including those from the list export's worker
     * thread, read and update secure and localSecurityManagerUsed one at a time.
     */
    public synchronized byte[] decryptFile(File file) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, KeyException, IOException {
        byte[] decBytes = null;
        byte[] fileBytes = FileHelper.getBytes(file);
        try {
            // Only a BadPaddingException from the SecureManager key leads to the key in secure;
            // with no such key the mismatch is rethrown for exportPdf to handle.
            decBytes = SecureManager.getInstance().decrypt(fileBytes);
            // After a success with the SecureManager key, a flag left set by an earlier fallback
            // is cleared.
            if (localSecurityManagerUsed) {
                decBytes = SecureManager.getInstance().decrypt(fileBytes);
                localSecurityManagerUsed = false;
            }
        } catch (BadPaddingException e) {
            if (this.secure == null) {
                throw new BadPaddingException();
            }
            decBytes = this.secure.decrypt(fileBytes);
            localSecurityManagerUsed = true;
        }
        return decBytes;
    }

    public boolean exportPdfWithDialog(File sourceFile) {
        File targetFile = null;

        JFileChooser saveDialog = new JFileChooser();
        saveDialog.setFileFilter(new PDFFileFilter());
        saveDialog.setAcceptAllFileFilterUsed(false);
        saveDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        // The suggestion is the last folder from dir.chooser, or the user home, plus the source
        // name passed through cutSerialNummberFromFileName and .pdf; normalize collapses the
        // doubled separator, e.g. /home/u/docs/ plus / gives /home/u/docs/.
        String saveDialogLastPath = Settings.getInstance().getProperty("dir.chooser", FileUtils.getUserDirectory().getAbsolutePath()) + System.getProperty("file.separator");
        saveDialogLastPath = FilenameUtils.normalize(saveDialogLastPath);

        targetFile = new File(saveDialogLastPath + IoUtils.cutSerialNummberFromFileName(sourceFile.getName()) + "." + "pdf");
        saveDialog.setSelectedFile(targetFile);
        int result = saveDialog.showSaveDialog(this.mainFrame);

        if (result == JFileChooser.APPROVE_OPTION) {
            targetFile = saveDialog.getSelectedFile();
            // A chosen folder gets the suggested name appended; otherwise .pdf is added unless the
            // name ends in pdf, e.g. report becomes report.pdf, while lohnpdf stays as is because
            // the check has no dot.
            if (targetFile.isDirectory()) {
                targetFile = new File(targetFile.getAbsolutePath() + System.getProperty("file.separator") + IoUtils.cutSerialNummberFromFileName(sourceFile.getName()) + "." + "pdf");
            } else if (!targetFile.getName().endsWith("pdf")) {
                targetFile = new File(targetFile.getAbsolutePath() + "." + "pdf");
            }

            // If the configured convention declines this file, LohnviewExportNamingConvention is
            // used so an explicit single export still writes it.
            ExportNamingConvention exportNamingConvention = Settings.getInstance().getExportNamingConvention();
            if (!exportNamingConvention.shouldIncludeFile(sourceFile)) {
                // fallback
                exportNamingConvention = new LohnviewExportNamingConvention();
            }
            // init runs before the export; finish and the update of dir.chooser happen only after
            // success.
            exportNamingConvention.init();

            if (exportPdf(sourceFile, targetFile, exportNamingConvention)) {
                InformationDialog infoDialog = new InformationDialog("Der Export wurde erfolgreich abgeschlossen.");
                infoDialog.show();
                Settings.getInstance().setProperty("dir.chooser", FilenameUtils.getFullPath(targetFile.getAbsolutePath()));
                exportNamingConvention.finish();
                return true;
            }

        } else if (result == JFileChooser.ERROR_OPTION) {

            final ErrorDialog errorDialog = new ErrorDialog("Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            return false;
        }
        // Cancelling, or an export that failed after showing its own dialog, returns false.
        return false;
    }

    public boolean exportPdfListWithDialog(List<File> sourceFileList) {
        log.info("exportPdfListWithDialog: " + sourceFileList.size());

        List<File> sourceFiles = sourceFileList;

        String dialogLastPath = Settings.getInstance().getProperty("dir.chooser", FileUtils.getUserDirectory().getAbsolutePath()) + System.getProperty("file.separator");
        dialogLastPath = FilenameUtils.normalize(dialogLastPath);
        // The wait cursor and status bar text are set before the chooser opens; every path resets
        // them, directly on cancel or error, or in done() after the worker.
        this.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        JFileChooser folderChooseDialog = null;
        folderChooseDialog = new JFileChooser(dialogLastPath);
        folderChooseDialog.setAcceptAllFileFilterUsed(false);
        folderChooseDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        this.statusBar.setMaximum(sourceFiles.size());
        this.statusBar.setText("Exportiere Dokumente...");

        int result = folderChooseDialog.showSaveDialog(this.mainFrame);

        if (result == JFileChooser.APPROVE_OPTION) {
            final File selectedDirectory = folderChooseDialog.getSelectedFile();
            final File targetDirectory;
            // On macOS a selection such as /Users/a/Docs/report that is not a directory becomes
            // /Users/a/Docs/.
            if (!selectedDirectory.isDirectory() && SystemUtils.IS_OS_MAC_OSX) {
                // auf OSX: ist die Auswahl kein Ordner, wird der übergeordnete
                // Ordner als Ziel verwendet
                targetDirectory = new File(StringUtils.substringBeforeLast(selectedDirectory.getAbsolutePath(), "/") + "/");
            } else {
                targetDirectory = selectedDirectory;
            }

            // Appending a separator before getFullPath keeps the chosen folder itself, not its
            // parent, as the next start folder.
            Settings.getInstance().setProperty("dir.chooser", FilenameUtils.getFullPath(targetDirectory.getAbsolutePath() + System.getProperty("file.separator")));
            // The export runs off the event thread; this method returns true once the worker
            // starts, and the actual outcome is reported from done().
            SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

                // Set only for the missing write permission, so done() can show that text instead
                // of the generic one.
                String message = null;

                @Override
                protected Boolean doInBackground() throws Exception {
                    File targetFile = null;
                    int statusBarPosition = 0;

                    if (!IoUtils.isWritable(targetDirectory.toPath())) {
                        message = "Für den Ordner " + targetDirectory + " besteht keine Schreibberechtigung.";
                        return false;
                    }

                    ExportNamingConvention exportNamingConvention = Settings.getInstance().getExportNamingConvention();
                    log.info("Using ExportNamingConvention: " + exportNamingConvention);
                    if (exportNamingConvention == null) {
                        exportNamingConvention = new LohnviewExportNamingConvention();
                    }
                    exportNamingConvention.init();

                    for (File sourceFile : sourceFiles) {
                        // Unlike the single export, a file the convention declines is skipped
                        // rather than exported with a fallback convention.
                        if (!exportNamingConvention.shouldIncludeFile(sourceFile)) {
                            // The bar advances for skipped and exported files alike and shows the
                            // index before the increment, so the first file sets 0 and the value
                            // after the loop equals the list size.
                            PdfExporter.this.statusBar.setValue(statusBarPosition++);
                            continue;
                        } else {
                            PdfExporter.this.statusBar.setValue(statusBarPosition++);

                            // Flatten puts each file directly in the target folder. Otherwise the
                            // dir.archive text is removed from the absolute path, e.g. archive
                            // /data/ar and source /data/ar/Lohnpaket/2020/x.lde leave
                            // /Lohnpaket/2020/x.lde under the target folder, before
                            // cutSerialNummberFromFileName and .pdf apply.
                            if (exportNamingConvention.isFlatten()) {
                                // alle Dateien direkt im Zielordner ablegen
                                targetFile = new File(targetDirectory + System.getProperty("file.separator") + IoUtils.cutSerialNummberFromFileName(sourceFile.getName()) + "." + "pdf");
                            } else {
                                // Ordnerstruktur des Archivs beibehalten
                                targetFile = new File(targetDirectory + System.getProperty("file.separator") + IoUtils.cutSerialNummberFromFileName(sourceFile.getAbsolutePath().replace(Settings.getInstance().getProperty("dir.archive"), "")) + "."
                                        + "pdf");
                            }

                            // The first failing file stops the loop; finish is then skipped and
                            // done() shows the generic error because message stays null.
                            if (!exportPdf(sourceFile, targetFile, exportNamingConvention)) {
                                return false;
                            }
                        }
                    }
                    exportNamingConvention.finish();
                    PdfExporter.this.statusBar.setValue(statusBarPosition);
                    return true;
                }

                @Override
                protected void done() {
                    log.info("Export finished");
                    PdfExporter.this.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    PdfExporter.this.statusBar.setText("");
                    try {
                        if (get()) {
                            InformationDialog infoDialog = new InformationDialog("Der Export wurde erfolgreich abgeschlossen.");
                            infoDialog.show();
                        } else {
                            if (message != null) {
                                ErrorDialog errorDialog = new ErrorDialog(message);
                                errorDialog.show();
                            } else {
                                final ErrorDialog errorDialog = new ErrorDialog("Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
                                errorDialog.show();
                            }
                        }
                    } catch (InterruptedException e) {
                        log.error("Error after PDF Export!", e);
                    } catch (ExecutionException e) {
                        log.error("Error after PDF Export!", e);
                        final ErrorDialog errorDialog = new ErrorDialog("Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
                        errorDialog.show();
                    }
                    PdfExporter.this.statusBar.setValue(-1);
                    super.done();
                }
            };

            worker.execute();
            return true;

        } else if (result == JFileChooser.ERROR_OPTION) {
            log.error("Error at PDF Export -> JFileChooser returned error!");
            final ErrorDialog errorDialog = new ErrorDialog("Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            this.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            this.statusBar.setText("");
            return false;
        } else {
            this.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            this.statusBar.setText("");
            return false;
        }
    }

    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    public void setMainFrame(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    private final class PDFFileFilter extends FileFilter {
        @Override
        public String getDescription() {
            return "PDF Dateien";
        }

        @Override
        public boolean accept(File file) {
            // Matching on .pdf is case-sensitive; directories stay visible so the user can
            // navigate.
            if (file.isDirectory() || file.getName().endsWith(".pdf")) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Builds secure from the password in pwDialog, which exportPdf creates first; on failure
        // secure becomes null so decryptFile rethrows the mismatch instead of using it, and the
        // dialog is hidden either way.
        this.secure = new LDSecureManager();
        try {
            this.secure.generateKey(this.pwDialog.getPassword());
        } catch (Exception ex) {
            this.secure = null;
            final ErrorDialog errdialog = new ErrorDialog("Passwort ist falsch...");
            errdialog.show();
        }
        this.pwDialog.setVisible(false);
    }
}
