/*
 * Maps a decrypted payroll document to one or two export paths. apply parses the document data and
 * builds a name from personnel number, category, year and month, and document type. It then places
 * that name in an Original or Kopie subfolder beside the target file. shouldIncludeFile admits
 * four document types, and apply names each of them. A failure while naming is logged, and apply
 * returns an empty list instead of throwing.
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
import org.apache.commons.lang3.BooleanUtils;
import org.apache.log4j.Logger;

public class InfoniqaExportNamingConvention extends ExportNamingConvention {

	private final Logger log = Logger.getLogger(getClass());

	public InfoniqaExportNamingConvention() {
		this.name = "Infoniqa ONE HCM";
		this.configValueName = "INFONIQA";
		this.flatten = true;
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) {
		List<File> result = new ArrayList<File>();

		try {
			DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

			// This keeps the target's directory with its trailing separator, so the subfolder
			// names below can be appended directly.
			String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());

			String fileName = "";

			// PersNr_Kategorie_YYYY_MM_Dokumenttyp
			DateFormat dateFormat = new SimpleDateFormat("yyyy_MM");

			// For example, a LOHNSCHEIN of personnel number 123 for March 2024 becomes
			// 123_Lohnscheine_2024_03_Lohnschein.
			switch (documentData.getDocumentType()) {
				case KORREKTURLOHNSCHEIN: {
						fileName += String.format("%s_Lohnscheine_%s_Korrekturlohnschein", documentData.getPersNr(), dateFormat.format(documentData.getAbrechnungsMonat()));
					} break;

				case LOHNSCHEIN: {
						fileName = String.format("%s_Lohnscheine_%s_Lohnschein", documentData.getPersNr(), dateFormat.format(documentData.getAbrechnungsMonat()));
					} break;

				case LOHNSTEUERBESCHEINIGUNG: {
						// The certificate is named by its tax year, so its date part carries no
						// month.
						fileName += String.format("%s_Lohnscheine_%s_Lohnsteuerbescheinigung", documentData.getPersNr(), documentData.getLstbJahr());
					} break;

				case SV_MELDUNG: {
						fileName += String.format("%s_SV_%s_SV-Meldung", documentData.getPersNr(), dateFormat.format(documentData.getAbrechnungsMonat()));
					} break;
			}

			fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

			// A wage-tax certificate goes to both folders. Other documents go to Original only
			// when the copy flag is false, and a null flag counts as a copy because
			// BooleanUtils.isFalse(null) is false.
			if (documentData.getDocumentType() == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
				result.add(new File(fullPath + "Original/" + fileName));
				result.add(new File(fullPath + "Kopie/" + fileName));
			}
			else if (BooleanUtils.isFalse(documentData.getKopie())) {
				result.add(new File(fullPath + "Original/" + fileName));
			}
			else {
				result.add(new File(fullPath + "Kopie/" + fileName));
			}
		}
		catch (Exception e) {
			log.error("Error while exporting document " + sourceDocumentFile.getName() + ": ", e);
		}

		return result;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		DocumentType documentType = DocumentType.findDocumentType(sourceFile);

		if (documentType == DocumentType.LOHNSCHEIN || documentType == DocumentType.KORREKTURLOHNSCHEIN || documentType == DocumentType.SV_MELDUNG
				|| documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
			return true;
		}

		return false;
	}

}
