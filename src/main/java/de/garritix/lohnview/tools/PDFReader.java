/*
 * Decides whether a PDF counts as a copy by looking for KOPIE or COPY, first in the given name and
 * otherwise in its text. For the text check, the file is decrypted through the shared PdfExporter
 * instance, and PDFBox extracts the text from the decrypted bytes. The listed parse and decryption
 * failures are logged and make isCopy return false.
 */
package de.garritix.lohnview.tools;

import de.garritix.lohnview.io.PdfExporter;
import de.garritix.util.secure.KeyException;

import java.io.File;
import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PDFReader {

    private static Logger log = Logger.getLogger(PDFReader.class);

    /**
     * Parses the bytes in memory and closes the document once the text is read. Bytes that are not
     * a readable PDF raise IOException to the caller.
     */
    public static String extraxtPdfText(byte[] bytes) throws IOException {
        try (PDDocument doc = PDDocument.load(bytes)) {
            PDFTextStripper stripper = new PDFTextStripper();
            return stripper.getText(doc);
        }
    }

    /**
     * true, if the file name or the decrypted pdf text contains the word KOPIE or
     * COPY
     */
    public static boolean isCopy(File file, String fileName) {

        boolean isCopy = false;
        try {
            // The name check is case-sensitive and skips decryption entirely when it matches.
            if (fileName.contains("KOPIE") || fileName.contains("COPY")) {
                isCopy = true;
            } else {
                byte[] decryptedBytes = PdfExporter.getInstance().decryptFile(file);
                // This inner catch keeps text-parsing failures apart from decryption failures, so
                // the log names the affected file.
                try {
                    String extractedPdfText = extraxtPdfText(decryptedBytes);
                    if (extractedPdfText.contains("KOPIE") || extractedPdfText.contains("COPY")) {
                        isCopy = true;
                    } else {
                        isCopy = false;
                    }
                } catch (IOException e) {
                    PDFReader.log.error("Error parsing file " + fileName, e);
                    isCopy = false;
                }
            }
        } catch (IllegalStateException | IllegalBlockSizeException | BadPaddingException | KeyException | IOException e) {
            // Decryption failures also leave isCopy false.
            PDFReader.log.error("Fehler beim decrypt", e);
        }
        return isCopy;
    }

}
