/*
 * Checks the archive tab's tree: the year and month order taken from Settings, the copy filter
 * chosen in the tab's combo box, and that releasing the mouse on a document opens it in the
 * viewer. The class logs in once over five documents spread over two years. February holds three
 * of them: one plain, one marked KOPIE in its name, and one whose text starts with KOPIE. Both
 * sort directions are then set to DESC. Each test goes through februaryWith, which switches the
 * filter, waits for the rebuilt tree and expands it level by level, checking the row count at each
 * step.
 */
package de.garritix.lohnview.GUI.tabs;

import static org.junit.Assert.assertEquals;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.trees.SortDirection;
import de.garritix.lohnview.Gui;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.TestArchive;
import de.garritix.util.secure.LDSecureManager;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArchiveTabTest {

	private static final String MONTH = "12345 Musterfirma/2019/02 Februar/Lohnschein/";
	private static MainFrame frame;

	@BeforeClass
	public static void archiveAndLogin() throws Exception {
		File home = Gui.home();
		File archive = Gui.archive(home);
		LDSecureManager key = TestArchive.key("geheim");
		TestArchive.document(archive, "12345 Musterfirma/2018/01 Januar/Lohnschein/Lohnschein Januar 2018 (Muster, Max - 123)0000000001.lde", key, "Lohnschein");
		TestArchive.document(archive, "12345 Musterfirma/2019/01 Januar/Lohnschein/Lohnschein Januar 2019 (Muster, Max - 123)0000000002.lde", key, "Lohnschein");
		// This plain document has two pages, which the viewer test reads back as "Seite 1 von 2".
		TestArchive.document(archive, MONTH + "Lohnschein Februar 2019 (Muster, Max - 123)0000000003.lde", key, "Lohnschein", "Seite 2");
		TestArchive.document(archive, MONTH + "Lohnschein Februar 2019 (Muster, Max - 123) KOPIE0000000004.lde", key, "Lohnschein");
		TestArchive.document(archive, MONTH + "Lohnschein Februar 2019 (Beispiel, Erika - 124)0000000005.lde", key, "KOPIE\nLohnschein");
		frame = Gui.login(home, "geheim");
		// Set after login; the trees rebuilt by februaryWith show them as 2019 before 2018 and
		// Februar before Januar.
		Settings.getInstance().setArchiveYearSortDirection(SortDirection.DESC);
		Settings.getInstance().setArchiveMonthSortDirection(SortDirection.DESC);
	}

	/** Selects another filter than the one shown and opens the tree down to the February documents. */
	private static JTree februaryWith(FilterOption filter, int documents) throws Exception {
		ArchiveTab tab = Gui.find(frame, ArchiveTab.class).get(0);
		@SuppressWarnings("unchecked")
		JComboBox<String> combo = Gui.find(tab, JComboBox.class).get(0);
		JTree old = tab.getTree();
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(filter.getFilterBezeichnung()));
		// the tab builds the tree at once and again on a thread of its own: take the last one
		JTree tree = Gui.waitFor(() -> {
			JTree shown = tab.getTree();
			Thread.sleep(500);
			// The tree must be a new object, unchanged across a 500 ms pause, and show 2 rows
			// (Lohnpaket and the company), so that both builds are finished before the tree is
			// used.
			return shown != old && shown == tab.getTree() && shown.getRowCount() == 2 ? shown : null;
		});
		// Rows: expanding the company (row 1) gives 4 rows, 2019 (row 2) gives 6, Februar (row 3)
		// gives 7 and Lohnschein (row 4) gives 7 plus the document count.
		Gui.expand(tree, 1, 4);
		assertEquals(Arrays.asList("Lohnpaket", "12345 Musterfirma", "2019", "2018"), Gui.rows(tree));
		Gui.expand(tree, 2, 6);
		assertEquals(Arrays.asList("02 Februar", "01 Januar"), Gui.rows(tree).subList(3, 5));
		Gui.expand(tree, 3, 7);
		Gui.expand(tree, 4, 7 + documents);
		return tree;
	}

	@Test
	public void treeIsSortedByTheSettingsAndFiltered() throws Exception {
		// KEINE_ORIGINALE keeps Erika's copy, found by its text, and Max's copy, found by its
		// name; the shown names drop the trailing digits and .lde.
		JTree tree = februaryWith(FilterOption.KEINE_ORIGINALE, 2);
		assertEquals(Arrays.asList("Lohnschein Februar 2019 (Beispiel, Erika - 124)",
				"Lohnschein Februar 2019 (Muster, Max - 123) KOPIE"), Gui.rows(tree).subList(5, 7));
		// KEINE_KOPIEN leaves only the plain two-page document at row 5.
		tree = februaryWith(FilterOption.KEINE_KOPIEN, 1);
		assertEquals("Lohnschein Februar 2019 (Muster, Max - 123)", Gui.rows(tree).get(5));
		tree = februaryWith(FilterOption.KEIN_FILTER, 3);
		assertEquals(Arrays.asList("Lohnschein Februar 2019 (Beispiel, Erika - 124)",
				"Lohnschein Februar 2019 (Muster, Max - 123)", "Lohnschein Februar 2019 (Muster, Max - 123) KOPIE"),
				Gui.rows(tree).subList(5, 8));
	}

	@Test
	public void clickOnDocumentShowsItInTheViewer() throws Exception {
		JTree tree = februaryWith(FilterOption.KEINE_KOPIEN, 1);
		// Row 5 is the two-page document, so the viewer shows page 1 of 2 and its full file name.
		Gui.release(tree, 5);
		assertEquals("Seite 1 von 2", Gui.label(frame, "Seite 1 von 2"));
		Gui.label(frame, "Dateiname: Lohnschein Februar 2019 (Muster, Max - 123)0000000003.lde");
	}
}
