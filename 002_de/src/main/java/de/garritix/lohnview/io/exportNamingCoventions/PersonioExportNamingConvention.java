/*
 * Names exported payroll documents as personnel number, first name, surname, document type and
 * date, joined by underscores. apply parses the document, builds that name, and returns it as one
 * file directly in the target directory, with no Original or Kopie split. shouldIncludeFile admits
 * the four types the switch handles.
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

public class PersonioExportNamingConvention extends ExportNamingConvention {
	
	public PersonioExportNamingConvention() {
		this.name = "Personio";
		this.configValueName = "PERSONIO";
		
		this.flatten = true;
	}
	
	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		DocumentType documentType = DocumentType.findDocumentType(sourceFile);
		
		if ((documentType == DocumentType.LOHNSCHEIN) ||
			(documentType == DocumentType.KORREKTURLOHNSCHEIN) ||
			(documentType == DocumentType.SV_MELDUNG) ||
			(documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) {
		DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);
		// The date below needs the month, so a document without one gets no name.
		if (documentData.getAbrechnungsMonat() == null) {
			System.err.println("Kein Abrechnungsmonat: " + sourceDocumentFile.getAbsolutePath());
			return new ArrayList<File>();
		}

		String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
		
		// The prefix is fixed, so a type outside the switch still gets a name that ends in an
		// underscore.
		String fileName =  documentData.getPersNr() + "_" + documentData.getVorname() + "_" + documentData.getName() + "_";

		switch (documentData.getDocumentType()) {
			case KORREKTURLOHNSCHEIN: {
					// For correction number 2 the type part reads Korrektur-2.
					fileName += "Korrektur-" + documentData.getKorrekturNr();
				} break;
			
			case LOHNSCHEIN: {
					fileName += "Lohnschein";
				} break;
			
			case SV_MELDUNG: {
					fileName += "SV-Meldung";
				} break;
				
			case LOHNSTEUERBESCHEINIGUNG: {
					fileName += "Lohnsteuerbescheinigung";
				} break;
		}
		
		// PersNr_Vorname_Name_Dokumenttyp_dd.MM.yyyy.Endung
		
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		
		// The full date of the billing month is appended, giving for example
		// 123_V_N_Lohnschein_<day>.03.2024.pdf for March 2024. The day is whatever the parsed date
		// holds.
		fileName += "_" + dateFormat.format(documentData.getAbrechnungsMonat());

		fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());
		
		List<File> result = new ArrayList<File>();
		result.add(new File(fullPath + fileName));
		return result;
	}
}
