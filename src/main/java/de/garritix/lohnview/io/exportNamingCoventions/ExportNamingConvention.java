/*
 * Parses the PDF documents handled by an export (Lohnschein, Korrekturlohnschein,
 * Lohnsteuerbescheinigung, SV-Meldung) into DocumentData records and writes them out under names
 * that subclasses choose. parseDocumentData picks a branch by DocumentType. A file name that fits
 * its regex is read directly; otherwise the PDF text is extracted, Loga or Sage layout is detected
 * by a marker, and a helper fills in the personnel number, month and copy flag. The employee name
 * is then looked up by personnel number through a Lohnjournal parser given the source path, and on
 * LohnjournalNotFoundException through the same path under each sibling lauf directory. When no
 * Name comes back, the full name read from the text is split at its last space, and writeFile
 * stores the bytes, skipping content that already exists and numbering clashing names.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.io.exportNamingCoventions.employeeNameParsing.LohnjournalLogaParser;
import de.garritix.lohnview.io.exportNamingCoventions.employeeNameParsing.LohnjournalSageParser;
import de.garritix.lohnview.io.exportNamingCoventions.util.LohnjournalParser.Name;
import de.garritix.lohnview.io.exportNamingCoventions.exceptions.LohnjournalNotFoundException;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;
import de.garritix.lohnview.tools.PDFReader;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Subclasses supply apply, shouldIncludeFile, init and finish and set name, configValueName and
 * flatten; nothing in this class assigns those fields or calls the four abstract methods, so their
 * order of use is up to the caller.
 */
public abstract class ExportNamingConvention
{
	private static Logger log = Logger.getLogger(ExportNamingConvention.class);

	// Patterns
	protected final Pattern lohnscheinFilenamePattern = Pattern
		.compile("Lohnschein (?:\\(BAT\\) )?(.+ \\d{4}) \\((.+), (.+) \\- (\\d+)\\).+");
	/**
	 * Group 5 is the optional correction count and is null when absent; for "Korrekturlohnschein
	 * Januar 2019 (Name, Vorname - 42) 2. Korrektur.pdf" the groups are "Januar 2019", "Name",
	 * "Vorname", "42" and "2". The trailing .+ needs at least one character after the closing
	 * parenthesis, such as the extension.
	 */
	protected final Pattern korrekturLohnscheinFilenamePattern = Pattern
		.compile("Korrekturlohnschein (?:\\(BAT\\) )?(.+ \\d{4}) \\((.+), (.+) \\- (\\d+)\\)(?: (\\d+). Korrektur)?.+");
	/**
	 * For "SV-Meldung (Name, Vorname, 42).pdf" the groups are "Name", "Vorname" and "42"; there is
	 * no month here, so the SV_MELDUNG branch takes it from the directory path.
	 */
	protected final Pattern svMeldungFilenamePattern = Pattern.compile("SV-Meldung \\((.+), (.+), (\\d+)\\).+");

	/**
	 * The optional range prefix is skipped, so "Salary Statement January 2019" and "Salary
	 * Statement 1. - 15. January 2019" both give group 1 "January 2019".
	 */
	protected final Pattern lohnscheinEnglischParserAbrMonatUndKorrekturPattern = Pattern
		.compile("Salary Statement +(?:\\d+\\. ?- ?\\d+\\. )?([A-Za-z]+ \\d{4}).*");
	/**
	 * Group 2 is the number written directly before "Correction", as in "Salary Statement January
	 * 2019 2.Correction" giving "2"; without that suffix group 2 is null.
	 */
	protected final Pattern korrekturlohnscheinEnglischParserAbrMonatUndKorrekturPattern = Pattern
		.compile("Salary Statement +(?:\\d+\\. ?- ?\\d+\\. )?([A-Za-z]+ \\d{4}) (?:(?:(\\d+)\\.)Correction)?.*");

	/**
	 * Matches a line such as "1 01/31/2019 42 1 of 2" and captures the third number, "42"; the
	 * pattern on the next field is the same expression.
	 */
	protected final Pattern korrekturlohnscheinEnglischParserPersNrPattern = Pattern
		.compile("^\\d+ \\d+\\/\\d+\\/\\d+ (\\d+) \\d+ of \\d+");
	protected final Pattern lohnscheinEnglischParserPersNrPattern = Pattern
		.compile("^\\d+ \\d+\\/\\d+\\/\\d+ (\\d+) \\d+ of \\d+");

	// Loga
	protected final Pattern lohnscheinLogaPernrPattern = Pattern
		.compile("Personalschlüssel [0-9]+\\/[0-9]+\\/([0-9]+)\\/[0-9]");
	/**
	 * Takes a capitalised month word and a year from 2000 to 2999, e.g. "Abrechnungsmonat März
	 * 2019" gives "März 2019".
	 */
	protected final Pattern lohnscheinLogaPeriodePattern = Pattern
		.compile("Abrechnungsmonat ([A-Z]*[a-zäöü]* 2[0-9]{3})");
	/**
	 * The name is the second line after the "Persönlich/Vertraulich" marker; the line directly
	 * after the marker is skipped.
	 */
	protected final Pattern lohnscheinLogaNamePattern = Pattern.compile("Persönlich\\/Vertraulich\\R.+\\R(.+)");

	/**
	 * Kept as a string as well as compiled: parseSageLstbData needs it for String.matches, which
	 * tests a whole line, and then the compiled form to read the year group.
	 */
	protected final String lstbJahrVersionExpr = "Ausdruck der elektronischen Lohnsteuerbescheinigung für ([0-9]{4})";
	protected final Pattern lstbJahrVersionPattern = Pattern.compile(lstbJahrVersionExpr);
	/**
	 * "Personalnummer: 42/1" gives "42"; a slash after the number is required for a match.
	 */
	protected final Pattern lstbLogaPernrPattern = Pattern.compile("Personalnummer: ([0-9]+)\\/.+");
	/**
	 * Same expression as lohnscheinLogaNamePattern, used for Loga Lohnsteuerbescheinigungen and
	 * Loga SV-Meldungen.
	 */
	protected final Pattern lstbOrSvMeldungLogaFullnamePattern = Pattern
		.compile("Persönlich\\/Vertraulich\\R.+\\R(.+)");
	/**
	 * Finding this word on a line of its own sends a Lohnsteuerbescheinigung to the Sage branch;
	 * without it the Loga branch is used.
	 */
	protected final Pattern lstbIsSagePattern = Pattern.compile("\\RArbeitgeberanschrift\\R");

	/**
	 * Found anywhere in the text, this heading selects the Sage branch for an SV-Meldung;
	 * otherwise the Loga branch runs.
	 */
	protected final Pattern svMeldungIsSagePattern = Pattern
		.compile("Meldebescheinigung zur Sozialversicherung für den Arbeitnehmer nach § 25 DEÜV");
	/**
	 * With exactly three slashes, as in "Personalschlüssel 10/20/345/1", group 1 is "345"; with
	 * more slashes the greedy first part shifts the captured segment to the right.
	 */
	protected final Pattern svMeldungLogaPernrPattern = Pattern.compile("Personalschlüssel .+\\/.+\\/(.+)\\/.+");

	// variables
	protected String name;
	protected String configValueName;
	protected boolean flatten;

	// public abstract methods
	public abstract List<File> apply(File sourceFile, File targetDirectory, byte[] decryptedBytes) throws IOException;

	public abstract boolean shouldIncludeFile(File file);

	public abstract void init();

	public abstract void finish();

	// helper methods
	protected DocumentData parseDocumentData(File sourceDocument, byte[] decryptedBytes)
	{
		// Every field not set below keeps DocumentData's default; a type without a case is
		// returned with only its type set.
		DocumentData documentData = new DocumentData();
		DocumentType documentType = DocumentType.findDocumentType(sourceDocument);
		documentData.setDocumentType(documentType);

		// Only the bare file name is matched against the filename patterns; the directories count
		// only for the month lookup and the Lohnjournal search.
		String fileName = sourceDocument.getName();

		// get data from filename / content, depending on documentType

		switch (documentType)
		{
			case KORREKTURLOHNSCHEIN:
				Matcher korrekturLohnscheinMatcher = korrekturLohnscheinFilenamePattern.matcher(fileName);
				// if filename is correct format
				if (korrekturLohnscheinMatcher.find())
				{
					// abrMonat
					documentData.setAbrechnungsMonat(parseAbrMonat(korrekturLohnscheinMatcher.group(1).trim()));
					// name
					documentData.setName(korrekturLohnscheinMatcher.group(2).trim());
					// vorname
					documentData.setVorname(korrekturLohnscheinMatcher.group(3));
					// persNr
					documentData.setPersNr(korrekturLohnscheinMatcher.group(4).trim());
					// korrekturNr
					documentData.setKorrekturNr(korrekturLohnscheinMatcher.group(5));
					// copy flag
					setCopyFlag(decryptedBytes, documentData, fileName);
				}
				// if filename is incorrect format
				else
				{
					// Content path for a Korrekturlohnschein whose file name does not fit the
					// pattern; an IOException from text extraction or from the Loga helper ends
					// this branch with a log entry, keeping the fields set so far.
					try
					{
						String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						// Only the Sage helper uses the split lines; the Loga helper reads the
						// whole text with multi-line patterns.
						String[] lines = extractedPdfText.split("\\r?\\n");

						String fullName = "";

						// if is loga lohnschein
						boolean isLogaLohnschein = lohnscheinLogaPernrPattern.matcher(extractedPdfText).find();
						// The Loga personnel-key line, e.g. "Personalschlüssel 10/20/345/1",
						// decides the layout; its absence means the Sage helper runs.
						if (isLogaLohnschein)
						{
							// fill missing data from korrekturlohnschein
							fullName = parseLogaKorrekturData(documentData, extractedPdfText, fullName);
							// find name on lohnjournal
							try
							{
								// The lookup uses the personnel number the helper just parsed, so
								// the helper has to run first; a missing Lohnjournal falls through
								// to the search in sibling lauf directories.
								documentData = findNameOnLogaLohnjournal(sourceDocument, fullName, documentData);
							}
							catch (LohnjournalNotFoundException e)
							{
								// if lohnjournal not found in same "lauf"

								documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData,
									fullName);
							}
						}
						else
						// if is sage lohnschein
						{
							// fill missing data from korrekturlohnschein
							fullName = parseSageKorrekturData(documentData, lines, fullName);
							// find name on lohnjournal
							try
							{
								documentData = findNameOnSageLohnjournal(sourceDocument, fullName, documentData);

							}
							catch (LohnjournalNotFoundException e)
							{
								// if lohnjournal not found in same "lauf"

								documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData,
									fullName);

							}
						}

						// set copy flag to false if null
						if (documentData.getKopie() == null)
						{
							// Neither the helper nor the lookup set the flag, so it becomes an
							// explicit false instead of null.
							documentData.setKopie(false);
						}
					}
					catch (IOException e)
					{
						log.error("Error while parsing Korrekturlohnschein: ", e);
					}
				}
				break;

			// ////////////////////Lohnscheine///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

			case LOHNSCHEIN:
				// For "Lohnschein Januar 2019 (Name, Vorname - 42).pdf" groups 1 to 4 are "Januar
				// 2019", "Name", "Vorname" and "42"; an optional "(BAT) " after "Lohnschein" is
				// skipped.
				Matcher lohnscheinMatcher = lohnscheinFilenamePattern.matcher(fileName);
				// if filename is of correct format
				if (lohnscheinMatcher.find())
				{
					// Group 1 may start with "englisch ", which parseAbrMonat removes before
					// parsing the month with English names.
					String abrMonat = lohnscheinMatcher.group(1);

					documentData.setAbrechnungsMonat(parseAbrMonat(abrMonat));
					documentData.setName(lohnscheinMatcher.group(2).trim());
					documentData.setVorname(lohnscheinMatcher.group(3).trim());
					documentData.setPersNr(lohnscheinMatcher.group(4).trim());
					// Checks the file name first and the PDF text second for KOPIE or COPY.
					setCopyFlag(decryptedBytes, documentData, fileName);
				}
				// if filename is of wrong format
				else
				{
					try
					{
						String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						String fullName = "";

						// if is loga lohnschein
						boolean isLogaLohnschein = lohnscheinLogaPernrPattern.matcher(extractedPdfText).find();
						if (isLogaLohnschein)
						{
							// fill missing data from lohnschein
							fullName = parseLogaLohnscheinData(documentData, extractedPdfText, fullName);
							// find name on lohnjournal
							try
							{
								documentData = findNameOnLogaLohnjournal(sourceDocument, fullName, documentData);
							}
							catch (LohnjournalNotFoundException e)
							{
								// if lohnjournal not found in same "lauf"

								documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData,
									fullName);
							}
						}
						// if is sage lohnschein
						else
						{
							// fill missing data from lohnschein
							fullName = parseSageLohnscheinData(documentData, extractedPdfText, fullName);
							// find name on lohnjournal
							try
							{
								documentData = findNameOnSageLohnjournal(sourceDocument, fullName, documentData);

							}
							catch (LohnjournalNotFoundException e)
							{
								// if lohnjournal not found in same "lauf"

								documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData,
									fullName);
							}
						}

						// set copy flag to false if null
						if (documentData.getKopie() == null)
						{
							documentData.setKopie(false);
						}
					}
					catch (IOException e)
					{
						log.error("Error while parsing Lohnschein: ", e);
					}
				}
				break;

			// ////////////////////Lohnsteuerbescheinigungen////////////////////////////////////////////////////////////////////////////////////////
			case LOHNSTEUERBESCHEINIGUNG:
				// A single try covers the whole Lohnsteuerbescheinigung, so an extraction failure
				// leaves the month from the path as the only parsed content. The copy flag here
				// depends on the file name alone and replaces any earlier value.
				try
				{
					// try to get abr Monat
					documentData = getAbrMonatFromPath(sourceDocument, documentData);

					String fullName = "";
					String extraxtedPdfText = PDFReader.extraxtPdfText(decryptedBytes);

					Matcher lstbIsSageMatcher = lstbIsSagePattern.matcher(extraxtedPdfText);
					// Text without "Arbeitgeberanschrift" on a line of its own is parsed as Loga.
					boolean isLoga = !lstbIsSageMatcher.find();

					if (isLoga)
					{
						fullName = parseLogaLstbData(documentData, extraxtedPdfText, fullName);

						// find name on lohnjournal
						try
						{
							documentData = findNameOnLogaLohnjournal(sourceDocument, fullName, documentData);
						}
						catch (LohnjournalNotFoundException e)
						{
							// if lohnjournal not found in same "lauf"

							documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData, fullName);
						}
					}
					else
					// if is sage
					{
						fullName = parseSageLstbData(documentData, fileName, extraxtedPdfText, fullName);

						// find name on lohnjournal
						try
						{
							documentData = findNameOnSageLohnjournal(sourceDocument, fullName, documentData);
						}
						catch (LohnjournalNotFoundException e)
						{
							// if lohnjournal not found in same "lauf"

							documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData, fullName);
						}
					}

					// if document is copy document
					documentData.setKopie(fileName.contains("KOPIE") || fileName.contains("COPY"));
				}
				catch (IOException e)
				{
					log.error("Error while parsing Lohnsteuerbescheinigung: ", e);
				}
				break;

			// ////////////////////SV-Meldungen///////////////////////////////////////////////////////////////////////////////////////////////////////////////
			case SV_MELDUNG:

				Matcher svMeldungMatcher = svMeldungFilenamePattern.matcher(fileName);
				// if filename is of correct format
				if (svMeldungMatcher.find())
				{
					// name
					documentData.setName(svMeldungMatcher.group(1).trim());
					// firstname
					documentData.setVorname(svMeldungMatcher.group(2).trim());
					// persNr
					documentData.setPersNr(svMeldungMatcher.group(3).trim());
					// if document is copy document
					setCopyFlag(decryptedBytes, documentData, fileName);
				}
				// if filename is of wrong format
				else
				{
					// fullName is filled only by the Loga helper; the Sage helper sets the
					// personnel number and copy flag.
					String fullName = "";

					try
					{
						String extraxtedPdfText = PDFReader.extraxtPdfText(decryptedBytes);

						Matcher svMeldungIsSageMatcher = svMeldungIsSagePattern.matcher(extraxtedPdfText);
						boolean isLoga = !svMeldungIsSageMatcher.find();

						if (isLoga)
						{
							// fill missing data from sv meldung
							fullName = parseLogaSvMeldungData(documentData, extraxtedPdfText, fullName);

							// find name on lohnjournal
							try
							{
								documentData = findNameOnLogaLohnjournal(sourceDocument, fullName, documentData);
							}
							catch (LohnjournalNotFoundException e)
							{
								// if lohnjournal not found in same "lauf"
								documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData,
									fullName);
							}
						}
						else
						// if is sage
						{
							// fill missing data from sv meldung

							parseSageSvMeldungData(documentData, extraxtedPdfText);

							// find name on lohnjournal
							try
							{
								documentData = findNameOnSageLohnjournal(sourceDocument, fullName, documentData);
							}
							catch (LohnjournalNotFoundException e)
							{
								// if lohnjournal not found in same "lauf"

								documentData = findLohnjournalInEveryOtherAbrKreis(sourceDocument, documentData,
									fullName);
							}
						}

						// set copy flag to false if null
						if (documentData.getKopie() == null)
						{
							documentData.setKopie(false);
						}
					}
					catch (IOException e)
					{
						log.error("Error while parsing SV-Meldung: ", e);
					}
				}
				// try to get abr monat
				documentData = getAbrMonatFromPath(sourceDocument, documentData);
				// Runs after the try for both filename and content paths, so an SV-Meldung gets a
				// month even when text extraction failed; the month comes from the directory names
				// alone.
				break;

			// /////////////DEFAULT///////////////////////////////////////////////

			default:
				break;
		}

		return documentData;
	}

	/**
	 * Walks up three levels: the parent is the document-type directory, its parent the current
	 * lauf, and that one's parent holds every lauf directory of the month. For each other lauf,
	 * the same document-type folder name and file name form a path, with no existence check, which
	 * is passed to the Loga and then the Sage lookup. The first lauf where a lookup succeeds ends
	 * the search; listFiles gives no defined order. If none succeeds, the failure is logged and an
	 * ErrorDialog shown, and the record is returned with the fields parsed before.
	 */
	private DocumentData findLohnjournalInEveryOtherAbrKreis(File sourceDocument, DocumentData documentData,
		String fullName)
	{
		// .../[2019]/[Januar 1]/[1]/[LV]/file.pdf
		File docType = sourceDocument.getParentFile();
		File currentLauf = docType.getParentFile();
		File monthFile = currentLauf.getParentFile();

		boolean lohnjournalFound = false;

		for (File lauf : monthFile.listFiles())
		{
			// Skips the current lauf, whose own lookup has already failed.
			if (lauf.getName().equals(currentLauf.getName()) == false)
			{
				if (!lohnjournalFound)
				{
					// same document path, but inside the other lauf directory
					File file = new File(new File(lauf, docType.getName()), sourceDocument.getName());

					// try to find name on lohnjournal
					try
					{
						documentData = findNameOnLogaLohnjournal(file, fullName, documentData);
						lohnjournalFound = true;
					}
					catch (LohnjournalNotFoundException e1)
					{
					}
					try
					{
						documentData = findNameOnSageLohnjournal(file, fullName, documentData);
						lohnjournalFound = true;
					}
					catch (LohnjournalNotFoundException e1)
					{
					}

				}
			}
		}
		if (!lohnjournalFound)
		{
			String msg = new StringBuilder("Konnte ").append(sourceDocument).append(" nicht exportieren.").toString();
			log.error(msg);
			new ErrorDialog(msg).show();
		}
		return documentData;
	}

	/**
	 * Stops at the first line that is exactly "Personalnummer:" plus digits and takes the text
	 * after the first space, e.g. "Personalnummer: 42" gives "42". KOPIE or COPY on an earlier
	 * line sets the copy flag; lines after the number line are not read.
	 */
	private void parseSageSvMeldungData(DocumentData documentData, String extraxtedPdfText)
	{
		String[] lines = extraxtedPdfText.split("\\r?\\n");

		for (String line : lines)
		{
			// pers Nr
			if (line.matches("^Personalnummer: \\d+"))
			{
				documentData.setPersNr(StringUtils.substringAfter(line, " "));
				break;
			}
			// copy flag
			else if (line.contains("KOPIE") || line.contains("COPY"))
			{
				documentData.setKopie(true);
			}
		}
	}

	/**
	 * Reads the personnel number, then the name; the first missing one throws IOException, which
	 * the SV_MELDUNG branch logs, so without a number the name is never read. The copy flag is set
	 * to true here or left untouched.
	 */
	private String parseLogaSvMeldungData(DocumentData documentData, String extraxtedPdfText, String fullName)
		throws IOException
	{
		// find data
		documentData.setLoga(true);
		Matcher pernrMatcher = svMeldungLogaPernrPattern.matcher(extraxtedPdfText);
		Matcher nameMatcher = lstbOrSvMeldungLogaFullnamePattern.matcher(extraxtedPdfText);

		if (!pernrMatcher.find())
			throw new IOException("Konnte Persnr aus Loga SV-Meldung nicht parsen." + fullName);
		documentData.setPersNr(pernrMatcher.group(1));

		if (!nameMatcher.find())
			throw new IOException("Konnte Name aus Loga SV-Meldung nicht parsen.");
		fullName = nameMatcher.group(1);
		// if copy flag present
		if (extraxtedPdfText.contains("KOPIE") || extraxtedPdfText.contains("COPY"))
		{
			documentData.setKopie(true);
		}
		return fullName;
	}

	/**
	 * Reads the personnel number, the line after a salutation as the full name, and the year from
	 * the heading line. A file name such as "Lohnsteuerbescheinigung elektronisch 2019 (Vorname
	 * Name).pdf" then replaces the name from the text with "Vorname Name".
	 */
	private String parseSageLstbData(DocumentData documentData, String fileName, String extraxtedPdfText,
		String fullName)
	{
		String[] lines = extraxtedPdfText.split("\\r?\\n");
		boolean parseName = false;
		for (String line : lines)
		{
			// name
			if (parseName)
			{
				// The pending name flag is handled before the checks below, so the name line
				// itself is tested against them too.
				fullName = line;
				parseName = false;
			}
			// pers Nr
			if (line.startsWith("Personalnummer:"))
			{
				// Everything after the last colon is used, e.g. "Personalnummer: 42" gives "42".
				documentData.setPersNr(StringUtils.substringAfterLast(line, ":").trim());
			}
			// if name is in next line
			else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr") || line.startsWith("Ms"))
			{
				// A prefix test, so a line beginning "Mrs" also counts and marks the next line as
				// the name.
				parseName = true;
			}
			// Jahrgang
			else if (line.matches(lstbJahrVersionExpr))
			{
				Matcher matcher = lstbJahrVersionPattern.matcher(line);
				if (matcher.find())
				{
					documentData.setLstbJahr(matcher.group(1));
				}
			}
		}
		// Name
		if (fileName.matches("Lohnsteuerbescheinigung elektronisch \\d{4} \\(.*\\).*"))
			fullName = StringUtils.substringBetween(fileName, "(", ")");

		return fullName;
	}

	/**
	 * Reads the personnel number, the year and the name from the whole text, in that order. Unlike
	 * the other Loga helpers it catches its own IOException, so a missing field is only logged,
	 * the later fields stay unset and fullName comes back unchanged.
	 */
	private String parseLogaLstbData(DocumentData documentData, String extraxtedPdfText, String fullName)
	{
		documentData.setLoga(true);
		Matcher lstbLogaPerNrMatcher = lstbLogaPernrPattern.matcher(extraxtedPdfText);
		Matcher lstbJahrMatcher = lstbJahrVersionPattern.matcher(extraxtedPdfText);
		Matcher lstbLogaNameMatcher = lstbOrSvMeldungLogaFullnamePattern.matcher(extraxtedPdfText);

		try
		{
			if (!lstbLogaPerNrMatcher.find())
				throw new IOException("Konnte Persnr in Loga Lohnsteuerbescheinigung nicht parsen.");
			documentData.setPersNr(lstbLogaPerNrMatcher.group(1));

			if (!lstbJahrMatcher.find())
				throw new IOException("Konnte Jahr aus Loga Lohnsteuerbescheinigung nicht parsen.");
			documentData.setLstbJahr(lstbJahrMatcher.group(1));

			if (!lstbLogaNameMatcher.find())
				throw new IOException("Konnte Name aus Loga Lohnsteuerbescheinigung nicht parsen.");
			fullName = lstbLogaNameMatcher.group(1);
		}
		catch (IOException e)
		{
			log.error("Error while parsing Lohnsteuerbescheinigung: ", e);
		}
		return fullName;
	}

	/**
	 * Scans line by line for a personnel-number line in German or English form, a heading with
	 * month and correction number in either language, and a salutation that marks the next line as
	 * the name. The else-if chain lets one line yield at most one of these, while the KOPIE or
	 * COPY test runs on every line.
	 */
	private String parseSageKorrekturData(DocumentData documentData, String[] lines, String fullName)
	{
		boolean parseName = false;
		for (String line : lines)
		{
			// name
			if (parseName)
			{
				fullName = line;
				parseName = false;
			}

			Matcher korrekturlohnscheinEnglischParserAbrMonatUndKorrekturMatcher = korrekturlohnscheinEnglischParserAbrMonatUndKorrekturPattern
				.matcher(line);
			Matcher korrekturlohnscheinEnglischParserPersNrMatcher = korrekturlohnscheinEnglischParserPersNrPattern
				.matcher(line);
			// if pers NR is at line's start
			if (line.matches("^\\d+ \\d+\\.\\d+\\.\\d+ \\d+ \\d+ von \\d+"))
			{
				// For "1 31.01.2019 42 1 von 2" the third space-separated token, "42", is the
				// personnel number.
				documentData.setPersNr(line.split(" ")[2].trim());
			}
			// pers NR (english version)
			else if (korrekturlohnscheinEnglischParserPersNrMatcher.find())
			{
				documentData.setPersNr(korrekturlohnscheinEnglischParserPersNrMatcher.group(1));
			}
			// if abrMonat and korrektur Nr on same line
			else if (line.matches(".*Lohn- \\/ Gehaltsabrechnung .+ Korrektur.*"))
			{
				// Takes the first run of letters followed by a space and four digits, e.g. "Januar
				// 2019"; ä is the only umlaut accepted. The month is parsed as German directly,
				// not through parseAbrMonat.
				String abrMonat = findMatch("[a-zA-Zä]+ \\d{4}", line).group();
				documentData.setAbrechnungsMonat(parseGermanAbrMonat(abrMonat));

				// Example: "2. Korrektur" gives "2". Without a number the Korrektur number stays unset.
				if (line.matches(".*\\d+\\. Korrektur.*"))
				{
					String korrekturNr = findMatch("\\d+\\. Korrektur", line).group().replace("Korrektur", "").trim()
						.replace(".", "");
					documentData.setKorrekturNr(korrekturNr);
				}
			}
			// if abrMonat and korrektur Nr on same line (english version)
			else if (korrekturlohnscheinEnglischParserAbrMonatUndKorrekturMatcher.find())
			{
				documentData.setAbrechnungsMonat(parseEnglischAbrMonat(
					korrekturlohnscheinEnglischParserAbrMonatUndKorrekturMatcher.group(1)));

				documentData.setKorrekturNr(korrekturlohnscheinEnglischParserAbrMonatUndKorrekturMatcher.group(2));
			}
			// if name is in next line
			else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr")
				|| line.startsWith("Ms"))
			{
				parseName = true;
			}

			if (line.contains("KOPIE") || line.contains("COPY"))
			{
				documentData.setKopie(true);
			}
		}
		return fullName;
	}

	/**
	 * Same fields, order and IOException handling as parseLogaLohnscheinData, with the correction
	 * number added as an empty string.
	 */
	private String parseLogaKorrekturData(DocumentData documentData, String extractedPdfText, String fullName)
		throws IOException
	{
		documentData.setLoga(true);
		Matcher lohnscheinLogaPersnrMatcher = lohnscheinLogaPernrPattern.matcher(extractedPdfText);

		Matcher lohnscheinLogaPeriodeMatcher = lohnscheinLogaPeriodePattern.matcher(extractedPdfText);
		Matcher lohnscheinLogaNameMatcher = lohnscheinLogaNamePattern.matcher(extractedPdfText);

		// persNr
		if (!lohnscheinLogaPersnrMatcher.find())
			throw new IOException("Konnte Persnr in Loga Korrekturlohnschein nicht parsen.");
		documentData.setPersNr(lohnscheinLogaPersnrMatcher.group(1));

		// AbrechnungsPeriode
		if (!lohnscheinLogaPeriodeMatcher.find())
			throw new IOException("Konnte Abrechnungsperiode aus Loga Korrekturlohnschein nicht parsen.");
		documentData.setAbrechnungsMonat(parseAbrMonat(lohnscheinLogaPeriodeMatcher.group(1)));

		// Name
		if (!lohnscheinLogaNameMatcher.find())
			throw new IOException("Konnte Name aus Loga Lohnschein nicht parsen.");
		fullName = lohnscheinLogaNameMatcher.group(1);
		// korrektur Nr is left empty, as it is not known here
		documentData.setKorrekturNr("");
		// copy flag
		if (extractedPdfText.contains("KOPIE") || extractedPdfText.contains("COPY"))
		{
			documentData.setKopie(true);
		}

		return fullName;
	}

	/**
	 * Works like parseSageKorrekturData without correction numbers: a German heading month goes
	 * through parseAbrMonat, an English one through parseEnglischAbrMonat.
	 */
	private String parseSageLohnscheinData(DocumentData documentData, String extractedPdfText, String fullName)
	{
		boolean parseName = false;
		String[] lines = extractedPdfText.split("\\r?\\n");
		for (String line : lines)
		{
			// name
			if (parseName)
			{
				fullName = line;
				parseName = false;
			}

			Matcher lohnscheinEnglischParserAbrMonatUndKorrekturMatcher = lohnscheinEnglischParserAbrMonatUndKorrekturPattern
				.matcher(line);
			Matcher lohnscheinEnglischParserPersNrMatcher = lohnscheinEnglischParserPersNrPattern.matcher(line);

			// if pers NR is at line's start
			if (line.matches("^\\d+ \\d+\\.\\d+\\.\\d+ \\d+ \\d+ von \\d+"))
			{
				documentData.setPersNr(line.split(" ")[2].trim());
			}
			// pers NR (english version)
			else if (lohnscheinEnglischParserPersNrMatcher.find())
			{
				documentData.setPersNr(lohnscheinEnglischParserPersNrMatcher.group(1));
			}
			// abrMonat
			else if (line.matches(".*Lohn- \\/ Gehaltsabrechnung .*"))
			{
				String abrMonat = findMatch("[a-zA-Zä]+ \\d{4}", line).group();
				documentData.setAbrechnungsMonat(parseAbrMonat(abrMonat));
			}
			// abrMonat (english version)
			else if (lohnscheinEnglischParserAbrMonatUndKorrekturMatcher.find())
			{
				documentData.setAbrechnungsMonat(
					parseEnglischAbrMonat(lohnscheinEnglischParserAbrMonatUndKorrekturMatcher.group(1)));
			}
			// if name is in next line
			else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr")
				|| line.startsWith("Ms"))
			{
				parseName = true;
			}

			if (line.contains("KOPIE") || line.contains("COPY"))
			{
				documentData.setKopie(true);
			}
		}

		return fullName;
	}

	/**
	 * Reads the personnel number, month and name from the whole text, in that order; the first
	 * missing one throws IOException, which the LOHNSCHEIN branch logs, so the later fields and
	 * the Lohnjournal lookup are skipped. The copy flag is only ever set to true here.
	 */
	private String parseLogaLohnscheinData(DocumentData documentData, String extractedPdfText, String fullName)
		throws IOException
	{
		documentData.setLoga(true);
		Matcher lohnscheinLogaPersnrMatcher = lohnscheinLogaPernrPattern.matcher(extractedPdfText);

		Matcher lohnscheinLogaPeriodeMatcher = lohnscheinLogaPeriodePattern.matcher(extractedPdfText);
		Matcher lohnscheinLogaNameMatcher = lohnscheinLogaNamePattern.matcher(extractedPdfText);

		// persNr
		if (!lohnscheinLogaPersnrMatcher.find())
			throw new IOException("Konnte Persnr in Loga Lohnschein nicht parsen.");
		documentData.setPersNr(lohnscheinLogaPersnrMatcher.group(1));

		// abrechnungsPeriode
		if (!lohnscheinLogaPeriodeMatcher.find())
			throw new IOException("Konnte Abrechnungsperiode aus Loga Lohnschein nicht parsen.");
		documentData.setAbrechnungsMonat(parseAbrMonat(lohnscheinLogaPeriodeMatcher.group(1)));

		// name
		if (!lohnscheinLogaNameMatcher.find())
			throw new IOException("Konnte Name aus Loga Lohnschein nicht parsen.");
		fullName = lohnscheinLogaNameMatcher.group(1);

		// copy
		if (extractedPdfText.contains("KOPIE") || extractedPdfText.contains("COPY"))
		{
			documentData.setKopie(true);
		}

		return fullName;
	}

	/**
	 * Writes decryptedBytes to targetFile unless the same content already sits at that name or one
	 * of its numbered variants, and returns the file that holds the content: the existing
	 * duplicate or the newly written file. With "Jan.pdf" taken by other content, "Jan (1).pdf",
	 * "Jan (2).pdf" and so on are tried in turn; each candidate is built from the original
	 * targetFile, so the name never becomes "Jan (1) (2).pdf". Read and write errors propagate as
	 * IOException.
	 */
	protected File writeFile(File sourceFile, File targetFile, DocumentData documentData, byte[] decryptedBytes)
		throws IOException
	{
		File targetFileOld = targetFile;

		int counter = 1;
		boolean duplicate = false;
		// On macOS the path is put into Unicode NFD, with umlauts as base letter plus combining
		// mark, and each numbered candidate gets the same form, so exists() and the written name
		// use one spelling.
		if (SystemUtils.IS_OS_MAC)
		{
			targetFile = new File(Normalizer.normalize(targetFile.getAbsolutePath(), Normalizer.Form.NFD));
		}

		if (targetFile.exists())
		{
			// CheckSum der Quelldatei
			CRC32 sourceFileCRC = new CRC32();
			// Computed once; each existing candidate is read in full and its CRC32 compared with
			// this value, with equal values counting as identical content.
			sourceFileCRC.update(decryptedBytes);

			// While Zieldatei vorhanden
			while (targetFile.exists())
			{
				// CheckSums einer Zieldatei
				CRC32 tFileCRC = new CRC32();
				byte[] targetFileBytes = FileUtils.readFileToByteArray(targetFile);
				tFileCRC.update(targetFileBytes);

				// Wenn Zeildateiinhalt gleich dem der sourcefile-Bytes ist
				if (sourceFileCRC.getValue() == tFileCRC.getValue())
				{
					duplicate = true;
					break;
				}

				// For a source name containing "lohnsteuerbescheinigung" in any case, differing
				// bytes still count as a duplicate when the extracted texts are equal.
				if (sourceFile.getName().toLowerCase().contains("lohnsteuerbescheinigung"))
				{
					String sourceFileText = PDFReader.extraxtPdfText(decryptedBytes);
					String targetFileText = PDFReader.extraxtPdfText(targetFileBytes);
					if (sourceFileText.equals(targetFileText))
					{
						duplicate = true;
						break;
					}
				}

				String targetFileName = FilenameUtils.removeExtension(targetFileOld.getAbsolutePath()) + " ("
					+ counter++ + ")." + FilenameUtils.getExtension(targetFileOld.getAbsolutePath());

				if (SystemUtils.IS_OS_MAC)
				{
					targetFile = new File(Normalizer.normalize(targetFileName, Normalizer.Form.NFD));
				}
				else
				{
					targetFile = new File(targetFileName);
				}

			}
		}

		// When a duplicate was found nothing is written, and the returned file is the existing
		// one.
		if (!duplicate)
		{
			FileUtils.writeByteArrayToFile(targetFile, decryptedBytes);

			String debug = "";

			for (char c : targetFile.getName().toCharArray())
			{
				debug += (int) c + " ";
			}
		}

		return targetFile;
	}

	/**
	 * KOPIE or COPY in the file name sets true without reading the PDF; otherwise the extracted
	 * text decides between true and false, and an extraction failure gives false. The test is
	 * case-sensitive, so "Kopie" does not count.
	 */
	protected void setCopyFlag(byte[] decryptedBytes, DocumentData documentData, String fileName)
	{
		if (fileName.contains("KOPIE") || fileName.contains("COPY"))
		{
			documentData.setKopie(true);
		}
		else
		{
			try
			{
				String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);

				if (extractedPdfText.contains("KOPIE") || extractedPdfText.contains("COPY"))
				{
					documentData.setKopie(true);
				}
				else
				{
					documentData.setKopie(false);
				}
			}
			catch (IOException e)
			{
				log.error("Error parsing file " + fileName, e);
				// prevent errors involving copy flag
				documentData.setKopie(false);
			}
		}
	}

	/**
	 * Returns the first match of pattern in s, compiling the pattern on each call. Callers need a
	 * match to exist, since group() on a result without one throws IllegalStateException.
	 */
	public static MatchResult findMatch(String pattern, CharSequence s)
	{
		Matcher m = Pattern.compile(pattern).matcher(s);
		m.find();
		return m.toMatchResult();
	}

	/**
	 * Collects each successive non-overlapping match in order; the list is empty when nothing
	 * matches.
	 */
	public static List<MatchResult> findMatches(String pattern, CharSequence s)
	{
		List<MatchResult> results = new ArrayList<MatchResult>();
		for (Matcher m = Pattern.compile(pattern).matcher(s); m.find();)
			results.add(m.toMatchResult());
		return results;
	}

	/**
	 * Takes the month from the second space-separated word of the directory two levels above the
	 * file, cut before any "_", and the year from the name of the directory three levels above.
	 * For /base/2019/01 Januar_x/LV/file.pdf this gives "Januar" and "2019", parsed as "Januar
	 * 2019". Any exception, such as a directory name without a space, is logged as a warning and
	 * the month is left unchanged; a name that does not parse as a month sets it to null.
	 */
	protected DocumentData getAbrMonatFromPath(File sourceDocument, DocumentData documentData)
	{
		try
		{
			File monthDir = sourceDocument.getParentFile();
			File yearDir = monthDir.getParentFile();

			// getFullPathNoEndSeparator drops the last path element, so this is the path of
			// monthDir's parent, not of monthDir itself.
			String monthDirName = FilenameUtils.separatorsToUnix(FilenameUtils.getFullPathNoEndSeparator(monthDir
				.getAbsolutePath()));
			String month = StringUtils.substringAfterLast(monthDirName, "/").split(" ")[1];

			if (month.contains("_"))
			{
				month = StringUtils.substringBefore(month, "_");
			}

			String yearDirName = FilenameUtils.separatorsToUnix(FilenameUtils.getFullPathNoEndSeparator(yearDir
				.getAbsolutePath()));
			String year = StringUtils.substringAfterLast(yearDirName, "/");
			documentData.setAbrechnungsMonat(parseAbrMonat(new StringBuilder().append(month).append(" ").append(year)
				.toString()));
		}
		catch (Exception e)
		{
			log.warn(new StringBuilder().append("Error while gettting abrechnungsmonat from path: ")
				.append(sourceDocument.getAbsolutePath()).toString(), e);
		}

		return documentData;
	}

	/**
	 * Both lookups pass the absolute source path and the personnel number already parsed to the
	 * static parser; LohnjournalNotFoundException goes straight to the caller, and a null Name
	 * makes the full name from the text apply instead.
	 */
	private DocumentData findNameOnSageLohnjournal(File sourceDocument, String fullName, DocumentData documentData)
		throws LohnjournalNotFoundException
	{
		Name name = LohnjournalSageParser.getEmployeeName(sourceDocument.getAbsolutePath(), documentData.getPersNr());
		return getNameProcessedDocumentData(fullName, documentData, name);
	}

	private DocumentData findNameOnLogaLohnjournal(File sourceDocument, String fullName, DocumentData documentData)
		throws LohnjournalNotFoundException
	{
		Name name = LohnjournalLogaParser.getEmployeeName(sourceDocument.getAbsolutePath(), documentData.getPersNr());
		return getNameProcessedDocumentData(fullName, documentData, name);
	}

	/**
	 * A Name from the Lohnjournal wins. Without one, fullName is split at its last space: "A B C"
	 * gives name "C" and vorname "A B"; a single word "C" gives an empty name and vorname "C",
	 * because substringAfterLast returns "" when no space exists.
	 */
	private DocumentData getNameProcessedDocumentData(String fullName, DocumentData documentData, Name name)
	{
		if (name == null)
		{

			// set vorname and Name
			String nachname = StringUtils.substringAfterLast(fullName.trim(), " ");

			String vorname = StringUtils.substringBeforeLast(fullName.trim(), " ").trim();

			documentData.setName(nachname);
			documentData.setVorname(vorname);

		}
		else
		{
			documentData.setName(name.getName());
			documentData.setVorname(name.getVorname());
		}
		return documentData;
	}

	/**
	 * A string containing "englisch" loses its "englisch " prefix and is parsed with English month
	 * names, e.g. "englisch January 2019"; anything else is parsed as German.
	 */
	protected Date parseAbrMonat(String abrMonat)
	{
		if (abrMonat.contains("englisch"))
		{
			abrMonat = abrMonat.replace("englisch ", "");
			return parseEnglischAbrMonat(abrMonat);
		}
		else
		{
			return parseGermanAbrMonat(abrMonat);
		}
	}

	/**
	 * Parses "März 2019" as the first day of that month at midnight in the default time zone;
	 * parsing starts at the beginning and may ignore trailing text. On failure it logs a warning
	 * and returns null.
	 */
	protected Date parseGermanAbrMonat(String abrMonat)
	{
		try
		{
			DateFormat abrMonatDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.GERMANY);
			return abrMonatDateFormat.parse(abrMonat);
		}
		catch (ParseException e)
		{
			log.warn("Error parsing date: ", e);
		}
		return null;
	}

	/**
	 * Same as parseGermanAbrMonat with English month names, e.g. "January 2019".
	 */
	protected Date parseEnglischAbrMonat(String abrMonat)
	{
		try
		{
			DateFormat abrMonatDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
			return abrMonatDateFormat.parse(abrMonat);
		}
		catch (ParseException e)
		{
			log.warn("Error parsing date: ", e);
		}
		return null;
	}

	// getters, setters
	@Override
	public String toString()
	{
		// Returns the name field, which nothing in this class assigns; it stays null unless a
		// subclass sets it.
		return name;
	}

	public String getName()
	{
		return name;
	}

	public String getConfigValueName()
	{
		return configValueName;
	}

	public boolean isFlatten()
	{
		return flatten;
	}
}
