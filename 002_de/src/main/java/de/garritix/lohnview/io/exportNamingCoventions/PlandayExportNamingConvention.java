/*
 * Builds export names for a scheduling system: a readable document title, a period, and the
 * employee in parentheses. apply parses the document, chooses a title per type, and adds the
 * target's extension. It then files the result under Original, Kopie or both beside the target
 * file. Any exception during parsing or naming is logged, and the list collected so far is
 * returned, which is empty because the adds happen last. shouldIncludeFile restricts export to the
 * four types named here.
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

public class PlandayExportNamingConvention extends ExportNamingConvention {

	/**
	 * This logger is used only by the catch in apply.
	 */
	private final Logger log = Logger.getLogger(getClass());

	public PlandayExportNamingConvention() {
		this.name = "Planday";
		this.configValueName = "PLANDAY";
		this.flatten = true;
	}

	/**
	 * Example file names:
	 * Lohnschein March 2024 (Mustermann, Max - 123).pdf
	 * Lohnsteuerbescheinigung elektronisch 2022 (Mustermann, Max - 123).pdf
	 * SV-Meldung March 2024 (Mustermann, Max - 123).pdf
	 */
	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) {

		List<File> result = new ArrayList<File>();

		try {
			DocumentData documentData = parseDocumentData(sourceDocumentFile, decryptedBytes);

			String fullPath = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());

			String fileName = "";

			// A SimpleDateFormat built from a pattern alone uses the default locale, so the month
			// name follows it; an English locale gives "March 2024".
			DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");

			switch (documentData.getDocumentType()) {
				case KORREKTURLOHNSCHEIN: {
						// For correction 2 of March 2024 this gives "Korrekturlohnschein March
						// 2024 (N, V - 123) 2. Korrektur".
						fileName += String.format("Korrekturlohnschein %s (%s, %s - %s) %s. Korrektur", dateFormat.format(documentData.getAbrechnungsMonat()), documentData.getName(), documentData.getVorname(), documentData.getPersNr(),
								documentData.getKorrekturNr());
					} break;

				case LOHNSCHEIN: {
						fileName = String.format("Lohnschein %s (%s, %s - %s)", dateFormat.format(documentData.getAbrechnungsMonat()), documentData.getName(), documentData.getVorname(), documentData.getPersNr());
					} break;

				case LOHNSTEUERBESCHEINIGUNG: {
						// The certificate uses its tax year instead of the month, for example
						// "Lohnsteuerbescheinigung elektronisch 2022 (N, V - 123)".
						fileName += String.format("Lohnsteuerbescheinigung elektronisch %s (%s, %s - %s)", documentData.getLstbJahr(), documentData.getName(), documentData.getVorname(), documentData.getPersNr());
					} break;

				case SV_MELDUNG: {
						fileName += String.format("SV-Meldung %s (%s, %s - %s)", dateFormat.format(documentData.getAbrechnungsMonat()), documentData.getName(), documentData.getVorname(), documentData.getPersNr());
					} break;
			}

			// The extension is taken from the target file, so a target named doc.pdf yields a .pdf
			// name.
			fileName += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

			// Wage-tax certificates are written twice, once per folder. Other documents go to
			// Original only for an explicit false copy flag, and a null flag falls through to
			// Kopie.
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
