/*
 * Decrypts encrypted PDF files, merges them into one in-memory PDF and prints it through a user
 * print dialog. printPdfListWithDialog runs decryptPdf on each file, merges the results with
 * PDFMergerUtility into a byte array and passes that array to printDocumentWithDialog.
 * printDocumentWithDialog asks for a printer and, if the user confirms, starts a new thread that
 * runs print. Each stage logs its own failures and shows an ErrorDialog. The only shared state is
 * the lazily created single instance.
 */
package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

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
import org.apache.pdfbox.printing.PDFPageable;

public class PdfPrinter {

	private static Logger log = Logger.getLogger(PdfPrinter.class);

	private static PdfPrinter instance;

	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static PdfPrinter getInstance() {
		if (instance == null) {
			instance = new PdfPrinter();
		}
		return instance;
	}

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private PdfPrinter() {
	}

	/**
	 * Files are decrypted and merged in list order into one in-memory PDF. A failure is logged and
	 * shown, and the progress bar is switched off in either case.
	 */
	public void printPdfListWithDialog(List<File> sourceFiles,
			final StatusBar statusBar) {

		log.info("Merging " + sourceFiles.size() + " files");

		try {
			PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();

			for (File sourceFile : sourceFiles) {
				// The files are added as sources in list order, so their pages appear in the
				// merged result in that same order.
				pdfMergerUtility.addSource(decryptPdf(sourceFile));
			}

			ByteArrayOutputStream documentStream = new ByteArrayOutputStream();
			pdfMergerUtility.setDestinationStream(documentStream);
			// setupMixed(50 * 1024 * 1024) keeps up to 52,428,800 bytes in main memory during the
			// merge and lets PDFBox move anything beyond that to temporary files.
			pdfMergerUtility.mergeDocuments(MemoryUsageSetting
					.setupMixed(50 * 1024 * 1024));
			log.info("Files merged.");

			// This call returns once the dialog is answered, while job.print() runs on a separate
			// thread, so the progress bar below is switched off before printing has finished.
			printDocumentWithDialog(documentStream.toByteArray());

			statusBar.setProgressBarStatus(false);

		} catch (Throwable e) {
			log.error(e);
			statusBar.setProgressBarStatus(false);
			ErrorDialog errorDialog = new ErrorDialog(
					"Beim Drucken ist ein Fehler aufgetreten.");
			errorDialog.show();
		}

	}

	public void printDocumentWithDialog(final byte[] pdfData) {

		final PrinterJob job = PrinterJob.getPrinterJob();

		try {

			final PrintService printService;

			// printDialog returns false when the user cancels, and in that case no thread is
			// started and nothing is printed.
			if (job.printDialog()) {
				printService = job.getPrintService();

				// Printing runs on its own thread, so the calling thread returns without waiting
				// for job.print().
				new Thread(new Runnable() {
					@Override
					public void run() {
						print(pdfData, job, printService);
					}
				}).start();

			}

		} catch (Throwable e) {
			log.error(e);
			ErrorDialog errorDialog = new ErrorDialog(
					"Beim Drucken ist ein Fehler aufgetreten.");
			errorDialog.show();
		}
	}

	/**
	 * Runs on the worker thread. The document is loaded from the bytes and closed by
	 * try-with-resources after job.print(). Errors here are logged and shown on this thread.
	 */
	private void print(byte[] pdfData, PrinterJob job, PrintService printService) {

		try (PDDocument document = PDDocument.load(new ByteArrayInputStream(
					pdfData))) {

			job.setPageable(new PDFPageable(document));
			job.setPrintService(printService);
			job.print();

			log.info("Job successfully printed");

		} catch (Throwable e) {
			log.error(e);
			ErrorDialog errorDialog = new ErrorDialog(
					"Beim Drucken ist ein Fehler aufgetreten.");
			errorDialog.show();
		}

	}

	/**
	 * Reads the whole file into memory and decrypts it with the manager returned by SecureManager.
	 * On a decryption-related exception or an IOException, it shows a dialog, logs the error and
	 * returns null. Read errors get a different message from decryption errors.
	 */
	public ByteArrayInputStream decryptPdf(File sourceFile) {

		LDSecureManager secureManager = SecureManager.getInstance();

		try {

			byte[] encryptedBytes = FileUtils.readFileToByteArray(sourceFile);
			byte[] decryptedBytes = secureManager.decrypt(encryptedBytes);

			return new ByteArrayInputStream(decryptedBytes);

		} catch (IllegalStateException e) {
			// dekodierungsfehler
			ErrorDialog errorDialog = new ErrorDialog(
					"Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
		} catch (IllegalBlockSizeException e) {
			// dekodierungsfehler
			ErrorDialog errorDialog = new ErrorDialog(
					"Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
		} catch (BadPaddingException e) {
			// dekodierungsfehler
			ErrorDialog errorDialog = new ErrorDialog(
					"Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
		} catch (KeyException e) {
			// dekodierungsfehler
			ErrorDialog errorDialog = new ErrorDialog(
					"Bei der Entschlüsselung ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
		} catch (IOException e) {
			ErrorDialog errorDialog = new ErrorDialog(
					"Beim Export ist leider ein Fehler aufgetreten.");
			errorDialog.show();
			log.error("Fehler beim PDF export", e);
		}

		return null;

	}
}
