/*
 * Names exported payroll documents with a date prefix and files them under Original or Kopie below
 * the target directory. After shouldIncludeFile narrows input to four document types, apply parses
 * the document data and writes nothing when the billing month is missing. Otherwise it builds a
 * name from the formatted date, a type label and an optional correction number, followed by
 * surname, first name and personnel number in parentheses. Tax certificates are written to both
 * folders; other types go to one folder chosen by the copy flag. init and finish are empty.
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

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.BooleanUtils;

public class Personio12740ExportNamingConvention extends ExportNamingConvention {

	/**
	 * The config key here is PERSONIO_12740, with an underscore; flatten is true.
	 */
	public Personio12740ExportNamingConvention() {
		this.name = "Personio_12740";
		this.configValueName = "PERSONIO_12740";
		this.flatten = true;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		DocumentType type = DocumentType.findDocumentType(sourceFile);
		return (type == DocumentType.LOHNSCHEIN || type == DocumentType.KORREKTURLOHNSCHEIN
				|| type == DocumentType.SV_MELDUNG || type == DocumentType.LOHNSTEUERBESCHEINIGUNG);
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes)
			throws IOException {

		DocumentData documentData = this.parseDocumentData(sourceDocumentFile, decryptedBytes);

		// A missing billing month leaves no date prefix to format, so the file is reported on
		// stderr and an empty list is returned without writing anything.
		if (documentData.getAbrechnungsMonat() == null) {
			System.err.println("Kein Abrechnungsmonat: " + sourceDocumentFile.getAbsolutePath());
			return new ArrayList<File>();
		}

		String path = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
		String fileName = "";
		switch (documentData.getDocumentType()) {
		case KORREKTURLOHNSCHEIN:
			// Numeric month pattern: a billing month in March 2019 gives '03.2019'.
			DateFormat dateFormatLohnscheinKorrektur = new SimpleDateFormat("MM.yyyy");
			fileName += dateFormatLohnscheinKorrektur.format(documentData.getAbrechnungsMonat());
			fileName += " Lohnschein Korrektur ";
			// A missing correction number is written as 0, so a number always follows 'Korrektur'.
			fileName += (documentData.getKorrekturNr() == null ? "0" : documentData.getKorrekturNr());
			break;
		case LOHNSCHEIN:
			DateFormat dateFormat = new SimpleDateFormat("MM.yyyy");
			fileName += dateFormat.format(documentData.getAbrechnungsMonat());
			fileName += " Lohnschein";
			break;
		case LOHNSTEUERBESCHEINIGUNG:
			DateFormat dateFormatLohnsteuerbescheinigung = new SimpleDateFormat("MM.yyyy");
			fileName += dateFormatLohnsteuerbescheinigung.format(documentData.getAbrechnungsMonat());
			fileName += " Lohnsteuerbescheinigung";
			break;
		case SV_MELDUNG:
			// SV notices use the year only, for example '2019 SV-Meldung'.
			DateFormat dateFormatSVMeldung = new SimpleDateFormat("yyyy");
			fileName += dateFormatSVMeldung.format(documentData.getAbrechnungsMonat());
			fileName += " SV-Meldung";
			break;
		}
		// Example: a Lohnschein for 05.2020 for Muster, Max, persNr 7 with target x.pdf becomes
		// '05.2020 Lohnschein (Muster, Max - 7).pdf'.
		fileName += " (" + documentData.getName() + ", " + documentData.getVorname() + " - " + documentData.getPersNr()
				+ ")." + FilenameUtils.getExtension(targetDocumentFile.getName());

		List<File> result = new ArrayList<File>();

		File fileOriginal = new File(path + "Original/" + fileName);
		File fileKopie = new File(path + "Kopie/" + fileName);

		// Tax certificates go to both folders regardless of the copy flag, and both files are
		// returned.
		if (documentData.getDocumentType() == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
			result.add(fileOriginal);
			result.add(fileKopie);
			this.writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
			this.writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);

		} else {
			// A null copy flag is not Boolean.FALSE, so such documents are filed under Kopie.
			if (BooleanUtils.isFalse(documentData.getKopie())) {
				result.add(fileOriginal);
				this.writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
			} else {
				result.add(fileKopie);
				this.writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
			}

		}

		return result;
	}

	@Override
	public void init() {

	}

	@Override
	public void finish() {

	}

}
