/*
 * Builds the BambooHR export name for a payroll document. apply gets month, type, name and
 * personnel number from the inherited parseDocumentData and returns a single file in the target's
 * directory, named "yyyy-MM_<kind>_<Name>_<Vorname>_<PersNr>.<target extension>".
 * shouldIncludeFile limits export to four document types, and the constructor sets the fields the
 * base class exposes.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class BambooHrExportNamingConvention extends ExportNamingConvention {
	private static Logger log = Logger.getLogger(BambooHrExportNamingConvention.class);

	public BambooHrExportNamingConvention() {
		name = "BambooHR";
		configValueName = "BAMBOOHR";
		flatten = true;
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) {
		// The month, names and numbers come from the file name or the decrypted PDF text, as
		// parseDocumentData decides per type.
		DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
		// The year and month come from the parsed billing month. A correction number 2 for
		// "<Name>", "<Vorname>", PersNr 17 with a .pdf target becomes
		// "<yyyy-MM>_payslip-correction-2_<Name>_<Vorname>_17.pdf".
		String fileName = dateFormat.format(documentData.getAbrechnungsMonat()) + "_";
		switch (documentData.getDocumentType()) {
			case LOHNSCHEIN:
				fileName += "payslip";
				break;
			case LOHNSTEUERBESCHEINIGUNG:
				fileName += "Lohnsteuerbescheinigung";
				break;
			case KORREKTURLOHNSCHEIN:
				fileName += "payslip-correction-"+documentData.getKorrekturNr();
				break;
			case SV_MELDUNG:
				fileName += "social-security-statement";
				break;
			// Any other type adds no kind word, which leaves two underscores in a row after the
			// month.
			default:
				break;
		}
		fileName += "_" + documentData.getName() + "_" + documentData.getVorname() + "_" + documentData.getPersNr() +
				"." + FilenameUtils.getExtension(targetDocumentFile.getName());

		List<File> result = new ArrayList<>();
		// The directory is taken from the target path, so the new name replaces only its last
		// segment.
		result.add(new File(fullPath + fileName));

		return result;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		DocumentType documentType = DocumentType.findDocumentType(sourceFile);
		// Only these four types are exported; every other type, including whatever
		// findDocumentType returns for unknown files, is skipped.
		if (documentType == DocumentType.LOHNSCHEIN || documentType == DocumentType.KORREKTURLOHNSCHEIN
				|| documentType == DocumentType.SV_MELDUNG
				|| documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
			return true;
		}

		return false;
	}
}
