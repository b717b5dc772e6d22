/*
 * Drives the settings dialog tab by tab against a program started by Start.main with only
 * -configPath. The config therefore lives in the temp home, while validate.ld lives in the
 * archive. The class logs in once, and all tests then share that program, its Settings singleton
 * and its archive, so the password change and the archive move alter state that the other tests
 * see. Each UI change runs on the event thread. Each dialog or message is awaited through Gui
 * before the test acts on it.
 */
package de.garritix.lohnview.GUI.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.trees.SortDirection;
import de.garritix.lohnview.Gui;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.Start;
import de.garritix.lohnview.TestArchive;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.util.secure.LDSecureManager;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.BadPaddingException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsDialogTest {

	/**
	 * The path under the archive's Lohnpaket folder; tests read it back from Lohnpaket/ and, with
	 * .ind, from Index/.
	 */
	private static final String DOC = "12345 Musterfirma/2019/01 Januar/Lohnschein/Lohnschein Januar 2019 (Muster, Max - 123)01.lde";
	private static File archive;

	/** Starts with the config in home but validate.ld in the archive, as without -userPath. */
	@BeforeClass
	public static void login() throws Exception {
		File home = Gui.home();
		archive = Gui.archive(home);
		// The document is encrypted under the key for "geheim", which is also the password
		// answered at first start.
		TestArchive.document(archive, DOC, TestArchive.key("geheim"), "Lohnschein");
		// Set before the start thread runs, so the program uses the temp config rather than the
		// default one.
		Definitions.CONFIG_FILE = new File(home, "config");
		// Start.main runs on its own thread, so this method can go on to answer the first-start
		// dialog.
		new Thread(() -> Start.main(new String[] { "-configPath", home.getPath() })).start();
		Gui.firstStart("geheim");
	}

	/** Opens the settings as the menu does, on the given tab. */
	private static SettingsDialog open(String tab) throws Exception {
		// The dialog is modal and setVisible blocks, so it is shown with invokeLater; the test
		// thread then finds it by its title.
		SwingUtilities.invokeLater(() -> new SettingsDialog(MainFrame.getInstance(), "Einstellungen", true).setVisible(true));
		SettingsDialog dialog = (SettingsDialog) Gui.waitFor("Einstellungen");
		JTabbedPane tabs = Gui.find(dialog, JTabbedPane.class).get(0);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
		return dialog;
	}

	/** Types the new folder on the archive tab and starts the move. */
	private static SettingsDialog moveArchiveTo(File target) throws Exception {
		SettingsDialog dialog = open("Archiv verschieben");
		// The target field is the first text field that is not a password field and is still
		// empty; the exclusion is needed because JPasswordField extends JTextField.
		SwingUtilities.invokeAndWait(() -> Gui.find(dialog, javax.swing.JTextField.class).stream()
				.filter(f -> !(f instanceof JPasswordField) && f.getText().isEmpty()).findFirst().get().setText(target.getPath()));
		Gui.click(dialog, "Archiv verschieben");
		return dialog;
	}

	private static void type(SettingsDialog dialog, String oldPassword, String newPassword, String repeat) throws Exception {
		// The dialog's password fields are filled in order: old, new, repeated.
		Gui.type(dialog, oldPassword, newPassword, repeat);
		Gui.click(dialog, "Passwort ändern");
	}

	@Test
	public void generalAndViewSettingsAreStored() throws Exception {
		SettingsDialog dialog = open("Allgemein");
		SwingUtilities.invokeAndWait(() -> {
			Gui.find(dialog, JCheckBox.class).get(0).setSelected(true);
			Gui.find(dialog, JComboBox.class).get(0).setSelectedItem(Definitions.PERSONIO_EXPORT_NAMING_CONVENTION);
		});
		// Saving closes the dialog, and the wait makes sure the settings are stored before they
		// are read.
		Gui.click(dialog, "speichern");
		Gui.waitFor(() -> !dialog.isShowing());
		assertEquals("true", Settings.getInstance().getProperty(Settings.STARTUP_INDEX_CHECK));
		assertEquals(Definitions.PERSONIO_EXPORT_NAMING_CONVENTION, Settings.getInstance().getExportNamingConvention());

		SettingsDialog view = open("Ansicht");
		SwingUtilities.invokeAndWait(() -> {
			// find walks every tab's components, not only the selected tab, so these indices count
			// over the whole dialog.
			Gui.find(view, JComboBox.class).get(1).setSelectedItem(SortDirection.DESC);
			Gui.find(view, JComboBox.class).get(2).setSelectedItem(SortDirection.DESC);
		});
		Gui.click(view, "speichern");
		Gui.waitFor(() -> !view.isShowing());
		assertEquals(SortDirection.DESC, Settings.getInstance().getArchiveMonthSortDirection());
		assertEquals(SortDirection.DESC, Settings.getInstance().getArchiveYearSortDirection());
	}

	@Test
	public void passwordChangeReencryptsTheArchive() throws Exception {
		SettingsDialog dialog = open("Passwort ändern");
		// Mismatched new passwords are refused before any confirmation is asked.
		type(dialog, "geheim", "neu", "anders");
		Gui.answerError("Die neuen Passwörter sind nicht identisch.");
		// A wrong old password gets past the confirmation and only then fails; the dialog closes
		// afterwards, so it is reopened for the real change.
		type(dialog, "falsch", "neu", "neu");
		Gui.answer("Wollen Sie das vorhandene Passwort ändern?", 0);
		Gui.answerError("Das angegebene Passwort ist ungültig");
		Gui.waitFor(() -> !dialog.isShowing());
		type(open("Passwort ändern"), "geheim", "neu", "neu");
		Gui.answer("Wollen Sie das vorhandene Passwort ändern?", 0);
		Gui.click(Gui.waitFor("Passwort geändert"), "OK");

		LDSecureManager neu = TestArchive.key("neu");
		// validate.ld must now hold the version text encrypted under the new key.
		byte[] validate = Files.readAllBytes(Settings.getInstance().getValidateFile().toPath());
		assertArrayEquals("Version: 3.6.11".getBytes(), neu.decrypt(validate));
		// No assertion is needed: a document left under the old key would throw here.
		neu.decrypt(Files.readAllBytes(new File(Settings.getInstance().getProperty(Settings.ARCHIVE_DIRECTORY), "Lohnpaket/" + DOC).toPath()));
		// The old key must fail with BadPaddingException. A successful decrypt reaches the
		// AssertionError, and any other exception also fails the test.
		try {
			TestArchive.key("geheim").decrypt(validate);
			throw new AssertionError("the old password still opens the archive");
		} catch (BadPaddingException expected) {
		}
		// The running program's SecureManager must already hold the new key.
		assertArrayEquals(neu.decrypt(validate), SecureManager.getInstance().decrypt(validate));
	}

	@Test
	public void archiveMovesWithItsValidateFile() throws Exception {
		File target = new File(Gui.home(), "neues Archiv");
		SettingsDialog dialog = moveArchiveTo(target);
		// The first answer confirms that the missing target folder is created; the second
		// acknowledges the move.
		Gui.answer("existiert nicht.", 0);
		Gui.answer("Archiv wurde verschoben.", 0);
		Gui.waitFor(() -> !dialog.isShowing());

		assertEquals(target.getAbsolutePath(), Settings.getInstance().getProperty(Settings.ARCHIVE_DIRECTORY));
		assertTrue(new File(target, "Lohnpaket/" + DOC).isFile());
		// Index files move with the documents, under Index/ and with .ind in place of .lde.
		assertTrue(new File(target, "Index/" + DOC.replace(".lde", ".ind")).isFile());
		// the next start looks for validate.ld in the archive folder and logs in with it
		File validate = new File(target, "validate.ld");
		// Without -userPath, the validate file follows the archive directory.
		assertEquals(validate, Settings.getInstance().getValidateFile());
		assertArrayEquals("Version: 3.6.11".getBytes(), SecureManager.getInstance().decrypt(Files.readAllBytes(validate.toPath())));

		// a folder the user does not overwrite stays where it was
		File occupied = Gui.home();
		// A fresh folder that already has an Index subfolder makes the move ask before
		// overwriting.
		new File(occupied, "Index/anderes").mkdirs();
		moveArchiveTo(occupied);
		Gui.click(Gui.waitFor("Überschreiben von Dateien bestätigen"), "Nein");
		Gui.answer("Archiv wurde verschoben.", 0);
		// After "Nein", the documents still move, but the index stays in the previous archive
		// folder.
		assertTrue(new File(occupied, "Lohnpaket/" + DOC).isFile());
		assertTrue(new File(target, "Index/" + DOC.replace(".lde", ".ind")).isFile());
	}
}
