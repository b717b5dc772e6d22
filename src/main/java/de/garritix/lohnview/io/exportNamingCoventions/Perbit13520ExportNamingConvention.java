/*
 * Renames payroll documents into Original and Kopie folders and, at the end of a run, writes a
 * semicolon-separated import list of what was exported. apply parses each document and builds a
 * name from the zero-padded personnel number, document type, period and names. It writes the bytes
 * and records each written file with its data in a sorted map. init must run first to empty that
 * map, and finish turns the map into one CSV row per recorded file. The CSV goes to the folder of
 * the first target this instance handled, because exportPath is only set while still null.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Create CSV File.
 */

public class Perbit13520ExportNamingConvention extends ExportNamingConvention {
  private final Logger log = Logger.getLogger(getClass());
  /**
   * Formats the billing month for the CSV date column as day.month.year.
   */
  private final DateFormat dateFormatFull = new SimpleDateFormat("dd.MM.yyyy");

  /**
   * Gives the month name plus four-digit year used in file names, in the default locale.
   */
  DateFormat dateFormatMonthYear = new SimpleDateFormat("MMMM yyyy");
  private final String CSV_NAME = "Import Monat.csv";

  /**
   * Keys follow File ordering, so CSV rows come out in path order; a second put under the same
   * file keeps only the later data.
   */
  private final Map<File, DocumentData> documentDataMap = new TreeMap<>();

  private String exportPath;

  public Perbit13520ExportNamingConvention() {
    name = "Perbit_13520";
    configValueName = "PERBIT13520";
    flatten = true;
  }

  @Override
  public List<File> apply(final File targetDocumentFile, final File sourceDocumentFile, final byte[] decryptedBytes) throws IOException {
    final List<File> result = new ArrayList<>();

    try {
      final DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

      String fileName = "";
      final String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
      if (exportPath == null) {
        exportPath = fullPath;
      }

      // Pads to eight characters, e.g. 4711 becomes 00004711; longer values stay unchanged.
      final String persNrPadded = StringUtils.leftPad(documentData.getPersNr(), 8, '0');

      switch (documentData.getDocumentType()) {
        case KORREKTURLOHNSCHEIN:
          fileName += String.format("%s_Korrekturlohnschein %s (%s, %s)", persNrPadded, dateFormatMonthYear.format(documentData.getAbrechnungsMonat()), documentData.getName(),
              documentData.getVorname());
          break;
        case LOHNSCHEIN:
          fileName += String.format("%s_Lohnschein %s (%s, %s)", persNrPadded, dateFormatMonthYear.format(documentData.getAbrechnungsMonat()), documentData.getName(), documentData.getVorname());
          break;
        case LOHNSTEUERBESCHEINIGUNG:
          fileName += String.format("%s_Lohnsteuerbescheinigung %s (%s, %s)", persNrPadded, documentData.getLstbJahr(),
              documentData.getName(), documentData.getVorname());
          break;
        case SV_MELDUNG:
          fileName += String.format("%s_SV-Meldung %s (%s, %s)", persNrPadded, dateFormatMonthYear.format(documentData.getAbrechnungsMonat()), documentData.getName(),
              documentData.getVorname());
          break;

        // Any other type adds no name part, leaving only the dot and extension.
        default:
          break;
      }
      fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

      File targetFile;
      // A Lohnsteuerbescheinigung is written to Original here and then to Kopie below, whatever
      // its Kopie flag, so it yields two files and two CSV rows.
      if (documentData.getDocumentType() == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
        targetFile = new File(fullPath + "Original/" + fileName);
        result.add(targetFile);
        documentDataMap.put(writeFile(sourceDocumentFile, targetFile, documentData, decryptedBytes), documentData);
        targetFile = new File(fullPath + "Kopie/" + fileName);
      } else {
        // isFalse holds only for Boolean.FALSE, so a null Kopie flag sends the file to Kopie.
        if (BooleanUtils.isFalse(documentData.getKopie())) {
          targetFile = new File(fullPath + "Original/" + fileName);
        } else {
          targetFile = new File(fullPath + "Kopie/" + fileName);
        }
      }
      result.add(targetFile);
      final File writtenFile = writeFile(sourceDocumentFile, targetFile, documentData, decryptedBytes);

      documentDataMap.put(writtenFile, documentData);
    } catch (final Exception e) {
      log.error("Error while exporting document " + sourceDocumentFile.getName() + ": ", e);
      throw new IOException(e);
    }

    return result;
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
  public void init() {
    // Clearing keeps earlier runs out of this run's CSV; exportPath is left as it is.
    documentDataMap.clear();
  }

  @Override
  public void finish() {
    try {
      // CSV errors are only logged, so finish does not throw for them.
      generateCsv();
    } catch (final IOException | CsvDataTypeMismatchException | CsvRequiredFieldEmptyException e) {
      log.error(e);
    }
  }

  private void generateCsv() throws IOException, CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {
    // Fields are written unquoted with ';' as the separator.
    try (ICSVWriter writer = new CSVWriterBuilder(new FileWriter(exportPath + "/" + CSV_NAME)).withQuoteChar(ICSVWriter.NO_QUOTE_CHARACTER).withSeparator(';').build()) {
      for (final File file : documentDataMap.keySet()) {
        final DocumentData documentData = documentDataMap.get(file);
        // Each row holds the padded personnel number, the bare file name, the billing month as
        // dd.MM.yyyy and an empty last column.
        writer.writeNext(new String[] { StringUtils.leftPad(documentData.getPersNr(), 8, '0'), file.getName(), dateFormatFull.format(documentData.getAbrechnungsMonat()), "" });
      }
    }
  }
}
