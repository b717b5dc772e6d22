/*
 * Decides whether an encrypted PDF file is marked as a copy. It checks the file name first and
 * then the text extracted from the decrypted bytes.
 */
package de.garritix.lohnview.tools;

import de.garritix.lohnview.io.PdfExporter;
import de.garritix.util.secure.KeyException;

import java.io.File;
import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PDFReader {

	private static Logger log = Logger.getLogger(PDFReader.class);

	/**
	 * Extracts the text of all pages with the default stripper settings, and closes the document
	 * before returning.
	 */
	public static String extraxtPdfText(byte[] bytes) throws IOException {
		try (PDDocument doc = Loader.loadPDF(bytes)) {
			PDFTextStripper s = new PDFTextStripper();
			return s.getText(doc);
		}

	}

	public static boolean isCopy(File file, String fileName) {
		boolean isCopy = false;

		try {
			// The name check comes first, so a matching file is never decrypted or parsed.
			// Matching is case-sensitive.
			if (fileName.contains("KOPIE") || fileName.contains("COPY")) {
				isCopy = true;
			} else {
				byte[] decryptedBytes = PdfExporter.getInstance().decryptFile(file);
				String extractedPdfText;
				try {
					extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
					if (extractedPdfText.contains("KOPIE") || extractedPdfText.contains("COPY")) {
						isCopy = true;
					} else {
						isCopy = false;
					}
				} catch (IOException e) {
					log.error("Error parsing file " + fileName, e);
					isCopy = false;
				}
			}

		} catch (IllegalStateException | IllegalBlockSizeException | BadPaddingException | KeyException | IOException e1) {
			// Decryption, key and read failures are logged here, and the method then returns
			// false.
			log.error("Fehler beim decrypt", e1);
		}
		return isCopy;
	}

}
