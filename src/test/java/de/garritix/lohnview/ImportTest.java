/*
 * Covers importing documents into the logged-in archive from several sources: a folder encrypted
 * under another password, a folder that is not an archive, and a ZIP file, including one whose
 * entry escapes the unpack folder. It also covers a medium folder chosen in the import tab, and
 * the index check that rebuilds missing index files and deletes orphaned ones. TestArchive builds
 * each source as a Lohnpaket/Index tree in a temp folder. imported waits until both files appear
 * under the archive and then decrypts the document with the program's SecureManager. All tests
 * share one program, started in login.
 */
package de.garritix.lohnview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.tabs.CDTab;
import de.garritix.lohnview.io.CDRom;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImportTest {

	/**
	 * The leading slash lets the path follow "Lohnpaket" or "Index" directly; each test swaps in
	 * its own company, so the imported paths never collide.
	 */
	private static final String DOC = "/777 Importfirma/2020/03 März/Lohnschein/Lohnschein März 2020 (Neu, Nina - 9)0000000011";
	private static File archive;
	private static MainFrame frame;

	@BeforeClass
	public static void login() throws Exception {
		File home = Gui.home();
		archive = Gui.archive(home);
		frame = Gui.login(home, "geheim");
	}

	private static File source(String password, String company) throws Exception {
		File source = Gui.home();
		TestArchive.document(source, DOC.replace("777 Importfirma", company) + ".lde", TestArchive.key(password), "Lohnschein März 2020");
		return source;
	}

	/** The document under the archive, decrypted with the login key. */
	private static byte[] imported(String company) throws Exception {
		File lde = new File(archive, "Lohnpaket" + DOC.replace("777 Importfirma", company) + ".lde");
		// The import finishes in the background, so this waits for both the document and its
		// index.
		Gui.waitFor(() -> lde.isFile() && new File(archive, "Index" + DOC.replace("777 Importfirma", company) + ".ind").isFile());
		// A decrypt under the login key shows that the import re-encrypted the document.
		return SecureManager.getInstance().decrypt(FileHelper.getBytes(lde));
	}

	@Test
	public void folderUnderAnotherPasswordIsReencryptedUnderTheLoginKey() throws Exception {
		File source = source("anderes", "777 Importfirma");
		ImportController.getInstance().importFiles(source, false, true, true, false);
		// A password mismatch is reported first; the source password is then entered in an
		// "Anmeldung" dialog.
		Gui.answer("Grund: Passwort passt nicht", 0);
		Gui.type(Gui.waitFor("Anmeldung"), "anderes");
		Gui.click(Gui.waitFor("Anmeldung"), "OK");
		Gui.answer("Die Daten wurden erfolgreich importiert.", 0);
		// The plaintexts must match: the source read with "anderes" and the imported copy read
		// with the login key.
		assertArrayEquals(TestArchive.key("anderes").decrypt(FileHelper.getBytes(new File(source, "Lohnpaket" + DOC + ".lde"))),
				imported("777 Importfirma"));
	}

	@Test
	public void folderWithoutLohnpaketIsRefused() throws Exception {
		File notAnArchive = Gui.home();
		new File(notAnArchive, "Dokumente").mkdir();
		ImportController.getInstance().importFiles(notAnArchive, false, true, true, false);
		// A folder without Lohnpaket is refused with an error.
		Gui.answerError("ist kein Garritix Archiv.");
	}

	@Test
	public void zipIsUnpackedAndImportedAndZipSlipRefused() throws Exception {
		File source = source("geheim", "888 Zipfirma");
		File zip = new File(Gui.home(), "archiv.lvz");
		// This is where the test expects the "../" entry below to land; the file must not exist
		// afterwards.
		File outside = new File(System.getProperty("java.io.tmpdir"), "lohnview-slip.txt");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String folder : new String[] { "Lohnpaket", "Index" }) {
				// The entries mirror the source tree: Lohnpaket/… .lde and Index/… .ind.
				String path = folder + DOC.replace("777 Importfirma", "888 Zipfirma") + (folder.equals("Index") ? ".ind" : ".lde");
				out.putNextEntry(new ZipEntry(path));
				out.write(Files.readAllBytes(new File(source, path).toPath()));
			}
		}
		ImportController.getInstance().importZipFile(zip, true);
		Gui.answer("Die Daten wurden erfolgreich importiert.", 0);
		imported("888 Zipfirma");

		File slip = new File(Gui.home(), "slip.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(slip))) {
			out.putNextEntry(new ZipEntry("../lohnview-slip.txt"));
			out.write(1);
		}
		// This ZIP holds only an entry whose name leaves the unpack folder; unpacking must fail
		// and write nothing there.
		ImportController.getInstance().importZipFile(slip, true);
		Gui.answerError("Das ZIP Archiv konnte nicht entpackt werden.");
		assertFalse(outside.exists());
	}

	@Test
	public void mediumFolderIsImportedFromTheImportTab() throws Exception {
		String medium = source("geheim", "999 CDfirma").getPath();
		// The medium is a plain folder set as the CD-ROM directory, which the tab's drive list
		// shows by its path.
		Settings.getInstance().setProperty(Settings.CDROM_DIRECTORY, medium);
		CDTab tab = Gui.find(frame, CDTab.class).get(0);
		ViewController.getInstance().setCdView(true);
		@SuppressWarnings("unchecked")
		JComboBox<CDRom> drives = Gui.find(tab, JComboBox.class).get(0);
		CDRom drive = Gui.waitFor(() -> {
			for (int i = 0; i < drives.getItemCount(); i++) {
				if (drives.getItemAt(i).getPath().equals(medium)) {
					return drives.getItemAt(i);
				}
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> drives.setSelectedItem(drive));
		// The add button may be enabled only some time after the drive is selected, so the test
		// waits for it.
		Gui.waitFor(() -> Gui.find(tab, JButton.class).stream()
				.anyMatch(b -> b.getText().equals("Zum Archiv hinzufügen") && b.isEnabled()));
		Gui.click(tab, "Zum Archiv hinzufügen");
		Gui.answer("Die Daten wurden erfolgreich importiert.", 0);
		imported("999 CDfirma");
	}

	@Test
	public void indexCheckIndexesDocumentsAndRemovesOrphans() throws Exception {
		File lde = TestArchive.document(archive, "1 Firma/2021/01 Januar/Lohnschein/Lohnschein Januar 2021 (A, B - 1)01.lde", "Brutto 100");
		File ind = new File(archive, "Index/1 Firma/2021/01 Januar/Lohnschein/Lohnschein Januar 2021 (A, B - 1)01.ind");
		// The index written with the document is removed, so only the index check can recreate it.
		assertTrue(ind.delete());
		File orphan = new File(archive, "Index/2 Weg/alt.ind");
		orphan.getParentFile().mkdirs();
		Files.write(orphan.toPath(), new byte[] { 1 });
		// join waits for the check to finish before the asserts run.
		ImportController.getInstance().importFiles(null, true, true, false, true).join();
		// The rebuilt index decrypts to the document text in cp1252, with padding trimmed.
		assertEquals("Brutto 100", new String(SecureManager.getInstance().decrypt(FileHelper.getBytes(ind)), "cp1252").trim());
		// An index without a matching document is deleted, while the document itself stays.
		assertFalse(orphan.exists());
		assertTrue(lde.exists());
	}
}
