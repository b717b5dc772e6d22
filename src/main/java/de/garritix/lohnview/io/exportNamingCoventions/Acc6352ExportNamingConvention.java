/*
 * Export naming rule for the same four document types. It names each file with the personnel
 * number, first name, surname, a German type label and the billing date as ddMMyyyy. apply parses
 * the document data, builds the name and writes the file into the Original or Kopie subfolder next
 * to the target file. init and finish do nothing.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.BooleanUtils;

public class Acc6352ExportNamingConvention extends ExportNamingConvention {

	public Acc6352ExportNamingConvention() {
		super();
		name = "6352";
		configValueName = "6352";
		flatten = true;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		DocumentType documentType = DocumentType.findDocumentType(sourceFile);
		return documentType == DocumentType.LOHNSCHEIN
				|| documentType == DocumentType.KORREKTURLOHNSCHEIN
				|| documentType == DocumentType.SV_MELDUNG
				|| documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG;
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile,
			byte[] decryptedBytes) throws IOException {
		DocumentData documentData = parseDocumentData(sourceDocumentFile,
				decryptedBytes);
		String fullPath = FilenameUtils.getFullPath(targetDocumentFile
				.getAbsolutePath());
		// Every name starts with "<PersNr>_<Vorname>_<Name>_".
		String fileName = documentData.getPersNr() + "_"
				+ documentData.getVorname() + "_" + documentData.getName()
				+ "_";

		DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
		// Uses German month names, such as "März", for pay slips; a correction adds "_Korrektur"
		// after the month.
		DateFormat monatFormat = new SimpleDateFormat("MMMM", Locale.GERMANY);
		DateFormat yearFormat = new SimpleDateFormat("yyyy");

		switch (documentData.getDocumentType()) {
		case KORREKTURLOHNSCHEIN:
			fileName += "Lohnschein_"
					+ (monatFormat.format(documentData.getAbrechnungsMonat()))
					+ "_Korrektur";

			break;
		case LOHNSCHEIN:
			fileName += "Lohnschein_"
					+ (monatFormat.format(documentData.getAbrechnungsMonat()));
			break;
		case LOHNSTEUERBESCHEINIGUNG:
			// The certificate takes its year from lstbJahr in the document data, not from the
			// billing month.
			fileName += "Jahressteuerbescheinigung_"
					+ documentData.getLstbJahr();
			break;
		case SV_MELDUNG:
			// An SV notice uses only the year of the billing month.
			fileName += "SV-Meldung_"
					+ yearFormat.format(documentData.getAbrechnungsMonat());
			break;
		}

		// Every name ends with the full billing date, so a pay slip becomes
		// "<PersNr>_<Vorname>_<Name>_Lohnschein_März_<ddMMyyyy>.pdf".
		fileName += "_" + dateFormat.format(documentData.getAbrechnungsMonat())
				+ "."
				+ FilenameUtils.getExtension(targetDocumentFile.getName());

		// No search for a free name is made here, so documents with identical name data map to the
		// same path.
		File fileOriginal = new File(fullPath + "Original/" + fileName);
		File fileKopie = new File(fullPath + "Kopie/" + fileName);

		List<File> writtenFiles = new ArrayList<File>();

		// A kopie value of null or true selects the Kopie folder. Only Boolean.FALSE selects
		// Original.
		if (BooleanUtils.isFalse(documentData.getKopie())) {
			writtenFiles.add(fileOriginal);
			writeFile(sourceDocumentFile, fileOriginal, documentData,
					decryptedBytes);
		} else {
			writtenFiles.add(fileKopie);
			writeFile(sourceDocumentFile, fileKopie, documentData,
					decryptedBytes);
		}

		return writtenFiles;
	}

	@Override
	public void init() {

	}

	@Override
	public void finish() {

	}
}
