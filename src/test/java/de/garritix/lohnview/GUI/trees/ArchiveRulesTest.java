/*
 * Checks, without a window, three rules the archive tree depends on. TreeNodeComparator must order
 * nodes by their shown text in both directions. PDFReader.isCopy must detect a copy from the
 * passed name or from the document text. IoUtils must trim the shown file name. Only the copy test
 * needs a key, and it sets one on the SecureManager singleton before writing its documents.
 */
package de.garritix.lohnview.GUI.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.garritix.lohnview.TestArchive;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.lohnview.tools.PDFReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.Test;

/** The rules the archive tree rests on: sort order, copy detection, shown names. */
public class ArchiveRulesTest {

	@Test
	public void comparatorSortsByShownTextInBothDirections() {
		List<TreeNode> nodes = Arrays.asList(new DocNode("02 Februar"), new DocNode("12 Dezember"), new DocNode("01 Januar"));
		nodes.sort(new TreeNodeComparator(SortDirection.ASC));
		// The zero-padded month numbers make text order match month order, and DESC reverses it
		// exactly.
		assertEquals("[01 Januar, 02 Februar, 12 Dezember]", nodes.toString());
		nodes.sort(new TreeNodeComparator(SortDirection.DESC));
		assertEquals("[12 Dezember, 02 Februar, 01 Januar]", nodes.toString());
	}

	@Test
	public void copyIsFoundInTheNameOrInTheDocumentText() throws Exception {
		SecureManager.getInstance().generateKey("geheim".toCharArray());
		File archive = Files.createTempDirectory("archiv").toFile();
		File original = TestArchive.document(archive, "A/Lohnschein (Muster, Max - 1)01.lde", "Lohnschein");
		File copyByText = TestArchive.document(archive, "A/Lohnschein (Muster, Max - 2)02.lde", "COPY\nLohnschein");
		// Neither the name nor the text of this document marks a copy; the second document's text
		// starts with COPY.
		assertFalse(PDFReader.isCopy(original, original.getName()));
		assertTrue(PDFReader.isCopy(copyByText, copyByText.getName()));
		// The same unmarked file counts as a copy once the passed name carries " KOPIE".
		assertTrue(PDFReader.isCopy(original, "Lohnschein (Muster, Max - 1) KOPIE01.lde"));
	}

	@Test
	public void shownNameLosesTheSerialDigits() {
		// The digits after the closing part and the .lde extension are cut, while " KOPIE" stays;
		// a .pdf name comes back unchanged.
		assertEquals("Lohnschein Juni 2017 (Muster, Max - 20154) KOPIE",
				IoUtils.cutSerialNummberFromFileName("Lohnschein Juni 2017 (Muster, Max - 20154) KOPIE0067440862.lde"));
		assertEquals("Lohnschein Juni 2017 (Muster, Max - 20154)0067440862.pdf",
				IoUtils.cutSerialNummberFromFileName("Lohnschein Juni 2017 (Muster, Max - 20154)0067440862.pdf"));
	}
}
