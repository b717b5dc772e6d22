/*
 * Tests exporting, printing and backing up against one payslip month, set up once for the class.
 * The month holds a two-page original and a one-page copy, both encrypted with a key from the
 * login password. Actions that open file choosers or message dialogs mostly run on a separate
 * thread while the test thread answers those dialogs through Gui helpers. The archive, the login
 * and the export naming setting are shared by all tests, so each test that depends on the
 * convention sets it itself first.
 */
package de.garritix.lohnview.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.Gui;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.TestArchive;
import de.garritix.lohnview.secure.SecureManager;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.print.PrintServiceLookup;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExportPrintBackupTest {

	/**
	 * Archive-relative folder of the payslip month; the backup test expects the same path under
	 * Archiv/Lohnpaket in the zip.
	 */
	private static final String MONTH = "12345 Musterfirma/2019/01 Januar/Lohnschein/";
	private static File archive;
	private static File original;
	private static File copy;

	@BeforeClass
	public static void archiveAndLogin() throws Exception {
		File home = Gui.home();
		archive = Gui.archive(home);
		// The original gets two pages so that printing it merged with the one-page copy is
		// expected to give three pages.
		original = TestArchive.document(archive, MONTH + "Lohnschein Januar 2019 (Muster, Max - 123)0000000001.lde", TestArchive.key("geheim"), "Lohnschein", "Seite 2");
		copy = TestArchive.document(archive, MONTH + "Lohnschein Januar 2019 (Muster, Max - 123) KOPIE0000000002.lde", TestArchive.key("geheim"), "KOPIE");
		// The documents were encrypted with a key from this same password, and later decrypts
		// through SecureManager rely on the login having set up a matching key.
		Gui.login(home, "geheim");
	}

	@Test
	public void singleExportWritesThePlainPdfOnce() throws Exception {
		Settings.getInstance().setProperty(Settings.EXPORT_NAMING_CONVENTION_CONFIG_NAME, "LOHNVIEW");
		File target = new File(Gui.home(), "Lohnschein.pdf");
		// The second run exports to the same target; the folder listing below must still hold only
		// Lohnschein.pdf, so repeating the export adds no numbered or extra file.
		for (int i = 0; i < 2; i++) {
			new Thread(() -> PdfExporter.getInstance().exportPdfWithDialog(original)).start();
			Gui.choose(target);
			Gui.answer("Der Export wurde erfolgreich abgeschlossen.", 0);
		}
		// The exported file must equal the decrypted archive bytes, that is the plain PDF with no
		// renaming or rewriting of content.
		assertArrayEquals(SecureManager.getInstance().decrypt(Files.readAllBytes(original.toPath())), Files.readAllBytes(target.toPath()));
		assertEquals(Arrays.asList("Lohnschein.pdf"), Arrays.asList(target.getParentFile().list()));
	}

	@Test
	public void manualIsExportedAsItIs() throws Exception {
		// A relative path, so the manual is read from the working directory; it must be copied
		// byte for byte to the target.
		File manual = new File("Benutzerhandbuch.pdf");
		File target = new File(Gui.home(), "Handbuch.pdf");
		assertTrue(PdfExporter.getInstance().exportPdf(manual, target, null));
		assertArrayEquals(Files.readAllBytes(manual.toPath()), Files.readAllBytes(target.toPath()));
	}

	@Test
	public void batchExportUsesTheConfiguredConvention() throws Exception {
		Settings.getInstance().setProperty(Settings.EXPORT_NAMING_CONVENTION_CONFIG_NAME, "PERSONIO");
		File target = Gui.home();
		// Exports what the tabbed pane has selected; the checks below expect the original and the
		// copy in separate Original and Kopie folders under the chosen directory.
		MainFrame.getInstance().getTabbedPane().exportSelectedPDFs();
		Gui.choose(target);
		Gui.answer("Der Export wurde erfolgreich abgeschlossen.", 0);
		assertTrue(new File(target, "Original/123_Max_Muster_Lohnschein_01.01.2019.pdf").isFile());
		assertTrue(new File(target, "Kopie/123_Max_Muster_Lohnschein_01.01.2019.pdf").isFile());
	}

	/** Needs CUPS with cups-pdf writing to the folder named by lohnview.test.printed (see README). */
	@Test
	public void printingSendsTheMergedDocuments() throws Exception {
		// Skipped rather than failed when the machine has no default print service.
		assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null);
		// Folder where the print output lands, taken from a system property with a fallback path.
		File printed = new File(System.getProperty("lohnview.test.printed", "/root/PDF"));
		// Only PDFs modified no more than one second before this moment count, which allows for
		// file timestamps coarser than a millisecond.
		long before = System.currentTimeMillis();
		new Thread(() -> PdfPrinter.getInstance().printPdfListWithDialog(Arrays.asList(original, copy),
				MainFrame.getInstance().getTabbedPane().getStatusBar())).start();
		// The print dialog is found as any showing JDialog with a default button, so the test does
		// not depend on its title.
		JDialog dialog = Gui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getRootPane().getDefaultButton() != null) {
					return (JDialog) w;
				}
			}
			return null;
		});
		// The click runs on the event dispatch thread, where Swing components are to be used.
		SwingUtilities.invokeLater(dialog.getRootPane().getDefaultButton()::doClick);
		File pdf = Gui.waitFor(() -> {
			File[] files = printed.listFiles((dir, name) -> name.endsWith(".pdf") && new File(dir, name).lastModified() >= before - 1000);
			return files != null && files.length > 0 ? files[0] : null;
		});
		// Gives the printer output time to be fully written before PDFBox loads it.
		Thread.sleep(1000);
		try (PDDocument document = PDDocument.load(pdf)) {
			// Two pages from the original plus one from the copy.
			assertEquals(3, document.getNumberOfPages());
		}
	}

	@Test
	public void printOfABrokenDocumentIsReported() throws Exception {
		File broken = new File(Gui.home(), "kaputt.lde");
		// The bytes are encrypted with the program's key but are not a PDF, so the failure comes
		// from the content and must be reported as a print error.
		Files.write(broken.toPath(), SecureManager.getInstance().encrypt("kein PDF".getBytes()));
		new Thread(() -> PdfPrinter.getInstance().printPdfListWithDialog(Arrays.asList(broken),
				MainFrame.getInstance().getTabbedPane().getStatusBar())).start();
		Gui.answer("Beim Drucken ist ein Fehler aufgetreten.", 0);
	}

	@Test
	public void backupZipHoldsTheArchiveAndImportsAgain() throws Exception {
		File folder = Gui.home();
		// The backup name carries today's date as dd.MM.yyyy, built the same way here to find the
		// zip.
		File zip = new File(folder, "Backup Lohnview " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + ".zip");
		// The second run meets the backup written by the first and must get past the question
		// about it before the success message.
		for (int i = 0; i < 2; i++) {
			new Thread(() -> de.garritix.lohnview.io.BackupController.getInstance().doBackup()).start();
			Gui.choose(folder);
			if (i == 1) {
				Gui.answer("befindet sich bereits eine Datensicherung", 0);
			}
			Gui.answer("Die Datensicherung wurde erfolgreich durchgeführt.", 0);
		}
		@SuppressWarnings("unchecked")
		List<String> entries = ((List<FileHeader>) new ZipFile(zip).getFileHeaders()).stream().map(FileHeader::getFileName)
				.collect(Collectors.toList());
		// Entries keep the archive-relative path under Archiv/Lohnpaket.
		assertTrue(entries.contains("Archiv/Lohnpaket/" + MONTH + original.getName()));

		// Deleting the original and importing the zip must bring it back, so the backup can be
		// restored.
		assertTrue(original.delete());
		ImportController.getInstance().importZipFile(zip, true);
		Gui.answer("Die Daten wurden erfolgreich importiert.", 0);
		assertTrue(original.isFile());
	}
}
