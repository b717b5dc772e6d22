/*
 * Copies encrypted .lde and .ind files from a chosen folder into the folder named by dir.archive,
 * re-encrypting each one on the way. importDirectory picks the source, startImporting looks for
 * Lohnpaket or Index subfolders and checks write access, then importEncryptedDir walks each of
 * them recursively and importEncryptedFile decrypts with secure and encrypts with the
 * SecureManager instance. The status bar gets its maximum before the walk and its value from the
 * shared progress counter. A wrong password surfaces as BadPaddingException; the user may then
 * enter another one, which actionPerformed turns into a new key in secure before the import starts
 * over.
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;

public class FileImporter implements ActionListener {

	/**
	 * Counts finished subdirectories in one run; importDirectory resets it to 0 and
	 * importEncryptedDir raises it after each subdirectory's recursion to drive the status bar
	 * value.
	 */
	private int progress = 0;
	private final FileChooser fchooser = new FileChooser();
	private final Logger log = Logger.getLogger(getClass());
	private StatusBar stBar = null;
	/**
	 * Decryption key source: importDirectory sets it to the SecureManager instance, and
	 * actionPerformed replaces it with a manager built from the entered password.
	 */
	private LDSecureManager secure = null;
	private PasswordDialog pwDialog;

	/**
	 * @param stBar
	 *            Statusbar
	 */
	public FileImporter(final StatusBar stBar) {
		this.stBar = stBar;
	}

	/**
	 * importiert ein kompletter Ordner rekursiv
	 *
	 * @param dir2import
	 *            Ordner der zu importieren ist
	 * @return Liste mit importierten Dateien
	 */
	public List<File> importDirectory(final File dir2import) {
		secure = SecureManager.getInstance();
		progress = 0;
		File choosedFile;
		// list() returns null for anything that is not a readable directory, so such input falls
		// back to a folder picked through fchooser; a null pick yields an empty list in
		// startImporting.
		if (dir2import == null || dir2import.list() == null) // falls Funktion nicht ueber Parameter aufgerufen,
																// Ordnerauswahl erzeugen
		{
			choosedFile = fchooser.getFile();
			return this.startImporting(choosedFile);
		}
		else
		{
			return this.startImporting(dir2import);
		}

	}

	private List<File> startImporting(final File f) {
		final List<File> importedFiles = new ArrayList<File>();
		if (!(f == null || f.list() == null || f.list().length <= 0)) {
			// Only subfolders named exactly Lohnpaket or Index are imported; with none, an error
			// dialog says the folder is no archive and the empty list is returned.
			final File[] folders = f.listFiles(new DocAndIndexFolderFileFilter());
			if (folders != null && folders.length > 0) {
				this.stBar.setText(" Bitte warten, Dateien werden vorbereitet...");
				this.log.info("counting files");
				// The maximum is the sum of IoUtils.getCountOfDirectories over these subfolders,
				// which the per-subdirectory steps in importEncryptedDir advance toward.
				final int fileCount = getLDFilesCount(folders);
				this.stBar.setMaximum(fileCount);
				this.log.info("finished counting files : " + fileCount);
				// Prüfen, ob der Archiv-Ordner Schreibberechtigung hat
				if (!IoUtils.isWritable(Paths.get(Settings.getInstance().getProperty("dir.archive")))) {
					final ErrorDialog diag = new ErrorDialog(
							"Keine Schreibberechtigung in Zielordner: " + Settings.getInstance().getProperty("dir.archive"));
					diag.show();
					this.log.error("Keine Schreibberechtigung in Zielordner: "
							+ Settings.getInstance().getProperty("dir.archive"));
					return importedFiles;
				}
				for (final File folder : folders) {
					try {
						this.log.info("start importing file : " + folder);
						// Each subfolder is mirrored under dir.archive by name, e.g.
						// source/Lohnpaket goes to dir.archive/Lohnpaket.
						importedFiles.addAll(this.importEncryptedDir(folder,
								Settings.getInstance().getProperty("dir.archive") + File.separator + folder.getName()));
					} catch (final BadPaddingException e) {

						// A wrong password stops the loop at the first failing file. On yes, the
						// new key comes from actionPerformed and the whole import of f runs again,
						// so the list built so far is discarded; on no, null is returned instead
						// of a list.
						final ConfirmDialog conf = new ConfirmDialog("Dokumente können nicht importiert werden\r\n"
								+ "Grund: Passwort passt nicht\r\n" + "Wollen Sie es mit einem anderen Passwort versuchen?",
								"Fehler",
								3);
						if (conf.getValue()) {
							this.pwDialog = new PasswordDialog(null,
									this,
									true);
							this.pwDialog.setVisible(true);// done with Password Dialog
							this.stBar.reset();
							return this.startImporting(f);
						}
						else {
							this.log.error("Passwort falsch, Import abgebrochen");
							this.stBar.reset();
							return null;
						}
					}
				}
				this.stBar.reset();
				return importedFiles;
			}
			else {
				// Hinweis ausgeben, dass der gewählte Ordner keiner
				// Lohnarchivordner ist
				final ErrorDialog err = new ErrorDialog(f.getAbsolutePath() + " ist kein Garritix Archiv.\n\r"
						+ "Import wird abgebrochen.");
				err.show();
			}
		}
		return importedFiles;
	}

	private int getLDFilesCount(final File[] folders) {
		int filesCount = 0;
		final IoUtils io = new IoUtils();
		for (final File f : folders) {
			filesCount += io.getCountOfDirectories(f);
		}
		return filesCount;
	}

	/**
	 * @param input
	 *            zu importierender Ordner
	 * @param outputDir
	 *            Name des Zielordners
	 * @return Liste der importierten Dateien
	 * @throws BadPaddingException
	 *             wird geworfen bei Fehler beim Entschlüsseln der Dateien ( bei
	 *             falschem Passwort)
	 */
	private List<File> importEncryptedDir(final File input, final String outputDir) throws BadPaddingException {

		// Recurses depth-first, mirroring subdirectories under outputDir: input
		// Lohnpaket/2020/a.lde with outputDir dir.archive/Lohnpaket gives
		// dir.archive/Lohnpaket/2020/a.lde. BadPaddingException from any depth reaches
		// startImporting.
		final List<File> importedFiles = new ArrayList<File>();
		this.stBar.setText(" Importiere: " + input.getPath());
		for (final File actualFile : input.listFiles()) {
			if (actualFile.isDirectory()) {
				importedFiles.addAll(this.importEncryptedDir(actualFile,
						outputDir + File.separator + actualFile.getName()));
				this.progress++;
				this.stBar.setValue(this.progress);
			}
			else {
				// Compared with equals against lowercase lde and ind; all other files are skipped
				// without notice.
				if (IoUtils.getExtension(actualFile).equals("lde") || IoUtils.getExtension(actualFile).equals("ind")) // importieren
																													// aller
																													// Dateien
																													// .lde
																													// und
																													// .ind
				{
					final File importedFile = this.importEncryptedFile(actualFile, outputDir);
					// Null marks a file whose failure was already shown in a dialog; it is left
					// out and the walk continues.
					if (importedFile != null) {
						importedFiles.add(importedFile);
					}
				}

			}
		}
		return importedFiles;
	}

	/**
	 * versucht eine Datei zu entschlüsseln
	 *
	 * @param input
	 *            zu entschlüsselnde datei
	 * @param outDir
	 *            Name des Zielordners
	 * @return Referenz auf die importierte Datei
	 * @throws BadPaddingException
	 */
	private File importEncryptedFile(final File input, final String outDir) throws BadPaddingException {
		File output = null;
		try {
			// Decrypts with secure (the instance key or a password-derived one) and encrypts with
			// the SecureManager instance key, so the archive copy always uses that key.
			byte[] bytes = this.secure.decrypt(FileHelper.getBytes(input));
			bytes = SecureManager.getInstance().encrypt(bytes);
			output = new File(outDir + File.separator + input.getName());
			output.getParentFile().mkdirs();
			output.createNewFile();
			FileHelper.createFile(output, bytes);
			return output;
		} catch (final IllegalStateException e) {
			final ErrorDialog err = new ErrorDialog(e.toString());
			err.show();
			return null;
		} catch (final IllegalBlockSizeException e) {
			final ErrorDialog err = new ErrorDialog("Datei " + input.getName() + " kann nicht importiert werden.\r\n"
					+ "Grund: Datei ist beschädigt");
			err.show();
			return null;
		} catch (final KeyException e) {
			final ErrorDialog err = new ErrorDialog(e.toString());
			err.show();
			return null;
		} catch (final IOException e) {
			final ErrorDialog err = new ErrorDialog("Fehler: kann " + input.getName() + " nicht kopieren. \r\n " + e);
			err.show();
			this.log.error("Read: " + input + "\n\t");
			this.log.error("Write: " + output + "\n\t" + e);
			return null;
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Reads the password from pwDialog, so it relies on startImporting having created that
		// dialog; the new manager replaces secure even if generateKey fails, and the dialog is
		// hidden either way.
		this.secure = new LDSecureManager();
		try {
			this.secure.generateKey(this.pwDialog.getPassword());
		} catch (final Exception ex) {
			final ErrorDialog errdialog = new ErrorDialog("Password generation failed...");
			errdialog.show();
		}
		this.pwDialog.setVisible(false);
	}

	/**
	 * akzeptiert die Ordner Lohnpaket bzw Index
	 */
	private final class DocAndIndexFolderFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory() && (pathname.getName().equals("Lohnpaket") || pathname.getName().equals("Index"))) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * akzeptiert den Ordner mit dem Namen ZIP
	 */
	private final class ZipFolderFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory() && pathname.getName().equals("ZIP")) {
				return true;
			}
			else {
				return false;
			}
		}
	}

}
