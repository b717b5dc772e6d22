/*
 * Builds an export file name for one payroll document from data parsed out of its contents, writes
 * the document under that name beside the target path, and returns that single file. apply parses
 * the source first through the inherited parseDocumentData, because every name part comes from it:
 * year-month, an English type label, surname, first name, personnel number and the target's
 * extension. shouldIncludeFile accepts only the four types the switch labels.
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

public class BambooHrExportNamingConvention extends ExportNamingConvention
{

  private static Logger log = Logger.getLogger(BambooHrExportNamingConvention.class);

  public BambooHrExportNamingConvention()
  {
    name = "BambooHR";
    configValueName = "BAMBOOHR";
    flatten = true;
  }

  @Override
  public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes)
      throws IOException
  {
    DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

    // yyyy-MM pads the month to two digits, so month 3 formats as <year>-03 and names sort by
    // month as plain text.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
    // getFullPath keeps the target's directory with its trailing separator, so the new name is
    // appended directly; the target's own base name is dropped and only its extension is kept.
    String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
    String fileName = dateFormat.format(documentData.getAbrechnungsMonat()) + "_";

    switch (documentData.getDocumentType())
    {
      case KORREKTURLOHNSCHEIN:
        // A missing correction number yields suffix 0, so the name reads payslip-correction-0
        // rather than containing null.
        fileName += "payslip-correction-"
            + (documentData.getKorrekturNr() == null ? "0" : documentData.getKorrekturNr());
        break;
      case LOHNSCHEIN:
        fileName += "payslip";
        break;
      case LOHNSTEUERBESCHEINIGUNG:
        fileName += "Lohnsteuerbescheinigung";
        break;
      case SV_MELDUNG:
        fileName += "social-security-statement";
        break;
      default:
        break;
    }

    // Example: a payslip for personnel number 123 with a pdf target becomes
    // <yyyy-MM>_payslip_<Name>_<Vorname>_123.pdf.
    fileName += "_" + //
    documentData.getName() + "_" + //
    documentData.getVorname() + "_" + //
    documentData.getPersNr() + "." + //
    FilenameUtils.getExtension(targetDocumentFile.getName());

    List<File> result = new ArrayList<>();

    File file = new File(fullPath + fileName);
    writeFile(sourceDocumentFile, file, documentData, decryptedBytes);
    result.add(file);

    return result;
  }
  
  @Override
  public boolean shouldIncludeFile(File sourceFile)
  {
    // Decides from the source File alone, without the decrypted bytes that apply receives.
    DocumentType documentType = DocumentType.findDocumentType(sourceFile);
    
    /*
     * Nur Lohnscheine, Korrekturlohnscheine, SV-Meldungen und Lohnsteuerbescheinigungen nach BambooHR exportieren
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
