package de.garritix.lohnview;

import de.garritix.lohnview.secure.SecureManager;
import de.garritix.util.secure.LDSecureManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Test helper: writes archive documents as the program stores them, a PDF made with PDFBox under
 * Lohnpaket and its text under Index, both encrypted.
 */
public class TestArchive {

	/** One page a text, one line a "\n". */
	public static byte[] pdf(String... pages) throws Exception {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (String text : pages) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.beginText();
					content.setFont(PDType1Font.HELVETICA, 12);
					content.setLeading(14);
					content.newLineAtOffset(50, 700);
					for (String line : text.split("\n")) {
						content.showText(line);
						content.newLine();
					}
					content.endText();
				}
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Writes archive/Lohnpaket/path (.lde) and archive/Index/path (.ind) with the given key. */
	public static File document(File archive, String path, LDSecureManager key, String... pages) throws Exception {
		File lde = new File(archive, "Lohnpaket/" + path);
		lde.getParentFile().mkdirs();
		Files.write(lde.toPath(), key.encrypt(pdf(pages)));
		File ind = new File(archive, "Index/" + path.replaceAll("\\.lde$", ".ind"));
		ind.getParentFile().mkdirs();
		Files.write(ind.toPath(), key.encrypt(String.join("\n", pages).getBytes("cp1252")));
		return lde;
	}

	public static File document(File archive, String path, String... pages) throws Exception {
		return document(archive, path, SecureManager.getInstance(), pages);
	}

	public static LDSecureManager key(String password) throws Exception {
		LDSecureManager key = new LDSecureManager();
		key.generateKey(password.toCharArray());
		return key;
	}
}
