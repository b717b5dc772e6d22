/*
 * Writes a zip backup of the folder stored under dir.archive to a folder the user picks. doBackup
 * runs on the caller's thread: it asks for the target folder, builds an archive name from the
 * current day and confirms any overwrite. It then hands the work to a BackupWorker, whose
 * doInBackground fills the zip off the event thread and whose done reports the outcome in dialogs.
 * setStatusBar must be called before doBackup, because the worker writes progress text to that
 * bar.
 */
package de.garritix.lohnview.io;

import com.jidesoft.swing.FolderChooser;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.GUI.dialogs.InformationDialog;
import de.garritix.lohnview.Settings;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class BackupController
{
    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static BackupController instance;

    private StatusBar statusBar;

    /**
     * Zips one folder into one archive and reports the result; a SwingWorker runs only once, so
     * doBackup builds a new worker for each backup.
     */
    private final class BackupWorker extends SwingWorker<Boolean, Void>
    {
        private final File dataDirectory;
        private final ZipFile backupArchive;
        private final StatusBar statusBar;
        
        private BackupWorker(final File dataDirectory, 
                             final ZipFile backupArchive, 
                             final StatusBar statusBar)
        {
            this.dataDirectory = dataDirectory;
            this.backupArchive = backupArchive;
            this.statusBar = statusBar;
        }

        @Override
        protected Boolean doInBackground()
                throws Exception
        {
            try
            {
                statusBar.setText("Datensicherung wird ausgeführt...");

                final ZipParameters params = new ZipParameters();
                // Entries are stored without compression, and hidden files are read as well.
                params.setCompressionMethod(Zip4jConstants.COMP_STORE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                params.setReadHiddenFiles(true);
                backupArchive.addFolder(dataDirectory.getAbsolutePath(), params);
                return true;
            }
            catch (final ZipException e)
            {
                // A ZipException is reported here and turned into false, so done shows no second
                // dialog for it; any other exception reaches done through get().
                final ErrorDialog dialog =
                    new ErrorDialog("Die Ausführung der Datensicherung ist leider fehlgeschlagen. " +
                        "Bitte versuchen Sie es später erneut.");
                dialog.show();
                log.error("Error during backup.", e);
                return false;
            }
        }

        @Override
        protected void done()
        {
            // done runs on the event dispatch thread after doInBackground has returned or thrown,
            // so it always clears the status text.
            statusBar.setText("");
            final Boolean result;
            try
            {
                // get rethrows an exception from doInBackground wrapped in an ExecutionException,
                // which the catch below reports; a false result needs nothing more here.
                result = get();
                if(result)
                {
                    final InformationDialog dialog =
                        new InformationDialog("Die Datensicherung wurde erfolgreich durchgeführt.");
                    dialog.show();
                    super.done();
                }
            }
            catch (final Exception e)
            {
                final ErrorDialog dialog =
                    new ErrorDialog("Die Ausführung der Datensicherung ist leider fehlgeschlagen. " +
                        "Bitte versuchen Sie es später erneut.");
                dialog.show();
                log.error("Error during backup.", e);
            }
        }
    }

    /**
     * The outer logger, which BackupWorker also uses because it is an inner class.
     */
    private final Logger log = Logger.getLogger(getClass());

    public static BackupController getInstance()
    {
        if (instance == null)
        {
            instance = new BackupController();
        }
        return instance;
    }

    private BackupController()
    {
    }

    public void doBackup()
    {
        // The chooser starts in the folder stored under dir.chooser, or in the user's home
        // directory if that setting is absent.
        final String dialogLastPath = Settings.getInstance().getProperty("dir.chooser",
                FileUtils.getUserDirectory().getAbsolutePath())
                + System.getProperty("file.separator");
        final FolderChooser folderChooseDialog = new FolderChooser(dialogLastPath);
        folderChooseDialog.setRecentListVisible(false);
        folderChooseDialog.setAvailableButtons(0);
        final int result = folderChooseDialog.showSaveDialog(MainFrame.getInstance());
        if (result == JFileChooser.APPROVE_OPTION)
        {
            final File targetDirectory = folderChooseDialog.getSelectedFile();
            final DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
            ZipFile backupArchive;
            try
            {
                // The name holds the day as dd.MM.yyyy, so a second backup on the same day to the
                // same folder finds the existing file and asks before replacing it.
                backupArchive = new ZipFile(targetDirectory + "/Backup Lohnview " + sdf.format(new Date()) + ".zip");
                if (backupArchive.getFile().exists())
                {
                    final int dialogResult = JOptionPane.showConfirmDialog(MainFrame.getInstance(),
                            "In dem angegebenen Verzeichnis befindet sich bereits eine Datensicherung. Soll diese bestehende Datensicherung überschrieben werden?");
                    // No, Cancel and closing the dialog all abort the backup and leave the
                    // existing file untouched.
                    if (dialogResult != JOptionPane.YES_OPTION)
                    {
                        return;
                    }
                    // The old file is deleted first, so addFolder starts from an empty archive.
                    backupArchive.getFile().delete();
                }

                // The worker zips whatever folder dir.archive names at the moment of this call.
                final File dataDirectory = new File(Settings.getInstance().getProperty("dir.archive"));
                SwingWorker<Boolean, Void> backupWorker = new BackupWorker(dataDirectory, backupArchive, statusBar);
                backupWorker.execute();
            }
            catch (final ZipException e)
            {
                // A ZipException from creating the ZipFile is only printed; no worker starts, and
                // the user sees no dialog.
                e.printStackTrace();
            }
        }
    }

    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    public void setStatusBar(final StatusBar statusBar)
    {
        this.statusBar = statusBar;
    }
}
