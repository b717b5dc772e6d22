/*
 * Exports the four payroll document types under names that start with an account number taken from
 * the source file's folder under the archive. The account number is followed by the personnel
 * number, names, type and billing date. Documents without a billing month are reported on stderr
 * and skipped with an empty result. A Lohnsteuerbescheinigung is written to both Original and
 * Kopie, while other documents go to one of them according to their Kopie flag.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.Settings;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.BooleanUtils;

public class Personio11207ExportNamingConvention extends ExportNamingConvention {
  public Personio11207ExportNamingConvention() {
    name = "Personio_11207";
    configValueName = "PERSONIO11207";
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
    // Captures the digits at the very start of a string when a space follows them.
    final Pattern accNrPattern = Pattern.compile("(^[0-9]+) .*");
    final DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);
    if (documentData.getAbrechnungsMonat() == null) {
      System.err.println("Kein Abrechnungsmonat: " + sourceDocumentFile.getAbsolutePath());
      return new ArrayList<>();
    }

    // the account number is the leading number of the source path relative to the archive's "Lohnpaket" directory
    final String accNrPath = sourceDocumentFile.getAbsolutePath();
    // The archive root comes from the dir.archive setting, with Lohnpaket appended and made
    // absolute so it can match the prefix of the absolute source path.
    final String archive = new File(Settings.getInstance().getProperty("dir.archive") + File.separator + "Lohnpaket").getAbsolutePath();

    // If the source is not under that root, nothing is removed and the absolute path begins with
    // its root rather than a digit. accNr then stays empty and the name starts with a hyphen.
    final String shortAccNrPath = accNrPath.replace(archive + File.separator, "");

    final Matcher matcher = accNrPattern.matcher(shortAccNrPath);
    String accNr = "";
    // For example, a remaining path of 42 Firma/x.pdf gives accNr 42.
    if (matcher.find()) {
      accNr = matcher.group(1);
    }

    final String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());

    String fileName = accNr + "-" + documentData.getPersNr() + "_" + documentData.getVorname() + "_" + documentData.getName() + "_";
    switch (documentData.getDocumentType()) {
      case KORREKTURLOHNSCHEIN:
        // A missing correction number is written as 0, giving Korrektur-0.
        fileName += "Korrektur-" + (documentData.getKorrekturNr() == null ? "0" : documentData.getKorrekturNr());
        break;
      case LOHNSCHEIN:
        fileName += "Lohnschein";
        break;
      case LOHNSTEUERBESCHEINIGUNG:
        fileName += "Lohnsteuerbescheinigung";
        break;
      case SV_MELDUNG:
        fileName += "SV-Meldung";
        break;
      default:
        break;
    }
    final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    // The date and the target's extension close the name, e.g.
    // 42-<PersNr>_<Vorname>_<Name>_Lohnschein_<dd.MM.yyyy>.pdf.
    fileName += "_" + dateFormat.format(documentData.getAbrechnungsMonat()) + "." + FilenameUtils.getExtension(targetDocumentFile.getName());

    final List<File> result = new ArrayList<>();

    File targetFile;
    // This write goes to Original, and the shared write below then goes to Kopie, so the result
    // lists both files.
    if (documentData.getDocumentType() == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
      targetFile = new File(fullPath + "Original/" + fileName);
      writeFile(sourceDocumentFile, targetFile, documentData, decryptedBytes);
      result.add(targetFile);
      targetFile = new File(fullPath + "Kopie/" + fileName);
    } else {
      // Only Boolean.FALSE selects Original; a null flag goes to Kopie.
      if (BooleanUtils.isFalse(documentData.getKopie())) {
        targetFile = new File(fullPath + "Original/" + fileName);
      } else {
        targetFile = new File(fullPath + "Kopie/" + fileName);
      }
    }

    writeFile(sourceDocumentFile, targetFile, documentData, decryptedBytes);
    result.add(targetFile);

    return result;
  }

  @Override
  public void init() {
  }

  @Override
  public void finish() {
  }
}
