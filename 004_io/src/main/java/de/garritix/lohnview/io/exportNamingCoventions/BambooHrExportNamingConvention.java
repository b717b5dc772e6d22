/*
 * Renames exported documents to a flat pattern of billing month, document kind and employee data,
 * keeping the target directory and the file extension. Only payslips, correction payslips,
 * social-security statements and tax certificates are included, and flatten is true. For example,
 * a March 2017 payslip for Dupont, Jean, 1234567890 with target x/y.pdf becomes
 * x/2017-03_payslip_Dupont_Jean_1234567890.pdf.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FilenameUtils;

public class BambooHrExportNamingConvention extends ExportNamingConvention {
	public BambooHrExportNamingConvention() {
		this.name = "BambooHR";
		this.configValueName = "BAMBOOHR";
		this.flatten = true;
	}

	@Override
	public File apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) {
		DocumentData documentData = this.parseDocumentData(sourceDocumentFile, decryptedBytes);
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		
		// getFullPath keeps the trailing separator, so the plain concatenation below forms a valid
		// path.
		String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());

		String fileName = dateFormat.format(documentData.getAbrechnungsMonat()) + "_";
			
		switch (documentData.getDocumentType()) {
			case LOHNSCHEIN: 
				fileName += "payslip";
				break;
				
			case KORREKTURLOHNSCHEIN:
				// A first correction for March 2017 gives "2017-03_payslip-correction-1".
				fileName += "payslip-correction-" + documentData.getKorrekturNr();
				break;
				
			case SV_MELDUNG:
				fileName += "social-security-statement";
				break;
				
			case LOHNSTEUERBESCHEINIGUNG:
				fileName += "Lohnsteuerbescheinigung";
				break;
				
			default: break;
		}
		
		// Add employee-specific data to file name
		fileName += "_" + documentData.getName() + "_" + documentData.getVorname() + "_" + documentData.getPersNr();
		
		// Add file extension
		fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());
		
		return new File(fullPath + fileName);
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		// The type is derived from the source file alone, without reading its contents.
		DocumentType documentType = DocumentType.findDocumentType(sourceFile);
		
		if (documentType == DocumentType.LOHNSCHEIN ||
			documentType == DocumentType.KORREKTURLOHNSCHEIN ||
			documentType == DocumentType.SV_MELDUNG ||
			documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
			
			return true;
		}
		
		return false;
	}
}
