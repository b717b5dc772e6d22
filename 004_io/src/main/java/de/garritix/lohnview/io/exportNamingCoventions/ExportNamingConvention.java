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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Base for export naming schemes. toString returns the name, and configValueName identifies the
 * scheme by a fixed upper-case value.
 */
public abstract class ExportNamingConvention {
	protected String name;
	protected String configValueName; 
	/** Whether to strip subdirs and store all files in the target dir root */
	protected boolean flatten;
	
	@Override
	public String toString() {
		return this.name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getConfigValueName() {
		return this.configValueName;
	}
	
	public boolean isFlatten(){
		return this.flatten;
	}
	
	// === Abstract methods ===
	
	/**
	 * Apply renaming convention to a source file and store target file object
	 *
	 * @param targetDocumentFile File object handle of file to be written
	 * @param sourceDocumentFile File object handle of file to be renamed
	 */
	public abstract File apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes);
	
	/**
	 * Naming conventions such as "Lohnview" may need to carry all files
	 * even if they don't fit the name scheme
	 *
	 * @param sourceFile File to check
	 * @return true if the file is to be included
	 */
	public abstract boolean shouldIncludeFile(File sourceFile);
	
	// === Methods for use in implementations ===
	
	/**
	 * Parse document data from given file/decrypted data
	 *
	 * @param sourceDocument File to extract data from
	 * @param decryptedBytes Decrypted (= unprotected) pdf data as bytes
	 * @return DocumentData object with fields set where they could be found
	 */
	protected DocumentData parseDocumentData(File sourceDocument, byte[] decryptedBytes) {
		// The document type comes from the file alone. Fields that cannot be found stay unset. The
		// PDF text is read only when the file name does not match the expected pattern, except for
		// Lohnsteuerbescheinigung, which always reads it.
		DocumentData documentData = new DocumentData();
		DocumentType documentType = DocumentType.findDocumentType(sourceDocument);
				
		documentData.setDocumentType(documentType);
		
		String fileName = sourceDocument.getName();

		switch (documentType) {
			case LOHNSCHEIN: {
				// The trailing ".+" needs at least one character after ")", e.g. ".pdf".
				// "Lohnschein März 2017 (Dupont, Jean - 1234567890).pdf" gives month "März 2017",
				// name "Dupont", Vorname "Jean" and Personalnummer "1234567890".
				String fileNamePattern = "Lohnschein .+ \\d{4} \\(.+, .+ \\- \\d+\\).+";
				// e.g. Lohnschein März 2017 (Dupont, Jean - 1234567890).pdf   or   Lohnschein März 2017 (Dupont, Jean - 1234567890) FINAL.pdf
				if (fileName.matches(fileNamePattern)) {
					// get date 
					String abrMonat = StringUtils.substringBetween(fileName, "Lohnschein", "(").trim();
					// The month name must be German because parseAbrMonat parses with
					// Locale.GERMANY.
					documentData = this.parseAbrMonat(documentData, abrMonat);
					
					// get Name 
					String name = StringUtils.substringBetween(fileName, "(", ",").trim();
					documentData.setName(name);
					
					// get Vorname 
					String vorname = StringUtils.substringBetween(fileName, ",", " - ").trim();
					documentData.setVorname(vorname);
					
					// get Personalnummer
					String persNr = findMatch("- \\d+\\)", fileName).group().trim();
					// get Personalnummer - strip redundant delimiters
					persNr = StringUtils.removeEnd(StringUtils.removeStart(persNr, "- "), ")").trim();
					
					documentData.setPersNr(persNr);
				// Fall back on reading the text of the whole pdf
				} else {
					try {
						final String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						
						String[] lines = extractedPdfText.split("\\r?\\n");
						// Stays empty if no salutation line is found.
						String fullName = "";
						boolean parseName = false;
						// A salutation line only sets the flag, and the following line becomes the
						// full name. The flag is checked before the other tests, so that following
						// line is still tested for the other patterns.
						for (String line : lines) {
							// get Name from the line following the salutation
							if (parseName) {
								fullName = line;
								parseName = false;
							}
							
							// check if line matches following structure: <n> <dd.mm.yyyy> <n> <n> von <n>
							if (line.matches("^\\d+ \\d+\\.\\d+\\.\\d+ \\d+ \\d+ von \\d+")) {
								// For a line "7 01.03.2017 1234 5 von 6", the third token "1234"
								// is taken as the Personalnummer.
								String persNr = line.split(" ")[2].trim();
								documentData.setPersNr(persNr);
							} else if (line.matches(".*Lohn- \\/ Gehaltsabrechnung .*")) {
								// get date 
								String pattern = "[a-zA-Zä]+ \\d{4}";
								// Matches a word followed by a four-digit year, e.g. "März 2017".
								// The only umlaut allowed is ä.
								MatchResult abrMonatMatcher = findMatch(pattern, line);
								String abrMonat = abrMonatMatcher.group();
								
								documentData = this.parseAbrMonat(documentData, abrMonat);
							} else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr") || line.startsWith("Ms")) {
								parseName = true;
							}
						}
						
						// Name and Vorname come from the Lohnjournal lookup by the Personalnummer
						// found above.
						documentData = this.findNameOnLohnjournal(sourceDocument, fullName, documentData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case KORREKTURLOHNSCHEIN: {
				// "Korrekturlohnschein März 2016 (Dupont, Jean - 1234567890) 1. Korrektur.pdf"
				// additionally gives KorrekturNr "1".
				String fileNamePattern = "Korrekturlohnschein .+ \\d{4} \\(.+, .+ \\- \\d+\\) \\d+. Korrektur.+";
				// e.g. Korrekturlohnschein März 2016 (Dupont, Jean - 1234567890) 1. Korrektur.pdf   
				if (fileName.matches(fileNamePattern)) {
					// get date 
					String abrMonat = StringUtils.substringBetween(fileName, "Korrekturlohnschein", "(").trim();
					documentData = this.parseAbrMonat(documentData, abrMonat);
					
					// get Name 
					String name = StringUtils.substringBetween(fileName, "(", ",").trim();
					documentData.setName(name);
					
					// get Vorname 
					String vorname = StringUtils.substringBetween(fileName, ",", " - ").trim();
					documentData.setVorname(vorname);
					
					// get Personalnummer
					String persNr = findMatch("- \\d+\\)", fileName).group().trim();
					// get Personalnummer - strip redundant delimiters
					persNr = StringUtils.removeEnd(StringUtils.removeStart(persNr, "- "), ")").trim();
					
					documentData.setPersNr(persNr);
					
					// get KorrekturNr
					String korrekturNr = StringUtils.substringBetween(fileName, ")", ".").trim();
					
					// This is the text between the first ")" and the next ".", so ") 1.
					// Korrektur.pdf" gives "1".
					documentData.setKorrekturNr(korrekturNr);
				// Fall back on reading the text of the whole pdf
				} else {
					try {
						final String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						
						String[] lines = extractedPdfText.split("\\r?\\n");
						String fullName = "";
						boolean parseName = false;
						for (String line : lines) {
							// get Name from the line following the salutation
							if (parseName) {
								fullName = line;
								parseName = false;
							}
							
							// check if line matches following structure: <n> <dd.mm.yyyy> <n> <n> von <n>
							if (line.matches("^\\d+ \\d+\\.\\d+\\.\\d+ \\d+ \\d+ von \\d+")) {
								String persNr = line.split(" ")[2].trim();
								documentData.setPersNr(persNr);
							} else if (line.matches(".*Lohn- \\/ Gehaltsabrechnung .+ Korrektur.*")) {
								// get date 
								String pattern = "[a-zA-Zä]+ \\d{4}";
								MatchResult abrMonatMatcher = findMatch(pattern, line);
								String abrMonat = abrMonatMatcher.group();
								
								documentData = this.parseAbrMonat(documentData, abrMonat);
								
								// get KorrekturNr
								String korrekturNr = findMatch("\\d+\\. Korrektur", line).group().replace("Korrektur", "").trim().replace(".", "");
								// "2. Korrektur" becomes "2. " after removing the word, then "2"
								// after trimming and dropping the dot.
								documentData.setKorrekturNr(korrekturNr);
							} else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr") || line.startsWith("Ms")) {
								parseName = true;
							}
						}
					
						documentData = this.findNameOnLohnjournal(sourceDocument, fullName, documentData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case LOHNSTEUERBESCHEINIGUNG: {
				// get month and year
				// e.g. Lohnsteuerbescheinigung elektronisch 2016 (Mustermann, Axel).pdf  in  2016/01_Januar/Lohnsteuerbescheinigung elektronisch 2016 (Mustermann, Axel).pdf
				//      Lohnsteuerbescheinigung elektronisch 2016 (Dupont, Jean).pdf       in  2016/01_Januar/Lohnsteuerbescheinigung elektronisch 2016 (Dupont, Jean).pdf
				
				try {
					// get from path
					documentData = this.getAbrMonatFromPath(sourceDocument, documentData);
								
					// The billing month always comes from the directory path for this type.
					final String extraxtedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
					
					String[] lines = extraxtedPdfText.split("\\r?\\n");
					String fullName = "";
					boolean parseName = false;
					for (String line : lines) {
						// get Name from the line following the salutation
						if (parseName) {
							fullName = line;
							parseName = false;
						}
						
						if (line.startsWith("Personalnummer:")) {
							// "Personalnummer: 1234" gives "1234", the text after the last colon.
							String persNr = StringUtils.substringAfterLast(line, ":").trim();
							documentData.setPersNr(persNr);
						} else if (line.startsWith("Frau") || line.startsWith("Herr") || line.startsWith("Mr") || line.startsWith("Ms")) {
							parseName = true;
						}
					}
					
					// get fullName from file name if it contains the full name
					if (fileName.matches("Lohnsteuerbescheinigung elektronisch \\d{4} \\(.*\\).*")) {
						// A name in parentheses in the file name replaces the one taken from the
						// line after the salutation.
						fullName = StringUtils.substringBetween(fileName, "(", ")");
					}
									
					documentData = this.findNameOnLohnjournal(sourceDocument, fullName, documentData);
				} catch (IOException e) {
					e.printStackTrace();
				}
			
				break;
			}
			// The billing month is always taken from the directory path, whichever branch ran.
			case SV_MELDUNG: {
				// "SV-Meldung (Dupont, Jean, 12345).pdf" gives name "Dupont", Vorname "Jean"
				// (between the first two commas) and Personalnummer "12345".
				String fileNamePattern = "SV-Meldung \\(.+, .+, \\d+\\).+";
				// e.g. SV-Meldung (Dupont, Jean, 12345).pdf   
				if (fileName.matches(fileNamePattern)) {
					// get Name 
					String name = StringUtils.substringBetween(fileName, "(", ",").trim();
					documentData.setName(name);
					
					// get Vorname 
					String vorname = StringUtils.substringBetween(fileName, ",", ",").trim();
					documentData.setVorname(vorname);
					
					// get Personalnummer
					String persNr = findMatch(", \\d+\\)", fileName).group().trim();
					// get Personalnummer - strip redundant delimiters
					persNr = StringUtils.removeEnd(StringUtils.removeStart(persNr, ", "), ")").trim();
					
					documentData.setPersNr(persNr);
				// Fall back on reading the text of the whole pdf
				} else {
					try {
						final String extractedPdfText = PDFReader.extraxtPdfText(decryptedBytes);
						
						String[] lines = extractedPdfText.split("\\r?\\n");
						
						for (String line : lines) {
							// check if line matches pattern '^Personalnummer: \d+'
							if (line.matches("^Personalnummer: \\d+")) {
								// Only the first matching line is used, e.g. "Personalnummer:
								// 12345" gives "12345".
								String persNr = StringUtils.substringAfter(line, " ");
								
								documentData.setPersNr(persNr);
								
								break;
							}
						}
						
						// No full name is gathered here, so an empty string is passed.
						documentData = this.findNameOnLohnjournal(sourceDocument, "", documentData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// get month and year from path
				documentData = this.getAbrMonatFromPath(sourceDocument, documentData);
				
				break;
			}
			default: break;
		}
		
		return documentData;
	}
	
	/**
	 * Find a specific pattern by regex
	 *
	 * @param regex Matching regex 
	 * @param text Text to search
	 * @return First match
	 */
	public static MatchResult findMatch(String regex, CharSequence text) {
	    // Returns only the first match. With no match, calling group() on the result throws
	    // IllegalStateException, so callers expect the text to contain the pattern.
	    Matcher m = Pattern.compile(regex).matcher(text);
	    // Forward to first match
	    m.find();
	    return m.toMatchResult();
	}
	
	/**
	 * Get a list of matches for some text
	 *
	 * @param regex Matching regex 
	 * @param text Text to search
	 * @return List of matches
	 */
	public static List<MatchResult> findMatches(String regex, CharSequence text) {
		// Collects all non-overlapping matches in text order. The list is empty when nothing
		// matches.
		List<MatchResult> results = new ArrayList<MatchResult>();
	    Matcher m = Pattern.compile(regex).matcher(text);
	    while (m.find()) {
	    	results.add(m.toMatchResult());
	    }
	    
	    return results;
	}
	
	/**
	 * Extract month/date from file system structure (used when data can't be found in file name or in contents)
	 *
	 * @param sourceDocument File to read parent dirs from
	 * @param documentData Document metadata object to store the parsed date in
	 * @return DocumentData with abrMonat date field set
	 */
	protected DocumentData getAbrMonatFromPath(File sourceDocument, DocumentData documentData) {
		// Any failure while reading the directory names is printed and leaves the billing month as
		// it was.
		try {
			// get parent dirs
			File monthDir = sourceDocument.getParentFile();
			File yearDir = monthDir.getParentFile();
			
			// get month 
			String monthDirName = FilenameUtils.separatorsToUnix(monthDir.getAbsolutePath());
			monthDirName = StringUtils.substringAfterLast(monthDirName, "/");
			// e.g. "01_Januar" or "01 Januar" gives "Januar"
			String month = monthDirName.split("[ _]")[1];
			
			// get year
			String yearDirName = FilenameUtils.separatorsToUnix(yearDir.getAbsolutePath());
			yearDirName = StringUtils.substringAfterLast(yearDirName, "/");
			
			documentData = this.parseAbrMonat(documentData, month + " " + yearDirName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return documentData;
	}
	
	/**
	 * Extract employee surname/first name from the Lohnjournal
	 *
	 * @param sourceDocument Source document path
	 * @param fullName Employee's full name
	 * @param documentData Document metadata object related to source document
	 * @return DocumentData object with name/vorname set if successful
	 */
	private DocumentData findNameOnLohnjournal(File sourceDocument, String fullName, DocumentData documentData) {
		// Looks up by the source document's absolute path and the Personalnummer. Name and Vorname
		// are overwritten with whatever the lookup returns.
		LohnjournalParser.Name name = LohnjournalParser.getEmployeeName(sourceDocument.getAbsolutePath(), documentData.getPersNr());

		documentData.setName(name.getName());
		documentData.setVorname(name.getVorname());
		
		return documentData;
	}
	
	/**
	 * Parse abrMonat field from string
	 *
	 * @param documentData Document metadata object to store parsed value in
	 * @param abrMonat String containing month data, format must be "MMMM yyyy"
	 * @return DocumentData with abrMonat date field set
	 */
	protected DocumentData parseAbrMonat(DocumentData documentData, String abrMonat) {
		// String format to DateTime Object
		DateFormat abrMonatDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.GERMANY);
		// A new SimpleDateFormat is created per call because that class is not thread-safe. "März
		// 2017" parses to 1 March 2017. On a parse failure the field keeps its previous value.
		Date date;
		try {
			date = abrMonatDateFormat.parse(abrMonat);
			documentData.setAbrechnungsMonat(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return documentData;
	}
}
