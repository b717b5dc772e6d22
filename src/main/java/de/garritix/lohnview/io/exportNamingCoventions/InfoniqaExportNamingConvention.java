/*
 * Exports one payroll document under a name made of personnel number, a group word (Lohnscheine or
 * SV), a year_month or tax year, and a type word. Documents go to an Original or a Kopie folder by
 * their parsed copy flag; tax certificates are written to both and both paths are returned. Unlike
 * the other conventions here, apply runs its whole body inside one try block, logging any
 * exception with the source file's name before rethrowing it wrapped. shouldIncludeFile admits the
 * same four types the switch handles.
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

/**
 * Names files "<PersNr>_<group>_<period>_<type>.<ext>" and sorts them into "Original" and "Kopie"
 * subfolders; any failure reaches the caller as an IOException.
 */
public class InfoniqaExportNamingConvention extends ExportNamingConvention
{
  /**
   * A per-instance logger named after the runtime class, so a subclass would log under its own
   * name.
   */
  private final Logger log = Logger.getLogger(this.getClass());

  public InfoniqaExportNamingConvention()
  {
    name = "Infoniqa ONE HCM";
    configValueName = "INFONIQA";
    flatten = true;
  }

  @Override
  public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) throws IOException
  {

    // Declared outside the try so it is in scope for the return; when an exception occurs the
    // catch rethrows and this list is never returned.
    List<File> result = new ArrayList<>();

    try
    {
      DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

      String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
      // Starts empty, so assigning in one case and appending in the others give the same result.
      String fileName = "";
      // yyyy_MM puts the year first with a padded month: month 3 gives <year>_03.
      DateFormat dateFormat = new SimpleDateFormat("yyyy_MM");

      switch (documentData.getDocumentType())
      {
        case KORREKTURLOHNSCHEIN:
          // Example: personnel number 123, month 3 and a pdf target give
          // 123_Lohnscheine_<year>_03_Korrekturlohnschein.pdf.
          fileName += String.format("%s_Lohnscheine_%s_Korrekturlohnschein", documentData.getPersNr(), dateFormat.format(documentData.getAbrechnungsMonat()));
          break;
        case LOHNSCHEIN:
          fileName = String.format("%s_Lohnscheine_%s_Lohnschein", documentData.getPersNr(), dateFormat.format(documentData.getAbrechnungsMonat()));
          break;
        case LOHNSTEUERBESCHEINIGUNG:
          // Tax certificates use the tax year from getLstbJahr in place of the formatted billing
          // month.
          fileName += String.format("%s_Lohnscheine_%s_Lohnsteuerbescheinigung", documentData.getPersNr(), documentData.getLstbJahr());
          break;
        case SV_MELDUNG:
          // SV reports use the group word SV instead of Lohnscheine, e.g.
          // 123_SV_<year>_03_SV-Meldung.
          fileName += String.format("%s_SV_%s_SV-Meldung", documentData.getPersNr(), dateFormat.format(documentData.getAbrechnungsMonat()));
          break;
        default:
          break;
      }

      fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

      File fileOriginal = new File(fullPath + "Original/" + fileName);
      File fileKopie = new File(fullPath + "Kopie/" + fileName);

      // Lohnsteuerbescheinigungen werden sowohl als Original als auch als Kopie abgelegt
      if (documentData.getDocumentType() == DocumentType.LOHNSTEUERBESCHEINIGUNG)
      {
        // The certificate's copy flag is ignored: the same bytes are written once to each folder,
        // and both files are returned in the order Original, Kopie.
        result.add(fileOriginal);
        result.add(fileKopie);

        writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
        writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
      }
      else
      {
        // isFalse is true only for Boolean.FALSE, so a null copy flag sends the document to Kopie.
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
      }
    }
    catch (Exception e)
    {
      // Any failure, parsing included, is logged and passed on, so the caller reports it.
      log.error("Error while exporting document " + sourceDocumentFile.getName() + ": ", e);
      // The original exception is kept as the cause, so its type and stack trace reach the caller
      // inside the IOException.
      throw new IOException(e);
    }

    return result;
  }

  @Override
  public boolean shouldIncludeFile(File sourceFile)
  {
    // Filters from the source File alone, without the decrypted bytes.
    DocumentType documentType = DocumentType.findDocumentType(sourceFile);

    /*
     * Nur Lohnscheine, Korrekturlohnscheine, SV-Meldungen und Lohnsteuerbescheinigungen nach Infoniqa exportieren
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
