/*
 * Builds Planday-style export file names for payroll documents and writes the decrypted document
 * under them. apply parses the source into DocumentData and turns its type, month or tax year and
 * employee fields into a German file name. It places that name in an Original or Kopie folder next
 * to the target path. shouldIncludeFile limits the export to the same four document types that
 * apply names, and init and finish do nothing here.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.log4j.Logger;

public class PlandayExportNamingConvention extends ExportNamingConvention {

    private final Logger log = Logger.getLogger(getClass());

    /**
     * Sets the inherited display name, config key and flatten flag that the base class reads.
     */
    public PlandayExportNamingConvention() {
        this.name = "Planday";
        this.configValueName = "PLANDAY";
        this.flatten = true;
    }

    @Override
    public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) throws IOException {
        List<File> result = new ArrayList<>();
        try {
            DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

            // Directory of the target path with its trailing separator, so the "Original/" and
            // "Kopie/" folder names can be appended directly.
            String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());

            String fileName = "";

            // build the file name from the document type
            DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
            // SimpleDateFormat uses the default locale here, giving the full month name followed
            // by a four-digit year.
            switch (documentData.getDocumentType()) {
            case KORREKTURLOHNSCHEIN:
                // A missing correction number is written as "0", so the name ends in "0.
                // Korrektur" instead of "null. Korrektur".
                fileName += String.format("Korrekturlohnschein %s (%s, %s - %s) %s. Korrektur", dateFormat.format(documentData.getAbrechnungsMonat()),
                        documentData.getName(), documentData.getVorname(), documentData.getPersNr(), (documentData.getKorrekturNr() == null ? "0" : documentData.getKorrekturNr()));
                break;
            case LOHNSCHEIN:
                fileName += String.format("Lohnschein %s (%s, %s - %s)", dateFormat.format(documentData.getAbrechnungsMonat()), documentData.getName(),
                        documentData.getVorname(), documentData.getPersNr());
                break;
            case LOHNSTEUERBESCHEINIGUNG:
                fileName += String.format("Lohnsteuerbescheinigung elektronisch %s (%s, %s - %s)", documentData.getLstbJahr(), documentData.getName(),
                        documentData.getVorname(), documentData.getPersNr());
                break;
            case SV_MELDUNG:
                fileName += String.format("SV-Meldung %s (%s, %s - %s)", dateFormat.format(documentData.getAbrechnungsMonat()), documentData.getName(),
                        documentData.getVorname(), documentData.getPersNr());
                break;
            // Any other type leaves fileName empty, so the name is only the dot and the extension.
            default:
                break;
            }

            // The extension comes from the target file, not the source: a target "x.pdf" adds
            // ".pdf".
            fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

            File fileOriginal = new File(fullPath + "Original/" + fileName);
            File fileKopie = new File(fullPath + "Kopie/" + fileName);

            // Tax certificates are written twice, once into each folder, and both files are
            // returned.
            if (documentData.getDocumentType() == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
                result.add(fileOriginal);
                result.add(fileKopie);
                writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
                writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
            } else {
                // isFalse holds only for Boolean.FALSE, so a null copy flag sends the document to
                // Kopie, just as true does.
                if (BooleanUtils.isFalse(documentData.getKopie())) {
                    result.add(fileOriginal);
                    writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
                } else {
                    result.add(fileKopie);
                    writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and passed on, so the caller reports it.
            log.error("Error while exporting document " + sourceDocumentFile.getName() + ": ", e);
            // Checked and unchecked failures alike, including an IOException from writeFile, reach
            // the caller wrapped in a new IOException.
            throw new IOException(e);
        }
        return result;
    }

    @Override
    public boolean shouldIncludeFile(File sourceFile) {
        // The type is found from the source file alone, without decrypting, and the four accepted
        // types are exactly the cases apply names.
        DocumentType documentType = DocumentType.findDocumentType(sourceFile);
        if (documentType == DocumentType.LOHNSCHEIN || documentType == DocumentType.KORREKTURLOHNSCHEIN || documentType == DocumentType.SV_MELDUNG
                || documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void finish() {
    }

}
