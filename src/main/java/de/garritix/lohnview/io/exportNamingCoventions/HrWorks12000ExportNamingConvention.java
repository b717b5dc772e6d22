/*
 * Builds a long, readable file name for a payroll document from a German type label, the
 * spelled-out billing month and year, and the employee's name and personnel number in parentheses,
 * then writes the document beside the target path and returns it. A shared tail is built first and
 * each type prepends its label to it, except the tax certificate, which replaces the tail with a
 * name based on its tax year.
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

public class HrWorks12000ExportNamingConvention extends ExportNamingConvention
{
  public HrWorks12000ExportNamingConvention()
  {
    name = "HR-Works_12000_13801_13802";
    configValueName = "HRWORKS12000";
    flatten = true;
  }

  @Override
  public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) throws IOException
  {
    DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

    // MMMM gives the full month name in the JVM default locale, so the same document gets a
    // different name on machines with different locale settings.
    DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
    String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
    // The tail starts with a space so that a label can be prepended directly, e.g. Lohnschein plus
    // " <Month> <year> (Name, Vorname_123)".
    String fileName = " " + dateFormat.format(documentData.getAbrechnungsMonat()) + " (" + documentData.getName() + ", " + documentData.getVorname() + "_" + documentData.getPersNr() + ")";

    switch (documentData.getDocumentType())
    {
      case KORREKTURLOHNSCHEIN:
        // The correction number follows the tail; a null number becomes 0, so the name ends in "0.
        // Korrektur".
        fileName = "Korrekturlohnschein" + fileName + " " + (documentData.getKorrekturNr() == null ? "0" : documentData.getKorrekturNr()) + ". Korrektur";
        break;
      case LOHNSCHEIN:
        fileName = "Lohnschein" + fileName;
        break;
      case LOHNSTEUERBESCHEINIGUNG:
        // Discards the shared tail: the certificate is named by getLstbJahr rather than the
        // billing month and lists the first name before the surname, unlike the other types.
        fileName = "Lohnsteuerbescheinigung elektronisch " + documentData.getLstbJahr() + " (" + documentData.getVorname() + " " + documentData.getName() + "_" + documentData.getPersNr() + ")";
        break;
      case SV_MELDUNG:
        fileName = "SV_Meldung" + fileName;
        break;
      default:
        break;
    }

    // Only the extension comes from the target name; its base name is replaced entirely.
    fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

    List<File> result = new ArrayList<>();

    File file = new File(fullPath + fileName);
    writeFile(sourceDocumentFile, file, documentData, decryptedBytes);
    result.add(file);

    return result;
  }

  @Override
  public boolean shouldIncludeFile(File sourceFile)
  {
    DocumentType documentType = DocumentType.findDocumentType(sourceFile);
    
    /*
     * Nur Lohnscheine, Korrekturlohnscheine, SV-Meldungen und Lohnsteuerbescheinigungen nach HR-Works-12000-13801-13802 exportieren
     */
    if (documentType == DocumentType.LOHNSCHEIN
        || documentType == DocumentType.KORREKTURLOHNSCHEIN
        || documentType == DocumentType.SV_MELDUNG
        || documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG)
      return true;
    else
      return false;
  }

  @Override
  public void init()
  {
  }

  @Override
  public void finish()
  {
  }
}
