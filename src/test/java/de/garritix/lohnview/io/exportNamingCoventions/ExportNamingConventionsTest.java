/*
 * Checks each export naming convention against six encrypted archive documents of one month:
 * payslip original and copy, a second correction, a social insurance report, an annual tax
 * certificate and a payroll journal. assertExport replays the batch export on them in a fresh temp
 * folder: init, then shouldIncludeFile and apply for each document, then finish. It compares the
 * sorted relative paths of all files written. The remaining tests call apply directly to check
 * write errors, documents with missing data, the journal line lookup, type detection by name and
 * how equal or differing content is written under one name.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.TestArchive;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.IoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each naming convention's file names and folders for one month of documents of every type. */
public class ExportNamingConventionsTest {

	/**
	 * Archive path below the root: firm folder, year and month; some conventions take the firm
	 * number from it, as the 12345- prefix in one expected list shows.
	 */
	private static final String MONTH = "12345 Musterfirma/2019/01 Januar/";
	/**
	 * Filled once by month in the order of docs; index 0 is the payslip original that later tests
	 * reuse.
	 */
	private static final List<File> documents = new ArrayList<File>();

	@BeforeClass
	public static void month() throws Exception {
		// TestArchive's two-argument document method encrypts with this same SecureManager, and
		// every decrypt in this class uses it too, so the key must be generated before any
		// document is written.
		SecureManager.getInstance().generateKey("geheim".toCharArray());
		File archive = new File(Settings.getInstance().getProperty(Settings.ARCHIVE_DIRECTORY));
		// Each pair is a path below the month and the page text, which goes into the PDF and the
		// index file; the tax certificate and the journal carry employee data only in that text.
		String[][] docs = {
				{ "Lohnschein/Lohnschein Januar 2019 (Muster, Max - 123)0000000001.lde", "Lohnschein Januar 2019" },
				{ "Lohnschein/Lohnschein Januar 2019 (Muster, Max - 123) KOPIE0000000002.lde", "KOPIE Lohnschein" },
				{ "Korrekturlohnschein/Korrekturlohnschein Januar 2019 (Muster, Max - 123) 2. Korrektur0000000003.lde", "Korrektur" },
				{ "SV-Meldung/SV-Meldung (Muster, Max, 123)0000000004.lde", "SV-Meldung" },
				{ "Lohnsteuerbescheinigung/Lohnsteuerbescheinigung 2019 (Muster, Max - 123)0000000005.lde",
						"Persönlich/Vertraulich\nMusterfirma\nMax Muster\nPersonalnummer: 123/1\n"
								+ "Ausdruck der elektronischen Lohnsteuerbescheinigung für 2019" },
				{ "Lohnjournal/Lohnjournal Januar 2019 0000000006.lde", "123 Muster, Max" } };
		for (String[] doc : docs) {
			documents.add(TestArchive.document(archive, MONTH + doc[0], doc[1]));
		}
	}

	/** Exports the month as the batch export does and compares the written files. */
	private static void assertExport(ExportNamingConvention convention, String... expected) throws Exception {
		// A new temp folder for each call, so files from another convention never mix into the
		// comparison.
		Path target = Files.createTempDirectory("export");
		convention.init();
		for (File document : documents) {
			// Conventions may skip documents: several expected lists have no journal, and some
			// have no copy.
			if (convention.shouldIncludeFile(document)) {
				// The target is the archive name with its serial number cut and .pdf added, e.g.
				// "Lohnschein Januar 2019 (Muster, Max - 123)0000000001.lde" becomes "Lohnschein
				// Januar 2019 (Muster, Max - 123).pdf"; a convention may rename it or put it in a
				// subfolder.
				convention.apply(new File(target.toFile(), IoUtils.cutSerialNummberFromFileName(document.getName()) + ".pdf"),
						document, SecureManager.getInstance().decrypt(Files.readAllBytes(document.toPath())));
			}
		}
		// finish comes after the last apply, so files written at the end of a run are compared as
		// well.
		convention.finish();
		try (Stream<Path> files = Files.walk(target)) {
			// Only regular files count, so created subfolders themselves are not listed, just the
			// files in them.
			assertEquals(Arrays.asList(expected), files.filter(Files::isRegularFile).map(p -> target.relativize(p).toString())
					.sorted().collect(Collectors.toList()));
		}
	}

	@Test
	public void lohnview() throws Exception {
		// Keeps each archive name without its serial; the journal keeps the space before the
		// serial, giving "Lohnjournal Januar 2019 .pdf".
		assertExport(Definitions.LOHNVIEW_EXPORT_NAMING_CONVENTION,
				"Korrekturlohnschein Januar 2019 (Muster, Max - 123) 2. Korrektur.pdf",
				"Lohnjournal Januar 2019 .pdf",
				"Lohnschein Januar 2019 (Muster, Max - 123) KOPIE.pdf",
				"Lohnschein Januar 2019 (Muster, Max - 123).pdf",
				"Lohnsteuerbescheinigung 2019 (Muster, Max - 123).pdf",
				"SV-Meldung (Muster, Max, 123).pdf");
	}

	@Test
	public void bambooHr() throws Exception {
		// Original and copy map to the same name, so the second one written gets " (1)"; the
		// journal is left out.
		assertExport(Definitions.BAMBOOHR_EXPORT_NAMING_CONVENTION,
				"2019-01_Lohnsteuerbescheinigung_Muster_Max_123.pdf",
				"2019-01_payslip-correction-2_Muster_Max_123.pdf",
				"2019-01_payslip_Muster_Max_123 (1).pdf",
				"2019-01_payslip_Muster_Max_123.pdf",
				"2019-01_social-security-statement_Muster_Max_123.pdf");
	}

	@Test
	public void personio() throws Exception {
		// The copy goes to Kopie and everything else to Original; the correction shows as
		// Korrektur-2, and the journal is left out.
		assertExport(Definitions.PERSONIO_EXPORT_NAMING_CONVENTION,
				"Kopie/123_Max_Muster_Lohnschein_01.01.2019.pdf",
				"Original/123_Max_Muster_Korrektur-2_01.01.2019.pdf",
				"Original/123_Max_Muster_Lohnschein_01.01.2019.pdf",
				"Original/123_Max_Muster_Lohnsteuerbescheinigung_01.01.2019.pdf",
				"Original/123_Max_Muster_SV-Meldung_01.01.2019.pdf");
	}

	@Test
	public void personio12740() throws Exception {
		// The tax certificate is written both under Original and under Kopie, and the social
		// insurance report is named by year only.
		assertExport(Definitions.PERSONIO_12740_EXPORT_NAMING_CONVENTION,
				"Kopie/01.2019 Lohnschein (Muster, Max - 123).pdf",
				"Kopie/01.2019 Lohnsteuerbescheinigung (Muster, Max - 123).pdf",
				"Original/01.2019 Lohnschein (Muster, Max - 123).pdf",
				"Original/01.2019 Lohnschein Korrektur 2 (Muster, Max - 123).pdf",
				"Original/01.2019 Lohnsteuerbescheinigung (Muster, Max - 123).pdf",
				"Original/2019 SV-Meldung (Muster, Max - 123).pdf");
	}

	@Test
	public void personio11207() throws Exception {
		// Names start with the firm number from the archive path joined to the personnel number,
		// 12345-123.
		assertExport(Definitions.PERSONIO_11207_EXPORT_NAMING_CONVENTION,
				"Kopie/12345-123_Max_Muster_Lohnschein_01.01.2019.pdf",
				"Kopie/12345-123_Max_Muster_Lohnsteuerbescheinigung_01.01.2019.pdf",
				"Original/12345-123_Max_Muster_Korrektur-2_01.01.2019.pdf",
				"Original/12345-123_Max_Muster_Lohnschein_01.01.2019.pdf",
				"Original/12345-123_Max_Muster_Lohnsteuerbescheinigung_01.01.2019.pdf",
				"Original/12345-123_Max_Muster_SV-Meldung_01.01.2019.pdf");
	}

	@Test
	public void infoniqa() throws Exception {
		// The tax certificate and the payslips share the Lohnscheine group, while the social
		// insurance report has its own; the tax certificate is named by year only.
		assertExport(Definitions.INFONIQA_EXPORT_NAMING_CONVENTION,
				"Kopie/123_Lohnscheine_2019_01_Lohnschein.pdf",
				"Kopie/123_Lohnscheine_2019_Lohnsteuerbescheinigung.pdf",
				"Original/123_Lohnscheine_2019_01_Korrekturlohnschein.pdf",
				"Original/123_Lohnscheine_2019_01_Lohnschein.pdf",
				"Original/123_Lohnscheine_2019_Lohnsteuerbescheinigung.pdf",
				"Original/123_SV_2019_01_SV-Meldung.pdf");
	}

	@Test
	public void planday() throws Exception {
		assertExport(Definitions.PLANDAY_EXPORT_NAMING_CONVENTION,
				"Kopie/Lohnschein Januar 2019 (Muster, Max - 123).pdf",
				"Kopie/Lohnsteuerbescheinigung elektronisch 2019 (Muster, Max - 123).pdf",
				"Original/Korrekturlohnschein Januar 2019 (Muster, Max - 123) 2. Korrektur.pdf",
				"Original/Lohnschein Januar 2019 (Muster, Max - 123).pdf",
				"Original/Lohnsteuerbescheinigung elektronisch 2019 (Muster, Max - 123).pdf",
				"Original/SV-Meldung Januar 2019 (Muster, Max - 123).pdf");
	}

	@Test
	public void perbitInsight() throws Exception {
		assertExport(Definitions.PERBIT_INSIGHT_EXPORT_NAMING_CONVENTION,
				"Korrekturlohnschein Januar 2019 (Muster, Max - 123) 2. Korrektur.pdf",
				"Lohnschein Januar 2019 (Muster, Max - 123) KOPIE.pdf",
				"Lohnschein Januar 2019 (Muster, Max - 123).pdf",
				"Lohnsteuerbescheinigung 2019 (Muster, Max - 123).pdf",
				"SV-Meldung (Muster, Max, 123).pdf");
	}

	@Test
	public void perbit13520() throws Exception {
		// The only convention here that writes a file besides PDFs, a CSV at the top level; the
		// personnel number is padded to eight digits, 123 becoming 00000123.
		assertExport(Definitions.PERBIT_13520_EXPORT_NAMING_CONVENTION,
				"Import Monat.csv",
				"Kopie/00000123_Lohnschein Januar 2019 (Muster, Max).pdf",
				"Kopie/00000123_Lohnsteuerbescheinigung 2019 (Muster, Max).pdf",
				"Original/00000123_Korrekturlohnschein Januar 2019 (Muster, Max).pdf",
				"Original/00000123_Lohnschein Januar 2019 (Muster, Max).pdf",
				"Original/00000123_Lohnsteuerbescheinigung 2019 (Muster, Max).pdf",
				"Original/00000123_SV-Meldung Januar 2019 (Muster, Max).pdf");
	}

	@Test
	public void personio12160() throws Exception {
		assertExport(Definitions.PERSONIO_12160_EXPORT_NAMING_CONVENTION,
				"Kopie/123 Lohnschein Januar 2019 (Muster, Max).pdf",
				"Kopie/123 Lohnsteuerbescheinigung 2019 (Muster, Max).pdf",
				"Original/123 Lohnschein Januar 2019 (Muster, Max).pdf",
				"Original/123 Lohnschein Korrektur Januar 2019 (Muster, Max).pdf",
				"Original/123 Lohnsteuerbescheinigung 2019 (Muster, Max).pdf",
				"Original/123 SV-Meldung (Muster, Max).pdf");
	}

	@Test
	public void personio13644() throws Exception {
		// Payslips are renamed to Gehaltsabrechnung, and all other documents keep their archive
		// names, the journal included.
		assertExport(Definitions.PERSONIO_13644_EXPORT_NAMING_CONVENTION,
				"Gehaltsabrechnung Januar 2019 (Muster, Max - 123) KOPIE.pdf",
				"Gehaltsabrechnung Januar 2019 (Muster, Max - 123).pdf",
				"Korrekturlohnschein Januar 2019 (Muster, Max - 123) 2. Korrektur.pdf",
				"Lohnjournal Januar 2019 .pdf",
				"Lohnsteuerbescheinigung 2019 (Muster, Max - 123).pdf",
				"SV-Meldung (Muster, Max, 123).pdf");
	}

	@Test
	public void hrWorks() throws Exception {
		// Names are personnel number, month without a leading zero and year, 123-1-2019; the copy
		// collides with the original and gets " (1)".
		assertExport(Definitions.HRWORKS_EXPORT_NAMING_CONVENTION,
				"123-1-2019-Korrekturschein.pdf",
				"123-1-2019-Lohnschein (1).pdf",
				"123-1-2019-Lohnschein.pdf",
				"123-1-2019-Lohnsteuerbescheinigung.pdf",
				"123-1-2019-Sozialversicherungsmeldung.pdf");
	}

	@Test
	public void guidecomMagellan() throws Exception {
		// Short type codes after personnel number and month with year, 012019; the journal is left
		// out.
		assertExport(Definitions.GUIDECOM_MAGELLAN_NAMING_CONVENTION,
				"Kopie/123_012019_LS.pdf",
				"Original/123_012019_KL.pdf",
				"Original/123_012019_LB.pdf",
				"Original/123_012019_LS.pdf",
				"Original/123_012019_SV.pdf");
	}

	@Test
	public void hrWorks12000() throws Exception {
		assertExport(Definitions.HRWORKS_12000_EXPORT_NAMING_CONVENTION,
				"Korrekturlohnschein Januar 2019 (Muster, Max_123) 2. Korrektur.pdf",
				"Lohnschein Januar 2019 (Muster, Max_123) (1).pdf",
				"Lohnschein Januar 2019 (Muster, Max_123).pdf",
				"Lohnsteuerbescheinigung elektronisch 2019 (Max Muster_123).pdf",
				"SV_Meldung Januar 2019 (Muster, Max_123).pdf");
	}

	@Test
	public void acc6352() throws Exception {
		assertExport(Definitions.ACC_6352_EXPORT_NAMING_CONVENTION,
				"Kopie/123_Max_Muster_Lohnschein_Januar_01012019.pdf",
				"Original/123_Max_Muster_Jahressteuerbescheinigung_2019_01012019.pdf",
				"Original/123_Max_Muster_Lohnschein_Januar_01012019.pdf",
				"Original/123_Max_Muster_Lohnschein_Januar_Korrektur_01012019.pdf",
				"Original/123_Max_Muster_SV-Meldung_2019_01012019.pdf");
	}

	@Test
	public void personio10899() throws Exception {
		assertExport(Definitions.PERSONIO_10899_10900_13201_EXPORT_NAMING_CONVENTION,
				"Kopie/123_Max_Muster_Lohnbuchhaltung_01.01.2019_Lohnabrechnung.pdf",
				"Original/123_Max_Muster_Lohnbuchhaltung_01.01.2019_Korrektur.pdf",
				"Original/123_Max_Muster_Lohnbuchhaltung_01.01.2019_Lohnabrechnung.pdf",
				"Original/123_Max_Muster_Lohnbuchhaltung_01.01.2019_Lohnsteuerbescheinigung.pdf",
				"Original/123_Max_Muster_Lohnbuchhaltung_01.01.2019_SV-Meldung.pdf");
	}

	@Test
	public void acc12567() throws Exception {
		assertExport(Definitions.ACC_12567_12568_EXPORT_NAMING_CONVENTION,
				"Kopie/01.01.2019_123_3_0.pdf",
				"Original/01.01.2019_123_1_2.pdf",
				"Original/01.01.2019_123_2_0.pdf",
				"Original/01.01.2019_123_3_0.pdf",
				"Original/01.01.2019_123_4_0.pdf");
	}

	@Test
	public void acc7893() throws Exception {
		assertExport(Definitions.Acc7893_13313_13610_EXPORT_NAMING_CONVENTION,
				"Kopie/123_Max_Muster_Lohnschein_01.01.2019.pdf",
				"Original/123_Max_Muster_Korrektur-2_01.01.2019.pdf",
				"Original/123_Max_Muster_Lohnschein_01.01.2019.pdf",
				"Original/123_Max_Muster_Lohnsteuerbescheinigung_01.01.2019.pdf",
				"Original/123_Max_Muster_SV-Meldung_01.01.2019.pdf");
	}

	@Test
	public void writeErrorsReachTheCaller() throws Exception {
		// A plain file named Original sits where a convention would create its Original folder, so
		// writing there must fail.
		File target = new File(Files.createTempDirectory("export").toFile(), "a.pdf");
		new File(target.getParentFile(), "Original").createNewFile();
		File source = documents.get(0);
		byte[] pdf = SecureManager.getInstance().decrypt(Files.readAllBytes(source.toPath()));
		for (ExportNamingConvention convention : Arrays.asList(Definitions.INFONIQA_EXPORT_NAMING_CONVENTION,
				Definitions.PLANDAY_EXPORT_NAMING_CONVENTION)) {
			// The IOException must reach the caller instead of being swallowed inside apply.
			assertThrows(IOException.class, () -> convention.apply(target, source, pdf));
		}
	}

	@Test
	public void documentsWithMissingDataAreNamedOrSkipped() throws Exception {
		File archive = new File(Settings.getInstance().getProperty(Settings.ARCHIVE_DIRECTORY));
		File target = new File(Files.createTempDirectory("export").toFile(), "a.pdf");
		// A correction whose file name has no employee part, with the name only in the page text,
		// must still give one file.
		File korrektur = TestArchive.document(archive, MONTH + "Korrekturlohnschein/Korrekturlohnschein 0000000007.lde",
				"Lohn- / Gehaltsabrechnung Januar 2019 Korrektur\nMax Muster");
		assertEquals(1, new Personio11207ExportNamingConvention().apply(target, korrektur,
				SecureManager.getInstance().decrypt(Files.readAllBytes(korrektur.toPath()))).size());
		// A document outside any month folder gives no file at all.
		File noMonth = TestArchive.document(archive, "12345 Musterfirma/2019/SV-Meldung/SV-Meldung (Muster, Max, 123)0000000008.lde", "SV-Meldung");
		assertEquals(0, new Personio11207ExportNamingConvention().apply(target, noMonth,
				SecureManager.getInstance().decrypt(Files.readAllBytes(noMonth.toPath()))).size());
	}

	@Test
	public void logaJournalNameEndsWithItsLine() throws Exception {
		File archive = new File(Settings.getInstance().getProperty(Settings.ARCHIVE_DIRECTORY));
		String month = "54321 Logafirma/2019/01 Januar/";
		// A second firm whose journal line carries the /1 suffix, as the tax certificate's
		// personnel number does; the certificate's name must still use firm 54321 and personnel
		// number 123.
		TestArchive.document(archive, month + "Lohnjournal/Lohnjournal Januar 2019 0000000001.lde", "123/1 Muster, Max\nSumme Brutto");
		File lstb = TestArchive.document(archive, month + "Lohnsteuerbescheinigung/Lohnsteuerbescheinigung 2019 (Muster, Max - 123)0000000002.lde",
				"Persönlich/Vertraulich\nLogafirma\nMax Muster\nPersonalnummer: 123/1\n"
						+ "Ausdruck der elektronischen Lohnsteuerbescheinigung für 2019");
		File target = new File(Files.createTempDirectory("export").toFile(), "a.pdf");
		assertEquals("54321-123_Max_Muster_Lohnsteuerbescheinigung_01.01.2019.pdf", new Personio11207ExportNamingConvention()
				.apply(target, lstb, SecureManager.getInstance().decrypt(Files.readAllBytes(lstb.toPath()))).get(0).getName());
	}

	@Test
	public void documentTypeComesFromTheNameInAnyCase() {
		// Detection ignores case and looks at the name; a journal has no type of its own and comes
		// back as UNBEKANNT.
		assertEquals(DocumentType.KORREKTURLOHNSCHEIN, DocumentType.findDocumentType(new File("korrekturlohnschein x.lde")));
		assertEquals(DocumentType.SV_MELDUNG, DocumentType.findDocumentType(new File("SV-Meldung (A, B, 1).lde")));
		assertEquals(DocumentType.UNBEKANNT, DocumentType.findDocumentType(new File("Lohnjournal Januar.lde")));
	}

	@Test
	public void sameContentIsNotWrittenTwiceOtherContentGetsANumber() throws Exception {
		File target = new File(Files.createTempDirectory("export").toFile(), "a.pdf");
		ExportNamingConvention lohnview = new LohnviewExportNamingConvention();
		File source = documents.get(0);
		// With one target name, {1} gives a.pdf, the repeated {1} writes nothing, {2} gives a
		// (1).pdf and {3} gives a (2).pdf.
		lohnview.apply(target, source, new byte[] { 1 });
		lohnview.apply(target, source, new byte[] { 1 });
		lohnview.apply(target, source, new byte[] { 2 });
		lohnview.apply(target, source, new byte[] { 3 });
		assertEquals(Arrays.asList("a (1).pdf", "a (2).pdf", "a.pdf"),
				Arrays.stream(target.getParentFile().list()).sorted().collect(Collectors.toList()));
	}
}
