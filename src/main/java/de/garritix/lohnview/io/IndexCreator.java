/*
 * Builds a search index from the text of encrypted PDF documents stored as .lde files. Each file
 * is decrypted with the application key, parsed with PDFBox, and its text is passed to
 * SearchStrategy.addKeywords. Files that already have an index are skipped. There are two entry
 * points: one indexes a list of freshly imported files, the other first cleans orphaned index data
 * and then scans the whole Lohnpaket folder of the archive. The someIndexesCreated flag is shared
 * across calls, and a full scan run at startup can be abandoned through a dialog after five
 * minutes.
 */
package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ConfirmDialog;
import de.garritix.lohnview.GUI.dialogs.SkipStartupIndexCheckDialog;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.search.SearchStrategy;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class IndexCreator {

    private final Logger            log       = Logger.getLogger(getClass());

    private StatusBar               statusBar = null;

    /**
     * Set true whenever a file without an index is processed; only the constructor resets it, so
     * it reflects every run of this instance.
     */
    private boolean                 someIndexesCreated;

    private SkipStartupIndexCheckDialog dialog;

    public IndexCreator(StatusBar stBar) {
        someIndexesCreated = false;
        statusBar = stBar;
    }

    /**
     * create index for the imported files
     * 
     * @param importedFiles
     *            the imported files, only .lde files are indexed
     */
    public void createIndex(List<File> importedFiles) {
        // don't index .pdf documents:

        List<File> importedLdeFiles = new ArrayList<File>();
        // Keeps only names ending in ".lde", so imported ".ind" files are dropped: [a.lde, a.ind]
        // becomes [a.lde].
        for (File importedFile : importedFiles) {
            if (importedFile.getName().endsWith(".lde")) {
                importedLdeFiles.add(importedFile);
            }
        }

        // Passing false means the skip dialog never appears for imported files.
        this.createIndexes(importedLdeFiles, false);
    }

    /**
     * create the whole index for the archive directory
     */
    public boolean createIndex(boolean isManualIndexCheck) {
        long started = 0;
        List<File> pdfs = new ArrayList<File>();
        // Only the Lohnpaket subtree is scanned; the Index folder is not searched for documents.
        File root = new File(Settings.getInstance().getProperty("dir.archive") + File.separator + "Lohnpaket");

        pdfs = new IoUtils().getFilesByExtension(root, "lde"); // returns encrypted lde files!

        started = System.currentTimeMillis();
        // Orphaned index data is removed before the scan, so re-indexing starts from the remaining
        // entries.
        clearIndexes();
        // A manual check (true) disables the five-minute skip offer; only a startup check can show
        // it.
        createIndexes(pdfs, !isManualIndexCheck);
        long time = System.currentTimeMillis() - started;
        log.debug(pdfs.size() + " PDF's in " + time + " ms");
        return someIndexesCreated;
    }

    /**
     * reindex the given files
     * 
     * @param pdfs
     *            the files to index
     */
    private void createIndexes(List<File> pdfs, boolean isStartupIndexCheck) {

        long startMillis = System.currentTimeMillis();

        statusBar.toggleIndeterminate();
        // A null or empty list skips the loop and only resets the status bar.
        if (pdfs != null && pdfs.size() > 0) {
            statusBar.setMaximum(pdfs.size());
            statusBar.setText(" Indiziere...");

            boolean skipStartupIndexCheckDialogShowed = false;

            // A stored "true" marks the dialog as already shown, so it never appears.
            if (Boolean.parseBoolean(Settings.getInstance().getProperty("donotshow.SkipStartupIndexCheckDialogTest"))) {
                skipStartupIndexCheckDialogShowed = true;
            }

            int progress = 0;
            for (File f : pdfs) {

                // offer to skip the startup check once it has run for more than five minutes
                if (!skipStartupIndexCheckDialogShowed && isStartupIndexCheck && System.currentTimeMillis() - startMillis > 5 * 60 * 1000) {
                    // Setting the flag first limits the dialog to once per run; the threshold 5 *
                    // 60 * 1000 equals 300000 ms, checked before each file.
                    skipStartupIndexCheckDialogShowed = true;

                    dialog = new SkipStartupIndexCheckDialog();

                    // Both SKIP choices store startup.indexCheck as false and stop, leaving the
                    // remaining files unindexed. CONTINUE_AND_NEVER_SHOW_AGAIN only stores the
                    // do-not-show flag. CANCELED stops without changing any setting.
                    switch (dialog.getResult()) {

                        case SKIP_AND_NEVER_SHOW_AGAIN:
                            Settings.getInstance().setProperty("startup.indexCheck", "false");
                            Settings.getInstance().setProperty("donotshow.SkipStartupIndexCheckDialogTest", "true");
                            statusBar.reset();
                            return;

                        case SKIP:
                            Settings.getInstance().setProperty("startup.indexCheck", "false");
                            statusBar.reset();
                            return;

                        case CONTINUE_AND_NEVER_SHOW_AGAIN:
                            Settings.getInstance().setProperty("donotshow.SkipStartupIndexCheckDialogTest", "true");
                            break;

                        case CANCELED:
                            statusBar.reset();
                            return;

                        default:
                            break;
                    }
                }

                // check if allready indexed:

                progress++;

                // A new SearchStrategy is created for each file; hasIndex decides whether the file
                // needs work.
                SearchStrategy seach = new SearchStrategy();

                if (!seach.hasIndex(f)) {
                    someIndexesCreated = true;
                    statusBar.setText(" Indiziere: " + f.getName());

                    PDDocument document = null;
                    try {

                        // Decrypts in memory with the application key; PDFBox parses the plain
                        // bytes from a stream, so no decrypted file is written.
                        byte[] bytes = SecureManager.getInstance().decrypt(FileHelper.getBytes(f));
                        document = PDDocument.load(new ByteArrayInputStream(bytes));
                        PDFTextStripper stripper = new PDFTextStripper();
                        String text = stripper.getText(document);
                        document.close();
                        seach.addKeywords(f, text);
                    }
                    catch (IOException e) {
                        log.error(f.getAbsolutePath() + "\r\n" + e);
                        ConfirmDialog conf = new ConfirmDialog("Datei " + f.getAbsolutePath() + " ist besch\u00e4digt.\r\n" + e + "\r\nEs wird empfolen diese Datei zu l\u00f6schen.\r\n" + "Wollen Sie " + f.getName() + " l\u00f6schen?",
                                "Warnung", 2);
                        // An unreadable document is deleted only after the user confirms, and its
                        // parent folder is kept.
                        if (conf.getValue()) {
                            log.warn("Delete " + f.getAbsolutePath() + " because corupt.");
                            f.delete();
                        }

                    }
                    catch (IllegalStateException e) {
                        log.error(f.getAbsolutePath() + e);

                    }
                    catch (IllegalBlockSizeException e) {
                        log.error(f.getAbsolutePath() + e);
                    }
                    catch (BadPaddingException e) {
                        // A file whose padding fails is deleted without asking, and its parent is
                        // removed too if that leaves it empty.
                        if (f.delete()) {
                            new IoUtils().deleteEmptyParent(f);
                        }
                    }
                    catch (KeyException e) {
                        log.error(f.getAbsolutePath() + e);
                    } finally {
                        if (document != null) {
                            try {
                                document.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Progress counts every file, including those skipped because they were already
                // indexed.
                statusBar.setValue(progress);
            }
        }
        statusBar.reset();
    }

    /**
     * Leaves its status text in place; createIndexes overwrites it when there are files to index.
     */
    private void clearIndexes() {
        statusBar.setText(" Suche nach verwaisten Indexdateien...");
        statusBar.toggleIndeterminate();
        SearchStrategy search = new SearchStrategy();
        search.clean();

    }
}
