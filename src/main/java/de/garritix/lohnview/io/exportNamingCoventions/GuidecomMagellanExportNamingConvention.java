/*
 * Names a payroll document from its personnel number, month and year, and a two-letter type code,
 * then files it under an Original or a Kopie subfolder of the target's directory according to the
 * parsed copy flag. apply parses the source with parseDocumentData, builds the name, picks one
 * subfolder, writes the document there and returns that one file. shouldIncludeFile admits the
 * same four document types that the codes cover.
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

public class GuidecomMagellanExportNamingConvention extends ExportNamingConvention
{
  public GuidecomMagellanExportNamingConvention()
  {
    name = "Guidecom/Magellan";
    configValueName = "GUIDECOM_MAGELLAN";
    flatten = true;
  }

  @Override
  public boolean shouldIncludeFile(File sourceFile)
  {
    DocumentType documentType = DocumentType.findDocumentType(sourceFile);
    
    /*
     * Nur Lohnscheine, Korrekturlohnscheine, SV-Meldungen und Lohnsteuerbescheinigungen nach Guidecom/Magellan exportieren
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
  public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) throws IOException
  {
    // MMyyyy puts the two-digit month straight before the four-digit year with no separator, so
    // month 7 gives 07<year>.
    DateFormat dateFormat = new SimpleDateFormat("MMyyyy");

    DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

    String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
    // Example: personnel number 42, a payslip and a pdf target give 42_07<year>_LS.pdf.
    String fileName = documentData.getPersNr() + "_" + dateFormat.format(documentData.getAbrechnungsMonat()) + "_";

    switch (documentData.getDocumentType())
    {
      case KORREKTURLOHNSCHEIN:
        fileName += "KL";
        break;
      case LOHNSCHEIN:
        fileName += "LS";
        break;
      case LOHNSTEUERBESCHEINIGUNG:
        fileName += "LB";
        break;
      case SV_MELDUNG:
        fileName += "SV";
        break;
      default:
        break;
    }

    fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

    // Both candidate paths are built up front, but the branch below writes and returns only one of
    // them.
    File fileOriginal = new File(fullPath + "Original/" + fileName);
    File fileKopie = new File(fullPath + "Kopie/" + fileName);

    List<File> result = new ArrayList<>();

    // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null copy flag is treated like a
    // copy and the document lands in Kopie, not Original.
    if (BooleanUtils.isFalse(documentData.getKopie()))
    {
      result.add(fileOriginal);
      writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
    }
    else
    {
      result.add(fileKopie);
      writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
    }

    return result;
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
