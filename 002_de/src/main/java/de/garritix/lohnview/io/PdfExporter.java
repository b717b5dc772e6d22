/*
 * Decrypts stored PDF documents and saves them where the user chooses: one file through a save
 * dialog, or many files through a folder dialog and a background SwingWorker. Both dialog methods
 * work out a target path and pick an export naming convention, falling back to the LohnView
 * default. They then call exportPdf. exportPdf decrypts through the shared secure manager, lets
 * the convention turn the target into one or more files, and numbers or skips files that already
 * exist. exportPdfListWithDialog calls methods on the status bar and the main frame, so both must
 * be set on the shared instance before it runs.
 */
package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.GUI.dialogs.InformationDialog;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.io.exportNamingCoventions.ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.LohnviewExportNamingConvention;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.lohnview.tools.PDFReader;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.CRC32;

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

/**
 * Singleton zum Speichern von PDF Dateien.
 * 
 */
public class PdfExporter {

    private static Logger log = Logger.getLogger(PdfExporter.class);
    /**
     * Progress display for the list export, set through setStatusBar.
     */
    private StatusBar statusBar;
    /**
     * Parent of the file choosers and the component whose cursor switches between wait and
     * default; set through setMainFrame.
     */
    private MainFrame mainFrame;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static PdfExporter instance;

    /**
     * Gibt die Instanz der Klasse zurück.
     * 
     * @return Die Instanz dieser Klasse
     */
    public static PdfExporter getInstance() {
        // All callers share this one object, so a status bar and frame set once apply to every
        // later export.
        if (instance == null) {
            instance = new PdfExporter();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an exporter.
     */
    private PdfExporter() {
    }

    /**
     * Exportiert ein Dokument unter einem bestimmten Namen.
     * 
     * @param sourceFile
     *            Pfad zur verschlüsselten Originalquelldatei
     * @param targetFile
     *            Pfad zur Zieldatei
     * @param exportNamingConvention
     *            Die zu verwendende Namenskonvention
     * @return true, wenn Export erfolgreich durchgeführt werden konnte
     *         false, wenn ein Fehler aufgetreten ist
     */
    public boolean exportPdf(File sourceFile, File targetFile,
            ExportNamingConvention exportNamingConvention) {
        LDSecureManager secureManager = SecureManager.getInstance();
        try {
            // The whole source file is loaded into memory; for the user manual these bytes are
            // already plain PDF.
            byte[] encryptedBytes = FileUtils.readFileToByteArray(sourceFile);
            byte[] decryptedBytes = null;

            List<File> targetFiles = null;
            // Benutzerhandbuch muss direkt exportiert werden, da
            // keine Verschlüsselung und keine Dateinamenskonvention
            // zu beachten sind
            if (sourceFile.getName().equalsIgnoreCase("Benutzerhandbuch.pdf")) {
                decryptedBytes = encryptedBytes; // Bei Benutzerhandbuch
                                                 // unverändert
                                                 // weiterreichen
                targetFiles = new ArrayList<File>();
                targetFiles.add(targetFile);
            } else {
                // Decryption failures raise the crypto and key exceptions caught below; each one
                // ends the export with a dialog and false.
                decryptedBytes = secureManager.decrypt(encryptedBytes);
                // Export anhand der Namenskonvention
                if (exportNamingConvention == null) {
                    // Ohne Namenskonvention, benutze LohnView Standard
                    // Konvention
                    exportNamingConvention = new LohnviewExportNamingConvention();
                }
                // The convention returns a list of target files; the loop below writes the same
                // decrypted bytes to every entry.
                targetFiles = exportNamingConvention.apply(targetFile,
                        sourceFile, decryptedBytes);
            }

            // An IOException on one target stops the loop, so targets after it are not written,
            // while earlier ones stay on disk.
            for (File tFile : targetFiles) {
                // Sollte die Datei schon existieren muss noch ein Suffix
                // angehängt werden
                int counter = 1;
                // Each numbered candidate is built from this original name, not from the previous
                // candidate: "a.pdf" gives "a (1).pdf", then "a (2).pdf", never "a (1) (2).pdf".
                File targetFileOld = tFile;
                boolean duplicate = false;

                if (tFile.exists()) {
                    // The checksum of the bytes to be written is computed only when a collision
                    // exists, and only once, then compared against each existing candidate in
                    // turn.
                    CRC32 sourceFileCRC = new CRC32();
                    sourceFileCRC.update(decryptedBytes);

                    // The loop ends at the first name that does not exist, or earlier when an
                    // existing candidate already holds the same content.
                    while (tFile.exists()) {

                        CRC32 tFileCRC = new CRC32();

                        byte[] targetFileBytes = FileUtils
                                .readFileToByteArray(tFile);
                        tFileCRC.update(targetFileBytes);

                        // Equal CRC32 values are taken as identical content, so nothing is written
                        // for this target.
                        if (sourceFileCRC.getValue() == tFileCRC.getValue()) {
                            duplicate = true;

                            break;
                        }

                        // Avoid duplicate lohnsteuerbescheinigungen by
                        // comparing their text content
                        if (sourceFile.getName().toLowerCase()
                                .contains("lohnsteuerbescheinigung")) {
                            // Text is extracted from both byte arrays again for every candidate,
                            // so files whose bytes differ but whose text matches still count as
                            // duplicates.
                            String sourceFileText = PDFReader
                                    .extraxtPdfText(decryptedBytes);
                            String targetFileText = PDFReader
                                    .extraxtPdfText(targetFileBytes);

                            if (sourceFileText.equals(targetFileText)) {
                                duplicate = true;

                                break;
                            }
                        }

                        // Example: "/out/Lohn.pdf" exists with other content, so the next
                        // candidate is "/out/Lohn (1).pdf"; if that exists too, "/out/Lohn
                        // (2).pdf".
                        tFile = new File(
                                FilenameUtils
                                        .removeExtension(targetFileOld
                                                .getAbsolutePath())
                                        + " ("
                                        + (counter++)
                                        + ")."
                                        + FilenameUtils
                                                .getExtension(targetFileOld
                                                        .getAbsolutePath()));
                    }
                }

                // duplicate is false when no file existed or a free name was found; commons-io
                // creates missing parent folders while writing.
                if (!duplicate) {
                    FileUtils.writeByteArrayToFile(tFile, decryptedBytes);
                }
            }
        } catch (IllegalStateException e) {
            // Decryption and key errors all show the same decryption message; only an IOException
            // below shows the general export message. Every failure is logged and returns false.
            ErrorDialog errorDialog = new ErrorDialog(
                    "Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            log.error("Fehler beim PDF export", e);
            return false;
        } catch (IllegalBlockSizeException e) {
            ErrorDialog errorDialog = new ErrorDialog(
                    "Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            log.error("Fehler beim PDF export", e);
            return false;
        } catch (BadPaddingException e) {
            ErrorDialog errorDialog = new ErrorDialog(
                    "Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            log.error("Fehler beim PDF export", e);
            return false;
        } catch (KeyException e) {
            ErrorDialog errorDialog = new ErrorDialog(
                    "Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            log.error("Fehler beim PDF export", e);
            return false;
        } catch (IOException e) {
            // This branch also catches read errors on existing candidates during the duplicate
            // check.
            ErrorDialog errorDialog = new ErrorDialog(
                    "Beim Export ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            log.error("Fehler beim PDF export", e);
            return false;
        }
        // Also returned when every target was skipped as a duplicate.
        return true;
    }

    /**
     * Exportiert ein PDF Dokument durch Anzeigen eines Speichern Dialogs.
     * 
     * @param sourceFile
     *            Die Quelldatei die gespeichert werden soll
     * @return true, wenn Export erfolgreich durchgeführt werden konnte
     *         false, wenn ein Fehler aufgetreten ist
     */
    public boolean exportPdfWithDialog(File sourceFile) {
        File targetFile = null;

        // Files and directories can both be chosen; for a chosen directory the proposed file name
        // is added below.
        JFileChooser saveDialog = new JFileChooser();
        saveDialog.setFileFilter(new PDFFileFilter());
        saveDialog.setAcceptAllFileFilterUsed(false);
        saveDialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // The folder last used for a successful export, or the user's home directory if none is
        // stored.
        String saveDialogLastPath = Settings.getInstance()
                .getProperty("dir.chooser",
                        FileUtils.getUserDirectory().getAbsolutePath());

        // The separator is appended and the path normalized, so a stored "/home/u/docs" becomes
        // "/home/u/docs/" and a path ending in a separator keeps a single one.
        saveDialogLastPath = saveDialogLastPath
                + System.getProperty("file.separator");
        saveDialogLastPath = FilenameUtils.normalize(saveDialogLastPath);

        // Proposed name: the source name as returned by cutSerialNummberFromFileName, followed by
        // ".pdf".
        targetFile = new File(saveDialogLastPath
                + IoUtils.cutSerialNummberFromFileName(sourceFile.getName())
                + "." + "pdf");

        saveDialog.setSelectedFile(targetFile);
        // Blocks until the dialog closes; a null mainFrame is accepted here because Swing then
        // centres the dialog on the screen.
        int result = saveDialog.showSaveDialog(mainFrame);

        if (result == JFileChooser.APPROVE_OPTION) {
            targetFile = saveDialog.getSelectedFile();

            // A chosen directory gets the proposed name added; otherwise a name not ending in
            // "pdf" gets ".pdf" added, so "Lohn" becomes "Lohn.pdf".
            if (targetFile.isDirectory()) {
                targetFile = new File(
                        targetFile.getAbsolutePath()
                                + System.getProperty("file.separator")
                                + IoUtils.cutSerialNummberFromFileName(sourceFile
                                        .getName())
                                + "."
                                + "pdf");
            } else if (!targetFile.getName().endsWith(
                    "pdf")) {
                targetFile = new File(targetFile.getAbsolutePath() + "."
                        + "pdf");
            }

            // The configured convention is used only if it accepts this source file; otherwise the
            // LohnView default applies.
            ExportNamingConvention exportNamingConvention = Settings
                    .getInstance().getExportNamingConvention();

            // Only apply our naming convention for our supported document
            // types
            if (exportNamingConvention == null
                    || !exportNamingConvention.shouldIncludeFile(sourceFile)) {
                exportNamingConvention = new LohnviewExportNamingConvention();
            }

            // The folder is remembered only after a successful export. When exportPdf fails it has
            // already shown its own dialog, and this method returns false.
            if (exportPdf(sourceFile, targetFile, exportNamingConvention)) {
                InformationDialog infoDialog = new InformationDialog(
                        "Der Export wurde erfolgreich abgeschlossen.");
                infoDialog.show();
                Settings.getInstance().setProperty(
                        "dir.chooser",
                        FilenameUtils
                                .getFullPath(targetFile.getAbsolutePath()));
                return true;
            }
        } else if (result == JFileChooser.ERROR_OPTION) {
            // Only a chooser error shows a dialog; cancelling returns false silently.
            ErrorDialog errorDialog = new ErrorDialog(
                    "Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            return false;
        }
        // Reached on cancel and when exportPdf failed.
        return false;
    }

    /**
     * Exportiert mehrere PDF Dokumente durch anzeigen eines Speichern Dialogs.
     * 
     * @param sourceFileList
     *            Liste der Dateien die gespeichert werden sollen
     */
    public boolean exportPdfListWithDialog(List<File> sourceFileList) {
        log.info("exportPdfListWithDialog: " + sourceFileList.size());

        // Alle Quelldateien
        final List<File> sourceFiles = sourceFileList;

        // Pfad für den letzten Ordner bei welchem das Speichern
        // durchgeführt wurde
        String dialogLastPath = Settings.getInstance().getProperty(
                "dir.chooser",
                FileUtils.getUserDirectory().getAbsolutePath());
        dialogLastPath = dialogLastPath + System.getProperty("file.separator");
        dialogLastPath = FilenameUtils.normalize(dialogLastPath);
        // The wait cursor is set before the dialog and reset on every exit path: in done() after
        // the worker, or below on error and on cancel.
        mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        JFileChooser folderChooseDialog = null;
        // Save Dialog anzeigen und auf das Ergebnis warten
        folderChooseDialog = new JFileChooser(dialogLastPath);
        folderChooseDialog.setAcceptAllFileFilterUsed(false);
        folderChooseDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The range equals the number of files; the worker moves the bar one step per source file,
        // including files it skips.
        statusBar.setMaximum(sourceFiles.size());
        statusBar.setText("Exportiere Dokumente...");

        int result = folderChooseDialog.showSaveDialog(mainFrame);

        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedDirectory = folderChooseDialog.getSelectedFile();

            final File targetDirectory;
            // Example: "/Users/u/Export/x" becomes "/Users/u/Export/".
            if (!selectedDirectory.isDirectory() && SystemUtils.IS_OS_MAC_OSX) {
                // Unter MacOS ist die Auswahl kein Verzeichnis, dann wird
                // der Dateiname abgeschnitten und in das übergeordnete
                // Verzeichnis gespeichert.
                targetDirectory = new File(StringUtils.substringBeforeLast(
                        selectedDirectory.getAbsolutePath(), "/") + "/");
            } else {
                targetDirectory = selectedDirectory;
            }
            // Saved before any file is exported, so the folder is remembered even if the export
            // later fails.
            Settings.getInstance().setProperty(
                    "dir.chooser",
                    FilenameUtils.getFullPath(targetDirectory.getAbsolutePath()
                            + System.getProperty("file.separator")));

            // The worker runs the exports off the Event Dispatch Thread. This method returns true
            // as soon as the worker starts, before any file is written, so only done() reports the
            // real outcome.
            SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

                @Override
                protected Boolean doInBackground() throws Exception {
                    File targetFile = null;
                    // Durchlaufe alle Quelldateien und speichere diese
                    // im spezifizierten Ziel ab
                    int statusBarPosition = 0;
                    log.info("Loading ExportNamingConvention...");
                    
                    // Read once and used for every file in the list.
                    ExportNamingConvention exportNamingConvention = Settings
                            .getInstance().getExportNamingConvention();
                    
                    log.info("Using ExportNamingConvention: "
                            + exportNamingConvention);
                    
                    if (exportNamingConvention == null) {
                        // Ohne Namenskonvention, benutze LohnView Standard
                        // Konvention
                        exportNamingConvention = new LohnviewExportNamingConvention();
                    }
                    
                    for (File sourceFile : sourceFiles) {
                        // Only apply our naming convention for our supported document
                        // types
                        if (!exportNamingConvention.shouldIncludeFile(sourceFile)) {
                            statusBar.setValue(statusBarPosition++);
                            continue;
                        }
                            
                        statusBar.setValue(statusBarPosition++);
                        // Flatten puts every file directly into the chosen folder. Otherwise the
                        // source's absolute path, minus the "dir.archive" setting, is kept as a
                        // subpath, so with archive folder "/data/archiv" a source
                        // "/data/archiv/sub/x" lands under "sub" in the chosen folder.
                        if (exportNamingConvention.isFlatten()) {
                            targetFile = new File(targetDirectory
                                    + System.getProperty("file.separator")
                                    + IoUtils
                                            .cutSerialNummberFromFileName(sourceFile
                                                    .getName())
                                    + "."
                                    + "pdf");
                        } else {
                            targetFile = new File(
                                    targetDirectory
                                            + System.getProperty("file.separator")
                                            + IoUtils
                                                    .cutSerialNummberFromFileName(sourceFile
                                                            .getAbsolutePath()
                                                            .replace(Settings
                                                                    .getInstance()
                                                                    .getProperty(
                                                                            "dir.archive"),
                                                                    ""))
                                            + "."
                                            + "pdf");
                        }

                        // The first failed file stops the whole export; files written before it
                        // stay on disk.
                        if (!exportPdf(sourceFile, targetFile,
                                exportNamingConvention)) {
                            return false;
                        }
                    }

                    // Moves the bar to the full count after the last file.
                    statusBar.setValue(statusBarPosition);
                    return true;
                }

                @Override
                protected void done() {
                    log.info("Export finished");
                    // done() runs on the Event Dispatch Thread, so the cursor, status text and
                    // dialogs are reset there.
                    mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    statusBar.setText("");

                    try {
                        // An exception thrown inside doInBackground arrives here as an
                        // ExecutionException; it is logged and shown like a failed export.
                        if (get()) {
                            InformationDialog infoDialog = new InformationDialog(
                                    "Der Export wurde erfolgreich abgeschlossen.");
                            infoDialog.show();

                        } else {
                            ErrorDialog errorDialog = new ErrorDialog(
                                    "Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
                            errorDialog.show();
                        }
                    } catch (InterruptedException e) {
                        // An interruption is only logged; no dialog is shown.
                        log.error("Error after PDF Export!", e);
                    } catch (ExecutionException e) {
                        log.error("Error after PDF Export!", e);
                        ErrorDialog errorDialog = new ErrorDialog(
                                "Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
                        errorDialog.show();
                    }

                    // Reset to -1 after every outcome, success or failure.
                    statusBar.setValue(-1);
                    super.done();
                }
            };

            worker.execute();
            return true;

        } else if (result == JFileChooser.ERROR_OPTION) {
            // Chooser error: shows a dialog and resets cursor and text itself, because no worker
            // will run done().
            log.error("Error at PDF Export -> JFileChooser returned error!");
            ErrorDialog errorDialog = new ErrorDialog(
                    "Beim Speichern der Datei ist leider ein Fehler aufgetreten.");
            errorDialog.show();
            mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            statusBar.setText("");
            return false;
        }

        // Fenster abgebrochen
        mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Cancel path: resets cursor and text with no dialog.
        statusBar.setText("");

        return false;
    }

    /**
     * Speichert eine Referenz auf die Statusbar für das anzeigen des
     * Speichervorganges.
     * 
     * @param statusBar
     *            Referenz auf die Statusbar
     */
    public void setStatusBar(StatusBar statusBar) {
        // Must be called before exportPdfListWithDialog, which sets the bar's range, text and
        // value.
        this.statusBar = statusBar;
    }

    /**
     * Speichert eine Referenz auf das MainFrame, um bei einem FileChooser das
     * parent setzen zu können.
     * 
     * @param mainFrame
     *            Referenz auf MainFrame
     */
    public void setMainFrame(MainFrame mainFrame) {
        // Must be called before exportPdfListWithDialog, which changes the frame's cursor.
        this.mainFrame = mainFrame;
    }

    /**
     * Klasse zum Filtern von PDF Dateien.
     * 
     */
    private final class PDFFileFilter extends FileFilter {

        @Override
        public String getDescription() {
            return "PDF Dateien";
        }

        @Override
        public boolean accept(File file) {
            // Directories are always listed so the chooser can open them.
            if (file.isDirectory()) {
                return true;
            } else if (file.getName().endsWith(".pdf")) {
                return true;
            }
            return false;
        }
    }
}
