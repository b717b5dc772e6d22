/*
 * Names a payroll document by joining personnel number, billing month and year, and a German type
 * word with hyphens, then writes it beside the target path and returns the one written file. apply
 * parses the source first, since every name part comes from the parsed DocumentData.
 * shouldIncludeFile admits only the four types the switch names.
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
import org.apache.log4j.Logger;

public class HrWorksExportNamingConvention extends ExportNamingConvention
{
  private static Logger log = Logger.getLogger(HrWorksExportNamingConvention.class);

  public HrWorksExportNamingConvention()
  {
    name = "HR-Works";
    configValueName = "HRWORKS";
    flatten = true;
  }

  @Override
  public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) throws IOException
  {
    DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

    // M is not padded: month 3 gives 3-<year> and month 11 gives 11-<year>, so sorting these names
    // as plain text does not follow month order.
    DateFormat dateFormat = new SimpleDateFormat("M-yyyy");
    String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
    // Example: personnel number 123, a correction slip for month 3 and a pdf target give
    // 123-3-<year>-Korrekturschein.pdf.
    String fileName = documentData.getPersNr() + "-" +  dateFormat.format(documentData.getAbrechnungsMonat()) + "-";

    switch (documentData.getDocumentType())
    {
      case KORREKTURLOHNSCHEIN:
        fileName += "Korrekturschein";
        break;
      case LOHNSCHEIN:
        fileName += "Lohnschein";
        break;
      case LOHNSTEUERBESCHEINIGUNG:
        fileName += "Lohnsteuerbescheinigung";
        break;
      case SV_MELDUNG:
        fileName += "Sozialversicherungsmeldung";
        break;
      default:
        break;
    }

    // The extension is taken from the target file; the rest of its name is not used.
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
    // Decides from the source File alone, before apply parses anything.
    DocumentType documentType = DocumentType.findDocumentType(sourceFile);
    
    /*
     * Nur Lohnscheine, Korrekturlohnscheine, SV-Meldungen und Lohnsteuerbescheinigungen nach HR-Works exportieren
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
