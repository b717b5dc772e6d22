/*
 * Exports the four payroll document types under a name built from the parsed personnel number,
 * first name, surname, billing date and type. Each file goes into an Original or Kopie folder
 * beside the given target. Each call writes exactly one file and returns it, and no state is kept
 * across calls.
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

public class Personio10899ExportNamingConvention extends ExportNamingConvention {
  public Personio10899ExportNamingConvention() {
    name = "Personio_10899_10900_13201";
    configValueName = "PERSONIO10899_10900_13201";
    flatten = true;
  }

  @Override
  public boolean shouldIncludeFile(final File sourceFile) {
    final DocumentType documentType = DocumentType.findDocumentType(sourceFile);

    if (documentType == DocumentType.LOHNSCHEIN
        || documentType == DocumentType.KORREKTURLOHNSCHEIN
        || documentType == DocumentType.SV_MELDUNG || documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
      return true;
    }
    return false;
  }

  @Override
  public List<File> apply(final File targetDocumentFile, final File sourceDocumentFile, final byte[] decryptedBytes) throws IOException {
    final DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

    final String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
    final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    // Yields e.g. <PersNr>_<Vorname>_<Name>_Lohnbuchhaltung_<dd.MM.yyyy>_Lohnabrechnung.pdf;
    // unlike the Perbit naming, the personnel number is not padded.
    String fileName = documentData.getPersNr() + "_" + documentData.getVorname() + "_" + documentData.getName() + "_Lohnbuchhaltung_" + dateFormat.format(documentData.getAbrechnungsMonat()) + "_";

    switch (documentData.getDocumentType()) {
      case KORREKTURLOHNSCHEIN:
        fileName += "Korrektur";
        break;
      case LOHNSCHEIN:
        fileName += "Lohnabrechnung";
        break;
      case LOHNSTEUERBESCHEINIGUNG:
        fileName += "Lohnsteuerbescheinigung";
        break;
      case SV_MELDUNG:
        fileName += "SV-Meldung";
        break;

      // Other types leave the name ending in the underscore right before the extension.
      default:
        break;
    }

    fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

    // Both paths are built, but only the one matching the Kopie flag is written.
    final File fileOriginal = new File(fullPath + "Original/" + fileName);
    final File fileKopie = new File(fullPath + "Kopie/" + fileName);

    final List<File> result = new ArrayList<>();

    // Only Boolean.FALSE selects Original and a null flag goes to Kopie; a Lohnsteuerbescheinigung
    // is written once here, like any other type.
    if (BooleanUtils.isFalse(documentData.getKopie())) {
      result.add(fileOriginal);
      writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
    } else {
      result.add(fileKopie);
      writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
    }

    return result;
  }

  @Override
  public void init() {
  }

  @Override
  public void finish() {
  }

}
