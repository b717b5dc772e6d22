/*
 * Decrypts encrypted PDF files, merges them into one in-memory PDF and prints it after the user
 * confirms a print dialog. printPdfListWithDialog passes each file through decryptPdf, which
 * decrypts the file bytes with the shared secure manager. It then feeds the resulting streams to
 * the PDFBox merger and hands the merged bytes to printDocumentWithDialog. That method shows the
 * dialog on the calling thread and, once it is confirmed, loads and prints the document on a new
 * thread. Failures are logged, and most are also reported to the user through error dialogs.
 */
package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.print.PrintService;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.printing.PDFPageable;

public class PdfPrinter {

	private static Logger log = Logger.getLogger(PdfPrinter.class);

	/**
	 * Created lazily on the first getInstance call and returned on every later call.
	 */
	private static PdfPrinter instance;

	public static PdfPrinter getInstance() {
		if (PdfPrinter.instance == null) {
			PdfPrinter.instance = new PdfPrinter();
		}
		return PdfPrinter.instance;
	}

	private PdfPrinter() {
	}

	public void printPdfListWithDialog(List<File> sourceFiles) {
		log.info("Merging " + sourceFiles.size() + " files");
		try {
			PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();

			for (File sourceFile : sourceFiles) {
				pdfMergerUtility.addSource(decryptPdf(sourceFile));
			}

			ByteArrayOutputStream documentStream = new ByteArrayOutputStream();

			pdfMergerUtility.setDestinationStream(documentStream);
			// The merge keeps up to 52,428,800 bytes (50 MiB) in main memory before PDFBox falls
			// back to temporary files.
			pdfMergerUtility.mergeDocuments(MemoryUsageSetting.setupMixed(50 * 1024 * 1024));
			log.info("Files merged.");
			// Reached only when every step above completed without throwing.
			printDocumentWithDialog(documentStream.toByteArray());
		} catch (Throwable e) {
			log.error(e);
		}

	}

	public void printDocumentWithDialog(final byte[] pdfData) {

		final PrinterJob job = PrinterJob.getPrinterJob();
		// printDialog returns false when the user cancels, and in that case nothing is printed.
		if (job.printDialog()) {
			// The printer chosen in the dialog is read on the calling thread and set again on the
			// job inside print.
			final PrintService printService = job.getPrintService();
			new Thread(new Runnable() {

				@Override
				public void run() {
					print(pdfData, job, printService);
				}

			}).start();
		}

	}

	private void print(final byte[] pdfData, final PrinterJob job, final PrintService printService) {
		// try-with-resources closes the loaded document after printing finishes or fails.
		try (PDDocument document = PDDocument.load(new ByteArrayInputStream(pdfData))) {
			job.setPageable(new PDFPageable(document));

			job.setPrintService(printService);
			job.print();
		} catch (InvalidPasswordException e) {
			log.error(e);
			ErrorDialog errorDialog = new ErrorDialog("Beim Drucken ist ein Fehler aufgetreten.");
			errorDialog.show();
		} catch (IOException e) {
			log.error(e);
			ErrorDialog errorDialog = new ErrorDialog("Beim Drucken ist ein Fehler aufgetreten.");
			errorDialog.show();
		} catch (PrinterException e) {
			log.error(e);
			ErrorDialog errorDialog = new ErrorDialog("Beim Drucken ist ein Fehler aufgetreten.");
			errorDialog.show();
		}
	}

	/**
	 * Reads the whole file into memory before decrypting it. On any caught failure it shows a
	 * dialog, logs the error and returns null. Read errors and decryption errors show different
	 * messages.
	 */
	public ByteArrayInputStream decryptPdf(File sourceFile) {
		LDSecureManager secureManager = SecureManager.getInstance();

		try {
			byte[] encryptedBytes = FileUtils.readFileToByteArray(sourceFile);

			byte[] decryptedBytes = secureManager.decrypt(encryptedBytes);
			return new ByteArrayInputStream(decryptedBytes);
		} catch (IllegalStateException e) {
			ErrorDialog errorDialog = new ErrorDialog("Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
			return null;
		} catch (IllegalBlockSizeException e) {
			ErrorDialog errorDialog = new ErrorDialog("Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
			return null;
		} catch (BadPaddingException e) {
			ErrorDialog errorDialog = new ErrorDialog("Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
			return null;
		} catch (KeyException e) {
			ErrorDialog errorDialog = new ErrorDialog("Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
			return null;
		} catch (IOException e) {
			ErrorDialog errorDialog = new ErrorDialog("Beim Export ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
			return null;
		}
	}

}
