/*
 * Renames exported payroll documents to a scheme that starts with the personnel number, and files
 * them under Original and Kopie subfolders of the target directory. shouldIncludeFile admits only
 * four document types. apply parses the document data and builds a name from a type label, a date
 * part for payslips and tax certificates, and surname and first name in parentheses. Tax
 * certificates are written to both folders, while other types go to one folder chosen by the copy
 * flag. init and finish do nothing.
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

public class Personio12160ExportNamingConvention extends ExportNamingConvention {

	/**
	 * Sets the display name, config key and flatten flag inherited from ExportNamingConvention;
	 * flatten is true here.
	 */
	public Personio12160ExportNamingConvention() {
		this.name = "Personio_12160";
		this.configValueName = "PERSONIO12160";
		this.flatten = true;
	}

	@Override
	public void init() {

	}

	@Override
	public void finish() {

	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes)
			throws IOException {

		DocumentData documentData = this.parseDocumentData(sourceDocumentFile, decryptedBytes);

		// Without a billing month the date parts cannot be formatted, so the document is reported
		// on stderr, nothing is written and the caller gets an empty list.
		if (documentData.getAbrechnungsMonat() == null) {
			System.err.println("Kein Abrechnungsmonat: " + sourceDocumentFile.getAbsolutePath());
			return new ArrayList<File>();
		}

		// getFullPath keeps the trailing separator, so the subfolder names below can be appended
		// directly.
		String path = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
		String fileName = "";
		switch (documentData.getDocumentType()) {
		case KORREKTURLOHNSCHEIN:
			fileName += documentData.getPersNr() + " Lohnschein Korrektur ";
			// No locale is given, so the month name follows the JVM default locale; for example,
			// March 2019 becomes 'März 2019' under a German locale.
			DateFormat dateFormatLohnscheinKorrektur = new SimpleDateFormat("MMMM yyyy");
			fileName += dateFormatLohnscheinKorrektur.format(documentData.getAbrechnungsMonat());
			break;
		case LOHNSCHEIN:
			fileName += documentData.getPersNr() + " Lohnschein ";
			DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
			fileName += dateFormat.format(documentData.getAbrechnungsMonat());
			break;
		case LOHNSTEUERBESCHEINIGUNG:
			fileName += documentData.getPersNr() + " Lohnsteuerbescheinigung ";
			DateFormat dateFormatLohnsteuerbescheinigung = new SimpleDateFormat("yyyy");
			fileName += dateFormatLohnsteuerbescheinigung.format(documentData.getAbrechnungsMonat());
			break;
		// SV notices carry no date in the name, only personnel number, label and person.
		case SV_MELDUNG:
			fileName += documentData.getPersNr() + " SV-Meldung";
			break;
		}
		// Example: persNr 7, a Lohnschein for May 2020, Muster, Max and target x.pdf give '7
		// Lohnschein Mai 2020 (Muster, Max).pdf' under a German default locale.
		fileName += " (" + documentData.getName() + ", " + documentData.getVorname() + ")." + FilenameUtils.getExtension(targetDocumentFile.getName());

		List<File> result = new ArrayList<File>();

		File fileOriginal = new File(path + "Original/" + fileName);
		File fileKopie = new File(path + "Kopie/" + fileName);

		// Tax certificates are written twice, to Original and to Kopie, whatever the copy flag
		// says, and both files are returned.
		if (documentData.getDocumentType() == DocumentType.LOHNSTEUERBESCHEINIGUNG) {
			result.add(fileOriginal);
			result.add(fileKopie);

			this.writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
			this.writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
			
		} else {
			// isFalse is true only for Boolean.FALSE; a null copy flag counts as a copy and lands
			// in Kopie.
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

	/**
	 * Decides from the source file alone, without the decrypted bytes; only these four types pass.
	 */
	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		DocumentType type = DocumentType.findDocumentType(sourceFile);
		return (type == DocumentType.LOHNSCHEIN || type == DocumentType.KORREKTURLOHNSCHEIN
				|| type == DocumentType.SV_MELDUNG || type == DocumentType.LOHNSTEUERBESCHEINIGUNG);
	}


}
