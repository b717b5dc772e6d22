/*
 * Exports only wage slips, correction slips, SV notices and income tax certificates, copying each
 * unchanged to the exact target path it is given without flattening.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PerbitInsightNamingConvention extends ExportNamingConvention {

  public PerbitInsightNamingConvention() {
    name = "Perbit Insight";
    configValueName = "PERBIT";
    flatten = false;
  }

  @Override
  public List<File> apply(final File targetDocumentFile, final File sourceDocumentFile, final byte[] decryptedBytes) throws IOException {
    final List<File> result = new ArrayList<>();
    result.add(targetDocumentFile);

    // No document data is parsed; the decrypted bytes are written to the target as given.
    writeFile(sourceDocumentFile, targetDocumentFile, null, decryptedBytes);

    return result;
  }

  @Override
  public boolean shouldIncludeFile(final File sourceFile) {
    final DocumentType documentType = DocumentType.findDocumentType(sourceFile);

    // Every other document type is skipped.
    if (documentType == DocumentType.LOHNSCHEIN
        || documentType == DocumentType.KORREKTURLOHNSCHEIN
        || documentType == DocumentType.SV_MELDUNG || documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
      return true;
    }
    return false;
  }

  @Override
  public void init() {
  }

  @Override
  public void finish() {
  }
}
