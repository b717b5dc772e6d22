/*
 * Exports every source file unchanged to the exact target path it is given, without flattening,
 * and keeps no state between init, apply and finish.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
* LOHNVIEW: 1 to 1 export without flatten
*/

public class LohnviewExportNamingConvention extends ExportNamingConvention {
  public LohnviewExportNamingConvention() {
    name = "Lohnview (Standard)";
    configValueName = "LOHNVIEW";
    flatten = false;
  }

  @Override
  public boolean shouldIncludeFile(final File sourceFile) {
    return true;
  }

  @Override
  public List<File> apply(final File targetDocumentFile, final File sourceDocumentFile, final byte[] decryptedBytes) throws IOException {
    final List<File> result = new ArrayList<>();
    result.add(targetDocumentFile);

    // No document data is parsed or passed on, so the decrypted bytes go straight to the given
    // target.
    writeFile(sourceDocumentFile, targetDocumentFile, null, decryptedBytes);

    return result;
  }

  @Override
  public void init() {
  }

  @Override
  public void finish() {
  }
}
