/*
 * Swing panel that shows a PDF from bytes in an ICEpdf viewer, keeps an external page label and
 * page buttons in step, and prints or exports the current document. The constructor's init loads
 * system and bundled fonts, records in Settings whether any fonts are available, and builds the
 * controller, split pane and watermark viewport. showPDF stores the file and bytes, opens them and
 * calls decodePage. decodePage queues work on the event dispatch thread that shows currentPage and
 * resets mouse-wheel handling. The volatile isProcessing flag is shared by showPDF, decodePage,
 * pageup and pageDown, so none of them starts while a queued page load is pending.
 */
package de.garritix.lohnview.GUI.plugins;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.GUI.plugins.custom_icePdf_viewer.CustomSwingController;
import de.garritix.lohnview.GUI.plugins.custom_icePdf_viewer.PageChangeCallback;
import de.garritix.lohnview.GUI.plugins.custom_icePdf_viewer.mousewheel_listener.CustomMouseWheelListenerPageChanger;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.io.PdfExporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.MouseWheelListenerPageChanger;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.tools.MouseWheelZoom;
import org.icepdf.ri.common.views.AbstractDocumentView;
import org.icepdf.ri.util.FontPropertiesManager;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class LDPDFBasePanel extends JPanel implements MouseMotionListener, MouseListener {

    /**
     * Zero-based page index; the label shows it plus one. It is also set from the viewer through
     * the page-change callback.
     */
    private int currentPage = 0;
    /**
     * Starts at 1 until showPDF reads the real count, so before any document is loaded navigation
     * stays on index 0.
     */
    private int pageCount = 1;
    /**
     * True from the moment decodePage queues its worker until the worker has set the page;
     * volatile so a change made on the event dispatch thread is seen by callers on any thread.
     */
    private volatile boolean isProcessing = false;
    /**
     * Zoom factor, applied to the controller again each time showPDF opens a document.
     */
    private float scaling = 1f;

    private final JScrollPane scrollPane = new JScrollPane();

    private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    private final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

    private final Logger log = Logger.getLogger(getClass());

    private JLabel statusLabel = new JLabel();

    private File pdfFile = null;
    /**
     * Kept so print can load the same bytes with PDFBox; showPDF sets it even when it does not
     * open the document.
     */
    private byte[] pdfData;
    private SwingController controller;

    private JSplitPane pdfViewer;
    private Document pdf_document = null;

    private final JLabel pageLabel;
    private final JButton pageUpButton;
    private final JButton pageDownButton;

    /**
     * The label and buttons belong to the caller; this panel only sets their text and enabled
     * state.
     */
    public LDPDFBasePanel(final JLabel pageLabel, final JButton pageUpButton,
                          final JButton pageDownButton) {
        super();
        this.pageLabel = pageLabel;
        this.pageUpButton = pageUpButton;
        this.pageDownButton = pageDownButton;
        init();
    }

    private void init() {

        try {
            // Font loading failures are only logged, so the viewer is still built without those
            // fonts.
            final FontPropertiesManager mgr = FontPropertiesManager.getInstance();

            mgr.loadOrReadSystemFonts();

        } catch (Exception e) {
            log.warn("Error loading system fonts: ", e);
        }

        try {
            // Mitgelieferte Schriften aus dem Paket "fonts" laden
            FontPropertiesManager.getFontManager().readFontPackage("fonts",
                    List.of("Helvetica-Bold.ttf", "Helvetica-BoldOblique.ttf", "helvetica-compressed-5871d14b6903a.otf",
                            "helvetica-light-587ebe5a59211.ttf", "Helvetica-Oblique.ttf", "Helvetica.ttf",
                            "helvetica-rounded-bold-5871d05ead8de.otf", "Helvetica.ttf", "Roboto-Bold.ttf", "Roboto-Italic.ttf",
                            "Roboto-Regular.ttf", "bchb.pfa", "bchbi.pfa", "bchr.pfa", "bchri.pfa", "hrger.pfa",
                            "hrgrr.pfa", "hritr.pfa", "hrpld.pfa", "hrpldi.pfa", "hrplt.pfa", "hrplti.pfa", "hrscc.pfa",
                            "hrscs.pfa", "putb.pfa", "putbi.pfa", "putr.pfa", "putri.pfa"));
            FontPropertiesManager.getInstance().saveProperties();
            // replace_all_fonts becomes true when the font manager reports no names (null or an
            // empty array) and false for any count above zero.
            if (FontPropertiesManager.getFontManager().getAvailableNames() != null) {
                int fontCount = FontPropertiesManager.getFontManager().getAvailableNames().length;
                log.info("Available fonts: " + fontCount);
                if (fontCount == 0) {
                    Settings.getInstance().setProperty("replace_all_fonts", "true");
                } else {
                    Settings.getInstance().setProperty("replace_all_fonts", "false");
                }
            } else {
                log.info("No available fonts!");
                Settings.getInstance().setProperty("replace_all_fonts", "true");
            }
        } catch (Exception e) {
            log.error("Error loading custom fonts: ");
            log.error(e);
        }

        // Removing the root logger's handlers before installing the bridge sends java.util.logging
        // records to SLF4J only, instead of also printing them through the default console
        // handler.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();

        this.setLayout(new BorderLayout());

        // This is a static setting, so it affects every ICEpdf Document created afterwards,
        // including those from showPDF.
        Document.setCachingEnabled(false);

        // Page changes made inside the viewer report back through this callback, so currentPage
        // and the page label follow them.
        controller = new CustomSwingController(null, new PageChangeCallback() {
            @Override
            public void onPageChange(final int currentPage) {
                LDPDFBasePanel.this.setCurrentPage(currentPage);
            }
        });

        final SwingViewBuilder factory = new SwingViewBuilder(controller);
        pdfViewer = factory.buildUtilityAndDocumentSplitPane(true);

        // The watermark viewport goes into the document scroll pane's viewport; the cast below
        // assumes the controller's view container is a JScrollPane.
        final LDViewport port = new LDViewport(Definitions.WATERMARK.getImage());
        final Container viewContainer = controller.getDocumentViewController().getViewContainer();
        final JScrollPane documentViewScrollPane = (JScrollPane) viewContainer;

        documentViewScrollPane.getViewport().add(port);

        this.add(pdfViewer, BorderLayout.CENTER);
        pdfViewer.addMouseMotionListener(this);
        pdfViewer.addMouseListener(this);

        // backgroundColour is a static field, so this grey applies to all document views, not just
        // this panel.
        AbstractDocumentView.backgroundColour = Color.LIGHT_GRAY;
        documentViewScrollPane.getViewport().setBackground(AbstractDocumentView.backgroundColour);
    }

    /**
     * Only records the index and refreshes the label; it does not move the viewer, which is how
     * the viewer's own page changes are mirrored.
     */
    public void setCurrentPage(final int currentPage) {
        this.currentPage = currentPage;
        updatePageLabel();
    }

    /**
     * Applied at once and applied again by the next showPDF.
     */
    public void setScaling(final float zoom) {
        this.scaling = zoom;
        controller.setZoom(scaling);
    }

    /**
     * Prints pdfData, so showPDF must have supplied bytes first; a null or unreadable array fails
     * inside the try and ends in the error dialog.
     */
    public void print() {
        PDDocument document = null;
        try {
            document = PDDocument.load(new ByteArrayInputStream(pdfData));
            final PrinterJob job = PrinterJob.getPrinterJob();
            final PrintRequestAttributeSet pSet = new HashPrintRequestAttributeSet();
            // Preselects all pages, for example 1 to 3 for a three-page document; the user may
            // change the range in the dialog.
            final PageRanges pageRng = new PageRanges(1, document.getNumberOfPages());
            pSet.add(pageRng);
            PrintService printService = null;

            // Nothing is printed if the user cancels the dialog; the document is still closed in
            // finally.
            if (job.printDialog(pSet)) {

                printService = job.getPrintService();
                job.setPageable(new PDFPageable(document));
                job.setPrintService(printService);
                job.print(pSet);
            }
        } catch (final Throwable e) {

            // Throwable is caught, so printer and PDFBox errors of any kind end in this one dialog
            // instead of escaping to the caller.
            log.error(e);
            final ErrorDialog errorDialog = new ErrorDialog("Beim Drucken ist ein Fehler aufgetreten.");
            errorDialog.show();

        } finally {
            if (document != null) {
                try {
                    document.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Exports the file on disk rather than pdfData, and does nothing if no file has been shown or
     * the file no longer exists.
     */
    public void exportPdf() {
        if (pdfFile != null && pdfFile.exists()) {
            PdfExporter.getInstance().exportPdfWithDialog(pdfFile);
        }
    }

    public void showPDF(final File pdfFile, final byte[] pdfData) {

        // The file and bytes are stored before the isProcessing check, so while a page load is
        // pending the new data is kept for print and export but not opened.
        this.pdfFile = pdfFile;
        this.pdfData = pdfData;

        if (!isProcessing) {
            controller.setZoom(scaling);
            // The old document is closed before the new one is read. If opening fails, the method
            // returns with the viewer empty and pageCount and currentPage unchanged.
            controller.closeDocument();

            try {
                pdf_document = new Document();
                pdf_document.setInputStream(new ByteArrayInputStream(pdfData), null);
                controller.openDocument(pdf_document, null);
            } catch (PDFSecurityException e) {
                log.error(e);
                return;
            } catch (IOException e) {
                log.error(e);
                return;
            }
            // Every newly opened document starts on its first page.
            currentPage = 0;
            setPageCount(pdf_document.getNumberOfPages());
            decodePage();
        }

    }

    private void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    private void decodePage() {
        // isProcessing is set before the worker is queued, so a second call cannot queue another
        // one. The worker changes Swing and the viewer, so it runs on the event dispatch thread.
        final Runnable worker = new Runnable() {
            @Override
            public void run() {
                // Runs on the event dispatch thread. It shows a wait cursor while the viewer moves
                // to currentPage, then clears isProcessing, refreshes the view and writes the file
                // name into the status label.
                statusLabel.setText("Dokument wird geladen...");
                setCursor(waitCursor);
                isProcessing = true;
                try {
                    // An error while changing the page is only logged; isProcessing is still
                    // cleared below, so navigation is not blocked for good.
                    controller.getDocumentViewController().setCurrentPageIndex(currentPage);
                } catch (Exception e) {
                    log.error(e);
                }

                isProcessing = false;
                controller.updateDocumentView();
                scrollPane.revalidate();
                setCursor(defaultCursor);
                reshapeStausLabel();
                // pdfFile is set here, because pageup and pageDown cannot reach decodePage before
                // showPDF has opened a document with more than one page.
                statusLabel.setText("Dateiname: " + pdfFile.getName());

                // МАГИЯ ... заменяет ListenerPageChanger
                final Container viewContainer = controller.getDocumentViewController().getViewContainer();
                final JScrollPane documentViewScrollPane = (JScrollPane) viewContainer;

                // get rid of default scrolling...
                final List<MouseWheelListener> removeMouseWheelListenerList = new ArrayList<MouseWheelListener>();
                // Every wheel listener that zooms or changes pages is removed, including a custom
                // changer added by an earlier run, so after each page load exactly one custom
                // changer is attached.
                for (MouseWheelListener mouseWheelListener : documentViewScrollPane.getMouseWheelListeners()) {
                    if ((mouseWheelListener instanceof MouseWheelZoom)
                            || (mouseWheelListener instanceof MouseWheelListenerPageChanger)
                            || (mouseWheelListener instanceof CustomMouseWheelListenerPageChanger)) {
                        removeMouseWheelListenerList.add(mouseWheelListener);
                    }
                }
                for (MouseWheelListener mouseWheelListener : removeMouseWheelListenerList) {
                    documentViewScrollPane.removeMouseWheelListener(mouseWheelListener);
                }

                final AbstractDocumentView documentView = (AbstractDocumentView) controller.getDocumentViewController().getDocumentView();
                documentViewScrollPane
                        .addMouseWheelListener(new CustomMouseWheelListenerPageChanger(controller, documentViewScrollPane, documentView));
            }
        };
        if (!isProcessing) {
            isProcessing = true;
            SwingUtilities.invokeLater(worker);
        }

        // validate runs at once on the calling thread, before the queued worker has changed
        // anything.
        validate();
    }

    /**
     * Converts the zero-based index to the one-based number shown to the user.
     */
    private int getCurrentPageNumber() {
        return getCurrentPage() + 1;
    }

    /**
     * Example: index 0 of 3 pages shows "Seite 1 von 3", with the down button disabled and the up
     * button enabled; a one-page document disables both buttons.
     */
    private void updatePageLabel() {
        pageLabel.setText("Seite " + getCurrentPageNumber() + " von " + getPageCount());
        if (getPageCount() == getCurrentPageNumber()) {
            pageUpButton.setEnabled(false);
        } else {
            pageUpButton.setEnabled(true);
        }
        if (getCurrentPageNumber() == 1) {
            pageDownButton.setEnabled(false);
        } else {
            pageDownButton.setEnabled(true);
        }
    }

    /**
     * Ignored while a page load is pending. Otherwise it moves forward only while the next index
     * stays below pageCount; with 3 pages, index 2 is the last. The label updates at once, before
     * the queued worker shows the page.
     */
    public void pageup() {
        if (!isProcessing) {
            if (currentPage + 1 <= pageCount - 1) {
                currentPage++;
                decodePage();
                updatePageLabel();
            }
        }
    }

    /**
     * Mirror of pageup: ignored while a page load is pending, and it stops at index 0.
     */
    public void pageDown() {
        if (!isProcessing) {
            if (currentPage - 1 >= 0) {
                currentPage--;
                decodePage();
                updatePageLabel();
            }
        }
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    @Override
    public void mouseExited(final MouseEvent e) {
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // The move cursor shows only while a mouse button is held on the split pane; mouseReleased
        // restores the default cursor.
        setCursor(moveCursor);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        setCursor(defaultCursor);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public float getScaling() {
        return scaling;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setStatusLabel(final JLabel statusLabel) {
        // Replaces the label that the worker and reshape write to; the new label must already sit
        // inside a container.
        this.statusLabel = statusLabel;
    }

    @Override
    public void reshape(final int x, final int y, final int w, final int h) {
        // Every resize or move of the panel also resizes the status label.
        super.reshape(x, y, w, h);
        reshapeStausLabel();
    }

    private void reshapeStausLabel() {
        // The label gets its parent's width minus 255 pixels and a height of 30; for example, a
        // 1000-pixel parent gives 745 by 30. The label must already be inside a container.
        final Dimension dim = new Dimension(statusLabel.getParent().getWidth() - 255, 30);
        statusLabel.setPreferredSize(dim);
        statusLabel.setMaximumSize(dim);
    }

    public boolean isProcessing() {
        return isProcessing;
    }

}
