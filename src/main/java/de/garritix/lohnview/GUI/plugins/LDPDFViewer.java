/*
 * Swing panel that wraps a PDF display panel with a toolbar for zoom, page navigation, printing
 * and PDF export, plus a status line. Each toolbar control is wired to a private handler that
 * forwards to the display panel. The zoom buttons move the combo box selection, and the combo's
 * selection listener applies the scaling. Loading a document or changing page re-applies the
 * selected zoom from a background thread, which waits until the display panel stops processing and
 * then scales on the event dispatch thread. The main method is a standalone test harness that
 * loads one file into a frame.
 */
package de.garritix.lohnview.GUI.plugins;

import de.garritix.lohnview.Definitions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class LDPDFViewer extends JPanel {

    private final JPanel toolBar = new JPanel();
    private final LDPDFBasePanel pdfPanel;
    /**
     * Raw combo box holding ZoomItem entries in ascending scale order; the zoom buttons rely on
     * that order to move one index at a time, and the handlers cast the selection back to
     * ZoomItem.
     */
    private final JComboBox zoomCombo = new JComboBox();
    private final JButton zoomInButton = new JButton();
    private final JButton zoomOutButton = new JButton();
    private final JButton pageUpButton = new JButton();
    private final JButton pageDownButton = new JButton();
    private final JButton printButton = new JButton();
    private final JButton pdfExportButton = new JButton();
    private final JLabel pageLabel = new JLabel();
    /**
     * Kept as a field so the constructor and applyZoom can select the 100% entry by identity as
     * the default.
     */
    private final ZoomItem hundretZoomItem = new ZoomItem("100%", 1f);
    private final JLabel statusLabel = new JLabel();
    private final JPanel northPanel = new JPanel();

    /*
	 * Constructor
     */
    public LDPDFViewer() {
        zoomInButton.setBorder(new EmptyBorder(2, 2, 2, 2));
        zoomOutButton.setBorder(new EmptyBorder(2, 2, 2, 2));
        pageUpButton.setBorder(new EmptyBorder(2, 2, 2, 2));
        pageDownButton.setBorder(new EmptyBorder(2, 2, 2, 2));

        printButton.setMargin(new Insets(5, 5, 0, 0));
        printButton.setBorder(new LineBorder(Color.GRAY));
        printButton.setIcon(Definitions.PRINT_ICON);

        pdfExportButton.setBorder(new EmptyBorder(2, 2, 2, 2));
        pdfExportButton.setIcon(Definitions.EXPORT_ICON);
        pdfExportButton.setToolTipText("Dokument als PDF exportieren");

        zoomInButton.setIcon(Definitions.ZOOMIN_ICON);
        zoomOutButton.setIcon(Definitions.ZOOMOUT_ICON);
        pageUpButton.setIcon(Definitions.PAGEUP_ICON);
        pageDownButton.setIcon(Definitions.PAGEDOWN_ICON);

        pageLabel.setText("Seite 0 von 0");

        // Both page buttons stay disabled until a document is shown.
        pageDownButton.setEnabled(false);
        pageUpButton.setEnabled(false);

        // Thirteen entries from 12.5% to 3200%, so indices run from 0 to 12 and the 100% default
        // sits at index 4.
        zoomCombo.addItem(new ZoomItem("12.5%", 0.125f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("25%", 0.25f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("50%", 0.5f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("75%", 0.75f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(hundretZoomItem);
        zoomCombo.addItem(new ZoomItem("125%", 1.25f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("150%", 1.5f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("200%", 2.0f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("400%", 4.0f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("800%", 8.0f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("1600%", 16.0f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("2400%", 24.0f));//$NON-NLS-1$ //$NON-NLS-2$
        zoomCombo.addItem(new ZoomItem("3200%", 32.0f));//$NON-NLS-1$ //$NON-NLS-2$

        // The default is selected before the item listener is added, so it triggers no scaling
        // call; pdfPanel is not assigned until later in this constructor.
        zoomCombo.setSelectedItem(hundretZoomItem);

        zoomCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                zoomCombo_itemSelected(e);
            }
        });

        zoomInButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomInButton_pressed(e);
            }
        });

        zoomOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomOutButton_pressed(e);
            }
        });

        pageUpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pageUpButton_pressed(e);
            }
        });

        pageDownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pageDownButton_pressed(e);
            }
        });

        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                printButton_pressed(e);
            }
        });

        pdfExportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pdfExportButton_pressed(e);
            }
        });

        // A left-aligned flow with a 3-pixel gap keeps the controls packed at the start of the
        // toolbar.
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        fl.setHgap(3);

        toolBar.setLayout(fl);
        toolBar.add(zoomOutButton);
        toolBar.add(zoomCombo);
        toolBar.add(zoomInButton);
        toolBar.add(pageDownButton);
        toolBar.add(pageLabel);
        toolBar.add(pageUpButton);
        toolBar.add(printButton);
        toolBar.add(pdfExportButton);

        northPanel.setLayout(new BorderLayout());
        // The toolbar sits on the west and the status label below it, across the full width.
        northPanel.add(toolBar, BorderLayout.WEST);
        northPanel.add(statusLabel, BorderLayout.SOUTH);

        // The base panel receives the page label and both page buttons created here, and
        // afterwards the status label.
        pdfPanel = new LDPDFBasePanel(pageLabel, pageUpButton, pageDownButton);

        setLayout(new BorderLayout());

        add(northPanel, BorderLayout.NORTH);
        add(pdfPanel, BorderLayout.CENTER);

        pdfPanel.setStatusLabel(statusLabel);
    }

    /*
	 * Handle ZoomInButton pressed Event
     */
    private void zoomInButton_pressed(ActionEvent e) {

        // Steps one entry up the list, for example from index 4 (100%) to index 5 (125%); at index
        // 12 (3200%) nothing happens. Changing the index fires the combo's item listener, which
        // applies the scaling.
        if (zoomCombo.getSelectedIndex() < zoomCombo.getItemCount() - 1) {
            zoomCombo.setSelectedIndex(zoomCombo.getSelectedIndex() + 1);
        }

    }

    /*
	 * Handle ZoomOutButton pressed Event
     */
    private void zoomOutButton_pressed(ActionEvent e) {

        // Steps one entry down and stops at index 0 (12.5%).
        if (zoomCombo.getSelectedIndex() > 0) {

            zoomCombo.setSelectedIndex(zoomCombo.getSelectedIndex() - 1);
        }

    }

    /*
	 * Handle ZoomCombo item Selected Event
     */
    private void zoomCombo_itemSelected(ItemEvent e) {
        // A selection change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one; filtering on SELECTED applies the scaling once per change.
        if (e.getStateChange() == ItemEvent.SELECTED) {

            ZoomItem zoom = (ZoomItem) zoomCombo.getSelectedItem();

            pdfPanel.setScaling(zoom.getScaling());
        }
    }

    /*
	 * Handle PageUpButton pressed Event
     */
    private void pageUpButton_pressed(ActionEvent e) {
        // The selected zoom is re-applied after the page switch, and applyZoom waits until the
        // panel stops processing.
        pdfPanel.pageup();
        applyZoom();
    }

    /*
	 * Handle Page Down Button pressed event
     */
    private void pageDownButton_pressed(ActionEvent e) {
        // Same order as paging up: switch the page first, then re-apply the zoom.
        pdfPanel.pageDown();
        applyZoom();
    }

    /*
	 * Handle Print button pressed event
     */
    private void printButton_pressed(ActionEvent e) {
        print();
    }

    /*
	 * Handle PDF Export button pressed event
     */
    private void pdfExportButton_pressed(ActionEvent e) {
        exportPDF();
    }

    /*
	 * This Methods sets the Document for display
     */
    public void showPDF(File pdfFile, byte[] pdfData) {
        // Loading resets navigation to the first page: page down is disabled, and page up is
        // disabled only when the count equals 1; any other count, including 0, enables it.
        pdfPanel.showPDF(pdfFile, pdfData);
        pageDownButton.setEnabled(false);

        if (pdfPanel.getPageCount() == 1) {
            pageUpButton.setEnabled(false);
        } else {
            pageUpButton.setEnabled(true);
        }

        // The label uses 1-based numbering, for example "Seite 1 von 5" for a five-page document.
        pageLabel.setText("Seite 1 von " + pdfPanel.getPageCount());

        // The zoom chosen before loading carries over to the new document.
        applyZoom();
    }

    /*
	 * This Methods applies the current Zoom setting to the Document display
     */
    private void applyZoom() {
        // The selection is captured in a final local, so the background thread uses the zoom
        // chosen at call time rather than a later one.
        final ZoomItem zoom = (ZoomItem) zoomCombo.getSelectedItem();

        if (zoom == null) {
            zoomCombo.setSelectedItem(hundretZoomItem);
        }

        // Do Scaling with a delay: wait until rendering is finished,
        // then apply the zoom
        new Thread(new Runnable() {
            public void run() {
                // The wait runs on its own thread, so the event dispatch thread can finish the
                // processing. It checks isProcessing every 100 ms and then scales on that thread.
                while (pdfPanel.isProcessing()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait without applying any scaling.
                        return;
                    }
                }
                // Scaling is handed back to the event dispatch thread because Swing components
                // must be changed there.
                SwingUtilities.invokeLater(() -> pdfPanel.setScaling(zoom.getScaling()));
            }
        }).start();
    }

    /*
	 * This Method triggers the printing of the Document
     */
    public void print() {
        pdfPanel.print();
    }

    /*
	 * This method triggers saving of the document
     */
    public void exportPDF() {
        pdfPanel.exportPdf();
    }

    /*
	 * Test Main
     */
    public static void main(String[] args) {

        try {
            // A failure to set the look and feel is only printed, and the frame keeps the current
            // default look.
            UIManager.setLookAndFeel("com.jgoodies.plaf.plastic.PlasticXPLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JFrame dummy = new JFrame();

        dummy.setSize(300, 300);

        final LDPDFViewer viewer = new LDPDFViewer();

        dummy.getContentPane().setLayout(new BorderLayout());
        dummy.getContentPane().add(viewer, BorderLayout.CENTER);
        dummy.setVisible(true);

        File f = new File("C:\\TEMP\\test3.pdf");
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            FileInputStream fin = new FileInputStream(f);
            // The file is copied into memory in 1024-byte chunks; read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = fin.read(buffer)) != -1) {
                bout.write(buffer, 0, count);
            }
            fin.close();
            bout.flush();
            bout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        viewer.showPDF(f, bout.toByteArray());
    }
}
