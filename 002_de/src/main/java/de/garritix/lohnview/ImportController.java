/*
 * Drives data import: ZIP archives chosen in a file dialog, or passed in directly, are checked for
 * entries that would land outside a temp folder, extracted there, and then handed to a background
 * thread. That thread imports the folder's files and indexes them, or only builds the index. A
 * single shared instance keeps the import settings (folder, index-only flag, delete flag, manual
 * check flag) in fields that importFiles writes and the import thread reads when it runs. setStbar
 * must be called before any import, and setMainFrame before either ZIP import. Archives picked in
 * the dialog are queued on one single-thread executor, followed by a task that restores the cursor
 * and the status bar.
 */
package de.garritix.lohnview;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.io.FileImporter;
import de.garritix.lohnview.io.IndexCreator;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Klasse kontrolliert verschiedene Arten der Verarbeitung der Daten
 */
public class ImportController {

    /**
     * Extracts one archive and then runs the regular directory import on the same background
     * thread. The result is true on success and false when the archive was rejected or could not
     * be extracted.
     */
    private final class UnzipSwingWorker extends SwingWorker<Boolean, Void> {
        private final File destDir;
        private final ZipFile importRoot;
        private final boolean showFinishedDialog;



        private UnzipSwingWorker(final File destDir, final ZipFile importRoot, final boolean showFinishedDialog) {
            this.destDir = destDir;
            this.importRoot = importRoot;
            this.showFinishedDialog = showFinishedDialog;
        }



        @Override
        protected Boolean doInBackground() throws Exception {
            // The status text is set through invokeLater because doInBackground runs off the event
            // dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    statusBar.setText("Entpacke " + importRoot.getFile().getName());
                }
            });
            log.info("Extracting ZIP archive to " + destDir);
            destDir.mkdirs();
            try {
                // Entry paths are checked before anything is written, so an archive with a bad
                // entry extracts nothing at all.
                checkEntryNames();
                importRoot.extractAll(destDir.getAbsolutePath());

                File importDir = destDir;
                // When the archive's content sits in one top-level folder, that folder becomes the
                // import root. For example, an archive holding only data/a.txt imports
                // destDir/data instead of destDir.
                final File[] listFiles = destDir.listFiles();
                // enthaelt das Archiv nur ein Verzeichnis, wird dieses importiert
                if (listFiles.length == 1 && listFiles[0].isDirectory()) {
                    importDir = listFiles[0];
                }
                // Marks the folder for deletion. The import thread deletes its import root, which
                // is importDir here, and clears the flag again in its finally block.
                setDeleteImportedFiles(true);
                log.info("unzipping finished. Starting regular file import.");
                // The manual index check flag is passed on from the value left by the previous
                // importFiles call. run() executes the import on this worker's thread instead of
                // starting a new one, so the worker ends only after the import has finished.
                final Thread importThread = importFiles(importDir, false, false, showFinishedDialog, isManualIndexCheck);
                importThread.run();
            } catch (ZipException e) {
                // Partly extracted files are removed. A failure to delete them is ignored so that
                // the error dialog still appears.
                try {
                    FileUtils.deleteDirectory(destDir);
                } catch (IOException e1) {
                }
                final ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
                err.show();
                log.error("Error while unzipping archive: ", e);
                return false;
            }
            return true;
        }



        /**
         * Resolves each entry against destDir and compares canonical paths, so a name such as
         * ../x.txt that leads outside destDir raises a ZipException. The trailing separator keeps
         * a sibling folder such as lohnviewOther from passing the prefix test for lohnview.
         */
        private void checkEntryNames() throws ZipException, IOException {
            final String destPath = destDir.getCanonicalPath() + File.separator;
            final List<?> headers = importRoot.getFileHeaders();
            if (headers == null) {
                return;
            }
            for (final Object o : headers) {
                final String name = ((FileHeader) o).getFileName();
                // An IOException from getCanonicalPath is not caught in doInBackground, so it
                // reaches done() as an ExecutionException.
                final File target = new File(destDir, name);
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new ZipException("Ungueltiger Eintrag im ZIP Archiv: " + name);
                }
            }
        }



        @Override
        protected void done() {
            try {
                // get() rethrows anything other than a ZipException from doInBackground as an
                // ExecutionException. A false result needs no action here, because the error
                // dialog was already shown.
                if (get()) {
                    log.debug("import finished");
                    statusBar.reset();
                }
            } catch (InterruptedException e) {
                log.error("Es ist leider ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", e);
                final ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
                err.show();
            } catch (ExecutionException e) {
                log.error("Es ist leider ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", e);
                final ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
                err.show();
            }

            super.done();
        }
    }

    /**
     * One shared worker thread, so archives and the final status reset task queued on it run
     * strictly in submission order.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private IndexCreator indcreator = null;
    private FileImporter fimporter = null;
    private static ImportController instance = null;
    /**
     * Import root that the import thread reads when it runs, not when it is created. A second
     * importFiles call made before the first thread runs replaces it.
     */
    private File directory;
    private boolean justCreateIndex = false;
    /**
     * Set by the unzip worker so that the import thread deletes the extracted folder; cleared
     * again after that deletion.
     */
    private boolean deleteImportedFiles = false;
    /**
     * Read by the index-only path, and handed on unchanged by the unzip worker to the import it
     * starts.
     */
    private boolean isManualIndexCheck;
    private final Logger log = Logger.getLogger(getClass());
    private StatusBar statusBar;
    private MainFrame mainFrame;



    /**
     * singelton
     */
    private ImportController() {

    }
    /**
     * Instanz des Importcontrollers
     * @return Instanz
     */
    public synchronized static ImportController getInstance() {
        // The synchronized method keeps two threads from both seeing null and creating two
        // instances.
        if (instance == null)
            instance = new ImportController();
        return instance;
    }
    /**
     * setzt die Statusleiste fuer Import und Indexerstellung
     * @param stbar statusbar
     */
    public void setStbar(StatusBar stbar) {
        // Creates a fresh importer and index creator bound to the status bar. Until this is called
        // both are null, so this call must come before any import.
        fimporter = new FileImporter(stbar);
        indcreator = new IndexCreator(stbar);
        statusBar = stbar;
    }
    /**
     * Initialisiert den Threadablauf
     *
     * @param root Startverzeichnis fuer Import (ueber dieses wird rekursiv iteriert)
     * @param justCreateIndex Import wird Uebersprungen. Nur Index wird aufgebaut
     * @param startImmediately Thread wird sofort gestartet
     * @param showFinishedDialog Sollte nach dem Import ein Dialog gezeigt werden?
     * @param isManualIndexCheck Whether this import is an index check schedule by user.
     * @return Thread Instanz
     */
    public Thread importFiles(final File root, final boolean justCreateIndex, final boolean startImmediately, final boolean showFinishedDialog,
        final boolean isManualIndexCheck) {
        setDirectory(root);
        setJustCreateIndex(justCreateIndex);
        setManualIndexCheck(isManualIndexCheck);

        // Only showFinishedDialog is fixed inside the Runnable. The other settings are read from
        // this controller's fields when the thread runs.
        final Thread t = new Thread(new ImportThread(showFinishedDialog));
        t.setName("ImportController");
        t.setPriority(Thread.MIN_PRIORITY);
        // When startImmediately is false, the caller must start or run the returned thread, as the
        // unzip worker does with run().
        if (startImmediately)
            t.start();
        return t;
    }

    /**
     * Lets the user pick one or more ZIP files and queues an unzip worker for each one. A
     * cancelled dialog does nothing, since only APPROVE_OPTION is handled.
     */
    public void importZipFileWithDialog() {
        log.info("Starting zip import");
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new ZipFileFilter());
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setMultiSelectionEnabled(true);
        final int result = fileChooser.showOpenDialog(null);
        switch (result) {
            case JFileChooser.APPROVE_OPTION:

                mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                statusBar.setText("ZIP Datei wird analysiert und entpackt.");
                // The wait cursor and the indeterminate mode set here are switched back by the
                // DisableWorkStatusThread queued after the workers.
                statusBar.toggleIndeterminate();

                final File[] selectedFiles = fileChooser.getSelectedFiles();
                for (int i = 0; i < selectedFiles.length; i++) {
					final File zFile = selectedFiles[i];
					try {
					    final ZipFile zipFile = new ZipFile(zFile);
                        // Every archive is extracted into the same lohnview folder under the
                        // system temp directory. The single-thread executor keeps one extraction
                        // and import from overlapping with the next.
                        final File destDir = new File(System.getProperty("java.io.tmpdir") + "/lohnview/");
                        // nur nach dem letzten Archiv wird der Abschlussdialog gezeigt
                        final SwingWorker<Boolean, Void> worker = new UnzipSwingWorker(destDir, zipFile, i == selectedFiles.length-1);
                        // A SwingWorker is a Runnable, so the executor runs its doInBackground on
                        // the executor thread, while done() is still delivered on the event
                        // dispatch thread.
                        executorService.execute(worker);
					} catch (ZipException e) {
						e.printStackTrace();
					}
				}

                // Queued last, so it runs only after every worker's extraction and import have
                // finished.
                final Runnable lastThread = new DisableWorkStatusThread();
                executorService.execute(lastThread);

                break;
        }
    }
    
    /**
     * Imports one given ZIP file without a dialog. A null or missing file is ignored without
     * notice, and a ZipException from opening the archive goes to the caller.
     */
    public void importZipFile(final File zipFile, final boolean showFinishedDialog) throws ZipException {
        log.info("Starting zip import");
        if (zipFile != null && zipFile.exists()) {
            mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            statusBar.setText("ZIP Datei wird analysiert und entpackt.");
            final ZipFile archive = new ZipFile(zipFile);
            final File destDir = new File(System.getProperty("java.io.tmpdir") + "/lohnview/");
            final SwingWorker<Boolean, Void> worker = new UnzipSwingWorker(destDir, archive, showFinishedDialog);
            // execute() uses SwingWorker's own thread pool rather than executorService, so this
            // import is not ordered with archives queued from the dialog.
            worker.execute();
        }
    }


    /**
     * setzt Pfad zu den Daten
     *
     * @param files Verzeichnis mit Import Daten
     */
    private void setDirectory(final File files) {
        directory = files;
    }

    /**
     * @return Verzeichnis fuer Import
     */
    private File getDirectory() {
        return directory;
    }

    /**
     * @return <true>, falls Import ueberspungen werden soll.
     */
    public boolean isJustCreateIndex() {
        return justCreateIndex;
    }

    /**
     * @param justCreatIndex [true], dann Import ueberspringen
     */
    public void setJustCreateIndex(final boolean justCreatIndex) {
        justCreateIndex = justCreatIndex;
    }

    public boolean isDeleteImportedFiles() {
        return deleteImportedFiles;
    }

    public void setDeleteImportedFiles(final boolean deleteImportedFiles) {
        this.deleteImportedFiles = deleteImportedFiles;
    }

    /**
     * Import Thread
     * */
    private final class ImportThread implements Runnable {

        private boolean showFinishedDialog;



        public ImportThread(final boolean showFinishedDialog) {
            this.showFinishedDialog = showFinishedDialog;
        }

        /**
         * Disables the CD view while working and enables it again after a normal finish.
         */
        public void run() {
        	log.info("ImportController Thread is started.");
            try {
                ViewController.getInstance().setCdViewEnabled(false);
                /*
                 * Wenn Ansicht armivView dannn refresh Archive Menu -> benötigt false
                 * Wenn Ansicht CDView dann CDView -> ebenfalls refresh
                 * Wenn die aktuelle CdView Ansicht ist
                 */
                if (ViewController.getInstance().isCdView())
                    if (ViewController.getInstance().isSeachView()) {
                        // This else pairs with the inner if, so nothing is switched when the CD
                        // view is not active. Otherwise the search view or the archive view is
                        // set, depending on isSeachView.
                        ViewController.getInstance().setSeachView(true);
                    } else {
                        ViewController.getInstance().setArchiveView(true);
                    }
                // In full mode the files are imported first, and only the returned files are
                // indexed. A null list skips indexing, the tab refresh and the success dialog.
                if (!isJustCreateIndex()) {
                    final List<File> importedFiles = fimporter.importDirectory(getDirectory()); // NOPMD

                    if (importedFiles != null) {
                        indcreator.createIndex(importedFiles);
                        ViewController.getInstance().setRefreshTabs(true);

                        if (showFinishedDialog) {
                            JOptionPane.showMessageDialog(null, "Die Daten wurden erfolgreich importiert.");
                        }
                    }
                } else {
                    // nur index anlegen
                    if (indcreator.createIndex(isManualIndexCheck)) {
                        // In index-only mode the tabs refresh only when createIndex reports true.
                        ViewController.getInstance().setRefreshTabs(true);
                    }
                }
                ViewController.getInstance().setCdViewEnabled(true);
            } finally {
                // Also after a failure, so a later import does not delete its own source.
                if (isDeleteImportedFiles()) {
                    try {
                        // Removes the whole import root including its subfolders. A failure is
                        // only logged.
                        FileUtils.deleteDirectory(getDirectory());
                    } catch (IOException e) {
                        log.warn("Could not delete temporary files from import", e);
                    }
                    // reset deleteImportedFiles (only delete files from this import run)
                    setDeleteImportedFiles(false);
                }
            }
            log.info("ImportController Thread is stopped.");
        }



        public boolean isShowFinishedDialog() {
            return showFinishedDialog;
        }



        public void setShowFinishedDialog(final boolean showFinishedDialog) {
            this.showFinishedDialog = showFinishedDialog;
        }
    }

    /**
     * Restores the normal cursor and switches the status bar's indeterminate mode back, after the
     * workers queued by the dialog import.
     */
    private final class DisableWorkStatusThread implements Runnable {
        public void run() {
            mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            statusBar.toggleIndeterminate();
        }
    }

    private final class ZipFileFilter extends FileFilter {

        @Override
        public String getDescription() {

            return "ZIP-Dateien";
        }



        @Override
        public boolean accept(final File f) {
            // Directories are accepted so the user can browse into them. The name is lowercased
            // first, so DATA.ZIP also matches.
            if (f.isDirectory() || FilenameUtils.isExtension(f.getName().toLowerCase(), "zip"))
                return true;
            return false;
        }
    }

    public void setMainFrame(final MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    public boolean isManualIndexCheck() {
        return isManualIndexCheck;
    }

    public void setManualIndexCheck(final boolean isManualIndexCheck) {
        this.isManualIndexCheck = isManualIndexCheck;
    }


}
