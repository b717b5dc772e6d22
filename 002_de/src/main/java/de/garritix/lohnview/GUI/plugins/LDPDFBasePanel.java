/*
 * Swing panel that renders PDF bytes with a JPedal PdfDecoder inside a scroll pane with a
 * watermark viewport, and prints the same bytes through PDFBox. showPDF stores the file and bytes,
 * opens them and calls decodePage. decodePage renders currentPage on a worker thread while
 * isProcessing is true. Paging and zoom are ignored while that flag is set. currentPage, scaling
 * and pdfData are shared by display, navigation, printing and export. Mouse press and drag pan the
 * page by moving the decoder's visible rectangle.
 */
package de.garritix.lohnview.GUI.plugins;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.io.PdfExporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;

public class LDPDFBasePanel extends JPanel implements MouseMotionListener,
		MouseListener {
	private PdfDecoder decode_pdf;

	/**
	 * Pixel margin around the page inside the decoder; setScaling subtracts it on each side of the
	 * visible area.
	 */
	private final int inset = 25;

	private int currentPage = 1;

	/**
	 * Drag origin, set in mousePressed and cleared in mouseReleased; null whenever no button is
	 * held.
	 */
	private Integer m_start_x, m_start_y;

	private int pageCount = 1;

	/**
	 * Volatile because the worker thread writes it and the event thread reads it.
	 */
	private volatile boolean isProcessing = false;

	private float scaling = 1.0f;

	private final JScrollPane scrollPane = new JScrollPane();

	private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

	private final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

	private final Logger log = Logger.getLogger(getClass());

	private JLabel statusLabel = new JLabel();

	private File pdfFile = null;

	private byte[] pdfData;

	public LDPDFBasePanel() {
		this.init();
	}

	private void init() {
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);
		this.setLayout(new BorderLayout());

		decode_pdf = new PdfDecoder();

		decode_pdf.setInset(inset, inset);

		// Font setup catches Throwable, so a font failure is only logged and the panel is still
		// built.
		try {
			decode_pdf.setDefaultDisplayFont("Arial");
			PdfDecoder.setFontSubstitutionMode(1);
			setFontReplacements(decode_pdf);
		} catch (Throwable e) {
			log.error(e);
		}

		LDViewport port = new LDViewport(Definitions.WATERMARK.getImage());
		scrollPane.setViewport(port);

		// The decoder component is the view that scrolls inside the watermark viewport.
		scrollPane.getViewport().add(decode_pdf);
		this.add(scrollPane, BorderLayout.CENTER);

		decode_pdf.addMouseMotionListener(this);
		decode_pdf.addMouseListener(this);

		decode_pdf.setBackground(Color.LIGHT_GRAY);

	}

	/**
	 * Needs showPDF to have stored pdfData; with none, loading throws, and the Throwable handler
	 * logs it and shows the print error dialog.
	 */
	public void print() {
		try (PDDocument document = PDDocument.load(new ByteArrayInputStream(pdfData))) {

			PrinterJob job = PrinterJob.getPrinterJob();
			PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
			// The range is preset to every page, e.g. 1 to 3 for a three-page document, and the
			// print dialog may change it.
			PageRanges pageRng = new PageRanges(1, document.getNumberOfPages());
			attr.add(pageRng);

			PrintService printService = null;
			// Cancelling the dialog returns without printing; try-with-resources still closes the
			// document.
			if (job.printDialog(attr))
				printService = job.getPrintService();
			else
				return;

			PDFPageable pageable = new PDFPageable(document);
			job.setPageable(pageable);
			job.setPrintService(printService);
			job.print(attr);
		} catch (Throwable e) {
			log.error(e);
			ErrorDialog errorDialog = new ErrorDialog(
					"Beim Drucken ist ein Fehler aufgetreten.");
			errorDialog.show();
		}
	}

	/**
	 * Exports the file on disk, not the decrypted bytes, and only if that file still exists.
	 */
	public void exportPdf() {
		if (pdfFile != null && pdfFile.exists())
			PdfExporter.getInstance().exportPdfWithDialog(pdfFile);
	}

	/**
	 * File and bytes are always stored. Reloading happens only when no decode runs: zoom resets to
	 * 1.0, the old document is closed, and the new one opens at page 1.
	 */
	public void showPDF(File pdfFile, byte[] pdfData) {
		this.pdfFile = pdfFile;
		this.pdfData = pdfData;
		if (!isProcessing) {

			scaling = 1.0f;
			decode_pdf.closePdfFile();
			decode_pdf.flushObjectValues(true);

			try {
				// An open failure is only logged; the page count is still read from the decoder
				// afterwards.
				decode_pdf.openPdfArray(pdfData);
			} catch (PdfException e) {
				log.error(e);
			}

			currentPage = 1;

			setPageCount(decode_pdf.getPageCount());

			decode_pdf.setPageParameters(1.0f, currentPage);

			decode_pdf.setPDFBorder(javax.swing.BorderFactory.createLineBorder(
					Color.black, 1));

			try {
				decode_pdf.disableBorderForPrinting();
			} catch (Throwable e) {
			}

			decodePage();

		}

	}

	private void setPageCount(int pageCount2) {
		this.pageCount = pageCount2;

	}

	/**
	 * Decoding runs on a new thread. The status text and cursor are updated before and after it,
	 * on the event dispatch thread. isProcessing is set before the thread starts, so a second call
	 * cannot start another one.
	 */
	private void decodePage() {

		if (!isProcessing) {
			isProcessing = true;
			final Thread worker = new Thread() {
				public void run() {

					SwingUtilities.invokeLater(() -> {
						statusLabel.setText("Dokument wird geladen...");
						setCursor(waitCursor);
					});

					isProcessing = true;


					try {
						// Decoding runs off the event thread; a failure is printed to stderr and
						// the flag is still cleared below.
						decode_pdf.decodePage(currentPage);
					} catch (Exception e) {
						System.err.println("Exception " + e
								+ " decoding page");
						e.printStackTrace();
					}

					isProcessing = false;

					SwingUtilities.invokeLater(() -> {
						decode_pdf.repaint();
						scrollPane.revalidate();

						setCursor(defaultCursor);
						reshapeStausLabel();
						// Uses the pdfFile stored by showPDF, so a decode must not start before
						// showPDF has run.
						statusLabel.setText("Datei-Name: " + pdfFile.getName());
					});

				}
			};

			worker.start();

		}

		// Runs on every call, even when a decode is already in progress and none is started.
		validate();

	}

	/**
	 * Keeps the centre of the view fixed while zooming. The centre is found in page coordinates
	 * and scaled by new/old scaling, and a rectangle around the scaled point is scrolled into
	 * view. Example: an 800x600 view at (0,0) with inset 25 gives wWidth 750, wHeight 550 and
	 * centre (350,250). Zooming from 1.0 to 2.0 gives factor 2 and point (700,500). The factor > 1
	 * branch then scrolls to (350,250,800,600).
	 */
	public void setScaling(float i) {

		if (!isProcessing) {

			float wWidth = scrollPane.getVisibleRect().width - inset - inset;
			float wHeight = scrollPane.getVisibleRect().height - inset - inset;
			float wX = scrollPane.getViewport().getViewPosition().x - inset
					+ wWidth / 2;
			float wY = scrollPane.getViewport().getViewPosition().y - inset
					+ wHeight / 2;


			// Ratio to the previous zoom, not absolute, so scaling must still hold the old value
			// here.
			double factor = (double) i / scaling;
			AffineTransform trans = new AffineTransform();
			trans.scale(factor, factor);

			Point2D p1 = new Point2D.Double((int) wX, (int) wY);

			Point2D p2 = new Point2D.Double();
			trans.transform(p1, p2);

			double newX = p2.getX();
			double newY = p2.getY();


			scaling = i;

			decode_pdf.setPageParameters(scaling, currentPage);

			if (decode_pdf != null) {
				Rectangle newRect = new Rectangle();
				if (factor > 1) {

					newRect = new Rectangle((int) newX + inset - (int) wWidth / 2,
							(int) newY + inset - (int) wHeight / 2, (int) wWidth + 2 * inset, (int) wHeight + 2
									* inset);


				} else {


					newRect = new Rectangle((int) newX - inset - (int) wWidth / 2,
							(int) newY - inset - (int) wHeight / 2, (int) wWidth + 2 * inset, (int) wHeight + 2
									* inset);
				}

				decode_pdf.scrollRectToVisible(newRect);

				decode_pdf.invalidate();

				decode_pdf.repaint();
				validate();

			}
		}

	}

	/**
	 * Moves forward only when idle and not on the last page; on page 3 of 3 nothing happens.
	 */
	public void pageup() {

		if (!isProcessing && currentPage + 1 <= pageCount) {
			currentPage++;

			decode_pdf.setPageParameters(1.0f, currentPage);

			decodePage();

		}
	}

	public void pageDown() {

		// Moves back only when idle and not on page 1.
		if (!isProcessing && currentPage - 1 >= 1) {

			currentPage--;

			decode_pdf.setPageParameters(1.0f, currentPage);

			decodePage();

		}
	}

	/**
	 * Shifts the visible rectangle by the distance from the press point to the pointer. m_start_x
	 * and m_start_y must have been set by mousePressed, or unboxing them fails.
	 */
	public void mouseDragged(MouseEvent e) {

		Rectangle rect = decode_pdf.getVisibleRect();

		rect.x += (m_start_x - e.getX());
		rect.y += (m_start_y - e.getY());

		decode_pdf.scrollRectToVisible(rect);

	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {

		this.setCursor(moveCursor);

		m_start_x = new Integer(e.getX());
		m_start_y = new Integer(e.getY());
	}

	public void mouseReleased(MouseEvent e) {
		m_start_x = null;
		m_start_y = null;

		this.setCursor(defaultCursor);
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public float getScaling() {
		return this.scaling;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setStatusLabel(JLabel statusLabel) {
		this.statusLabel = statusLabel;
	}

	/**
	 * Every resize of the panel also resizes the status label.
	 */
	public void reshape(int x, int y, int w, int h) {
		super.reshape(x, y, w, h);
		reshapeStausLabel();

	}

	/**
	 * The label's parent must exist. The width is the parent width less 255, so a 1000-pixel
	 * parent gives a 745x30 label.
	 */
	private void reshapeStausLabel() {
		Dimension dim = new Dimension(statusLabel.getParent().getWidth() - 255, 30);

		statusLabel.setPreferredSize(dim);
		statusLabel.setMaximumSize(dim);
	}

	/**
	 * Registers substitute names for three font families and lists the font folders searched on
	 * Windows, macOS and Linux.
	 */
	private void setFontReplacements(PdfDecoder decode_pdf) {
		String[] fontAliases = { "acarialunicodems__cn" };

		decode_pdf.setSubstitutedFontAliases("adobeheitistd-regular",
				fontAliases);

		fontAliases = new String[] { "Helvetica-Bold" };
		decode_pdf.setSubstitutedFontAliases("arialbd", fontAliases);
		fontAliases = new String[] { "Helvetica" };
		decode_pdf.setSubstitutedFontAliases("arial", fontAliases);

		String[] fontLocations = { "C:/windows/fonts/", "C:/winNT/fonts/",
				"/System/Library/Fonts/", "/Library/Fonts/",
				"/usr/share/fonts/truetype/msttcorefonts/" };
		PdfDecoder.setFontDirs(fontLocations);

	}

	public boolean isProcessing() {
		return this.isProcessing;
	}

}
