/*
 * Base for export naming conventions: a subclass sets name, configValueName and flatten and
 * implements apply and shouldIncludeFile. parseDocumentData fills a DocumentData for the shared
 * naming step. It first matches the source file name against a fixed pattern per document type. If
 * that fails it scans the decrypted PDF text line by line. Names are looked up in the Lohnjournal
 * by personnel number when possible, and the billing month may come from the names of the
 * enclosing directories.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;
import de.garritix.lohnview.io.exportNamingCoventions.util.LohnjournalParser;
import de.garritix.lohnview.tools.PDFReader;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public abstract class ExportNamingConvention {
	private static Logger log = Logger.getLogger(ExportNamingConvention.class);
	/**
	 * Returned by toString, so it is the label shown wherever a convention object is printed.
	 */
	protected String name;
	protected String configValueName;
	protected boolean flatten;

	@Override
	public String toString() {
		return name;
	}

	
	public String getName() {
		return name;
	}

	
	public String getConfigValueName() {
		return configValueName;
	}

	
	public boolean isFlatten() {
		return flatten;
	}

	/**
	 * Maps one decrypted source document to the file or files it is exported under; the BambooHR
	 * subclass returns exactly one.
	 */
	public abstract List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes);

	public abstract boolean shouldIncludeFile(File sourceFile);


	/**
	 * The LOHNSCHEIN, KORREKTURLOHNSCHEIN and SV_MELDUNG branches read the file name first and
	 * read the PDF only when the name does not fit. On an IOException the error is logged and the
	 * partly filled data is returned.
	 */
	protected DocumentData parseDocumentData(File sourceDocument, byte[] decryptedBytes) {
		DocumentData documentData = new DocumentData();


		DocumentType documentType = DocumentType.findDocumentType(sourceDocument);
		documentData.setDocumentType(documentType);

		String fileName = sourceDocument.getName();
		switch (documentType) {
			case LOHNSCHEIN:
				// The name looks like "Lohnschein <Monat> <Jahr> (<Name>, <Vorname> -
				// <PersNr>)<rest>". The trailing ".+" needs at least one character after ")", for
				// example the extension.
				if (fileName.matches("Lohnschein .+ \\d{4} \\(.+, .+ \\- \\d+\\).+")) {
					String abrMonat = StringUtils.substringBetween(fileName, "Lohnschein", "(").trim();
					documentData = parseAbrMonat(documentData, abrMonat);

					// The surname runs from the first "(" to the first comma, and the first name
					// from that comma to " - ".
					documentData.setName(StringUtils.substringBetween(fileName, "(", ",").trim());
					documentData.setVorname(StringUtils.substringBetween(fileName, ",", " - ").trim());
					String persNrRaw = findMatch("- \\d+\\)", fileName).group().trim();

					// For "(<Name>, <Vorname> - 42).pdf" the match is "- 42)", and stripping "- "
					// and ")" leaves "42".
					documentData.setPersNr(StringUtils.removeEnd(StringUtils.removeStart(persNrRaw, "- "), ")").trim());

					setCopyFlag(decryptedBytes, documentData, fileName);
				} else {
					try {
						String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						String[] lines = extractedPdfText.split("\\r?\\n");
						boolean parseName = false;
						String fullName = "";
						for (String line : lines) {
							// parseName is checked before the current line's own tests, so the
							// line right after a salutation line becomes the full name.
							if (parseName) {
								fullName = line;
								parseName = false;
							}
							// Lines such as "7 1.2.3 456 1 von 2" carry the personnel number as
							// their third space-separated token, "456" here.
							if (line.matches("^\\d+ \\d+\\.\\d+\\.\\d+ \\d+ \\d+ von \\d+")) {
								documentData.setPersNr(line.split(" ")[2].trim());
							} else if (line.matches(".*Lohn- / Gehaltsabrechnung .*")) {
								// The month word allows "ä" so German names such as "März" match,
								// followed by a four-digit year.
								String abrMonat = findMatch("[a-zA-Zä]+ \\d{4}", line).group();
								documentData = parseAbrMonat(documentData, abrMonat);
							} else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr") || line.startsWith("Ms")) {
								parseName = true;
							}

							// Once a copy marker is seen, kopie stays true for the rest of the
							// scan.
							if (line.contains("KOPIE") || line.contains("COPY")) {
								documentData.setKopie(true);
							}
						}

						// Null means no marker was found anywhere in the text.
						if (documentData.getKopie() == null) {
							documentData.setKopie(false);
						}
						// The Lohnjournal lookup runs after the scan because it needs the
						// personnel number found there. It also overwrites any name derived from
						// fullName.
						documentData = findNameOnLohnjournal(sourceDocument, fullName, documentData);
					} catch (IOException e) {
						log.error("Error while parsing Lohnschein: ", e);
					}
				}
				break;
			case KORREKTURLOHNSCHEIN:
				if (fileName.matches("Korrekturlohnschein .+ \\d{4} \\(.+, .+ \\- \\d+\\) \\d+. Korrektur.+")) {
					String abrMonat = StringUtils.substringBetween(fileName, "Korrekturlohnschein", "(").trim();
					documentData = parseAbrMonat(documentData, abrMonat);

					documentData.setName(StringUtils.substringBetween(fileName, "(", ",").trim());
					documentData.setVorname(StringUtils.substringBetween(fileName, ",", " - ").trim());
					String persNrRaw = findMatch("- \\d+\\)", fileName).group().trim();

					documentData.setPersNr(StringUtils.removeEnd(StringUtils.removeStart(persNrRaw, "- "), ")").trim());
					// The correction number lies between the first ")" and the next ".", so ") 2.
					// Korrektur" gives "2".
					documentData.setKorrekturNr(StringUtils.substringBetween(fileName, ")", ".").trim());

					setCopyFlag(decryptedBytes, documentData, fileName);
				} else {
					try {
						String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						String[] lines = extractedPdfText.split("\\r?\\n");
						boolean parseName = false;
						String fullName = "";
						for (String line : lines) {
							if (parseName) {
								fullName = line;
								parseName = false;
							}
							if (line.matches("^\\d+ \\d+\\.\\d+\\.\\d+ \\d+ \\d+ von \\d+")) {
								documentData.setPersNr(line.split(" ")[2].trim());
							} else if (line.matches(".*Lohn- / Gehaltsabrechnung .+ Korrektur.*")) {
								String abrMonat = findMatch("[a-zA-Zä]+ \\d{4}", line).group();
								documentData = parseAbrMonat(documentData, abrMonat);
								// "3. Korrektur" loses "Korrektur", is trimmed to "3." and has its
								// dot removed, giving "3".
								documentData.setKorrekturNr(findMatch("\\d+\\. Korrektur", line).group()
										.replace("Korrektur", "").trim().replace(".", ""));
							} else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr") || line.startsWith("Ms")) {
								parseName = true;
							}

							if (line.contains("KOPIE") || line.contains("COPY")) {
								documentData.setKopie(true);
							}
						}
						if (documentData.getKopie() == null) {
							documentData.setKopie(false);
						}
						documentData = findNameOnLohnjournal(sourceDocument, fullName, documentData);
					} catch (IOException e) {
						log.error("Error while parsing Korrekturlohnschein: ", e);
					}
				}
				break;
			case SV_MELDUNG:
				// The name looks like "SV-Meldung (<Name>, <Vorname>, <PersNr>)<rest>". The first
				// name is taken between the first and second comma.
				if (fileName.matches("SV-Meldung \\(.+, .+, \\d+\\).+")) {
					documentData.setName(StringUtils.substringBetween(fileName, "(", ",").trim());
					documentData.setVorname(StringUtils.substringBetween(fileName, ",", ",").trim());
					String persNrRaw = findMatch(", \\d+\\)", fileName).group().trim();

					documentData.setPersNr(StringUtils.removeEnd(StringUtils.removeStart(persNrRaw, ", "), ")").trim());

					setCopyFlag(decryptedBytes, documentData, fileName);
				} else {
					try {
						String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						String[] lines = extractedPdfText.split("\\r?\\n");
						for (String line : lines) {
							// The scan stops at the Personalnummer line, so copy markers that
							// appear after it are not seen.
							if (line.matches("^Personalnummer: \\d+")) {
								documentData.setPersNr(StringUtils.substringAfter(line, " "));
								break;
							} else if (line.contains("KOPIE") || line.contains("COPY")) {
								documentData.setKopie(true);
							}
						}

						if (documentData.getKopie() == null) {
							documentData.setKopie(false);
						}

						// No full name is passed. If the Lohnjournal has no entry, name and first
						// name both end up empty.
						documentData = findNameOnLohnjournal(sourceDocument, "", documentData);
					} catch (IOException e) {
						log.error("Error while parsing SV-Meldung: ", e);
					}
				}
				// SV documents always take their month from the directory path, whichever branch
				// ran above.
				documentData = getAbrMonatFromPath(sourceDocument, documentData);
				break;
			case LOHNSTEUERBESCHEINIGUNG:
				try {
					// The month comes from the path, while the PDF heading only supplies the
					// certificate year, stored separately as LstbJahr.
					documentData = getAbrMonatFromPath(sourceDocument, documentData);

					String extraxtedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
					String[] lines = extraxtedPdfText.split("\\r?\\n");

					boolean parseName = false;
					String fullName = "";
					for (String line : lines) {
						if (parseName) {
							fullName = line;
							parseName = false;
						}
						if (line.startsWith("Personalnummer:")) {
							documentData.setPersNr(StringUtils.substringAfterLast(line, ":").trim());
						} else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr") || line.startsWith("Ms")) {
							parseName = true;
						} else if (line.matches("Ausdruck der elektronischen Lohnsteuerbescheinigung für ([0-9]{4})")) {
							Pattern pattern = Pattern.compile("Ausdruck der elektronischen Lohnsteuerbescheinigung für ([0-9]{4})");
							Matcher matcher = pattern.matcher(line);
							if (matcher.find()) {
								documentData.setLstbJahr(matcher.group(1));
							}
						}
					}

					// A full name in parentheses in the file name replaces any name taken from the
					// PDF text.
					if (fileName.matches("Lohnsteuerbescheinigung elektronisch \\d{4} \\(.*\\).*")) {
						fullName = StringUtils.substringBetween(fileName, "(", ")");
					}

					documentData = findNameOnLohnjournal(sourceDocument, fullName, documentData);
					// The copy flag for this type is decided by the file name alone, never by the
					// PDF text.
					documentData.setKopie((fileName.contains("KOPIE") || fileName.contains("COPY")));

				} catch (IOException e) {
					log.error("Error while parsing Lohnsteuerbescheinigung: ", e);
				}

				break;
			default:
				break;
		}

		return documentData;
	}

	/**
	 * The PDF text is only extracted when the file name has no copy marker. A read failure counts
	 * as no copy.
	 */
	protected void setCopyFlag(byte[] decryptedBytes, DocumentData documentData, String fileName) {
		if (fileName.contains("KOPIE") || fileName.contains("COPY")) {
			documentData.setKopie(true);
		} else {
			try {
				String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
				if (extractedPdfText.contains("KOPIE") || extractedPdfText.contains("COPY")) {
					documentData.setKopie(true);
				} else {
					documentData.setKopie(false);
				}
			} catch (IOException e) {
				log.error("Error parsing file " + fileName, e);
				documentData.setKopie(false);
			}
		}
	}

	/**
	 * Only the first occurrence is returned. If the pattern does not occur, calling group() on the
	 * result throws IllegalStateException.
	 */
	public static MatchResult findMatch(String pattern, CharSequence s) {
		Matcher matcher = Pattern.compile(pattern).matcher(s);
		matcher.find();
		return matcher.toMatchResult();
	}

	/**
	 * Collects every non-overlapping match in order, or returns an empty list when there is none.
	 */
	public static List<MatchResult> findMatches(String pattern, CharSequence s) {
		List<MatchResult> results = new ArrayList<>();
		Matcher matcher = Pattern.compile(pattern).matcher(s);
		while (matcher.find()) {
			results.add(matcher.toMatchResult());
		}
		return results;
	}

	// Reads the month and year from the names of the enclosing directories.
	protected DocumentData getAbrMonatFromPath(File sourceDocument, DocumentData documentData) {
		try {
			File monthDir = sourceDocument.getParentFile();
			File yearDir = monthDir.getParentFile();

			// getFullPathNoEndSeparator drops the last path segment. So the month token is the
			// second space-separated word of the file's grandparent directory name, cut before any
			// "_": ".../<Jahr>/<x> März_<y>/<z>/doc.pdf" gives "März".
			String monthDirName = FilenameUtils.separatorsToUnix(FilenameUtils.getFullPathNoEndSeparator(monthDir.getAbsolutePath()));
			String month = StringUtils.substringAfterLast(monthDirName, "/").split(" ")[1];
			if (month.contains("_")) {
				month = StringUtils.substringBefore(month, "_");
			}

			String yearDirName = FilenameUtils.separatorsToUnix(FilenameUtils.getFullPathNoEndSeparator(yearDir.getAbsolutePath()));
			// By the same drop of the last segment, the year is the name of the directory one
			// level above the month directory.
			String year = StringUtils.substringAfterLast(yearDirName, "/");

			documentData = parseAbrMonat(documentData, month + " " + year);
		} catch (Exception e) {
			log.warn("Error while gettting abrechnungsmonat from path: " + sourceDocument.getAbsolutePath(), e);
		}
		return documentData;
	}

	private DocumentData findNameOnLohnjournal(File sourceDocument, String fullName, DocumentData documentData) {
		// The lookup uses the document's absolute path and the personnel number found so far,
		// which may still be null.
		LohnjournalParser.Name name = LohnjournalParser.getEmployeeName(sourceDocument.getAbsolutePath(), documentData.getPersNr());
		if (name == null) {
			// Without a journal entry the last space-separated word becomes the surname: "Anna
			// Beispiel" gives "Beispiel" and "Anna". A single word "Beispiel" has no space, so the
			// surname is empty and the whole word becomes the first name.
			String nachname = StringUtils.substringAfterLast(fullName.trim(), " ");
			String vorname = fullName.replace(nachname, "").trim();

			documentData.setName(nachname);
			documentData.setVorname(vorname);
			log.debug("guessing: " + fullName + " -> " + nachname + ", " + vorname);
		} else {
			documentData.setName(name.getName());
			documentData.setVorname(name.getVorname());
		}
		return documentData;
	}


	protected DocumentData parseAbrMonat(DocumentData documentData, String abrMonat) {
		try {
			DateFormat abrMonatDateFormat;
			// A leading "englisch " marker switches to English month names, as in "englisch March
			// <Jahr>"; otherwise German names such as "März <Jahr>" are expected.
			if (abrMonat.contains("englisch")) {
				abrMonat = abrMonat.replace("englisch ", "");
				abrMonatDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
			} else {
				abrMonatDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.GERMANY);
			}
			// The parsed Date is the first day of that month.
			documentData.setAbrechnungsMonat(abrMonatDateFormat.parse(abrMonat));
		} catch (ParseException e) {
			log.warn("Error parsing date: ", e);
		}

		return documentData;
	}
}
