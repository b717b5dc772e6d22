/*
 * Runs imports of folders and ZIP archives in the background and keeps the main frame's cursor and
 * status bar in step with them. One shared instance holds the source folder, the index-only flag
 * and the delete flag. importFiles sets these, and ImportThread reads them when it runs.
 * UnzipSwingWorker unpacks archives into a common temp folder on one serial executor, then runs
 * ImportThread on that same thread, and the unpacked files are deleted when it ends.
 * UnzipWithoutImport instead unpacks into its own new temp folder and only points a CDTree at it.
 * setStbar and setMainFrame must be called before any import, because the importer, index creator,
 * status bar and frame are null until then.
 */
package de.garritix.lohnview;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.GUI.trees.CDTree;
import de.garritix.lohnview.io.FileImporter;
import de.garritix.lohnview.io.IndexCreator;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class ImportController {
	private final Logger log = Logger.getLogger(this.getClass());
	/**
	 * One worker thread, so jobs passed to execute run one after another in submission order. The
	 * dialog import relies on this to run DisableWorkStatusThread only after every queued unzip.
	 */
	private static ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	
	private IndexCreator indcreator = null;
	private FileImporter fimporter = null;
	private static ImportController instance = null;
	/**
	 * Read by ImportThread when it runs, not when it is built, so a later importFiles call made
	 * before a thread runs changes what that thread imports.
	 */
	private File directory;
	private boolean justCreateIndex = false;
	/**
	 * Set just before an unzip import, and cleared in ImportThread's finally block after the
	 * source folder is deleted.
	 */
	private boolean deleteImportedFiles = false;
	private boolean isManualIndexCheck;
	private StatusBar statusBar;
    private MainFrame mainFrame;

	private ImportController(){
	}
	
	
	/**
	 * Lazily creates the single instance. It is synchronized so that concurrent first calls share
	 * one object.
	 */
	public static synchronized ImportController getInstance(){
		if(instance==null){
			instance = new ImportController();
		}
		return instance;
	}
	
	
	public void setStbar(StatusBar stbar){
		this.fimporter = new FileImporter(stbar);
		this.indcreator = new IndexCreator(stbar);
		this.statusBar = stbar;
	}
	
	
	/**
	 * Stores the arguments in the shared fields and wraps an ImportThread in a minimum-priority
	 * thread. With startImmediately false the caller gets an unstarted thread and may call run()
	 * itself, which keeps the import on the caller's thread.
	 */
	public Thread importFiles(File root, boolean justCreateIndex, boolean startImmediately, boolean showFinishedDialog, boolean isManualIndexCheck){
		setDirectory( root);
		setJustCreateIndex(justCreateIndex);
		setManualIndexCheck(isManualIndexCheck);
		
		Thread t = new Thread(new ImportThread(showFinishedDialog));
		t.setName("ImportController");
		t.setPriority(Thread.MIN_PRIORITY);
		if(startImmediately){
			t.start();
		}
		return t;
	}
	
	public void importZipFileWithDialog() {
		this.log.info("Starting zip import");
        // Opens the chooser in the folder the last archive was picked from. It falls back to the
        // user home when no folder is stored or the stored one no longer exists.
        String currPath = Settings.getInstance().getProperty("dir.zip.chooser");
        File startPath = SystemUtils.getUserHome();
        if (currPath != null) {
            startPath = new File(currPath);
            if (!startPath.exists()) {
                startPath = SystemUtils.getUserHome();
            }
        }
        
        JFileChooser fileChooser = new JFileChooser(startPath);
        fileChooser.setFileFilter(new ZipFileFilter());
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setMultiSelectionEnabled(true);
        
        int result;
        result = fileChooser.showOpenDialog(null);
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Cursor and progress bar are set once for all selected archives, and
        // DisableWorkStatusThread turns them back after the last queued job.
        mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        statusBar.setText("ZIP Datei wird analysiert und entpackt.");
        statusBar.setProgressBarStatus(true);
       
        File[] selectedFiles = fileChooser.getSelectedFiles();
        for (int i = 0; i < selectedFiles.length; i++) {
			File zFile = selectedFiles[i];
	        if(!Files.isReadable(zFile.toPath())) {
	            this.log.error("Keine Leseberechtigung auf Quell-Ordner/Datei: " + zFile.getAbsolutePath());
	            ErrorDialog dia = new ErrorDialog("Keine Leseberechtigung auf Quell-Ordner/Datei: " + zFile.getAbsolutePath());
	            dia.show();
	            
	        } else {
	        	
	        	try {
	        		ZipFile zipFile = new ZipFile(zFile);
	        		// Every archive shares this folder, and the serial executor keeps two archives
	        		// from unpacking into it at the same time.
	        		File destDir = new File(System.getProperty("java.io.tmpdir") + "/lohnview/");
	        		// Only the last selected archive may show the finished dialog. With three
	        		// archives, only i == 2 passes true, so at most one message appears.
	        		SwingWorker<Boolean, Void> worker = new UnzipSwingWorker(destDir, zipFile, (i == selectedFiles.length - 1));
	        		executorService.execute(worker);
	        		if(zipFile.getFile().getParent()!=null){
	        		    Settings.getInstance().setProperty("dir.zip.chooser", zipFile.getFile().getParent());
	        		}
	        	
				} catch (ZipException e) {
					e.printStackTrace();
				}
	        }
		}
        
        // Queued after all workers, so it runs once the last worker's background work has ended.
        // The executor thread runs it directly.
        DisableWorkStatusThread lastThread = new DisableWorkStatusThread();
        executorService.execute(lastThread);
	}

	/**
	 * Unlike the dialog variant, this does not turn the progress bar on and returns silently for a
	 * null or missing file. A ZipException from opening the archive goes to the caller.
	 */
	public void importZipFile(File zipFile, boolean showFinishedDialog) throws ZipException {
		this.log.info("Starting zip import");
        if(zipFile == null || !zipFile.exists()) {
            return;
        }
        mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        statusBar.setText("ZIP Datei wird analysiert und entpackt.");
        
        ZipFile archive = new ZipFile(zipFile);
        File destDir = new File(System.getProperty("java.io.tmpdir") + "/lohnview/");
        SwingWorker<Boolean, Void> worker = new UnzipSwingWorker(destDir, archive, showFinishedDialog);
        // Runs on executorService, so it is serialized with every other zip and dialog import
        // that shares the temp folder and this controller's fields.
        executorService.execute(worker);
	}
	
	public void unzipFileToTempDirAndUpdateTree(File zipFile, CDTree cdtree) throws ZipException {
		this.log.info("Starting zip import");
        if(zipFile == null || !zipFile.exists()) {
            return;
        }
        mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        statusBar.setText("ZIP Datei wird analysiert und entpackt.");
        
        ZipFile archive = new ZipFile(zipFile);

        SwingWorker<Boolean, Void> worker = new UnzipWithoutImport(archive, cdtree);
        // Runs on SwingWorker's own pool rather than on executorService, so it is not ordered with
        // the other imports. It uses its own temp folder instead of the shared one.
        worker.execute();
	}
	
	private void setDirectory(File files){
		this.directory = files;
	}
	
	private File getDirectory(){
		return this.directory;
	}
	

	public boolean isJustCreateIndex() {
		return justCreateIndex;
	}

	/**
	 * Throws before anything is extracted when an entry's canonical target lies outside destDir. A
	 * separator is appended to both paths. With destDir /tmp/lohnview, entry ../x resolves to
	 * /tmp/x/ and fails, a/b.txt gives /tmp/lohnview/a/b.txt/ and passes, and a sibling
	 * /tmp/lohnview2/ cannot pass on a bare prefix match. A null header list skips the check.
	 */
	private static void checkEntryNames(ZipFile archive, File destDir) throws ZipException, IOException {
		List<?> headers = archive.getFileHeaders();
		if (headers == null) {
			return;
		}
		String base = destDir.getCanonicalPath() + File.separator;
		for (Object header : headers) {
			String name = ((FileHeader) header).getFileName();
			String target = new File(destDir, name).getCanonicalPath() + File.separator;
			if (!target.startsWith(base)) {
				throw new ZipException("Ungültiger Eintrag im ZIP Archiv: " + name);
			}
		}
	}


	public void setJustCreateIndex(boolean justCreatIndex) {
		justCreateIndex = justCreatIndex;
	}
	
	  
    private final class ZipFileFilter extends FileFilter {
        
        @Override
        public String getDescription() {
            return "ZIP/LVZ-Dateien";
        }
        
        @Override
        public boolean accept(File f) {
            // Folders are accepted so the user can browse into them. Names are lowered before the
            // extension test, so ARCHIV.ZIP and data.LVZ both pass.
            if(f.isDirectory()) {
                return true;
            } else if(FilenameUtils.isExtension(f.getName().toLowerCase(), "zip") ||
            			FilenameUtils.isExtension(f.getName().toLowerCase(), "lvz")) {
                return true;
            } else {
                return false;
            }
        }
    }

	
	private final class UnzipSwingWorker extends SwingWorker<Boolean, Void>{

		private final File destDir;
		private final ZipFile importRoot;
		private final boolean showFinishedDialog;

		private UnzipSwingWorker(File destDir, ZipFile importRoot, boolean showFinishedDialog){
			this.destDir = destDir;
			this.importRoot = importRoot;
			this.showFinishedDialog = showFinishedDialog;
		}
		
		@Override
		protected Boolean doInBackground() throws Exception {
			// Status updates go through invokeLater because this code runs on the executor thread.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							statusBar.setText("Entpacke " + importRoot.getFile().getName());
						}
					});
					
			log.info("Extracting ZIP archive to "+ destDir);
			// ImportThread deletes its import folder afterwards, and that folder may be destDir
			// itself, so it is recreated here.
			destDir.mkdirs();
			File importDir = destDir;
			try {
				checkEntryNames(importRoot, destDir);
				importRoot.extractAll(destDir.getAbsolutePath());
				
				// an archive holding a single folder is imported from that folder
				File[] listFiles = destDir.listFiles();
				if(listFiles.length == 1 && listFiles[0].isDirectory()) {
					importDir = listFiles[0];
				}
				
				// Set before the import is built so that ImportThread's finally block removes
				// importDir, the folder actually imported, even when the import throws.
				setDeleteImportedFiles(true);
				log.info("unzipping finished. Starting regular file import.");
				Thread importThread = importFiles(importDir, false, false, showFinishedDialog, isManualIndexCheck);
				// Calling run() rather than start() keeps the import on this executor thread. The
				// next queued archive then waits until this one is imported and cleaned up, and
				// done() fires only afterwards.
				importThread.run();
				
			} catch (ZipException e) {
				// Only ZipException is handled here, including the one checkEntryNames throws.
				// Other exceptions leave through get() in done().
				try {
					FileUtils.deleteDirectory(destDir);
				} catch (IOException e1) { }
				ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
				err.show();
				log.error("Error while unzipping archive: ", e);
				return false;
			}
			return true;
		}

		/**
		 * Runs on the event dispatch thread after doInBackground returns or throws. An exception
		 * thrown there surfaces here as an ExecutionException from get().
		 */
		protected void done() {
			try {
				// A false result has already shown its error dialog in doInBackground. Cursor and
				// status bar are reset below in every case.
				if (this.get()) {
					log.debug("import finished");
				}
			} catch (InterruptedException e){
				log.error("Es ist leider ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", e);
				ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
				err.show();
			} catch (ExecutionException e) {
				log.error("Es ist leider ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", e);
				ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
				err.show();
			}
			mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			statusBar.reset();
			super.done();
		}
		
	}
	
	private final class UnzipWithoutImport extends SwingWorker<Boolean, Void>{

		private File tempDir = null;
		private final ZipFile importRoot;
		private final CDTree cdtree;

		private UnzipWithoutImport(ZipFile importRoot, CDTree cdtree){
			this.importRoot = importRoot;
			this.cdtree = cdtree;
		}
		
		@Override
		protected Boolean doInBackground() throws Exception {
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							statusBar.setText("Entpacke " + importRoot.getFile().getName());
						}
					});
				

			try {
			 
				 // A fresh folder is created per call, so tree views of different archives never
				 // share files.
				 Path tempDirPath = Files.createTempDirectory("ldi");
				 tempDir = tempDirPath.toFile();
				 // deleteOnExit cannot remove a folder that still holds files.
				 Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(tempDir)));
			 
				log.info("Extracting ZIP archive to "+ tempDir);
				
					checkEntryNames(importRoot, tempDir);
					importRoot.extractAll(tempDir.getAbsolutePath());
					
					log.info("Extracting done");
					
					// The tree is updated on the event dispatch thread. As in the import worker,
					// an archive holding one top-level folder is shown from inside that folder,
					// and a trailing slash is added to the path.
					SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {
									log.info("UI Thread refresh tree");
									File tDir = tempDir;
									File[] listFiles = tempDir.listFiles();
									if(listFiles.length == 1 && listFiles[0].isDirectory()) {
										tDir = listFiles[0];
									}
									cdtree.setPath(tDir.getAbsolutePath() + "/");
									cdtree.startRefreshing();
								}
							});
				
			} catch (ZipException e) {
				try {
					if (tempDir != null) {
						FileUtils.deleteDirectory(tempDir);
					}
				} catch (IOException e1) { }
				ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\r");
				err.show();
				log.error("Error while unzipping archive: ", e);
				return false;
			}
			return true;
		}

		protected void done() {
			try {
				if (this.get()) {
					log.debug("unzip finished");
				}
			} catch (InterruptedException e){
				log.error("Es ist leider ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", e);
				ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
				err.show();
			} catch (ExecutionException e) {
				log.error("Es ist leider ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", e);
				ErrorDialog err = new ErrorDialog("Das ZIP Archiv konnte nicht entpackt werden.\n\rImport wird abgebrochen.");
				err.show();
			}
			mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			statusBar.reset();
			super.done();
		}
		
	}
	
	private final class ImportThread implements Runnable {

		private boolean showFinishedDialog;

		public ImportThread(boolean showFinishedDialog) {
			this.showFinishedDialog = showFinishedDialog;
		}

		/**
		 * Turns off the CD view while working. If that view was showing, it switches to the search
		 * view when that is active and to the archive view otherwise.
		 */
		public void run(){
			log.info("ImportController Thread is started.");
			
			try {
				ViewController.getInstance().setCdViewEnabled(false);
				if(ViewController.getInstance().isCdView()){
					if(ViewController.getInstance().isSeachView()){
						ViewController.getInstance().setSeachView(true);
					}else{
						ViewController.getInstance().setArchiveView(true);
					}
				}
				// In import mode the index is built only for the files just imported, and only
				// when startup.indexCheck reads true in any letter case; a missing setting parses
				// as false. Nothing is refreshed and no dialog is shown when the import returns
				// null or an empty list.
				if (!isJustCreateIndex()) {
					List<File> importedFiles = fimporter.importDirectory(getDirectory());
					 if(importedFiles!=null && importedFiles.size()>0){
							if (Boolean.parseBoolean(Settings.getInstance().getProperty("startup.indexCheck"))) {
								indcreator.createIndex(importedFiles);
							}
							ViewController.getInstance().setRefreshTabs(true);
							if(showFinishedDialog){
								JOptionPane.showMessageDialog(null, "Die Daten wurden erfolgreich importiert.");
							}
					 }
				
				} else {
					// Index-only mode: the tabs are refreshed only when createIndex reports true.
					if (indcreator.createIndex(isManualIndexCheck)) {
						ViewController.getInstance().setRefreshTabs(true);
					}
				}
				// Lies outside the finally block, so it runs only when the work above completes
				// without an exception. The same holds for switching the progress bar off below.
				ViewController.getInstance().setCdViewEnabled(true);
			} finally {
				// Also after a failure, so a later import does not delete its own source.
				if (isDeleteImportedFiles()) {
					try {
						FileUtils.deleteDirectory(getDirectory());
					} catch (IOException e) {
						log.warn("Could not delete temporary files from import", e);
					}
					setDeleteImportedFiles(false);
				}
			}
			statusBar.setProgressBarStatus(false);
	
			log.info("ImportController Thread is stopped.");
		}

		public boolean isShowFinishedDialog() {
			return showFinishedDialog;
		}

		public void setShowFinishedDialog(boolean showFinishedDialog) {
			this.showFinishedDialog = showFinishedDialog;
		} 
	}
	
	public boolean isDeleteImportedFiles() {
		return deleteImportedFiles;
	}


	public void setDeleteImportedFiles(boolean deleteImportedFiles) {
		this.deleteImportedFiles = deleteImportedFiles;
	}
	
	/**
	 * Ends the dialog import's work state. The status text is left alone, since each worker's
	 * done() already resets the status bar.
	 */
	private final class DisableWorkStatusThread implements Runnable {
		public void run()  {
			 mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		     statusBar.setProgressBarStatus(false);
		}
	}

	/**
	 * Must be set before any zip import, because every zip path sets the cursor on this frame.
	 */
	public void setMainFrame(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public boolean isManualIndexCheck() {
		return isManualIndexCheck;
	}

	/**
	 * Also read by UnzipSwingWorker, which passes the current value on to importFiles.
	 */
	public void setManualIndexCheck(boolean isManualIndexCheck) {
		this.isManualIndexCheck = isManualIndexCheck;
	}

}
