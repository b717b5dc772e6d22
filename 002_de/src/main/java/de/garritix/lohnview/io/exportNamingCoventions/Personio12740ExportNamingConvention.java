/*
 * Renames exported payroll documents to a date-first name followed by the employee's name and
 * personnel number. apply parses the document, formats the billing month in a pattern that depends
 * on the document type, and adds the name and extension. The file then goes into an Original or
 * Kopie subfolder of the target directory. shouldIncludeFile limits the export to the four types
 * this switch handles.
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

public class Personio12740ExportNamingConvention extends ExportNamingConvention {
	
	public Personio12740ExportNamingConvention() {
		this.name = "Personio_12740";
		this.configValueName = "PERSONIO_12740";
		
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
		// Every branch below formats the billing month, so a document without one is reported on
		// standard error and gets no output file. There is no try block here, so an exception from
		// parsing reaches the caller.
		if (documentData.getAbrechnungsMonat() == null) {
			System.err.println("Kein Abrechnungsmonat: " + sourceDocumentFile.getAbsolutePath());
			return new ArrayList<File>();
		}
		
		String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
		String fileName = "";
		
		switch (documentData.getDocumentType()) {
			case KORREKTURLOHNSCHEIN: {
					// For correction 2 of March 2024 this gives "03.2024 Lohnschein Korrektur 2".
					DateFormat dateFormat = new SimpleDateFormat("MM.yyyy");
					fileName += dateFormat.format(documentData.getAbrechnungsMonat()) + " Lohnschein Korrektur " + documentData.getKorrekturNr();
				} break;
			
			case LOHNSCHEIN: {
					DateFormat dateFormat = new SimpleDateFormat("MM.yyyy");
					fileName += dateFormat.format(documentData.getAbrechnungsMonat()) + " Lohnschein";
				} break;
			
			case SV_MELDUNG: {
					// A social-insurance notice keeps only the year of its month, so a notice
					// dated March 2024 starts with "2024 SV-Meldung".
					DateFormat dateFormat = new SimpleDateFormat("yyyy");
					fileName += dateFormat.format(documentData.getAbrechnungsMonat()) + " SV-Meldung";
				} break;
				
			case LOHNSTEUERBESCHEINIGUNG: {
					DateFormat dateFormat = new SimpleDateFormat("MM.yyyy");
					fileName += dateFormat.format(documentData.getAbrechnungsMonat()) + " Lohnsteuerbescheinigung";
				} break;
		}
		// The suffix completes a name such as "03.2024 Lohnschein (N, V - 123)", with surname
		// before first name and the personnel number last.
		fileName += " (" + documentData.getName() + ", " + documentData.getVorname() + " - " + documentData.getPersNr() + ")";
		
		fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());
		
		List<File> result = new ArrayList<File>();
		
		// The wage-tax certificate is written to both folders. Other files go to Original only
		// when the copy flag is false, because a null flag makes BooleanUtils.isFalse return
		// false.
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
		
		return result;
	}

}
