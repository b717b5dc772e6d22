/*
 * Leaves export paths unchanged: it accepts every source file and returns the given target file as
 * the only result, with flatten set to false.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LohnviewExportNamingConvention extends ExportNamingConvention {

	public LohnviewExportNamingConvention() {
		this.name = "Lohnview";
		this.configValueName = "LOHNVIEW";

		this.flatten = false;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		return true;
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) {
		List<File> result = new ArrayList<File>();
		// The target path passes through untouched, so the list always holds exactly one entry.
		result.add(targetDocumentFile);
		return result;
	}

}
