/*
 * Decrypts stored PDF files, merges them into one document in memory and prints it once the user
 * confirms a print dialog. printPdfListWithDialog passes each stream from decryptPdf to the PDFBox
 * merger, then hands the merged bytes to printDocumentWithDialog. That method shows the dialog on
 * the calling thread and prints on a new thread. Every failure is logged; decryption and printing
 * failures also show an error dialog.
 */
package de.garritix.lohnview.io;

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

/**
 * Dieser Printer druckt die PDF Dokumente.
 * 
 */
public class PdfPrinter {

	private static Logger log = Logger.getLogger(PdfPrinter.class);
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static PdfPrinter instance;
	
	/**
	 * Get current instance of the printer
	 * @return current instance
	 */
	public static PdfPrinter getInstance() {
		if (instance == null) { instance = new PdfPrinter(); }
		return instance;
	}
	
	private PdfPrinter () {
		
	}
	
	public void printPdfListWithDialog(List<File> sourceFiles) {
		
		log.info("Merging "+sourceFiles.size()+" files");
		try {
			
			PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();			
	
			for (File sourceFile : sourceFiles) {
				
				// Each source is fully decrypted into memory before merging starts.
				pdfMergerUtility.addSource(decryptPdf(sourceFile));
				
			}
			
			// The merged PDF is held completely in memory until it is printed.
			ByteArrayOutputStream documentStream = new ByteArrayOutputStream();
			
			pdfMergerUtility.setDestinationStream(documentStream);
			// The merger keeps up to 50 MB in main memory and uses temporary files beyond that.
			pdfMergerUtility.mergeDocuments(MemoryUsageSetting.setupMixed(50 * 1024 * 1024));
	
			log.info("Files merged.");
	
			printDocumentWithDialog(documentStream.toByteArray());	
		} catch (Throwable t) {
			// Any error from decrypting or merging is only logged here; nothing is printed and no
			// dialog is shown.
			log.error(t);
		}
	}
	
	public void printDocumentWithDialog(final byte[] pdfData) {
		
		final PrinterJob job = PrinterJob.getPrinterJob();
		try {	  
			
			// A cancelled dialog returns false, and nothing is printed.
			if (!job.printDialog()) {
	      return;	      
	    }	    
			// The printer chosen in the dialog is captured here and set on the job again inside
			// the print thread.
			final PrintService printService = job.getPrintService();
	    // Printing runs on its own thread, so the caller, for example the Event Dispatch Thread,
	    // is not blocked while pages are rendered.
	    new Thread(new Runnable() { 
	    	public void run() {
      		print(pdfData, job, printService);
	    	}
	    }).start(); 	              
		}
		catch (Throwable e) {
			log.error(e);
			ErrorDialog errorDialog = new ErrorDialog("Beim Drucken ist ein Fehler aufgetreten.");
      errorDialog.show();
		}
	}
	
	private void print(byte[] pdfData, PrinterJob job, PrintService printService) {
		
		// try-with-resources closes the document after printing, whether it succeeds or fails.
		try (PDDocument document = PDDocument.load(new ByteArrayInputStream(pdfData))) {
			
      job.setPageable(new PDFPageable(document));
      
      job.setPrintService(printService);      
      job.print();
            
      log.info("Job successfully printed");
      
		} catch (Throwable t) {
			log.error(t);			
			ErrorDialog errorDialog = new ErrorDialog("Beim Drucken ist ein Fehler aufgetreten.");
      errorDialog.show();
		}
	}
	
	public ByteArrayInputStream decryptPdf( File sourceFile ) {
		LDSecureManager secureManager = SecureManager.getInstance();
		try {
			byte[] encryptedBytes = FileUtils.readFileToByteArray(sourceFile);
			// Each decryption or read failure shows a dialog, is logged, and makes this method
			// return null.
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
