/*
 * Exercises full-text search in the search tab over a three-document archive. It switches the
 * tab's case, file-name-only and advanced year options, and reads the result footer and the hit
 * table. The class logs in once and makes the search view visible. search types the term, clicks
 * the search button, waits for the expected footer and then collects the rows. The options set
 * with tick persist in Settings between searches, so each block turns its box off again before the
 * next one.
 */
package de.garritix.lohnview.GUI.tabs;

import static org.junit.Assert.assertEquals;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.Gui;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.TestArchive;
import de.garritix.lohnview.ViewController;
import de.garritix.util.secure.LDSecureManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTabTest {

	private static SearchTab tab;

	@BeforeClass
	public static void indexedArchiveAndLogin() throws Exception {
		File home = Gui.home();
		File archive = Gui.archive(home);
		LDSecureManager key = TestArchive.key("geheim");
		// Hits: lower-case "brutto" ignoring case finds 3 here and 1 in the next document (4 in
		// 2). With case on, "Brutto" finds 2 + 1 and "brutto" finds 1. The third document has no
		// Brutto.
		TestArchive.document(archive, "1 Firma/2019/01 Januar/Lohnschein/Lohnschein Januar 2019 (Muster, Max - 1)01.lde", key, "Brutto 100", "Brutto brutto");
		TestArchive.document(archive, "1 Firma/2020/01 Januar/Lohnschein/Lohnschein Januar 2020 (Muster, Max - 1)02.lde", key, "Brutto 200");
		TestArchive.document(archive, "1 Firma/2020/01 Januar/Lohnschein/Lohnschein Januar 2020 (Beispiel, Erika - 2)03.lde", key, "Netto 300");
		MainFrame frame = Gui.login(home, "geheim");
		ViewController.getInstance().setSeachView(true);
		tab = Gui.find(frame, SearchTab.class).get(0);
	}

	/** Searches as the user does and returns the footer, then one "hits document" line a row. */
	private static List<String> search(String term, String footer) throws Exception {
		SwingUtilities.invokeAndWait(() -> Gui.find(tab, JTextField.class).get(0).setText(term));
		Gui.click(tab, "Archiv durchsuchen");
		// The table is read only after the expected footer shows, so it holds this search's rows.
		Gui.label(tab, footer);
		JTable table = Gui.find(tab, JTable.class).get(0);
		// The footer comes first, then each row as column 0 (hits), a space and column 1 (the
		// shown name).
		List<String> rows = new ArrayList<String>(Arrays.asList(footer));
		for (int i = 0; i < table.getRowCount(); i++) {
			rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1));
		}
		return rows;
	}

	private static void tick(String box) throws Exception {
		for (AbstractButton b : Gui.find(tab, AbstractButton.class)) {
			// Every button whose trimmed text matches is clicked, on the event thread.
			if (b.getText().trim().equals(box)) {
				SwingUtilities.invokeAndWait(b::doClick);
			}
		}
	}

	@Test
	public void searchListsDocumentsByHitsWithCaseFileNamesAndFolders() throws Exception {
		assertEquals(Arrays.asList("Insgesamt 4 Treffer in 2 Dokumenten.",
				"3 Lohnschein Januar 2019 (Muster, Max - 1)", "1 Lohnschein Januar 2020 (Muster, Max - 1)"),
				search("brutto", "Insgesamt 4 Treffer in 2 Dokumenten."));

		tick("Groß-/Kleinschreibung beachten");
		assertEquals("true", Settings.getInstance().getProperty(Settings.CASE_SENSITIVE));
		// A size of 2 means the footer plus one result row.
		assertEquals(2, search("brutto", "Insgesamt 1 Treffer in 1 Dokumenten.").size());
		search("Brutto", "Insgesamt 3 Treffer in 2 Dokumenten.");
		tick("Groß-/Kleinschreibung beachten");

		tick("Nur die Dateinamen durchsuchen");
		// With file names only, "Erika" matches the third document's name, while "Netto", which
		// appears only in its text, finds nothing.
		assertEquals("1 Lohnschein Januar 2020 (Beispiel, Erika - 2)", search("Erika", "Insgesamt 1 Treffer in 1 Dokumenten.").get(1));
		search("Netto", "Suchbegriff nicht gefunden...");
		tick("Nur die Dateinamen durchsuchen");

		tick("Erweiterte Suche verwenden");
		@SuppressWarnings("unchecked")
		JComboBox<String> years = Gui.waitFor(() -> {
			for (JComboBox<?> combo : Gui.find(tab, JComboBox.class)) {
				if (((javax.swing.DefaultComboBoxModel<?>) combo.getModel()).getIndexOf("2020") >= 0) {
					return (JComboBox<String>) combo;
				}
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> years.setSelectedItem("2020"));
		// Restricting to 2020 leaves the single Brutto hit of the second document.
		assertEquals(Arrays.asList("Insgesamt 1 Treffer in 1 Dokumenten.", "1 Lohnschein Januar 2020 (Muster, Max - 1)"),
				search("Brutto", "Insgesamt 1 Treffer in 1 Dokumenten."));
	}

	@Test
	public void anUnreadableIndexIsSkipped() throws Exception {
		// A symbolic link to a missing file sits among the index files; the search must still
		// report the third document's Netto hit.
		Files.createSymbolicLink(new File(Settings.getInstance().getProperty(Settings.ARCHIVE_DIRECTORY),
				"Index/1 Firma/2020/01 Januar/Lohnschein/kaputt04.ind").toPath(), new File("fehlt").toPath());
		search("Netto", "Insgesamt 1 Treffer in 1 Dokumenten.");
	}
}
