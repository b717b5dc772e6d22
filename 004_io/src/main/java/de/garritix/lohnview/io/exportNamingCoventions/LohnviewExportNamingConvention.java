/*
 * Includes every file and returns each target path unchanged, keeping subdirectories because
 * flatten is false.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import java.io.File;

public class LohnviewExportNamingConvention extends ExportNamingConvention {
	public LohnviewExportNamingConvention() {
		this.name = "Lohnview";
		this.configValueName = "LOHNVIEW"; 
		this.flatten = false;
	}
	
	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		// Carry all files
		return true;
	}

	@Override
	public File apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) {
		return targetDocumentFile;
	}
}
